/*
 * Lets the user paint a mask over the photo to tint it. The image view shows a layered drawable of
 * the photo and a mask bitmap whose alpha holds the painted coverage and whose opacity follows the
 * seek bar. Strokes are drawn straight into the mask; when a finger lifts, the mask's alpha is
 * stored as an opaque grey image in a numbered file, and history loads turn such a file back into
 * mask alpha through fill.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;
import com.norbevel.skinnyapp.view.ScaleImageView;

public class SkinColorTool implements ScaleImageView.OnTouchInterface, OnHistoryLoadListener, SeekBar.OnSeekBarChangeListener {
    public NorbeVelActivity activity;
    public ScaleImageView imageView;
    public ViewGroup container;
    public View drawView;
    public Bitmap sourceBitmap;
    /**
     * Alpha is the painted coverage; the layered drawable shows it above the photo.
     */
    public Bitmap maskBitmap;
    public Canvas maskCanvas;
    public Bitmap colorBitmap;
    /**
     * Holds the grey image written to each history file.
     */
    public Bitmap workBitmap;
    public Drawable[] layers;
    public int alpha;
    public int color;
    public Paint blendPaint;
    public Paint drawPaint;
    public Paint eraserPaint;
    public Paint activePaint;
    public float lastX;
    public float lastY;
    public int currentIndex;
    public int savedIndex;
    public int lastIndex;

    public enum DrawMode {
        DRAW,
        ERASER
    }

    public SkinColorTool(Bitmap bitmap, NorbeVelActivity activity, ScaleImageView imageView, SeekBar seekBar) {
        this.activity = activity;
        this.imageView = imageView;
        this.sourceBitmap = bitmap;
        this.container = (ViewGroup) imageView.getParent();
        this.maskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.maskCanvas = new Canvas(this.maskBitmap);
        this.colorBitmap = this.maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.workBitmap = this.maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.blendPaint = new Paint();
        this.drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.drawPaint.setStyle(Paint.Style.STROKE);
        this.drawPaint.setStrokeCap(Paint.Cap.ROUND);
        // The eraser copies the stroke settings and clears the pixels under it instead of
        // painting.
        this.eraserPaint = new Paint(this.drawPaint);
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.activePaint = this.drawPaint;
        this.color = activity.hairColors[0];
        this.layers = new Drawable[]{new BitmapDrawable(activity.getResources(), bitmap), new BitmapDrawable(activity.getResources(), this.maskBitmap)};
        imageView.setImageDrawable(new LayerDrawable(this.layers));
        this.drawView = new View(activity);
        this.container.addView(this.drawView);
        imageView.setOnTouchInterface(this);
        imageView.setScaleMode(true, true);
        seekBar.setOnSeekBarChangeListener(this);
        // Sets the mask layer's alpha from the bar's current position before anything is drawn.
        onProgressChanged(seekBar, seekBar.getProgress(), false);
        new Thread(new SkinColorUpdateTask(this)).start();
    }

    public int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /**
     * The array must hold at least width * height values, as pixels() returns for a bitmap of the
     * same size.
     */
    public void set(Bitmap bitmap, int[] pixels) {
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Takes the byte at `shift` from each coverage value as alpha and keeps the colour of
     * colorBitmap at that pixel; with shift 0, a grey 0xFF808080 gives alpha 0x80.
     */
    public void fill(int[] coverage, int shift) {
        int[] colors = pixels(this.colorBitmap);
        for (int i = 0; i < colors.length; i++) {
            colors[i] = (coverage[i] >>> shift & 255) << 24 | colors[i] & 0xFFFFFF;
        }
        set(this.maskBitmap, colors);
        this.layers[1].invalidateSelf();
    }

    @Override
    public void onTouchAction(int action, int pointerCount, float x, float y, float scale) {
        if (pointerCount == 1 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE)) {
            // 40 dp divided by the zoom scale keeps the stroke the same width on screen at any
            // zoom level.
            this.activePaint.setStrokeWidth(40 * this.activity.getResources().getDisplayMetrics().density / scale);
            // A lifted finger also draws its last segment; touch-down only sets the start point.
            this.maskCanvas.drawLine(this.lastX, this.lastY, x, y, this.activePaint);
            this.layers[1].invalidateSelf();
            if (action == MotionEvent.ACTION_UP) {
                int[] pixels = pixels(this.maskBitmap);
                for (int i = 0; i < pixels.length; i++) {
                    // Multiplying alpha a by 0x10101 copies it into red, green and blue, with full
                    // opacity: a = 0x80 gives 0xFF808080, which fill later reads back through its
                    // blue byte.
                    pixels[i] = (pixels[i] >>> 24) * 0x10101 | 0xFF000000;
                }
                set(this.workBitmap, pixels);
                // The history file is written after the index moves up, so it is named after the
                // new index.
                this.lastIndex = this.savedIndex = ++this.currentIndex;
                HistoryImageLoader.save(this.activity, "tool_" + this.currentIndex + ".jpg", this.workBitmap, Bitmap.CompressFormat.JPEG);
            }
        }
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    public void onHistoryLoaded(Bitmap bitmap, int from, int to) {
        // Loads that are out of date, or that arrive while savedIndex is negative, leave the mask
        // untouched.
        if (to == this.currentIndex && this.savedIndex >= 0) {
            this.savedIndex = to;
            fill(pixels(bitmap), 0);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps 0 to 100 onto 0 to 255: progress 50 gives 127.
        this.alpha = progress * 255 / 100;
        this.layers[1].setAlpha(this.alpha);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
