/*
 * Builds and runs the horizontal row of editing categories for the editor. onCreate picks which
 * categories appear and in what order from the host's crop mode, and onViewCreated hands that list
 * to a CategoryAdapter on a RecyclerView. Each CategoryViewHolder draws its row and handles taps.
 * A tap is routed by category id to the activity reached through the effect panel listener; most
 * cases create a tool fragment, make it the activity's current fragment and show it. The fragment,
 * adapter and holders share selectedPosition: onClick updates it after each tap, and bindItem
 * reads it to mark and colour rows.
 */
package app.editor.ui2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.action.ActionHandler;
import app.action.ActionProvider;
import torbelia.TorbeLia;
import app.editor.model.CustomColor;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import app.util.AndroidUtils;
import app.editor.EditorCallback;
import app.editor.EditorCategoryListener;
import app.action.ActivityLauncher;
import app.editor.layer.CanvasLayer;
import app.editor.layer.CutoutLayer;
import app.editor.layer.SingleImageView;
import app.editor.layer.TextItem;
import listener.PanelHeightUpdateListener;
import app.editor.base.EditorItem;
import app.editor.base.LayerContext;
import app.editor.util.DimensionUtils;
import videoeditor.trimmer.videoeffects.glitch.R;
import app.editor.sticker.CutoutView2;
import app.editor.sticker.TextLayerView;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * Must be attached to an activity that implements EditorCallback, because editorHost is read
 * without a null check in onViewCreated and in the adapter and holders. editorListener is always
 * cast to PhotoEditorActivity.CategoryCallback, so getEffectPanel must return that type.
 */
public final class CategoryMainFragment extends Fragment {
    /**
     * Adapter position of the selected row, or -1 for none. Only onClick and resetSelection change
     * it, and bindItem compares it with each row's layout position.
     */
    public int selectedPosition = -1;
    /**
     * Created in onViewCreated and null before that, so onClick and resetSelection check it before
     * notifying.
     */
    public CategoryAdapter adapter;
    public RecyclerView categoryRecyclerView;
    /**
     * Filled once in onCreate and shared by reference with the adapter, so an adapter position
     * from a tap indexes straight into this list.
     */
    public List<CategoryItem> items;
    public EditorCallback editorHost;
    /**
     * Taken from getEffectPanel in onCreate. It stays null when the activity is not an
     * EditorCallback, and onClick then skips every category action.
     */
    public EditorCategoryListener editorListener;
    /**
     * Fixed row width in pixels, used only in Poster and Splicing modes. It stays 0 in every other
     * mode, where onCreateViewHolder keeps the layout's own width.
     */
    public int itemWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the category list before any view exists; onViewCreated later gives it to the
        // adapter.
        super.onCreate(savedInstanceState);
        FragmentActivity parentActivity = getActivity();
        // With any other activity editorHost stays null, no width is set and the list below stays
        // empty.
        if (parentActivity instanceof EditorCallback) {
            editorHost = (EditorCallback) parentActivity;
            editorListener = editorHost.getEffectPanel();
        }
        // Uses the full display width in pixels rather than the fragment's width, so each row is a
        // fixed share of the screen.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int metricsWidth = displayMetrics.widthPixels;
        // Poster mode shows three categories, so a third of the width fits them all: a 1080 px
        // screen gives 360 px each. Splicing shows five categories above Android N (1080 / 5 = 216
        // px). At or below N it shows six at a third of the width each, so half the row starts off
        // screen.
        if (editorHost != null) {
            if (editorHost.getCropMode() == EditorCallback.CropMode.Poster) {
                itemWidth = metricsWidth / 3;
            } else if (editorHost.getCropMode() == EditorCallback.CropMode.Splicing) {
                itemWidth = Build.VERSION.SDK_INT <= Build.VERSION_CODES.N ? metricsWidth / 3 : metricsWidth / 5;
            }
        }

        // Every category object is built on each call, but only those added below for the current
        // crop mode reach the list.
        items = new ArrayList<>();
        // Each item pairs a category id, matched in onClick and bindItem, with a string resource
        // and a drawable resource.
        CategoryItem layoutItem = new CategoryItem(
                CATEGORY_LAYOUTS,
                R.string.layout_text,
                R.drawable.editor_ic_layouts
        );
        CategoryItem aspectRatioItem = new CategoryItem(
                CATEGORY_ASPECT_RATIO,
                R.string.editor_aspectRatio,
                R.drawable.editor_ic_aspect_ratio
        );
        CategoryItem borderItem = new CategoryItem(
                CATEGORY_BORDER,
                R.string.editor_text_color_border,
                R.drawable.editor_ic_border
        );
        CategoryItem bgItem = new CategoryItem(
                CATEGORY_BACKGROUND,
                R.string.editor_background,
                R.drawable.editor_ic_background
        );
        CategoryItem sticker = new CategoryItem(
                CATEGORY_STICKER,
                R.string.fenvaro_stickers,
                R.drawable.pe_ic_sticker
        );
        CategoryItem clipItem = new CategoryItem(
                CATEGORY_CLIP,
                R.string.fenvaro_crop,
                R.drawable.pe_ic_clip
        );
        CategoryItem drawItem = new CategoryItem(
                CATEGORY_DRAW,
                R.string.imageDraw,
                R.drawable.pe_ic_draw
        );
        CategoryItem textItem = new CategoryItem(
                CATEGORY_TEXT,
                R.string.fenvaro_text,
                R.drawable.pe_ic_text
        );
        CategoryItem adjustItem = new CategoryItem(
                CATEGORY_ADJUST,
                R.string.fenvaro_adjust,
                R.drawable.photo_ic_adjust
        );
        CategoryItem curveItem = new CategoryItem(
                CATEGORY_CURVE,
                R.string.curvesRGB,
                R.drawable.pe_ic_curves
        );
        CategoryItem filterItem = new CategoryItem(
                CATEGORY_FILTER,
                R.string.fenvaro_filters,
                R.drawable.pe_ic_filters
        );
        CategoryItem wbItem = new CategoryItem(
                CATEGORY_WHITE_BALANCE,
                R.string.editor_wb,
                R.drawable.pe_ic_wb
        );
        CategoryItem vignetteItem = new CategoryItem(
                CATEGORY_VIGNETTE,
                R.string.focus_text,
                R.drawable.pe_ic_vignette
        );
        CategoryItem focusItem = new CategoryItem(
                CATEGORY_FOCUS,
                R.string.blur_text,
                R.drawable.pe_ic_focus
        );
        CategoryItem beautyItem = new CategoryItem(
                CATEGORY_BEAUTY,
                R.string.beauty,
                R.drawable.pe_ic_beauty
        );
        CategoryItem dualExposureItem = new CategoryItem(
                CATEGORY_DUALEXPOSURE,
                R.string.editor_dual_exposure,
                R.drawable.pe_ic_dualexpose
        );
        // Free layouts and free background reuse the layout and background strings and icons but
        // carry their own ids, so their taps reach different cases in onClick.
        CategoryItem freeLayoutItem = new CategoryItem(
                CATEGORY_FREE_LAYOUTS,
                R.string.layout_text,
                R.drawable.editor_ic_layouts
        );

