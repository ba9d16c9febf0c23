/*
 * Runs the eraser screen. It wraps the bitmap from BitmapHolder in a PaintView, sizes the drawing
 * area to the screen, and routes toolbar clicks and three seek bars to that view. Mode changes set
 * the public static flags isZoomMode, isEraseMode and isAutoErase, move a highlight between option
 * rows through selectedOptionLayout, and toggle the brush and threshold panels so that at most one
 * of them is visible. Saving applies pending edits, puts the erased bitmap (or the view's drawing
 * cache) into the static resultBitmap after a one-second delay, and starts EditActivity. The
 * screen also loads a banner ad and a static interstitial that reloads after each close; on
 * destroy it deletes the app's cache directory and drops the interstitial.
 */
package com.lorvera.cricketphotoframe;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

/**
 * Every option change uses the same three steps. It paints the previous selectedOptionLayout
 * transparent (parseColor reads the leading 00 as zero alpha), looks up the new row, and paints
 * that row with the highlight colour. Keep all three steps together, or two rows will end up
 * highlighted at once.
 */
@SuppressLint("WrongConstant")
public class EraseActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Created in onCreate and added as child 0 of paintlayout. Every listener and button handler
     * in this class calls into it, so none of them may run before onCreate has assigned it.
     */
    private PaintView drawView;
    private ImageButton drawButton, zoomButton, undoButton, backButton, redoButton, autoEraseButton;
    /**
     * These mode flags are static, so they keep their values across activity instances for the
     * life of the process. Each mode handler writes all three flags with exactly one set to true.
     * The initial values leave both isEraseMode and isZoomMode true until the first selection.
     */
    public static boolean isEraseMode = true;
    public static boolean isZoomMode = true;
    public static boolean isAutoErase = false;
    private String imageUri;
    /**
     * These hold the last values forwarded from the seek bars. They stay 0 until a bar's listener
     * fires, because each bar's starting progress is set before its listener is attached.
     */
    int brushSize, offsetDistance, thresholdSize;
    private SeekBar brushSeekBar, distanceSeekBar, thresholdSeekBar;
    /**
     * Every call that makes one of these two panels VISIBLE first hides the other. Since onCreate
     * starts both as INVISIBLE, at most one is ever shown.
     */
    RelativeLayout seekbarLayout, thresholdLayout;
    ProgressDialog progressDialog;
    Uri savedImageUri;
    /**
     * This is where saveImage leaves its result. The Intent that starts EditActivity carries no
     * extras, so this static field is the handoff.
     */
    public static Bitmap resultBitmap = null;

    private Bitmap bitmap;
    private AdView adView;
    /**
     * Tracks the option row that currently shows the highlight. It is null only until onCreate
     * selects l_zoom.
     */
    LinearLayout selectedOptionLayout;

    /**
     * Precondition: interstitialAd must already be assigned by onCreate. If a request is already
     * pending or an ad is ready, nothing happens, so repeated calls never stack requests.
     */
    public static void loadInterstitialAd() {
        // only request a new ad when none is loading or already loaded
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    public static void onAdDismissed() {
    }

    /**
     * Assigned in onCreate and set back to null in onDestroy. The static methods above read it
     * directly.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Deletes the cache directory together with its contents, because deleteRecursive removes the
     * directory it is given last. Any exception, including one thrown from deleteRecursive, is
     * swallowed, so a failed clear is silent.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletion is depth-first: children go before their parent. The first child that cannot be
     * deleted stops the walk and returns false, and siblings later in the list are left alone. A
     * null or non-existent path returns false. If list() returns null the loop throws, and when
     * the call comes through clearCache that exception is caught.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteRecursive(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Keeps the aspect ratio and bounds only one side. A portrait bitmap is fitted to newHeight
     * and a landscape or square one to newWidth; the other side follows from the ratio and is not
     * checked against its limit. For example, 1000x2000 into 1080x1680 gives ratio 0.84, which
     * yields 840x1680. And 2000x1000 into 1080x1680 gives ratio 0.54, which yields 1080x540.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int neww = newWidth, newh = newHeight;
        if (bitmap.getHeight() > bitmap.getWidth()) {
            float ratio = (float) newHeight / bitmap.getHeight();
            neww = (int) (ratio * bitmap.getWidth());
        } else {
            float ratio = (float) newWidth / bitmap.getWidth();
            newh = (int) (ratio * bitmap.getHeight());
        }
        return Bitmap.createScaledBitmap(bitmap, neww, newh, true);
    }

    /**
     * Highlights l_brush and toggles seekbarLayout. If the panel is visible, it is hidden and the
     * method returns. Otherwise it is shown. The threshold panel is hidden on both paths.
     */
    public void SLider_Show(View view) {
        if (selectedOptionLayout != null) {
            try {
                selectedOptionLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        selectedOptionLayout = findViewById(R.id.l_brush);
        selectedOptionLayout.setBackgroundColor(Color.parseColor("#E23D2F"));

        thresholdLayout.setVisibility(View.INVISIBLE);
        if (seekbarLayout.getVisibility() == View.VISIBLE) {
            try {
                seekbarLayout.setVisibility(View.INVISIBLE);
                return;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        seekbarLayout.setVisibility(View.VISIBLE);
        thresholdLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Toggles thresholdLayout and always hides seekbarLayout first. Only INVISIBLE counts as
     * hidden: from that state the panel is shown and the method returns. Any other state,
     * including GONE, ends up as INVISIBLE.
     */
    public void ThresholdVisible(View view) {
        seekbarLayout.setVisibility(View.INVISIBLE);
        if (thresholdLayout.getVisibility() == View.INVISIBLE) {
            try {
                System.out.println("@@@@@@@@@@");
                thresholdLayout.setVisibility(View.VISIBLE);
                return;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        System.out.println("@@@@@@@@@@  ********");

        thresholdLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Handles only drawButton and zoomButton. Undo, redo, back and auto-erase have their own
     * anonymous listeners set in onCreate, so any other view returns without effect.
     */
    @Override
    public void onClick(View view) {

        // drawButton selects zoom mode and highlights l_zoom. It hides only the brush panel; the
        // threshold panel keeps its state.
        if (drawButton.equals(view)) {
            try {
                isZoomMode = true;
                isEraseMode = false;
                isAutoErase = false;
                if (selectedOptionLayout != null) {
                    selectedOptionLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
                }
                selectedOptionLayout = findViewById(R.id.l_zoom);
                selectedOptionLayout.setBackgroundColor(Color.parseColor("#E23D2F"));
                seekbarLayout.setVisibility(View.INVISIBLE);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else if (zoomButton.equals(view)) {
            try {
                if (selectedOptionLayout != null) {
                    selectedOptionLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
                }
                selectedOptionLayout = findViewById(R.id.l_erase);
                selectedOptionLayout.setBackgroundColor(Color.parseColor("#E23D2F"));
                isZoomMode = false;
                isEraseMode = true;
                isAutoErase = false;
                drawView.setEraseEnabled(true);
                thresholdLayout.setVisibility(View.INVISIBLE);
                drawView.exitZoomMode();
                drawView.clearCurrentPath();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below. Every view field is
        // looked up from it.
        setContentView(R.layout.activity_eraser);

        brushSeekBar = findViewById(R.id.seek);
        distanceSeekBar = findViewById(R.id.seek_distance);
        thresholdSeekBar = findViewById(R.id.seek_thresold);

        thresholdLayout = findViewById(R.id.Threshold_layout);
        // Both option panels start INVISIBLE, which gives the at-most-one-visible rule its
        // starting point.
        thresholdLayout.setVisibility(View.INVISIBLE);

        drawButton = findViewById(R.id.draw);
        zoomButton = findViewById(R.id.zoom);
        undoButton = findViewById(R.id.undo);
        backButton = findViewById(R.id.back);
        redoButton = findViewById(R.id.redo);
        autoEraseButton = findViewById(R.id.auto_erase);

        seekbarLayout = findViewById(R.id.seekbar_layout);
        seekbarLayout.setVisibility(View.INVISIBLE);

        drawButton = findViewById(R.id.draw);
        zoomButton = findViewById(R.id.zoom);

        undoButton = findViewById(R.id.undo);

        backButton = findViewById(R.id.back);
        redoButton = findViewById(R.id.redo);

        // Undo, redo and back each wrap a single call in the same catch list. A listed exception
        // is printed and the click has no further effect.
        undoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    drawView.undo();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    drawView.redo();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    onBackPressed();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });

        // Both buttons share this activity's onClick, which uses equals to tell them apart.
        drawButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);

        if (selectedOptionLayout != null) {
            try {
                selectedOptionLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // The default highlight is l_zoom. The mode switch below may replace it once drawView
        // exists.
        selectedOptionLayout = findViewById(R.id.l_zoom);
        selectedOptionLayout.setBackgroundColor(Color.parseColor("#E23D2F"));

        imageUri = getIntent().getStringExtra("image_Uri");
        System.out.println("$$$$$$$$$$$$$$$$$ erase path " + imageUri);

        // Precondition: BitmapHolder.bitmap must be set before this activity starts. A null value
        // throws at getWidth, and onCreate has no guard for it.
        bitmap = BitmapHolder.bitmap;
        int i_width = bitmap.getWidth();
        int i_height = bitmap.getHeight();

        final RelativeLayout paintLayout = findViewById(R.id.paintlayout);


        // This listener is attached before drawView is created. That works only because clicks are
        // delivered after onCreate returns. It selects auto-erase, highlights l_auto_erase, and
        // takes drawView out of zoom, clears its path and then starts auto erase. It also swaps
        // the brush panel for the threshold panel, whose bar feeds setThresholdSize.
        autoEraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedOptionLayout != null) {
                    try {
                        selectedOptionLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                selectedOptionLayout = findViewById(R.id.l_auto_erase);
                selectedOptionLayout.setBackgroundColor(Color.parseColor("#E23D2F"));

                isZoomMode = false;
                isEraseMode = false;
                isAutoErase = true;
                drawView.exitZoomMode();
                drawView.clearCurrentPath();
                drawView.startAutoErase();
                seekbarLayout.setVisibility(View.INVISIBLE);
                thresholdLayout.setVisibility(View.VISIBLE);
            }
        });

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        final int maxWidth = displayMetrics.widthPixels;

        // The height reserves 120 dp converted to pixels. For example, with heightPixels 1920 and
        // density 2.0 this gives 1920 - 240 = 1680.
        final int maxHeight = displayMetrics.heightPixels - (int) (120 * getResources().getDisplayMetrics().density);

        System.out.print("I_width" + i_width + "I_height" + i_height);

        System.out.println("^^^^^^^^^^^^^^^^^" + scaleBitmap(bitmap, maxWidth, maxHeight));

        // The listener removes itself on its first call, so the layout is resized only once. It
        // sets paintLayout to the full screen width and the reduced height, then requests a new
        // layout. Returning true lets the pending frame draw.
        paintLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                paintLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                paintLayout.getLayoutParams().width = maxWidth;
                paintLayout.getLayoutParams().height = maxHeight;
                paintLayout.requestLayout();

                return true;

            }
        });
        // Inserted at index 0 so it sits beneath the layout's other children. saveImage's fallback
        // also depends on this, since it reads getChildAt(0) expecting this view.
        drawView = new PaintView(EraseActivity.this, bitmap);

        paintLayout.addView(drawView, 0);

        // With a transparent background, the layout behind shows through wherever drawView itself
        // paints nothing.
        drawView.setBackgroundColor(Color.TRANSPARENT);

        // The brush bar runs from 0 to 100 and starts at 30. Its listener forwards the raw
        // progress as the brush size.
        brushSeekBar.setMax(100);
        brushSeekBar.setProgress(30);
        brushSeekBar.setVisibility(View.VISIBLE);

        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                brushSize = progress;
                drawView.setBrushSize(brushSize);
                System.out.println(".....333......." + progress);
            }
        });
        // The distance bar runs from 0 to 200, and 50 is added before the value is forwarded, so
        // the offset ranges from 50 to 250. For example, the starting progress of 100 corresponds
        // to 150.
        distanceSeekBar.setMax(200);
        distanceSeekBar.setProgress(100);
        distanceSeekBar.setVisibility(View.VISIBLE);

        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                offsetDistance = progress + 50;
                drawView.setOffsetDistanceSize(offsetDistance);
                System.out.println(".....333......." + progress);
            }
        });
        // The threshold bar runs from 0 to 50 and starts at 20. Its listener forwards the raw
        // progress.
        thresholdSeekBar.setMax(50);
        thresholdSeekBar.setProgress(20);
        thresholdSeekBar.setVisibility(View.VISIBLE);

        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                thresholdSize = progress;
                drawView.setThresholdSize(thresholdSize);
                System.out.println(".....333......." + progress);
            }
        });


        // highlight the option matching the view's current mode
        switch (drawView.getMode()) {

            // The mode values map to rows as follows: 1 highlights l_zoom, 2 highlights l_erase,
            // and 3 highlights l_auto_erase. Any other value falls to default and keeps the l_zoom
            // highlight set earlier.
            case 1:
                if (selectedOptionLayout != null) {
                    try {
                        selectedOptionLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                selectedOptionLayout = findViewById(R.id.l_zoom);
                selectedOptionLayout.setBackgroundColor(Color.parseColor("#E23D2F"));
                break;

            case 2:
                if (selectedOptionLayout != null) {
                    selectedOptionLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
                }
                selectedOptionLayout = findViewById(R.id.l_erase);
                selectedOptionLayout.setBackgroundColor(Color.parseColor("#E23D2F"));
                break;

            case 3:
                if (selectedOptionLayout != null) {
                    selectedOptionLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
                }
                selectedOptionLayout = findViewById(R.id.l_auto_erase);
                selectedOptionLayout.setBackgroundColor(Color.parseColor("#E23D2F"));

                break;

            default:
                break;
        }
        // This only requests a collection. The VM may ignore it.
        System.gc();

        // The banner is made VISIBLE only in onAdLoaded. On failure its visibility stays whatever
        // the layout gave it.
        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }


        });
        // interstitial ads
        interstitialAd = new InterstitialAd(this);
        // The ad unit id must be set before the first loadAd call at the end of onCreate.
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));

        // When an interstitial closes, onAdDismissed runs and then a new ad is requested, so the
        // next one can be ready ahead of time.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                EraseActivity.onAdDismissed();
                EraseActivity.loadInterstitialAd();
            }
        });
        loadInterstitialAd();

    }

    @Override
    protected void onDestroy() {
        // The cache is cleared before the static interstitial is dropped, and both happen before
        // super.onDestroy.
        EraseActivity.clearCache(this);
        // The static interstitial holds this activity as its context and listener.
        interstitialAd = null;
        // Finalization and collection are requests only, and have no effect on what this method
        // does.
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    public void saveImage(View view) {

        // Pending changes are applied first so that the bitmap read below includes them. If
        // applying fails, the save stops there and nothing is handed on.
        if (drawView.hasPendingChanges()) {

            try {
                drawView.applyPendingChanges();

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                return;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return;
            } catch (StackOverflowError e) {
                e.printStackTrace();
                return;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return;
            }
        }
        // The dialog is shown on the main thread before the delayed work is posted. It stays up
        // until the runnable dismisses it.
        progressDialog = ProgressDialog.show(EraseActivity.this, "Please Wait",
                "Image is processing");

        final Handler handler = new Handler();
        // Handler() binds to the calling thread's looper, here the main thread. The runnable
        // therefore runs on the UI thread 1000 ms later, after the dialog is on screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                resultBitmap = drawView.getErasedBitmap();
                // Fallback: if drawView returns no bitmap, the drawing cache of paintlayout's
                // first child is used instead, which is drawView since it was added at index 0. If
                // that also fails, resultBitmap stays null and EditActivity is still started.
                if (resultBitmap == null) {
                    try {
                        RelativeLayout paintLayout = findViewById(R.id.paintlayout);
                        View firstChild = paintLayout.getChildAt(0);
                        firstChild.setDrawingCacheEnabled(true);
                        resultBitmap = firstChild.getDrawingCache();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println("$$$$$$$$$$$$$$$$$ erase savedImageUri " + savedImageUri);
                progressDialog.dismiss();
                // EditActivity is started without closing this activity, so back navigation
                // returns here.
                startActivity(new Intent(EraseActivity.this, EditActivity.class));
            }
        }, 1000);

    }


    /**
     * This toggles brushSeekBar itself, not seekbarLayout. When the bar is shown, its progress is
     * reset to 30 while the listener from onCreate is still attached. So if the value was
     * different, that old listener forwards 30 to drawView before the replacement listener is
     * installed.
     */
    public void showSlider(View view) {

        if (brushSeekBar.getVisibility() == View.VISIBLE) {
            try {
                brushSeekBar.setVisibility(View.INVISIBLE);
                return;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        brushSeekBar.setVisibility(View.VISIBLE);
        brushSeekBar.setMax(100);
        brushSeekBar.setProgress(30);
        brushSeekBar.setVisibility(View.VISIBLE);

        // The replacement listener behaves exactly like the one set in onCreate: the raw progress
        // becomes the brush size.
        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                brushSize = progress;
                drawView.setBrushSize(brushSize);
                System.out.println(".....333......." + progress);
            }
        });
    }
}
