/*
 * A single static field, read by every screen, holding whichever bitmap was set last.
 */
package com.lorvera.cricketphotoframe;

import android.graphics.Bitmap;

/**
 * Hands the photo from the app's earlier screen to EraseActivity, which reads it in onCreate.
 */
public class BitmapHolder {

    public static Bitmap bitmap;
}
