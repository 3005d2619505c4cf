package com.fenvaro.simplevideoplayer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RadioGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The speed dialog's buttons carry their speed in app:value; a button without one has none. */
@RunWith(RobolectricTestRunner.class)
public class ValueRadioButtonTest {

    @Test
    public void speedButtonsReadTheirValueFromTheLayout() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        RadioGroup group = (RadioGroup) LayoutInflater.from(context).inflate(R.layout.simple_layout_dialog_speed, null, false);
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            ValueRadioButton button = (ValueRadioButton) group.getChildAt(i);
            // Each label shows its value, which the activity turns into the playback speed.
            assertEquals(button.getValue() + "X", button.getText().toString());
            values.append(Float.parseFloat(button.getValue())).append(' ');
        }
        assertEquals("0.5 0.75 1.0 1.25 1.5 2.0 ", values.toString());

        assertNull(new ValueRadioButton(context).getValue());
    }
}
