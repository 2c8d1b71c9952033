/*
 * Runs the body-photo editing screen: it loads the image named in the launch intent into a
 * zoomable view, and its start methods open one of six tools (refine, enhance, height, waist,
 * hips, skin color) at a time, with the mode field recording which tool is open. Confirmed results
 * pass through setBitmap and pushHistory, which keep a numbered chain of PNG snapshots in
 * app-private storage. In NONE mode, undo and redo walk that chain through HistoryImageLoader, and
 * the results come back in onHistoryLoaded. While a tool is open, the same buttons drive that
 * tool's own steps or tool_ files instead, and Cancel or Done tears the tool down before resetTool
 * returns to NONE. Saving writes the current bitmap as a JPEG to external storage and asks the
 * media scanner to index it.
 */
package com.norbevel.skinnyapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.bumptech.glide.Glide;
import com.norbevel.skinnyapp.R;
import com.norbevel.skinnyapp.base.BaseActivity;
import com.norbevel.skinnyapp.view.HideOverlayView;
import com.norbevel.skinnyapp.view.ScaleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import unnamed.ActionHelper;
import unnamed.ActivityBodyEditorBinding;
import unnamed.AfterSaveCallback;
import unnamed.ConfirmDialog;
import unnamed.EnhanceTool;
import unnamed.HeightTool;
import unnamed.HipsTool;
import unnamed.HistoryImageLoader;
import unnamed.ImageLoadTarget;
import unnamed.OnHistoryLoadListener;
import unnamed.OnMainMenuListener;
import unnamed.OnSkinColorListener;
import unnamed.PendingTask;
import unnamed.RefineTool;
import unnamed.SaveConfirmListener;
import unnamed.SkinColorTool;
import unnamed.SkinColorUpdateTask;
import unnamed.StringHelper;
import unnamed.WaistTool;

/**
 * Acts as the listener for its own views: skin color picks, main-menu choices, button clicks,
 * history loads, image touches and the hide-overlay view all land in this one object, which routes
 * them by mode.
 */
public class NorbeVelActivity extends BaseActivity<ActivityBodyEditorBinding> implements OnSkinColorListener, OnMainMenuListener, View.OnClickListener, OnHistoryLoadListener, ScaleImageView.OnTouchInterface, HideOverlayView.OnHideOverlayListener {
    /**
     * Prefix and extension that redo and undo in NONE mode use to name history files. pushHistory
     * builds the same names from the literals "main_" and ".png", so these fields must keep those
     * values or the loader asks for files that were never written.
     */
    public String filePrefix;
    public String imageExtension;
    /**
     * History index most recently requested by undo or redo. It moves as soon as a load starts,
     * while historyPosition moves only when onHistoryLoaded accepts the bitmap. A null result puts
     * savedPosition back.
     */
    public int savedPosition;
    /**
     * Selects which tool the shared buttons act on; NONE means no tool is open and the buttons act
     * on the main history.
     */
    public EditMode mode;
    /**
     * Tool for REFINE mode, null until startRefineTool runs; resetTool sets it back to null.
     */
    public RefineTool refineTool;
    /**
     * Unedited image standing for history index 0, which has no file; undo to index 0 and
     * applyHistoryStep(0) in NONE mode read from it.
     */
    public Bitmap originalBitmap;
    /**
     * Highest history index written by pushHistory; redo in NONE mode stops there.
     */
    public int historyLimit;
    /**
     * Index of the entry currently shown in the main view; pushHistory writes the next entry at
     * historyPosition + 1.
     */
    public int historyPosition;
    /**
     * Palette read from the color_hair array in initView and handed to the skin color view.
     */
    public int[] hairColors;
    public HipsTool hipsTool;
    /**
     * Bitmap shown in the main view and handed to each new tool by the start methods. It is
     * recycled and replaced when undo reaches index 0 or onHistoryLoaded accepts a bitmap.
     */
    public Bitmap currentBitmap;
    public WaistTool waistTool;
    /**
     * Set by startHeightTool. Unlike the other tool fields, resetTool does not clear it, and every
     * use in this class is inside a HEIGHT-mode branch.
     */
    public HeightTool heightTool;
    public EnhanceTool enhanceTool;
    public SkinColorTool skinColorTool;

    /**
     * Starts with an empty history: index 0 stands for the unedited image, and nothing has been
     * written yet.
     */
    public NorbeVelActivity() {
        historyPosition = 0;
        historyLimit = 0;
        savedPosition = 0;
        imageExtension = ".png";
        filePrefix = "main_";
    }

    /**
     * Static route to setOverlayVisibility that takes the activity as an argument; visibility is
     * one of the View constants such as VISIBLE or INVISIBLE.
     */
    public static void setToolsVisibility(NorbeVelActivity activity, int visibility) {
        activity.setOverlayVisibility(visibility);
    }

    /**
     * Writes currentBitmap to a timestamped file in a folder named after the app on external
     * storage. It then broadcasts a media-scan request for that file and calls ActionHelper with
     * an AfterSaveCallback. If the write throws, the stack trace is printed and the method returns
     * before both the broadcast and the callback.
     */
    public static void saveImage(NorbeVelActivity activity) {
        long timeMillis;
        Bitmap.CompressFormat compressFormat;
        String savedPath;

        File file;

        if (activity == null) {
            // throw null raises a NullPointerException, so a null activity fails here rather than
            // partway through the save.
            throw null;
        }
        String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + activity.getString(R.string.app_name);
        // The name is NorbeVel_ followed by the current time in milliseconds. Two saves within the
        // same millisecond therefore target the same file.
        timeMillis = Calendar.getInstance().getTimeInMillis();
        StringBuilder nameBuilder = StringHelper.newBuilder("NorbeVel_");
        nameBuilder.append(timeMillis);
        String fileName = nameBuilder.toString();
        // The format is fixed to JPEG, so the switch below always takes the .jpeg branch; the PNG
        // and WEBP branches only matter if this assignment changes.
        compressFormat = Bitmap.CompressFormat.JPEG;
        File directory = new File(directoryPath);
        // mkdirs also creates missing parent folders. Its result is not checked, so a failure
        // shows up as an exception from the FileOutputStream below, which lands in the catch.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        switch (compressFormat) {
            case PNG:
                file = new File(directory, StringHelper.concat(fileName, ".png"));
                break;
            case JPEG:
                file = new File(directory, StringHelper.concat(fileName, ".jpeg"));
                break;
            default:
                file = new File(directory, StringHelper.concat(fileName, ".webp"));
                break;
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; the bitmap's pixels are encoded straight
            // into the stream.
            activity.currentBitmap.compress(compressFormat, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            savedPath = file.getAbsolutePath();
        } catch (Exception e) {
            savedPath = null;
            e.printStackTrace();
            return;
        }
        // The scan broadcast asks the system media scanner to index the new file, so gallery apps
        // can list it without a rescan of the whole folder.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(new File(savedPath)));
        activity.sendBroadcast(intent);
        ActionHelper.instance.perform(activity, true, new AfterSaveCallback(activity));
    }

