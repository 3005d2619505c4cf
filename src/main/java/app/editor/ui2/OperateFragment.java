/*
 * Shows a horizontal strip of image operations: replace, swap, horizontal and vertical flip,
 * rotate by 5 degrees either way, and zoom in and out. Each tap applies to the editor activity's
 * selected image layer. onCreate builds the item list from two parallel resource arrays and drops
 * the swap entry when the layoutSize argument is 1. onViewCreated binds that list to the adapter
 * and registers the fragment as its click listener. onItemClick maps the tapped position back to
 * the full action index and reaches the activity through the host's brush panel, cast to
 * PhotoEditorActivity.OperateHandler.
 */
package app.editor.ui2;

import app.util.AndroidUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import app.editor.adapter.OperateAdapter;
import app.action.ActionHandler;
import app.action.ActionProvider;
import app.editor.EditorCallback;
import app.editor.BrushPanel;
import transform.FlipMode;
import app.editor.model.OperateItem;
import app.editor.layer.CropOverlay;
import app.editor.sticker.ImageSticker;
import app.action.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

public class OperateFragment extends Fragment implements OperateAdapter.OperateListener {

    public RecyclerView recyclerView;
    public OperateAdapter operateAdapter;
    /**
     * Set in onCreate only when the activity implements EditorCallback; while null, onItemClick
     * finds no brush panel and does nothing.
     */
    public EditorCallback host;
    /**
     * Filled once in onCreate; the adapter is given this same list in onViewCreated.
     */
    public List<OperateItem> items = new ArrayList<>();

    /**
     * The index in this array is the action index used by onItemClick, and it must line up entry
     * for entry with iconIds.
     */
    public int[] labelIds = {
            videoeditor.trimmer.videoeffects.glitch.R.string.editor_operate_replace, videoeditor.trimmer.videoeffects.glitch.R.string.editor_operate_swap,
            videoeditor.trimmer.videoeffects.glitch.R.string.editor_operate_flip_horizontal, videoeditor.trimmer.videoeffects.glitch.R.string.editor_operate_flip_vertical,
            videoeditor.trimmer.videoeffects.glitch.R.string.editor_operate_rorate_smooth, videoeditor.trimmer.videoeffects.glitch.R.string.editor_operate_rorate_inverse,
            videoeditor.trimmer.videoeffects.glitch.R.string.editor_operate_zoom, videoeditor.trimmer.videoeffects.glitch.R.string.editor_operate_zoom_out
    };
    public int[] iconIds = {
            videoeditor.trimmer.videoeffects.glitch.R.mipmap.ic_single_replace, videoeditor.trimmer.videoeffects.glitch.R.mipmap.ic_single_swap, videoeditor.trimmer.videoeffects.glitch.R.mipmap.ic_single_flip, videoeditor.trimmer.videoeffects.glitch.R.mipmap.ic_single_up,
            videoeditor.trimmer.videoeffects.glitch.R.mipmap.ic_single_rotate_2, videoeditor.trimmer.videoeffects.glitch.R.mipmap.ic_single_rotate, videoeditor.trimmer.videoeffects.glitch.R.mipmap.ic_single_zoom_in, videoeditor.trimmer.videoeffects.glitch.R.mipmap.ic_single_zoom_out
    };

