/*
 * Builds a popup window as wide as the display, holding a color picker and a hue wheel. An
 * optional CustomColor sets their starting values, and the popup is restyled for the white editor
 * mode. The picker and the wheel report changes through PopupColorPickerListener and
 * PopupColorWheelListener, and each holds a reference back to this popup. The OK button passes
 * selectedColor to the callback before dismissing, while cancel only dismisses. The callback is
 * assigned after construction; if it is still null when OK is pressed, confirmation is skipped.
 */
package app.editor.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import app.editor.EditorCallback;

import app.editor.model.CustomColor;

import com.fenvaro.lib.photos.editor.widget.ColorPickerView;
import com.fenvaro.lib.photos.editor.widget.ColorWheelView;

import util.CutoutMath;

import videoeditor.trimmer.videoeffects.glitch.R;

public class ColorPopup extends PopupWindow implements View.OnClickListener {
    public LinearLayout colorBarLayout;
    public AppCompatImageView cancelButton, okButton;
    public ColorPickerView colorPicker;
    public View contentView;
    public Activity activity;
    public ColorWheelView colorWheel;
    public int popupWidth;
    /**
     * Value handed to onColorConfirmed; nothing in this class writes it, so it stays 0 unless it
     * is set from outside.
     */
    public int selectedColor;
    public CustomColor initialColor;
    public EditorCallback.BackgroundColor editorMode = EditorCallback.BackgroundColor.DEFAULT;
    public ColorCallback callback;
    /**
     * Tint for the OK and cancel icons. It stays black unless the constructor switches to the
     * white-mode color, and it is applied to the icons only in WHITE mode.
     */
    public int tintColor = Color.BLACK;

    /**
     * Color callback interface for notifying updated and confirmed colors
     */
    public interface ColorCallback {
        /**
         * Color updated callback
         */
        void onColorChanged(int color, CustomColor customColor);

        /**
         * Color confirmed callback
         */
        void onColorConfirmed(int color);
    }

    public ColorPopup(Activity activity, CustomColor customColor, EditorCallback.BackgroundColor editorMode) {
        super(activity);
        this.activity = activity;
        initialColor = customColor;
        this.editorMode = editorMode;
        // Width is the display width in pixels, read once here, so it does not follow later size
        // changes.
        popupWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        contentView = ((LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_color, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setWidth(popupWidth);
        // Height is a fixed 307 dp, converted to pixels for this activity's density.
        setHeight(CutoutMath.dpToPx(this.activity, 307.0F));
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.EditorColorPopupAnimStyle);
        colorBarLayout = contentView.findViewById(R.id.ll_color);
        cancelButton = contentView.findViewById(R.id.iv_color_cancel);
        okButton = contentView.findViewById(R.id.iv_color_ok);
        colorPicker = contentView.findViewById(R.id.color_picker);
        colorWheel = contentView.findViewById(R.id.color_wheel);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        colorPicker.setOnColorChangedListener(new PopupColorPickerListener(this));
        colorWheel.setOnColorChangedListener(new PopupColorWheelListener(this));
        // With a null CustomColor the picker and the wheel keep their own defaults; otherwise the
        // wheel gets the stored hue and the picker gets the whole color.
        if (initialColor != null) {
            colorWheel.setHue(initialColor.hue);
            colorPicker.setInit(initialColor);
        }
        // Only WHITE mode restyles the popup, changing the bar background and both icon tints;
        // every other mode keeps the layout's styling.
        if (this.editorMode == EditorCallback.BackgroundColor.WHITE) {
            tintColor = this.activity.getResources().getColor(R.color.editor_white_mode_color);
            int backgroundColor = this.activity.getResources().getColor(R.color.editor_white);
            colorBarLayout.setBackgroundColor(backgroundColor);
            okButton.setColorFilter(tintColor);
            cancelButton.setColorFilter(tintColor);
        }
    }

    /**
     * display popup window
     */
    public void show() {
        // Offsets are zero, so where the popup appears depends only on the gravity value passed.
        showAtLocation(contentView, 80, 0, 0);
    }

    @Override
    public void onClick(View view) {
        // Clicks on views other than the two buttons are ignored.
        final int id = view.getId();
        if (id == R.id.iv_color_cancel) {
            dismiss();
        } else if (id == R.id.iv_color_ok) {
            // The callback runs before dismiss, so the receiver gets the color while the popup is
            // still showing.
            if (callback != null)
                callback.onColorConfirmed(selectedColor);
            dismiss();
        }
    }
}
