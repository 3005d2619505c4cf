package app.editor;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.editor.callbacks.FragmentCallback;

import l8.Adjustment;
import adjustment.ImageBinder;
import color.CustomColor;
import i8.FilterResult;
import n8.RenderRequest;

import java.util.List;

/**
 * Host that the editor fragments talk to: it exposes panels, state holders and editing actions.
 */
public interface EditorCallback extends FragmentCallback {

    void setHistoryEnabled(boolean enable);

    void reset();

    void setEffects(List<FilterResult> filterResult);

    void setFilters(List<Adjustment> adjustments);

    StickerPanel getStickerPanel();

    void loadImage(Uri uri);

    void setPanelIndex(int index);

    ImageBinder decodeImage(Uri uri);

    void showFragment(Fragment fragment);

    BrushPanel getBrushPanel();

    void setDrawingEnabled(boolean enabled);

    OperateHost getTransformPanel();

    void setCanvasSize(int width, int height);

    CheckedState getCheckedState();

    /**
     * Background choice returned by getBackgroundColor.
     */
    enum BackgroundColor {
        DEFAULT, WHITE;
    }

    EditCallback getAdjustPanel();

    TextEditor getTextEditor();

    SelectionListener getTextPanel();

    EditorState getEditorState();

    PaintPanel getPaintPanel();

    ValueSlider getValueSlider();

    void scrollTo(int x, int y);

    ImageSelectListener getOverlayPanel();

    FramePanel getFramePanel();

    AdjustState getAdjustState();

    MenuPanel getMenuPanel();

    LayoutSelectListener getFilterList();

    CropState getCropState();

    /**
     * Modes returned by getCropMode; None means no crop mode is active.
     */
    enum CropMode {
        None, Single, Collage, Free, Poster, Splicing;
    }

    /**
     * The argument meanings are not given by their names; check the implementation before calling.
     */
    void applyOperation(int i, int i2, CustomColor customColor);

    EditorCategoryListener getEffectPanel();

    RotatePanel getRotatePanel();

    ToolController getMosaicPanel();

    FilterData getFilterData();

    void setOutputListener(RenderRequest outputListener);

    void setEffectList(List<Adjustment> effectList);

    ValueListener getBeautyPanel();

    TextState getTextState();

    CropMode getCropMode();

    EditorAction getPreviewView();

    EditorActions getPreviewState();

    BackgroundColor getBackgroundColor();
}
