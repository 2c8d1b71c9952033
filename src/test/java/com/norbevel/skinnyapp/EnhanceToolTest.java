/*
 * Runs the enhance tool on a 200x200 white photo with a black vertical band. It checks that full
 * strength widens the band near the centre and leaves far pixels alone, and that undo and redo
 * step back and forth through each result. Every stage waits in changed until the result differs
 * from the one before, so no assertion reads a result that has not changed yet.
 */
package com.norbevel.skinnyapp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import unnamed.ActivityBodyEditorBinding;
import unnamed.EnhanceTool;

import static com.norbevel.skinnyapp.EditorHelper.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EnhanceToolTest {
    /**
     * Polls until tool.resultBitmap differs from before, then returns an immutable copy, so later
     * edits to the result cannot alter the snapshot the caller compares against.
     */
    public static Bitmap changed(final EnhanceTool tool, final Bitmap before) throws Exception {
        EditorHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !tool.resultBitmap.sameAs(before);
            }
        });
        return tool.resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Test
    public void bulgeUndoRedoDone() throws Exception {
        Bitmap photo = EditorHelper.photo(200, 200, Color.WHITE);
        // Each i paints column 90 + i % 21 of row i / 21, so the 4200 pixels fill columns 90..110
        // on all 200 rows; i = 4199 gives (110, 199).
        for (int i = 0; i < 4200; i++) {
            photo.setPixel(90 + i % 21, i / 21, Color.BLACK);
        }
        NorbeVelActivity activity = EditorHelper.open(photo);
        ActivityBodyEditorBinding binding = activity.binding;
        binding.mainMenu.getChildAt(1).performClick();
        EnhanceTool tool = activity.enhanceTool;
        tool.seekBar.setProgress(100);
        Bitmap first = changed(tool, photo);
        // Column 113 lies three pixels right of the band, so black there on the centre row shows
        // the band was widened.
        assertEquals(Color.BLACK, first.getPixel(113, 100));
        // Every pixel farther than 51 from (100, 100) must match the photo; i = 0 is (0, 0), about
        // 141 away.
        for (int i = 0; i < 40000; i++) {
            if (Math.hypot(i % 200 - 100, i / 200 - 100) > 51) {
                assertEquals(photo.getPixel(i % 200, i / 200), first.getPixel(i % 200, i / 200));
            }
        }
        // Drags the touch view 40 pixels right, then sets a weaker value of 60 to produce a
        // second, distinct result.
        touch(tool.touchView, MotionEvent.ACTION_DOWN, 0, 0);
        touch(tool.touchView, MotionEvent.ACTION_MOVE, 40, 0);
        tool.seekBar.setProgress(60);
        Bitmap second = changed(tool, first);
        // Two undos walk back to first and then to the photo, and two redos walk forward again.
        binding.btnUndo.performClick();
        assertTrue(changed(tool, second).sameAs(first));
        binding.btnUndo.performClick();
        assertTrue(changed(tool, first).sameAs(photo));
        binding.btnRedo.performClick();
        assertTrue(changed(tool, photo).sameAs(first));
        binding.btnRedo.performClick();
        assertTrue(changed(tool, first).sameAs(second));
        binding.btnDone.performClick();
        assertEquals(1, activity.historyPosition);
    }
}
