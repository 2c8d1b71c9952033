package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;
import com.norbevel.skinnyapp.view.ScaleImageView;

import java.util.ArrayList;

public class HeightTool implements ScaleImageView.OnTouchInterface, OnHistoryLoadListener {
    public NorbeVelActivity activity;
    public ScaleImageView imageView;
    public ViewGroup container;
    public FrameLayout overlayLayout;
    public FrameLayout guideLayout;
    public View sectionView;
    public SeekBar seekBar;
    public Bitmap sourceBitmap;
    public Bitmap originalBitmap;
    public Bitmap resultBitmap;
    public Canvas canvas;
    public Bitmap topPart;
    public Bitmap middlePart;
    public Bitmap scaledPart;
    public Bitmap bottomPart;
    public boolean hasPendingChange;
    public int sectionTop;
    public int sectionHeight;
    public int offsetY;
    public float overlayTop;
    public float handleOffset;
    public ArrayList<Step> steps;
    public int currentIndex;
    public int savedIndex;
    public int lastIndex;

    public static class Step {
        public int sectionTop;
        public int sectionHeight;
        public int offset;
        public int previousOffset;
    }

    public HeightTool(Bitmap bitmap, NorbeVelActivity activity, ScaleImageView imageView, SeekBar seekBar) {
        this.activity = activity;
        this.imageView = imageView;
        this.seekBar = seekBar;
        this.sourceBitmap = bitmap;
        this.steps = new ArrayList<>();
    }

    public void commitPending() {
    }

    @Override
    public void onTouchAction(int action, int pointerCount, float x, float y, float scale) {
    }

    @Override
    public void onHistoryLoaded(Bitmap bitmap, int from, int to) {
    }
}
