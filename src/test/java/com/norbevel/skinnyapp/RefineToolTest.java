/*
 * Drags across a 400x320 copy of EditorTest.halfRed() with the first tool in the menu. It checks
 * the shown photo after the drag, after ten undo clicks, after ten redo clicks and after
 * committing.
 */
package com.norbevel.skinnyapp;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RefineToolTest {
    @Test
    public void dragPushesTheEdgeUndoAndRedo() throws Exception {
        NorbeVelActivity activity = EditorHelper.open(Bitmap.createScaledBitmap(EditorTest.halfRed(), 400, 320, false));
        activity.binding.mainMenu.getChildAt(0).performClick();
        Bitmap shown = EditorTest.shown(activity);
        // This is a 60-pixel drag along row 160; (200, 80) lies off that row and must stay white.
        EditorHelper.dragPhoto(activity, 170, 160, 230, 160);
        assertEquals(Color.RED, shown.getPixel(240, 160));
        assertEquals(Color.WHITE, shown.getPixel(200, 80));
        for (int i = 0; i < 10; i++) {
            activity.binding.btnUndo.performClick();
        }
        assertEquals(Color.WHITE, shown.getPixel(210, 160));
        for (int i = 0; i < 10; i++) {
            activity.binding.btnRedo.performClick();
        }
        assertEquals(Color.RED, shown.getPixel(240, 160));
        activity.binding.btnDone.performClick();
        // The commit is checked once main_1.png exists, after which history must sit at position
        // 1.
        EditorHelper.waitForFile(activity, "main_1.png");
        assertEquals(1, activity.historyPosition);
    }
}
