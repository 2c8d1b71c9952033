package unnamed;

import android.graphics.Bitmap;
import android.widget.SeekBar;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;
import com.norbevel.skinnyapp.view.ScaleImageView;

import java.util.ArrayList;

public class RefineTool implements ScaleImageView.OnTouchInterface {
    public NorbeVelActivity activity;
    public ScaleImageView imageView;
    public SeekBar seekBar;
    public Bitmap originalBitmap;
    public Bitmap resultBitmap;
    public ArrayList<Step> steps;
    public int stepIndex;

    public static class Step {
        public float startX;
        public float startY;
        public float endX;
        public float endY;
        public float radius;
    }

    public RefineTool(Bitmap bitmap, NorbeVelActivity activity, ScaleImageView imageView, SeekBar seekBar) {
        this.activity = activity;
        this.imageView = imageView;
        this.seekBar = seekBar;
        this.originalBitmap = bitmap;
        this.resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.steps = new ArrayList<>();
        this.stepIndex = -1;
    }

    public void applyStep(float startX, float startY, float endX, float endY, float radius, int direction) {
    }

    @Override
    public void onTouchAction(int action, int pointerCount, float x, float y, float scale) {
    }
}
