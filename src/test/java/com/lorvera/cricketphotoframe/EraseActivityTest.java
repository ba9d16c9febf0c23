/*
 * Builds EraseActivity on a 100x100 photo of three colour bands, then drives it with clicks on its
 * buttons and MotionEvents sent to the PaintView. The tests check the static flags, highlights,
 * panel visibility and the pixels of the erased copy. Every test starts from the @Before method,
 * which resets the static flags, the result and BitmapHolder, because static state outlives a
 * single test. The helpers at the end turn photo pixels into screen points by repeating the
 * centred fit, and read what the view shows by drawing it into a bitmap.
 */
package com.lorvera.cricketphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** The erase screen's jobs, run as a user runs them: buttons tapped, fingers on the picture. */
@RunWith(RobolectricTestRunner.class)
public class EraseActivityTest {

    /**
     * The backgrounds that the button layouts take when lit and when not.
     */
    private static final int HIGHLIGHT = Color.parseColor("#E23D2F"), UNLIT = Color.parseColor("#00ffffff");
    /**
     * GREY and REDDISH differ only by 15 in red, while BLUE is at least 40 away from either in
     * every channel, so a threshold of 20 joins the first two and a threshold of 10 keeps them
     * apart.
     */
    private static final int GREY = Color.rgb(100, 100, 100), REDDISH = Color.rgb(115, 100, 100),
            BLUE = Color.rgb(40, 60, 200);

    private ActivityController<EraseActivity> controller;
    private EraseActivity activity;
    private PaintView paintView;

