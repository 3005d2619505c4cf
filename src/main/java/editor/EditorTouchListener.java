/*
 * Touch handler for the editor canvas. While a finger is down, it switches each image layer that
 * has an original source to that source's bitmap; on release or cancel, it switches each one back
 * to its current source. Four layer groups are handled: collage layers, crop-overlay stickers,
 * free-splicing elements and image-overlay cards, each only when its container on the activity is
 * non-null. Stickers and cards copy their transform into spare fields before the reset and read it
 * back on release, so DOWN and UP must come in pairs. The crop tool and the activity's busy,
 * compare and indicator-bar flags are switched in the same two places.
 */
package editor;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.editor.EditorCallback;
import l8.Binder2;
import app.editor.sticker.ImageElement;
import app.editor.sticker.ImageLayer;
import app.editor.sticker.ImageLayer2;
import app.editor.sticker.ImageSticker;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

/**
 * 编辑器触摸监听
 */
public class EditorTouchListener implements View.OnTouchListener {

    public final PhotoEditorActivity activity;

    public EditorTouchListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only DOWN, UP and CANCEL are handled; every other action does nothing.
        switch (event.getActionMasked()) {
            // On press, each layer whose original source is set switches to that source's bitmap;
            // layers without one are left as they are.
            case MotionEvent.ACTION_DOWN:
                if (activity.collageLayer != null) {
                    for (ImageLayer imageItem : activity.collageLayer.elements) {
                        if (imageItem.originalImage != null) {
                            // Bounds are rebuilt from the swapped bitmap so drawing matches its
                            // size. The transform is parked in the saved* fields before
                            // resetTransform. With a null bitmap, the layer is only invalidated.
                            imageItem.bitmap = imageItem.originalImage.bitmap;
                            if (imageItem.bitmap != null) {
                                imageItem.bitmapBounds = new RectF(0.0F, 0.0F, imageItem.bitmap.getWidth(), imageItem.bitmap.getHeight());
                                imageItem.savedDegree = imageItem.degree;
                                imageItem.savedTranslateX = imageItem.translateX;
                                imageItem.savedTranslateY = imageItem.translateY;
                                imageItem.savedFlipX = imageItem.flipX;
                                imageItem.savedFlipY = imageItem.flipY;
                                imageItem.savedScaleX = imageItem.scaleX;
                                imageItem.savedScaleY = imageItem.scaleY;
                                // fitMode takes anchorMode here, which is the opposite direction
                                // from the saved* copies above.
                                imageItem.fitMode = imageItem.anchorMode;
                                imageItem.resetTransform();
                            }
                            imageItem.invalidateEditor();
                        }
                    }
                }

                // Stickers follow the collage pattern, but their parked copies go into lastTouchX,
                // lastTouchY, startX, startY, pivotX, pivotY, pendingDelta and touchMode. In that
                // order they hold degree, translateX, translateY, flipX, flipY, scaleX, scaleY and
                // flipMode. The UP branch reads them back with the same pairing, so changing one
                // side without the other restores the wrong values.
                if (activity.cropOverlay != null) {
                    for (ImageSticker imageSticker : activity.cropOverlay.stickers) {
                        if (imageSticker.originalSource != null) {
                            imageSticker.bitmap = imageSticker.originalSource.bitmap;
                            if (imageSticker.bitmap != null) {
                                imageSticker.bitmapBounds = new RectF(0.0F, 0.0F, (float) imageSticker.bitmap.getWidth(), (float) imageSticker.bitmap.getHeight());
                                imageSticker.lastTouchX = imageSticker.degree;
                                imageSticker.lastTouchY = imageSticker.translateX;
                                imageSticker.startX = imageSticker.translateY;
                                imageSticker.startY = imageSticker.flipX;
                                imageSticker.pivotX = imageSticker.flipY;
                                imageSticker.pivotY = imageSticker.scaleX;
                                imageSticker.pendingDelta = imageSticker.scaleY;
                                imageSticker.touchMode = imageSticker.flipMode;
                                imageSticker.resetTransform();
                            }
                            imageSticker.invalidateHost();
                        }
                    }
                }

                // Free-splicing elements get no transform reset. They only take the first
                // resource's bitmap with bitmapLoaded cleared, and the UP branch sets the flag
                // again with the current resource.
                if (activity.freeSplicingLayer != null) {
                    for (ImageElement imageElement : activity.freeSplicingLayer.layers) {
                        if (imageElement.firstResource != null) {
                            imageElement.bitmap = imageElement.firstResource.bitmap;
                            imageElement.bitmapLoaded = false;
                            imageElement.refresh();
                        }
                    }
                }

                // Cards park their transform in touchStartX, touchStartY, lastTouchX, lastTouchY,
                // pivotX, pivotY, rotationStart and editState, paired one to one with degree
                // through cropMode. resetState runs only after that copy.
                if (activity.imageOverlay != null) {
                    for (ImageLayer2 imageCard : activity.imageOverlay.layers) {
                        if (imageCard.initialSource != null) {
                            imageCard.bitmap = imageCard.initialSource.bitmap;
                            if (imageCard.bitmap != null) {
                                imageCard.bitmapBounds = new RectF(0.0F, 0.0F, (float) imageCard.bitmap.getWidth(), (float) imageCard.bitmap.getHeight());
                                imageCard.touchStartX = imageCard.degree;
                                imageCard.touchStartY = imageCard.translateX;
                                imageCard.lastTouchX = imageCard.translateY;
                                imageCard.lastTouchY = imageCard.flipX;
                                imageCard.pivotX = imageCard.flipY;
                                imageCard.pivotY = imageCard.scaleX;
                                imageCard.rotationStart = imageCard.scaleY;
                                imageCard.editState = imageCard.cropMode;
                                imageCard.resetState();
                            }
                            imageCard.notifyEditor();
                        }
                    }
                }

                // The crop tool is put into preview mode. Its previous image is looked up only
                // while that field is still null and is then reused on later presses.
                if (activity.cropTool != null) {
                    activity.isAttached = true;
                    activity.cropTool.isPreviewing = true;
                    if (activity.cropTool.previousImage == null) {
                        final EditorCallback model = activity.cropTool.parent.editorModel;
                        if (model != null) {
                            Binder2 bi = model.getBinder(activity.cropTool.imageUri);
                            if (bi != null) {
                                // The last entry of the binder is taken: with 3 entries that is
                                // get(2). An empty or missing binder leaves previousImage null and
                                // the source bitmap unchanged.
                                int count = bi.size();
                                if (count > 0)
                                    activity.cropTool.previousImage = bi.get(count - 1);
                            }
                        }
                    }
                    // The source bitmap is swapped before updateMatrix and forwardUpdate run, so
                    // both of them see the previous image.
                    if (activity.cropTool.previousImage != null) {
                        activity.cropTool.sourceBitmap = activity.cropTool.previousImage.bitmap;
                        activity.cropTool.updateMatrix(activity.cropTool.fitting);
                        activity.cropTool.forwardUpdate();
                    }
                }

                // These flags stay set until UP or CANCEL clears them; a press with no release
                // keeps the activity marked busy with the indicator bars hidden.
                activity.isBusy = true;
                activity.setIndicatorBarsHidden(true);
                activity.compareSuppressed = true;
                break;
            // CANCEL restores exactly like UP, so a gesture taken over by a parent view still puts
            // every bitmap back.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // isPreviewing, which was set on press, is not touched in this branch.
                if (activity.cropTool != null) {
                    activity.isAttached = false;
                    activity.cropTool.onTouchUp();
                }

                // Elements switch to the current resource's bitmap and are marked loaded again;
                // those without a current resource keep the bitmap shown since the press.
                if (activity.freeSplicingLayer != null) {
                    for (ImageElement imageElement : activity.freeSplicingLayer.layers) {
                        if (imageElement.currentResource != null) {
                            imageElement.bitmap = imageElement.currentResource.bitmap;
                            imageElement.bitmapLoaded = true;
                            imageElement.refresh();
                        }
                    }
                }

                // Collage layers are restored through restoreBitmaps rather than by the
                // field-by-field copy used for stickers and cards below.
                if (activity.collageLayer != null) {
                    activity.collageLayer.restoreBitmaps();
                }

                if (activity.cropOverlay != null) {
                    for (ImageSticker imageSticker : activity.cropOverlay.stickers) {
                        // A sticker without a current source keeps the original bitmap and its
                        // reset transform after release.
                        if (imageSticker.currentSource != null) {
                            imageSticker.bitmap = imageSticker.currentSource.bitmap;
                            if (imageSticker.bitmap != null) {
                                imageSticker.bitmapBounds = new RectF(0.0F, 0.0F, (float) imageSticker.bitmap.getWidth(), (float) imageSticker.bitmap.getHeight());
                                // Each value returns from the field it was parked in on press, for
                                // example degree from lastTouchX and flipMode from touchMode;
                                // updateMatrix then runs on the restored values.
                                imageSticker.degree = imageSticker.lastTouchX;
                                imageSticker.translateX = imageSticker.lastTouchY;
                                imageSticker.translateY = imageSticker.startX;
                                imageSticker.flipX = imageSticker.startY;
                                imageSticker.flipY = imageSticker.pivotX;
                                imageSticker.scaleX = imageSticker.pivotY;
                                imageSticker.scaleY = imageSticker.pendingDelta;
                                imageSticker.flipMode = imageSticker.touchMode;
                                imageSticker.updateMatrix();
                            }
                            imageSticker.invalidateHost();
                        }
                    }
                }

                if (activity.imageOverlay != null) {
                    for (ImageLayer2 imageCard : activity.imageOverlay.layers) {
                        // Cards are restored the same way, from touchStartX for degree through
                        // editState for cropMode. A card without a current source stays on its
                        // original bitmap.
                        if (imageCard.currentSource != null) {
                            imageCard.bitmap = imageCard.currentSource.bitmap;
                            if (imageCard.bitmap != null) {
                                imageCard.bitmapBounds = new RectF(0.0F, 0.0F, (float) imageCard.bitmap.getWidth(), (float) imageCard.bitmap.getHeight());
                                imageCard.degree = imageCard.touchStartX;
                                imageCard.translateX = imageCard.touchStartY;
                                imageCard.translateY = imageCard.lastTouchX;
                                imageCard.flipX = imageCard.lastTouchY;
                                imageCard.flipY = imageCard.pivotX;
                                imageCard.scaleX = imageCard.pivotY;
                                imageCard.scaleY = imageCard.rotationStart;
                                imageCard.cropMode = imageCard.editState;
                                imageCard.updateMatrix();
                            }
                            imageCard.notifyEditor();
                        }
                    }
                }

                // The indicator bars come back only when canOperate is true; otherwise they stay
                // hidden after release.
                activity.isBusy = false;
                if (activity.canOperate) {
                    activity.setIndicatorBarsHidden(false);
                } else {
                    activity.setIndicatorBarsHidden(true);
                }
                activity.compareSuppressed = false;
                // The selection is cleared on every release, whether or not any layer changed.
                activity.selectedItem = null;
                break;
        }
        // Returning true for all actions keeps this view receiving the rest of each gesture,
        // including the actions it ignores.
        return true;
    }
}
