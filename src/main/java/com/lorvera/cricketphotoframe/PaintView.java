/*
 * Keeps the photo untouched and erases an ARGB_8888 copy of it, which is drawn through one matrix:
 * onSizeChanged sets it to fit the photo, and zoom then pans and scales it. Touch points go back
 * through the inverse of that matrix, so strokes and tap seeds are stored in photo pixels and stay
 * in place at any zoom. A finished stroke or tap becomes a Step closure that addStep applies at
 * once and pushes on steps. Undo rebuilds the copy from the photo by replaying what remains, and
 * redo applies one popped step again.
 */
package com.lorvera.cricketphotoframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo fitted into the view and erases it in a working copy, whose erased pixels turn
 * transparent. The mode comes from EraseActivity's static flags: zoom pans and pinches the photo,
 * erase rubs it out along a stroke, auto erase clears the area of like colour around a tap. Each
 * stroke and each tap is one step that undo and redo take back and put back.
 */
public class PaintView extends View {

    /** One erase step, applied to the working copy in the photo's own pixels. */
    private interface Step {
        /**
         * Must give the same result every time it runs, because undo replays every kept step onto
         * a copy restored from the photo.
         */
        void apply(Bitmap target);
    }

    /**
     * Never drawn on, so undo can always start again from it.
     */
    private final Bitmap photo;
    private final Bitmap working;
    /** Maps the photo's pixels to the view: the fit, then the zoom. */
    private final Matrix matrix = new Matrix();
    /** Reused by toPhoto on every touch event. */
    private final Matrix inverse = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Steps in the order they were applied; undone is a stack that redo pops from its end and that
     * any new step empties.
     */
    private final List<Step> steps = new ArrayList<>();
    private final List<Step> undone = new ArrayList<>();

    // The seek bars' starting values, which the activity sets before it listens to them.
    private int brushSize = 30, offsetDistance = 150, threshold = 20;
    private boolean erase = true;

    /** The stroke in progress, in the photo's pixels, and its width there. */
    private Path currentPath;
    /**
     * Fixed at ACTION_DOWN, so zooming during a stroke does not change the stroke's width in the
     * photo.
     */
    private float currentWidth;

    /**
     * Centre and spread of the previous zoom event; a spread of 0 means the next move pans but
     * does not scale.
     */
    private float lastFocusX, lastFocusY, lastSpan;

