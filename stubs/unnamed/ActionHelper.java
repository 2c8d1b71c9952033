// Stand-in for the ad service shown after saving: it shows nothing and hands on to the callback.
package unnamed;

import android.app.Activity;

public class ActionHelper {
    public static final ActionHelper instance = new ActionHelper();

    public void perform(Activity activity, boolean showAd, Runnable callback) {
        callback.run();
    }
}