    @Before
    public void open() {
        // the flags are static, as on a fresh start of the app
        EraseActivity.isZoomMode = true;
        EraseActivity.isEraseMode = true;
        EraseActivity.isAutoErase = false;
        // A result saved by an earlier test would otherwise stay in the static field.
        EraseActivity.resultBitmap = null;
        // a 100x100 photo: grey, a reddish grey column, then blue
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GREY);
        // Columns 0 to 39 are grey, 40 to 59 reddish and 60 to 99 blue, in every row.
        for (int y = 0; y < 100; y++) {
            for (int x = 40; x < 100; x++) {
                photo.setPixel(x, y, x < 60 ? REDDISH : BLUE);
            }
        }
        BitmapHolder.bitmap = photo;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraseActivity.class)
                .putExtra("image_Uri", "/photos/photo.png");
        controller = Robolectric.buildActivity(EraseActivity.class, intent).setup();
        // Runs the work the setup left queued on the main thread before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        paintView = (PaintView) ((RelativeLayout) activity.findViewById(R.id.paintlayout)).getChildAt(0);
    }

    @Test
    public void opensOnThePhotoInZoomMode() {
        RelativeLayout paintLayout = activity.findViewById(R.id.paintlayout);
        float density = activity.getResources().getDisplayMetrics().density;
        // Screen height less 120 dp, which is 120 px at a density of 1.
        int height = activity.getResources().getDisplayMetrics().heightPixels - (int) (120 * density);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, paintLayout.getWidth());
        assertEquals(height, paintLayout.getHeight());
        assertEquals(paintLayout.getWidth(), paintView.getWidth());

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.seekbar_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Threshold_layout).getVisibility());
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.seek)).getProgress());
        // The distance bar starts at 100 while the view keeps its own 150 until the bar moves,
        // which is why the strokes below put the finger 150 px under the target row.
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.seek_distance)).getProgress());
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.seek_thresold)).getProgress());
        assertEquals(1, paintView.getMode());
        assertEquals(HIGHLIGHT, background(R.id.l_zoom));

        // the photo shows fitted: its middle on screen is the photo's middle pixel
        assertEquals(REDDISH, shown(screenX(50), screenY(50)));
    }

    @Test
    public void modeButtonsSetFlagsHighlightAndPanels() {
        // As asserted here, auto_erase gives mode 3, zoom gives mode 2 and draw gives mode 1.
        activity.findViewById(R.id.auto_erase).performClick();
        assertTrue(EraseActivity.isAutoErase);
        assertFalse(EraseActivity.isZoomMode || EraseActivity.isEraseMode);
        assertEquals(3, paintView.getMode());
        assertEquals(HIGHLIGHT, background(R.id.l_auto_erase));
        assertEquals(UNLIT, background(R.id.l_zoom));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Threshold_layout).getVisibility());

        activity.findViewById(R.id.zoom).performClick();
        assertEquals(2, paintView.getMode());
        assertEquals(HIGHLIGHT, background(R.id.l_erase));
        assertEquals(UNLIT, background(R.id.l_auto_erase));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Threshold_layout).getVisibility());

        // brush opens its panel first, so the checks after draw show that draw closes the panel
        // and unlights brush.
        activity.findViewById(R.id.brush).performClick();
        activity.findViewById(R.id.draw).performClick();
        assertEquals(1, paintView.getMode());
        assertFalse(EraseActivity.isEraseMode || EraseActivity.isAutoErase);
        assertEquals(HIGHLIGHT, background(R.id.l_zoom));
        assertEquals(UNLIT, background(R.id.l_brush));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.seekbar_layout).getVisibility());

        // the erase button drops a stroke in progress
        activity.findViewById(R.id.zoom).performClick();
        long time = SystemClock.uptimeMillis();
        // In erase mode a down alone starts a stroke, and a second click on zoom drops it.
        paintView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, screenX(50), screenY(50) + 150, 0));
        assertTrue(paintView.hasPendingChanges());
        activity.findViewById(R.id.zoom).performClick();
        assertFalse(paintView.hasPendingChanges());
    }

    @Test
    public void zoomModePansWithOneFingerAndScalesWithTwo() {
        float left = screenX(0), top = screenY(0);
        // a drag to the right moves the photo right: its left edge's place shows through
        drag(left + 100, 200, left + 140, 200);
        // After a 40 px pan, left + 20 lies beside the photo, where nothing is drawn, and left +
        // 60 falls on a grey column.
        assertEquals(0, Color.alpha(shown(left + 20, 200)));
        assertEquals(GREY, shown(left + 60, 200));

        // a pinch that doubles the fingers' spread doubles the photo about their centre
        float midX = paintView.getWidth() / 2f, midY = paintView.getHeight() / 2f;
        assertEquals(0, Color.alpha(shown(midX, top / 2)));
        long time = SystemClock.uptimeMillis();
        // The first finger records a spread of 0. Pointer-down then records the centre and a
        // spread of 50, and the move to 100 scales by 2 about the centre with no pan.
        paintView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, midX - 50, midY, 0));
        // The shifted 1 marks pointer 1 as the one going down, and later the one going up.
        paintView.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
        paintView.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_MOVE, 100));
        paintView.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        // The doubled photo now reaches that point.
        assertEquals(255, Color.alpha(shown(midX, top / 2)));
    }

    @Test
    public void eraseModeClearsAlongTheStrokeAboveTheFinger() {
        activity.findViewById(R.id.zoom).performClick();
        // the finger runs 150 px (the starting offset) below photo row 20
        drag(screenX(10), screenY(20) + 150, screenX(90), screenY(20) + 150);
        Bitmap erased = paintView.getErasedBitmap();
        // Rows 20 and 22 lie within half the stroke's width, while row 30 lies beyond it.
        assertEquals(0, Color.alpha(erased.getPixel(50, 20)));
        assertEquals(0, Color.alpha(erased.getPixel(50, 22)));
        // 30 px wide on screen is under 5 photo pixels each side at this fit
        assertEquals(REDDISH, erased.getPixel(50, 30));
        assertEquals(GREY, erased.getPixel(20, 80));
        // The erased copy keeps the photo's size, not the view's.
        assertEquals(100, erased.getWidth());
    }

    @Test
    public void autoEraseClearsTheAreaOfLikeColour() {
        activity.findViewById(R.id.auto_erase).performClick();
        tap(screenX(10), screenY(10));
        Bitmap erased = paintView.getErasedBitmap();
        // grey and the reddish grey (15 apart) go at threshold 20, blue stays
        assertEquals(0, Color.alpha(erased.getPixel(10, 90)));
        assertEquals(0, Color.alpha(erased.getPixel(50, 50)));
        assertEquals(BLUE, erased.getPixel(70, 50));

        // a tap on what is already clear, or off the photo, changes nothing
        tap(screenX(10), screenY(10));
        tap(screenX(80), 1);
        // Each of those taps still pushed a step, even though the copy did not change.
        assertEquals(BLUE, erased.getPixel(70, 50));
    }

    @Test
    public void seekBarsReachTheNextStrokeAndTap() {
        ((SeekBar) activity.findViewById(R.id.seek)).setProgress(90);
        ((SeekBar) activity.findViewById(R.id.seek_distance)).setProgress(0);
        ((SeekBar) activity.findViewById(R.id.seek_thresold)).setProgress(10);

        // With distance 0 the stroke runs under the finger, 50 px below row 20, and the brush of
        // 90 reaches row 30 but not row 40.
        activity.findViewById(R.id.zoom).performClick();
        drag(screenX(70), screenY(20) + 50, screenX(90), screenY(20) + 50);
        Bitmap erased = paintView.getErasedBitmap();
        assertEquals(0, Color.alpha(erased.getPixel(80, 30)));
        assertEquals(BLUE, erased.getPixel(80, 40));

        // At threshold 10 the grey area no longer joins the reddish columns, which are 15 away in
        // red.
        activity.findViewById(R.id.auto_erase).performClick();
        tap(screenX(10), screenY(10));
        assertEquals(0, Color.alpha(erased.getPixel(10, 90)));
        assertEquals(REDDISH, erased.getPixel(50, 50));
    }

    @Test
    public void undoAndRedoTakeStepsBackAndPutThemBack() {
        // Undo and redo with no steps do nothing.
        activity.findViewById(R.id.undo).performClick();
        activity.findViewById(R.id.redo).performClick();
        activity.findViewById(R.id.zoom).performClick();
        // The first step is a stroke along row 20; the second is the tap that clears the blue
        // area.
        drag(screenX(10), screenY(20) + 150, screenX(90), screenY(20) + 150);
        activity.findViewById(R.id.auto_erase).performClick();
        tap(screenX(70), screenY(70));
        Bitmap erased = paintView.getErasedBitmap();

        // The tap, being the last step, is undone first, and the stroke stays.
        activity.findViewById(R.id.undo).performClick();
        assertEquals(BLUE, erased.getPixel(70, 70));
        assertEquals(0, Color.alpha(erased.getPixel(80, 20)));
        activity.findViewById(R.id.undo).performClick();
        assertEquals(BLUE, erased.getPixel(80, 20));
        // A third undo finds no step left.
        activity.findViewById(R.id.undo).performClick();

        // Redo puts back the stroke, the last step undone, and not the tap.
        activity.findViewById(R.id.redo).performClick();
        assertEquals(0, Color.alpha(erased.getPixel(80, 20)));
        assertEquals(BLUE, erased.getPixel(70, 70));

        // a new step empties redo
        tap(screenX(10), screenY(90));
        // Redo finds nothing because the tap on grey emptied undone, so the blue area is not
        // cleared again.
        activity.findViewById(R.id.redo).performClick();
        assertEquals(BLUE, erased.getPixel(70, 70));
        assertEquals(0, Color.alpha(erased.getPixel(10, 90)));
    }

    @Test
    public void panelButtonsToggleTheirPanels() {
        View brushPanel = activity.findViewById(R.id.seekbar_layout);
        View thresholdPanel = activity.findViewById(R.id.Threshold_layout);
        SeekBar brush = activity.findViewById(R.id.seek);

        activity.findViewById(R.id.brush).performClick();
        assertEquals(View.VISIBLE, brushPanel.getVisibility());
        assertEquals(HIGHLIGHT, background(R.id.l_brush));
        activity.findViewById(R.id.brush).performClick();
        assertEquals(View.INVISIBLE, brushPanel.getVisibility());

        activity.findViewById(R.id.brush).performClick();
        // Opening the threshold panel closes the brush panel.
        activity.findViewById(R.id.threshold).performClick();
        assertEquals(View.VISIBLE, thresholdPanel.getVisibility());
        assertEquals(View.INVISIBLE, brushPanel.getVisibility());
        activity.findViewById(R.id.threshold).performClick();
        assertEquals(View.INVISIBLE, thresholdPanel.getVisibility());

        brush.setProgress(70);
        // size_word hides and then shows the size bar; after the two clicks the bar reads 30
        // again, not the 70 set before.
        activity.findViewById(R.id.size_word).performClick();
        assertEquals(View.INVISIBLE, brush.getVisibility());
        activity.findViewById(R.id.size_word).performClick();
        assertEquals(View.VISIBLE, brush.getVisibility());
        assertEquals(30, brush.getProgress());
    }

    @Test
    public void saveCarriesTheErasedPhotoToEditActivity() {
        activity.findViewById(R.id.zoom).performClick();
        // a stroke still under the finger is pending, and the save applies it
        long time = SystemClock.uptimeMillis();
        paintView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, screenX(10), screenY(20) + 150, 0));
        paintView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, screenX(90), screenY(20) + 150, 0));
        assertTrue(paintView.hasPendingChanges());

        // The save shows a dialog and starts nothing yet.
        activity.findViewById(R.id.save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After a second of main-thread time the dialog has closed and EditActivity has been
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        // The result is the working copy object itself, and it holds the pending stroke along row
        // 20.
        assertSame(paintView.getErasedBitmap(), EraseActivity.resultBitmap);
        assertEquals(0, Color.alpha(EraseActivity.resultBitmap.getPixel(80, 20)));

        EditActivity edit = Robolectric.buildActivity(EditActivity.class, next).setup().get();
        // The ImageView is the only child of the content frame.
        ImageView shown = (ImageView) ((android.view.ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(EraseActivity.resultBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void backFinishesTheScreen() {
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDeletesTheCache() throws Exception {
        File cache = activity.getCacheDir();
        File inner = new File(cache, "crop/part");
        assertTrue(inner.mkdirs());
        assertTrue(new File(inner, "photo.jpg").createNewFile());
        // After pause, stop and destroy, the cache folder itself is gone along with its nested
        // folders and file.
        controller.pause().stop().destroy();
        assertFalse(cache.exists());
    }

    @Test
    public void deleteRecursiveIsFalseForNothing() {
        assertFalse(EraseActivity.deleteRecursive(null));
        assertFalse(EraseActivity.deleteRecursive(new File(activity.getFilesDir(), "missing")));
    }

    @Test
    public void scaleBitmapFitsOneBoundAndTruncates() {
        // 2000x999 is wider than tall, so the width becomes 1080 and the height 999 * 1080 / 2000
        // = 539.46, truncated to 539; the height bound of 5 is not kept.
        Bitmap landscape = EraseActivity.scaleBitmap(Bitmap.createBitmap(2000, 999, Bitmap.Config.ARGB_8888), 1080, 5);
        assertEquals(1080, landscape.getWidth());
        assertEquals(539, landscape.getHeight());
        // 100x200 is taller than wide, so the height becomes 300 and the width 150; the width
        // bound of 5 is not kept.
        Bitmap portrait = EraseActivity.scaleBitmap(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888), 5, 300);
        assertEquals(150, portrait.getWidth());
        assertEquals(300, portrait.getHeight());
    }

    @Test
    public void adsShowTheBannerAndLoadAgainAfterClose() throws Exception {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view).getVisibility());
        InterstitialAd loaded = EraseActivity.interstitialAd;
        assertTrue(loaded.isLoaded());
        // The listener the activity gave the ad is read from its private adListener field, so that
        // its close callback can be called directly.
        Field field = InterstitialAd.class.getDeclaredField("adListener");
        field.setAccessible(true);
        AdListener closed = (AdListener) field.get(loaded);

        // a loaded ad is not asked for again, nor one that is loading
        closed.onAdClosed();
        assertFalse(loaded.isLoading());
        // A fresh ad that is neither loaded nor loading takes the static field's place, so the
        // close now asks for a load.
        EraseActivity.interstitialAd = new InterstitialAd(activity);
        closed.onAdClosed();
        assertTrue(EraseActivity.interstitialAd.isLoading());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EraseActivity.interstitialAd.isLoaded());
    }

    private int background(int id) {
        // Throws ClassCastException if the background is not a plain colour.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    /** The colour the paint view shows at (x, y). */
    private int shown(float x, float y) {
        // The whole view is drawn into a new bitmap on every call; wherever nothing is drawn the
        // pixel stays transparent.
        Bitmap screen = Bitmap.createBitmap(paintView.getWidth(), paintView.getHeight(), Bitmap.Config.ARGB_8888);
        paintView.draw(new Canvas(screen));
        return screen.getPixel((int) x, (int) y);
    }

    private float scale() {
        // The fit scale for the 100x100 photo, matching ScaleToFit.CENTER in PaintView.
        return Math.min(paintView.getWidth(), paintView.getHeight()) / 100f;
    }

    private float screenX(float photoX) {
        // Adds 0.5 to land on the pixel's centre: a 320x350 view gives a scale of 3.2, screenX(0)
        // = 1.6 and screenY(0) = 15 + 1.6 = 16.6.
        return (paintView.getWidth() - 100 * scale()) / 2 + (photoX + 0.5f) * scale();
    }

    private float screenY(float photoY) {
        return (paintView.getHeight() - 100 * scale()) / 2 + (photoY + 0.5f) * scale();
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        // Down, a move to the midpoint, a move to the end and up, 10 ms apart, so a stroke gets at
        // least three points.
        long time = SystemClock.uptimeMillis();
        paintView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        paintView.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        paintView.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        paintView.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private void tap(float x, float y) {
        // Down and up at one point: in auto erase the up fills, and in erase mode it leaves a dot.
        long time = SystemClock.uptimeMillis();
        paintView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        paintView.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Two fingers on a level line through the view's centre, each spread from it. */
    private MotionEvent twoFingers(long time, int action, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        // Pointers 0 and 1 lie level on either side of the centre, so their centre is always the
        // view's centre and their spread equals spread.
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = paintView.getWidth() / 2f + (i == 0 ? -spread : spread);
            coords[i].y = paintView.getHeight() / 2f;
        }
        return MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
