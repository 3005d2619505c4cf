/*
 * Fragment that shows eight editor operations as a horizontal list and applies the tapped one to
 * the photo editor's active layer. onCreate pairs labelIds and iconIds by index into OperateItems.
 * onViewCreated binds those items to a RecyclerView through OperateAdapter and registers this
 * fragment as the click listener. onItemClick dispatches on the list position: 0 launches another
 * screen through an action handler, 1 marks the layer for swapping, 2 and 3 flip, 4 and 5 rotate
 * by 5 degrees, and 6 and 7 scale by 0.05. Every action reaches the PhotoEditorActivity by casting
 * the host's sticker panel to EditorActionsImpl, so positions must match the array order.
 */
package app.editor.ui2;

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
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.EditorActionsImpl;

import app.editor.StickerPanel;
import app.editor.EditorCallback;
import app.editor.adapter.OperateAdapter;
import app.editor.sticker.ImageLayer;
import transform.FlipMode;
import app.editor.layer.CollageLayer;
import app.editor.model.OperateItem;
import app.action.ActivityLauncher;
import app.action.ActionHandler;
import app.action.ActionProvider;
import app.util.AndroidUtils;

import videoeditor.trimmer.videoeffects.glitch.R;

import java.util.ArrayList;
import java.util.List;

public class EditorOperateFragment extends Fragment implements OperateAdapter.OperateListener {
    public RecyclerView recyclerView;
    public OperateAdapter adapter;
    /**
     * Set in onCreate only when the host activity implements EditorCallback; while it is null,
     * onItemClick ignores every click.
     */
    public EditorCallback callback;
    /**
     * Filled once in onCreate and handed to the adapter, so the list positions equal indices into
     * labelIds.
     */
    public List<OperateItem> items = new ArrayList<>();
    /**
     * Index-aligned with iconIds and with the positions that onItemClick handles; onCreate reads
     * iconIds[i] for every labelIds index, so a shorter iconIds throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] labelIds = {
            R.string.editor_operate_replace,
            R.string.editor_operate_swap,
            R.string.editor_operate_flip_horizontal,
            R.string.editor_operate_flip_vertical,
            R.string.editor_operate_rorate_smooth,
            R.string.editor_operate_rorate_inverse,
            R.string.editor_operate_zoom,
            R.string.editor_operate_zoom_out,
    };
    public int[] iconIds = {
            R.mipmap.ic_single_replace,
            R.mipmap.ic_single_swap,
            R.mipmap.ic_single_flip,
            R.mipmap.ic_single_up,
            R.mipmap.ic_single_rotate_2,
            R.mipmap.ic_single_rotate,
            R.mipmap.ic_single_zoom_in,
            R.mipmap.ic_single_zoom_out
    };

    public EditorOperateFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            callback = (EditorCallback) activity;
        }

        for (int i = 0; i < labelIds.length; i++) {
            OperateItem item = new OperateItem();
            item.labelResId = labelIds[i];
            item.iconResId = iconIds[i];
            // Only indices 6 and 7, the two scale steps, are flagged isZoom.
            if (i == 6 || i == 7) {
                item.isZoom = true;
            } else {
                item.isZoom = false;
            }
            items.add(item);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_operating, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.editor_operate_listView);
        adapter = new OperateAdapter(getActivity(), items);
        getContext();
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Clicks reach onItemClick only after this assignment.
        adapter.listener = this;
    }

    /**
     * Checked first in onItemClick, and while true every click is dropped; nothing in this class
     * sets it to true.
     */
    public boolean clickLocked = false;

