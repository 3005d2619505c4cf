/*
 * Confirms delete and update prompts through one View.OnClickListener that holds a kind code and
 * three captured objects. Kinds 0 to 2 dismiss their CenteredDialog and then start deletion. The
 * detail fragment is asked for a delete request using the recycle-bin choice in a shared
 * BooleanRef. MediaListFragment chooses between trash and permanent removal, and between a
 * permission request on the items' URIs and a direct view-model call. RecycleBinFragment drops its
 * selected items. Kind 3 opens a store listing for the package named in an UpdateResult, or only
 * closes the dialog when no package name is given.
 */
package app.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.ui.widgets.CenteredDialog;
import app.gallery.dialog.MediaListFragment;
import app.util3.StorageHelper;

import album.ui.RecycleBinFragment;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import device.DeviceChecker;
import promotion.MarketHelper;

import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.update.UpdateResult;

import videoeditor.trimmer.videoeffects.glitch.R;

public final class UpdatePromptClickListener implements View.OnClickListener {
    // Selects which dialog action this listener performs; set by the constructor.
    public final int kind;

    /**
     * CenteredDialog for kinds 0 to 2, or the UpdateResult for kind 3.
     */
    public final Object first;

    /**
     * The owning fragment for kinds 0 to 2, or the Context used to start the store activity for
     * kind 3.
     */
    public final Object second;

    /**
     * BooleanRef for kind 0, the item list for kinds 1 and 2, or the AlertDialog for kind 3.
     */
    public final Object third;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                CenteredDialog centeredDialog = (CenteredDialog) this.first;
                GalleryDetailFragment galleryDetailFragment = (GalleryDetailFragment) this.second;
                BooleanRef booleanRef = (BooleanRef) this.third;
                int initialPage = GalleryDetailFragment.INITIAL_PAGE;
                Intrinsics.checkNotNullParameter(centeredDialog, "$dialog");
                Intrinsics.checkNotNullParameter(galleryDetailFragment, "this$0");
                Intrinsics.checkNotNullParameter(booleanRef, "$mThrow2RecycleBin");
                centeredDialog.dismiss();
                // element is read at click time, so it reflects the last change written by
                // CheckedStateListener kind 0 through the same reference.
                galleryDetailFragment.showDeleteDialogRequest(booleanRef.element);
                return;
            }
            case 1: {
                CenteredDialog centeredDialog = (CenteredDialog) this.first;
                MediaListFragment mediaListFragment = (MediaListFragment) this.second;
                List list = (List) this.third;
                int defaultColumns = MediaListFragment.DEFAULT_COLUMNS;
                Intrinsics.checkNotNullParameter(centeredDialog, "$dialog");
                Intrinsics.checkNotNullParameter(mediaListFragment, "this$0");
                Intrinsics.checkNotNullParameter(list, "$updateDataList");
                centeredDialog.dismiss();
                mediaListFragment.getDialogTitleView().setText(mediaListFragment.getString(R.string.fenvaro_waiting_deleting));
                // Under scoped storage, the items are copied into movedItems and their URIs go to
                // a permission request. Otherwise the view model acts on the list directly.
                if (StorageHelper.INSTANCE.isScopedStorage()) {
                    if (mediaListFragment.isDeleteConfirmChecked) {
                        // movedItems is cleared before the list is added, so it holds exactly this
                        // request's items and nothing left from an earlier one.
                        mediaListFragment.movedItems.clear();
                        mediaListFragment.movedItems.addAll(list);
                        mediaListFragment.requestTrashPermission(mediaListFragment.toUriList(mediaListFragment.movedItems));
                        return;
                    }
                    mediaListFragment.movedItems.clear();
                    mediaListFragment.movedItems.addAll(list);
                    mediaListFragment.requestDeletePermission(mediaListFragment.toUriList(mediaListFragment.movedItems), 16);
                    return;
                }
                // isDeleteConfirmChecked, set by CheckedStateListener kind 1, picks
                // moveMediaToTrash over dropMedia.
                if (mediaListFragment.isDeleteConfirmChecked) {
                    mediaListFragment.getActionViewModel().moveMediaToTrash(list);
                    return;
                } else {
                    mediaListFragment.getActionViewModel().dropMedia(list);
                    return;
                }
            }
            case 2: {
                CenteredDialog centeredDialog = (CenteredDialog) this.first;
                RecycleBinFragment recycleBinFragment = (RecycleBinFragment) this.second;
                List selectItems = (List) this.third;
                int none = RecycleBinFragment.NONE;
                Intrinsics.checkNotNullParameter(centeredDialog, "$dialog");
                Intrinsics.checkNotNullParameter(recycleBinFragment, "this$0");
                Intrinsics.checkNotNullParameter(selectItems, "$selectItems");
                centeredDialog.dismiss();
                recycleBinFragment.getDialogTitleView().setText(recycleBinFragment.getString(R.string.fenvaro_waiting_deleting));
                recycleBinFragment.getActionViewModel().dropMedia(selectItems);
                return;
            }
            // The default branch serves kind 3, the value set by the UpdateResult constructor.
            default: {
                UpdateResult updateResult = (UpdateResult) this.first;
                Context context = (Context) this.second;
                androidx.appcompat.app.AppCompatDialog dialog = (androidx.appcompat.app.AlertDialog) this.third;
                // TextUtils.isEmpty treats null and "" alike, so either one only dismisses the
                // dialog. A non-empty package name leaves the dialog open and opens a store page.
                if (!TextUtils.isEmpty(updateResult.getNewPackageName())) {
                    String newPackageName = updateResult.getNewPackageName();
                    if (TextUtils.isEmpty(newPackageName)) {
                        Log.e("Promotion", "package name is empty or null");
                    } else if (((AbstractApplication) AbstractApplication.getApplication()).getMarketType() != 0) {
                        MarketHelper.openMarketLink(context, newPackageName);
                    } else {
                        // Any exception is printed and the click ends with the dialog still shown.
                        // This covers checkGooglePlay failing, and getLaunchIntentForPackage
                        // returning null so that setAction throws.
                        try {
                            DeviceChecker.checkGooglePlay(context);
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending").setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse("market://details?id=" + newPackageName));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    dialog.dismiss();
                    return;
                }
                return;
            }
        }
    }

    /**
     * Each constructor fixes the kind whose branch casts first, second and third back to these
     * argument types. For example, this one sets kind 2, so a click drops selectItems from the
     * recycle bin.
     */
    public UpdatePromptClickListener(CenteredDialog dialog, RecycleBinFragment fragment, List selectItems) {
        this.kind = 2;
        this.first = dialog;
        this.second = fragment;
        this.third = selectItems;
    }

    public UpdatePromptClickListener(CenteredDialog dialog, GalleryDetailFragment fragment, BooleanRef throwToRecycleBin) {
        this.kind = 0;
        this.first = dialog;
        this.second = fragment;
        this.third = throwToRecycleBin;
    }

    public UpdatePromptClickListener(CenteredDialog dialog, MediaListFragment fragment, List updateDataList) {
        this.kind = 1;
        this.first = dialog;
        this.second = fragment;
        this.third = updateDataList;
    }

    public UpdatePromptClickListener(UpdateResult updateResult, Context context, androidx.appcompat.app.AlertDialog dialog) {
        this.kind = 3;
        this.first = updateResult;
        this.second = context;
        this.third = dialog;
    }
}
