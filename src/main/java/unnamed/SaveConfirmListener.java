/*
 * Confirm-dialog listener that saves through NorbeVelActivity.saveImage on yes and does nothing on
 * no.
 */
package unnamed;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;

public class SaveConfirmListener implements ConfirmDialog.OnConfirmListener {
    public NorbeVelActivity activity;

    public SaveConfirmListener(NorbeVelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        NorbeVelActivity.saveImage(this.activity);
    }

    @Override
    public void onCancel() {
    }
}