        CategoryItem freeBackgroundItem = new CategoryItem(
                CATEGORY_FREE_BACKGROUND,
                R.string.editor_background,
                R.drawable.editor_ic_background
        );
        CategoryItem posterItem = new CategoryItem(
                CATEGORY_POSTERS,
                R.string.editor_poster,
                R.drawable.editor_ic_poster_theme
        );
        CategoryItem splicingItem = new CategoryItem(
                CATEGORY_SPLICING,
                R.string.intl_function_name_filmstrip,
                R.drawable.editor_ic_splicing_theme
        );
        CategoryItem cutoutItem = new CategoryItem(
                CATEGORY_CUTOUT,
                R.string.editor_cutout,
                R.drawable.pe_ic_cutout
        );
        // The order of the add calls is the on-screen order. Single gives adjust, filter, clip,
        // sticker, draw, text, cutout, beauty, dual exposure, focus, vignette, curve and white
        // balance (13). Collage gives layouts, border, background, adjust, filter, aspect ratio,
        // sticker, draw and text (9). Free gives free layouts, free background, adjust, filter,
        // sticker, draw and text (7). Poster gives poster, adjust and filter (3).
        if (null != editorHost) {
            if (editorHost.getCropMode() == EditorCallback.CropMode.Collage) {
                items.add(layoutItem);
                items.add(borderItem);
                items.add(bgItem);
            } else {
                if (editorHost.getCropMode() == EditorCallback.CropMode.Free) {
                    items.add(freeLayoutItem);
                    items.add(freeBackgroundItem);
                } else {
                    if (editorHost.getCropMode() == EditorCallback.CropMode.Poster) {
                        // In Poster and Splicing modes the theme category is added first, at index
                        // 0. onClick relies on this when it sets selectedPosition to 0 for those
                        // two categories.
                        items.add(posterItem);
                    } else if ((editorHost.getCropMode() == EditorCallback.CropMode.Splicing)) {
                        items.add(splicingItem);
                    }
                }
            }
            items.add(adjustItem);
            items.add(filterItem);
            if (editorHost.getCropMode() == EditorCallback.CropMode.Single) {
                items.add(clipItem);
            }
            if (editorHost.getCropMode() == EditorCallback.CropMode.Collage) {
                items.add(aspectRatioItem);
            }
            // Splicing above Android N leaves out the draw tool, and Poster mode gets none of
            // sticker, draw or text. Every other mode gets all three.
            if (editorHost.getCropMode() == EditorCallback.CropMode.Splicing && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                items.add(sticker);
                items.add(textItem);
            } else if (editorHost.getCropMode() != EditorCallback.CropMode.Poster) {
                items.add(sticker);
                items.add(drawItem);
                items.add(textItem);
            }
            // The single-image tools are added after the shared ones, so in Single mode they fill
            // the right end of the row.
            if (editorHost.getCropMode() == EditorCallback.CropMode.Single) {
                items.add(cutoutItem);
                items.add(beautyItem);
                items.add(dualExposureItem);
                items.add(focusItem);
                items.add(vignetteItem);
                items.add(curveItem);
                items.add(wbItem);
            }

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false. The RecyclerView is looked up in onViewCreated, once the inflated
        // view exists.
        return inflater.inflate(R.layout.editor_fragment_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        this.categoryRecyclerView = view.findViewById(R.id.editor_categoryRecyclerView);
        // A horizontal LinearLayoutManager lays the categories out as a single scrolling row.
        LinearLayoutManager linerLayoutManager = new LinearLayoutManager(getContext());
        linerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.categoryRecyclerView.setLayoutManager(linerLayoutManager);
        // Only WHITE changes the row background; any other background colour keeps the layout's
        // default.
        if (editorHost.getBackgroundColor() == EditorCallback.BackgroundColor.WHITE) {
            categoryRecyclerView.setBackgroundColor(getResources().getColor(R.color.editor_white));
        }
        // The adapter receives the list built in onCreate, which the fragment lifecycle always
        // runs before onViewCreated.
        this.adapter = new CategoryAdapter(getContext(), items);
        this.categoryRecyclerView.setAdapter(adapter);
    }

    /**
     * Holds the data for one category row. fallbackIconRes always equals iconRes, so the fallback
     * in bindItem retries the same drawable as a background rather than as the image.
     */
    public final class CategoryItem {
        public final int id;
        public final int iconRes;
        public final int textRes;
        public final int fallbackIconRes;
        /**
         * The parameter order is id, textRes, iconRes. Both resource ids are ints, so swapping
         * them at a call site would still compile.
         */
        public CategoryItem(final int id,
                            final int textRes,
                            final int iconRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.textRes = textRes;
            this.fallbackIconRes = iconRes;
        }
    }

    /*
     * Adapter.
     */

    public class CategoryAdapter extends RecyclerView.Adapter {
        public final LayoutInflater inflater;
        public final List<CategoryItem> itemList;

        /**
         * Keeps the list reference without copying it. Changes to items are visible here, but rows
         * update only through the notify calls in onClick and resetSelection.
         */
        public CategoryAdapter(final Context context, final List<CategoryItem> items) {
            super();
            this.inflater = LayoutInflater.from(context);
            this.itemList = items;
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder,
                                     final int position) {
            // Every holder comes from onCreateViewHolder, so this cast always succeeds.
            final CategoryViewHolder itemHolder = (CategoryViewHolder) holder;
            final CategoryItem item = this.itemList.get(position);
            // Any exception while binding, such as a missing string or drawable, is logged and the
            // row is left partly bound, so a single row does not crash the list.
            try {
                CategoryViewHolder.bindItem(itemHolder, item);
            } catch (Exception e) {
                Log.e("CategoryMainFragment", "resources not found");
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent,
                                                          final int viewType) {
            // Inflating against the parent without attaching gives the row layout params from the
            // parent, which can then be resized before the holder is returned.
            View view = this.inflater.inflate(R.layout.editor_category_item, parent, false);
            // Only Poster and Splicing use the width computed in onCreate. itemWidth is 0 in the
            // other modes, so without this guard their rows would collapse.
            if (editorHost.getCropMode() == EditorCallback.CropMode.Poster ||
                    editorHost.getCropMode() == EditorCallback.CropMode.Splicing) {
                view.getLayoutParams().width = itemWidth;
            }
            return new CategoryViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list. The list from onCreate is never null, only possibly
            // empty.
            return this.itemList != null ? this.itemList.size() : 0;
        }
    }

    /*
     * View holder.
     */

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ImageView iconView;

        /**
         * Each holder listens for taps on its own row. onClick reads the adapter position at tap
         * time, so a recycled row reports its current position.
         */
        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.editor_categoryItemText);
            iconView = itemView.findViewById(R.id.editor_categoryItemIcon);
            itemView.setOnClickListener(this);
            // Sets the white-mode tint once per holder. bindItem then sets the title colour on
            // every bind, and the icon tint on every bind in white mode.
            if (editorHost.getBackgroundColor() == EditorCallback.BackgroundColor.WHITE) {
                iconView.setColorFilter(getResources().getColor(R.color.editor_white_mode_icon_color));
                titleView.setTextColor(getResources().getColor(R.color.editor_white_mode_color));
            }
        }

