/*
 * Shows a horizontal list of image operations and applies the tapped one to the active layer of
 * the host editor activity. onCreate finds the host, reads the fragment arguments and fills the
 * item list. onViewCreated binds that same list to a RecyclerView through OperateAdapter and
 * registers this fragment as its click listener. onItemClick turns the tapped position into an
 * operation index from 0 to 7 and changes layer, overlay and activity state reached through the
 * host's preview view, reporting zoom limits through showZoomLimitToast.
 */
package app.editor.ui2;

import app.util.AndroidUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.EditorHostImpl;

import java.util.ArrayList;
import java.util.List;

import app.editor.EditorAction;
import app.editor.EditorHost;
import app.action.ActionHandler;
import app.action.ActionProvider;
import app.editor.adapter.OperateAdapter;
import app.editor.model.OperateItem;
import app.action.ActivityLauncher;
import app.editor.layer.ImageOverlay;
import app.editor.sticker.ImageLayer2;
import transform.FlipMode;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The label and icon arrays are parallel: the same index gives an operation's text and image, and
 * that index is the operation number onItemClick dispatches on.
 */
public class OperateFragment2 extends Fragment implements OperateAdapter.OperateListener {
   /**
    * Set in onCreate only when the activity implements EditorHost; while it stays null every click
    * does nothing.
    */
   public EditorHost host;
   /**
    * Must be no longer than iconResIds, because onCreate reads iconResIds at every index of this
    * array.
    */
   public int[] labelResIds;
   public int[] iconResIds;
   public List<OperateItem> items;
   public OperateAdapter adapter;
   public RecyclerView operateList;
   /**
    * Read from the "layoutSize" argument; the value 1 shifts tapped positions in onItemClick, and
    * it stays 0 without arguments.
    */
   public int layoutSize;
   /**
    * When false, only operations 0 to 3 are listed, so the zoom and rotate entries are hidden.
    */
   public boolean useTemplates;
   /**
    * While true, onItemClick returns without acting on the tap.
    */
   public boolean ignoreClicks;

   public OperateFragment2() {
      this.labelResIds = new int[]{R.string.editor_operate_replace, R.string.editor_operate_swap, R.string.editor_operate_flip_horizontal, R.string.editor_operate_flip_vertical, R.string.editor_operate_rorate_smooth, R.string.editor_operate_rorate_inverse, R.string.editor_operate_zoom, R.string.editor_operate_zoom_out};
      this.iconResIds = new int[]{R.mipmap.ic_single_replace, R.mipmap.ic_single_swap, R.mipmap.ic_single_flip, R.mipmap.ic_single_up, R.mipmap.ic_single_rotate_2, R.mipmap.ic_single_rotate, R.mipmap.ic_single_zoom_in, R.mipmap.ic_single_zoom_out};
      this.items = new ArrayList();
      this.layoutSize = 0;
      this.useTemplates = false;
      this.ignoreClicks = false;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      FragmentActivity activity = getActivity();
      // With any other activity the host stays null, so the list still shows but taps have no
      // effect.
      if (activity instanceof EditorHost) {
         this.host = (EditorHost)activity;
      }

      // Without arguments the constructor defaults hold: layout size 0 and templates off.
      Bundle arguments = getArguments();
      if (arguments != null) {
         this.layoutSize = arguments.getInt("layoutSize");
         this.useTemplates = arguments.getBoolean("isUseTemplates");
      }

      for(int index = 0; index < this.labelResIds.length; ++index) {
         OperateItem item = new OperateItem();
         item.labelResId = this.labelResIds[index];
         item.iconResId = this.iconResIds[index];
         // Indexes 6 and 7 are the two zoom entries, so only they carry the zoom flag.
         if (index != 6 && index != 7) {
            item.isZoom = false;
         } else {
            item.isZoom = true;
         }

         // Without templates only the first four operations are listed
         if (!this.useTemplates) {
            // For example, without templates the list holds indexes 0, 1, 2 and 3, so adapter
            // positions equal operation indexes unless the layout-size shift applies.
            if (index <= 3) {
               this.items.add(item);
            }
         } else {
            this.items.add(item);
         }
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.editor_fragment_operating, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      this.operateList = (RecyclerView)view.findViewById(R.id.editor_operate_listView);
      FragmentActivity activity = getActivity();
      // The adapter gets the same list instance, so the items must already be filled, which
      // onCreate does before the view is created.
      List itemList = this.items;
      OperateAdapter operateAdapter = new OperateAdapter(activity, itemList);
      this.adapter = operateAdapter;
      getContext();
      // Orientation 0 is LinearLayoutManager.HORIZONTAL, laying the operations out in one row.
      LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 0, false);
      this.operateList.setLayoutManager(layoutManager);
      this.operateList.setAdapter(this.adapter);
      // From here taps in the adapter are routed to onItemClick.
      this.adapter.listener = this;
   }

