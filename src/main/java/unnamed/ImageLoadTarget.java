/*
 * Receives a bitmap loaded by Glide and hands the editor activity two ARGB_8888 copies: an
 * immutable one kept as the original and a mutable one that edits draw into and the image view
 * shows.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norbevel.skinnyapp.ui.NorbeVelActivity;

public class ImageLoadTarget extends SimpleTarget<Bitmap> {
    public NorbeVelActivity activity;

    public ImageLoadTarget(NorbeVelActivity activity) {
        this.activity = activity;
    }

    // Glide pools its bitmaps: the editor keeps copies of its own
    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        this.activity.originalBitmap = resource.copy(Bitmap.Config.ARGB_8888, false);
        this.activity.currentBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
        this.activity.binding.imageView.setImageBitmap(this.activity.currentBitmap);
    }
}
