/*
 * A horizontal row of text items, one per TITLES entry, built in code by the constructor. Each
 * item carries its index as a tag, and a click maps that index to one start method of
 * OnMainMenuListener.
 */
package com.norbevel.skinnyapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbevel.skinnyapp.R;

import unnamed.OnMainMenuListener;

public class MainMenuView extends LinearLayout implements View.OnClickListener {
    /**
     * Order matters: a title's position is both the tag its item gets and the case it selects in
     * onClick.
     */
    public static final int[] TITLES = {R.string.refine, R.string.enhance, R.string.height, R.string.waist, R.string.hips, R.string.skin_color};
    public OnMainMenuListener onMainMenuListener;

    public MainMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < TITLES.length; i++) {
            TextView item = new TextView(context);
            item.setText(TITLES[i]);
            item.setGravity(Gravity.CENTER);
            item.setTag(i);
            item.setOnClickListener(this);
            // Zero width with weight 1 shares the row's width equally among the items.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnMainMenuListener(OnMainMenuListener onMainMenuListener) {
        this.onMainMenuListener = onMainMenuListener;
    }

    @Override
    public void onClick(View view) {
        // A listener must be set before the first click. The cast relies on each child's tag being
        // the Integer set in the constructor.
        switch ((Integer) view.getTag()) {
            case 0:
                this.onMainMenuListener.startRefineTool();
                return;
            case 1:
                this.onMainMenuListener.startEnhanceTool();
                return;
            case 2:
                this.onMainMenuListener.startHeightTool();
                return;
            case 3:
                this.onMainMenuListener.startWaistTool();
                return;
            case 4:
                this.onMainMenuListener.startHipsTool();
                return;
            // Index 5, the last title, lands here, and so would any other tag.
            default:
                this.onMainMenuListener.startSkinColorTool();
        }
    }
}
