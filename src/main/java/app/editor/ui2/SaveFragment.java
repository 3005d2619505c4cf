/*
 * Shows the outcome of a save: a progress ring with a percentage, a preview of the saved item, a
 * grid of share targets limited to installed apps, and a banner ad. onCreate builds the target
 * list and its adapter, and onViewCreated binds views, attaches that adapter and applies the
 * editor's color style, so the two must run in that order. Code outside this class sets savedUri
 * and then calls showPreview or onSaveFailed, and both need the views bound. savedUri and the
 * saveFailed flag decide what the taps routed through onClick can do.
 */
package app.editor.ui2;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.activity.ZoomImageActivity;
import com.fenvaro.lib.photos.editor.widget.CircleProgressBar;
import com.fenvaro.lib.photos.editor.widget.MyGridLayoutManager;
import com.google.android.gms.ads.AdView;

import app.editor.adapter.ShareAdapter;
import app.editor.EditorCallback;
import app.editor.ShareItemListener;
import net.fenvaro.android.xmlparser.ads.AdsHelper;
import compat.ColorUtils;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves the root view, play button, home button and preview image by branching on
 * view id, and the instance is also set as the share adapter's listener in onCreate.
 */
public class SaveFragment extends Fragment implements ShareAdapter.ShareCallback, ShareItemListener, View.OnClickListener {
    public ImageView playButton;
    public ImageView savedImage;
    public RecyclerView shareList;
    public CircleProgressBar progressBar;
    public TextView statusText;
    public AppCompatImageView homeButton;
    /**
     * Read from the "save_type" argument, with 0 when there are no arguments; the value 1 adds one
     * extra share target that other types never show.
     */
    public int saveType;
    public String savingText;
    public EditorCallback callback;
    public FrameLayout adContainer;
    public AdView adView;
    /**
     * Set from outside this class; showPreview loads it, onClick passes it to the player, home and
     * zoom screens, and onSaveFailed deletes its content entry.
     */
    public Uri savedUri;
    public AppCompatImageView zoomIcon;
    public View maskingView;
    public EditorCallback.BackgroundColor styleType = EditorCallback.BackgroundColor.DEFAULT;
    /**
     * Black on white unless styleType is WHITE, which loads both from color resources; either way
     * they recolor views only when styleType is not DEFAULT.
     */
    public int foregroundColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    public LinearLayout contentLayout;
    public AppCompatTextView shareLabel;
    public View leftLine;
    public View rightLine;
    public List<ShareTarget> shareTargets;
    public ShareAdapter shareAdapter;
    public Toolbar toolbar;
    public ActivityOptions transitionOptions;
    /**
     * Set only by onSaveFailed and never cleared here, so after a failure the preview stays closed
     * to the zoom screen.
     */
    public boolean saveFailed = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // callback stays null when the result of getActivity() does not implement EditorCallback, so every
        // later use checks it first.
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            callback = (EditorCallback) activity;
        }
        Bundle args = getArguments();
        if (args != null) {
            saveType = args.getInt("save_type", 0);
        }
        Resources res = activity.getResources();
        // Insertion order is the grid order; each app target is kept only when its package-name
        // resource resolves to an installed package, so apps that are not installed never appear.
        shareTargets = new ArrayList<>();
        ShareTarget messengerTarget;
        // Arguments are icon, hex color, label string and package-name string; the package string
        // is also resolved here for the install check.
        messengerTarget = new ShareTarget(R.drawable.ic_share_messenger, "#00a3ff", R.string.editor_share_messenger, R.string.editor_share_packge_name_messenger);
        if (isPackageInstalled(res.getString(R.string.editor_share_packge_name_messenger))) {
            shareTargets.add(messengerTarget);
        }

        // With type 1 this target comes right after the first one when both are installed.
        if (saveType == 1) {
            ShareTarget youTargetTarget;
            youTargetTarget = new ShareTarget(R.drawable.ic_share_youtube, "#e53824", R.string.editor_share_youtube, R.string.editor_share_packge_name_youtube);
            if (isPackageInstalled(res.getString(R.string.editor_share_packge_name_youtube))) {
                shareTargets.add(youTargetTarget);
            }
        }
        ShareTarget facebookTarget;
        facebookTarget = new ShareTarget(R.drawable.ic_share_facebook, "#4267b2", R.string.editor_share_facebook, R.string.editor_share_packge_name_facebook);
        if (isPackageInstalled(res.getString(R.string.editor_share_packge_name_facebook))) {
            shareTargets.add(facebookTarget);
        }
        ShareTarget instagramTarget;
        instagramTarget = new ShareTarget(R.drawable.ic_share_ins, "#e22c7e", R.string.editor_share_instagram, R.string.editor_share_packge_name_instagram);
        if (isPackageInstalled(res.getString(R.string.editor_share_packge_name_instagram))) {
            shareTargets.add(instagramTarget);
        }

        ShareTarget whatsAppTarget;
        whatsAppTarget = new ShareTarget(R.drawable.ic_share_whatsapp, "#41e960", R.string.editor_share_whatsapp, R.string.editor_share_packge_name_whatsapp);
        if (isPackageInstalled(res.getString(R.string.editor_share_packge_name_whatsapp))) {
            shareTargets.add(whatsAppTarget);
        }

        ShareTarget lineTarget;
        lineTarget = new ShareTarget(R.drawable.ic_share_line, "#4ecd00", R.string.editor_share_line, R.string.editor_share_packge_name_line);
        if (isPackageInstalled(res.getString(R.string.editor_share_packge_name_line))) {
            shareTargets.add(lineTarget);
        }
        ShareTarget emailTarget;
        emailTarget = new ShareTarget(R.drawable.ic_share_email, "#e12e39", R.string.editor_share_email, R.string.editor_share_packge_name_email);
        if (isPackageInstalled(res.getString(R.string.editor_share_packge_name_email))) {
            shareTargets.add(emailTarget);
        }

        ShareTarget moreTarget;
        // The last entry uses 0 as its package resource and is added without any check, so the
        // list always holds at least this one entry.
        moreTarget = new ShareTarget(R.drawable.ic_share_more, "#787a7f", R.string.fenvaro_more_label, 0);
        shareTargets.add(moreTarget);

        // The adapter is built before any view exists; onViewCreated later attaches it to the grid
        // and sets its theme, even for DEFAULT.
        shareAdapter = new ShareAdapter(activity, shareTargets);
        shareAdapter.listener = this;

        savingText = activity.getString(R.string.saving_image);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup c, Bundle b) {
        View v = inflater.inflate(R.layout.editor_fragment_save, c, false);
        // A click listener on the root makes it clickable, so taps on empty areas are consumed
        // instead of reaching views beneath the fragment.
        v.setOnClickListener(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view hierarchy goes away while the fragment can live on, so the banner is destroyed
        // and both references cleared; onViewCreated makes a new banner next time.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opening the zoom screen hides the zoom icon, so returning to this fragment shows it
        // again.
        if (zoomIcon != null) {
            zoomIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        toolbar = v.findViewById(R.id.editor_save_toolBar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComponentActivity ctx = SaveFragment.this.getActivity();
                // When getActivity() yields null, a transaction on its fragment manager removes this fragment instead
                // of a back press.
                if (ctx != null) {
                    ctx.onBackPressed();
                } else {
                    FragmentManager fm = SaveFragment.this.getParentFragmentManager();
                    androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(SaveFragment.this);
                    ft.commit();
                }
            }
        });

        shareList = v.findViewById(R.id.editor_save_share_list);
        MyGridLayoutManager layoutManager = new MyGridLayoutManager(getContext(), 4);
        shareList.setLayoutManager(layoutManager);
        ((androidx.recyclerview.widget.SimpleItemAnimator) shareList.getItemAnimator()).setSupportsChangeAnimations(false);
        shareList.setAdapter(shareAdapter);

        statusText = v.findViewById(R.id.editor_save_text);
        progressBar = v.findViewById(R.id.editor_sava_progress);
        savedImage = v.findViewById(R.id.editor_saved_img);
        // With the max set to 100 below, progress values are percentages, matching this " 0%"
        // start text.
        statusText.setText(savingText + " 0%");
        playButton = v.findViewById(R.id.editor_save_video_play);
        playButton.setOnClickListener(this);
        progressBar.setMax(100);
        maskingView = v.findViewById(R.id.editor_save_masking);
        homeButton = v.findViewById(R.id.editor_saved_home);
        homeButton.setOnClickListener(this);
        adContainer = v.findViewById(R.id.editor_bannerAd);
        // The helper places the banner in adContainer and returns it, and the reference is kept so
        // onDestroyView can destroy it.
        adView = AdsHelper.getInstance().createBannerAd(requireContext(), adContainer, null);
        savedImage.setOnClickListener(this);
        zoomIcon = v.findViewById(R.id.iv_save_zoom_icon);
        contentLayout = (LinearLayout) v.findViewById(R.id.ll_save_fragment);
        shareLabel = (AppCompatTextView) v.findViewById(R.id.editor_save_share);
        leftLine = (View) v.findViewById(R.id.editor_save_left_line);
        rightLine = (View) v.findViewById(R.id.editor_save_right_line);

        // Without a callback styleType stays DEFAULT, so the themed block below is skipped.
        if (callback != null) {
            styleType = callback.getBackgroundColor();
        }

        // Only WHITE loads new colors; any other non-DEFAULT style still enters the block below
        // and paints with the field defaults, black foreground on white background.
        if (styleType == EditorCallback.BackgroundColor.WHITE) {
            foregroundColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        }
        shareAdapter.theme = styleType;
        if (styleType != EditorCallback.BackgroundColor.DEFAULT) {

            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                // SRC_ATOP paints foregroundColor over the icon's opaque pixels and keeps its
                // transparent areas, so the icon shape stays.
                navigationIcon.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
            }

            homeButton.setColorFilter(foregroundColor);
            contentLayout.setBackgroundColor(backgroundColor);
            shareLabel.setTextColor(getResources().getColor(R.color.editor_colorSaveShareView));
            int color = getResources().getColor(R.color.editor_white_save_line_color);
            leftLine.setBackgroundColor(color);
            rightLine.setBackgroundColor(color);
            maskingView.setBackgroundColor(foregroundColor);
            statusText.setTextColor(foregroundColor);
            progressBar.setPaintColor(getResources().getColor(R.color.editor_theme_color));
            progressBar.setDefaultColor(foregroundColor);
        }
    }

    /**
     * GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their data.
     * This returns false when getContext() is null, leaving only the "more" entry.
     */
    public final boolean isPackageInstalled(String packageName) {
        try {
            if (getContext() == null) {
                return false;
            }
            // getApplicationInfo throws NameNotFoundException for an unknown name, which is mapped
            // to false, so reaching the next line means the package was found.
            getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The action is this app's package name followed by the editor_video_action string, so it
        // resolves only to an activity declaring that joined action; the uri travels in the
        // "file_uri" extra.
        if (id == R.id.editor_save_video_play) {
            Context ctx = getContext();
            if (ctx != null && savedUri != null) {
                Intent i = new Intent();
                i.setAction(ctx.getPackageName() + ctx.getString(R.string.editor_video_action));
                i.putExtra("file_uri", savedUri);
                startActivity(i, null);
            }
        } else if (id == R.id.editor_saved_home) {
            if (callback != null) {
                // savedUri is handed to loadImage as it stands, even if it was never set.
                callback.loadImage(savedUri);
            }
        } else if (id == R.id.editor_saved_img) {
            // After a failure, or before savedUri is set, tapping the preview does nothing.
            // "zoomImage" names savedImage for the shared-element transition, and the request
            // code is 1.
            if (!saveFailed && savedUri != null) {
                zoomIcon.setVisibility(View.INVISIBLE);
                transitionOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(), savedImage, "zoomImage");
                Intent zoomIntent = new Intent(getActivity(), ZoomImageActivity.class);
                // The zoom screen receives the uri as a string under "savePath" and
                // styleType.toString() under "key_style_type".
                zoomIntent.putExtra("savePath", savedUri.toString());
                zoomIntent.putExtra("key_style_type", styleType.toString());
                startActivityForResult(zoomIntent, 1, transitionOptions.toBundle());
            }

        }
    }

    /**
     * Shows the failure image as an imageSize square and sets saveFailed, and stops there when f
     * is null. With a file it either opens the app settings, when neither storage permission is
     * granted, or deletes the file and its content entry, shows the failure toast and rescans the
     * path.
     */
    public final void onSaveFailed(int imageSize, File f) {
        zoomIcon.setVisibility(View.INVISIBLE);
        saveFailed = true;
        com.bumptech.glide.Glide.with(getActivity()).load(R.drawable.ic_photo_save_failed).override(imageSize, imageSize).centerCrop().into(savedImage);
        if (f == null) return;
        boolean hasWritePermission = ColorUtils.checkPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        boolean hasReadPermission = ColorUtils.checkPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        // hasWritePermission is reused to mean deletion may go ahead: either read or write access
        // is enough.
        if (hasWritePermission || hasReadPermission) {
            hasWritePermission = true;
        } else {
            // not granted, open app details
            android.content.Intent intent = new android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The settings screen is opened for this app's own package through a package: uri, and
            // this path deletes nothing and shows no toast.
            intent.setData(android.net.Uri.fromParts("package", getActivity().getApplicationContext().getPackageName(), null));
            startActivity(intent, null);
            hasWritePermission = false;
        }

        if (hasWritePermission) {
            try {
                // The result of the file delete is ignored; a SecurityException from either delete
                // shows its message, and the failure toast below still appears.
                f.delete();
                Context context = requireContext();
                if (context.getContentResolver() != null) {
                    getActivity().getContentResolver().delete(savedUri, null, null);
                }
            } catch (SecurityException ex) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();

            }
            Toast.makeText(getActivity(), getResources().getString(R.string.fenvaro_save_video_failed_dlg_title), Toast.LENGTH_SHORT).show();
            // The deleted path is rescanned so the media index reflects its removal; the
            // completion listener does nothing.
            MediaScannerConnection.scanFile(getActivity(), new String[]{f.getAbsolutePath()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        }
    }

    /**
     * Loads savedUri into savedImage as an imageSize square fit inside its bounds, with a
     * placeholder while loading, a thumbnail at 0.2 of that size first, and the failure image on
     * error; call it after savedUri is set and the view is bound.
     */
    public final void showPreview(int imageSize) {
        zoomIcon.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(getActivity()).load(this.savedUri).error(R.drawable.ic_photo_save_failed).placeholder(R.mipmap.icon_photo6).override(imageSize, imageSize).fitCenter().thumbnail(0.2f).into(savedImage);
    }

    /**
     * One grid entry; as a non-static inner class each instance holds a reference to its
     * SaveFragment, and a packageNameRes of 0 marks the entry without a package.
     */
    public class ShareTarget {
        public int iconRes;
        public String colorHex;
        public int labelRes;
        public int packageNameRes;
        public ShareTarget(int iconRes, String colorHex, int labelRes, int packageNameRes) {
            this.iconRes = iconRes;
            this.colorHex = colorHex;
            this.labelRes = labelRes;
            this.packageNameRes = packageNameRes;
        }
    }

}
