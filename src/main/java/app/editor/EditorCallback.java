/*
 * Contract the editor host offers its panels. Getters hand out each panel and state object.
 * Setters switch history and drawing, pick the panel index and canvas size, and take filter,
 * effect and adjustment lists and an output listener. It also loads images by Uri, shows or
 * removes fragments, and reports the crop mode and background color as the two nested enums.
 */
package app.editor;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.editor.adapter.BackgroundCallback;
import app.editor.callbacks.FragmentCallback;
import app.editor.model.CustomColor;

import l8.Adjustment;
import l8.Binder2;
import i8.FilterResult;
import n8.RenderRequest;

import java.util.List;

public interface EditorCallback extends FragmentCallback {

    void setHistoryEnabled(boolean enable);

    void reset();

    void setEffects(List<FilterResult> filterResult);

    void setFilters(List<Adjustment> adjustments);

    StickerPanel getStickerPanel();

    void loadImage(Uri uri);

    void setPanelIndex(int index);

    /**
     * Returns the binder kept for the given image Uri.
     */
    Binder2 getBinder(Uri uri);

    void showFragment(Fragment fragment);

    /** Takes a panel off the screen at once (no slide). */
    void removeFragment(Fragment fragment);

    BrushPanel getBrushPanel();

    void setDrawingEnabled(boolean enabled);

    OperateHost getTransformPanel();

    void setCanvasSize(int width, int height);

    CheckedState getCheckedState();

    /**
     * Value returned by getBackgroundColor; DEFAULT and WHITE are its only choices.
     */
    enum BackgroundColor {
        DEFAULT, WHITE;
    }

    EditCallback getAdjustPanel();

    TextEditor getTextEditor();

    EditorState getEditorState();

    EditorCallback4 getPaintPanel();

    ValueSlider getValueSlider();

    void scrollTo(int x, int y);

    ImageSelectListener getOverlayPanel();

    FramePanel getFramePanel();

    AdjustState getAdjustState();

    MenuPanel getMenuPanel();

    LayoutSelectListener getFilterList();

    CropState getCropState();

    /** The background panel's confirm and cancel. */
    EditorCallback3 getCropView();

    /**
     * Value returned by getCropMode; None stands beside the five named modes.
     */
    enum CropMode {
        None, Single, Collage, Free, Poster, Splicing;
    }

    /**
     * Takes a color, its type code and a custom color in one call.
     */
    void applyOperation(int color, int colorType, CustomColor customColor);

    EditorCategoryListener getEffectPanel();

    ToolController getMosaicPanel();

    FilterData getFilterData();

    void setOutputListener(RenderRequest outputListener);

    void setEffectList(List<Adjustment> effectList);

    ValueListener getBeautyPanel();

    ImageFilterListener getEditorCallback();

    BackgroundCallback getBackgroundCallback();

    CropMode getCropMode();

    EditorAction getPreviewView();

    EditorActions getPreviewState();

    BackgroundColor getBackgroundColor();
}
