/*
 * Stores tool and history bitmaps as files in the app's private storage and reads them back.
 * Loading decodes on a new thread and then calls the listener on the UI thread, passing from and
 * to through unchanged so the listener can tell which history move the bitmap belongs to.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class HistoryImageLoader {
    // Decodes the file off the main thread; the listener gets a mutable bitmap, or null when the file is missing
    public static void load(final int from, final int to, final String fileName, final OnHistoryLoadListener listener, final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                final Bitmap bitmap = BitmapFactory.decodeFile(new File(activity.getFilesDir(), fileName).getAbsolutePath(), options);
                // Listeners change views and tool state, so the result is posted back to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onHistoryLoaded(bitmap, from, to);
                    }
                });
            }
        }).start();
    }

    public static void save(Activity activity, String fileName, Bitmap bitmap, Bitmap.CompressFormat format) {
        try {
            // MODE_PRIVATE replaces any file of the same name, so saving an index again overwrites
            // the older image.
            FileOutputStream out = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
            bitmap.compress(format, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
