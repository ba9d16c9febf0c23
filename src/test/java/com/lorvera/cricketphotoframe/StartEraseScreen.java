/*
 * Reads the image file named by the photo property, hands it over through BitmapHolder and starts
 * EraseActivity with the same path in image_Uri. After the main looper has run its queued work, it
 * draws the whole window's decor view into a bitmap of the same size and writes that as a PNG to
 * the out path, which defaults to erase-screen.png.
 */
package com.lorvera.cricketphotoframe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The start, not part of the plain test run: opens the erase screen on the photo -Dphoto, as the
 * app's earlier screen would, and writes what the screen shows to -Dout (erase-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
public class StartEraseScreen {

    @Test
    public void open() throws Exception {
        // With no photo property set, FileInputStream throws NullPointerException.
        String photo = System.getProperty("photo");
        String outPath = System.getProperty("out", "erase-screen.png");
        try (FileInputStream in = new FileInputStream(photo)) {
            BitmapHolder.bitmap = BitmapFactory.decodeStream(in);
        }
        // decodeStream gives null for a file it cannot decode, so the run stops here with the path
        // named.
        if (BitmapHolder.bitmap == null) {
            throw new IllegalArgumentException("no photo could be read from -Dphoto=" + photo);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraseActivity.class)
                .putExtra("image_Uri", photo);
        EraseActivity activity = Robolectric.buildActivity(EraseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(outPath)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("erase screen written to " + outPath);
    }
}
