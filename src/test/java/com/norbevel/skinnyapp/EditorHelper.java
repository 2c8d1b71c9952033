/*
 * Test helpers that write a photo to a file, open the editor on it and wait for it to load, then
 * send touch events to the image view. Each helper idles the main looper after it acts, so work
 * posted back to the UI thread has run before the test checks the result.
 */
package com.norbevel.skinnyapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norbevel.skinnyapp.ui.NorbeVelActivity;
import com.norbevel.skinnyapp.view.ScaleImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Opens the editor as the launcher does and drives it with touches
public class EditorHelper {
    public static File writePhoto(Bitmap photo) throws Exception {
        // The photo is written as a PNG to the app's cache folder, so the pixels read back
        // exactly.
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    public static NorbeVelActivity open(Bitmap photo) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NorbeVelActivity.class);
        intent.putExtra("path_image", writePhoto(photo).getAbsolutePath());
        // Starts the editor with no tool selected.
        intent.putExtra("mode_edit", "NONE");
        return start(intent);
    }

    public static NorbeVelActivity start(Intent intent) throws Exception {
        // setup() runs the activity through create, start and resume.
        final NorbeVelActivity activity = Robolectric.buildActivity(NorbeVelActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The photo loads off the main thread, so the editor is ready only once
                // currentBitmap is set.
                return activity.currentBitmap != null;
            }
        });
        return activity;
    }

    // Idles the main looper until the condition holds, for at most ten seconds
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep lets background threads finish and post; idling then runs what they
            // posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void waitForFile(final NorbeVelActivity activity, final String name) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(activity.getFilesDir(), name).length() > 0;
            }
        });
        // A non-zero length shows up as soon as the first bytes are written, so the extra pause
        // gives the writing thread time to finish.
        Thread.sleep(200);
    }

    public static void touch(View view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Down time and event time match, with no meta keys held.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A touch on the photo's pixel (x, y), placed through the image view's matrix
    public static void touchPhoto(NorbeVelActivity activity, int action, float x, float y) {
        ScaleImageView imageView = activity.binding.imageView;
        float[] point = {x, y};
        imageView.getImageMatrix().mapPoints(point);
        // The matrix maps into the area inside the padding, so the padding is added to get view
        // coordinates.
        touch(imageView, action, point[0] + imageView.getPaddingLeft(), point[1] + imageView.getPaddingTop());
    }

    public static void dragPhoto(NorbeVelActivity activity, float fromX, float fromY, float toX, float toY) {
        touchPhoto(activity, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Ten moves at tenths of the way: from (0, 0) to (50, 20) they go through (5, 2), (10, 4)
        // up to (50, 20).
        for (int i = 1; i <= 10; i++) {
            touchPhoto(activity, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
        }
        touchPhoto(activity, MotionEvent.ACTION_UP, toX, toY);
    }

    public static Bitmap photo(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
