/*
 * Runs the editor's drawing panel: buttons, seek bars and horizontal lists choose a tool, a color,
 * a stroke or text size and a preset, and each choice goes to the adjust panel through
 * EditCallbackImpl or directly onto the TorbeLia views of the current CanvasLayer. onAttach builds
 * the adapters and preset tables, onCreate finds the activity callbacks and theme colors, and
 * onViewCreated binds the views, seeds the seek bars and registers the layout listener that
 * onDestroyView removes. The handlers share and rewrite state such as currentTool, magicMode,
 * brushStyle and the size and scale pairs. Undo and redo rebuild a stroke view's shapes from its
 * history list.
 */
package app.editor.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.EditCallbackImpl;
import app.editor.adapter.BrushAdapter;
import app.editor.adapter.ColorAdapter;
import app.editor.adapter.MagicAdapter;
import pen.ColorSelectionListener;
import app.editor.EditCallback;
import app.editor.EditorCallback;
import app.editor.base.EditorItem;
import app.editor.layer.CanvasLayer;
import torbelia.TorbeLia;
import stroke.BrushStroke;
import app.editor.model.CustomColor;
import app.editor.model.MagicItem;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for clicks, seek bars, list picks, color picks and layout
 * passes, so the one instance is handed to every adapter and view. Editing calls are made only
 * when editCallback is set, which needs the activity to implement EditorCallback; every such call
 * casts editCallback to EditCallbackImpl, so any other implementation makes those calls throw
 * ClassCastException.
 */
public class BrushFragment extends Fragment implements View.OnClickListener, ColorAdapter.ColorListener, BrushAdapter.BrushListener, MagicAdapter.MagicListener, SeekBar.OnSeekBarChangeListener, ColorSelectionListener, ViewTreeObserver.OnGlobalLayoutListener {
    public static final int DEFAULT_INDEX = 0;
    public EditCallback editCallback;
    public EditorCallback editorCallback;
    /**
     * Filled in onAttach with one item per magicIcons entry; an item's index is also the magic
     * mode that applyBrushPreset and the magic button use.
     */
    public List<MagicItem> magicItems = new ArrayList<>();
    public ColorAdapter colorAdapter;
    public BrushAdapter brushAdapter;
    public MagicAdapter magicAdapter;
    /**
     * Row i holds the stamp drawables of magic preset i. The first five rows are empty because
     * applyBrushPreset draws modes below 5 as brush styles, and reads drawables only for modes 5
     * and up.
     */
    public Drawable[][] magicDrawables;
    /**
     * Read by index together with magicDrawables and magicCategories; the loop in onAttach runs
     * over this array's length, so it sets how many magic items exist.
     */
    public int[] magicIcons = {R.mipmap.ic_magic_1, R.mipmap.ic_magic_2, R.mipmap.ic_magic_3, R.mipmap.ic_magic_8, R.mipmap.ic_magic_7, R.mipmap.ic_magic_5, R.mipmap.ic_magic_6, R.mipmap.ic_magic_9, R.mipmap.ic_magic_10, R.mipmap.ic_magic_11, R.mipmap.ic_magic_12};
    /**
     * categoryChange uses the value at a preset's index: 2 shows the custom color row, 0 hides it.
     * Only indexes below magicIcons.length are read.
     */
    public int[] magicCategories = {2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0};
    public List<BrushOption> brushOptions;
    public AppCompatImageButton lastButton;
    public AppCompatImageButton nextButton;
    public ImageView originalView;
    public AppCompatImageButton cancelButton;
    public AppCompatImageButton confirmButton;
    public AppCompatImageButton drawButton;
    public AppCompatImageButton colorButton;
    public AppCompatImageButton sizeButton;
    public AppCompatImageButton eraserButton;
    public AppCompatImageButton magicButton;
    public ImageView cleanView;
    public LinearLayout controlLayout;
    public LinearLayout rootLayout;
    public RecyclerView colorRecycler;
    public RecyclerView brushRecycler;
    public LinearLayout customLayout;
    public AppCompatImageView customColorView;
    public AppCompatImageView customColorSelect;
    public AppCompatTextView customColorBorder;
    public SeekBar brushSeekBar;
    public SeekBar textSeekBar;
    public EditText inputText;
    /**
     * Last color chosen in ColorPopup, handed back to the next popup; null until the first custom
     * pick.
     */
    public CustomColor customColorItem;
    /**
     * Set from the isContainEraser argument in onAttach; when false, onViewCreated hides the
     * eraser button.
     */
    public boolean containsEraser = false;
    /**
     * Style code sent with each applyBrush or showTextInput call: the draw button copies
     * drawStyle, the eraser sets 12, and applyBrushPreset sets 5, 6, 7, 9, 10 or 11 by mode.
     */
    public int brushStyle = 0;
    /**
     * Stroke size, kept as seek bar progress plus 5; the default 10 puts the brush bar at progress
     * 5.
     */
    public int brushSize = 10;
    /**
     * Replaced in onAttach by the editor_colorPrimaryText color, so this starting value holds only
     * before attach.
     */
    public int brushColor = -65536;
    /**
     * Tool id: 0 draw, 1 color, 2 size, 3 eraser, 9 magic. toggleBrushList compares against it
     * before the click handler overwrites it, which is how a second tap on the same tool is
     * detected.
     */
    public int currentTool;
    /**
     * Tracks whether toggleBrushList last showed or hid the list, so repeated taps alternate.
     */
    public boolean listVisible = true;
    /**
     * -1 means no magic preset picked and 0 means the text preset. It picks which size and scale
     * pair the seek bars, the color handlers and applyScale use, and in the magic click it indexes
     * magicItems.
     */
    public int magicMode = -1;
    public int drawStyle = 0;
    /**
     * Text size, kept as text seek bar progress plus 20; the default 35 puts that bar at progress
     * 15.
     */
    public int textSize = 35;
    public String text = "";
    /**
     * Brush list position restored by the draw button, as both selected and last selected.
     */
    public int savedStyle = 0;
    /**
     * Set by cancel and confirm; once true, onDestroyView skips taking the canvas layer out of
     * editing.
     */
    public boolean finished = false;
    /**
     * Bottom margin, in pixels, given to controlLayout while the keyboard covers more than the
     * panel; onGlobalLayout compares against it so an unchanged value is not set again.
     */
    public int keyboardInset = 0;
    /**
     * Last scale sent for text mode; onProgressChanged stores into it only when magicMode is 0,
     * and applyScale(true) sends it unchanged.
     */
    public float textScale = 0.0f;
    /**
     * Last scale sent for brush mode; onViewCreated seeds it when magicMode is not 0, and
     * onProgressChanged updates it in any other mode.
     */
    public float brushScale = 0.0f;
    /**
     * Read from the editor callback in onCreate; any value other than DEFAULT makes onViewCreated
     * and setButtonTinted recolor the panel.
     */
    public EditorCallback.BackgroundColor theme = EditorCallback.BackgroundColor.DEFAULT;
    /**
     * These four colors keep their starting values unless the theme is WHITE, where onCreate loads
     * them from the white mode resources.
     */
    public int primaryColor = -16777216;
    public int backgroundColor = -1;
    public int thumbColor = -16777216;
    public int trackColor = -16777216;

