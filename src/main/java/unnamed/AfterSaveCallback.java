/*
 * Runnable that shows the short saved message as a toast on the activity it was given; since it
 * calls Toast directly, it must run on the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.norbevel.skinnyapp.R;

public class AfterSaveCallback implements Runnable {
    public Activity activity;

    public AfterSaveCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(this.activity, R.string.saved, Toast.LENGTH_SHORT).show();
    }
}
