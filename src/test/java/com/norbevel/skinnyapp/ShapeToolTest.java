/*
 * Checks that the waist tool at full strength brightens row 100 of a photo with a 20-wide black
 * band, so the band narrowed there, while row 40 is left unchanged. The change must survive undo
 * and redo. The hips tool at full strength must then leave that row darker than the waist result
 * did.
 */
package com.norbevel.skinnyapp;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import unnamed.ActivityBodyEditorBinding;
import unnamed.ShapeTool;

import static com.norbevel.skinnyapp.EditorHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShapeToolTest {
    // Row y's brightness: more where the dark band is narrower
    public static int light(Bitmap bitmap, int y) {
        int sum = 0;
        for (int x = 0; x < 200; x++) {
            sum += Color.red(bitmap.getPixel(x, y));
        }
        return sum;
    }

    @Test
    public void waistNarrowsABandHipsWidensIt() throws Exception {
        Bitmap photo = photo(200, 200, Color.WHITE);
        for (int i = 0; i < 4000; i++) {
            // Fills columns 90..109 on all rows, since 4000 / 20 = 200.
            photo.setPixel(90 + i % 20, i / 20, Color.BLACK);
        }
        NorbeVelActivity activity = open(photo);
        ActivityBodyEditorBinding binding = activity.binding;
        binding.mainMenu.getChildAt(3).performClick();
        final ShapeTool tool = activity.waistTool;
        // Undo and redo count as loaded once savedIndex catches up with currentIndex.
        Callable<Boolean> loaded = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tool.savedIndex == tool.currentIndex;
            }
        };
        tool.seekBar.setProgress(100);
        int waist = light(tool.resultBitmap, 100);
        // The original row sums 180 white pixels, 45900; 1500 more is about six pixels of
        // narrowing.
        assertTrue(waist > light(photo, 100) + 1500);
        assertEquals(light(photo, 40), light(tool.resultBitmap, 40));
        binding.btnUndo.performClick();
        waitFor(loaded);
        assertEquals(light(photo, 100), light(tool.resultBitmap, 100));
        binding.btnRedo.performClick();
        waitFor(loaded);
        assertEquals(waist, light(tool.resultBitmap, 100));
        binding.btnDone.performClick();
        assertEquals(1, activity.historyPosition);

        binding.mainMenu.getChildAt(4).performClick();
        activity.hipsTool.seekBar.setProgress(100);
        // A drop of more than 1000 below the waist result is about four pixels of widening.
        assertTrue(light(activity.hipsTool.resultBitmap, 100) < waist - 1000);
    }
}
