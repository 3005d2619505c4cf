/*
 * A full-screen dialog that drops down a menu for switching the editor between Free, Collage,
 * Poster and Splicing modes. The constructor copies the launch parameters and theme into fields.
 * onCreate sizes the window, wires the rows and buttons to onClick, marks the current mode, starts
 * the slide and fade animators and applies the theme colours. onClick does one of two things. It
 * closes the menu when the tap lands outside the rows, the chosen mode is already current, or a
 * check refuses the switch. Otherwise it relaunches the editor through PhotoEditorLauncher with
 * the same images and parameters plus the new mode name, then finishes the hosting activity.
 */
package app.editor.ui2;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.editor.EditorCallback;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import app.editor.util.DimensionUtils;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.util.ArrayList;
import java.util.List;

public class TypeSwitchDialog extends Dialog implements View.OnClickListener {
    /**
     * The constructor fills this list by clearing it and adding the caller's elements, so later
     * changes to the caller's list do not reach the relaunch.
     */
    public ArrayList<Uri> imageUris = new ArrayList<>();
    /**
     * The constructor always overwrites this with either WHITE or DEFAULT. onCreate compares it
     * against DEFAULT to decide on restyling, and onClick passes it on as the next editor's style.
     */
    public String themeName = "Default";
    public String subtitle;
    public String firstTag;
    public String secondTag;
    public String thirdTag;
    public String fourthTag;
    public String fifthTag;
    /**
     * Passed unchanged to canSwitchType and to the launcher. The constructor always sets it, so -1
     * is only the field's starting value.
     */
    public int maxCount = -1;
    /**
     * Consulted only on a mode switch, where it is notified before the new editor is launched.
     */
    public TypeSwitchListener listener;
    public EditorCallback.CropMode editorType;
    public AppCompatImageView anchorView;
    public String editorSource = "photoEditor";
    public LayoutInflater inflater;
    public Activity activity;
    public View rootView;
    public AppCompatImageView freeButton;
    public AppCompatImageView collageButton;
    public AppCompatImageView posterButton;
    public LinearLayout freeLayout;
    public LinearLayout collageLayout;
    public LinearLayout parentLayout;
    public LinearLayout typeSwitchLayout;
    public AppCompatImageView collageImage;
    public AppCompatImageView freeImage;
    public AppCompatImageView splicingButton;
    public AppCompatTextView collageLabel;
    public AppCompatTextView freeLabel;
    public LinearLayout posterLayout;
    public LinearLayout splicingLayout;
    public AppCompatImageView posterIcon;
    public AppCompatImageView splicingIcon;
    public AppCompatTextView posterLabel;
    public AppCompatTextView splicingLabel;
    /**
     * Black unless the theme is WHITE, where it becomes the white-mode colour applied to every row
     * icon and label.
     */
    public int textColor = Color.BLACK;
    public boolean fromPhotos = false;


    /**
     * Declares no methods. onClick casts the stored listener to
     * PhotoEditorActivity.TypeSwitchHandler in order to call onTypeSwitch.
     */
    public interface TypeSwitchListener {
    }

