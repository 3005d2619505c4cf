/*
 * Supplies a menu item's action view. onCreateActionView inflates a layout, keeps a reference to
 * its export button, and routes that button's clicks to an ActivityClickListener built around this
 * provider. setExportEnabled then toggles the same button from outside.
 */
package com.fenvaro.videoeditor.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import app.gallery.dialog.ActivityClickListener;

import androidx.core.view.ActionProvider;

import videoeditor.trimmer.videoeffects.glitch.R;

public class ButtonProvider extends ActionProvider {

    public AppCompatButton exportButton;
    public ProviderClickListener listener;

    public ButtonProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        // Each call inflates a fresh view with no parent and rebinds exportButton, so later calls
        // to setExportEnabled reach only the newest button.
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.layout_button_provider, null, false);
        exportButton = customView.findViewById(R.id.btn_export);
        exportButton.setOnClickListener(new ActivityClickListener(this));
        return customView;
    }

    public interface ProviderClickListener {
        void onClick(View view);
    }

    public void setExportEnabled(boolean enabled) {
        // Until onCreateActionView() has inflated the view, exportButton is null. The call then
        // does nothing, and the flag is not remembered.
        if (exportButton != null) exportButton.setEnabled(enabled);
    }
}