    /**
     * Read from the layoutSize argument; it stays 0 without arguments, which keeps all eight
     * items.
     */
    public int layoutSize = 0;
    /**
     * While true, onItemClick returns before doing anything.
     */
    public boolean ignoreClicks = false;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            this.host = (EditorCallback)activity;
        }
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            layoutSize = bundle.getInt("layoutSize");
        }
        for (int i = 0; i < labelIds.length; i++) {
            OperateItem item = new OperateItem();
            item.labelResId = labelIds[i];
            item.iconResId = iconIds[i];
            // Flags the last two actions, zoom in and zoom out.
            if (i==6||i==7) {
                item.isZoom = true;
            } else {
                item.isZoom = false;
            }
            // a single-image layout has nothing to swap with
            if(!(layoutSize==1&&i==1)){
                items.add(item);
            }

        }
    }


    @Nullable
    @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(videoeditor.trimmer.videoeffects.glitch.R.layout.editor_fragment_operating, parent, false);
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(videoeditor.trimmer.videoeffects.glitch.R.id.editor_operate_listView);
        operateAdapter = new OperateAdapter(getActivity(), items);
        LinearLayoutManager ll = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(ll);
        recyclerView.setAdapter(operateAdapter);
        // Set after the adapter is attached so that taps reach onItemClick.
        operateAdapter.listener = this;
    }

    @Override public void onItemClick(View v, final int pos) {
        if (ignoreClicks) return;
        int finalPos = pos;
        // the swap item is hidden for single-image layouts, so shift positions back
        if(layoutSize==1&&pos>=1){
            // Example: with layoutSize 1 the list holds seven items, so tapped position 1 (flip
            // horizontal) becomes action 2 and position 6 becomes action 7, while position 0 stays
            // 0.
            finalPos++;
        }
        // Every action below casts this panel to OperateHandler to reach the activity, so any
        // other BrushPanel type would throw ClassCastException.
        final BrushPanel af = host != null ? host.getBrushPanel() : null;


        if (af != null) {
            // Sets the activity's isPaused flag, then asks the sticker shop callback's action
            // handler, cast to ActivityLauncher, to launch from the activity with arguments null,
            // 10 and 1; a null provider or handler skips the launch.
            if (finalPos == 0) {
                PhotoEditorActivity.OperateHandler handler = (PhotoEditorActivity.OperateHandler) af;
                handler.activity.isPaused = true;
                ActionProvider provider = AndroidUtils.newStickerShopCallback();
                if (provider != null) {
                    ActionHandler actionHandler = provider.getActionHandler();
                    if (actionHandler != null) {
                        PhotoEditorActivity activity = handler.activity;
                        ((ActivityLauncher) actionHandler).launch(activity, null, 10, 1);
                    }
                }
            }else if (finalPos == 1) {
                PhotoEditorActivity.OperateHandler handler = (PhotoEditorActivity.OperateHandler) af;
                PhotoEditorActivity activity = handler.activity;
                // Acts only when a layer is selected: it tints that layer's border with the swap
                // color and redraws it.
                if (activity.activeCropPanel != null) {
                    int color = activity.getResources()
                            .getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_color_bolder_swap);
                    ImageSticker layer = handler.activity.activeCropPanel;
                    layer.borderColor = color;
                    layer.invalidateHost();
                    CropOverlay collageView = handler.activity.cropOverlay;
                    if (collageView != null) {
                        // The highlighted border and swapMode together mark the selected cell
                        // as the swap source in the poster overlay.
                        collageView.swapMode = true;
                    }
                }
            }else if (finalPos == 2) {
                PhotoEditorActivity.OperateHandler handler = (PhotoEditorActivity.OperateHandler) af;
                PhotoEditorActivity activity = handler.activity;
                if (activity.activeCropPanel == null) return;
                // Toggles only the horizontal part of the flip state and keeps the vertical part,
                // so NONE and HORIZONTAL swap, as do VERTICAL and BOTH.
                FlipMode current = activity.activeCropPanel.flipMode;
                if (current == FlipMode.VERTICAL) {
                    activity.activeCropPanel.setFlipMode(FlipMode.BOTH);
                } else if (current == FlipMode.HORIZONTAL) {
                    activity.activeCropPanel.setFlipMode(FlipMode.NONE);
                } else if (current == FlipMode.BOTH) {
                    activity.activeCropPanel.setFlipMode(FlipMode.VERTICAL);
                } else if (current == FlipMode.NONE) {
                    activity.activeCropPanel.setFlipMode(FlipMode.HORIZONTAL);
                }
                // Reveals the apply button after the flip, including when the current mode matched
                // none of the cases.
                handler.activity.applyButton.setVisibility(View.VISIBLE);
            }else if (finalPos == 3) {
                PhotoEditorActivity.OperateHandler handler = (PhotoEditorActivity.OperateHandler) af;
                PhotoEditorActivity activity = handler.activity;
                if (activity.activeCropPanel == null) return;
                // Same toggle for the vertical part: NONE and VERTICAL swap, as do HORIZONTAL and
                // BOTH.
                FlipMode current = activity.activeCropPanel.flipMode;
                if (current == FlipMode.HORIZONTAL) {
                    activity.activeCropPanel.setFlipMode(FlipMode.BOTH);
                } else if (current == FlipMode.VERTICAL) {
                    activity.activeCropPanel.setFlipMode(FlipMode.NONE);
                } else if (current == FlipMode.BOTH) {
                    activity.activeCropPanel.setFlipMode(FlipMode.HORIZONTAL);
                } else if (current == FlipMode.NONE) {
                    activity.activeCropPanel.setFlipMode(FlipMode.VERTICAL);
                }
                handler.activity.applyButton.setVisibility(View.VISIBLE);
            } else if (finalPos == 4) {
                PhotoEditorActivity.OperateHandler handler = (PhotoEditorActivity.OperateHandler) af;
                PhotoEditorActivity activity = handler.activity;
                ImageSticker layer = activity.activeCropPanel;
                if (layer != null) {
                    float rotation = layer.degree;
                    // The quotient is nonzero for any nonzero angle, so the layer's own angle
                    // replaces lastRotation unless it is exactly 0, in which case the stored
                    // lastRotation is kept. Example: degree 30 gives 35, and degree 0 with
                    // lastRotation 40 gives 45.
                    if (rotation / 5.0f != 0.0f) {
                        activity.lastRotation = rotation;
                    }
                    // The compound assignment stores the new angle in lastRotation and passes it
                    // to setRotation in one step.
                    layer.setRotation(activity.lastRotation += 5.0f);
                    handler.activity.activeCropPanel.invalidateHost();
                    handler.activity.applyButton.setVisibility(View.VISIBLE);
                }
            } else if (finalPos == 5) {
                PhotoEditorActivity.OperateHandler handler = (PhotoEditorActivity.OperateHandler) af;
                PhotoEditorActivity activity = handler.activity;
                ImageSticker layer = activity.activeCropPanel;
                if (layer != null) {
                    float rotation = layer.degree;
                    if (rotation / 5.0f != 0.0f) {
                        activity.lastRotation = rotation;
                    }
                    // Mirrors the rotate above but subtracts 5, so degree 30 gives 25, and degree
                    // 0 with lastRotation 40 gives 35.
                    layer.setRotation(activity.lastRotation -= 5.0f);
                    handler.activity.activeCropPanel.invalidateHost();
                    handler.activity.applyButton.setVisibility(View.VISIBLE);
                }
            } else if (finalPos == 6) {
                PhotoEditorActivity.OperateHandler handler = (PhotoEditorActivity.OperateHandler) af;
                PhotoEditorActivity activity = handler.activity;
                float zoom = 0.0f;
                if (activity.activeCropPanel != null) {
                    activity.applyButton.setVisibility(View.VISIBLE);
                    ImageSticker layer = handler.activity.activeCropPanel;
                    // Both scales grow by 0.05 and are written back before any check. They are
                    // capped at 3.0, and the matrix is rebuilt and redrawn only when both new
                    // scales are at least 0.5. Example: 2.98 becomes 3.03, is clamped to 3.0, and
                    // the maximum toast shows.
                    float scaleX = layer.scaleX + 0.05f;
                    layer.scaleX = scaleX;
                    float scaleY = layer.scaleY + 0.05f;
                    layer.scaleY = scaleY;
                    if (scaleX >= 0.5f && scaleY >= 0.5f) {
                        if (scaleX >= 3.0f) {
                            layer.scaleX = 3.0f;
                        }
                        if (scaleY >= 3.0f) {
                            layer.scaleY = 3.0f;
                        }
                        layer.updateMatrix();
                        layer.invalidateHost();
                    }
                    // Only the clamped scaleX decides which limit toast, if any, appears.
                    zoom = layer.scaleX;
                    showZoomLimitToast(zoom);
                }
            } else if (finalPos == 7) {
                PhotoEditorActivity.OperateHandler handler = (PhotoEditorActivity.OperateHandler) af;
                PhotoEditorActivity activity = handler.activity;
                float zoom = 0.0f;
                if (activity.activeCropPanel != null) {
                    activity.applyButton.setVisibility(View.VISIBLE);
                    ImageSticker layer = handler.activity.activeCropPanel;
                    // Both scales shrink by 0.05 with a floor of 0.5, and the layer is redrawn
                    // only when both new scales are at most 3.0. Example: 0.52 becomes 0.47, is
                    // clamped to 0.5, and the minimum toast shows.
                    float scaleX = layer.scaleX - 0.05f;
                    layer.scaleX = scaleX;
                    float scaleY = layer.scaleY - 0.05f;
                    layer.scaleY = scaleY;
                    if (scaleX <= 3.0f && scaleY <= 3.0f) {
                        if (scaleX <= 0.5f) {
                            layer.scaleX = 0.5f;
                        }
                        if (scaleY <= 0.5f) {
                            layer.scaleY = 0.5f;
                        }
                        layer.updateMatrix();
                        layer.invalidateHost();
                    }
                    zoom = layer.scaleX;
                }
                showZoomLimitToast(zoom);
            }
        }

    }

    /**
     * Shows the max toast at 3.0 or above and the min toast at 0.5 or below. With no selected
     * layer zoom out passes 0, which lands in the min branch.
     */
    public final void showZoomLimitToast(float zoom) {
        // The checks run in this order, so at most one toast appears, and any value strictly
        // between 0.5 and 3.0 shows nothing.
        if (zoom >= 3.0f) {
            Toast.makeText(getActivity(), videoeditor.trimmer.videoeffects.glitch.R.string.editor_operate_zoom_in_max, Toast.LENGTH_SHORT).show();
        } else if (zoom <= 0.5f) {
            Toast.makeText(getActivity(), videoeditor.trimmer.videoeffects.glitch.R.string.editor_operate_zoom_out_min, Toast.LENGTH_SHORT).show();
        }
    }
}
