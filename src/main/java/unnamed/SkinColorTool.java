package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;
import com.norbevel.skinnyapp.view.ScaleImageView;

public class SkinColorTool implements ScaleImageView.OnTouchInterface, OnHistoryLoadListener {
    public NorbeVelActivity activity;
    public ScaleImageView imageView;
    public ViewGroup container;
    public View drawView;
    public SeekBar seekBar;
    public Bitmap sourceBitmap;
    public Bitmap maskBitmap;
    public Canvas maskCanvas;
    public Bitmap colorBitmap;
    public Bitmap workBitmap;
    public Drawable[] layers;
    public int alpha;
    public int color;
    public Paint blendPaint;
    public Paint drawPaint;
    public Paint eraserPaint;
    public Paint activePaint;
    public int currentIndex;
    public int savedIndex;
    public int lastIndex;

    public enum DrawMode {
        DRAW,
        ERASER
    }

    public SkinColorTool(Bitmap bitmap, NorbeVelActivity activity, ScaleImageView imageView, SeekBar seekBar) {
        this.activity = activity;
        this.imageView = imageView;
        this.seekBar = seekBar;
        this.sourceBitmap = bitmap;
    }

    @Override
    public void onTouchAction(int action, int pointerCount, float x, float y, float scale) {
    }

    @Override
    public void onHistoryLoaded(Bitmap bitmap, int from, int to) {
    }
}
