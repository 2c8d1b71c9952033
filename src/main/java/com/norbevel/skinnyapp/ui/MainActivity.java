/*
 * Starts a content picker for any image type as soon as it is created. When an image comes back,
 * it passes the image's URI as a string and the NONE edit mode, by name, to NorbeVelActivity.
 */
package com.norbevel.skinnyapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// The launcher: asks for a photo and opens the editor on it
public class MainActivity extends Activity {
    public static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is ignored unless it answers this request, was confirmed and carries a URI.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, NorbeVelActivity.class);
            intent.putExtra("path_image", data.getData().toString());
            intent.putExtra("mode_edit", NorbeVelActivity.EditMode.NONE.name());
            startActivity(intent);
        }
        // Runs whether or not a photo was picked, so backing out of the picker also closes this
        // activity.
        finish();
    }
}
