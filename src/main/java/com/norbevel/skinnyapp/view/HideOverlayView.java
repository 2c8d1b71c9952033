/*
 * Image view that turns a press into two calls on its listener: history step 0 when the first
 * finger goes down, and step 1 when it lifts or the gesture is cancelled.
 */
package com.norbevel.skinnyapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class HideOverlayView extends ImageView {
    public OnHideOverlayListener onHideOverlayListener;

    /**
     * Receives the step index to apply; this view only ever sends 0 and 1.
     */
    public interface OnHideOverlayListener {
        void applyHistoryStep(int i);
    }

    public HideOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHideOverlayListener(OnHideOverlayListener onHideOverlayListener) {
        this.onHideOverlayListener = onHideOverlayListener;
    }

    // Pressed shows the unedited photo, released the edited one
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (this.onHideOverlayListener != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                this.onHideOverlayListener.applyHistoryStep(0);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                this.onHideOverlayListener.applyHistoryStep(1);
            }
        }
        // Returning true claims the whole gesture from ACTION_DOWN on, which is what makes the
        // later UP or CANCEL arrive here. Touches are consumed even with no listener set.
        return true;
    }
}
