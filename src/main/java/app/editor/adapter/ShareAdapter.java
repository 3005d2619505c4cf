/*
 * Shows share targets in a row, four per screen width, each with an icon, a background color and a
 * label. Tapping an icon builds an ACTION_SEND intent for the URI saved by the SaveFragment
 * callback. For a fixed target, the intent is limited to that app's package if it is installed;
 * otherwise a toast is shown. The intent is then wrapped in a chooser and started from the
 * fragment.
 */
package app.editor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.editor.EditorCallback;
import app.editor.ui2.SaveFragment;
import videoeditor.trimmer.videoeffects.glitch.R;

public class ShareAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;

    public List<SaveFragment.ShareTarget> items;
    public Context context;
    public ShareCallback listener;

    /**
     * Read in the holder constructor, so it must be set before holders are created.
     */
    public EditorCallback.BackgroundColor theme = EditorCallback.BackgroundColor.DEFAULT;
    public int itemWidth;

    public ShareAdapter(Context context, List<SaveFragment.ShareTarget> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int w_screen = dm.widthPixels;
        // Integer division: a 1080 px screen gives 270 px per item, so four fit exactly.
        itemWidth = w_screen / 4;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ShareViewHolder myVH = (ShareViewHolder) holder;
        if (position != -1) {
            SaveFragment.ShareTarget shareTarget = items.get(position);
            if (shareTarget != null) {
                myVH.icon.setImageResource(shareTarget.iconRes);
                // colorHex must be a string that Color.parseColor accepts, such as "#RRGGBB", or
                // the call throws IllegalArgumentException.
                myVH.icon.setBackgroundColor(Color.parseColor(shareTarget.colorHex));
                myVH.label.setText(shareTarget.labelRes);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.editor_adapter_share_item, parent, false);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // The inflater filled in layout params from the parent; only the width is replaced.
        layoutParams.width = itemWidth;
        v.setLayoutParams(layoutParams);
        ShareViewHolder holder = new ShareViewHolder(v);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class ShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public TextView label;

        public ShareViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.editor_share_item_img);
            label = v.findViewById(R.id.editor_share_item_text);

            // Only the icon takes clicks, not the label or the rest of the cell.
            icon.setOnClickListener(this);

            if (theme != EditorCallback.BackgroundColor.DEFAULT) {
                label.setTextColor(context.getResources().getColor(R.color.editor_colorSaveShareView));
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != -1 && listener != null) {
                SaveFragment.ShareTarget shareTarget = items.get(position);
                // The listener must be the SaveFragment, since its context and saved URI drive the
                // share.
                SaveFragment fragment = (SaveFragment) listener;
                Context fragmentContext = fragment.getContext();
                // Without a context or a saved URI the tap does nothing.
                if (fragmentContext != null && fragment.savedUri != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, fragment.savedUri);
                    // The MIME type comes from the content resolver; when it reports none, the
                    // intent is built but no chooser is started.
                    String type = fragmentContext.getContentResolver().getType(fragment.savedUri);
                    // The "more" entry shares through the chooser without a fixed target app
                    if (shareTarget.iconRes != R.drawable.ic_share_more) {
                        String packageName = fragmentContext.getString(shareTarget.packageNameRes);
                        try {
                            // Throws NameNotFoundException when the package is not on the device,
                            // which shows a toast and ends the tap without sharing.
                            fragmentContext.getPackageManager().getApplicationInfo(packageName, 8192);
                            intent.setPackage(packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            Toast.makeText(fragmentContext, fragmentContext.getString(R.string.editor_app_not_install),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    if (type != null) {
                        intent.setType(type);
                        // The chooser is started even for a fixed target; with the package set,
                        // only that app's activities match.
                        fragment.startActivity(Intent.createChooser(intent,
                                fragmentContext.getString(R.string.fenvaro_whichShare)), null);
                    }
                }
            }
        }
    }

    public interface ShareCallback {
    }
}