    /**
     * Static accessor returning the activity's view binding to callers outside this class.
     */
    public static ViewDataBinding getBinding(NorbeVelActivity activity) {
        return activity.binding;
    }

    @Override
    public void initView() {
        // Read before the skin color view is configured below, since setColor receives this array.
        this.hairColors = getResources().getIntArray(R.array.color_hair);
        // Remove history images left over from an earlier session
        String[] fileNames = getFilesDir().list();
        // list() returns null when the directory cannot be read, hence the null check. The suffix
        // filter covers the main_ history PNGs and the tool_ files, which use .png or, for the
        // skin tool, .jpg.
        if (fileNames != null && fileNames.length > 0) {
            for (String name : fileNames) {
                if (name.endsWith(".jpg") || name.endsWith(".png")) {
                    deleteFile(name);
                }
            }
        }
        // valueOf needs the mode_edit extra to be the exact name of an EditMode constant; a
        // missing extra or any other string throws here.
        this.mode = EditMode.valueOf(getIntent().getStringExtra("mode_edit"));
        String stringExtra = getIntent().getStringExtra("path_image");
        // Glide decodes path_image in the background and hands the bitmap to ImageLoadTarget when
        // it is ready; initView does not wait for it, so currentBitmap is not set by this method.
        Glide.with(this).load(stringExtra).asBitmap().into(new ImageLoadTarget(this));
        // The skin color view offers the color_hair palette and reports picks back through
        // OnSkinColorListener, which is this activity.
        this.binding.skinColorView.setColor(this.hairColors);
        this.binding.skinColorView.setOnSkinColorListener(this);
        this.binding.mainMenu.setOnMainMenuListener(this);
        this.binding.imageView.setOnTouchInterface(this);
        // Every button shares this activity as its click listener; onClick tells them apart by
        // view id.
        this.binding.btnBack.setOnClickListener(this);
        this.binding.btnSave.setOnClickListener(this);
        this.binding.btnCancel.setOnClickListener(this);
        this.binding.btnDone.setOnClickListener(this);
        this.binding.btnRedo.setOnClickListener(this);
        this.binding.btnUndo.setOnClickListener(this);
        this.binding.btnDraw.setOnClickListener(this);
        this.binding.btnEraser.setOnClickListener(this);
        this.binding.hideOverlayView.setOnHideOverlayListener(this);
    }

    // Stores the current bitmap as the next history entry and drops the entries after it
    public void pushHistory() {
        // Example: after two undos, historyPosition is 2 and historyLimit is 4. The new index is
        // then 3, main_3.png and main_4.png are deleted, and 3 becomes the limit. When nothing was
        // undone, the new index is one past the limit and no file is deleted.
        int i = this.historyPosition + 1;
        this.historyPosition = i;
        if (i <= this.historyLimit) {
            for (int index = i; index <= this.historyLimit; index++) {
                deleteFile("main_" + index + ".png");
            }
        }
        // savedPosition is synced as well, so redo finds nothing ahead and the next undo starts
        // from the new entry.
        this.savedPosition = this.historyPosition;
        this.historyLimit = this.historyPosition;
        // The copy is taken on this thread, so the writer thread compresses a bitmap that later
        // changes to currentBitmap cannot touch; the writer recycles it once the PNG is written.
        final Bitmap copy = this.currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        final String fileName = StringHelper.appendAndBuild(StringHelper.newBuilder("main_"), this.historyPosition, ".png");
        // The file is written in the background, so pushHistory returns before main_N.png exists
        // on disk.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream openFileOutput = NorbeVelActivity.this.openFileOutput(fileName, MODE_PRIVATE);
                    copy.compress(Bitmap.CompressFormat.PNG, 100, openFileOutput);
                    openFileOutput.close();
                    copy.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // The view shows currentBitmap itself, not the copy being written.
        this.binding.imageView.setImageBitmap(this.currentBitmap);
    }

