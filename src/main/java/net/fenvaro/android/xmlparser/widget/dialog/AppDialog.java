package net.fenvaro.android.xmlparser.widget.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** The library's message dialog, in the app's theme. */
public class AppDialog extends AlertDialog {
    public AppDialog(Context context) {
        super(context);
    }
}
