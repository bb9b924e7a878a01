/*
 * Draws rightward-drifting white specks in three layers, four layers of scaled music-note bitmaps
 * and one fast layer of small note sprites on a translucent surface above its window. init decodes
 * the four note images and sets up the paints. surfaceCreated starts a handler loop in which
 * drawFrame renders a frame and reposts itself every 35 ms, and surfaceDestroyed stops it by
 * nulling the handler. On the first frame a Loading screen is posted before the costly stream
 * setup runs. The bitmaps are recycled when the view is detached and decoded again in onMeasure
 * when needed.
 */
package com.Gallanex.niceeffects2.UI.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.Gallanex.niceeffects.R;

public class ParticalMusicView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Static and separate from NightSkyView's fields; every instance shares the size read by the
     * latest init.
     */
    public static int screenWidth;
    public static int screenHeight;
    private Canvas canvas;
    private ParticleStream[] streams;
    private ParticleStream bigStream;
    /**
     * Each is drawn with a fixed bitmap: note10, note5, note11 and note7 in index order. The last
     * two share size, speed and odds and differ only in image.
     */
    private ParticleStream[] barStreams;
    /**
     * Decoded in init, recycled and nulled in onDetachedFromWindow, and decoded again in onMeasure
     * when null or recycled.
     */
    private Bitmap note10Bitmap;
    private Bitmap note5Bitmap;
    private Bitmap note11Bitmap;
    private Bitmap note7Bitmap;
    Paint backgroundPaint = new Paint();
    Paint starPaint = new Paint();
    Paint glowPaint = new Paint();
    Paint textPaint = new Paint();
    /**
     * Filtering and dithering smooth the note images when drawSprites scales each one into its
     * particle-sized square.
     */
    Paint spritePaint = new Paint();
    /**
     * Set false by the first frame and never reset, so streams survive the surface being destroyed
     * and recreated.
     */
    private boolean needsInit = true;
    /**
     * Only a non-null handler reschedules frames; surfaceDestroyed clears it and surfaceCreated
     * replaces it.
     */
    private Handler handler = new Handler();
    private Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            drawFrame();
        }
    };
    private SurfaceHolder holder;

    public ParticalMusicView(Context context) {
        super(context);
        init();
    }

    public ParticalMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParticalMusicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Renders one frame and queues the next; the first call also shows a Loading frame and then
     * builds and pre-runs all eight streams.
     */
    private void drawFrame() {
        if (needsInit) {
            needsInit = false;
            // The Loading frame is posted before the setup below, which runs 2 × screenWidth steps
            // for each of eight streams on this thread. On a 1080 px wide screen that is 17280
            // steps before the first real frame.
            try {
                this.canvas = this.holder.lockCanvas();
                if (this.canvas != null) {
                    this.canvas.drawRect(0.0f, 0.0f, (float) screenWidth, (float) screenHeight, backgroundPaint);
                    // Drawn at x 5 with baseline y 75; textPaint is used nowhere else in this
                    // class.
                    canvas.drawText("Loading", 5, 75.0f, this.textPaint);
                }
            } finally {
                if (this.canvas != null) {
                    this.holder.unlockCanvasAndPost(this.canvas);
                }
                // Resetting the field keeps the main draw's finally block from posting this
                // already-posted canvas again if the next lockCanvas does not complete.
                this.canvas = null;
            }

            // Bar streams spawn rarely, about one step in 70, 75, 65 and 65 with scale 1.0, and
            // their size of 48 to 58 px becomes the side of each note's square.
            this.barStreams = new ParticleStream[]{
                    new ParticleStream(
                            MusicConstants.barSizeA,
                            MusicConstants.barSpeedA,
                            Math.round(70.0f * MusicConstants.scale),
                            screenWidth,
                            screenHeight),
                    new ParticleStream(
                            MusicConstants.barSizeB,
                            MusicConstants.barSpeedB,
                            Math.round(75.0f * MusicConstants.scale),
                            screenWidth,
                            screenHeight),
                    new ParticleStream(
                            MusicConstants.barSizeC,
                            MusicConstants.barSpeedC,
                            Math.round(65.0f * MusicConstants.scale),
                            screenWidth,
                            screenHeight),
                    new ParticleStream(
                            MusicConstants.barSizeC,
                            MusicConstants.barSpeedC,
                            Math.round(65.0f * MusicConstants.scale),
                            screenWidth,
                            screenHeight)};

            // With scale 1.0 the star layers spawn about one step in 7, 10 and 15.
            ParticleStream smallStream = new ParticleStream(
                    MusicConstants.smallSize,
                    MusicConstants.smallSpeed,
                    Math.round(7.0f * MusicConstants.scale),
                    screenWidth,
                    screenHeight);
            ParticleStream mediumStream = new ParticleStream(
                    MusicConstants.mediumSize,
                    MusicConstants.mediumSpeed,
                    Math.round(10.0f * MusicConstants.scale),
                    screenWidth,
                    screenHeight);
            ParticleStream largeStream = new ParticleStream(
                    MusicConstants.largeSize,
                    MusicConstants.largeSpeed,
                    Math.round(15.0f * MusicConstants.scale),
                    screenWidth,
                    screenHeight);
            // Drawn each frame as 5 px note5 sprites moving 12 px per step, the fastest layer,
            // spawning about one step in 30.
            this.bigStream = new ParticleStream(
                    MusicConstants.bigSize,
                    MusicConstants.bigSpeed,
                    Math.round(30.0f * MusicConstants.scale),
                    screenWidth,
                    screenHeight);
            this.streams = new ParticleStream[]{smallStream, mediumStream, largeStream};

            // Pre-runs every stream so the first real frame is already populated; 2 × width steps
            // lets any layer of speed 0.5 or more cross the screen.
            int advanceBy = (screenWidth * 2);

            for (ParticleStream stream : this.streams) {
                for (int advanceIndex = 0; advanceIndex < advanceBy; advanceIndex++) {
                    stream.advance(MusicConstants.spawnType);
                }
            }

            for (ParticleStream barStream : this.barStreams) {
                for (int advanceIndex = 0; advanceIndex < advanceBy; advanceIndex++) {
                    barStream.advance(MusicConstants.spawnType);
                }
            }


            for (int advanceIndex = 0; advanceIndex < advanceBy; advanceIndex++) {
                this.bigStream.advance(MusicConstants.spawnType);
            }

        }
        try {
            // A null canvas skips drawing, but the next frame is still queued.
            this.canvas = this.holder.lockCanvas();
            if (this.canvas != null) {
                // Clearing first discards whatever the buffer held, including the Loading text.
                this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // With bgAlpha 0 this fill changes nothing, so the cleared pixels stay transparent
                // and the window beneath shows around the particles.
                this.canvas.drawRect(0, 0, screenWidth, screenHeight, backgroundPaint);

                for (ParticleStream stream : this.streams) {
                    stream.advance(MusicConstants.spawnType);
                    stream.drawRects(this.canvas, screenWidth, 0, this.starPaint);
                }

                // Each bar stream advances and draws in turn with its own bitmap. Draw order sets
                // stacking, so note7 notes cover the other bars and the fast stream is on top.
                this.barStreams[0].advance(MusicConstants.spawnType);
                this.barStreams[0].drawSprites(this.canvas, screenWidth, 0, this.spritePaint, note10Bitmap);
                this.barStreams[1].advance(MusicConstants.spawnType);
                this.barStreams[1].drawSprites(this.canvas, screenWidth, 0, this.spritePaint, note5Bitmap);
                this.barStreams[2].advance(MusicConstants.spawnType);
                this.barStreams[2].drawSprites(this.canvas, screenWidth, 0, this.spritePaint, note11Bitmap);
                this.barStreams[3].advance(MusicConstants.spawnType);
                this.barStreams[3].drawSprites(this.canvas, screenWidth, 0, this.spritePaint, note7Bitmap);
                this.bigStream.advance(MusicConstants.spawnType);
                this.bigStream.drawSprites(this.canvas, screenWidth, 0, this.spritePaint, note5Bitmap);
            }
        } finally {
            if (this.canvas != null) {
                this.holder.unlockCanvasAndPost(this.canvas);
            }
        }

        // A 35 ms delay gives at most about 28 frames per second, fewer when drawing takes time.
        if (this.handler != null) {
            this.handler.removeCallbacks(frameTask);
            this.handler.postDelayed(frameTask, 35);
        }
    }

    /**
     * Decodes the note images before any frame can draw. The context must be an Activity, or the
     * cast used to read the display size throws ClassCastException.
     */
    public void init() {

        note10Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.note10);
        note5Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.note5);
        note11Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.note11);
        note7Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.note7);

        this.spritePaint = new Paint();
        spritePaint.setAntiAlias(true);
        spritePaint.setFilterBitmap(true);
        spritePaint.setDither(true);

        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setARGB(MusicConstants.bgAlpha, MusicConstants.bgRed, MusicConstants.bgGreen, MusicConstants.bgBlue);
        this.starPaint.setStyle(Paint.Style.FILL);
        this.starPaint.setColor(Color.argb(MusicConstants.starAlpha, MusicConstants.starRed, MusicConstants.starGreen, MusicConstants.starBlue));
        this.starPaint.setAntiAlias(true);
        this.glowPaint.setStyle(Paint.Style.FILL);
        this.glowPaint.setMaskFilter(new BlurMaskFilter(MusicConstants.blurRadius, BlurMaskFilter.Blur.SOLID));
        this.glowPaint.setColor(Color.argb(MusicConstants.glowAlpha, MusicConstants.glowRed, MusicConstants.glowGreen, MusicConstants.glowBlue));
        this.glowPaint.setAntiAlias(true);
        this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextSize(16.0f);

        setZOrderOnTop(true);
        // With a translucent format and setZOrderOnTop, cleared pixels show the
        // window beneath.
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * Frees each note bitmap's pixel memory once; the isRecycled check prevents a second recycle,
     * and the nulls tell onMeasure to decode again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.note10Bitmap != null && !this.note10Bitmap.isRecycled()) {
            this.note10Bitmap.recycle();
            this.note10Bitmap = null;
        }
        if (this.note5Bitmap != null && !this.note5Bitmap.isRecycled()) {
            this.note5Bitmap.recycle();
            this.note5Bitmap = null;
        }
        if (this.note11Bitmap != null && !this.note11Bitmap.isRecycled()) {
            this.note11Bitmap.recycle();
            this.note11Bitmap = null;
        }
        if (this.note7Bitmap != null && !this.note7Bitmap.isRecycled()) {
            this.note7Bitmap.recycle();
            this.note7Bitmap = null;
        }
    }

    /**
     * Restores any bitmap released by onDetachedFromWindow, so a view attached again gets its
     * sprites back when next measured; live bitmaps are kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.note10Bitmap == null || this.note10Bitmap.isRecycled()) {
            note10Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.note10);
        }
        if (this.note5Bitmap == null || this.note5Bitmap.isRecycled()) {
            note5Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.note5);
        }
        if (this.note11Bitmap == null || this.note11Bitmap.isRecycled()) {
            note11Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.note11);
        }
        if (this.note7Bitmap == null || this.note7Bitmap.isRecycled()) {
            note7Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.note7);
        }

    }

    @Override
    public void run() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceDestroyed left the field null, so a new Handler is made before the direct call
        // restarts the loop.
        this.handler = new Handler();
        drawFrame();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the handler null, a frame already running finishes without queuing another.
        this.handler.removeCallbacks(frameTask);
        handler = null;
    }

    /**
     * Tuning values for every ParticalMusicView: sizes in px, speeds in px per advance step,
     * colours as 0 to 255 channel values.
     */
    public static class MusicConstants {
        static float barSpeedA = 1.0F;
        static float barSpeedB = 1.5F;
        static float barSpeedC = 2.1F;
        static float scale = 1.0F;
        static float blurRadius = 5.0F;
        /**
         * 0 / 17 is 0, so the background fill is fully transparent.
         */
        static int bgAlpha = 0 / 17;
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
         * Each bar size is the side in px of the square its note bitmap is scaled into.
         */
        static float barSizeA = 52.0F;
        static float barSizeB = 48.0F;
        static float barSizeC = 58.0F;
        /**
         * 1 makes new particles enter at the left edge and move right.
         */
        static int spawnType = 1;
    }
}
