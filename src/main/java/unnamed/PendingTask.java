/*
 * One preview of EnhanceTool's bulge, run twice. On a worker thread it computes the distorted
 * square of pixels from the copy its constructor took. Then, posted by itself, on the UI thread it
 * writes that square into resultBitmap unless cancel was called in between. The constructor reads
 * tempBitmap on the calling thread, so the worker only touches arrays.
 */
package unnamed;

public class PendingTask implements Runnable {
    public EnhanceTool tool;
    public float strength;
    public float centerX;
    public float centerY;
    public int left;
    public int top;
    public int width;
    public int[] pixels;
    public int[] result;
    public volatile boolean cancelled;

    public PendingTask(EnhanceTool tool, int progress) {
        this.tool = tool;
        // Progress 0..100 gives strength 0..0.5, so the sampling factor stays between 0.5 and 1.
        this.strength = progress / 200f;
        // The square is the circle's bounding box, e.g. 501 pixels wide for radius 250;
        // EnhanceTool's centre clamp keeps it inside the bitmap.
        this.width = 2 * tool.radius + 1;
        this.left = (int) tool.centerX - tool.radius;
        this.top = (int) tool.centerY - tool.radius;
        // Centre relative to the square, with its fractional part kept.
        this.centerX = tool.centerX - this.left;
        this.centerY = tool.centerY - this.top;
        this.pixels = new int[this.width * this.width];
        tool.tempBitmap.getPixels(this.pixels, 0, this.width, this.left, this.top, this.width, this.width);
    }

    // Off the main thread, then on it
    @Override
    public void run() {
        if (this.result == null) {
            int[] result = new int[this.pixels.length];
            for (int i = 0; i < result.length; i++) {
                float dx = i % this.width - this.centerX;
                float dy = i / this.width - this.centerY;
                // t is 1 at the centre and 0 at the rim and beyond, so the square's corners
                // outside the circle copy through unchanged.
                float t = 1 - Math.min(1, (float) Math.hypot(dx, dy) / this.tool.radius);
                float f = 1 - this.strength * t * t;
                // Sampling nearer the centre by factor f enlarges the middle. At strength 0.5, a
                // pixel half way out has t 0.5 and f 0.875, so it reads one 12.5% closer in.
                result[i] = this.pixels[(int) (this.centerY + dy * f + 0.5f) * this.width + (int) (this.centerX + dx * f + 0.5f)];
            }
            this.result = result;
            // The same object runs again on the UI thread, and the set result sends it to the
            // write branch.
            this.tool.activity.runOnUiThread(this);
        } else if (!this.cancelled) {
            this.tool.resultBitmap.setPixels(this.result, 0, this.width, this.left, this.top, this.width, this.width);
            this.tool.imageView.invalidate();
        }
    }

    public void cancel() {
        this.cancelled = true;
    }
}