    /**
     * Switches the chrome from the main menu to the tool bar and sets the title for the open tool.
     * It reads mode, so each start method assigns mode before calling it.
     */
    public final void updateToolButtons() {
        this.binding.hintView.setVisibility(View.INVISIBLE);
        this.binding.mainMenu.setVisibility(View.INVISIBLE);
        this.binding.toolBar.setVisibility(View.VISIBLE);
        this.binding.btnSave.setVisibility(View.INVISIBLE);
        // Case numbers are EditMode ordinals, from 1 for REFINE to 6 for SKIN_COLOR, so reordering
        // the enum changes which branch runs. NONE falls to default and leaves the title and
        // preview as they were.
        switch (this.mode.ordinal()) {
            case 1:
                this.binding.tvToolTitle.setVisibility(View.VISIBLE);
                this.binding.colorPreview.setVisibility(View.INVISIBLE);
                this.binding.tvToolTitle.setText(R.string.refine);
                return;
            case 2:
                this.binding.tvToolTitle.setVisibility(View.VISIBLE);
                this.binding.colorPreview.setVisibility(View.INVISIBLE);
                this.binding.tvToolTitle.setText(R.string.enhance);
                return;
            case 3:
                this.binding.tvToolTitle.setVisibility(View.VISIBLE);
                this.binding.colorPreview.setVisibility(View.INVISIBLE);
                this.binding.tvToolTitle.setText(R.string.height);
                return;
            case 4:
                this.binding.tvToolTitle.setVisibility(View.VISIBLE);
                this.binding.colorPreview.setVisibility(View.INVISIBLE);
                this.binding.tvToolTitle.setText(R.string.waist);
                return;
            case 5:
                this.binding.tvToolTitle.setVisibility(View.VISIBLE);
                this.binding.colorPreview.setVisibility(View.INVISIBLE);
                this.binding.tvToolTitle.setText(R.string.hips);
                return;
            // The skin tool shows the color preview swatch in place of a text title.
            case 6:
                this.binding.tvToolTitle.setVisibility(View.INVISIBLE);
                this.binding.colorPreview.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    // 0 shows the unedited image, 1 shows the edited one again
    public void applyHistoryStep(int i) {
        // In NONE mode the main view swaps between originalBitmap and currentBitmap. With a tool
        // open, the same swap happens between that tool's originalBitmap and resultBitmap. Nothing
        // happens when the tool field is null or i is neither 0 nor 1.
        EditMode editMode = this.mode;
        if (editMode == EditMode.NONE) {
            if (i == 0) {
                this.binding.imageView.setImageBitmap(this.originalBitmap);
            } else if (i == 1) {
                this.binding.imageView.setImageBitmap(this.currentBitmap);
            }
        } else {
            switch (editMode.ordinal()) {
                case 1:
                    RefineTool refineTool = this.refineTool;
                    if (refineTool != null) {
                        if (i == 0) {
                            ScaleImageView scaleImageView = refineTool.imageView;
                            scaleImageView.setImageBitmap(refineTool.originalBitmap);
                            return;
                        } else if (i == 1) {
                            ScaleImageView scaleImageView2 = refineTool.imageView;
                            scaleImageView2.setImageBitmap(refineTool.resultBitmap);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 2:
                    EnhanceTool enhanceTool = this.enhanceTool;
                    if (enhanceTool != null) {
                        if (i == 0) {
                            ScaleImageView scaleImageView3 = enhanceTool.imageView;
                            scaleImageView3.setImageBitmap(enhanceTool.originalBitmap);
                            return;
                        } else if (i == 1) {
                            ScaleImageView scaleImageView4 = enhanceTool.imageView;
                            scaleImageView4.setImageBitmap(enhanceTool.resultBitmap);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 3:
                    HeightTool heightTool = this.heightTool;
                    if (heightTool != null) {
                        if (i == 0) {
                            // While the height tool shows its original, touch is detached, the
                            // seek bar is disabled and the overlay is hidden, so no adjustment can
                            // start on the compared image. Value 1 puts all three back.
                            heightTool.imageView.setImageBitmap(heightTool.originalBitmap);
                            heightTool.imageView.setOnTouchInterface(null);
                            heightTool.seekBar.setEnabled(false);
                            heightTool.overlayLayout.setVisibility(View.INVISIBLE);
                            return;
                        } else if (i == 1) {
                            heightTool.imageView.setImageBitmap(heightTool.resultBitmap);
                            heightTool.imageView.setOnTouchInterface(heightTool);
                            heightTool.seekBar.setEnabled(true);
                            heightTool.overlayLayout.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 4:
                    WaistTool waistTool = this.waistTool;
                    if (waistTool != null) {
                        if (i == 0) {
                            waistTool.imageView.setImageBitmap(waistTool.originalBitmap);
                            return;
                        } else if (i == 1) {
                            waistTool.imageView.setImageBitmap(waistTool.resultBitmap);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 5:
                    HipsTool hipsTool = this.hipsTool;
                    if (hipsTool != null) {
                        if (i == 0) {
                            hipsTool.imageView.setImageBitmap(hipsTool.originalBitmap);
                            return;
                        } else if (i == 1) {
                            hipsTool.imageView.setImageBitmap(hipsTool.resultBitmap);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 6:
                    SkinColorTool skinColorTool = this.skinColorTool;
                    if (skinColorTool != null) {
                        if (i == 0) {
                            // The skin tool compares by alpha alone: layer 1 drops to alpha 0 and
                            // is restored to the tool's chosen alpha, so no bitmap is swapped.
                            skinColorTool.layers[1].setAlpha(0);
                            return;
                        } else if (i == 1) {
                            skinColorTool.layers[1].setAlpha(skinColorTool.alpha);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_body_editor;
    }

    /**
     * Stores the picked color on the open skin tool, starts SkinColorUpdateTask for it on a new
     * thread and tints the preview swatch. With no skin tool open, a pick has no effect.
     */
    public void setSkinColor(int i) {
        SkinColorTool tool = this.skinColorTool;
        if (tool != null) {
            tool.color = i;
            new Thread(new SkinColorUpdateTask(tool)).start();
            this.binding.colorPreview.setColorFilter(i);
        }
    }

    /**
     * Each start method follows the same order. It sets mode, tells the seek bar layout the mode,
     * builds the tool around currentBitmap with the shared image view and seek bar, shows the seek
     * bar, and finally calls updateToolButtons, which depends on the new mode.
     */
    public void startHeightTool() {
        EditMode editMode = EditMode.HEIGHT;
        this.mode = editMode;
        this.binding.seekBarLayout.setMode(editMode);
        Bitmap bitmap = this.currentBitmap;
        this.heightTool = new HeightTool(bitmap, this, this.binding.imageView, this.binding.seekBarLayout.getSeekBar());
        this.binding.seekBarLayout.setVisibility(View.VISIBLE);
        updateToolButtons();
    }

    /**
     * Same sequence as startHeightTool, for ENHANCE.
     */
    public void startEnhanceTool() {
        EditMode editMode = EditMode.ENHANCE;
        this.mode = editMode;
        this.binding.seekBarLayout.setMode(editMode);
        Bitmap bitmap = this.currentBitmap;
        this.enhanceTool = new EnhanceTool(bitmap, this, this.binding.imageView, this.binding.seekBarLayout.getSeekBar());
        this.binding.seekBarLayout.setVisibility(View.VISIBLE);
        updateToolButtons();
    }

    /**
     * Same sequence for SKIN_COLOR, plus showing optionsLayout, which the other tools leave
     * hidden.
     */
    public void startSkinColorTool() {
        EditMode editMode = EditMode.SKIN_COLOR;
        this.mode = editMode;
        this.binding.seekBarLayout.setMode(editMode);
        Bitmap bitmap = this.currentBitmap;
        this.skinColorTool = new SkinColorTool(bitmap, this, this.binding.imageView, this.binding.seekBarLayout.getSeekBar());
        this.binding.seekBarLayout.setVisibility(View.VISIBLE);
        this.binding.optionsLayout.setVisibility(View.VISIBLE);
        updateToolButtons();
    }

    /**
     * Same sequence, for HIPS.
     */
    public void startHipsTool() {
        EditMode editMode = EditMode.HIPS;
        this.mode = editMode;
        this.binding.seekBarLayout.setMode(editMode);
        Bitmap bitmap = this.currentBitmap;
        this.hipsTool = new HipsTool(bitmap, this, this.binding.imageView, this.binding.seekBarLayout.getSeekBar());
        this.binding.seekBarLayout.setVisibility(View.VISIBLE);
        updateToolButtons();
    }

    /**
     * Same sequence, for REFINE.
     */
    public void startRefineTool() {
        EditMode editMode = EditMode.REFINE;
        this.mode = editMode;
        this.binding.seekBarLayout.setMode(editMode);
        Bitmap bitmap = this.currentBitmap;
        this.refineTool = new RefineTool(bitmap, this, this.binding.imageView, this.binding.seekBarLayout.getSeekBar());
        this.binding.seekBarLayout.setVisibility(View.VISIBLE);
        updateToolButtons();
    }

    /**
     * Same sequence, for WAIST.
     */
    public void startWaistTool() {
        EditMode editMode = EditMode.WAIST;
        this.mode = editMode;
        this.binding.seekBarLayout.setMode(editMode);
        Bitmap bitmap = this.currentBitmap;
        this.waistTool = new WaistTool(bitmap, this, this.binding.imageView, this.binding.seekBarLayout.getSeekBar());
        this.binding.seekBarLayout.setVisibility(View.VISIBLE);
        updateToolButtons();
    }

    /**
     * Takes an edited result from a tool, copies it pixel for pixel into a fresh ARGB_8888 bitmap
     * and records it as a new history entry. The copy matters because the Done handlers for
     * enhance, waist and hips recycle the bitmap they pass in right after this call returns.
     */
    public void setBitmap(Bitmap bitmap) {
        this.currentBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing at 0,0 with a null paint copies the pixels unchanged; a source in another config
        // is converted to ARGB_8888 on the way.
        new Canvas(this.currentBitmap).drawBitmap(bitmap, 0.0f, 0.0f, null);
        pushHistory();
    }

    /**
     * Points the skin tool's strokes at either its draw paint or its eraser paint, and swaps the
     * two button icons so only the chosen one shows as selected; does nothing when no skin tool is
     * open.
     */
    public final void setDrawMode(SkinColorTool.DrawMode drawMode) {
        SkinColorTool tool = this.skinColorTool;
        if (tool != null) {
            tool.activePaint = drawMode == SkinColorTool.DrawMode.DRAW ? tool.drawPaint : tool.eraserPaint;
            if (drawMode == SkinColorTool.DrawMode.DRAW) {
                this.binding.btnDraw.setImageResource(R.drawable.ic_draw_selected);
                this.binding.btnEraser.setImageResource(R.drawable.ic_eraser);
                return;
            }
            this.binding.btnDraw.setImageResource(R.drawable.ic_draw);
            this.binding.btnEraser.setImageResource(R.drawable.ic_eraser_selected);
        }
    }

    /**
     * Shows or hides the chrome over the image. The draw and eraser buttons follow only in
     * SKIN_COLOR mode; in other modes their visibility is left alone.
     */
    public final void setOverlayVisibility(int i) {
        this.binding.hideOverlayView.setVisibility(i);
        this.binding.headerLayout.setVisibility(i);
        this.binding.btnBack.setVisibility(i);
        if (this.mode == EditMode.SKIN_COLOR) {
            this.binding.btnEraser.setVisibility(i);
            this.binding.btnDraw.setVisibility(i);
        }
    }

    /**
     * Returns the screen to NONE mode after Cancel or Done. It drops the refine, enhance, waist,
     * hips and skin tool references, brings back the save button and main menu, and gives touch
     * handling back to this activity. It frees no bitmaps; the Cancel and Done branches do that
     * before calling it.
     */
    public final void resetTool() {
        this.skinColorTool = null;
        this.hipsTool = null;
        this.waistTool = null;
        this.enhanceTool = null;
        this.refineTool = null;
        this.binding.btnSave.setVisibility(View.VISIBLE);
        this.binding.mainMenu.setVisibility(View.VISIBLE);
        this.binding.toolBar.setVisibility(View.INVISIBLE);
        this.mode = EditMode.NONE;
        this.binding.imageView.setOnTouchInterface(this);
        this.binding.imageView.setScaleMode(true, false);
        this.binding.seekBarLayout.setVisibility(View.INVISIBLE);
        this.binding.optionsLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onTouchAction(int action, int pointerCount, float x, float y, float scale) {
        if (action == MotionEvent.ACTION_DOWN) {
            setOverlayVisibility(View.INVISIBLE);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setOverlayVisibility(View.VISIBLE);
        }
    }

    // A null bitmap only moves the position back; otherwise the loaded entry is shown if it lies past the current one
    @Override
    public void onHistoryLoaded(Bitmap bitmap, int fromPosition, int toPosition) {
        // A null bitmap rolls savedPosition back to fromPosition, undoing the move onClick made
        // before the load started.
        if (bitmap == null) {
            this.savedPosition = fromPosition;
        } else if ((toPosition <= fromPosition || this.historyPosition >= toPosition) && (toPosition >= fromPosition || toPosition >= this.historyPosition)) {
        } else {
            // The bitmap being replaced is recycled before the field and view take the loaded one.
            this.currentBitmap.recycle();
            this.currentBitmap = bitmap;
            this.binding.imageView.setImageBitmap(bitmap);
            this.historyPosition = toPosition;
            this.savedPosition = toPosition;
            // Zoom is reset so the loaded entry appears at its fitted size.
            this.binding.imageView.resetZoom();
        }
    }

    @Override
    public void onBackPressed() {
        new ConfirmDialog(this).show(getString(R.string.are_you_sure_you_want_to_exit), new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                NorbeVelActivity.this.finish();
            }

            // Cancelling closes the dialog and keeps the screen and its edits as they were.
            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                return;
            case R.id.btnCancel:
                // Cancel discards the open tool's work. It deletes that tool's tool_ files from 0
                // to lastIndex, recycles its working bitmaps, removes its overlay views, detaches
                // listeners and puts the pre-tool bitmap back in the view; resetTool then returns
                // to NONE.
                switch (this.mode.ordinal()) {
                    case 1:
                        // Refine keeps its steps in memory rather than in files, so clearing the
                        // list and restoring the original is enough.
                        RefineTool refineTool = this.refineTool;
                        if (refineTool != null) {
                            refineTool.resultBitmap.recycle();
                            refineTool.steps.clear();
                            refineTool.imageView.setOnTouchInterface(null);
                            refineTool.seekBar.setOnSeekBarChangeListener(null);
                            refineTool.imageView.setImageBitmap(refineTool.originalBitmap);
                            break;
                        }
                        break;
                    case 2:
                        EnhanceTool enhanceTool = this.enhanceTool;
                        if (enhanceTool != null) {
                            // The loop includes lastIndex itself; Context.deleteFile returns false
                            // for a name that does not exist, so gaps are harmless.
                            for (int index = 0; index <= enhanceTool.lastIndex; index++) {
                                enhanceTool.activity.deleteFile("tool_" + index + ".png");
                            }
                            enhanceTool.savedIndex = -1;
                            enhanceTool.resultBitmap.recycle();
                            enhanceTool.overlayLayout.removeAllViews();
                            enhanceTool.container.removeView(enhanceTool.overlayLayout);
                            // A pending preview task is cancelled so it does not run against
                            // overlay views and bitmaps released just above.
                            PendingTask pendingTask = enhanceTool.previewView.pendingTask;
                            if (pendingTask != null) {
                                pendingTask.cancel();
                            }
                            Bitmap tempBitmap = enhanceTool.tempBitmap;
                            // The null and isRecycled checks let this run whether the temporary
                            // bitmap was never made or has already been freed.
                            if (tempBitmap != null && !tempBitmap.isRecycled()) {
                                enhanceTool.tempBitmap.recycle();
                            }
                            enhanceTool.overlayLayout.setOnTouchListener(null);
                            enhanceTool.touchView.setOnTouchListener(null);
                            enhanceTool.seekBar.setOnSeekBarChangeListener(null);
                            enhanceTool.imageView.setOnScaleAndMoveInterface(null);
                            enhanceTool.imageView.setImageBitmap(enhanceTool.originalBitmap);
                            break;
                        }
                        break;
                    case 3:
                        HeightTool heightTool = this.heightTool;
                        if (heightTool != null) {
                            for (int index = 0; index <= heightTool.lastIndex; index++) {
                                heightTool.activity.deleteFile("tool_" + index + ".png");
                            }
                            heightTool.savedIndex = -1;
                            heightTool.resultBitmap.recycle();
                            heightTool.originalBitmap.recycle();
                            // The split pieces exist only while a change is pending. topPart and
                            // bottomPart may be null and are checked; middlePart and scaledPart
                            // are recycled without a check.
                            if (heightTool.hasPendingChange) {
                                Bitmap topPart = heightTool.topPart;
                                if (topPart != null) {
                                    topPart.recycle();
                                }
                                heightTool.middlePart.recycle();
                                heightTool.scaledPart.recycle();
                                Bitmap bottomPart = heightTool.bottomPart;
                                if (bottomPart != null) {
                                    bottomPart.recycle();
                                }
                            }
                            heightTool.steps.clear();
                            heightTool.overlayLayout.removeAllViews();
                            heightTool.container.removeView(heightTool.overlayLayout);
                            heightTool.guideLayout.removeAllViews();
                            heightTool.container.removeView(heightTool.guideLayout);
                            heightTool.originalBitmap.recycle();
                            // Padding, zoom and scale mode on the shared image view are reset so
                            // the main screen gets it back in its default state.
                            heightTool.imageView.setPadding(0, 0, 0, 0);
                            heightTool.imageView.resetZoom();
                            heightTool.imageView.setScaleMode(true, false);
                            heightTool.seekBar.setOnSeekBarChangeListener(null);
                            heightTool.imageView.setOnTouchInterface(null);
                            // The view returns to sourceBitmap, since originalBitmap has just been
                            // recycled.
                            heightTool.imageView.setImageBitmap(heightTool.sourceBitmap);
                            break;
                        }
                        break;
                    case 4:
                        WaistTool waistTool = this.waistTool;
                        if (waistTool != null) {
                            for (int index = 0; index <= waistTool.lastIndex; index++) {
                                waistTool.activity.deleteFile("tool_" + index + ".png");
                            }
                            waistTool.savedIndex = -1;
                            Bitmap waistTempBitmap = waistTool.tempBitmap;
                            if (waistTempBitmap != null && !waistTempBitmap.isRecycled()) {
                                waistTool.tempBitmap.recycle();
                            }
                            waistTool.resultBitmap.recycle();
                            waistTool.overlayLayout.removeAllViews();
                            waistTool.container.removeView(waistTool.overlayLayout);
                            waistTool.controlPoints.clear();
                            waistTool.touchView.setOnTouchListener(null);
                            waistTool.leftHandle.setOnTouchListener(null);
                            waistTool.rightHandle.setOnTouchListener(null);
                            waistTool.topHandle.setOnTouchListener(null);
                            waistTool.bottomHandle.setOnTouchListener(null);
                            waistTool.seekBar.setOnSeekBarChangeListener(null);
                            waistTool.imageView.setImageBitmap(waistTool.originalBitmap);
                            break;
                        }
                        break;
                    case 5:
                        HipsTool hipsTool = this.hipsTool;
                        if (hipsTool != null) {
                            for (int index = 0; index <= hipsTool.lastIndex; index++) {
                                hipsTool.activity.deleteFile("tool_" + index + ".png");
                            }
                            hipsTool.savedIndex = -1;
                            Bitmap hipsTempBitmap = hipsTool.tempBitmap;
                            if (hipsTempBitmap != null && !hipsTempBitmap.isRecycled()) {
                                hipsTool.tempBitmap.recycle();
                            }
                            hipsTool.resultBitmap.recycle();
                            hipsTool.overlayLayout.removeAllViews();
                            hipsTool.container.removeView(hipsTool.overlayLayout);
                            hipsTool.controlPoints.clear();
                            hipsTool.touchView.setOnTouchListener(null);
                            hipsTool.leftHandle.setOnTouchListener(null);
                            hipsTool.rightHandle.setOnTouchListener(null);
                            hipsTool.topHandle.setOnTouchListener(null);
                            hipsTool.bottomHandle.setOnTouchListener(null);
                            hipsTool.seekBar.setOnSeekBarChangeListener(null);
                            hipsTool.imageView.setImageBitmap(hipsTool.originalBitmap);
                            break;
                        }
                        break;
                    case 6:
                        SkinColorTool skinColorTool = this.skinColorTool;
                        if (skinColorTool != null) {
                            for (int index = 0; index <= skinColorTool.lastIndex; index++) {
                                // The skin tool's history files use .jpg, unlike the .png files of
                                // the other tools.
                                skinColorTool.activity.deleteFile("tool_" + index + ".jpg");
                            }
                            skinColorTool.savedIndex = -1;
                            skinColorTool.maskBitmap.recycle();
                            skinColorTool.colorBitmap.recycle();
                            skinColorTool.workBitmap.recycle();
                            skinColorTool.container.removeView(skinColorTool.drawView);
                            skinColorTool.imageView.setOnTouchInterface(null);
                            // sourceBitmap goes back in the view after the mask, color and work
                            // bitmaps are recycled and the draw view is removed.
                            skinColorTool.imageView.setImageBitmap(skinColorTool.sourceBitmap);
                            break;
                        }
                        break;
                }
                // resetTool runs for every mode, including when the tool field is null.
                resetTool();
                return;
            // Done commits the open tool's result to the main history, mostly through setBitmap,
            // then frees the tool's views and listeners; resetTool follows.
            case R.id.btnDone:
                switch (this.mode.ordinal()) {
                    case 1:
                        RefineTool refineTool = this.refineTool;
                        if (refineTool != null) {
                            // setBitmap copies resultBitmap and pushes a history entry, so refine
                            // needs no further cleanup here.
                            refineTool.activity.setBitmap(refineTool.resultBitmap);
                            break;
                        }
                        break;
                    case 2:
                        EnhanceTool enhanceTool = this.enhanceTool;
                        if (enhanceTool != null) {
                            // hasTempBitmap guards the first recycle; the null and isRecycled
                            // check further down keeps the second from touching a bitmap already
                            // freed.
                            if (enhanceTool.hasTempBitmap) {
                                enhanceTool.tempBitmap.recycle();
                            }
                            // setBitmap has copied resultBitmap by the time it returns, so the
                            // recycle two lines down leaves the new history entry intact.
                            enhanceTool.activity.setBitmap(enhanceTool.resultBitmap);
                            enhanceTool.savedIndex = -1;
                            enhanceTool.resultBitmap.recycle();
                            enhanceTool.overlayLayout.removeAllViews();
                            enhanceTool.container.removeView(enhanceTool.overlayLayout);
                            PendingTask pendingTask = enhanceTool.previewView.pendingTask;
                            if (pendingTask != null) {
                                pendingTask.cancel();
                            }
                            Bitmap tempBitmap = enhanceTool.tempBitmap;
                            if (tempBitmap != null && !tempBitmap.isRecycled()) {
                                enhanceTool.tempBitmap.recycle();
                            }
                            enhanceTool.overlayLayout.setOnTouchListener(null);
                            enhanceTool.touchView.setOnTouchListener(null);
                            enhanceTool.seekBar.setOnSeekBarChangeListener(null);
                            enhanceTool.imageView.setOnScaleAndMoveInterface(null);
                            break;
                        }
                        break;
                    case 3:
                        HeightTool heightTool = this.heightTool;
                        if (heightTool != null) {
                            // Crop the padding added above and below the stretched image
                            Bitmap croppedBitmap = heightTool.sourceBitmap = Bitmap.createBitmap(heightTool.resultBitmap, 0, heightTool.offsetY, heightTool.sourceBitmap.getWidth(), heightTool.resultBitmap.getHeight() - heightTool.offsetY * 2);
                            // Example: a 1200-row result with offsetY 100 is cut to rows 100
                            // through 1099, a 1000-row bitmap, which setBitmap then copies into
                            // history.
                            heightTool.activity.setBitmap(croppedBitmap);
                            heightTool.steps.clear();
                            heightTool.overlayLayout.removeAllViews();
                            heightTool.container.removeView(heightTool.overlayLayout);
                            heightTool.guideLayout.removeAllViews();
                            heightTool.container.removeView(heightTool.guideLayout);
                            heightTool.originalBitmap.recycle();
                            heightTool.imageView.setPadding(0, 0, 0, 0);
                            heightTool.imageView.resetZoom();
                            heightTool.imageView.setScaleMode(true, false);
                            heightTool.seekBar.setOnSeekBarChangeListener(null);
                            heightTool.imageView.setOnTouchInterface(null);
                            break;
                        }
                        break;
                    case 4:
                        WaistTool waistTool = this.waistTool;
                        if (waistTool != null) {
                            // setBitmap must run before resultBitmap is recycled below, since
                            // drawing a recycled bitmap throws.
                            waistTool.activity.setBitmap(waistTool.resultBitmap);
                            waistTool.overlayLayout.removeAllViews();
                            waistTool.container.removeView(waistTool.overlayLayout);
                            waistTool.controlPoints.clear();
                            waistTool.touchView.setOnTouchListener(null);
                            waistTool.leftHandle.setOnTouchListener(null);
                            waistTool.rightHandle.setOnTouchListener(null);
                            waistTool.topHandle.setOnTouchListener(null);
                            waistTool.bottomHandle.setOnTouchListener(null);
                            waistTool.resultBitmap.recycle();
                            waistTool.seekBar.setOnSeekBarChangeListener(null);
                            break;
                        }
                        break;
                    case 5:
                        HipsTool hipsTool = this.hipsTool;
                        if (hipsTool != null) {
                            // Same order as waist: the result is copied into history before it is
                            // recycled.
                            hipsTool.activity.setBitmap(hipsTool.resultBitmap);
                            hipsTool.overlayLayout.removeAllViews();
                            hipsTool.container.removeView(hipsTool.overlayLayout);
                            hipsTool.controlPoints.clear();
                            hipsTool.touchView.setOnTouchListener(null);
                            hipsTool.leftHandle.setOnTouchListener(null);
                            hipsTool.rightHandle.setOnTouchListener(null);
                            hipsTool.topHandle.setOnTouchListener(null);
                            hipsTool.bottomHandle.setOnTouchListener(null);
                            hipsTool.resultBitmap.recycle();
                            hipsTool.seekBar.setOnSeekBarChangeListener(null);
                            break;
                        }
                        break;
                    case 6:
                        SkinColorTool skinColorTool = this.skinColorTool;
                        if (skinColorTool != null) {
                            // The mask is blended onto sourceBitmap at the tool's chosen alpha;
                            // the Canvas constructor requires sourceBitmap to be mutable.
                            skinColorTool.blendPaint.setAlpha(skinColorTool.alpha);
                            new Canvas(skinColorTool.sourceBitmap).drawBitmap(skinColorTool.maskBitmap, 0.0f, 0.0f, skinColorTool.blendPaint);
                            // Unlike the other tools, this calls pushHistory directly. pushHistory
                            // records whatever currentBitmap holds at this point, not a copy of a
                            // tool result.
                            skinColorTool.activity.pushHistory();
                            break;
                        }
                        break;
                }
                resetTool();
                return;
            // Draw and eraser only switch the skin tool's paint; setDrawMode ignores them when no
            // skin tool is open.
            case R.id.btnDraw:
                setDrawMode(SkinColorTool.DrawMode.DRAW);
                return;
            case R.id.btnEraser:
                setDrawMode(SkinColorTool.DrawMode.ERASER);
                return;
            // Redo steps forward. Each branch checks its upper bound before moving, and most ask
            // HistoryImageLoader for the next file, passing the current index, the target index,
            // the file name and the object that should receive the result.
            case R.id.btnRedo:
                switch (this.mode.ordinal()) {
                    case 1:
                        RefineTool refineTool = this.refineTool;
                        if (refineTool != null) {
                            // stepIndex points at the last applied step and is -1 when none is
                            // applied. Example: with three steps and stepIndex 1, redo moves to 2
                            // and replays step 2 with direction 1. A further press stops, because
                            // 3 is not below the size.
                            int refineIndex = refineTool.stepIndex;
                            if (refineIndex + 1 < refineTool.steps.size()) {
                                refineTool.stepIndex++;
                                RefineTool.Step step = refineTool.steps.get(refineTool.stepIndex);
                                refineTool.applyStep(step.startX, step.startY, step.endX, step.endY, step.radius, 1);
                                break;
                            }
                        }
                        break;
                    case 2:
                        EnhanceTool enhanceTool = this.enhanceTool;
                        if (enhanceTool != null && enhanceTool.currentIndex < enhanceTool.lastIndex) {
                            // Any pending change is committed before moving through the files.
                            enhanceTool.commitPending();
                            int enhanceIndex = enhanceTool.currentIndex;
                            // Java evaluates arguments left to right, so the assignment in the
                            // second argument has already advanced currentIndex when the file name
                            // is built. From index 2, this asks for tool_3.png with indexes 2 and
                            // 3.
                            HistoryImageLoader.load(enhanceIndex, enhanceTool.currentIndex = enhanceIndex + 1, StringHelper.appendAndBuild(StringHelper.newBuilder("tool_"), enhanceTool.currentIndex, ".png"), enhanceTool, enhanceTool.activity);
                            break;
                        }
                        break;
                    case 3:
                        HeightTool heightTool = this.heightTool;
                        if (heightTool != null) {
                            int heightIndex = heightTool.currentIndex;
                            int heightSavedIndex = heightTool.savedIndex;
                            // Redo goes ahead only while currentIndex equals savedIndex and is
                            // below lastIndex. If a change is pending, the press commits it
                            // instead and returns.
                            if (heightIndex == heightSavedIndex && heightIndex < heightTool.lastIndex) {
                                if (!heightTool.hasPendingChange) {
                                    // Rebuild the stretched image from the recorded step: part above, scaled section, part below
                                    HeightTool.Step step = heightTool.steps.get(heightSavedIndex);
                                    // Example: result 1200 rows, previousOffset 100, offset 50,
                                    // sectionTop 400, sectionHeight 300. The upper piece is rows
                                    // 100 to 399 and the section is rows 400 to 699. The lower
                                    // piece is 400 rows from row 700, since 1200 - 400 - 300 - 100
                                    // = 400.
                                    Bitmap upperBitmap = step.sectionTop > step.previousOffset ? Bitmap.createBitmap(heightTool.resultBitmap, 0, step.previousOffset, heightTool.sourceBitmap.getWidth(), step.sectionTop - step.previousOffset) : null;
                                    Bitmap sectionBitmap = Bitmap.createBitmap(heightTool.resultBitmap, 0, step.sectionTop, heightTool.sourceBitmap.getWidth(), step.sectionHeight);
                                    int height = heightTool.resultBitmap.getHeight();
                                    int sectionTop = step.sectionTop;
                                    int sectionHeight = step.sectionHeight;
                                    Bitmap lowerBitmap = null;
                                    if (height - sectionTop - sectionHeight - step.previousOffset > 0) {
                                        lowerBitmap = Bitmap.createBitmap(heightTool.resultBitmap, 0, sectionTop + sectionHeight, heightTool.sourceBitmap.getWidth(), heightTool.resultBitmap.getHeight() - step.sectionTop - step.sectionHeight - step.previousOffset);
                                    }
                                    // The section is resized to sectionHeight - 2 * (offset -
                                    // previousOffset); in the example the shift is -50, so 300
                                    // rows become 400.
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(sectionBitmap, heightTool.sourceBitmap.getWidth(), step.sectionHeight - ((step.offset - step.previousOffset) * 2), true);
                                    sectionBitmap.recycle();
                                    // offsetY takes the step's offset, and the section's top and
                                    // height follow the shift. In the example the top becomes 400
                                    // - 50 = 350 and the height 300 + 100 = 400.
                                    int offset = heightTool.offsetY = step.offset;
                                    int stepTop = step.sectionTop;
                                    int shift = offset - step.previousOffset;
                                    heightTool.sectionTop = stepTop + shift;
                                    heightTool.sectionHeight = step.sectionHeight - shift * 2;
                                    // The three pieces were already copied out of resultBitmap, so
                                    // clearing the canvas before redrawing does not lose them.
                                    heightTool.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                    if (upperBitmap != null) {
                                        // The upper piece goes at y = offset, covering rows 50 to
                                        // 349 in the example. The section follows at 350 to 749
                                        // and the lower piece at 750 to 1149, leaving 50 clear
                                        // rows at each end of 1200.
                                        heightTool.canvas.drawBitmap(upperBitmap, 0.0f, step.offset, null);
                                        upperBitmap.recycle();
                                    }
                                    heightTool.canvas.drawBitmap(scaledBitmap, 0.0f, heightTool.sectionTop, null);
                                    scaledBitmap.recycle();
                                    if (lowerBitmap != null) {
                                        heightTool.canvas.drawBitmap(lowerBitmap, 0.0f, heightTool.sectionTop + heightTool.sectionHeight, null);
                                        lowerBitmap.recycle();
                                    }
                                    heightTool.imageView.invalidate();
                                    // Both indexes advance together, since this redo completes at
                                    // once instead of waiting for a file load.
                                    heightTool.savedIndex++;
                                    heightTool.currentIndex++;
                                    ViewGroup overlayLayout = heightTool.overlayLayout;
                                    float overlayTop = heightTool.overlayTop;
                                    float scaledTop = heightTool.sectionTop;
                                    // The overlay and section view track the new section in screen
                                    // pixels: bitmap rows times the view's minimum scale, shifted
                                    // by overlayTop less handleOffset. At scale 0.5, a top of 350
                                    // becomes 175 plus that shift.
                                    overlayLayout.setTranslationY(heightTool.imageView.getCalculatedMinScale() * scaledTop + overlayTop - heightTool.handleOffset);
                                    ViewGroup.LayoutParams layoutParams = heightTool.sectionView.getLayoutParams();
                                    float scaledHeight = heightTool.sectionHeight;
                                    layoutParams.height = (int) (heightTool.imageView.getCalculatedMinScale() * scaledHeight);
                                    heightTool.sectionView.requestLayout();
                                    break;
                                } else {
                                    heightTool.commitPending();
                                    return;
                                }
                            }
                        }
                        break;
                    case 4:
                        WaistTool waistTool = this.waistTool;
                        if (waistTool != null) {
                            int waistIndex = waistTool.currentIndex;
                            // Same gate as height: currentIndex must equal savedIndex and be below
                            // lastIndex, and a pending change is committed instead of moving.
                            if (waistIndex == waistTool.savedIndex && waistIndex < waistTool.lastIndex) {
                                if (!waistTool.hasPendingChange) {
                                    HistoryImageLoader.load(waistIndex, waistTool.currentIndex = waistIndex + 1, StringHelper.appendAndBuild(StringHelper.newBuilder("tool_"), waistTool.currentIndex, ".png"), waistTool, waistTool.activity);
                                    break;
                                } else {
                                    waistTool.commitPending();
                                    break;
                                }
                            }
                        }
                        break;
                    case 5:
                        HipsTool hipsTool = this.hipsTool;
                        if (hipsTool != null) {
                            int hipsIndex = hipsTool.currentIndex;
                            if (hipsIndex == hipsTool.savedIndex && hipsIndex < hipsTool.lastIndex) {
                                if (!hipsTool.hasPendingChange) {
                                    // The first argument is read before the second reassigns
                                    // currentIndex, so it is still the old index, and the name
                                    // uses the new one.
                                    HistoryImageLoader.load(hipsTool.currentIndex, hipsTool.currentIndex = hipsIndex + 1, StringHelper.appendAndBuild(StringHelper.newBuilder("tool_"), hipsTool.currentIndex, ".png"), hipsTool, hipsTool.activity);
                                    break;
                                } else {
                                    hipsTool.commitPending();
                                    return;
                                }
                            }
                        }
                        break;
                    case 6:
                        SkinColorTool skinColorTool = this.skinColorTool;
                        if (skinColorTool != null) {
                            int skinIndex = skinColorTool.currentIndex;
                            // Skin redo has no savedIndex gate and nothing pending to commit; it
                            // loads the next .jpg file.
                            if (skinIndex < skinColorTool.lastIndex) {
                                HistoryImageLoader.load(skinIndex, skinColorTool.currentIndex = skinIndex + 1, StringHelper.appendAndBuild(StringHelper.newBuilder("tool_"), skinColorTool.currentIndex, ".jpg"), skinColorTool, skinColorTool.activity);
                                break;
                            }
                        }
                        break;
                    default:
                        // In NONE mode, redo moves savedPosition up at once and loads main_ for
                        // the new index. From 2 with limit 4, it asks for main_3.png;
                        // historyPosition follows only in onHistoryLoaded.
                        int position = this.savedPosition;
                        if (position < this.historyLimit) {
                            HistoryImageLoader.load(position, this.savedPosition = position + 1, this.filePrefix + this.savedPosition + this.imageExtension, this, this);
                            break;
                        }
                        break;
                }
                return;
            case R.id.btnSave:
                // Nothing is written unless the user confirms; SaveConfirmListener receives the
                // answer.
                new ConfirmDialog(this).show(getString(R.string.are_you_sure_you_want_to_save), new SaveConfirmListener(this));
                return;
            // Undo mirrors redo with lower bounds. Enhance, skin and the main history rebuild
            // index 0 in memory instead of loading a file for it.
            case R.id.btnUndo:
                switch (this.mode.ordinal()) {
                    case 1:
                        RefineTool refineTool = this.refineTool;
                        if (refineTool != null) {
                            int refineIndex = refineTool.stepIndex;
                            // The step at stepIndex is replayed with direction -1 before the index
                            // drops, so undo reverses the newest applied step; at -1 nothing is
                            // left to undo.
                            if (refineIndex > -1) {
                                RefineTool.Step step = refineTool.steps.get(refineIndex);
                                refineTool.applyStep(step.startX, step.startY, step.endX, step.endY, step.radius, -1);
                                refineTool.stepIndex--;
                                break;
                            }
                        }
                        break;
                    case 2:
                        EnhanceTool enhanceTool = this.enhanceTool;
                        if (enhanceTool != null) {
                            enhanceTool.commitPending();
                            int enhanceIndex = enhanceTool.currentIndex;
                            // Going from 1 to 0 is handled in place: the original is drawn over
                            // the tool's canvas and both indexes are set to 0, so no tool_0 file
                            // is read. Higher indexes load the previous file.
                            if (enhanceIndex >= 1) {
                                if (enhanceIndex > 1) {
                                    HistoryImageLoader.load(enhanceIndex, enhanceTool.currentIndex = enhanceIndex - 1, StringHelper.appendAndBuild(StringHelper.newBuilder("tool_"), enhanceTool.currentIndex, ".png"), enhanceTool, enhanceTool.activity);
                                    break;
                                } else {
                                    enhanceTool.currentIndex = 0;
                                    enhanceTool.savedIndex = 0;
                                    enhanceTool.canvas.drawBitmap(enhanceTool.originalBitmap, 0.0f, 0.0f, null);
                                    enhanceTool.imageView.setImageBitmap(enhanceTool.resultBitmap);
                                    break;
                                }
                            }
                        }
                        break;
                    case 3:
                        HeightTool heightTool = this.heightTool;
                        if (heightTool != null) {
                            heightTool.commitPending();
                            int heightIndex = heightTool.currentIndex;
                            // Height, waist and hips undo first commit any pending change, then
                            // move only when currentIndex equals savedIndex and is above 0.
                            if (heightIndex == heightTool.savedIndex && heightIndex > 0) {
                                // The name uses currentIndex + 1 after the decrement, which is the
                                // index being left. From 3, this loads tool_3.png with indexes 3
                                // and 2; a redo from 2 loads the same tool_3.png.
                                HistoryImageLoader.load(heightTool.currentIndex, heightTool.currentIndex = heightIndex - 1, StringHelper.newBuilder("tool_").append(heightTool.currentIndex + 1).append(".png").toString(), heightTool, heightTool.activity);
                                break;
                            }
                        }
                        break;
                    case 4:
                        WaistTool waistTool = this.waistTool;
                        if (waistTool != null) {
                            waistTool.commitPending();
                            int waistIndex = waistTool.currentIndex;
                            if (waistIndex == waistTool.savedIndex && waistIndex > 0) {
                                HistoryImageLoader.load(waistTool.currentIndex, waistTool.currentIndex = waistIndex - 1, StringHelper.newBuilder("tool_").append(waistTool.currentIndex + 1).append(".png").toString(), waistTool, waistTool.activity);
                                break;
                            }
                        }
                        break;
                    case 5:
                        HipsTool hipsTool = this.hipsTool;
                        if (hipsTool != null) {
                            hipsTool.commitPending();
                            int hipsIndex = hipsTool.currentIndex;
                            if (hipsIndex == hipsTool.savedIndex && hipsIndex > 0) {
                                HistoryImageLoader.load(hipsTool.currentIndex, hipsTool.currentIndex = hipsIndex - 1, StringHelper.newBuilder("tool_").append(hipsTool.currentIndex + 1).append(".png").toString(), hipsTool, hipsTool.activity);
                                break;
                            }
                        }
                        break;
                    case 6:
                        SkinColorTool skinColorTool = this.skinColorTool;
                        if (skinColorTool != null) {
                            int skinIndex = skinColorTool.currentIndex;
                            // At index 1 the mask canvas is cleared and layer 1 redrawn, which
                            // stands for index 0 without reading a file.
                            if (skinIndex >= 1) {
                                if (skinIndex > 1) {
                                    HistoryImageLoader.load(skinIndex, skinColorTool.currentIndex = skinIndex - 1, StringHelper.appendAndBuild(StringHelper.newBuilder("tool_"), skinColorTool.currentIndex, ".jpg"), skinColorTool, skinColorTool.activity);
                                    break;
                                } else {
                                    skinColorTool.currentIndex = 0;
                                    skinColorTool.savedIndex = 0;
                                    skinColorTool.maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                    skinColorTool.layers[1].invalidateSelf();
                                    break;
                                }
                            }
                        }
                        break;
                    default:
                        int position = this.savedPosition;
                        // Index 0 is the unedited image and has no file, so stepping from 1 to 0
                        // copies originalBitmap instead of loading; at 0 nothing happens.
                        if (position <= 1) {
                            if (position == 1) {
                                int firstPosition = position - 1;
                                this.savedPosition = firstPosition;
                                this.historyPosition = firstPosition;
                                this.currentBitmap.recycle();
                                // A copy is used because currentBitmap is recycled whenever it is
                                // replaced, and recycling originalBitmap itself would lose index
                                // 0.
                                Bitmap restoredBitmap = this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                this.currentBitmap = restoredBitmap;
                                this.binding.imageView.setImageBitmap(restoredBitmap);
                                this.binding.imageView.resetZoom();
                                break;
                            }
                        } else {
                            // Above 1, savedPosition drops at once and main_ for the lower index
                            // is loaded; from 3 it asks for main_2.png.
                            HistoryImageLoader.load(position, this.savedPosition = position - 1, this.filePrefix + this.savedPosition + this.imageExtension, this, this);
                            break;
                        }
                        break;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Order matters: updateToolButtons, applyHistoryStep and onClick switch on ordinals 1 to 6, so
     * adding or moving a constant changes which branch each mode reaches. NONE must stay at 0,
     * which reaches only the default branches.
     */
    public enum EditMode {
        NONE,
        REFINE,
        ENHANCE,
        HEIGHT,
        WAIST,
        HIPS,
        SKIN_COLOR
    }
}
