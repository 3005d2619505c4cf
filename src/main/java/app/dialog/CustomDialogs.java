/*
 * Builds a fragment around the variant-0 alert of DurationDialogFactory, which has a title, a
 * message and an OK button. It is dimmed to 0.8, and cancel and touch-outside are switched off, so
 * only the button closes it.
 */
package app.dialog;

import androidx.annotation.StyleRes;

public class CustomDialogs {

    public static CustomDialogFragment createFragment(@StyleRes int dialogStyle, ValueCallback<Integer> callback) {

        CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(dialogStyle);
        builder.dimAmount = 0.8f;
        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;
        builder.dialogFactory = new DurationDialogFactory(dialogStyle, callback, 0);
        return builder.build();
    }

}