    public PaintView(Context context, Bitmap bitmap) {
        super(context);
        photo = bitmap;
        // Made mutable and ARGB_8888 because the CLEAR strokes need an alpha channel to leave
        // transparency, and clearArea writes back with setPixels.
        working = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // CLEAR sets every pixel the stroke covers to fully transparent instead of painting a
        // colour.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** 1 for zoom, 2 for erase, 3 for auto erase; zoom wins on a fresh start. */
    public int getMode() {
        // The flags are read on every touch; when several are set, the first in this order wins,
        // and when none is set touches do nothing.
        if (EraseActivity.isZoomMode) {
            return 1;
        } else if (EraseActivity.isEraseMode) {
            return 2;
        } else if (EraseActivity.isAutoErase) {
            return 3;
        }
        return 0;
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    public void setOffsetDistanceSize(int offsetDistance) {
        this.offsetDistance = offsetDistance;
    }

    public void setThresholdSize(int threshold) {
        this.threshold = threshold;
    }

    /** Lets a drag in erase mode erase; auto erase turns it off. */
    public void setEraseEnabled(boolean erase) {
        this.erase = erase;
    }

    public void startAutoErase() {
        // Only stops strokes in erase mode; auto erase starts when the activity's flag makes
        // getMode return 3.
        erase = false;
    }

    /** Ends a pan or pinch in progress; the zoom reached stays. */
    public void exitZoomMode() {
        // Only the spread is reset, so the next move still pans from the last centre but cannot
        // scale until a later event records a new spread.
        lastSpan = 0;
    }

    public void clearCurrentPath() {
        // Drops the stroke without adding a step, so the copy is unchanged and undo has nothing to
        // take back for it.
        currentPath = null;
        invalidate();
    }

    public boolean hasPendingChanges() {
        return currentPath != null;
    }

    /** Puts the stroke in progress into the working copy, as one step. */
    public void applyPendingChanges() {
        // Copied into final locals so the step keeps this stroke and width after currentPath is
        // cleared and the brush changes.
        final Path path = currentPath;
        final float width = currentWidth;
        // The shared paint takes the step's own width each time the step runs, so replays draw
        // every stroke at its own width.
        addStep(target -> new Canvas(target).drawPath(path, erasePaint(width)));
        currentPath = null;
    }

    /** The erased photo at its own size. */
    public Bitmap getErasedBitmap() {
        return working;
    }

    public void undo() {
        if (steps.isEmpty()) {
            return;
        }
        // Only the last step is popped; the copy is then restored and all remaining steps are
        // replayed in order, so one undo costs as much as the whole history.
        undone.add(steps.remove(steps.size() - 1));
        // Cleared first because drawing the photo blends over what is already there; this way the
        // copy matches the photo exactly before the replay.
        working.eraseColor(Color.TRANSPARENT);
        new Canvas(working).drawBitmap(photo, 0, 0, null);
        for (Step step : steps) {
            step.apply(working);
        }
        invalidate();
    }

    public void redo() {
        if (undone.isEmpty()) {
            return;
        }
        Step step = undone.remove(undone.size() - 1);
        steps.add(step);
        // One apply is enough, because the copy already holds the result of every earlier step.
        step.apply(working);
        invalidate();
    }

    private void addStep(Step step) {
        // A new step makes the undone ones stale, so redo is emptied before the new step runs.
        undone.clear();
        step.apply(working);
        steps.add(step);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the aspect ratio and centres the photo: a 100x100 photo in a 320x350 view is
        // scaled by 3.2 and shifted down 15 px. Any earlier pan or pinch is replaced.
        matrix.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()),
                new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // a layer of its own, so that the stroke in progress shows through to what lies behind
        int layer = canvas.saveLayer(null, null);
        canvas.drawBitmap(working, matrix, bitmapPaint);
        if (currentPath != null) {
            // Concatenated after the photo is drawn, so the preview path, which is in photo
            // pixels, lands on the same screen place at its scaled width and clears only this
            // layer, never the working copy.
            canvas.concat(matrix);
            canvas.drawPath(currentPath, erasePaint(currentWidth));
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always true, so the view keeps receiving the rest of each gesture.
        switch (getMode()) {
            case 1:
                zoom(event);
                break;
            case 2:
                if (erase) {
                    stroke(event);
                }
                break;
            case 3:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    float[] point = toPhoto(event.getX(), event.getY());
                    // Uses floor, not a cast, so a point just outside the photo such as -0.4 gives
                    // -1, which clearArea rejects instead of filling from pixel 0. The threshold
                    // is captured now so that replays use the one in force at the tap.
                    final int x = (int) Math.floor(point[0]), y = (int) Math.floor(point[1]), tolerance = threshold;
                    addStep(target -> clearArea(target, x, y, tolerance));
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Pans by the move of the fingers' centre and scales by the change of their spread. */
    private void zoom(MotionEvent event) {
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the finger being lifted is still in the event, so it is left out of
        // the centre and the spread.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        // The spread is the fingers' mean distance from their centre; it stays 0 with one finger,
        // which the check below reads as no scaling.
        float focusX = sumX / count, focusY = sumY / count, span = 0;
        for (int i = 0; count > 1 && i < event.getPointerCount(); i++) {
            if (i != lifted) {
                span += (float) Math.hypot(event.getX(i) - focusX, event.getY(i) - focusY) / count;
            }
        }
        // Only moves change the matrix. Down, pointer-down and up events just record the centre
        // and spread, so adding or lifting a finger does not make the photo jump. For example, two
        // fingers 50 px either side of the centre that move out to 100 px give a ratio of 2, about
        // that centre.
        if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(focusX - lastFocusX, focusY - lastFocusY);
            if (lastSpan > 0 && span > 0) {
                matrix.postScale(span / lastSpan, span / lastSpan, focusX, focusY);
            }
            invalidate();
        }
        lastFocusX = focusX;
        lastFocusY = focusY;
        lastSpan = span;
    }

    /** Erases offsetDistance above the finger, brushSize wide on the screen. */
    private void stroke(MotionEvent event) {
        // The offset is taken off in screen pixels before mapping, so it stays the same distance
        // on screen at any zoom.
        float[] point = toPhoto(event.getX(), event.getY() - offsetDistance);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(point[0], point[1]);
                // A zero-length segment, so a touch without a move still draws a dot with the
                // round cap.
                currentPath.lineTo(point[0], point[1]);
                // mapRadius(1) gives the matrix's scale, so the brush keeps its width on screen:
                // 30 px at a scale of 3.2 is about 9.4 photo pixels.
                currentWidth = brushSize / matrix.mapRadius(1);
                break;
            case MotionEvent.ACTION_MOVE:
                // Null when the gesture began in another mode or the stroke was dropped; such
                // moves and lifts are ignored.
                if (currentPath != null) {
                    currentPath.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    currentPath.lineTo(point[0], point[1]);
                    applyPendingChanges();
                }
                break;
            default:
                break;
        }
        invalidate();
    }

    private float[] toPhoto(float x, float y) {
        // Inverted on every call because zoom changes the matrix between events.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    /**
     * One paint serves both the preview and the steps, so its width is set on every use.
     */
    private Paint erasePaint(float width) {
        erasePaint.setStrokeWidth(width);
        return erasePaint;
    }

    /**
     * Clears the area joined to (x, y) whose red, green and blue each lie within tolerance of
     * that pixel's. Pixels already clear end the area.
     */
    private static void clearArea(Bitmap target, int x, int y, int tolerance) {
        int width = target.getWidth(), height = target.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        // The pixels are read into an array once and written back once, instead of one call per
        // pixel.
        int[] pixels = new int[width * height];
        target.getPixels(pixels, 0, width, 0, 0, width, height);
        int seed = pixels[y * width + x];
        if (Color.alpha(seed) == 0) {
            return;
        }
        // Large enough because a pixel is made transparent as it is pushed and clear pixels are
        // never pushed, so each index enters at most once.
        int[] stack = new int[pixels.length];
        int top = 0;
        stack[top++] = y * width + x;
        pixels[y * width + x] = Color.TRANSPARENT;
        while (top > 0) {
            int index = stack[--top];
            // Index is y * width + x; in a photo 100 wide, index 2050 is (50, 20).
            int px = index % width, py = index / width;
            // The four side neighbours, with -1 where the pixel sits on an edge; diagonal pixels
            // are not joined.
            int[] neighbours = {px > 0 ? index - 1 : -1, px < width - 1 ? index + 1 : -1,
                    py > 0 ? index - width : -1, py < height - 1 ? index + width : -1};
            for (int next : neighbours) {
                // Compared with the seed's colour rather than the neighbour's, so a slow gradient
                // cannot carry the area past the tolerance.
                if (next >= 0 && Color.alpha(pixels[next]) != 0 && alike(pixels[next], seed, tolerance)) {
                    pixels[next] = Color.TRANSPARENT;
                    stack[top++] = next;
                }
            }
        }
        target.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static boolean alike(int color, int seed, int tolerance) {
        // Alpha is not compared and the bounds are inclusive: (100,100,100) and (115,100,100)
        // differ by 15, so they are alike at 20 but not at 10.
        return Math.abs(Color.red(color) - Color.red(seed)) <= tolerance
                && Math.abs(Color.green(color) - Color.green(seed)) <= tolerance
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= tolerance;
    }
}
