/*
 * Animates leftward-drifting white squares in three size and speed layers, plus a larger, faster
 * layer drawn with a blurred glow paint, on a translucent surface placed above its window. init
 * sets up the paints, stores the display size and registers the view as its own surface callback.
 * surfaceCreated then starts a loop in which drawFrame renders one frame and reposts itself every
 * 30 ms. The streams are built on the first frame, and the loop stops when surfaceDestroyed nulls
 * the handler.
 */
package com.Gallanex.niceeffects2.UI.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class NightSkyView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Static, so all instances share the display size read by the latest init.
     */
    public static int screenWidth;
    public static int screenHeight;
    private Canvas canvas;
    private ParticleStream[] streams;
    private ParticleStream bigStream;
    Paint backgroundPaint = new Paint();
    Paint starPaint = new Paint();
    Paint glowPaint = new Paint();
    Paint textPaint = new Paint();
    /**
     * Set false by the first frame and never reset, so the streams outlive a destroyed surface and
     * the sky resumes where it stopped.
     */
    private boolean needsInit = true;
    private Handler handler = new Handler();
    private Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            drawFrame();
        }
    };
    private SurfaceHolder holder;

    public NightSkyView(Context context) {
        super(context);
        init();
    }

    public NightSkyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NightSkyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Renders a frame and schedules the next; the first call also builds the streams from the size
     * stored by init.
     */
    private void drawFrame() {
        if (needsInit) {
            needsInit = false;

            // Spawn odds are 1 in N per step: with scale 1.0 the layers spawn on about one step in
            // 3, 5 and 7, and the glow layer on one in 30.
            ParticleStream smallStream = new ParticleStream(
                    SkyConstants.smallSize,
                    SkyConstants.smallSpeed,
                    Math.round(3 * SkyConstants.scale),
                    screenWidth,
                    screenHeight);

            ParticleStream mediumStream = new ParticleStream(
                    SkyConstants.mediumSize,
                    SkyConstants.mediumSpeed,
                    Math.round(5 * SkyConstants.scale),
                    screenWidth,
                    screenHeight);

            ParticleStream largeStream = new ParticleStream(
                    SkyConstants.largeSize,
                    SkyConstants.largeSpeed,
                    Math.round(7 * SkyConstants.scale),
                    screenWidth,
                    screenHeight);

            bigStream = new ParticleStream(
                    SkyConstants.bigSize,
                    SkyConstants.bigSpeed,
                    Math.round(30 * SkyConstants.scale),
                    screenWidth,
                    screenHeight);

            this.streams = new ParticleStream[]{smallStream, mediumStream, largeStream};
            // Pre-runs the simulation so the first frame shows a full sky. 2 × width steps lets
            // any layer of speed 0.5 or more cross the screen, e.g. 2160 steps on a 1080 px wide
            // display.
            int advance = screenWidth * 2;
            for (ParticleStream stream : this.streams) {
                for (int i = 0; i < advance; i++) {
                    stream.advance(SkyConstants.spawnType);
                }
            }
            for (int i = 0; i < advance; i++) {
                bigStream.advance(SkyConstants.spawnType);
            }
        }

        try {
            // A null canvas skips drawing, but the next frame is still scheduled.
            canvas = holder.lockCanvas();
            if (canvas != null) {
                // Clearing first keeps old pixels from building up under the faint background
                // fill.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawRect(0, 0, screenWidth, screenHeight, backgroundPaint);

                // Offset screenWidth with shift 0 draws only particles overlapping x 0 to
                // screenWidth; later layers paint over earlier ones.
                for (ParticleStream stream : streams) {
                    stream.advance(SkyConstants.spawnType);
                    stream.drawRects(canvas, screenWidth, 0, starPaint);
                }
                bigStream.advance(SkyConstants.spawnType);
                bigStream.drawRects(canvas, screenWidth, 0, glowPaint);

            }
        } finally {
            // In finally, so an exception while drawing does not leave the surface locked.
            if (canvas != null)
                holder.unlockCanvasAndPost(canvas);
        }

        if (handler != null) {
            // Removing first keeps at most one frameTask queued on this handler.
            handler.removeCallbacks(frameTask);
            handler.postDelayed(frameTask, 30);
        }

    }

    /**
     * The context must be an Activity, or the cast used to read the display size throws
     * ClassCastException.
     */
    public void init() {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setARGB(SkyConstants.bgAlpha, SkyConstants.bgRed, SkyConstants.bgGreen, SkyConstants.bgBlue);
        starPaint.setStyle(Paint.Style.FILL);
        starPaint.setColor(Color.argb(SkyConstants.starAlpha, SkyConstants.starRed, SkyConstants.starGreen, SkyConstants.starBlue));
        starPaint.setAntiAlias(true);
        glowPaint.setStyle(Paint.Style.FILL);
        glowPaint.setMaskFilter(new BlurMaskFilter(SkyConstants.blurRadius, BlurMaskFilter.Blur.SOLID));
        glowPaint.setColor(Color.argb(SkyConstants.glowAlpha, SkyConstants.glowRed, SkyConstants.glowGreen, SkyConstants.glowBlue));
        glowPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(16.0f);

        setZOrderOnTop(true);
        // PixelFormat.TRANSLUCENT gives the surface an alpha channel.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        holder = getHolder();
        holder.addCallback(this);
    }


    @Override
    public void run() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("cutesky", "surfaceCreated");
        // surfaceDestroyed left the field null, so a new Handler is made before the direct call
        // restarts the loop.
        handler = new Handler();
        drawFrame();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the handler null, a frame already running finishes without posting another.
        handler.removeCallbacks(frameTask);
        handler = null;
    }

    public static class SkyConstants {
        static float blurRadius = 5.0F;
        /** The integer division truncates. */
        static int bgAlpha = 255 / 17;
        static int bgRed = 0;
        static int bgGreen = 0;
        static int bgBlue = 0;
        static int starAlpha = 255;
        static int starRed = 255;
        static int starGreen = 255;
        static int starBlue = 255;
        static int glowAlpha = 255;
        static int glowRed = 255;
        static int glowGreen = 200;
        static int glowBlue = 255;
        static float smallSize = 1.0F;
        static float mediumSize = 2.1F;
        static float largeSize = 2.9F;
        static float bigSize = 5.0F;
        static float smallSpeed = 1.0F;
        static float mediumSpeed = 1.5F;
        static float largeSpeed = 2.5F;
        static float bigSpeed = 12.0F;
        /**
         * Scales only the spawn odds, not sizes or speeds.
         */
        static float scale = 1.0F;
        /**
         * 0 makes particles enter at the right edge and move left.
         */
        static int spawnType = 0;
    }
}
