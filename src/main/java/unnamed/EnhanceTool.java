/*
 * Local enlarge tool: a draggable circle over the photo marks a region, and the seek bar sets how
 * strongly that region is magnified. The constructor copies the photo into a mutable resultBitmap
 * shown in the image view, adds the circle above it, and registers for drags, seek bar changes and
 * zoom updates. The first non-zero change snapshots resultBitmap into tempBitmap. Each change then
 * starts a PendingTask that bulges the circle's pixels from that snapshot on a worker thread,
 * cancelling the previous task. Touching the circle again commits the effect, saves it as a
 * history step and resets the seek bar.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;
import com.norbevel.skinnyapp.view.ScaleImageView;

public class EnhanceTool implements OnHistoryLoadListener, ScaleImageView.OnScaleAndMoveInterface, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    public NorbeVelActivity activity;
    public ScaleImageView imageView;
    public ViewGroup container;
    public FrameLayout overlayLayout;
    public View touchView;
    public PreviewView previewView;
    public SeekBar seekBar;
    /**
     * The photo as passed in; all edits go to resultBitmap.
     */
    public Bitmap originalBitmap;
    public Bitmap resultBitmap;
    public Canvas canvas;
    /**
     * Snapshot taken when an uncommitted adjustment begins. Every preview samples it, so moving
     * the slider back shows less effect instead of compounding.
     */
    public Bitmap tempBitmap;
    /**
     * True while an adjustment is uncommitted.
     */
    public boolean hasTempBitmap;
    /**
     * Counts committed steps and names the saved history file.
     */
    public int currentIndex;
    /**
     * The last step saved here or loaded from history.
     */
    public int savedIndex;
    public int lastIndex;
    /**
     * Circle centre in bitmap pixels.
     */
    public float centerX;
    public float centerY;
    public int radius;
    /**
     * Latest zoom scale and photo offset in view coordinates, as reported by the image view.
     */
    public float scale;
    public float left;
    public float top;
    /**
     * Offset from the finger to the circle centre, fixed at touch-down so the circle does not jump
     * under the finger.
     */
    public float touchX;
    public float touchY;

    /**
     * Holds the most recent PendingTask so the next change or a commit can cancel it.
     */
    public static class PreviewView {
        public PendingTask pendingTask;
    }

    public EnhanceTool(Bitmap bitmap, NorbeVelActivity activity, ScaleImageView imageView, SeekBar seekBar) {
        this.activity = activity;
        this.imageView = imageView;
        this.seekBar = seekBar;
        this.originalBitmap = bitmap;
        // A mutable ARGB_8888 copy, so Canvas and setPixels can write to it.
        this.resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.canvas = new Canvas(this.resultBitmap);
        imageView.setImageBitmap(this.resultBitmap);
        this.centerX = bitmap.getWidth() / 2;
        this.centerY = bitmap.getHeight() / 2;
        // A quarter of the shorter side, e.g. 250 for a 1000x1500 photo; nothing in this class
        // changes it later.
        this.radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 4;
        // The overlay is added last to the image view's parent, which must be a ViewGroup, so it
        // draws above the photo.
        this.container = (ViewGroup) imageView.getParent();
        this.overlayLayout = new FrameLayout(activity);
        this.container.addView(this.overlayLayout);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setStroke(4, Color.WHITE);
        this.previewView = new PreviewView();
        this.touchView = new View(activity);
        this.touchView.setBackground(circle);
        this.overlayLayout.addView(this.touchView);
        this.touchView.setOnTouchListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        imageView.setOnScaleAndMoveInterface(this);
        // Makes the image view report its scale and offset now, which sizes and places the circle
        // before the first touch.
        imageView.applyMatrix();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touching the circle first commits any pending adjustment, so each drag starts from a
            // saved state.
            commitPending();
            // Only the difference between finger and centre is kept, so the screen offset cancels
            // out when the centre is recomputed below.
            this.touchX = event.getRawX() / this.scale - this.centerX;
            this.touchY = event.getRawY() / this.scale - this.centerY;
        }
        // Keeps the whole circle inside the bitmap: width 1000 with radius 250 bounds centreX to
        // 250..749.
        this.centerX = Math.max(this.radius, Math.min(this.resultBitmap.getWidth() - 1 - this.radius, event.getRawX() / this.scale - this.touchX));
        this.centerY = Math.max(this.radius, Math.min(this.resultBitmap.getHeight() - 1 - this.radius, event.getRawY() / this.scale - this.touchY));
        onScaleAndMove(this.scale, this.left, this.top);
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Later changes in the same adjustment cancel the running task and reuse the snapshot.
        if (this.hasTempBitmap) {
            this.previewView.pendingTask.cancel();
        } else if (progress == 0) {
            return;
        } else {
            this.lastIndex = this.currentIndex;
            this.tempBitmap = this.resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
            this.hasTempBitmap = true;
        }
        // Each change runs on a new thread. Going back to 0 mid-adjustment still runs a task, and
        // with strength 0 it writes the snapshot pixels back unchanged.
        new Thread(this.previewView.pendingTask = new PendingTask(this, progress)).start();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void commitPending() {
        if (this.hasTempBitmap) {
            // Cancelling stops a preview computed for the old circle from being written after the
            // commit.
            this.previewView.pendingTask.cancel();
            this.tempBitmap.recycle();
            this.hasTempBitmap = false;
            // Both indices move to the new step, e.g. from 2 to 3, whose file is tool_3.png.
            this.lastIndex = this.savedIndex = ++this.currentIndex;
            HistoryImageLoader.save(this.activity, "tool_" + this.currentIndex + ".png", this.resultBitmap, Bitmap.CompressFormat.PNG);
            this.seekBar.setProgress(0);
        }
    }

    @Override
    public void onHistoryLoaded(Bitmap bitmap, int from, int to) {
        // Only a bitmap for the current step is drawn; a load arriving for another step is
        // ignored.
        if (to == this.currentIndex) {
            this.savedIndex = to;
            // Drawing through canvas overwrites resultBitmap in place; since the image view shows
            // that same bitmap, it only needs an invalidate.
            this.canvas.drawBitmap(bitmap, 0, 0, null);
            this.imageView.invalidate();
        }
    }

    @Override
    public void onScaleAndMove(float scale, float left, float top) {
        this.scale = scale;
        this.left = left;
        this.top = top;
        // Example: radius 250 at scale 0.4 gives a 200-pixel square, whose top-left is the photo
        // offset plus (centre minus radius) times scale.
        int size = (int) (2 * this.radius * this.scale);
        this.touchView.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        this.touchView.setX(this.left + (this.centerX - this.radius) * this.scale);
        this.touchView.setY(this.top + (this.centerY - this.radius) * this.scale);
    }
}