        /**
         * Only the six layout-style categories get the highlight colours when selected; all others
         * get the normal colours. Free background can hold selectedPosition but receives only
         * setSelected here. The row counts as selected when the position from getLayoutPosition() equals
         * selectedPosition.
         */
        public static void bindItem(CategoryViewHolder holder, CategoryItem item) {
            // setText with an int treats it as a string resource id; a missing id throws, and
            // onBindViewHolder catches it.
            holder.titleView.setText(item.textRes);
            try {
                // If the drawable cannot be set as the image, the same resource is tried as the
                // row background.
                holder.iconView.setImageResource(item.iconRes);
            } catch (Exception e) {
                holder.iconView.setBackgroundResource(item.fallbackIconRes);
            }
            // This uses the layout position, while onClick stores adapter positions in
            // selectedPosition; the two can differ while adapter updates are still pending.
            int position = holder.getLayoutPosition();
            // setSelected is applied to whatever row is selected, including tool rows such as
            // adjust that onClick can leave selected. Only the colour branch below is limited to
            // layout-style categories.
            holder.itemView.setSelected(holder.outerFragment().selectedPosition == position);
            CategoryMainFragment outerFrag = holder.outerFragment();
            if (outerFrag.selectedPosition == position && (item.id == CATEGORY_LAYOUTS || item.id == CATEGORY_BORDER
                    || item.id == CATEGORY_ASPECT_RATIO || item.id == CATEGORY_FREE_LAYOUTS
                    || item.id == CATEGORY_POSTERS || item.id == CATEGORY_SPLICING)) {
                holder.titleView.setTextColor(outerFrag.getResources().getColor(R.color.editor_colorDefaultText));
                if (holder.outerFragment().editorHost.getBackgroundColor() == EditorCallback.BackgroundColor.WHITE) {
                    holder.iconView.setColorFilter(holder.outerFragment().getResources().getColor(R.color.editor_theme_color));
                }
            } else {
                holder.titleView.setTextColor(outerFrag.getResources().getColor(R.color.editor_colorCategoryText));
                if (holder.outerFragment().editorHost.getBackgroundColor() == EditorCallback.BackgroundColor.WHITE) {
                    holder.iconView.setColorFilter(holder.outerFragment().getResources().getColor(R.color.editor_white_mode_color_two));
                }
            }
        }

        /**
         * bindItem receives the holder as a parameter, so it reaches the enclosing fragment's
         * fields and resources through this method.
         */
        private CategoryMainFragment outerFragment() {
            return CategoryMainFragment.this;
        }

