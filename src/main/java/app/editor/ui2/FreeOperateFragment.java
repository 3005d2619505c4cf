/*
 * Shows a horizontal list of seven transform actions for the editor's current image element:
 * replace, horizontal and vertical flip, rotation by 5 either way, and zoom by 1.02 or 0.98.
 * onCreate builds the items from two parallel resource arrays. OperateAdapter reports clicks by
 * position, and onItemClick acts on PhotoEditorActivity.currentImageItem. Actions run only when
 * the host exists and returns a transform panel, and each one skips its work when no image element
 * is selected.
 */
package app.editor.ui2;

import app.util.AndroidUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import app.editor.EditorCallback;
import app.editor.OperateHost;
import app.editor.adapter.OperateAdapter;
import app.editor.sticker.ImageElement;
import app.editor.sticker.StickerItem;

import app.action.ActionHandler;
import app.action.ActionProvider;
import app.editor.model.OperateItem;
import java.util.ArrayList;
import java.util.List;
import app.action.ActivityLauncher;
import transform.FlipMode;
import videoeditor.trimmer.videoeffects.glitch.R;

public class FreeOperateFragment extends Fragment implements OperateAdapter.OperateListener {

    public EditorCallback host = null;
    public RecyclerView operateRecycler;
    public List<OperateItem> operateItems = new ArrayList<>();
    public OperateAdapter operateAdapter;

    /**
     * Parallel to operateIcons; the array index is the click position handled in onItemClick, so
     * reordering one array means changing both arrays and onItemClick.
     */
    public int[] operateTitles = new int[]{R.string.editor_operate_replace,
            R.string.editor_operate_flip_horizontal,
            R.string.editor_operate_flip_vertical,
            R.string.editor_operate_rorate_smooth,
            R.string.editor_operate_rorate_inverse,
            R.string.editor_operate_zoom,
            R.string.editor_operate_zoom_out};

    public int[] operateIcons = new int[]{R.mipmap.ic_single_replace,
            R.mipmap.ic_single_flip,
            R.mipmap.ic_single_up,
            R.mipmap.ic_single_rotate_2,
            R.mipmap.ic_single_rotate,
            R.mipmap.ic_single_zoom_in,
            R.mipmap.ic_single_zoom_out};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity instanceof EditorCallback) {
            host = (EditorCallback) activity;
        }

        for (int i = 0; i < operateTitles.length; i++) {
            OperateItem operateItem = new OperateItem();
            operateItem.labelResId = (operateTitles[i]);
            operateItem.iconResId = (operateIcons[i]);
            // Positions 5 and 6, the two zoom actions, are the only items flagged as zoom.
            if (i == 5 || i == 6) {
                operateItem.isZoom = (true);
            } else {
                operateItem.isZoom = (false);
            }
            operateItems.add(operateItem);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_free_operating, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        operateRecycler = view.findViewById(R.id.editor_operate_listView);
        operateAdapter = new OperateAdapter(getActivity(), operateItems);
        Context context = getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        operateRecycler.setLayoutManager(layoutManager);
        operateRecycler.setAdapter(operateAdapter);
        operateAdapter.listener = this;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (host != null) {
            OperateHost operateHost = host.getTransformPanel();
            if (operateHost != null) {
                PhotoEditorActivity activity = (PhotoEditorActivity) host;
                // Replace launches the handler from AndroidUtils.newStickerShopCallback(), cast to
                // ActivityLauncher, and only when an image is selected.
                if (position == 0) {
                    // Replace the current image.
                    if (activity.currentImageItem != null) {
                        ActionProvider provider = AndroidUtils.newStickerShopCallback();
                        if (provider != null) {
                            ActionHandler handler = provider.getActionHandler();
                            if (handler != null) {
                                ((ActivityLauncher) handler).launch(activity, null, 8, 1);
                            }
                        }
                    }
                } else if (position == 1) {
                    ImageElement element = activity.currentImageItem;
                    if (element != null) {
                        // Toggles the horizontal part of the mirror: NONE and HORIZONTAL swap,
                        // VERTICAL and BOTH swap, so two taps restore the start.
                        FlipMode flipMode = element.mirrorMode;
                        if (flipMode == FlipMode.VERTICAL) {
                            element.setMirror(FlipMode.BOTH);
                        } else if (flipMode == FlipMode.HORIZONTAL) {
                            element.setMirror(FlipMode.NONE);
                        } else if (flipMode == FlipMode.BOTH) {
                            element.setMirror(FlipMode.VERTICAL);
                        } else if (flipMode == FlipMode.NONE) {
                            element.setMirror(FlipMode.HORIZONTAL);
                        }
                    }
                } else if (position == 2) {
                    ImageElement element = activity.currentImageItem;
                    if (element != null) {
                        // Toggles the vertical part: NONE and VERTICAL swap, HORIZONTAL and BOTH
                        // swap.
                        FlipMode flipMode = element.mirrorMode;
                        if (flipMode == FlipMode.HORIZONTAL) {
                            element.setMirror(FlipMode.BOTH);
                        } else if (flipMode == FlipMode.VERTICAL) {
                            element.setMirror(FlipMode.NONE);
                        } else if (flipMode == FlipMode.BOTH) {
                            element.setMirror(FlipMode.HORIZONTAL);
                        } else if (flipMode == FlipMode.NONE) {
                            element.setMirror(FlipMode.VERTICAL);
                        }
                    }
                } else if (position == 3) {
                    StickerItem item = activity.currentImageItem;
                    if (item != null) {
                        // Rotates by +5 (position 4 uses -5), then updateMatrix rebuilds the
                        // transform so the change is drawn.
                        item.rotateBy(5.0f);
                        activity.currentImageItem.updateMatrix();
                    }
                } else if (position == 4) {
                    StickerItem item = activity.currentImageItem;
                    if (item != null) {
                        item.rotateBy(-5.0f);
                        activity.currentImageItem.updateMatrix();
                    }
                } else if (position == 5) {
                    StickerItem item = activity.currentImageItem;
                    if (item != null) {
                        // prevScaleX and prevScaleY are reset to 1 before applyScale, which is
                        // passed 1.02 here and 0.98 for zoom out; updateMatrix then rebuilds the
                        // transform.
                        item.prevScaleX = 1.0f;
                        item.prevScaleY = 1.0f;
                        item.applyScale(1.02f, 1.02f, false);
                        activity.currentImageItem.updateMatrix();
                        float currentScale = activity.currentImageItem.scaleX;
                    }
                } else if (position == 6) {
                    StickerItem item = activity.currentImageItem;
                    if (item != null) {
                        item.prevScaleX = 1.0f;
                        item.prevScaleY = 1.0f;
                        item.applyScale(0.98f, 0.98f, false);
                        activity.currentImageItem.updateMatrix();
                        float currentScale = activity.currentImageItem.scaleX;
                    }
                }
            }
        }
    }
}