    /**
     * One row of the brush list: the stroke icon, the matching size icon and the mode. The
     * constructor does not store its fourth argument.
     */
    public class BrushOption {
        public int iconRes;
        public int sizeIconRes;
        public int mode;

        public BrushOption(int iconRes, int sizeIconRes, int mode, int unused) {
            this.iconRes = iconRes;
            this.sizeIconRes = sizeIconRes;
            this.mode = mode;
        }
    }

    /**
     * Stores the picked color and resends it with the current style, using textSize in text mode
     * (magicMode 0) and brushSize otherwise. The list position is not used. Hiding the custom
     * selection marker lets the list pick replace a popup color. With no editCallback, nothing
     * happens and the color is not stored either.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onColorSelected(int color, int position) {
        EditCallback editCallback = this.editCallback;
        if (editCallback != null) {
            this.brushColor = color;
            if (this.magicMode == 0) {
                ((EditCallbackImpl) editCallback).applyBrush(color, this.brushStyle, this.textSize);
            } else {
                ((EditCallbackImpl) editCallback).applyBrush(color, this.brushStyle, this.brushSize);
            }
            setCustomColorVisible(false);
        }
    }

    /**
     * Builds everything that does not need the view: five brush options with modes 0 to 4, the
     * color adapter, the magic preset table and adapter, and the eraser flag. Because this runs
     * before onViewCreated, the adapters and their listeners already exist when the lists are
     * bound.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.brushOptions = new ArrayList<>();
        this.brushOptions.add(new BrushOption(R.drawable.editor_ic_brush_curve, R.drawable.editor_ic_brush_size1, 0, 1));
        this.brushOptions.add(new BrushOption(R.drawable.editor_ic_brush_arrowhead, R.drawable.editor_ic_brush_size2, 1, 5));
        this.brushOptions.add(new BrushOption(R.drawable.editor_ic_brush_straight, R.drawable.editor_ic_brush_size3, 2, 10));
        this.brushOptions.add(new BrushOption(R.drawable.editor_ic_brush_square, R.drawable.editor_ic_brush_size4, 3, 15));
        this.brushOptions.add(new BrushOption(R.drawable.editor_ic_brush_circle, R.drawable.editor_ic_brush_size5, 4, 20));
        this.brushAdapter = new BrushAdapter(context, this.brushOptions);
        this.brushAdapter.listener = this;
        this.colorAdapter = new ColorAdapter(context);
        Resources resources = context.getResources();
        // The color and default text are read from resources here because no Context is available
        // when the fields are initialized.
        this.brushColor = resources.getColor(R.color.editor_colorPrimaryText);
        this.text = resources.getString(R.string.editor_brush_default_text);
        this.colorAdapter.listener = this;
        // Eleven rows, one per magic icon; the first five are empty and the rest hold the stamp
        // images used by preset modes 5 to 10.
        this.magicDrawables = new Drawable[][]{new Drawable[0], new Drawable[0], new Drawable[0], new Drawable[0], new Drawable[0], new Drawable[]{resources.getDrawable(R.mipmap.love5), resources.getDrawable(R.mipmap.start), resources.getDrawable(R.mipmap.love4), resources.getDrawable(R.mipmap.start), resources.getDrawable(R.mipmap.love2), resources.getDrawable(R.mipmap.start)}, new Drawable[]{resources.getDrawable(R.mipmap.love5), resources.getDrawable(R.mipmap.love2), resources.getDrawable(R.mipmap.love6), resources.getDrawable(R.mipmap.love7), resources.getDrawable(R.mipmap.love8), resources.getDrawable(R.mipmap.love9), resources.getDrawable(R.mipmap.love10), resources.getDrawable(R.mipmap.love11), resources.getDrawable(R.mipmap.love12)}, new Drawable[]{resources.getDrawable(R.mipmap.watercolor_love1), resources.getDrawable(R.mipmap.watercolor_love2), resources.getDrawable(R.mipmap.watercolor_love3), resources.getDrawable(R.mipmap.watercolor_love4), resources.getDrawable(R.mipmap.watercolor_love5)}, new Drawable[]{resources.getDrawable(R.mipmap.red_lips1), resources.getDrawable(R.mipmap.red_lips2), resources.getDrawable(R.mipmap.red_lips3)}, new Drawable[]{resources.getDrawable(R.mipmap.start1), resources.getDrawable(R.mipmap.start2), resources.getDrawable(R.mipmap.start3), resources.getDrawable(R.mipmap.start4)}, new Drawable[]{resources.getDrawable(R.mipmap.love_flare1), resources.getDrawable(R.mipmap.love_flare2), resources.getDrawable(R.mipmap.love_flare3), resources.getDrawable(R.mipmap.love_flare4), resources.getDrawable(R.mipmap.love_flare5), resources.getDrawable(R.mipmap.love_flare6), resources.getDrawable(R.mipmap.love_flare7), resources.getDrawable(R.mipmap.love_flare8), resources.getDrawable(R.mipmap.love_flare9)}};
        // Pairs icon, drawables and category by the same index i, so the three tables must stay in
        // step; magicDrawables needs at least magicIcons.length rows or this loop throws.
        for (int i2 = 0; i2 < this.magicIcons.length; i2++) {
            MagicItem magicItem = new MagicItem();
            magicItem.iconRes = this.magicIcons[i2];
            magicItem.drawables = this.magicDrawables[i2];
            magicItem.category = this.magicCategories[i2];
            this.magicItems.add(magicItem);
        }
        this.magicAdapter = new MagicAdapter(context, this.magicItems);
        this.magicAdapter.listener = this;
        // Without arguments, containsEraser stays false and the eraser button is hidden later.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.containsEraser = bundle.getBoolean("isContainEraser");
        }
    }

    /**
     * Both callbacks stay null when the activity does not implement EditorCallback; every handler
     * then skips its editing calls. Only the WHITE theme loads its own colors.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            this.editorCallback = (EditorCallback) activity;
            // The adjust panel is what every later applyBrush, setScale and finishEditing call
            // goes through.
            this.editCallback = this.editorCallback.getAdjustPanel();
        }
        if (this.editorCallback != null) {
            this.theme = this.editorCallback.getBackgroundColor();
        }
        if (this.theme == EditorCallback.BackgroundColor.WHITE) {
            this.primaryColor = getResources().getColor(R.color.editor_white_mode_color);
            this.backgroundColor = getResources().getColor(R.color.editor_white);
            this.thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            this.trackColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.editor_fragment_brush, viewGroup, false);
    }

    /**
     * When the view goes away without cancel or confirm, the current canvas layer is taken out of
     * editing, and each of its stroke views is switched to state 8, marked as having magic, made
     * non-interactive and redrawn.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.editCallback != null && !this.finished) {
            EditCallbackImpl editCallbackImpl = (EditCallbackImpl) this.editCallback;
            EditorItem item = editCallbackImpl.activity.editorModel.currentItem;
            if (item instanceof CanvasLayer) {
                CanvasLayer layer = (CanvasLayer) item;
                // The layer leaves editing and drops its selected view before its targets are
                // updated, so no view stays selected.
                layer.state = 8;
                layer.setEditing(false);
                layer.selected = null;
                PhotoEditorActivity activity = editCallbackImpl.activity;
                // With a collage layer present, item 1 of the editor model is selected in place of
                // the canvas.
                if (activity.collageLayer != null) {
                    activity.editorModel.select(1);
                }
                for (TorbeLia strokeView : layer.targets) {
                    strokeView.setState(8);
                    strokeView.hasMagic = true;
                    // A view whose first rect point is still 0 runs initTransform before
                    // ensureSelected reads its transform.
                    if (strokeView.rectPoints[0] == 0.0f) {
                        strokeView.initTransform();
                    }
                    strokeView.ensureSelected(layer);
                    strokeView.enabled = false;
                    strokeView.hidden = false;
                    strokeView.refresh();
                }
            }
            // The activity's apply button is shown only when the model holds more than two items.
            if (editCallbackImpl.activity.editorModel.items.size() > 2) {
                editCallbackImpl.activity.applyButton.setVisibility(View.VISIBLE);
            }
        }
        // The layout listener is removed here, when the view goes away.
        if (this.inputText != null) {
            this.inputText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * Binds every view and listener, seeds both seek bars from the stored sizes, sends the
     * starting scale, and recolors the panel for non-default themes. The adapters from onAttach
     * must already exist here.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        this.cancelButton = view.findViewById(R.id.editor_brush_cancel);
        this.cancelButton.setOnClickListener(this);
        this.confirmButton = view.findViewById(R.id.editor_brush_confirm);
        this.confirmButton.setOnClickListener(this);
        this.drawButton = view.findViewById(R.id.editor_brush_draw);
        this.drawButton.setOnClickListener(this);
        // Draw starts selected, matching the default currentTool of 0.
        this.drawButton.setSelected(true);
        this.colorButton = view.findViewById(R.id.editor_brush_color);
        this.colorButton.setOnClickListener(this);
        this.sizeButton = view.findViewById(R.id.editor_brush_size);
        this.sizeButton.setOnClickListener(this);
        this.eraserButton = view.findViewById(R.id.editor_brush_eraser);
        this.magicButton = view.findViewById(R.id.editor_brush_magic);
        this.magicButton.setOnClickListener(this);
        this.cleanView = view.findViewById(R.id.editor_brush_clean);
        this.cleanView.setOnClickListener(this);
        this.brushSeekBar = view.findViewById(R.id.editor_brush_seekBar);
        this.brushSeekBar.setOnSeekBarChangeListener(this);
        this.inputText = view.findViewById(R.id.editor_brush_input_text);
        this.lastButton = view.findViewById(R.id.editor_brush_last);
        this.nextButton = view.findViewById(R.id.editor_brush_next);
        this.originalView = view.findViewById(R.id.editor_brush_original);
        LinearLayout linearLayout = view.findViewById(R.id.editor_brush_bottom_tab);
        this.controlLayout = view.findViewById(R.id.editor_brush_layout);
        this.textSeekBar = view.findViewById(R.id.editor_brush_text_seekBar);
        this.rootLayout = view.findViewById(R.id.ll_editor_brush);
        this.customLayout = view.findViewById(R.id.editor_brush_custom_layout);
        this.customColorView = view.findViewById(R.id.editor_brush_custom_color);
        this.customColorSelect = view.findViewById(R.id.editor_brush_custom_color_select);
        this.customColorBorder = view.findViewById(R.id.editor_brush_custom_color_select_border);
        this.customColorBorder.setOnClickListener(this);
        this.customColorView.setOnClickListener(this);
        this.textSeekBar.setOnSeekBarChangeListener(this);
        this.nextButton.setOnClickListener(this);
        this.lastButton.setOnClickListener(this);
        this.originalView.setOnClickListener(this);
        this.colorRecycler = view.findViewById(R.id.editor_brush_color_recycler);
        // The color adapter's listener is set again here, as in onAttach.
        this.colorAdapter.listener = this;
        // The eraser is hidden, but its listener is still set, so it works if made visible.
        if (!this.containsEraser) {
            this.eraserButton.setVisibility(View.GONE);
        }
        this.eraserButton.setOnClickListener(this);
        this.brushRecycler = view.findViewById(R.id.editor_brush_recycler);
        // Progress is size minus the offset that onStopTrackingTouch adds back: brush size 10
        // becomes progress 5 and text size 35 becomes progress 15.
        this.brushSeekBar.setProgress(this.brushSize - 5);
        this.textSeekBar.setProgress(this.textSize - 20);
        this.colorRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        this.colorRecycler.setAdapter(this.colorAdapter);
        this.brushRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        ((SimpleItemAnimator) this.brushRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        this.brushAdapter.filterMode = this.theme;
        this.brushAdapter.unselectedColor = this.primaryColor;
        this.brushRecycler.setAdapter(this.brushAdapter);
        this.magicAdapter.filterMode = this.theme;
        this.magicAdapter.overlayColor = this.primaryColor;
        this.inputText.addTextChangedListener(new TextInputWatcher(this));
        this.inputText.setOnEditorActionListener(new EditorActionListener(this));
        this.inputText.setOnTouchListener(new NoOpTouchListener(this));
        this.originalView.setOnTouchListener(new PressTouchListener(this));
        // Registered here and removed in onDestroyView, so the keyboard margin is tracked only
        // while the view exists.
        this.inputText.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Undo and redo stay disabled until a history state arrives through onHistoryStateChanged
        // or a redo tap.
        this.lastButton.setEnabled(false);
        this.nextButton.setEnabled(false);
        // Starting scale is size times 1.2 over the bar's max. With a max of 100, brush size 10
        // gives 12 / 100 = 0.12, the same value onProgressChanged gives for progress 5: (5 + 10) *
        // 0.8 / 100 = 0.12.
        if (this.editCallback != null) {
            if (this.magicMode == 0) {
                this.textScale = (((float) this.textSize) * 1.2f) / ((float) this.textSeekBar.getMax());
                ((EditCallbackImpl) this.editCallback).setScale(this.textScale, false);
            } else {
                this.brushScale = (((float) this.brushSize) * 1.2f) / ((float) this.brushSeekBar.getMax());
                ((EditCallbackImpl) this.editCallback).setScale(this.brushScale, false);
            }
        }
        // Under a non-default theme, backgrounds take backgroundColor, icons and text take
        // primaryColor, the undo, redo and compare icons switch to white variants, and draw is
        // tinted as the active tool.
        if (this.theme != EditorCallback.BackgroundColor.DEFAULT) {
            this.rootLayout.setBackgroundColor(this.backgroundColor);
            this.brushRecycler.setBackgroundColor(this.backgroundColor);
            this.confirmButton.setColorFilter(this.primaryColor);
            this.cancelButton.setColorFilter(this.primaryColor);
            this.drawButton.setColorFilter(this.primaryColor);
            this.magicButton.setColorFilter(this.primaryColor);
            this.cleanView.setColorFilter(this.primaryColor);
            this.eraserButton.setColorFilter(this.primaryColor);
            this.originalView.setImageResource(R.mipmap.ic_contrast_white);
            this.lastButton.setImageResource(R.drawable.editor_btn_undo_white);
            this.nextButton.setImageResource(R.drawable.editor_btn_redo_white);
            this.controlLayout.setBackgroundColor(this.backgroundColor);
            this.inputText.setTextColor(this.primaryColor);
            this.inputText.setHintTextColor(this.primaryColor);
            tintSeekBar(this.brushSeekBar);
            tintSeekBar(this.textSeekBar);
            setButtonTinted(this.drawButton, true);
        }
    }

    /**
     * True makes the brush and magic lists ignore picks and stops clicks on the eraser, clean,
     * magic, draw and compare views; false turns them all back on. Color, size, undo, redo, cancel
     * and confirm are not touched.
     */
    @Override
    public void setInteractive(boolean interactive) {
        if (interactive) {
            this.brushAdapter.enabled = false;
            this.magicAdapter.enabled = false;
            this.eraserButton.setClickable(false);
            this.cleanView.setClickable(false);
            this.magicButton.setClickable(false);
            this.drawButton.setClickable(false);
            this.originalView.setClickable(false);
            return;
        }
        this.brushAdapter.enabled = true;
        this.magicAdapter.enabled = true;
        this.eraserButton.setClickable(true);
        this.cleanView.setClickable(true);
        this.magicButton.setClickable(true);
        this.drawButton.setClickable(true);
        this.originalView.setClickable(true);
    }

