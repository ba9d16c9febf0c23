/*
 * Builds its screen in code, with one ImageView filling the content that shows the static result
 * bitmap as it stands when onCreate runs.
 */
package com.lorvera.cricketphotoframe;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that EraseActivity.saveImage opens: it shows the erased photo, EraseActivity.resultBitmap.
 */
public class EditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        // The same bitmap object the erase screen stored, so the erased pixels and their
        // transparency show as they are.
        imageView.setImageBitmap(EraseActivity.resultBitmap);
        setContentView(imageView);
    }
}
