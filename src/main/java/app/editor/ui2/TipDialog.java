/*
 * Shows a confirm/cancel dialog whose colors, title, message, icon and ad label come from the
 * constructor arguments and are applied in onCreate. onCreate inflates the layout and wires both
 * buttons to onClick, which forwards each tap to the optional TipListener. When showIntent is set,
 * an icon-and-text row replaces the plain title row. The window is widened to 85% of the screen
 * width once the content is set.
 */
package app.editor.ui2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import videoeditor.trimmer.videoeffects.glitch.R;

public class TipDialog extends EditorDialog implements View.OnClickListener {
    /**
     * May be null, and then button taps do nothing. onClick never dismisses the dialog itself, so
     * closing it is left to the listener.
     */
    public TipListener listener;
    public TextView titleView;
    public TextView contentView;
    public AppCompatTextView okButton;
    public AppCompatTextView cancelButton;
    public View rootView;
    public String title = "";
    public Context context;
    public LayoutInflater inflater;
    public int backgroundColor;
    public LinearLayout tipContainer;
    public AppCompatImageView iconView;
    public int textColor;
    public String content = "";
    public boolean showIcon = false;
    public LinearLayout titleContainer;
    public LinearLayout intentTitleContainer;
    public AppCompatImageView intentIconView;
    public TextView intentTitleView;
    public boolean showIntent = false;
    public String intentText;
    /**
     * -1 means no icon was given, and onCreate then falls back to the collage icon.
     */
    public int intentIconRes;
    public AppCompatTextView adView;
    public boolean hideAd = false;

    public TipDialog(Context mContext, int bgColor, int textColor, String title, String content,
                     boolean showIcon, boolean showIntent, String intentText, int intentIconRes, boolean hideAd) {
        super(mContext);
        this.context = mContext;
        this.backgroundColor = bgColor;
        this.title = title;
        this.content = content;
        this.textColor = textColor;
        this.showIcon = showIcon;
        this.showIntent = showIntent;
        this.intentText = intentText;
        this.intentIconRes = intentIconRes;
        this.hideAd = hideAd;
        // A touch outside the dialog does not cancel it, so the buttons are the intended way out.
        setCanceledOnTouchOutside(false);
        // Kept so that onCreate can inflate the layout with the same context the dialog was built
        // with.
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_tip_cancel) {
            if (listener != null)
                listener.onCancel();
        } else if (id == R.id.btn_tip_ok) {
            if (listener != null)
                listener.onConfirm();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the width is set on the window at the end of onCreate
        // rather than taken from layout params.
        rootView = inflater.inflate(R.layout.editor_dialog_tip, null);
        setContentView(rootView);
        titleView = rootView.findViewById(R.id.tv_tip_title);
        cancelButton = rootView.findViewById(R.id.btn_tip_cancel);
        okButton = rootView.findViewById(R.id.btn_tip_ok);
        contentView = rootView.findViewById(R.id.tv_tip_content);
        tipContainer = rootView.findViewById(R.id.ll_tip);
        iconView = rootView.findViewById(R.id.iv_tip_icon);
        titleContainer = rootView.findViewById(R.id.ll_tip_title);
        intentTitleContainer = rootView.findViewById(R.id.ll_tip_intent_title);
        intentIconView = rootView.findViewById(R.id.iv_tip_intent_icon);
        intentTitleView = rootView.findViewById(R.id.tv_tip_intent_title);
        adView = rootView.findViewById(R.id.tv_tip_ad);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // The cancel label always comes from the platform's own string, not from an app resource.
        cancelButton.setText(android.R.string.cancel);
        if (showIcon) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        if (hideAd) {
            // INVISIBLE rather than GONE keeps the ad label's space, so the layout does not shift
            // when it is hidden.
            adView.setVisibility(View.INVISIBLE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }
        if (showIntent) {
            titleContainer.setVisibility(View.GONE);
            intentTitleContainer.setVisibility(View.VISIBLE);
            // A null or empty intentText falls back to the default resource name.
            if (TextUtils.isEmpty(intentText)) {
                intentTitleView.setText("" + context.getResources().getString(R.string.editor_go_other_app_name));
            } else {
                intentTitleView.setText("" + intentText);
            }
            if (intentIconRes != -1) {
                intentIconView.setImageResource(intentIconRes);
            } else {
                intentIconView.setImageResource(R.mipmap.ic_collage_icon);
            }
        } else {
            titleContainer.setVisibility(View.VISIBLE);
            intentTitleContainer.setVisibility(View.GONE);
        }

        contentView.setText("" + content);
        titleView.setText("" + title);
        // The title is set first and then replaced when it is null or empty, so the tooltip
        // resource shows in either case.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(context.getResources().getString(R.string.fenvaro_tooltip));
        }
        tipContainer.setBackgroundColor(backgroundColor);
        titleView.setTextColor(textColor);
        contentView.setTextColor(textColor);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        // For a screen 1080 px wide this gives 918 px. Only the width changes, and the height
        // stays whatever the window already had.
        params.width = (int) (widthPixels * 0.85f);
        window.setAttributes(params);
    }

    public interface TipListener {
        void onCancel();

        void onConfirm();
    }

}
