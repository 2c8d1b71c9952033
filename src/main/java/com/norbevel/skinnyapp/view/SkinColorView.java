/*
 * Horizontal strip whose children are colour swatches built entirely in code. It holds only the
 * listener and has no children until setColor is called.
 */
package com.norbevel.skinnyapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.OnSkinColorListener;

public class SkinColorView extends LinearLayout {
    public OnSkinColorListener onSkinColorListener;

    public SkinColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSkinColorListener(OnSkinColorListener onSkinColorListener) {
        this.onSkinColorListener = onSkinColorListener;
    }

    // One swatch a colour; a tap hands its colour to the listener
    public void setColor(int[] colors) {
        // Clears the old swatches first, so each call replaces the palette rather than adding to
        // it; an empty array leaves the strip empty.
        removeAllViews();
        for (final int color : colors) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at tap time, so it can be set after setColor but must
                    // be set before the first tap.
                    SkinColorView.this.onSkinColorListener.setSkinColor(color);
                }
            });
            // Each swatch gets an equal share of the row's width.
            addView(swatch, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}