    /**
     * Copies every parameter into fields before onCreate runs, because onCreate and onClick read
     * only the fields. The five tag strings, subtitle and maxCount are not interpreted here; they
     * are forwarded to DimensionUtils and to the launcher builder under the builder's own field
     * names.
     */
    public TypeSwitchDialog(Activity activity, List<Uri> imageUris, EditorCallback.CropMode editorType, AppCompatImageView anchorView, EditorCallback.BackgroundColor backgroundColor, String editorSource, String firstTag, String secondTag, String thirdTag, String fourthTag, String fifthTag, int maxCount, String subtitle, boolean fromPhotos) {
        super(activity, R.style.EditorThemeDialog);
        this.activity = activity;
        this.editorSource = editorSource;
        this.firstTag = firstTag;
        this.secondTag = secondTag;
        this.subtitle = subtitle;
        this.thirdTag = thirdTag;
        this.fourthTag = fourthTag;
        this.fifthTag = fifthTag;
        this.maxCount = maxCount;
        this.fromPhotos = fromPhotos;

        this.imageUris.clear();
        this.imageUris.addAll(imageUris);
        this.editorType = editorType;
        this.anchorView = anchorView;

        // Any value other than WHITE, including null, is treated as DEFAULT.
        if (backgroundColor == EditorCallback.BackgroundColor.WHITE) {
            themeName = "WHITE";
        } else {
            themeName = "DEFAULT";
        }
        if (backgroundColor == EditorCallback.BackgroundColor.WHITE) {
            textColor = activity.getResources().getColor(R.color.editor_white_mode_color);
            activity.getResources().getColor(R.color.editor_white);
        }
        inflater = LayoutInflater.from(activity);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the window size set below determines the dialog's extent.
        rootView = inflater.inflate(R.layout.editor_popup_type_switch, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Width and height are the full display size in pixels. Together with zero decor padding
        // and top gravity, this makes the dialog cover the screen with its content starting at the
        // top edge.
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        window.getDecorView().setPadding(0, 0, 0,0);
        window.setGravity(Gravity.TOP);
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        // ColorDrawable(0) is fully transparent, so only the inflated views are visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        collageButton = rootView.findViewById(R.id.editor_type_switch_collage);
        freeButton = rootView.findViewById(R.id.editor_type_switch_free);
        collageLayout = rootView.findViewById(R.id.ll_type_switch_collage);
        freeLayout = rootView.findViewById(R.id.ll_type_switch_free);
        typeSwitchLayout = rootView.findViewById(R.id.ll_type_switch);
        parentLayout = rootView.findViewById(R.id.ll_type_switch_parent);
        posterLayout = rootView.findViewById(R.id.ll_type_switch_poster);
        splicingLayout = rootView.findViewById(R.id.ll_type_switch_splicing);
        posterButton = rootView.findViewById(R.id.editor_type_switch_poster);
        collageImage = rootView.findViewById(R.id.iv_type_switch_collage);
        collageLabel = rootView.findViewById(R.id.tv_type_switch_collage);
        freeImage = rootView.findViewById(R.id.iv_type_switch_free);
        freeLabel = rootView.findViewById(R.id.tv_type_switch_free);
        posterIcon = rootView.findViewById(R.id.iv_type_switch_poster);
        posterLabel = rootView.findViewById(R.id.tv_type_switch_poster);
        splicingIcon = rootView.findViewById(R.id.iv_type_switch_splicing);
        splicingLabel = rootView.findViewById(R.id.tv_type_switch_splicing);
        splicingButton = rootView.findViewById(R.id.editor_type_switch_splicing);
        // The outer and inner container layouts are wired as well, so a tap that misses every row
        // still reaches onClick and closes the dialog.
        parentLayout.setOnClickListener(this);
        collageButton.setOnClickListener(this);
        freeButton.setOnClickListener(this);
        posterButton.setOnClickListener(this);
        collageLayout.setOnClickListener(this);
        freeLayout.setOnClickListener(this);
        typeSwitchLayout.setOnClickListener(this);
        posterLayout.setOnClickListener(this);
        splicingLayout.setOnClickListener(this);
        // Makes exactly one of the four mode buttons visible, the one for the current mode. With a
        // null mode, or any mode outside these four, every button keeps the visibility set by its
        // layout.
        if (editorType != null) {
            if (editorType == EditorCallback.CropMode.Free) {
                freeButton.setVisibility(View.VISIBLE);
                collageButton.setVisibility(View.INVISIBLE);
                posterButton.setVisibility(View.INVISIBLE);
                splicingButton.setVisibility(View.INVISIBLE);
            } else if (editorType == EditorCallback.CropMode.Collage) {
                freeButton.setVisibility(View.INVISIBLE);
                collageButton.setVisibility(View.VISIBLE);
                posterButton.setVisibility(View.INVISIBLE);
                splicingButton.setVisibility(View.INVISIBLE);
            } else if (editorType == EditorCallback.CropMode.Poster) {
                freeButton.setVisibility(View.INVISIBLE);
                collageButton.setVisibility(View.INVISIBLE);
                posterButton.setVisibility(View.VISIBLE);
                splicingButton.setVisibility(View.INVISIBLE);
            } else if (editorType == EditorCallback.CropMode.Splicing) {
                freeButton.setVisibility(View.INVISIBLE);
                collageButton.setVisibility(View.INVISIBLE);
                posterButton.setVisibility(View.INVISIBLE);
                splicingButton.setVisibility(View.VISIBLE);
            }
        }



        // The slide animator runs from -height to 0; for example, a 300 px menu starts 300 px
        // above its resting place. The two alpha animators run from 0 to 1 and from 0 to 0.9. All
        // three last 500 ms and start together, so they finish at the same moment.
        int height = activity.getResources().getDimensionPixelOffset(R.dimen.editor_popup_type_height);
        ValueAnimator va = ValueAnimator.ofFloat(-height, 0);
        va.addUpdateListener(new SlideAnimatorUpdater(this, height, true));
        va.addListener(new SlideAnimatorListener(this));

        ValueAnimator va1 = ValueAnimator.ofFloat(0.0f, 1.0f);
        va1.addUpdateListener(new AlphaUpdateListener(this));
        ValueAnimator va2 = ValueAnimator.ofFloat(0.0f, 0.9f);
        va2.addUpdateListener(new AlphaVisibilityListener(this, true));

        va.setDuration(500);
        va1.setDuration(500);
        va2.setDuration(500);

        va.start();
        va1.start();
        va2.start();


        // Under the WHITE theme, each row gets the white ripple background and its icon and label
        // take textColor.
        if (!"DEFAULT".equals(themeName)) {
            collageLayout.setBackground(getContext().getResources().getDrawable(R.drawable.editor_ripple_bg_white));
            freeLayout.setBackground(getContext().getResources().getDrawable(R.drawable.editor_ripple_bg_white));
            posterLayout.setBackground(getContext().getResources().getDrawable(R.drawable.editor_ripple_bg_white));
            splicingLayout.setBackground(getContext().getResources().getDrawable(R.drawable.editor_ripple_bg_white));
            collageImage.setColorFilter(textColor);
            collageLabel.setTextColor(textColor);
            freeImage.setColorFilter(textColor);
            freeLabel.setTextColor(textColor);
            posterIcon.setColorFilter(textColor);
            posterLabel.setTextColor(textColor);
            splicingIcon.setColorFilter(textColor);
            splicingLabel.setTextColor(textColor);
        }

        // For the collageSplicing source, the Poster and Free buttons are reused. They are hidden
        // when DimensionUtils reports firstTag as unlocked, and otherwise shown with the ic_ad
        // image. This runs after the current-mode visibility above and overrides it for these two
        // buttons.
        if ("collageSplicing".equals(editorSource)) {
            if (DimensionUtils.isUnlocked(activity, firstTag)) {
                posterButton.setVisibility(View.GONE);
                freeButton.setVisibility(View.GONE);
            } else  {
                posterButton.setImageResource(R.mipmap.ic_ad);
                freeButton.setImageResource(R.mipmap.ic_ad);
                posterButton.setVisibility(View.VISIBLE);
                freeButton.setVisibility(View.VISIBLE);
            }


            // Tints those two buttons white under the DEFAULT theme and black under WHITE.
            if ("DEFAULT".equals(themeName)) {
                posterButton.setColorFilter(Color.WHITE);
                freeButton.setColorFilter(Color.WHITE);
            } else {
                posterButton.setColorFilter(Color.BLACK);
                freeButton.setColorFilter(Color.BLACK);
            }

        }


    }


    @Override
    public void onClick(View v) {
        // Each mode has both a row layout id and a button id, so a tap on either one reaches the
        // same branch.
        int viewId = v.getId();
        if (viewId == R.id.editor_type_switch_collage || viewId == R.id.ll_type_switch_collage) {
            // Collage has no canSwitchType check. Choosing the current mode, or lacking an
            // activity or image list, just closes the dialog without a relaunch.
            if (activity == null || imageUris == null || editorType == EditorCallback.CropMode.Collage) {
                dismiss();
                return;
            }
            if (listener != null) {
                // The listener is told of the switch before the launch, while this activity is
                // still alive.
                PhotoEditorActivity.TypeSwitchHandler func = (PhotoEditorActivity.TypeSwitchHandler) listener;
                func.onTypeSwitch();
            }
            ArrayList<String> cutouts = new ArrayList<>();
            // Every branch gives the builder the same images and forwarded parameters; only
            // editorType differs. It is null for Collage and "Free", "Poster" or "Splicing" for
            // the others. requestCode and selectPosition are -1 in every branch.
            PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(activity);
            builder.requestCode = -1;
            builder.imageUris = imageUris;
            builder.savePath = null;
            builder.editorType = null;
            builder.editorStyle = themeName;
            builder.functionType = editorSource;
            builder.intentUri = firstTag;
            builder.sourceFrom = secondTag;
            builder.downloadTipContent = fourthTag;
            builder.removePromotion = false;
            builder.jumpAppTipTitle = thirdTag;
            builder.jumpAppIcon = maxCount;
            builder.intentAction = subtitle;
            builder.selectPosition = -1;
            builder.selectPath = null;
            // The order is launch, then dismiss, then finish. The dialog closes before its owning
            // activity finishes, and the new editor takes that activity's place.
            builder.launch();
            dismiss();
            activity.finish();
        } else if (viewId == R.id.editor_type_switch_free || viewId == R.id.ll_type_switch_free) {
            // Free and Poster are gated by canSwitchType, which is given the mode name. If it
            // refuses, the anchor's rotation is reset to 0 and the dialog closes before the
            // current-mode check below is reached.
            if (!DimensionUtils.canSwitchType(activity, editorSource, firstTag, secondTag, thirdTag, fourthTag, imageUris, fifthTag, maxCount, "Free", subtitle, fromPhotos)) {
                if (anchorView != null) {
                    anchorView.setRotation(0);
                }
                dismiss();
                return;
            }
            // Reached only after canSwitchType allows the switch. Choosing Free while already in
            // Free still ends here and only closes the dialog.
            if (activity == null || imageUris == null || editorType == EditorCallback.CropMode.Free) {
                dismiss();
                return;
            }
            if (listener != null) {
                PhotoEditorActivity.TypeSwitchHandler func = (PhotoEditorActivity.TypeSwitchHandler) listener;
                func.onTypeSwitch();
            }
            ArrayList<String> cutouts = new ArrayList<>();
            PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(activity);
            builder.requestCode = -1;
            builder.imageUris = imageUris;
            builder.savePath = null;
            builder.editorType = "Free";
            builder.editorStyle = themeName;
            builder.functionType = editorSource;
            builder.intentUri = firstTag;
            builder.sourceFrom = secondTag;
            builder.downloadTipContent = fourthTag;
            builder.removePromotion = false;
            builder.jumpAppTipTitle = thirdTag;
            builder.jumpAppIcon = maxCount;
            builder.intentAction = subtitle;
            builder.selectPosition = -1;
            builder.selectPath = null;
            builder.launch();
            dismiss();
            activity.finish();
        } else if (viewId == R.id.ll_type_switch || viewId == R.id.ll_type_switch_parent) {
            if (anchorView != null) {
                anchorView.setRotation(0);
            }
            dismiss();
        } else if (viewId == R.id.ll_type_switch_poster || viewId == R.id.editor_type_switch_poster) {
            if (!DimensionUtils.canSwitchType(activity, editorSource, firstTag, secondTag, thirdTag, fourthTag, imageUris, fifthTag, maxCount, "Poster", subtitle, fromPhotos)) {
                if (anchorView != null) {
                    anchorView.setRotation(0);
                }
                dismiss();
                return;
            }
            // As with Free, the permission check runs first, so a refused switch resets the anchor
            // even when Poster is already the current mode.
            if (activity == null || imageUris == null || editorType == EditorCallback.CropMode.Poster) {
                dismiss();
                return;
            }
            if (listener != null) {
                PhotoEditorActivity.TypeSwitchHandler func = (PhotoEditorActivity.TypeSwitchHandler) listener;
                func.onTypeSwitch();
            }
            ArrayList<String> cutouts = new ArrayList<>();
            PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(activity);
            builder.requestCode = -1;
            builder.imageUris = imageUris;
            builder.savePath = null;
            builder.editorType = "Poster";
            builder.editorStyle = themeName;
            builder.functionType = editorSource;
            builder.intentUri = firstTag;
            builder.sourceFrom = secondTag;
            builder.downloadTipContent = fourthTag;
            builder.removePromotion = false;
            builder.jumpAppTipTitle = thirdTag;
            builder.jumpAppIcon = maxCount;
            builder.intentAction = subtitle;
            builder.selectPosition = -1;
            builder.selectPath = null;
            builder.launch();
            dismiss();
            activity.finish();
        } else if (viewId == R.id.ll_type_switch_splicing || viewId == R.id.editor_type_switch_splicing) {
            // Like Collage, Splicing skips canSwitchType and checks only the activity, the image
            // list and the current mode.
            if (activity == null || imageUris == null || editorType == EditorCallback.CropMode.Splicing) {
                dismiss();
                return;
            }
            if (listener != null) {
                PhotoEditorActivity.TypeSwitchHandler func = (PhotoEditorActivity.TypeSwitchHandler) listener;
                func.onTypeSwitch();
            }
            ArrayList<String> cutouts = new ArrayList<>();
            PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(activity);
            builder.requestCode = -1;
            builder.imageUris = imageUris;
            builder.savePath = null;
            builder.editorType = "Splicing";
            builder.editorStyle = themeName;
            builder.functionType = editorSource;
            builder.intentUri = firstTag;
            builder.sourceFrom = secondTag;
            builder.downloadTipContent = fourthTag;
            builder.removePromotion = false;
            builder.jumpAppTipTitle = thirdTag;
            builder.jumpAppIcon = maxCount;
            builder.intentAction = subtitle;
            builder.selectPosition = -1;
            builder.selectPath = null;
            builder.launch();
            dismiss();
            activity.finish();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
