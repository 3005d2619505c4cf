/*
 * Opens FeedbackActivity with ui_mode 1. Pressing send on an empty form puts an error on the text
 * field, starts nothing and keeps the form open. Once there is text, it starts a chooser wrapping
 * an ACTION_SEND intent that carries the trimmed text, and the form finishes.
 */
package net.fenvaro.android.xmlparser.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The feedback form hands the typed text to a sending app; an empty form asks for text first. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendHandsTheTextOnAndEmptyTextStays() {
        // setup() runs create, start and resume, so the layout's views exist for findViewById.
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent().putExtra("ui_mode", 1)).setup().get();
        EditText text = form.findViewById(R.id.et_feedback);
        form.findViewById(R.id.btn_feedback_send).performClick();
        assertNotNull(text.getError());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());

        // Leading and trailing spaces are added on purpose. The expected extra below has them
        // removed.
        text.setText("  the crop is slow ");
        form.findViewById(R.id.btn_feedback_send).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("the crop is slow", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(form.isFinishing());
    }
}
