/*
 * Pushes pixels along the finger's path, like a smudge brush. Each single-finger move becomes a
 * Step from the previous touch point to the new one, is added to the step list after dropping any
 * steps past stepIndex, and is applied to a mutable copy of the photo at once. The seek bar sets
 * the brush radius used by later strokes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;
import com.norbevel.skinnyapp.view.ScaleImageView;

import java.util.ArrayList;

public class RefineTool implements ScaleImageView.OnTouchInterface, SeekBar.OnSeekBarChangeListener {
    public NorbeVelActivity activity;
    public ScaleImageView imageView;
    public SeekBar seekBar;
    public Bitmap originalBitmap;
    public Bitmap resultBitmap;
    public ArrayList<Step> steps;
    /**
     * Index of the last applied step; -1 means none, so the first move clears nothing and lands at
     * index 0.
     */
    public int stepIndex;
    public float radius;
    public float lastX;
    public float lastY;
    /**
     * True when the previous touch event had one finger, so lastX and lastY are a valid start for
     * the next segment.
     */
    public boolean drawing;

    public static class Step {
        public float startX;
        public float startY;
        public float endX;
        public float endY;
        public float radius;
    }

    public RefineTool(Bitmap bitmap, NorbeVelActivity activity, ScaleImageView imageView, SeekBar seekBar) {
        this.activity = activity;
        this.imageView = imageView;
        this.seekBar = seekBar;
        this.originalBitmap = bitmap;
        this.resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.steps = new ArrayList<>();
        // Calling the listener once sets radius from the bar's current position before any touch
        // arrives; resultBitmap must exist first because radius depends on its width.
        this.stepIndex = -1;
        seekBar.setOnSeekBarChangeListener(this);
        onProgressChanged(seekBar, seekBar.getProgress(), false);
        imageView.setOnTouchInterface(this);
        imageView.setScaleMode(true, true);
        imageView.setImageBitmap(this.resultBitmap);
    }

    /**
     * A negative direction swaps start and end, replaying the stroke in reverse.
     */
    public void applyStep(float startX, float startY, float endX, float endY, float radius, int direction) {
        if (direction < 0) {
            applyStep(endX, endY, startX, startY, radius, 1);
            return;
        }
        // The area to rewrite is the box around both points, widened by the radius and clipped to
        // the bitmap; the + 1 keeps the far edge inside.
        int left = (int) Math.max(0, Math.min(startX, endX) - radius);
        int top = (int) Math.max(0, Math.min(startY, endY) - radius);
        int width = (int) Math.min(this.resultBitmap.getWidth(), Math.max(startX, endX) + radius + 1) - left;
        int height = (int) Math.min(this.resultBitmap.getHeight(), Math.max(startY, endY) + radius + 1) - top;
        // A stroke lying wholly off the bitmap leaves an empty box and changes nothing.
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] source = new int[width * height];
        this.resultBitmap.getPixels(source, 0, width, left, top, width, height);
        // Reads always come from the untouched source copy, so a pixel written earlier in the loop
        // is never sampled again.
        int[] pixels = source.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = left + x - endX;
                float dy = top + y - endY;
                // Weight is 1 at the end point and falls to 0 at radius distance; pixels outside
                // that circle keep their value.
                float weight = 1 - (dx * dx + dy * dy) / (radius * radius);
                if (weight > 0) {
                    // Each pixel inside the circle takes the pixel weight times the stroke vector
                    // behind it. Example: a stroke from (10, 10) to (14, 10) with radius 10 gives
                    // the end pixel the colour from (10, 10), and a pixel 5 px away (weight 0.75)
                    // the colour from 3 px back. Sample positions are clamped into the box.
                    pixels[y * width + x] = source[Math.max(0, Math.min(height - 1, Math.round(y - weight * (endY - startY)))) * width
                            + Math.max(0, Math.min(width - 1, Math.round(x - weight * (endX - startX))))];
                }
            }
        }
        this.resultBitmap.setPixels(pixels, 0, width, left, top, width, height);
        this.imageView.invalidate();
    }

    @Override
    public void onTouchAction(int action, int pointerCount, float x, float y, float scale) {
        if (action == MotionEvent.ACTION_MOVE && pointerCount == 1 && this.drawing) {
            // A new stroke segment drops any steps past stepIndex before it is added.
            this.steps.subList(this.stepIndex + 1, this.steps.size()).clear();
            Step step = new Step();
            step.startX = this.lastX;
            step.startY = this.lastY;
            step.endX = x;
            step.endY = y;
            step.radius = this.radius;
            this.steps.add(step);
            this.stepIndex++;
            applyStep(this.lastX, this.lastY, x, y, this.radius, 1);
        }
        // A multi-finger event breaks the stroke, so the first single-finger move after it only
        // sets a new start point.
        this.drawing = pointerCount == 1;
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Radius scales with the bitmap width: for a 400 px wide photo, progress 0 gives 10 px and
        // progress 100 gives 110 px.
        this.radius = (progress + 10) * this.resultBitmap.getWidth() / 400f;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
