/*
 * Hosts SettingsAdapter in a RecyclerView inside a plain Activity and lays it out at 1080×1920 so
 * rows are bound. It checks the first row's title, description and badge, and that tapping the row
 * at position 2 starts FeedbackActivity with ui_mode 1.
 */
package settings.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The settings list shows its rows and a tapped row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAdapterTest {

    @Test
    public void rowsShowTheirTextsAndFeedbackRowOpensFeedback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new SettingsAdapter(activity));
        activity.setContentView(list);
        // A RecyclerView creates and binds its view holders during layout. Without an explicit
        // measure and layout, findViewHolderForAdapterPosition would find none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // The first row shows the fenvaro_location string as its title, keeps its description
        // visible and hides its badge with GONE.
        View saveRow = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(activity.getString(R.string.fenvaro_location),
                ((TextView) saveRow.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, saveRow.findViewById(R.id.tv_description).getVisibility());
        assertEquals(View.GONE, saveRow.findViewById(R.id.tv_badge).getVisibility());

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        // ui_mode 1 is the same extra FeedbackActivityTest launches the form with.
        assertEquals(1, started.getIntExtra("ui_mode", 0));
    }
}
