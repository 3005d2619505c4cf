/*
 * Shows five fixed settings rows in a RecyclerView and runs an action when a row is tapped, chosen
 * by the row's position. onCreateViewHolder inflates the row layout and wraps its four child views
 * in a PlayerHolder. onBindViewHolder fills those views from the matching Setting and makes the
 * holder the row's click listener.
 */
package settings.screen

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.player2.PlayerHolder
import net.fenvaro.android.xmlparser.PrivacyActivity
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity
import net.fenvaro.android.xmlparser.update.UpdateManager
import promotion.RateHelper
import videoeditor.trimmer.videoeffects.glitch.R
import androidx.viewbinding.ViewBindings

class SettingsAdapter(val activity: Activity): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Order matters: onClick maps positions 1–4 to privacy, feedback, rating and update, so
     * reordering rows shifts those actions; row 0 shows the public Movies directory path and has
     * no action.
     */
    val items = listOf(
        Setting(activity.getString(R.string.fenvaro_location), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).path, R.drawable.ic_save),
        Setting(activity.getString(R.string.fenvaro_setting_privacypolicy_title),"", R.drawable.ic_privacy_policy),
        Setting(activity.getString(R.string.fenvaro_feedback_and_suggestion_hint),"",  R.drawable.ic_feedback),
        Setting(activity.getString(R.string.rate_for_us),"", R.drawable.ic_rate_for_us),
        Setting(activity.getString(R.string.fenvaro_check_update),"" , R.drawable.ic_updates)

    )

    inner class SettingViewHolder(val binding: PlayerHolder): RecyclerView.ViewHolder(binding.primary as View), View.OnClickListener {

        override fun onClick(v: View) {
            // Position 0 and RecyclerView.NO_POSITION (-1, for a detached holder) match no branch,
            // so the tap does nothing.
            when (adapterPosition) {
                1 -> {
                    PrivacyActivity.start(activity, "", true)
                }
                2 -> {
                    val intent = Intent(activity, FeedbackActivity::class.java)
                    intent.putExtra("ui_mode", 1)
                    activity.startActivity(intent)
                }
                3 -> {
                    RateHelper.showRate(activity)
                }
                4 -> {
                    UpdateManager().checkInAppUpdate(activity)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_settings, parent, false)
        // missingId always names the child currently being looked up, so the exception reports the
        // first absent view; each lookup runs only if the one before it succeeded.
        var missingId = R.id.iv_icon
        val icon = ViewBindings.findChildViewById(view, R.id.iv_icon) as AppCompatImageView?
        if (icon != null) {
            missingId = R.id.tv_badge
            val badge = ViewBindings.findChildViewById(view, R.id.tv_badge) as AppCompatTextView?
            if (badge != null) {
                missingId = R.id.tv_description
                val description = ViewBindings.findChildViewById(view, R.id.tv_description) as AppCompatTextView?
                if (description != null) {
                    missingId = R.id.tv_title
                    val title = ViewBindings.findChildViewById(view, R.id.tv_title) as AppCompatTextView?
                    if (title != null) {
                        // The arguments go in as root, icon, badge, description and title;
                        // onBindViewHolder reads them back as primary, secondary, tertiary,
                        // quaternary and quinary.
                        return SettingViewHolder(
                            PlayerHolder(view as ConstraintLayout, icon, badge, description, title)
                        )
                    }
                }
            }
        }
        // Reached only when a lookup returned null; for example, a layout without tv_badge reports
        // that id's resource name.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns only SettingViewHolder.
        val item = holder as SettingViewHolder
        val data = items[position]

        // Each bind sets or hides every view and makes the holder the root's click listener, so a
        // recycled row keeps no stale state and onClick reads the current position.
        item.binding.let {
            (it.secondary as AppCompatImageView).setImageResource(data.icon)
            (it.quinary as AppCompatTextView).text = data.title

            if (TextUtils.isEmpty(data.desc)) {
                (it.quaternary as AppCompatTextView).visibility = View.GONE
            } else {
                (it.quaternary as AppCompatTextView).visibility = View.VISIBLE
                (it.quaternary as AppCompatTextView).text = data.desc
            }

            // The default count of -1, like 0, hides the badge; a count of 3 shows "3".
            if (data.count <= 0) {
                (it.tertiary as AppCompatTextView).visibility = View.GONE
            } else {
                (it.tertiary as AppCompatTextView).visibility = View.VISIBLE
                (it.tertiary as AppCompatTextView).text = data.count.toString()
            }

            (it.primary as View).setOnClickListener(item)
        }
    }


}
