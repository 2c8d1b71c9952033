/*
 * Narrows or widens the photo inside a rectangle the user places, with the middle rows moving
 * most. Two control points hold the rectangle's corners in bitmap pixels; touches on its body or
 * its four edge handles move them and the overlay follows. The seek bar sets the strength, and
 * each change redraws the warp from tempBitmap, the unwarped base, into resultBitmap, so changes
 * never compound. A touch-down commits a pending warp: its parameters are recorded, the base is
 * saved to a file, and the warped image becomes the new base.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;
import com.norbevel.skinnyapp.view.ScaleImageView;

import java.util.ArrayList;

public class ShapeTool implements OnHistoryLoadListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    public NorbeVelActivity activity;
    public ScaleImageView imageView;
    public ViewGroup container;
    public FrameLayout overlayLayout;
    public View touchView;
    public View leftHandle;
    public View rightHandle;
    public View topHandle;
    public View bottomHandle;
    /**
     * Top-left and bottom-right corners of the rectangle, in bitmap pixels.
     */
    public ArrayList<PointF> controlPoints = new ArrayList<>();
    public SeekBar seekBar;
    public Bitmap originalBitmap;
    public Bitmap resultBitmap;
    /**
     * Image the next warp is cut from; it holds the state before the pending warp.
     */
    public Bitmap tempBitmap;
    public boolean hasPendingChange;
    public int currentIndex;
    public int savedIndex;
    public int lastIndex;
    /**
     * Multiplies the strength, so its sign chooses the direction of the warp.
     */
    public float sign;
    public PointF last = new PointF();
    /**
     * Each entry holds the rectangle's corners and the strength, as built by step().
     */
    public ArrayList<float[]> steps = new ArrayList<>();

    public ShapeTool(Bitmap bitmap, NorbeVelActivity activity, ScaleImageView imageView, SeekBar seekBar, float sign) {
        this.activity = activity;
        this.imageView = imageView;
        this.seekBar = seekBar;
        this.sign = sign;
        this.originalBitmap = bitmap;
        this.resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.tempBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        imageView.setImageBitmap(this.resultBitmap);
        imageView.setScaleMode(false, true);
        this.controlPoints.add(new PointF(bitmap.getWidth() / 4f, bitmap.getHeight() / 4f));
        this.controlPoints.add(new PointF(bitmap.getWidth() * 3 / 4f, bitmap.getHeight() * 3 / 4f));
        this.container = (ViewGroup) imageView.getParent();
        this.overlayLayout = new FrameLayout(activity);
        this.container.addView(this.overlayLayout);
        FrameLayout rectangle = new FrameLayout(activity);
        // The rectangle's tag 15 sets all four side bits, so dragging its body moves the whole
        // rectangle; each handle sets just its own bit.
        this.touchView = addView(this.overlayLayout, rectangle, 15, 0);
        this.leftHandle = addView(rectangle, new View(activity), 1, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.topHandle = addView(rectangle, new View(activity), 2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        this.rightHandle = addView(rectangle, new View(activity), 4, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.bottomHandle = addView(rectangle, new View(activity), 8, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        updateViews();
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Once a change is pending, progress moving back to 0 still redraws, with strength 0,
        // which shows the unwarped base again.
        if (progress > 0 || this.hasPendingChange) {
            this.hasPendingChange = true;
            warp(step());
            this.imageView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // sides: bits of left, top, right, bottom that a drag moves
    public View addView(ViewGroup parent, View view, int sides, int gravity) {
        // The rectangle itself gets a translucent fill; the handles are white.
        view.setBackgroundColor(sides == 15 ? 0x4000A0FF : Color.WHITE);
        view.setTag(sides);
        view.setOnTouchListener(this);
        parent.addView(view, new FrameLayout.LayoutParams(40, 40, gravity));
        return view;
    }

    public float[] step() {
        PointF a = this.controlPoints.get(0);
        PointF b = this.controlPoints.get(1);
        // Strength is sign * progress / 200, so full progress (100) with sign 1 gives 0.5.
        return new float[]{a.x, a.y, b.x, b.y, this.sign * this.seekBar.getProgress() / 200f};
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float[] r = step();
        for (int i = 0; i < 4; i++) {
            // Bit i of the tag says whether value i moves; even indexes take the horizontal finger
            // delta and odd ones the vertical, divided by the view's scale to turn screen pixels
            // into bitmap pixels. Example: a right handle (tag 4) dragged 20 px at scale 2 widens
            // the rectangle by 10 px.
            r[i] += ((Integer) view.getTag() >> i & 1) * (i % 2 == 0 ? event.getRawX() - this.last.x : event.getRawY() - this.last.y) / this.imageView.getScale();
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On touch-down `last` still holds the previous gesture's position, so the deltas
            // above are discarded and only the pending warp is committed.
            commitPending();
        } else if (r[0] >= 0 && r[1] >= 0 && r[2] <= this.tempBitmap.getWidth() && r[3] <= this.tempBitmap.getHeight() && r[2] - r[0] > 9 && r[3] - r[1] > 9) {
            this.controlPoints.get(0).set(r[0], r[1]);
            this.controlPoints.get(1).set(r[2], r[3]);
            updateViews();
        }
        // Raw screen coordinates are kept, so the deltas do not depend on the overlay views that
        // move during the drag.
        this.last.set(event.getRawX(), event.getRawY());
        return true;
    }

    public void updateViews() {
        float[] p = step();
        // Maps the corners through the image view's matrix into view coordinates; the strength in
        // p[4] is left alone.
        this.imageView.getImageMatrix().mapPoints(p);
        this.touchView.setX(p[0]);
        this.touchView.setY(p[1]);
        this.touchView.setLayoutParams(new FrameLayout.LayoutParams((int) (p[2] - p[0]), (int) (p[3] - p[1])));
    }

    public void warp(float[] s) {
        int left = (int) s[0];
        int top = (int) s[1];
        int width = (int) s[2] - left;
        int height = (int) s[3] - top;
        // The mesh has 21 columns of vertices (20 cells) and one row per pixel row plus one, two
        // floats per vertex.
        float[] mesh = new float[42 * (height + 1)];
        for (int i = 0; i < mesh.length / 2; i++) {
            float u = i % 21 / 10f - 1;
            // u runs from -1 to 1 across the rectangle; the edges (u = ±1) and the centre (u = 0)
            // stay fixed while vertices between them move by strength * sin(pi * row / height) *
            // (1 - |u|). Example: strength 0.5, middle row, u = 0.5: u becomes 0.375, so that
            // vertex moves from three quarters to about 0.69 of the width; the top and bottom rows
            // do not move.
            mesh[2 * i] = left + width / 2f * (1 + u * (1 - s[4] * (float) Math.sin(Math.PI * (i / 21) / height) * (1 - Math.abs(u))));
            // Rows keep their heights, so the warp is horizontal only.
            mesh[2 * i + 1] = top + i / 21;
        }
        // Only the rectangle is redrawn, from the base, over resultBitmap; pixels outside it are
        // left as they are.
        new Canvas(this.resultBitmap).drawBitmapMesh(Bitmap.createBitmap(this.tempBitmap, left, top, width, height), 20, height, mesh, 0, null, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    public void commitPending() {
        if (!this.hasPendingChange) {
            return;
        }
        // The flag is cleared before setProgress(0) so that callback does not redraw the warp a
        // second time.
        this.hasPendingChange = false;
        this.steps.subList(this.currentIndex, this.steps.size()).clear();
        this.steps.add(step());
        // The pre-warp base is saved under the incremented index: from currentIndex 0, the step
        // lands at index 0 and the file is tool_1.png.
        HistoryImageLoader.save(this.activity, "tool_" + ++this.currentIndex + ".png", this.tempBitmap, Bitmap.CompressFormat.PNG);
        this.savedIndex = this.lastIndex = this.currentIndex;
        // The warped result becomes the base for the next warp.
        this.tempBitmap = this.resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.seekBar.setProgress(0);
    }

    @Override
    public void onHistoryLoaded(Bitmap bitmap, int from, int to) {
        // Loads whose target is no longer currentIndex are dropped.
        if (to == this.currentIndex) {
            this.tempBitmap = bitmap;
            this.resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Moving forward replays the recorded step at `from` on the loaded image, then rebases
            // onto the result.
            if (to > from) {
                warp(this.steps.get(from));
                this.tempBitmap = this.resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            this.savedIndex = to;
            // resultBitmap is a new object here, so the view has to be given it again.
            this.imageView.setImageBitmap(this.resultBitmap);
        }
    }
}
