/*
 * Paints a grey 100x80 photo with the skin colour tool, erases part of the stroke, switches
 * colour, and steps through undo and redo. Each step reads the colour the image view displays. The
 * static activity lets the polling callable in check reach the editor.
 */
package com.norbevel.skinnyapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import unnamed.ActivityBodyEditorBinding;

import static com.norbevel.skinnyapp.EditorHelper.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SkinColorToolTest {
    public static NorbeVelActivity activity;

    // Waits until the photo as shown is at (x, y) grey (0), red (1) or blue (2)
    public static void check(final int x, final int y, final int hue) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Draws the image view's drawable afresh on each poll into a bitmap the size of
                // the photo, so coordinates match photo pixels.
                Bitmap shown = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
                activity.binding.imageView.getDrawable().draw(new Canvas(shown));
                int p = shown.getPixel(x, y);
                // One channel must beat the other by more than 40 to count as red or blue; equal
                // channels, as in grey, give 0.
                return (Color.red(p) > Color.blue(p) + 40 ? 1 : Color.blue(p) > Color.red(p) + 40 ? 2 : 0) == hue;
            }
        });
    }

    @Test
    public void paintsErasesRecoloursUndoesAndBlendsTheTint() throws Exception {
        activity = open(photo(100, 80, Color.GRAY));
        ActivityBodyEditorBinding binding = activity.binding;
        binding.mainMenu.getChildAt(5).performClick();
        // The tint is made off the UI thread: not in yet when the tool opens
        assertEquals(0, activity.skinColorTool.colorBitmap.getPixel(50, 40));
        // Picks the first child of skinColorView and paints along row 40 from x 10 to 90, while
        // row 10 stays grey.
        binding.skinColorView.getChildAt(0).performClick();
        dragPhoto(activity, 10, 40, 90, 40);
        check(20, 40, 1);
        check(50, 10, 0);
        binding.btnEraser.performClick();
        dragPhoto(activity, 10, 40, 30, 40);
        check(20, 40, 0);
        // Choosing the second child recolours the remaining stroke, so (80, 40) turns blue.
        binding.skinColorView.getChildAt(1).performClick();
        check(80, 40, 2);
        // The first undo brings back the erased part, now blue, and the second removes the stroke.
        binding.btnUndo.performClick();
        check(20, 40, 2);
        binding.btnUndo.performClick();
        check(80, 40, 0);
        binding.btnRedo.performClick();
        check(80, 40, 2);
        binding.btnDone.performClick();
        assertEquals(1, activity.historyPosition);
        // After committing, the shown photo keeps the blue stroke and unpainted areas stay grey.
        check(80, 40, 2);
        check(50, 10, 0);
    }
}
