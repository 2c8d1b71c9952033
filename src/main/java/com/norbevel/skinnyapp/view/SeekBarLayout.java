/*
 * Frame that creates and holds one SeekBar ranging from 0 to 100, exposed through getSeekBar;
 * setMode resets its position for the chosen edit mode.
 */
package com.norbevel.skinnyapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;

public class SeekBarLayout extends FrameLayout {
    public SeekBar seekBar;

    public SeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.seekBar = new SeekBar(context);
        this.seekBar.setMax(100);
        addView(this.seekBar);
    }

    public SeekBar getSeekBar() {
        return this.seekBar;
    }

    // Brush size and tint opacity start half way, the reshaping tools at no change
    public void setMode(NorbeVelActivity.EditMode mode) {
        // When the value changes, setting it in code still calls any listener already attached to
        // the seek bar, with fromUser false.
        this.seekBar.setProgress(mode == NorbeVelActivity.EditMode.REFINE || mode == NorbeVelActivity.EditMode.SKIN_COLOR ? 50 : 0);
    }
}
