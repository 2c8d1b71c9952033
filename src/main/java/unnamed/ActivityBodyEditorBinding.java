/*
 * Binding for the body editor layout. Its constructor receives the layout's root view, passes it
 * to ViewDataBinding, and looks up each named child once by id into a final field. The public
 * single-View constructor is the shape BaseActivity's reflective construction needs.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.norbevel.skinnyapp.R;
import com.norbevel.skinnyapp.view.HideOverlayView;
import com.norbevel.skinnyapp.view.MainMenuView;
import com.norbevel.skinnyapp.view.ScaleImageView;
import com.norbevel.skinnyapp.view.SeekBarLayout;
import com.norbevel.skinnyapp.view.SkinColorView;

public class ActivityBodyEditorBinding extends ViewDataBinding {
    /**
     * Typed as the app's own view classes, so callers reach their listener and mode setters
     * without casts.
     */
    public final ScaleImageView imageView;
    public final HideOverlayView hideOverlayView;
    public final MainMenuView mainMenu;
    public final SkinColorView skinColorView;
    public final SeekBarLayout seekBarLayout;
    public final TextView tvToolTitle;
    public final ImageView colorPreview;
    public final ImageView btnDraw;
    public final ImageView btnEraser;
    /**
     * Views used only through the plain View API are typed as View.
     */
    public final View btnBack;
    public final View btnSave;
    public final View btnCancel;
    public final View btnDone;
    public final View btnUndo;
    public final View btnRedo;
    public final View hintView;
    public final View toolBar;
    public final View headerLayout;
    public final View optionsLayout;

    /**
     * Lookups search only beneath root, which under BaseActivity is the content frame's first
     * child.
     */
    public ActivityBodyEditorBinding(View root) {
        super(root);
        // findViewById returns null for an id the root does not contain, so any of these fields
        // can be null if the layout lacks that view.
        this.imageView = root.findViewById(R.id.imageView);
        this.hideOverlayView = root.findViewById(R.id.hideOverlayView);
        this.mainMenu = root.findViewById(R.id.mainMenu);
        this.skinColorView = root.findViewById(R.id.skinColorView);
        this.seekBarLayout = root.findViewById(R.id.seekBarLayout);
        this.tvToolTitle = root.findViewById(R.id.tvToolTitle);
        this.colorPreview = root.findViewById(R.id.colorPreview);
        this.btnDraw = root.findViewById(R.id.btnDraw);
        this.btnEraser = root.findViewById(R.id.btnEraser);
        this.btnBack = root.findViewById(R.id.btnBack);
        this.btnSave = root.findViewById(R.id.btnSave);
        this.btnCancel = root.findViewById(R.id.btnCancel);
        this.btnDone = root.findViewById(R.id.btnDone);
        this.btnUndo = root.findViewById(R.id.btnUndo);
        this.btnRedo = root.findViewById(R.id.btnRedo);
        this.hintView = root.findViewById(R.id.hintView);
        this.toolBar = root.findViewById(R.id.toolBar);
        this.headerLayout = root.findViewById(R.id.headerLayout);
        this.optionsLayout = root.findViewById(R.id.optionsLayout);
    }
}