    /**
     * Category 2 shows the custom color row and categories 0 and 1 hide it; any other value leaves
     * it as it is.
     */
    public final void categoryChange(int categoryId) {
        if (categoryId != 0 && categoryId != 1) {
            if (categoryId == 2) {
                this.customLayout.setVisibility(View.VISIBLE);
            }
        } else {
            this.customLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles every button in the panel, dispatched by view id. Each tool branch updates the
     * selected states and tints, puts the right adapter and seek bar on screen, and sends the new
     * brush to the adjust panel.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View view) {
        // Stays true only when the magic branch finds text mode, so applyScale sends textScale.
        boolean isText = true;
        if (view.getId() == R.id.editor_brush_cancel) {
            // finished is set before leaving so onDestroyView skips its layer teardown; cancel and
            // confirm run the same steps.
            this.finished = true;
            if (this.editorCallback != null) {
                this.editorCallback.showFragment(this);
            }
            if (this.editCallback != null) {
                ((EditCallbackImpl) this.editCallback).finishEditing();
            }
        } else if (view.getId() == R.id.editor_brush_confirm) {
            this.finished = true;
            if (this.editorCallback != null) {
                this.editorCallback.showFragment(this);
            }
            if (this.editCallback != null) {
                ((EditCallbackImpl) this.editCallback).finishEditing();
            }
        } else if (view.getId() == R.id.editor_brush_draw) {
            // Switches back to freehand drawing with drawStyle, shows the brush list and brush
            // seek bar, hides the text input and leaves text mode if it was on.
            this.customLayout.setVisibility(View.VISIBLE);
            this.brushRecycler.setAdapter(this.brushAdapter);
            this.brushRecycler.setVisibility(View.VISIBLE);
            this.inputText.setVisibility(View.INVISIBLE);
            this.currentTool = 0;
            this.brushStyle = this.drawStyle;
            this.brushAdapter.mode = 0;
            // The selection is first taken from primarySelected and then replaced by savedStyle
            // below, so the list ends on savedStyle.
            this.brushAdapter.selectedPosition = this.brushAdapter.primarySelected;
            this.brushAdapter.notifyDataSetChanged();
            this.drawButton.setSelected(true);
            this.colorButton.setSelected(false);
            this.sizeButton.setSelected(false);
            this.eraserButton.setSelected(false);
            this.magicButton.setSelected(false);
            setButtonTinted(this.drawButton, true);
            setButtonTinted(this.magicButton, false);
            setButtonTinted(this.eraserButton, false);
            if (this.editCallback != null) {
                ((EditCallbackImpl) this.editCallback).applyBrush(this.brushColor, this.brushStyle, this.brushSize);
            }
            this.textSeekBar.setVisibility(View.GONE);
            this.brushSeekBar.setVisibility(View.VISIBLE);
            BrushAdapter brushAdapter = this.brushAdapter;
            brushAdapter.selectedPosition = this.savedStyle;
            brushAdapter.lastSelected = this.savedStyle;
            brushAdapter.notifyDataSetChanged();
            // Only text mode is cleared here; any other magic mode is kept for the next magic tap.
            if (this.magicMode == 0) {
                this.magicMode = -1;
            }
            applyScale(false);
        } else if (view.getId() == R.id.editor_brush_color) {
            // toggleBrushList runs before currentTool becomes 1, so a second tap on color finds
            // the same tool and hides the list.
            toggleBrushList(1);
            this.currentTool = 1;
            this.brushRecycler.setAdapter(this.colorAdapter);
            this.drawButton.setSelected(false);
            this.colorButton.setSelected(true);
            this.sizeButton.setSelected(false);
            this.eraserButton.setSelected(false);
            this.magicButton.setSelected(false);
            setButtonTinted(this.eraserButton, false);
            if (this.editCallback != null) {
                ((EditCallbackImpl) this.editCallback).applyBrush(this.brushColor, this.brushStyle, this.brushSize);
            }
        } else if (view.getId() == R.id.editor_brush_size) {
            this.brushRecycler.setAdapter(this.brushAdapter);
            toggleBrushList(2);
            this.currentTool = 2;
            // Mode 2 makes the brush adapter show size entries, restoring the size position from
            // secondarySelected.
            this.brushAdapter.mode = 2;
            this.brushAdapter.selectedPosition = this.brushAdapter.secondarySelected;
            this.brushAdapter.notifyDataSetChanged();
            this.drawButton.setSelected(false);
            this.colorButton.setSelected(false);
            // The size button shows as selected only while the list is on screen, which a repeated
            // tap may have just hidden.
            if (this.brushRecycler.getVisibility() == View.GONE) {
                this.sizeButton.setSelected(false);
            } else {
                this.sizeButton.setSelected(true);
            }
            this.eraserButton.setSelected(false);
            setButtonTinted(this.eraserButton, false);
            this.magicButton.setSelected(false);
            if (this.editCallback != null) {
                ((EditCallbackImpl) this.editCallback).applyBrush(this.brushColor, this.brushStyle, this.brushSize);
            }
        } else if (view.getId() == R.id.editor_brush_eraser) {
            // Sets eraser style 12 on every stroke view of the current canvas layer, resetting
            // each view without clearing and giving it the current brush size and state 32, then
            // clears the selection in both lists.
            currentTool = 3;
            this.brushStyle = 12;
            if (this.editCallback != null) {
                int strokeSize = this.brushSize;
                EditorItem editorItem = ((EditCallbackImpl) this.editCallback).activity.editorModel.currentItem;
                if (editorItem instanceof CanvasLayer) {
                    CanvasLayer canvasLayer = (CanvasLayer) editorItem;
                    // Each target of the layer is changed, not only the selected one.
                    for (TorbeLia torbeLia : canvasLayer.targets) {
                        torbeLia.reset(false);
                        torbeLia.shapeType = 12;
                        torbeLia.setStrokeSize(strokeSize);
                        torbeLia.setState(32);
                    }
                }
            }
            this.eraserButton.setSelected(true);
            setButtonTinted(this.eraserButton, true);
            MagicAdapter magicAdapter = this.magicAdapter;
            magicAdapter.selectedIndex = -1;
            magicAdapter.lastSelected = -1;
            magicAdapter.notifyDataSetChanged();
            BrushAdapter brushAdapter = this.brushAdapter;
            brushAdapter.selectedPosition = -1;
            brushAdapter.lastSelected = -1;
            brushAdapter.notifyDataSetChanged();
            this.textSeekBar.setVisibility(View.GONE);
            this.brushSeekBar.setVisibility(View.VISIBLE);
            // Leaving text mode makes the brush seek bar and brushScale apply from here on.
            if (this.magicMode == 0) {
                this.magicMode = -1;
            }
            applyScale(false);
        } else if (view.getId() == R.id.editor_brush_magic) {
            this.brushRecycler.setAdapter(this.magicAdapter);
            this.brushRecycler.setVisibility(View.VISIBLE);
            if (this.currentTool != 9) {
                toggleBrushList(9);
            }
            this.currentTool = 9;
            this.drawButton.setSelected(false);
            this.colorButton.setSelected(false);
            this.sizeButton.setSelected(false);
            this.eraserButton.setSelected(false);
            setButtonTinted(this.eraserButton, false);
            setButtonTinted(this.drawButton, false);
            setButtonTinted(this.magicButton, true);
            if (this.brushRecycler.getVisibility() == View.GONE) {
                this.magicButton.setSelected(false);
            } else {
                this.magicButton.setSelected(true);
            }
            // -1 means no preset yet; the first tap defaults to the text preset at index 0.
            if (this.magicMode == -1) {
                this.magicMode = 0;
            }
            if (this.magicMode == 0) {
                this.textSeekBar.setVisibility(View.VISIBLE);
                this.brushSeekBar.setVisibility(View.GONE);
            } else {
                this.textSeekBar.setVisibility(View.GONE);
                this.brushSeekBar.setVisibility(View.VISIBLE);
            }
            if (this.magicMode != 0) {
                isText = false;
            }
            applyScale(isText);
            // The preset is applied first, then its category sets the custom color row, and the
            // magic adapter marks the same index as selected.
            applyBrushPreset(this.magicMode);
            categoryChange(this.magicItems.get(this.magicMode).category);
            MagicAdapter magicAdapter = this.magicAdapter;
            magicAdapter.selectedIndex = this.magicMode;
            magicAdapter.lastSelected = this.magicMode;
            magicAdapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.editor_brush_clean) {
            // Clears the selected stroke view of the current canvas layer through reset(true),
            // after switching it to state 16.
            this.cleanView.setSelected(true);
            if (this.editCallback != null) {
                EditorItem editorItem2 = ((EditCallbackImpl) this.editCallback).activity.editorModel.currentItem;
                if (editorItem2 instanceof CanvasLayer) {
                    TorbeLia torbeLia2 = ((CanvasLayer) editorItem2).selected;
                    if (torbeLia2 != null) {
                        torbeLia2.setState(16);
                        torbeLia2.reset(true);
                    }
                }
            }
        } else if (view.getId() == R.id.editor_brush_last) {
            // Undo steps the selected view's history index back by one, rebuilds its shapes from
            // the history prefix and recomputes the bounds of the drawn area.
            int historyState = -1;
            if (this.editCallback != null) {
                EditorItem editorItem3 = ((EditCallbackImpl) this.editCallback).activity.editorModel.currentItem;
                if (editorItem3 instanceof CanvasLayer) {
                    TorbeLia torbeLia3 = ((CanvasLayer) editorItem3).selected;
                    if (torbeLia3 != null) {
                        torbeLia3.setState(16);
                        // The index is clamped at 0: from 3 it becomes 2, and from 0 it stays 0.
                        torbeLia3.historyIndex--;
                        if (torbeLia3.historyIndex <= 0) {
                            torbeLia3.historyIndex = 0;
                        }
                        // Shapes are rebuilt as the first historyIndex entries of shapeHistory, so
                        // index 2 keeps history[0] and history[1]; later entries stay in history
                        // for redo.
                        torbeLia3.shapes.clear();
                        for (int i2 = 0; i2 < torbeLia3.historyIndex; i2++) {
                            torbeLia3.shapes.add(torbeLia3.shapeHistory.get(i2));
                        }
                        // With no shapes left, the view is marked pristine again.
                        if (torbeLia3.shapes.size() == 0) {
                            torbeLia3.pristine = true;
                            RectF rectF = torbeLia3.initialBounds;
                            torbeLia3.topMin = rectF.bottom;
                            torbeLia3.leftMin = rectF.right;
                            torbeLia3.bottomMax = 0.0f;
                            torbeLia3.rightMax = 0.0f;
                        }
                        // The bounds start inverted, with the minimums at the initial bounds' far
                        // edges and the maximums at 0, so the first stroke's edges replace them;
                        // eraser strokes are left out of the bounds.
                        RectF rectF2 = torbeLia3.initialBounds;
                        torbeLia3.topMin = rectF2.bottom;
                        torbeLia3.leftMin = rectF2.right;
                        torbeLia3.bottomMax = 0.0f;
                        torbeLia3.rightMax = 0.0f;
                        for (BrushStroke next : torbeLia3.shapes) {
                            if (!next.isEraser()) {
                                torbeLia3.leftMin = Math.min(next.getLeftMin(), torbeLia3.leftMin);
                                torbeLia3.topMin = Math.min(next.getTopMin(), torbeLia3.topMin);
                                torbeLia3.bottomMax = Math.max(next.getBottomMax(), torbeLia3.bottomMax);
                                torbeLia3.rightMax = Math.max(next.getRightMax(), torbeLia3.rightMax);
                            }
                        }
                        torbeLia3.refresh();
                        historyState = torbeLia3.getHistoryState();
                    }
                }
                // History state 1 disables undo. Redo is enabled after any undo tap while
                // editCallback is set, even when no view was selected.
                if (historyState == 1) {
                    this.lastButton.setEnabled(false);
                }
                this.nextButton.setEnabled(true);
            }
        } else if (view.getId() == R.id.editor_brush_next) {
            // Redo steps the index forward, clamped at the history size, and rebuilds the shapes
            // and bounds the same way undo does.
            if (this.editCallback != null) {
                EditorItem editorItem4 = ((EditCallbackImpl) this.editCallback).activity.editorModel.currentItem;
                int historyState2 = -1;
                if (editorItem4 instanceof CanvasLayer) {
                    TorbeLia torbeLia4 = ((CanvasLayer) editorItem4).selected;
                    if (torbeLia4 != null) {
                        torbeLia4.setState(16);
                        torbeLia4.historyIndex++;
                        // With 4 entries in history, index 4 would become 5 and is clamped back to
                        // 4, so redo at the end changes nothing.
                        if (torbeLia4.historyIndex >= torbeLia4.shapeHistory.size()) {
                            torbeLia4.historyIndex = torbeLia4.shapeHistory.size();
                        }
                        torbeLia4.shapes.clear();
                        for (int i3 = 0; i3 < torbeLia4.historyIndex; i3++) {
                            torbeLia4.shapes.add(torbeLia4.shapeHistory.get(i3));
                        }
                        RectF rectF3 = torbeLia4.initialBounds;
                        torbeLia4.topMin = rectF3.bottom;
                        torbeLia4.leftMin = rectF3.right;
                        torbeLia4.bottomMax = 0.0f;
                        torbeLia4.rightMax = 0.0f;
                        for (BrushStroke next2 : torbeLia4.shapes) {
                            if (!next2.isEraser()) {
                                torbeLia4.leftMin = Math.min(next2.getLeftMin(), torbeLia4.leftMin);
                                torbeLia4.topMin = Math.min(next2.getTopMin(), torbeLia4.topMin);
                                torbeLia4.bottomMax = Math.max(next2.getBottomMax(), torbeLia4.bottomMax);
                                torbeLia4.rightMax = Math.max(next2.getRightMax(), torbeLia4.rightMax);
                            }
                        }
                        torbeLia4.refresh();
                        historyState2 = torbeLia4.getHistoryState();
                    }
                }
                // Undo is enabled after any redo tap while editCallback is set; history state 2
                // disables redo.
                this.lastButton.setEnabled(true);
                if (historyState2 == 2) {
                    this.nextButton.setEnabled(false);
                }
            }
        } else if (view.getId() == R.id.editor_brush_custom_color || view.getId() == R.id.editor_brush_custom_color_select_border) {
            // Opens the color popup on the last custom color and theme. A changed color becomes
            // the brush color, clears the color list selection, shows the custom marker and is
            // sent with textSize in text mode or brushSize otherwise.
            ColorPopup colorPopup = new ColorPopup(getActivity(), this.customColorItem, this.theme);
            colorPopup.callback = new ColorPopup.ColorCallback() {
                @Override
                public void onColorChanged(int i, CustomColor customColor) {
                    // The callback checks editorCallback, then calls through editCallback.
                    if (BrushFragment.this.editorCallback != null) {
                        BrushFragment.this.customColorItem = customColor;
                        BrushFragment.this.brushColor = i;
                        BrushFragment.this.colorAdapter.setSelectedColorIndex(-1);
                        BrushFragment.this.setCustomColorVisible(true);
                        if (BrushFragment.this.magicMode == 0) {
                            ((EditCallbackImpl) BrushFragment.this.editCallback).applyBrush(BrushFragment.this.brushColor, BrushFragment.this.brushStyle, BrushFragment.this.textSize);
                        } else {
                            ((EditCallbackImpl) BrushFragment.this.editCallback).applyBrush(BrushFragment.this.brushColor, BrushFragment.this.brushStyle, BrushFragment.this.brushSize);
                        }
                    }
                }

                // Nothing extra happens on confirm; onColorChanged has already applied the color.
                @Override
                public void onColorConfirmed(int i) {
                }
            };
            colorPopup.show();
        }
    }

    /**
     * Treats the keyboard as open when the visible frame ends above two thirds of the window
     * height. For a 2400 pixel window with a frame bottom of 1500, 1600 > 1500, so 900 pixels are
     * covered; with a 700 pixel panel and no inset yet, the margin becomes 900 - 700 = 200.
     */
    @Override
    public void onGlobalLayout() {
        if (getActivity() != null) {
            int height = getActivity().getWindow().getDecorView().getHeight();
            Rect rect = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            if ((height * 2) / 3 > rect.bottom) {
                int height2 = height - rect.bottom;
                // A margin is added only when the covered height is more than the panel's own
                // height, so a short keyboard leaves the layout unchanged. The panel's height is
                // taken without the inset already set, and an unchanged inset is not set again.
                int panelHeight = this.rootLayout.getHeight() - this.keyboardInset;
                if (height2 > panelHeight && height2 - panelHeight != this.keyboardInset) {
                    this.keyboardInset = height2 - panelHeight;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams.setMargins(0, 10, 0, this.keyboardInset);
                    this.controlLayout.setLayoutParams(layoutParams);
                }
            } else if (this.keyboardInset != 0) {
                this.keyboardInset = 0;
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams2.setMargins(0, 10, 0, this.keyboardInset);
                this.controlLayout.setLayoutParams(layoutParams2);
            }
            // The listener stays registered until the view is destroyed, so the margin follows
            // the keyboard on every pass.
        }
    }

    /**
     * Sends a live scale while the bar moves, without committing the size: (progress + 10) * 0.8
     * over the bar's max. With a max of 100, progress 15 gives 25 * 0.8 / 100 = 0.2. The result
     * goes to textScale in text mode and to brushScale otherwise, whichever bar moved.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.editCallback != null) {
            float max = (((float) (progress + 10)) * 0.8f) / ((float) seekBar.getMax());
            if (this.magicMode == 0) {
                this.textScale = max;
            } else {
                this.brushScale = max;
            }
            ((EditCallbackImpl) this.editCallback).setScale(max, false);
        }
    }

    /**
     * Starting a drag sends scale 0 with the flag true, before onProgressChanged sends values with
     * the flag false.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (this.editCallback != null) {
            ((EditCallbackImpl) this.editCallback).setScale(0.0f, true);
        }
    }

    /**
     * Commits the size when the drag ends: in text mode textSize becomes progress plus 20,
     * otherwise brushSize becomes progress plus 5. The mode, not the bar touched, decides which
     * field changes; progress 15 gives text size 35 or brush size 20.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (this.editCallback != null) {
            if (this.magicMode == 0) {
                this.textSize = seekBar.getProgress() + 20;
                ((EditCallbackImpl) this.editCallback).applyBrush(this.brushColor, this.brushStyle, this.textSize);
                return;
            }
            this.brushSize = seekBar.getProgress() + 5;
            ((EditCallbackImpl) this.editCallback).applyBrush(this.brushColor, this.brushStyle, this.brushSize);
        }
    }

    /**
     * Repeating the current tool flips the list between shown and hidden; any other tool always
     * shows it. Callers must call this before setting currentTool to the new tool.
     */
    public final void toggleBrushList(int toolId) {
        if (this.currentTool == toolId) {
            if (this.listVisible) {
                this.listVisible = false;
                this.brushRecycler.setVisibility(View.GONE);
                return;
            }
            this.listVisible = true;
            this.brushRecycler.setVisibility(View.VISIBLE);
            return;
        }
        this.listVisible = true;
        this.brushRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the soft keyboard from the text input's window; the string passed is the input method
     * service name. Nothing happens once the fragment has no activity.
     */
    public final void hideKeyboard() {
        if (getActivity() != null) {
            ((InputMethodManager) getActivity().getApplication().getSystemService("input_method")).hideSoftInputFromWindow(this.inputText.getWindowToken(), 0);
        }
    }

    /**
     * Only non-default themes are recolored: the active tool gets editor_theme_color and the
     * others primaryColor. Under the default theme, buttons keep their own colors.
     */
    public final void setButtonTinted(AppCompatImageButton button, boolean tinted) {
        if (this.theme != EditorCallback.BackgroundColor.DEFAULT) {
            if (tinted) {
                button.setColorFilter(getResources().getColor(R.color.editor_theme_color));
            } else {
                button.setColorFilter(this.primaryColor);
            }
        }
    }

    /**
     * Maps a magic mode to a brush: 0 is the text preset with style 5 and the text input shown; 1
     * to 4 are styles 6, 7, 10 and 9; 5 and up are stamp presets with style 11 that use the
     * preset's drawables.
     */
    @SuppressLint("WrongConstant")
    public final void applyBrushPreset(int mode) {
        // The text input is hidden first so that only the text preset shows it.
        this.inputText.setVisibility(View.INVISIBLE);
        if (mode < 5) {
            if (this.editCallback != null) {
                if (mode == 0) {
                    this.inputText.setVisibility(View.VISIBLE);
                    this.brushStyle = 5;
                    this.text = this.inputText.getText().toString();
                    // An empty input falls back to the default text, so the text preset always has
                    // something to show.
                    if (TextUtils.isEmpty(this.text)) {
                        this.text = getContext().getString(R.string.editor_brush_default_text);
                    }
                    ((EditCallbackImpl) this.editCallback).showTextInput(this.text, this.brushColor, this.brushStyle, this.textSize);
                } else if (mode == 1) {
                    this.brushStyle = 6;
                    ((EditCallbackImpl) this.editCallback).applyBrush(this.brushColor, this.brushStyle, this.brushSize);
                } else if (mode == 2) {
                    this.brushStyle = 7;
                    ((EditCallbackImpl) this.editCallback).applyBrush(this.brushColor, this.brushStyle, this.brushSize);
                } else if (mode == 3) {
                    this.brushStyle = 10;
                    ((EditCallbackImpl) this.editCallback).applyBrush(this.brushColor, this.brushStyle, this.brushSize);
                } else if (mode == 4) {
                    this.brushStyle = 9;
                    ((EditCallbackImpl) this.editCallback).applyBrush(this.brushColor, this.brushStyle, this.brushSize);
                } else if (mode == 5) {
                    this.brushStyle = 8;
                    ((EditCallbackImpl) this.editCallback).applyBrush(this.brushColor, this.brushStyle, this.brushSize);
                }
            }
        } else if (this.editCallback != null) {
            this.brushStyle = 11;
            int color = this.brushColor;
            int strokeSize = this.brushSize;
            // Drawables come from magicItems at the mode's index, so mode must be below the item
            // count.
            Drawable[] drawables = this.magicItems.get(mode).drawables;
            PhotoEditorActivity activity = ((EditCallbackImpl) this.editCallback).activity;
            EditorItem editorItem = activity.editorModel.currentItem;
            if (editorItem instanceof CanvasLayer) {
                CanvasLayer layer = (CanvasLayer) editorItem;
                TorbeLia torbeLia = layer.selected;
                // An existing selected view is switched to stamp mode in place and reset without
                // clearing; otherwise a new view is built with the same settings and added to the
                // layer.
                if (torbeLia != null) {
                    torbeLia.setState(16);
                    torbeLia.shapeType = 11;
                    torbeLia.setStrokeSize(strokeSize);
                    torbeLia.setDrawables(drawables);
                    torbeLia.reset(false);
                    torbeLia.magicPosition = mode;
                    torbeLia.setColor(color);
                } else {
                    // a new stroke view is created when the layer has none yet
                    int viewId = layer.pendingIndex = activity.activeLayerIndex;
                    TorbeLia newView = new TorbeLia(layer, viewId);
                    newView.shapeType = 11;
                    newView.setStrokeSize(strokeSize);
                    newView.setDrawables(drawables);
                    newView.reset(false);
                    newView.setColor(color);
                    newView.magicPosition = mode;
                    layer.addElement(newView);
                }
            }
        }
    }

    /**
     * Maps a history state to the undo and redo buttons: 2 enables undo only, 1 enables redo only,
     * 3 disables both, and any other value enables both.
     */
    @Override
    public void onHistoryStateChanged(int state) {
        if (state == 2) {
            this.lastButton.setEnabled(true);
            this.nextButton.setEnabled(false);
        } else if (state == 1) {
            this.lastButton.setEnabled(false);
            this.nextButton.setEnabled(true);
        } else if (state == 3) {
            this.lastButton.setEnabled(false);
            this.nextButton.setEnabled(false);
        } else {
            this.lastButton.setEnabled(true);
            this.nextButton.setEnabled(true);
        }
    }

    /**
     * SRC_ATOP paints the color only over the drawable's existing pixels, so thumb and track keep
     * their shapes; a missing drawable is skipped.
     */
    public final void tintSeekBar(SeekBar seekBars) {
        Drawable thumb = seekBars.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(this.thumbColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable drawable = seekBars.getProgressDrawable();
        if (drawable != null) {
            drawable.setColorFilter(this.trackColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Resends the stored scale for the chosen mode, without recomputing it from the seek bar.
     */
    public final void applyScale(boolean isText) {
        if (this.editCallback != null) {
            if (isText) {
                ((EditCallbackImpl) this.editCallback).setScale(this.textScale, false);
            } else {
                ((EditCallbackImpl) this.editCallback).setScale(this.brushScale, false);
            }
        }
    }

    /**
     * True shows the selected custom color with its border and hides the plain swatch; false does
     * the reverse, which is used when a list color replaces the custom one.
     */
    public final void setCustomColorVisible(boolean available) {
        if (available) {
            this.customColorView.setVisibility(View.GONE);
            this.customColorSelect.setVisibility(View.VISIBLE);
            this.customColorBorder.setVisibility(View.VISIBLE);
            return;
        }
        this.customColorView.setVisibility(View.VISIBLE);
        this.customColorSelect.setVisibility(View.GONE);
        this.customColorBorder.setVisibility(View.GONE);
    }

    /**
     * Any report of the keyboard opening hides it again; a closing report does nothing.
     */
    @Override
    public void onKeyboardStateChanged(boolean visible) {
        if (visible) {
            hideKeyboard();
        }
    }
}
