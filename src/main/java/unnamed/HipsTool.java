/*
 * Hips variant of ShapeTool; it only passes its arguments to ShapeTool's constructor, adding -1 as
 * the fifth argument.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.SeekBar;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;
import com.norbevel.skinnyapp.view.ScaleImageView;

public class HipsTool extends ShapeTool {
    public HipsTool(Bitmap bitmap, NorbeVelActivity activity, ScaleImageView imageView, SeekBar seekBar) {
        super(bitmap, activity, imageView, seekBar, -1);
    }
}
