/*
 * Shows a yes/no alert with the given message, sending the positive button to onConfirm and the
 * negative button to onCancel. A new dialog is built on each show call. Dismissing it another way,
 * such as with back, calls neither method.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ConfirmDialog {
    public Context context;

    public interface OnConfirmListener {
        void onConfirm();

        void onCancel();
    }

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void show(String message, final OnConfirmListener listener) {
        new AlertDialog.Builder(this.context).setMessage(message).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        }).show();
    }
}
