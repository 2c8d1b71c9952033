// Stand-in for androidx.databinding's ViewDataBinding, which Maven Central does not serve:
// a binding holds the root view of its layout and the views found in it.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    public final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return this.root;
    }
}
