/*
 * Robolectric tests of the editor's visible behaviour: the launcher picking a photo and opening
 * the editor, zooming and panning, the overlay hiding while a finger is down, opening and
 * cancelling each tool, compare, undo and redo, saving and leaving. Photos are small generated
 * bitmaps whose colours make each check a single pixel read. Helpers for pinches, button presses
 * that wait on the history position, saved files and dialog answers sit beside the tests that use
 * them.
 */
package com.norbevel.skinnyapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norbevel.skinnyapp.ui.MainActivity;
import com.norbevel.skinnyapp.ui.NorbeVelActivity;
import com.norbevel.skinnyapp.view.ScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import unnamed.ActivityBodyEditorBinding;

import static com.norbevel.skinnyapp.EditorHelper.touch;
import static com.norbevel.skinnyapp.EditorHelper.touchPhoto;
import static com.norbevel.skinnyapp.EditorHelper.waitFor;
import static com.norbevel.skinnyapp.EditorHelper.waitForFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * A 100 x 80 photo, red in columns 0 to 49 and white in the rest, so one pixel read tells
     * whether the left or right half is shown.
     */
    public static Bitmap halfRed() {
        Bitmap photo = EditorHelper.photo(100, 80, Color.WHITE);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 50; x++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        return photo;
    }

    @Test
    public void launcherAsksForAPhotoAndOpensItInTheEditor() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher asks for an image as soon as it starts.
        Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        File file = EditorHelper.writePhoto(halfRed());
        // Hands back a file URI as if the user had picked the photo.
        shadowOf(launcher).receiveResult(request, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent editor = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NorbeVelActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("NONE", editor.getStringExtra("mode_edit"));
        assertTrue(launcher.isFinishing());

        NorbeVelActivity activity = EditorHelper.start(editor);
        assertEquals(100, activity.originalBitmap.getWidth());
        assertEquals(Color.RED, activity.originalBitmap.getPixel(10, 10));
        assertEquals(Color.WHITE, activity.originalBitmap.getPixel(90, 10));
        assertSame(activity.currentBitmap, ((BitmapDrawable) activity.binding.imageView.getDrawable()).getBitmap());
        // A freshly opened photo sits at the first history position.
        assertEquals(0, activity.historyPosition);
    }

    // Two fingers spread from 2 * from to 2 * to pixels apart around (cx, cy)
    public static void pinch(View view, float cx, float cy, float from, float to) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The pointers need distinct ids; the first keeps the default id 0.
        properties[1].id = 1;
        // Second finger down, both fingers moving, second finger up, each with pointer index 1
        // packed into the action.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT};
        // The first finger goes down alone at the left point.
        touch(view, MotionEvent.ACTION_DOWN, cx - from, cy);
        for (int step = 0; step < 3; step++) {
            // The second finger lands at the starting spread and both then move to the wider one.
            float spread = step == 0 ? from : to;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = cx - spread;
            coords[1].x = cx + spread;
            coords[0].y = coords[1].y = cy;
            // Two pointers with precision 1 and all meta, button, device, edge, source and flag
            // values 0.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[step], 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        touch(view, MotionEvent.ACTION_UP, cx - to, cy);
    }

    @Test
    public void pinchZoomsDragPansAndTouchesArriveInPhotoPixels() throws Exception {
        NorbeVelActivity activity = EditorHelper.open(halfRed());
        ScaleImageView imageView = activity.binding.imageView;
        float minScale = imageView.getCalculatedMinScale();
        pinch(imageView, imageView.getWidth() / 2f, imageView.getHeight() / 2f, 20, 60);
        // The fingers go from 40 to 120 px apart, three times the distance, so the scale must
        // triple.
        assertEquals(minScale * 3, imageView.getScale(), 0.01f);

        final float[] touched = new float[3];
        // Replaces the tool's listener to capture what the view reports for each touch.
        imageView.setOnTouchInterface(new ScaleImageView.OnTouchInterface() {
            @Override
            public void onTouchAction(int action, int pointerCount, float x, float y, float scale) {
                touched[0] = x;
                touched[1] = y;
                touched[2] = scale;
            }
        });
        touchPhoto(activity, MotionEvent.ACTION_DOWN, 30, 40);
        // Touch positions arrive in photo pixels, whatever the zoom.
        assertEquals(30, touched[0], 0.5f);
        assertEquals(40, touched[1], 0.5f);
        assertEquals(minScale * 3, touched[2], 0.01f);
        float[] point = {30, 40};
        imageView.getImageMatrix().mapPoints(point);
        // Moving the finger 15 px right and 10 px down pans the photo by the same amount, so the
        // photo point under the finger follows it.
        touch(imageView, MotionEvent.ACTION_MOVE, point[0] + 15, point[1] + 10);
        touch(imageView, MotionEvent.ACTION_UP, point[0] + 15, point[1] + 10);
        float[] moved = {30, 40};
        imageView.getImageMatrix().mapPoints(moved);
        assertEquals(point[0] + 15, moved[0], 0.5f);
        assertEquals(point[1] + 10, moved[1], 0.5f);

        imageView.resetZoom();
        // Reset returns to the minimum scale.
        assertEquals(minScale, imageView.getScale(), 0.001f);
    }

    @Test
    public void aFingerOnThePhotoHidesTheOverlayUntilReleased() throws Exception {
        NorbeVelActivity activity = EditorHelper.open(halfRed());
        ActivityBodyEditorBinding binding = activity.binding;
        touchPhoto(activity, MotionEvent.ACTION_DOWN, 50, 40);
        assertEquals(View.INVISIBLE, binding.headerLayout.getVisibility());
        assertEquals(View.INVISIBLE, binding.btnBack.getVisibility());
        assertEquals(View.INVISIBLE, binding.hideOverlayView.getVisibility());
        touchPhoto(activity, MotionEvent.ACTION_UP, 50, 40);
        // The back button is checked only while the finger is down.
        assertEquals(View.VISIBLE, binding.headerLayout.getVisibility());
        assertEquals(View.VISIBLE, binding.hideOverlayView.getVisibility());
    }

    @Test
    public void eachMenuEntryStartsItsToolAndCancelReturnsToTheMenu() throws Exception {
        NorbeVelActivity activity = EditorHelper.open(halfRed());
        ActivityBodyEditorBinding binding = activity.binding;
        // The menu's first six children are the tools, in the same order as the edit modes after
        // the first.
        for (int i = 0; i < 6; i++) {
            binding.mainMenu.getChildAt(i).performClick();
            assertEquals(NorbeVelActivity.EditMode.values()[i + 1], activity.mode);
            if (i < 5) {
                // The first five tools show their menu label as title; the sixth shows the options
                // row instead.
                assertEquals(((TextView) binding.mainMenu.getChildAt(i)).getText().toString(), binding.tvToolTitle.getText().toString());
            }
            assertEquals(View.VISIBLE, binding.seekBarLayout.getVisibility());
            assertEquals(View.VISIBLE, binding.toolBar.getVisibility());
            assertEquals(i == 5 ? View.VISIBLE : View.INVISIBLE, binding.optionsLayout.getVisibility());
            assertEquals(View.INVISIBLE, binding.mainMenu.getVisibility());
            binding.btnCancel.performClick();
            assertEquals(NorbeVelActivity.EditMode.NONE, activity.mode);
            assertEquals(View.VISIBLE, binding.mainMenu.getVisibility());
            assertEquals(View.INVISIBLE, binding.toolBar.getVisibility());
            // Cancel leaves the photo unchanged: its left half still shows red.
            assertEquals(Color.RED, shown(activity).getPixel(10, 10));
        }
    }

    public static Bitmap shown(NorbeVelActivity activity) {
        return ((BitmapDrawable) activity.binding.imageView.getDrawable()).getBitmap();
    }

    @Test
    public void compareShowsTheUneditedPhotoWhilePressed() throws Exception {
        NorbeVelActivity activity = EditorHelper.open(halfRed());
        // The edit makes the current image differ from the original.
        activity.setBitmap(EditorHelper.photo(100, 80, Color.BLUE));
        View compare = activity.binding.hideOverlayView;
        touch(compare, MotionEvent.ACTION_DOWN, 5, 5);
        // While pressed, the view shows the original itself, not a copy.
        assertSame(activity.originalBitmap, shown(activity));
        touch(compare, MotionEvent.ACTION_UP, 5, 5);
        assertSame(activity.currentBitmap, shown(activity));
    }

    public static void press(View button, final NorbeVelActivity activity, final int position) throws Exception {
        button.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Undo and redo load their image off the main thread, so the test waits for the
                // position to change.
                return activity.historyPosition == position;
            }
        });
    }

    @Test
    public void undoAndRedoWalkTheEditorHistory() throws Exception {
        NorbeVelActivity activity = EditorHelper.open(halfRed());
        activity.setBitmap(EditorHelper.photo(100, 80, Color.BLUE));
        // Each edit writes a numbered history file; waiting for it keeps the next edit from racing
        // the write.
        waitForFile(activity, "main_1.png");
        activity.setBitmap(EditorHelper.photo(100, 80, Color.GREEN));
        waitForFile(activity, "main_2.png");

        View undo = activity.binding.btnUndo;
        View redo = activity.binding.btnRedo;
        press(undo, activity, 1);
        assertEquals(Color.BLUE, activity.currentBitmap.getPixel(70, 10));
        press(undo, activity, 0);
        assertEquals(Color.RED, activity.currentBitmap.getPixel(10, 10));
        // Back at the start, the current image is red on the left, and the shown image is the half
        // red photo, white at (70, 10).
        assertEquals(Color.WHITE, shown(activity).getPixel(70, 10));
        press(redo, activity, 1);
        assertEquals(Color.BLUE, shown(activity).getPixel(10, 10));

        // An edit after an undo drops the entries past it
        activity.setBitmap(EditorHelper.photo(100, 80, Color.BLACK));
        // The edit at position 1 drops the green entry, so the history ends at 2 again.
        assertEquals(2, activity.historyLimit);
        waitForFile(activity, "main_2.png");
        press(undo, activity, 1);
        assertEquals(Color.BLUE, activity.currentBitmap.getPixel(10, 10));
        press(redo, activity, 2);
        // Redo now reaches the black edit, not the dropped green one.
        assertEquals(Color.BLACK, activity.currentBitmap.getPixel(10, 10));
    }

    public static File[] savedFiles() {
        // Folder on external storage where the editor saves; a missing folder counts as no saved
        // files.
        File[] files = new File(Environment.getExternalStorageDirectory(), "NorbeVel").listFiles();
        return files == null ? new File[0] : files;
    }

    public static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Clicking a dialog button posts work, so the looper is idled before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveWritesTheEditedPhotoOnlyWhenConfirmed() throws Exception {
        NorbeVelActivity activity = EditorHelper.open(halfRed());
        activity.setBitmap(EditorHelper.photo(100, 80, Color.BLUE));
        activity.binding.btnSave.performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, savedFiles().length);

        activity.binding.btnSave.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        File[] files = savedFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("NorbeVel_\\d+\\.jpeg"));
        Bitmap saved = BitmapFactory.decodeFile(files[0].getAbsolutePath());
        assertEquals(100, saved.getWidth());
        int pixel = saved.getPixel(50, 40);
        // JPEG is lossy, so the check allows a margin around pure blue.
        assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 15);
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        // The saved file is announced to the media scanner with its file URI.
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(Uri.fromFile(files[0]), scan.getData());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // A folder that can't be written: no crash, no scan and no "Saved"
        files[0].delete();
        files[0].getParentFile().delete();
        // A plain file put in the folder's place stops the next save from writing there.
        assertTrue(files[0].getParentFile().createNewFile());
        ShadowToast.reset();
        activity.binding.btnSave.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The count stays at the one broadcast from the first save.
        assertEquals(1, shadowOf(activity.getApplication()).getBroadcastIntents().size());
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void backClosesTheEditorOnlyWhenConfirmed() throws Exception {
        NorbeVelActivity activity = EditorHelper.open(halfRed());
        activity.binding.btnBack.performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.binding.btnBack.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
