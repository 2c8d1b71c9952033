/*
 * Image view that draws its drawable through its own Matrix, so the photo can be fitted,
 * pinch-zoomed and panned. It reports every change of scale and offset through
 * OnScaleAndMoveInterface, and every touch, mapped to the photo's pixel coordinates, through
 * OnTouchInterface. resetZoom computes the fit scale, which is also the lowest zoom allowed. Every
 * change the touch code makes to the matrix goes through applyMatrix, which clamps the offsets,
 * installs the matrix and notifies the listener. setScaleMode decides whether two fingers zoom and
 * whether one finger pans or is only passed on.
 */
package com.norbevel.skinnyapp.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
    /**
     * The matrix applied to the image; its translation is relative to the padded content area, not
     * the view edge.
     */
    public Matrix matrix;
    /**
     * Fit scale from resetZoom; it is the lower zoom bound, and eight times it is the upper bound.
     */
    public float minScale;
    public boolean zoomEnabled;
    public boolean drawMode;
    /**
     * Last single-finger position, or pinch midpoint during a pinch.
     */
    public float lastX;
    public float lastY;
    /**
     * Last distance between two fingers; 0 means no pinch baseline has been recorded yet.
     */
    public float lastDistance;
    /**
     * Intrinsic size of the current drawable, kept to tell when a new drawable has a different
     * size.
     */
    public int imageWidth;
    public int imageHeight;
    public OnTouchInterface onTouchInterface;
    public OnScaleAndMoveInterface onScaleAndMoveInterface;

    public interface OnTouchInterface {
        void onTouchAction(int action, int pointerCount, float x, float y, float scale);
    }

    public interface OnScaleAndMoveInterface {
        void onScaleAndMove(float scale, float left, float top);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.matrix = new Matrix();
        this.zoomEnabled = true;
        setScaleType(ScaleType.MATRIX);
    }

    public void setOnTouchInterface(OnTouchInterface onTouchInterface) {
        this.onTouchInterface = onTouchInterface;
    }

    public void setOnScaleAndMoveInterface(OnScaleAndMoveInterface onScaleAndMoveInterface) {
        this.onScaleAndMoveInterface = onScaleAndMoveInterface;
    }

    // zoomEnabled: two fingers zoom; drawMode: one finger goes to the tool and does not pan
    public void setScaleMode(boolean zoomEnabled, boolean drawMode) {
        this.zoomEnabled = zoomEnabled;
        this.drawMode = drawMode;
    }

    public float getCalculatedMinScale() {
        return this.minScale;
    }

    /**
     * Reads only the x scale; x and y stay equal because every scale applied here is uniform.
     */
    public float getScale() {
        float[] values = new float[9];
        this.matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Zoom is reset only when the size differs, so swapping in an edited bitmap of the same
        // size keeps the user's zoom and pan.
        if (drawable != null && (drawable.getIntrinsicWidth() != this.imageWidth || drawable.getIntrinsicHeight() != this.imageHeight)) {
            this.imageWidth = drawable.getIntrinsicWidth();
            this.imageHeight = drawable.getIntrinsicHeight();
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    // Fits the photo inside the padded view, centred
    public void resetZoom() {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing can be fitted before layout, when the view's width and height are still 0, or
        // without a drawable.
        if (drawable == null || width <= 0 || height <= 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        // Example: a 1000x2000 photo in a 500x800 area gets min(0.5, 0.4) = 0.4. That gives
        // 400x800, shifted (500-400)/2 = 50 right and 0 down.
        this.minScale = Math.min((float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight());
        this.matrix.setScale(this.minScale, this.minScale);
        this.matrix.postTranslate((width - drawable.getIntrinsicWidth() * this.minScale) / 2, (height - drawable.getIntrinsicHeight() * this.minScale) / 2);
        applyMatrix();
    }

    // Keeps the photo centred where it is smaller than the view, and the view covered where it is larger
    public void applyMatrix() {
        Drawable drawable = getDrawable();
        float[] values = new float[9];
        this.matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Needs a drawable to be set.
        values[Matrix.MTRANS_X] = clamp(values[Matrix.MTRANS_X], width, drawable.getIntrinsicWidth() * scale);
        values[Matrix.MTRANS_Y] = clamp(values[Matrix.MTRANS_Y], height, drawable.getIntrinsicHeight() * scale);
        this.matrix.setValues(values);
        setImageMatrix(this.matrix);
        if (this.onScaleAndMoveInterface != null) {
            // Padding is added back so the offset is in view coordinates and listeners can place
            // overlays straight over the photo.
            this.onScaleAndMoveInterface.onScaleAndMove(scale, values[Matrix.MTRANS_X] + getPaddingLeft(), values[Matrix.MTRANS_Y] + getPaddingTop());
        }
    }

    /**
     * Example with a 500-pixel view: a 400-pixel image sits at 50 whatever translate was. A
     * 1000-pixel image keeps translate within -500..0, so 20 becomes 0 and -600 becomes -500.
     */
    public static float clamp(float translate, int viewSize, float imageSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2;
        }
        return Math.max(viewSize - imageSize, Math.min(0, translate));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            // Without a drawable the view does not take the gesture.
            return false;
        }
        int action = event.getActionMasked();
        int pointerCount = event.getPointerCount();
        // With zoom off, a two-finger touch matches neither branch, so it neither pans nor updates
        // the last position, but it is still reported below.
        if (pointerCount >= 2 && this.zoomEnabled) {
            float midX = (event.getX(0) + event.getX(1)) / 2;
            float midY = (event.getY(0) + event.getY(1)) / 2;
            float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            // A baseline distance from an earlier event of this pinch is needed; the first
            // two-finger event only records it.
            if (action == MotionEvent.ACTION_MOVE && this.lastDistance > 0) {
                // The target scale is the current scale times the change in finger distance,
                // bounded to minScale..8×minScale, then divided by the current scale to get the
                // factor. Example: at scale 0.4 with minScale 0.4, fingers spreading from 100 to
                // 150 give 0.6, so the factor is 1.5.
                float factor = Math.max(this.minScale, Math.min(this.minScale * 8, getScale() * distance / this.lastDistance)) / getScale();
                // The midpoint's movement pans first, then scaling about the midpoint, in content
                // coordinates, keeps the spot under the fingers in place.
                this.matrix.postTranslate(midX - this.lastX, midY - this.lastY);
                this.matrix.postScale(factor, factor, midX - getPaddingLeft(), midY - getPaddingTop());
                applyMatrix();
            }
            if (action == MotionEvent.ACTION_POINTER_UP) {
                // The finger that stays goes on panning from where it is
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                this.lastX = event.getX(remaining);
                this.lastY = event.getY(remaining);
                // Cleared so the next pinch move records a fresh baseline instead of jumping.
                this.lastDistance = 0;
            } else {
                // Every other two-finger event, including the first, refreshes the midpoint and
                // distance baseline.
                this.lastX = midX;
                this.lastY = midY;
                this.lastDistance = distance;
            }
        } else if (pointerCount == 1) {
            // In draw mode one finger does not move the photo, but its position is still tracked
            // and reported.
            if (action == MotionEvent.ACTION_MOVE && !this.drawMode) {
                this.matrix.postTranslate(event.getX() - this.lastX, event.getY() - this.lastY);
                applyMatrix();
            }
            // Also set on DOWN, so the first move pans only by the distance from the touch-down
            // point.
            this.lastX = event.getX();
            this.lastY = event.getY();
        }
        if (this.onTouchInterface != null) {
            // The touch in the photo's own pixels
            float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
            // Inverting the matrix maps a content-area point back to bitmap pixels. Example: at
            // scale 2 with offset 100, a touch 300 into the content area is pixel 100.
            Matrix inverse = new Matrix();
            this.matrix.invert(inverse);
            inverse.mapPoints(point);
            this.onTouchInterface.onTouchAction(action, pointerCount, point[0], point[1], getScale());
        }
        // Claims every gesture while a drawable is set, so its later events keep coming here.
        return true;
    }
}