   @Override
   public void onItemClick(View view, int position) {
      if (!this.ignoreClicks) {
         // With layout size 1, positions after the first map to the next operation
         if (this.layoutSize == 1 && position >= 1) {
            // For example, tapping position 1 runs operation 2 and tapping position 3 runs
            // operation 4.
            position += 1;
         }

         EditorHost editorHost = this.host;
         if (editorHost != null) {
            // Every branch below casts this action to EditorHostImpl to reach its activity, so
            // another EditorAction type would throw ClassCastException.
            EditorAction action = editorHost.getPreviewView();
            if (action != null) {
               // Stays 0 unless a zoom branch finds an active layer and reads its X scale.
               float zoomScale = 0.0F;
               float newScaleX;
               float newScaleY;
               if (position == 0) {
                  EditorHostImpl replaceImpl = (EditorHostImpl)action;
                  // The pause flag is set before the provider is looked up, so it stays set even
                  // when the provider or its handler is null and nothing launches.
                  replaceImpl.activity.isPaused = true;
                  ActionProvider provider = AndroidUtils.newStickerShopCallback();
                  if (provider != null) {
                     ActionHandler handler = provider.getActionHandler();
                     if (handler != null) {
                        PhotoEditorActivity activity = replaceImpl.activity;
                        ((ActivityLauncher)handler).launch(activity, null, 11, 1);
                     }
                  }
               } else {
                  EditorHostImpl editorImpl;
                  if (position == 1) {
                     editorImpl = (EditorHostImpl)action;
                     if (editorImpl.activity.activeFilterPanel != null) {
                        // Swap recolours the border of the active layer, asks it to notify the
                        // editor, and marks the overlay for redraw when an overlay exists.
                        int swapColor = editorImpl.activity.getResources().getColor(R.color.editor_color_bolder_swap);
                        ImageLayer2 swapLayer = editorImpl.activity.activeFilterPanel;
                        swapLayer.borderColor = swapColor;
                        swapLayer.notifyEditor();
                        ImageOverlay overlay = editorImpl.activity.imageOverlay;
                        if (overlay != null) {
                           overlay.needsRedraw = true;
                        }
                     }
                  } else if (position == 2 && ((EditorHostImpl)action).activity.activeFilterPanel != null) {
                     // If no layer is active, position 2 falls through to the last else branch,
                     // where no later case matches, so nothing happens.
                     editorImpl = (EditorHostImpl)action;
                     // This toggles the horizontal part of the layer's mode and writes the result
                     // to the overlay: VERTICAL becomes BOTH, HORIZONTAL becomes NONE, BOTH
                     // becomes VERTICAL and NONE becomes HORIZONTAL.
                     if (editorImpl.activity.activeFilterPanel.cropMode == FlipMode.VERTICAL) {
                        editorImpl.activity.imageOverlay.setFlipMode(FlipMode.BOTH);
                     } else if (editorImpl.activity.activeFilterPanel.cropMode == FlipMode.HORIZONTAL) {
                        editorImpl.activity.imageOverlay.setFlipMode(FlipMode.NONE);
                     } else if (editorImpl.activity.activeFilterPanel.cropMode == FlipMode.BOTH) {
                        editorImpl.activity.imageOverlay.setFlipMode(FlipMode.VERTICAL);
                     } else if (editorImpl.activity.activeFilterPanel.cropMode == FlipMode.NONE) {
                        editorImpl.activity.imageOverlay.setFlipMode(FlipMode.HORIZONTAL);
                     }

                     // The apply button is shown even when the mode matched none of the four
                     // cases.
                     editorImpl.activity.applyButton.setVisibility(View.VISIBLE);
                  } else if (position == 3 && ((EditorHostImpl)action).activity.activeFilterPanel != null) {
                     editorImpl = (EditorHostImpl)action;
                     // Mirror of the previous branch for the vertical part: HORIZONTAL becomes
                     // BOTH, VERTICAL becomes NONE, BOTH becomes HORIZONTAL and NONE becomes
                     // VERTICAL.
                     if (editorImpl.activity.activeFilterPanel.cropMode == FlipMode.HORIZONTAL) {
                        editorImpl.activity.imageOverlay.setFlipMode(FlipMode.BOTH);
                     } else if (editorImpl.activity.activeFilterPanel.cropMode == FlipMode.VERTICAL) {
                        editorImpl.activity.imageOverlay.setFlipMode(FlipMode.NONE);
                     } else if (editorImpl.activity.activeFilterPanel.cropMode == FlipMode.BOTH) {
                        editorImpl.activity.imageOverlay.setFlipMode(FlipMode.HORIZONTAL);
                     } else if (editorImpl.activity.activeFilterPanel.cropMode == FlipMode.NONE) {
                        editorImpl.activity.imageOverlay.setFlipMode(FlipMode.VERTICAL);
                     }

                     editorImpl.activity.applyButton.setVisibility(View.VISIBLE);
                  } else {
                     ImageLayer2 layer;
                     if (position == 4) {
                        editorImpl = (EditorHostImpl)action;
                        layer = editorImpl.activity.activeFilterPanel;
                        if (layer != null) {
                           float degree = layer.degree;
                           // The quotient is nonzero for any ordinary nonzero angle, so
                           // lastRotation follows the layer unless its degree is 0, where the
                           // earlier value is kept.
                           if (degree / 5.0F != 0.0F) {
                              editorImpl.activity.lastRotation = degree;
                           }

                           // For example, a layer at 30 degrees moves to 35, while a layer at 0
                           // with lastRotation 20 moves to 25.
                           layer.setDegree(editorImpl.activity.lastRotation += 5.0F);
                           editorImpl.activity.activeFilterPanel.notifyEditor();
                           editorImpl.activity.applyButton.setVisibility(View.VISIBLE);
                        }
                     } else if (position == 5) {
                        editorImpl = (EditorHostImpl)action;
                        layer = editorImpl.activity.activeFilterPanel;
                        if (layer != null) {
                           float degree = layer.degree;
                           if (degree / 5.0F != 0.0F) {
                              editorImpl.activity.lastRotation = degree;
                           }

                           // Same rule as rotating forward but subtracting 5, so a layer at 30
                           // degrees moves to 25.
                           layer.setDegree(editorImpl.activity.lastRotation -= 5.0F);
                           editorImpl.activity.activeFilterPanel.notifyEditor();
                           editorImpl.activity.applyButton.setVisibility(View.VISIBLE);
                        }
                     } else if (position == 6) {
                        editorImpl = (EditorHostImpl)action;
                        if (editorImpl.activity.activeFilterPanel != null) {
                           editorImpl.activity.applyButton.setVisibility(View.VISIBLE);
                           layer = editorImpl.activity.activeFilterPanel;
                           // Both scales are raised by 0.05 and stored before the limit check, so
                           // they are written even when the check below fails.
                           newScaleX = layer.scaleX + 0.05F;
                           layer.scaleX = newScaleX;
                           newScaleY = layer.scaleY + 0.05F;
                           layer.scaleY = newScaleY;
                           // Zoom in is capped at 3x
                           if (newScaleX >= 0.5F && newScaleY >= 0.5F) {
                              // For example, scaleX 2.98 becomes 3.03, is clamped to 3.0 and then
                              // triggers the maximum message.
                              if (newScaleX >= 3.0F) {
                                 layer.scaleX = 3.0F;
                              }

                              if (layer.scaleY >= 3.0F) {
                                 layer.scaleY = 3.0F;
                              }

                              layer.updateMatrix();
                              layer.notifyEditor();
                           }

                           zoomScale = layer.scaleX;
                           // Only the X scale feeds the limit message.
                           this.showZoomLimitToast(zoomScale);
                        }
                     } else if (position == 7) {
                        editorImpl = (EditorHostImpl)action;
                        if (editorImpl.activity.activeFilterPanel != null) {
                           editorImpl.activity.applyButton.setVisibility(View.VISIBLE);
                           layer = editorImpl.activity.activeFilterPanel;
                           // Both scales are lowered by 0.05 and stored before the limit check,
                           // mirroring zoom in.
                           newScaleX = layer.scaleX - 0.05F;
                           layer.scaleX = newScaleX;
                           newScaleY = layer.scaleY - 0.05F;
                           layer.scaleY = newScaleY;
                           // Zoom out is capped at 0.5x
                           if (newScaleX <= 3.0F && newScaleY <= 3.0F) {
                              // For example, scaleX 0.52 becomes 0.47, is clamped to 0.5 and then
                              // triggers the minimum message.
                              if (newScaleX <= 0.5F) {
                                 layer.scaleX = 0.5F;
                              }

                              if (layer.scaleY <= 0.5F) {
                                 layer.scaleY = 0.5F;
                              }

                              layer.updateMatrix();
                              layer.notifyEditor();
                           }

                           zoomScale = layer.scaleX;
                        }

                        this.showZoomLimitToast(zoomScale);
                     }
                  }
               }
            }
         }

      }
   }

   /**
    * The bounds equal the zoom clamps, so a clamped scale hits a message exactly, and any scale
    * strictly between 0.5 and 3.0 shows nothing.
    */
   public final void showZoomLimitToast(float scale) {
      if (scale >= 3.0F) {
         Toast.makeText(this.getActivity(), R.string.editor_operate_zoom_in_max, Toast.LENGTH_SHORT).show();
      } else if (scale <= 0.5F) {
         Toast.makeText(this.getActivity(), R.string.editor_operate_zoom_out_min, Toast.LENGTH_SHORT).show();
      }

   }
}
