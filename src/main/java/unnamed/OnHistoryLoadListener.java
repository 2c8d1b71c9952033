/*
 * Receives a loaded history bitmap together with two step indices.
 */
package unnamed;

import android.graphics.Bitmap;

public interface OnHistoryLoadListener {
    void onHistoryLoaded(Bitmap bitmap, int from, int to);
}
