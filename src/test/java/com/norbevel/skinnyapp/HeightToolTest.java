/*
 * Checks that the height tool stretches a chosen section of a striped 1x80 photo, that undo and
 * redo restore and replay it, and that committing yields a 120-row image with the expected bands.
 */
package com.norbevel.skinnyapp;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import unnamed.HeightTool;

import static com.norbevel.skinnyapp.EditorHelper.dragPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HeightToolTest {
    /**
     * Bands five rows high alternate red and blue: y = 7 gives 7 / 5 = 1, which is odd, so blue.
     */
    public static int stripe(int y) {
        return y / 5 % 2 == 0 ? Color.RED : Color.BLUE;
    }

    /**
     * Undo counts as finished only once tool.savedIndex reaches 0, and the result must then equal
     * the original.
     */
    public static void undo(NorbeVelActivity activity, final HeightTool tool) throws Exception {
        activity.binding.btnUndo.performClick();
        EditorHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tool.savedIndex == 0;
            }
        });
        assertTrue(tool.resultBitmap.sameAs(tool.originalBitmap));
    }

    @Test
    public void stretchesASection() throws Exception {
        Bitmap photo = EditorHelper.photo(1, 80, 0);
        for (int y = 0; y < 80; y++) {
            photo.setPixel(0, y, stripe(y));
        }
        NorbeVelActivity activity = EditorHelper.open(photo);
        activity.binding.mainMenu.getChildAt(2).performClick();
        HeightTool tool = activity.heightTool;
        // The photo lies at rows 20..99: stretch its rows 30..50 into all the room
        dragPhoto(activity, 0, 46, 0, 50);
        dragPhoto(activity, 0, 72, 0, 70);
        tool.seekBar.setProgress(100);
        Bitmap stretched = tool.resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
        undo(activity, tool);
        activity.binding.btnRedo.performClick();
        assertTrue(tool.resultBitmap.sameAs(stretched));
        activity.binding.btnDone.performClick();
        Bitmap result = activity.currentBitmap;
        // The image has 80 rows plus 40 more: the 20 source rows 30..49 fill 60 rows, three each.
        assertEquals(120, result.getHeight());
        for (int y = 0; y < 120; y++) {
            int d = y - 30;
            // Rows 0..29 keep their stripe, rows 30..89 show source row 30 + d / 3, and later rows
            // are the source shifted by 40, so y = 100 shows row 60. Stretched rows where d is
            // near a multiple of 15, where bands meet, are skipped.
            if (d < 0 || d >= 60 || d % 15 > 2 && d % 15 < 12) {
                assertEquals(stripe(d < 0 ? y : d < 60 ? 30 + d / 3 : y - 40), result.getPixel(0, y));
            }
        }
    }
}
