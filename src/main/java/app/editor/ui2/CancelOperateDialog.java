/*
 * Shows a full-width, bottom-anchored dialog that asks the user to discard their work or back out.
 * The constructor picks colors from the mode, onCreate inflates the layout, places the window and
 * wires the click handlers, and onClick routes each tap. Callers must assign listener before the
 * discard button is tapped, or discard does nothing.
 */
package app.editor.ui2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.editor.EditorCallback;
import videoeditor.trimmer.videoeffects.glitch.R;

public class CancelOperateDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public LayoutInflater inflater;
    /**
     * With the default values below, a mode that is neither DEFAULT nor WHITE still gets
     * recolored, using black text on a white background.
     */
    public EditorCallback.BackgroundColor mode = EditorCallback.BackgroundColor.DEFAULT;
    public int textColor = 0xff000000;
    public int backgroundColor = 0xffffffff;
    public CancelListener listener;
    public View rootView;
    public AppCompatTextView discardButton;
    public LinearLayout cancelLayout;
    public AppCompatTextView cancelButton;

    /**
     * Colors are resolved here, before onCreate runs, because onCreate reads them when it styles
     * the views.
     */
    public CancelOperateDialog(Context context, EditorCallback.BackgroundColor mode) {
        super(context);
        this.context = context;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
        if (this.mode == EditorCallback.BackgroundColor.WHITE) {
            textColor = this.context.getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = this.context.getResources().getColor(R.color.editor_white);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.editor_dialog_cancel_operate, null);
        this.setContentView(rootView);
        //设置显示位置
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);//点外部dismiss
        // A transparent window background lets the inflated layout's own background and shape show
        // instead of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        discardButton = rootView.findViewById(R.id.editor_cancel_discard);
        discardButton.setOnClickListener(this);
        cancelButton = rootView.findViewById(R.id.editor_cancel);
        cancelButton.setOnClickListener(this);
        cancelLayout = rootView.findViewById(R.id.ll_cancel_operate);
        cancelLayout.setOnClickListener(this);
        // In DEFAULT mode the colors set in the layout XML are left untouched.
        if (mode != EditorCallback.BackgroundColor.DEFAULT) {
            cancelLayout.setBackgroundColor(backgroundColor);
            discardButton.setBackgroundColor(backgroundColor);
            cancelButton.setTextColor(textColor);
            cancelButton.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_cancel_discard) {
            // The dialog does not dismiss itself on discard, so the listener decides whether to
            // close it.
            if (listener != null) listener.onDiscard(this);
        } else if (id == R.id.editor_cancel) {
            dismiss();
        } else if (id == R.id.ll_cancel_operate) {
            dismiss();
        }
    }

    public interface CancelListener {
        void onDiscard(CancelOperateDialog dialog);
    }
}