        @Override
        public void onClick(View v) {
            // userTouched is set before the interval and blocking checks, so even a rejected tap
            // marks it.
            if (editorListener != null) {
                ((PhotoEditorActivity.CategoryCallback) editorListener).activity.userTouched = true;
            }
            // A tap acts only when checkClickInterval(500) returns true and the activity is not blocking.
            // With no listener, the blocking test is skipped.
            if (DimensionUtils.checkClickInterval(500) && (editorListener == null
                    || !((PhotoEditorActivity.CategoryCallback) editorListener).activity.isBlocking)) {
                // Read at tap time. NO_POSITION is returned when the row has been removed, or when
                // the data changed and no layout pass has run since.
                final int position = this.getAdapterPosition();
                // With no listener, or with NO_POSITION from getAdapterPosition(), no category action runs. Only
                // adapter.y is called below.
                if (position != RecyclerView.NO_POSITION && editorListener != null) {
                    // position is an adapter position and the adapter shares this list, so it
                    // picks the tapped category directly.
                    CategoryItem item = items.get(position);
                    // Each case opens the tool for the tapped category. The selection bookkeeping
                    // after the switch runs after every case, including those that break early.
                    switch (item.id) {
                        case CATEGORY_LAYOUTS:
                            ((PhotoEditorActivity.CategoryCallback) editorListener).openLayout();
                            break;
                        case CATEGORY_ASPECT_RATIO:
                            ((PhotoEditorActivity.CategoryCallback) editorListener).openAspectRatio();
                            break;
                        case CATEGORY_BORDER:
                            ((PhotoEditorActivity.CategoryCallback) editorListener).openBorder();
                            break;
                        case CATEGORY_STICKER: {
                            final PhotoEditorActivity.CategoryCallback host = ((PhotoEditorActivity.CategoryCallback) editorListener);
                            // Sticker and text first pass the activity's export-related fields to
                            // prepareExport. When it returns false the case breaks and no tool
                            // opens, but the selection code after the switch still runs.
                            if (!DimensionUtils.prepareExport(
                                    host.activity,
                                    host.activity.defaultName,
                                    host.activity.albumName,
                                    host.activity.folderName,
                                    host.activity.downloadTipTitle,
                                    host.activity.downloadTipContent,
                                    host.activity.imageUris,
                                    host.activity.jumpAppTipTitle,
                                    host.activity.selectedIndex,
                                    host.activity.editMode.toString(),
                                    host.activity.intentAction,
                                    host.activity.flagT
                            )) break;
                            host.activity.showStickerFragment(null);
                            break;
                        }
                        case CATEGORY_CLIP: {
                            final PhotoEditorActivity.CategoryCallback host = (PhotoEditorActivity.CategoryCallback) editorListener;

                            // The crop fragment is created once and reused on later taps. Its
                            // cropBounds and previewRect therefore carry over and are overwritten
                            // below.
                            if (host.activity.cropFragment == null) {
                                host.activity.cropFragment = new CropFragment();
                            }
                            final CropControllerView cropControllerView = host.activity.cropView;
                            if (cropControllerView != null) {
                                // A last crop rect no wider than 1 is treated as having no stored
                                // crop, and the view's current crop rect seeds the fragment. In
                                // both branches cropBounds and previewRect are set to the same
                                // rect, so they start out equal.
                                if (cropControllerView.getLastCropRect().width() <= 1f) {
                                    CropFragment cropFragment = host.activity.cropFragment;
                                    RectF cropRectF = host.activity.cropView.getCropRectF();
                                    if (cropRectF != null) {
                                        RectF cropRect = cropFragment.cropBounds;
                                        if (cropRect != null) {
                                            cropRect.set(cropRectF);
                                            cropFragment.previewRect.set(cropRectF);
                                        }
                                    }
                                } else {
                                    CropFragment cropFragment = host.activity.cropFragment;
                                    RectF lastCropRect = host.activity.cropView.getLastCropRect();
                                    if (lastCropRect != null) {
                                        RectF cropRect = cropFragment.cropBounds;
                                        if (cropRect != null) {
                                            cropRect.set(lastCropRect);
                                            cropFragment.previewRect.set(lastCropRect);
                                        }
                                    }
                                }
                                // The save size is passed on only when the crop view exists, after
                                // the rect has been copied.
                                host.activity.cropView.setSaveImageSize(host.activity.cropSize);
                            }
                            // The chained assignment gives currentRatio and savedRatio the same
                            // starting ratio, read from the crop view.
                            host.activity.cropFragment.currentRatio = host.activity.cropFragment.savedRatio = host.activity.cropView.getCropRatio();
                            host.activity.currentFragment = host.activity.cropFragment;
                            host.activity.showCategoryFragment(host.activity.currentFragment);
                            // isEditing is set only when the apply button was showing, and then
                            // the button is hidden. If the button was already hidden, isEditing
                            // keeps its old value.
                            if (host.activity.applyButton.getVisibility() == View.VISIBLE) {
                                host.activity.isEditing = true;
                                host.activity.applyButton.setVisibility(View.GONE);
                            }
                            // The indicator bars are hidden for the crop tool whether or not the
                            // apply button was showing.
                            host.activity.setIndicatorBarsHidden(true);
                            break;
                        }
                        case CATEGORY_DRAW: {
                            final PhotoEditorActivity.CategoryCallback host = (PhotoEditorActivity.CategoryCallback) editorListener;
                            try {
                                // Each tap creates a new canvas layer, so every draw session adds
                                // its own layer to the model.
                                CanvasLayer layer = new CanvasLayer(
                                        host.activity,
                                        host.activity.bitmapSource
                                );
                                layer.setEditing(true);
                                layer.setTouchListener(host.activity.touchListener);
                                // hasOverlay is true exactly when the activity has a collage
                                // layer.
                                layer.hasOverlay = host.activity.collageLayer != null;
                                // TorbeLia receives activeLayerIndex before it is incremented
                                // below. Swapping these two steps would change the index the brush
                                // is given.
                                TorbeLia torbeLia = new TorbeLia(layer, host.activity.activeLayerIndex);
                                torbeLia.drawingEnabled = true;
                                torbeLia.listener = host.activity.indicatorListener;
                                layer.addElement(torbeLia);
                                layer.parent = 0;

                                // After addItem the new layer is last, so selecting size - 1 makes
                                // it the current item. With two layers already present, it becomes
                                // index 2.
                                host.activity.editorModel.addItem(layer);
                                final int itemCount = host.activity.editorModel.size();
                                host.activity.editorModel.select(itemCount - 1);
                                host.activity.activeLayerIndex++;

                                // Show the draw fragment.
                                final boolean containsEraser = host.activity.containsEraser;
                                // The eraser flag reaches BrushFragment through its arguments,
                                // under the key isContainEraser.
                                BrushFragment brushFragment = new BrushFragment();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isContainEraser", containsEraser);
                                brushFragment.setArguments(bundle);
                                host.activity.brushFragment = brushFragment;
                                // The brush fragment becomes colour listener and current fragment
                                // before it is shown.
                                host.activity.colorListener = host.activity.brushFragment;
                                host.activity.currentFragment = host.activity.brushFragment;
                                host.activity.showCategoryFragment(host.activity.currentFragment);
                                if (host.activity.applyButton.getVisibility() == View.VISIBLE) {
                                    host.activity.applyButton.setVisibility(View.GONE);
                                }
                            } catch (final ConcurrentModificationException ignore) {
                                break;
                            }
                            break;
                        }
                        case CATEGORY_FILTER: {
                            final PhotoEditorActivity.CategoryCallback host = ((PhotoEditorActivity.CategoryCallback) editorListener);
                            final FilterEditorFragment f = new FilterEditorFragment();
                            // The new filter fragment is stored as filterFxListener as well as
                            // currentFragment.
                            host.activity.filterFxListener = f;
                            host.activity.currentFragment = f;
                            // In Poster mode the same fragment is also kept in currentFragment2,
                            // which the background case removes with a fragment transaction.
                            if (host.activity.editMode == EditorCallback.CropMode.Poster) {
                                host.activity.currentFragment2 = f;
                            }
                            host.activity.showCategoryFragment(host.activity.currentFragment);
                            break;
                        }
                        case CATEGORY_TEXT: {
                            final PhotoEditorActivity.CategoryCallback host = ((PhotoEditorActivity.CategoryCallback) editorListener);
                            // Same export check as the sticker case; a false result skips all text
                            // setup.
                            if (!DimensionUtils.prepareExport(
                                    host.activity,
                                    host.activity.defaultName,
                                    host.activity.albumName,
                                    host.activity.folderName,
                                    host.activity.downloadTipTitle,
                                    host.activity.downloadTipContent,
                                    host.activity.imageUris,
                                    host.activity.jumpAppTipTitle,
                                    host.activity.selectedIndex,
                                    host.activity.editMode.toString(),
                                    host.activity.intentAction,
                                    host.activity.flagT
                            )) break;
                            // The splicing cover is hidden only when one exists, before text input
                            // starts.
                            if (host.activity.splicingCoverFragment != null) {
                                host.activity.splicingCoverFragment.hideCover(200, true);
                            }
                            // isCropped is set and the ad container made invisible while text is
                            // entered.
                            host.activity.isCropped = true;
                            host.activity.adContainer.setVisibility(View.INVISIBLE);
                            final EditorItem current = host.activity.editorModel.currentItem;
                            if (current instanceof TextItem) {
                                final TextItem text = (TextItem) current;
                                final TextLayerView view = text.getTextLayer();
                                if (view != null) {
                                    view.setState(16);
                                    view.refresh();
                                }
                            }
                            host.activity.textSizeView.setVisibility(View.GONE);
                            host.activity.cancelIcon.setVisibility(View.VISIBLE);
                            // Limits input to 999 characters and clears any earlier text. Focus
                            // plus showSoftInput then brings up the keyboard on this field.
                            host.activity.textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(999)});
                            host.activity.textInput.setText("");
                            host.activity.textInput.setFocusable(true);
                            host.activity.textInput.setFocusableInTouchMode(true);
                            host.activity.textInput.requestFocus();
                            host.activity.inputMethodManager.showSoftInput(host.activity.textInput, 0);
                            // The same hint is set on the input field and, below, appended to the
                            // text layer as its placeholder.
                            SpannableStringBuilder hint = new SpannableStringBuilder(host.activity.getResources().getString(R.string.fenvaro_type_something));
                            host.activity.textInput.setHint(hint);
                            // Reads currentItem again. The block below reuses the current text
                            // item's layer, gives the current text item a new layer, or adds and
                            // selects a new text item.
                            EditorItem activeItem = host.activity.editorModel.currentItem;
                            textSetup:
                            {
                                TextItem activeTextItem;
                                if (activeItem instanceof TextItem) {
                                    activeTextItem = (TextItem) activeItem;
                                    TextLayerView existingView = activeTextItem.getTextLayer();
                                    activeTextItem.setListener(host.activity.touchListener);
                                    // A layer in state 8 is reused: it is cleared and given the
                                    // hint, and the labelled break skips building a new
                                    // TextLayerView. A text item whose layer is null or in another
                                    // state falls through and gets a new layer.
                                    if (existingView != null && existingView.state == 8) {
                                        existingView.hasOverlay = host.activity.collageLayer != null;
                                        existingView.clear();
                                        if (!TextUtils.isEmpty(hint)) {
                                            existingView.append(hint);
                                        }
                                        break textSetup;
                                    }
                                } else {
                                    // With an empty hint no new text item is added at all.
                                    if (TextUtils.isEmpty(hint)) {
                                        break textSetup;
                                    }
                                    activeTextItem = new TextItem(host.activity, host.activity.bitmapSource);
                                    activeTextItem.setListener(host.activity.touchListener);
                                    host.activity.editorModel.addItem(activeTextItem);
                                    // The new text is the active item, as a new drawing is; the
                                    // keyboard's OK writes into the active item.
                                    host.activity.editorModel.select(host.activity.editorModel.size() - 1);
                                }
                                // The new layer is attached to the item, and the apply button
                                // shown, only when the hint is non-empty. Otherwise the view is
                                // built but never set on the item.
                                TextLayerView view = new TextLayerView(activeTextItem);
                                view.hasOverlay = host.activity.collageLayer != null;
                                view.host = host.activity;
                                if (!TextUtils.isEmpty(hint)) {
                                    view.append(hint);
                                    activeTextItem.selected = true;
                                    activeTextItem.setTextLayer(view);
                                    host.activity.applyButton.setVisibility(View.VISIBLE);
                                }
                            }
                            // In Splicing mode this scrolls so the middle of the editor is
                            // centred. An editor 3000 px tall in a 1000 px scroll view gives 1500
                            // - 500 = 1000.
                            if (host.activity.editMode == EditorCallback.CropMode.Splicing) {
                                host.activity.scrollView.setScrollY((int) (host.activity.editorView.getEditorHeight() / 2) - host.activity.scrollView.getHeight() / 2);
                            }
                            break;
                        }
                        case CATEGORY_ADJUST: {
                            final PhotoEditorActivity.CategoryCallback host = ((PhotoEditorActivity.CategoryCallback) editorListener);
                            // Adjust is tracked like filter: always in currentFragment, and also
                            // in currentFragment2 in Poster mode.
                            TuneFragment adjustFragment = new TuneFragment();
                            host.activity.currentFragment = adjustFragment;
                            if (host.activity.editMode == EditorCallback.CropMode.Poster) {
                                host.activity.currentFragment2 = adjustFragment;
                            }
                            host.activity.showCategoryFragment(adjustFragment);
                            // The apply button is hidden, and isEditing set, only when a collage
                            // layer exists and the button is visible.
                            if (host.activity.collageLayer != null) {
                                ImageView applyButton = host.activity.applyButton;
                                if (applyButton != null && applyButton.getVisibility() == View.VISIBLE) {
                                    host.activity.isEditing = true;
                                    host.activity.applyButton.setVisibility(View.GONE);
                                }
                            }
                            break;
                        }
                        case CATEGORY_CURVE: {
                            final PhotoEditorActivity.CategoryCallback host = ((PhotoEditorActivity.CategoryCallback) editorListener);
                            // Curve and white balance only create a fragment, make it current and
                            // show it, with no arguments.
                            CurveEditorFragment curvesFragment = new CurveEditorFragment();
                            host.activity.currentFragment = curvesFragment;
                            host.activity.showCategoryFragment(curvesFragment);
                            break;
                        }
                        case CATEGORY_ADD_MATERIAL: {
                            final PhotoEditorActivity.CategoryCallback host = ((PhotoEditorActivity.CategoryCallback) editorListener);
                            ActionProvider provider = AndroidUtils.newStickerShopCallback();
                            if (provider != null) {
                                ActionHandler stickerCallback = provider.getActionHandler();
                                if (stickerCallback != null) {
                                    ((ActivityLauncher) stickerCallback).launch(host.activity, null, 1, 1);
                                }
                            }
                            break;
                        }
                        case CATEGORY_WHITE_BALANCE: {
                            final PhotoEditorActivity.CategoryCallback host = ((PhotoEditorActivity.CategoryCallback) editorListener);
                            WhiteBalanceFragment whiteBalanceFragment = new WhiteBalanceFragment();
                            host.activity.currentFragment = whiteBalanceFragment;
                            host.activity.showCategoryFragment(whiteBalanceFragment);
                            break;
                        }
                        case CATEGORY_BACKGROUND: {
                            final PhotoEditorActivity.CategoryCallback host = ((PhotoEditorActivity.CategoryCallback) editorListener);
                            // Any fragment held in currentFragment2 is removed first. Filter and
                            // adjust put one there in Poster mode, and free background always
                            // does.
                            if (host.activity.currentFragment2 != null) {
                                FragmentManager manager = host.activity.fragmentManager;
                                androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                                transaction.remove(host.activity.currentFragment2);
                                transaction.commit();
                            }
                            // categoryFragment is shown first, before the background fragment is
                            // shown below.
                            host.activity.showCategoryFragment(host.activity.categoryFragment);
                            // hasUnsavedChanges records whether the apply button is visible now,
                            // before this case hides it at its end.
                            host.activity.hasUnsavedChanges = host.activity.applyButton.getVisibility() == View.VISIBLE;
                            BackgroundFragment backgroundFragment = new BackgroundFragment();
                            // The arguments restore background settings from the cutout tool when
                            // it exists. Some keys carry fields of another name: selectPosition
                            // holds offsetX, pageSelectPosition holds offsetY and colorPosition
                            // holds tileMode.
                            if (host.activity.cutoutTool != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("blurRadius", host.activity.cutoutTool.blurRadius);
                                bundle.putBoolean("isCustomImage", host.activity.cutoutTool.customImage);
                                bundle.putInt("selectPosition", host.activity.cutoutTool.offsetX);
                                bundle.putBoolean("isShowColor", host.activity.cutoutTool.showColor);
                                bundle.putInt("pageSelectPosition", host.activity.cutoutTool.offsetY);
                                bundle.putInt("colorPosition", host.activity.cutoutTool.tileMode);
                                bundle.putInt("selectColor", host.activity.cutoutTool.color);
                                // isCustomColor is true exactly when settings is non-null, and
                                // only then are moveX, moveY and hue added.
                                bundle.putBoolean("isCustomColor", host.activity.cutoutTool.settings != null);
                                CustomColor customColor = host.activity.cutoutTool.settings;
                                if (customColor != null) {
                                    bundle.putFloat("moveX", customColor.moveX);
                                    bundle.putFloat("moveY", customColor.moveY);
                                    bundle.putFloat("hue", customColor.hue);
                                }
                                backgroundFragment.setArguments(bundle);
                            }
                            // The background fragment becomes both currentDialog and
                            // currentFragment.
                            host.activity.currentDialog = backgroundFragment;
                            host.activity.currentFragment = backgroundFragment;
                            host.activity.showCategoryFragment(backgroundFragment);
                            host.activity.applyButton.setVisibility(View.GONE);
                            break;
                        }

                        case CATEGORY_VIGNETTE: {
                            final PhotoEditorActivity.CategoryCallback host = ((PhotoEditorActivity.CategoryCallback) editorListener);
                            Fragment fragment = new VignetteFragment();
                            host.activity.currentFragment = fragment;
                            // Vignette receives vignetteProgress only when the crop tool exists;
                            // otherwise the fragment has no arguments.
                            if (host.activity.cropTool != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("vignetteProgress", host.activity.cropTool.vignetteProgress);
                                fragment.setArguments(bundle);
                            }
                            host.activity.showCategoryFragment(fragment);
                            break;
                        }
                        case CATEGORY_FOCUS: {
                            final PhotoEditorActivity.CategoryCallback host = ((PhotoEditorActivity.CategoryCallback) editorListener);
                            // Focus turns autoSaveEnabled off and filterEnabled on, and registers
                            // the fragment as dialogListener before showing it.
                            host.activity.autoSaveEnabled = false;
                            host.activity.filterEnabled = true;
                            FocusFragment focusFragment = new FocusFragment();
                            host.activity.currentFragment = focusFragment;
                            host.activity.dialogListener = focusFragment;
                            if (host.activity.cropTool != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("focusProgress", host.activity.cropTool.focusProgress);
                                focusFragment.setArguments(bundle);
                            }
                            host.activity.showCategoryFragment(focusFragment);
                            break;
                        }
                        case CATEGORY_BEAUTY: {
                            final PhotoEditorActivity.CategoryCallback host = ((PhotoEditorActivity.CategoryCallback) editorListener);
                            host.activity.filterEnabled = true;
                            // Beauty shows the apply button as soon as it opens, while clip, draw,
                            // background and free background hide it.
                            host.activity.applyButton.setVisibility(View.VISIBLE);
                            SkinFragment beautyFragment = new SkinFragment();
                            host.activity.currentFragment = beautyFragment;
                            if (host.activity.cropTool != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("skinSmoothPosition", host.activity.cropTool.skinSmoothPosition);
                                // Beauty seeds its smoothing value from focusProgress, the same
                                // field that seeds the focus fragment.
                                bundle.putInt("skinSmoothValue", host.activity.cropTool.focusProgress);
                                beautyFragment.setArguments(bundle);
                            }
                            host.activity.dialogListener = beautyFragment;
                            host.activity.showCategoryFragment(beautyFragment);
                            break;
                        }

                        case CATEGORY_DUALEXPOSURE: {
                            final PhotoEditorActivity.CategoryCallback host = ((PhotoEditorActivity.CategoryCallback) editorListener);
                            LayerContext layerContext = host.activity.bitmapSource;
                            // The changed mark is cleared before the bitmap checks. It stays clear
                            // even when no fragment opens because the image layer or its bitmap is
                            // null.
                            if (layerContext != null) {
                                layerContext.changed = false;
                            }
                            SingleImageView imageLayer = host.activity.cropTool;
                            // A fragment opens only when the crop tool and its source bitmap both
                            // exist. The bitmap reference is assigned to the fragment's
                            // sourceBitmap.
                            if (imageLayer != null) {
                                Bitmap bitmap = imageLayer.sourceBitmap;
                                if (bitmap != null) {
                                    DualExposureFragment dualExposureFragment = new DualExposureFragment();
                                    if (host.activity.cropTool != null) {
                                        dualExposureFragment.sourceBitmap = bitmap;
                                    }
                                    host.activity.currentFragment = dualExposureFragment;
                                    host.activity.showCategoryFragment(dualExposureFragment);
                                }
                            }
                            break;
                        }
                        case CATEGORY_FREE_LAYOUTS: {
                            ((PhotoEditorActivity.CategoryCallback) editorListener).openFreeLayout();
                            break;
                        }
                        case CATEGORY_FREE_BACKGROUND: {
                            final PhotoEditorActivity.CategoryCallback host = ((PhotoEditorActivity.CategoryCallback) editorListener);
                            // A new free background fragment is made on each tap and replaces the
                            // one stored on the activity.
                            host.activity.freeBackgroundFragment = new FreeBackgroundFragment();
                            host.activity.currentFragment = host.activity.freeBackgroundFragment;
                            // The arguments restore the free background layer's state.
                            // isCustomColor is true exactly when splicer is non-null, and only
                            // then are moveX, moveY and hue added.
                            if (host.activity.freeBackgroundLayer != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("freeBgPosition", host.activity.freeBackgroundLayer.mode);
                                bundle.putInt("freeColorPosition", host.activity.freeBackgroundLayer.sourceType);
                                bundle.putString("freePath", host.activity.freeBackgroundLayer.path);
                                bundle.putBoolean("isShowColor", host.activity.freeBackgroundLayer.showColor);
                                bundle.putBoolean("isCustomImage", host.activity.freeBackgroundLayer.customImage);
                                bundle.putInt("layoutSelectPosition", host.activity.layoutSelectPosition);
                                bundle.putInt("freeRadius", host.activity.freeBackgroundLayer.radius);
                                bundle.putBoolean("isCustomColor", host.activity.freeBackgroundLayer.splicer != null);
                                CustomColor customColor = host.activity.freeBackgroundLayer.splicer;
                                if (customColor != null) {
                                    bundle.putFloat("moveX", customColor.moveX);
                                    bundle.putFloat("moveY", customColor.moveY);
                                    bundle.putFloat("hue", customColor.hue);
                                }
                                host.activity.freeBackgroundFragment.setArguments(bundle);
                            }
                            // Free background is added with its own transaction into
                            // editor_free_fragment_layout rather than through
                            // showCategoryFragment. It is kept in currentFragment2 so the
                            // background case can remove it.
                            FreeBackgroundFragment freeFragment = host.activity.freeBackgroundFragment;
                            host.activity.currentDialog = freeFragment;
                            // Editor scaling is turned off, and setToolsVisible(false) follows,
                            // while this panel is open.
                            host.activity.editorView.setCanScale(false);
                            host.activity.currentFragment2 = freeFragment;
                            // adContainerE is made visible at zero alpha, so it takes part in
                            // layout but draws nothing at first.
                            host.activity.adContainerE.setAlpha(0.0F);
                            host.activity.adContainerE.setVisibility(View.VISIBLE);
                            FragmentManager manager = host.activity.fragmentManager;
                            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                            transaction.add(R.id.editor_free_fragment_layout, freeFragment);
                            transaction.commit();
                            host.activity.setToolsVisible(false);
                            // Animates over the bottom panel's height.
                            ValueAnimator animator = ValueAnimator.ofFloat(0.0F,
                                    host.activity.bottomPanel.getHeight() * 1.0F);
                            // The duration in milliseconds equals the panel height in pixels: a
                            // 300 px panel animates from 0 to 300 over 300 ms. A panel not yet
                            // laid out has height 0 and gives a zero-length animation.
                            animator.setDuration(host.activity.bottomPanel.getHeight());
                            animator.addUpdateListener(new PanelHeightUpdateListener(host.activity));
                            animator.start();
                            // Undo, redo and apply are all hidden while the free background panel
                            // is open.
                            host.activity.undoButton.setVisibility(View.GONE);
                            host.activity.redoButton.setVisibility(View.GONE);
                            host.activity.applyButton.setVisibility(View.GONE);
                            break;
                        }
                        case CATEGORY_POSTERS: {
                            ((PhotoEditorActivity.CategoryCallback) editorListener).openPoster(true);
                            break;
                        }
                        case CATEGORY_SPLICING: {
                            ((PhotoEditorActivity.CategoryCallback) editorListener).openSplicing(true);
                            break;
                        }
                        case CATEGORY_CUTOUT: {
                            final PhotoEditorActivity.CategoryCallback host = ((PhotoEditorActivity.CategoryCallback) editorListener);
                            // A new cutout fragment is made on each tap and stored on the
                            // activity. Below it also becomes colour listener, current dialog and
                            // current fragment.
                            host.activity.cutoutFragment = new CutoutFragment();
                            host.activity.currentFragment = host.activity.cutoutFragment;
                            Bundle bundle = new Bundle();
                            // The bundle is always built but is passed on only when a cutout layer
                            // exists. The paint size is added only when that layer has content,
                            // its selected CutoutView2.
                            CutoutLayer cutoutLayer = host.activity.cutoutLayer;
                            if (cutoutLayer != null) {
                                CutoutView2 cutoutView = cutoutLayer.selected;
                                if (cutoutView != null) {
                                    bundle.putInt("cutoutPaintSize", cutoutView.defaultBrushWidth);
                                }
                                host.activity.cutoutFragment.setArguments(bundle);
                            }
                            CutoutFragment cutoutFragment = host.activity.cutoutFragment;
                            host.activity.colorListener = cutoutFragment;
                            host.activity.currentDialog = cutoutFragment;
                            host.activity.showCategoryFragment(cutoutFragment);
                            // cropTool is used here without a check, so it must exist whenever the
                            // cutout category is tapped.
                            host.activity.cropTool.setEditEnabled(false);
                            break;
                        }
                    }
                    // Selection bookkeeping. A layout-style tap while nothing is selected selects
                    // that row and returns. Example: in Collage mode, tapping border (index 1)
                    // with selectedPosition -1 sets it to 1 and rebinds row 1.
                    if (item.id == CATEGORY_ASPECT_RATIO || item.id == CATEGORY_BORDER || item.id == CATEGORY_LAYOUTS ||
                            item.id == CATEGORY_FREE_LAYOUTS || item.id == CATEGORY_FREE_BACKGROUND) {
                        if (selectedPosition == -1) {
                            selectedPosition = position;
                            if (adapter != null) {
                                adapter.notifyItemChanged(position);
                            }
                            return;
                        }
                    }
                    // Poster and splicing always set selectedPosition to 0, their index in their
                    // own modes, and never toggle it off.
                    if (item.id == CATEGORY_SPLICING || item.id == CATEGORY_POSTERS) {
                        selectedPosition = 0;
                        if (adapter != null) {
                            adapter.notifyItemChanged(position);
                        }
                    } else {
                        // With a row already selected, any tap, tool rows included, first calls
                        // the previously selected category's opener again when a different
                        // category was tapped. It then clears the selection and rebinds the old
                        // row.
                        if (selectedPosition != -1) {
                            CategoryItem selectItem = items.get(selectedPosition);
                            if (item.id != selectItem.id) {
                                if (selectItem.id == CATEGORY_ASPECT_RATIO) {
                                    ((PhotoEditorActivity.CategoryCallback) editorListener).openAspectRatio();
                                } else if (selectItem.id == CATEGORY_BORDER) {
                                    ((PhotoEditorActivity.CategoryCallback) editorListener).openBorder();
                                } else if (selectItem.id == CATEGORY_LAYOUTS) {
                                    ((PhotoEditorActivity.CategoryCallback) editorListener).openLayout();
                                } else if (selectItem.id == CATEGORY_FREE_LAYOUTS) {
                                    ((PhotoEditorActivity.CategoryCallback) editorListener).openFreeLayout();
                                } else if (selectItem.id == CATEGORY_POSTERS) {
                                    ((PhotoEditorActivity.CategoryCallback) editorListener).openPoster(false);
                                } else if (selectItem.id == CATEGORY_SPLICING) {
                                    ((PhotoEditorActivity.CategoryCallback) editorListener).openSplicing(false);
                                }
                            }
                            int selectedPosition1 = CategoryMainFragment.this.selectedPosition;
                            selectedPosition = -1;
                            if (adapter != null) {
                                adapter.notifyItemChanged(selectedPosition1);
                            }
                            // A different category then becomes the new selection, while tapping
                            // the selected category again leaves selection at -1. Example: with
                            // border selected at 1, tapping adjust at 3 calls openBorder, clears
                            // row 1 and sets selectedPosition to 3.
                            if (item.id != selectItem.id) {
                                selectedPosition = position;
                                if (adapter != null) {
                                    adapter.notifyItemChanged(position);
                                }
                            }
                        }
                    }
                    return;
                }
                // Reached when there is no listener or no valid position; the row is still asked
                // to rebind.
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
                return;
            }
            // Reached when a tap fails the interval check or isBlocking is set. It clears
            // isBlocking, so the next tap that passes the interval check is not blocked.
            if (editorListener != null) {
                ((PhotoEditorActivity.CategoryCallback) editorListener).activity.isBlocking = false;
            }
        }
    }


    /**
     * Rebinds every row and clears the selection. Before the adapter exists it does nothing, and
     * selectedPosition keeps its value.
     */
    public void resetSelection() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            selectedPosition = -1;
        }
    }

    /*
     * Constants.
     */

    private static final int
            CATEGORY_LAYOUTS = 1;

    /**
     * Category ids are compared by value in onClick, bindItem and the switch case labels, so each
     * must stay a distinct compile-time constant. The values need not be ordered; border is 3
     * while aspect ratio is 2.
     */
    private static final int
            CATEGORY_BORDER = 3;

    private static final int
            CATEGORY_ASPECT_RATIO = 2;

    private static final int
            CATEGORY_ADD_MATERIAL = 4;

    private static final int
            CATEGORY_BACKGROUND = 19;

    private static final int
            CATEGORY_STICKER = 5;

    private static final int
            CATEGORY_CLIP = 6;

    private static final int
            CATEGORY_DRAW = 7;

    private static final int
            CATEGORY_TEXT = 8;

    private static final int
            CATEGORY_ADJUST = 9;

    private static final int
            CATEGORY_CURVE = 16;

    private static final int
            CATEGORY_FILTER = 17;
    private static final int
            CATEGORY_WHITE_BALANCE = 18;
    private static final int
            CATEGORY_VIGNETTE = 20;
    private static final int
            CATEGORY_FOCUS = 21;
    private static final int
            CATEGORY_BEAUTY = 22;
    private static final int
            CATEGORY_DUALEXPOSURE = 23;
    private static final int
            CATEGORY_FREE_LAYOUTS = 24;
    private static final int
            CATEGORY_FREE_BACKGROUND = 25;
    private static final int
            CATEGORY_POSTERS = 32;
    private static final int
            CATEGORY_SPLICING = 33;
    private static final int
            CATEGORY_CUTOUT = 34;
}