    @Override
    public void onItemClick(View view, int pos) {
        if (clickLocked) {
            return;
        }
        if (callback != null) {
            StickerPanel stickerPanel = callback.getStickerPanel();
            if (stickerPanel != null) {
                if (pos == 0) {
                    // Assumes the panel is an EditorActionsImpl; any other StickerPanel throws
                    // ClassCastException here and in every branch below.
                    EditorActionsImpl actions = (EditorActionsImpl) stickerPanel;
                    // Set before the provider lookup, so it stays true even when no provider or
                    // handler is found and nothing launches.
                    actions.activity.isPaused = true;
                    ActionProvider provider = AndroidUtils.newStickerShopCallback();
                    if (provider != null) {
                        ActionHandler handler = provider.getActionHandler();
                        // The handler is cast to ActivityLauncher, so a handler of another type
                        // throws.
                        if (handler != null) {
                            PhotoEditorActivity activity = actions.activity;
                            ((ActivityLauncher) handler).launch(activity, null, 4, 1);
                        }
                    }
                } else if (pos == 1) {
                    EditorActionsImpl actions = (EditorActionsImpl) stickerPanel;
                    PhotoEditorActivity activity = actions.activity;
                    if (activity.activeTextPanel != null) {
                        // Applies only when there is an active layer: that layer's stroke is
                        // recoloured and redrawn, and swapMode is switched on when a collage layer
                        // exists.
                        int color = activity.getResources().getColor(R.color.editor_color_bolder_swap);
                        ImageLayer layer = actions.activity.activeTextPanel;
                        layer.strokeColor = color;
                        layer.invalidateEditor();
                        CollageLayer controller = actions.activity.collageLayer;
                        if (controller != null) {
                            controller.swapMode = true;
                        }
                    }
                } else if (pos == 2) {
                    // toggles the horizontal part of the current flip mode
                    EditorActionsImpl actions = (EditorActionsImpl) stickerPanel;
                    PhotoEditorActivity activity = actions.activity;
                    // The new mode is set through the collage layer, not the cell field.
                    // NONE and HORIZONTAL swap with each other, as do VERTICAL and BOTH, so two
                    // taps restore the original mode.
                    if (activity.activeTextPanel == null) {
                        return;
                    }
                    // If anchorMode is null or none of the four listed values, no branch matches,
                    // yet the apply button is still shown.
                    FlipMode mode = activity.activeTextPanel.anchorMode;
                    if (mode == FlipMode.VERTICAL) {
                        activity.collageLayer.setFlipMode(FlipMode.BOTH);
                    } else if (mode == FlipMode.HORIZONTAL) {
                        activity.collageLayer.setFlipMode(FlipMode.NONE);
                    } else if (mode == FlipMode.BOTH) {
                        activity.collageLayer.setFlipMode(FlipMode.VERTICAL);
                    } else if (mode == FlipMode.NONE) {
                        activity.collageLayer.setFlipMode(FlipMode.HORIZONTAL);
                    }
                    actions.activity.applyButton.setVisibility(View.VISIBLE);
                } else if (pos == 3) {
                    // toggles the vertical part of the current flip mode
                    EditorActionsImpl actions = (EditorActionsImpl) stickerPanel;
                    PhotoEditorActivity activity = actions.activity;
                    if (activity.activeTextPanel == null) {
                        return;
                    }
                    // Mirrors the horizontal case: HORIZONTAL and BOTH swap with each other, as do
                    // VERTICAL and NONE, so two taps restore the original mode.
                    FlipMode mode = activity.activeTextPanel.anchorMode;
                    if (mode == FlipMode.HORIZONTAL) {
                        activity.collageLayer.setFlipMode(FlipMode.BOTH);
                    } else if (mode == FlipMode.VERTICAL) {
                        activity.collageLayer.setFlipMode(FlipMode.NONE);
                    } else if (mode == FlipMode.BOTH) {
                        activity.collageLayer.setFlipMode(FlipMode.HORIZONTAL);
                    } else if (mode == FlipMode.NONE) {
                        activity.collageLayer.setFlipMode(FlipMode.VERTICAL);
                    }
                    // The apply button is shown after every vertical flip tap, as after a
                    // horizontal one.
                    actions.activity.applyButton.setVisibility(View.VISIBLE);
                } else if (pos == 4) {
                    EditorActionsImpl actions = (EditorActionsImpl) stickerPanel;
                    PhotoEditorActivity activity = actions.activity;
                    ImageLayer layer = activity.activeTextPanel;
                    if (layer != null) {
                        float rotation = layer.degree;
                        // rotation / 5.0f is nonzero for any nonzero rotation. A rotated layer
                        // therefore reseeds activity.lastRotation from its own angle, while an
                        // unrotated one continues from the stored angle. Example: a layer at 12
                        // goes to 17; a layer at 0 with a stored angle of 30 goes to 35.
                        if (rotation / 5.0f != 0.0f) {
                            activity.lastRotation = rotation;
                        }
                        // The compound assignment also stores the new angle in
                        // activity.lastRotation for the next tap.
                        layer.setDegree(activity.lastRotation += 5.0f);
                        actions.activity.activeTextPanel.invalidateEditor();
                        actions.activity.applyButton.setVisibility(View.VISIBLE);
                    }
                } else if (pos == 5) {
                    EditorActionsImpl actions = (EditorActionsImpl) stickerPanel;
                    PhotoEditorActivity activity = actions.activity;
                    ImageLayer layer = activity.activeTextPanel;
                    if (layer != null) {
                        float rotation = layer.degree;
                        // Uses the same reseed rule as the clockwise step: a layer at 12 goes to
                        // 7, and an unrotated layer with a stored angle of 30 goes to 25.
                        if (rotation / 5.0f != 0.0f) {
                            activity.lastRotation = rotation;
                        }
                        // The compound subtraction also stores the result in lastRotation, so
                        // repeated taps keep stepping down by 5.
                        layer.setDegree(activity.lastRotation -= 5.0f);
                        actions.activity.activeTextPanel.invalidateEditor();
                        actions.activity.applyButton.setVisibility(View.VISIBLE);
                    }
                } else if (pos == 6) {
                    EditorActionsImpl actions = (EditorActionsImpl) stickerPanel;
                    PhotoEditorActivity activity = actions.activity;
                    // Unlike the zoom-out branch, the toast is called inside the layer check, so
                    // with no active layer nothing is shown.
                    float zoom = 0.0f;
                    if (activity.activeTextPanel != null) {
                        activity.applyButton.setVisibility(View.VISIBLE);
                        ImageLayer layer = actions.activity.activeTextPanel;
                        // Both scales rise by 0.05 and are stored before any check; the only clamp
                        // here is the upper cap of 3.0.
                        float scaleX = layer.scaleX + 0.05f;
                        layer.scaleX = scaleX;
                        float scaleY = layer.scaleY + 0.05f;
                        layer.scaleY = scaleY;
                        // Redraw runs only when both new scales are at least 0.5. Example: 2.98
                        // becomes 3.03, is capped to 3.0, and is redrawn. A layer at 0.3 becomes
                        // 0.35, which is stored without updateMatrix or invalidateEditor.
                        if (scaleX >= 0.5f && scaleY >= 0.5f) {
                            if (scaleX >= 3.0f) {
                                layer.scaleX = 3.0f;
                            }
                            if (scaleY >= 3.0f) {
                                layer.scaleY = 3.0f;
                            }
                            layer.updateMatrix();
                            layer.invalidateEditor();
                        }
                        // Reads scaleX after any cap, so a capped value of exactly 3.0 triggers
                        // the maximum toast.
                        zoom = layer.scaleX;
                        showZoomLimitToast(zoom);
                    }
                } else if (pos == 7) {
                    EditorActionsImpl actions = (EditorActionsImpl) stickerPanel;
                    PhotoEditorActivity activity = actions.activity;
                    float zoom = 0.0f;
                    if (activity.activeTextPanel != null) {
                        activity.applyButton.setVisibility(View.VISIBLE);
                        ImageLayer layer = actions.activity.activeTextPanel;
                        // Both scales drop by 0.05 and are stored before the check; the only clamp
                        // here is the floor of 0.5.
                        float scaleX = layer.scaleX - 0.05f;
                        layer.scaleX = scaleX;
                        float scaleY = layer.scaleY - 0.05f;
                        layer.scaleY = scaleY;
                        // Redraw runs only when both new scales are at most 3.0. Example: 0.52
                        // becomes 0.47, is floored to 0.5, is redrawn, and then shows the minimum
                        // toast. A layer at 3.4 becomes 3.35, which is stored without a redraw.
                        if (scaleX <= 3.0f && scaleY <= 3.0f) {
                            if (scaleX <= 0.5f) {
                                layer.scaleX = 0.5f;
                            }
                            if (scaleY <= 0.5f) {
                                layer.scaleY = 0.5f;
                            }
                            layer.updateMatrix();
                            layer.invalidateEditor();
                        }
                        zoom = layer.scaleX;
                    }
                    // Called outside the layer check, so with no active layer zoom stays 0.0 and
                    // the minimum-zoom toast appears.
                    showZoomLimitToast(zoom);
                }
            }
        }

    }

    /**
     * Shows the maximum toast at 3 or above and the minimum toast at 0.5 or below; values in
     * between show nothing. Because the zoom branches cap and floor to exactly 3.0 and 0.5,
     * hitting a limit always triggers the matching toast.
     */
    public final void showZoomLimitToast(float zoom) {
        if (zoom >= 3) {
            Toast.makeText(getActivity(), R.string.editor_operate_zoom_in_max, Toast.LENGTH_SHORT).show();
        } else if (zoom <= 0.5f) {
            Toast.makeText(getActivity(), R.string.editor_operate_zoom_out_min, Toast.LENGTH_SHORT).show();
        }
    }

}
