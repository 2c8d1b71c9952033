package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;
import com.norbevel.skinnyapp.view.ScaleImageView;

public class EnhanceTool implements OnHistoryLoadListener, ScaleImageView.OnScaleAndMoveInterface {
    public NorbeVelActivity activity;
    public ScaleImageView imageView;
    public ViewGroup container;
    public FrameLayout overlayLayout;
    public View touchView;
    public PreviewView previewView;
    public SeekBar seekBar;
    public Bitmap originalBitmap;
    public Bitmap resultBitmap;
    public Canvas canvas;
    public Bitmap tempBitmap;
    public boolean hasTempBitmap;
    public int currentIndex;
    public int savedIndex;
    public int lastIndex;

    public static class PreviewView {
        public PendingTask pendingTask;
    }

    public EnhanceTool(Bitmap bitmap, NorbeVelActivity activity, ScaleImageView imageView, SeekBar seekBar) {
        this.activity = activity;
        this.imageView = imageView;
        this.seekBar = seekBar;
    }

    public void commitPending() {
    }

    @Override
    public void onHistoryLoaded(Bitmap bitmap, int from, int to) {
    }

    @Override
    public void onScaleAndMove(float scale, float left, float top) {
    }
}
