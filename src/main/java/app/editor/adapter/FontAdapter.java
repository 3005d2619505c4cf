package app.editor.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor.EditorCallback;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The text panels' font list: each entry is a font file of assets/editor_font (or "default", the
 * system font), shown in its own typeface. A tap selects the row and hands on its font path, the
 * asset path that Typeface.createFromAsset reads ("default" stays "default").
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    public static final String FONT_DIR = "editor_font";

    public final Context context;
    public final AssetManager assets;
    /** Font file names as editor_font/font.json lists them, "default" first. */
    public final List<String> fonts = new ArrayList<>();
    public FontSelectListener fontSelectListener;
    public int selectedPosition = -1;
    /** The editor's theme: in a light one the fonts not chosen show in themeColor. */
    public EditorCallback.BackgroundColor themeMode = EditorCallback.BackgroundColor.DEFAULT;
    public int themeColor;
    private final Map<String, Typeface> typefaces = new HashMap<>();

    /** Told the path of the font that the user taps. */
    public interface FontSelectListener {
        void onFontSelected(String fontPath);
    }

    public FontAdapter(Context context, AssetManager assets) {
        this.context = context;
        this.assets = assets;
    }

    /** The asset path of a listed font name; "default" for the system font. */
    public static String fontPath(String fontName) {
        return "default".equals(fontName) ? fontName : FONT_DIR + File.separatorChar + fontName;
    }

    private Typeface typeface(String fontName) {
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            typeface = "default".equals(fontName) ? Typeface.DEFAULT : Typeface.createFromAsset(assets, fontPath(fontName));
            typefaces.put(fontName, typeface);
        }
        return typeface;
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.editor_option_padding);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        String fontName = fonts.get(position);
        TextView text = (TextView) holder.itemView;
        int dot = fontName.lastIndexOf('.');
        text.setText(dot > 0 ? fontName.substring(0, dot) : fontName);
        text.setTypeface(typeface(fontName));
        text.setTextColor(position == selectedPosition ? ContextCompat.getColor(context, R.color.editor_theme_color)
                : themeMode != EditorCallback.BackgroundColor.DEFAULT ? themeColor : ContextCompat.getColor(context, R.color.editor_white));
        text.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            int old = selectedPosition;
            selectedPosition = pos;
            if (old >= 0) {
                notifyItemChanged(old);
            }
            notifyItemChanged(pos);
            if (fontSelectListener != null) {
                fontSelectListener.onFontSelected(fontPath(fonts.get(pos)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public static class FontViewHolder extends RecyclerView.ViewHolder {
        public FontViewHolder(@NonNull TextView itemView) {
            super(itemView);
        }
    }
}
