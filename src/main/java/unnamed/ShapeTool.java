package unnamed;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;
import com.norbevel.skinnyapp.view.ScaleImageView;

import java.util.ArrayList;

// What the waist and hips tools share: a rectangle whose content is pulled in or pushed out
public class ShapeTool implements OnHistoryLoadListener {
    public NorbeVelActivity activity;
    public ScaleImageView imageView;
    public ViewGroup container;
    public FrameLayout overlayLayout;
    public View touchView;
    public View leftHandle;
    public View rightHandle;
    public View topHandle;
    public View bottomHandle;
    public ArrayList<PointF> controlPoints;
    public SeekBar seekBar;
    public Bitmap originalBitmap;
    public Bitmap resultBitmap;
    public Bitmap tempBitmap;
    public boolean hasPendingChange;
    public int currentIndex;
    public int savedIndex;
    public int lastIndex;

    public ShapeTool(Bitmap bitmap, NorbeVelActivity activity, ScaleImageView imageView, SeekBar seekBar) {
        this.activity = activity;
        this.imageView = imageView;
        this.seekBar = seekBar;
        this.originalBitmap = bitmap;
        this.controlPoints = new ArrayList<>();
    }

    public void commitPending() {
    }

    @Override
    public void onHistoryLoaded(Bitmap bitmap, int from, int to) {
    }
}
