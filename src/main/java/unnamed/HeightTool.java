/*
 * Stretches a horizontal band of the photo vertically while the content above and below it moves
 * outward, all inside a taller canvas with transparent margins above and below the photo. The
 * constructor builds that canvas and an overlay showing the band with a handle on each edge;
 * touches move the band's edges, and the seek bar sets how far the band grows. The first non-zero
 * progress cuts the content into top, band and bottom slices and records a Step, later progress
 * redraws from those same slices, and the next touch-down commits the stretch. History loads put
 * back a saved canvas together with the band and margin recorded for that step.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;
import com.norbevel.skinnyapp.view.ScaleImageView;

import java.util.ArrayList;

public class HeightTool implements ScaleImageView.OnTouchInterface, OnHistoryLoadListener, SeekBar.OnSeekBarChangeListener {
    public NorbeVelActivity activity;
    public ScaleImageView imageView;
    public ViewGroup container;
    public FrameLayout overlayLayout;
    public FrameLayout guideLayout;
    public View sectionView;
    public SeekBar seekBar;
    public Bitmap sourceBitmap;
    public Bitmap originalBitmap;
    public Bitmap resultBitmap;
    public Canvas canvas;
    public Bitmap topPart;
    public Bitmap middlePart;
    public Bitmap scaledPart;
    public Bitmap bottomPart;
    /**
     * True from the first non-zero progress after a commit until commitPending; while true the
     * three slices and scaledPart are live and must be recycled on commit.
     */
    public boolean hasPendingChange;
    public boolean draggingTop;
    public int sectionTop;
    public int sectionHeight;
    /**
     * Height of the transparent margin above the content; the same margin is kept below, so
     * content rows run from offsetY to the canvas height minus offsetY.
     */
    public int offsetY;
    /**
     * Screen y of the canvas's top edge inside the image view at its minimum scale.
     */
    public float overlayTop;
    /**
     * Half the height of each handle, in screen pixels; also the top and bottom padding of the
     * image view.
     */
    public float handleOffset;
    public ArrayList<Step> steps;
    /**
     * Progress changes are ignored while currentIndex differs from savedIndex; onHistoryLoaded
     * brings savedIndex back in line.
     */
    public int currentIndex;
    public int savedIndex;
    public int lastIndex;

    /**
     * Band and margin as they stood when a stretch began (previousOffset) plus the margin after it
     * (offset); progress is always applied relative to these values, so slider moves never
     * compound.
     */
    public static class Step {
        public int sectionTop;
        public int sectionHeight;
        public int offset;
        public int previousOffset;
    }

    public HeightTool(Bitmap bitmap, NorbeVelActivity activity, ScaleImageView imageView, SeekBar seekBar) {
        this.activity = activity;
        this.imageView = imageView;
        this.seekBar = seekBar;
        this.sourceBitmap = bitmap;
        this.steps = new ArrayList<>();
        int height = bitmap.getHeight();
        // For a photo 120 rows tall: offsetY is 30, the canvas is 180 rows, the photo fills rows
        // 30 to 149, and the band starts at row 70 and is 40 rows tall.
        this.offsetY = height / 4;
        this.sectionTop = this.offsetY + height / 3;
        this.sectionHeight = height / 3;
        // The extra 2 * offsetY rows are the room a stretch can grow into, half above and half
        // below.
        this.originalBitmap = Bitmap.createBitmap(bitmap.getWidth(), height + this.offsetY * 2, Bitmap.Config.ARGB_8888);
        new Canvas(this.originalBitmap).drawBitmap(bitmap, 0.0f, this.offsetY, null);
        // The result is the only bitmap drawn onto and shown; originalBitmap keeps the unstretched
        // canvas.
        this.resultBitmap = this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.canvas = new Canvas(this.resultBitmap);
        this.handleOffset = activity.getResources().getDisplayMetrics().density * 12;
        imageView.setPadding(0, (int) this.handleOffset, 0, (int) this.handleOffset);
        imageView.setImageBitmap(this.resultBitmap);
        imageView.setScaleMode(false, true);
        imageView.setOnTouchInterface(this);
        // The scaled canvas is centred vertically, so its top sits half the unused view height
        // below the view's top.
        this.overlayTop = (imageView.getHeight() - this.resultBitmap.getHeight() * imageView.getCalculatedMinScale()) / 2;
        this.container = (ViewGroup) imageView.getParent();
        this.guideLayout = new FrameLayout(activity);
        this.container.addView(this.guideLayout);
        this.overlayLayout = new FrameLayout(activity);
        this.container.addView(this.overlayLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        this.sectionView = new View(activity);
        this.sectionView.setBackgroundColor(0x402196F3);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
        // Margins equal to handleOffset put each band edge in the middle of its handle, which is 2
        // * handleOffset tall.
        params.topMargin = params.bottomMargin = (int) this.handleOffset;
        this.overlayLayout.addView(this.sectionView, params);
        for (int i = 0; i < 2; i++) {
            View handle = new View(activity);
            handle.setBackgroundColor(0x802196F3);
            this.overlayLayout.addView(handle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) this.handleOffset * 2, i == 0 ? Gravity.TOP : Gravity.BOTTOM));
        }
        placeOverlay();
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void placeOverlay() {
        // Subtracting handleOffset cancels the band view's top margin, so the band's top lands on
        // the screen row of sectionTop.
        this.overlayLayout.setTranslationY(this.imageView.getCalculatedMinScale() * this.sectionTop + this.overlayTop - this.handleOffset);
        this.sectionView.getLayoutParams().height = (int) (this.imageView.getCalculatedMinScale() * this.sectionHeight);
        this.sectionView.requestLayout();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress zero with nothing pending is a no-op, which makes the reset in commitPending
        // harmless.
        if (this.currentIndex != this.savedIndex || progress == 0 && !this.hasPendingChange) {
            return;
        }
        if (!this.hasPendingChange) {
            this.hasPendingChange = true;
            // The canvas is saved under the next index before anything changes, so that state can
            // be loaded back later.
            HistoryImageLoader.save(this.activity, "tool_" + (this.currentIndex + 1) + ".png", this.resultBitmap, Bitmap.CompressFormat.PNG);
            // Starting a stretch drops any steps past the current one, so the new step lands at
            // currentIndex.
            this.steps.subList(this.currentIndex, this.steps.size()).clear();
            Step step = new Step();
            step.sectionTop = this.sectionTop;
            step.sectionHeight = this.sectionHeight;
            step.previousOffset = this.offsetY;
            this.steps.add(step);
            int bottom = this.sectionTop + this.sectionHeight;
            // Slices are cut once, from the canvas as it was before this stretch; redrawing from
            // them keeps repeated slider moves from sampling already stretched pixels.
            this.topPart = part(this.offsetY, this.sectionTop);
            this.middlePart = part(this.sectionTop, bottom);
            this.bottomPart = part(bottom, this.resultBitmap.getHeight() - this.offsetY);
        } else {
            // Each later progress change rebuilds scaledPart, so the previous one is recycled
            // first.
            this.scaledPart.recycle();
        }
        Step step = this.steps.get(this.currentIndex);
        // Example: previousOffset 30, band at 70 with height 40, progress 50: shift is 15, the
        // margin becomes 15, the band moves to 55 and grows to 70, and the bottom slice starts at
        // 125 and ends at 165, the canvas height minus the new margin. At progress 100 the whole
        // margin is used up.
        int shift = step.previousOffset * progress / 100;
        this.offsetY = step.offset = step.previousOffset - shift;
        this.sectionTop = step.sectionTop - shift;
        this.sectionHeight = step.sectionHeight + shift * 2;
        this.scaledPart = Bitmap.createScaledBitmap(this.middlePart, this.sourceBitmap.getWidth(), this.sectionHeight, true);
        // Clears to transparent so the shrinking margins do not keep old pixels.
        this.resultBitmap.eraseColor(0);
        if (this.topPart != null) {
            this.canvas.drawBitmap(this.topPart, 0.0f, this.offsetY, null);
        }
        this.canvas.drawBitmap(this.scaledPart, 0.0f, this.sectionTop, null);
        if (this.bottomPart != null) {
            this.canvas.drawBitmap(this.bottomPart, 0.0f, this.sectionTop + this.sectionHeight, null);
        }
        this.imageView.invalidate();
        placeOverlay();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Returns rows top to bottom - 1 of the canvas, or null when that range is empty, as for a
     * band starting right at the content's top; hence the null checks when drawing and recycling.
     */
    public Bitmap part(int top, int bottom) {
        return bottom > top ? Bitmap.createBitmap(this.resultBitmap, 0, top, this.sourceBitmap.getWidth(), bottom - top) : null;
    }

    public void commitPending() {
        if (!this.hasPendingChange) {
            return;
        }
        // The flag is cleared before setProgress(0) so that the resulting callback returns at once
        // instead of touching the slices recycled below.
        this.hasPendingChange = false;
        if (this.topPart != null) {
            this.topPart.recycle();
        }
        this.middlePart.recycle();
        this.scaledPart.recycle();
        if (this.bottomPart != null) {
            this.bottomPart.recycle();
        }
        // The committed stretch becomes part of the canvas, and the next stretch starts from the
        // new, smaller margin.
        this.lastIndex = this.savedIndex = ++this.currentIndex;
        this.seekBar.setProgress(0);
    }

    @Override
    public void onTouchAction(int action, int pointerCount, float x, float y, float scale) {
        // y arrives in canvas pixels, so it can be compared with the band's rows directly.
        int row = Math.round(y);
        int bottom = this.sectionTop + this.sectionHeight;
        if (action == MotionEvent.ACTION_DOWN) {
            commitPending();
            // Picks the nearer edge to drag; an equal distance picks the bottom edge.
            this.draggingTop = Math.abs(row - this.sectionTop) < Math.abs(row - bottom);
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (this.draggingTop) {
                // The top edge stays at or below the content's top and at least one row above the
                // fixed bottom edge, so the band never inverts.
                this.sectionTop = Math.max(this.offsetY, Math.min(bottom - 1, row));
                this.sectionHeight = bottom - this.sectionTop;
            } else {
                // The bottom edge stops at the content's bottom and keeps the band at least one
                // row tall; with the band at 70 and a touch at row 60, the height becomes 1.
                this.sectionHeight = Math.max(1, Math.min(this.resultBitmap.getHeight() - this.offsetY, row) - this.sectionTop);
            }
            placeOverlay();
        }
    }

    @Override
    public void onHistoryLoaded(Bitmap bitmap, int from, int to) {
        // Once originalBitmap has been recycled, a late load is dropped.
        if (this.originalBitmap.isRecycled()) {
            return;
        }
        this.resultBitmap.eraseColor(0);
        this.canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        // The loaded bitmap has been copied onto the canvas, so it is recycled here.
        bitmap.recycle();
        Step step = this.steps.get(to);
        this.sectionTop = step.sectionTop;
        this.sectionHeight = step.sectionHeight;
        // previousOffset is the margin before step `to`, matching the band values restored with
        // it.
        this.offsetY = step.previousOffset;
        // Lets onProgressChanged act again now that the canvas matches currentIndex.
        this.savedIndex = this.currentIndex;
        this.imageView.invalidate();
        placeOverlay();
    }
}
