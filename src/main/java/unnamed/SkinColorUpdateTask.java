/*
 * Computes, on whatever thread runs it, a tinted copy of SkinColorTool's source pixels. It then
 * posts to the UI thread to load them into colorBitmap, make that bitmap the draw paint's shader,
 * and call fill with the mask's pixels.
 */
package unnamed;

import android.graphics.BitmapShader;
import android.graphics.Shader;

// The photo tinted: the colour overlaid on its luminance
public class SkinColorUpdateTask implements Runnable {
    public SkinColorTool tool;
    public int color;

    public SkinColorUpdateTask(SkinColorTool tool) {
        this.tool = tool;
        // The colour is captured at creation so a stale result can be recognised later.
        this.color = tool.color;
    }

    @Override
    public void run() {
        final SkinColorTool tool = this.tool;
        final int[] pixels = tool.pixels(tool.sourceBitmap);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Luminance with weights 77, 150 and 29 out of 256; pure white gives 256*255>>8 = 255.
            int l = ((p >> 16 & 255) * 77 + (p >> 8 & 255) * 150 + (p & 255) * 29) >> 8;
            // Alpha is forced opaque and the source alpha is dropped.
            p = 0xFF000000;
            for (int s = 0; s < 24; s += 8) {
                int c = this.color >> s & 255;
                // Overlay blend per channel: dark luminance multiplies and light luminance
                // screens. Example: l 64 with c 200 gives 2*64*200/255 = 100.
                p |= (l < 128 ? 2 * l * c / 255 : 255 - 2 * (255 - l) * (255 - c) / 255) << s;
            }
            pixels[i] = p;
        }
        tool.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped if the tool's colour has changed since this task began or colorBitmap
                // has been recycled, so an older result never replaces a newer one.
                if (SkinColorUpdateTask.this.color == tool.color && !tool.colorBitmap.isRecycled()) {
                    tool.set(tool.colorBitmap, pixels);
                    tool.drawPaint.setShader(new BitmapShader(tool.colorBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    tool.fill(tool.pixels(tool.maskBitmap), 24);
                }
            }
        });
    }
}
