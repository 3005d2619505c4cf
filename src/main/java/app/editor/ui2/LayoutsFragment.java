/*
 * Shows a horizontal list of layout pages as thumbnails loaded through Glide, each center-cropped
 * and given rounded corners. When the activity is an EditorCallback, the adapter gets the editor
 * state as its listener and that state's activity layout source as its pages. A saved selection
 * from the arguments is marked in the adapter and scrolled into view. Any non-DEFAULT theme paints
 * the root background with whiteColor.
 */
package app.editor.ui2;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorCallback;
import app.editor.EditorState;
import app.editor.adapter.LayoutPageAdapter;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import videoeditor.trimmer.videoeffects.glitch.R;

public class LayoutsFragment extends Fragment {


    /**
     * Set only when the activity implements EditorCallback; otherwise it stays null and the theme
     * stays DEFAULT.
     */
    public EditorCallback editorHost;
    public RecyclerView layoutsRecycler;
    public ConstraintLayout mainLayout;
    public LayoutPageAdapter layoutsAdapter;

    public EditorCallback.BackgroundColor mEditorTheme = EditorCallback.BackgroundColor.DEFAULT;
    /**
     * Replaced with the editor_white resource only in the WHITE theme, but used as the background
     * in any non-DEFAULT theme.
     */
    public int whiteColor = Color.WHITE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            editorHost = (EditorCallback) activity;
        }

        if (editorHost != null) {
            mEditorTheme = editorHost.getBackgroundColor();
        }

        if (mEditorTheme == EditorCallback.BackgroundColor.WHITE) {
            getResources().getColor(R.color.editor_white_mode_color);
            whiteColor = getResources().getColor(R.color.editor_white);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_layout_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        layoutsRecycler = view.findViewById(R.id.editor_layoutsRecyclerView);
        mainLayout = view.findViewById(R.id.editor_layout_main);
        // Lays out items left to right without reversing the order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false);
        layoutsRecycler.setLayoutManager(layoutManager);
        // The transformations run in order, so each thumbnail is center-cropped first and then
        // given 20-pixel rounded corners on the cropped image.
        final com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().transform(
                new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(20)));
        // Glide.with(this) ties the image requests to this fragment's lifecycle; the adapter
        // receives this one preconfigured builder.
        com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(this).asDrawable().apply(options);
        layoutsAdapter = new LayoutPageAdapter(getContext(), requestBuilder);
        FragmentActivity activity = getActivity();
        // The adapter is wired only when the activity is an EditorCallback. Its state must be a
        // PhotoEditorActivity.LayoutStateListener, or the cast throws.
        if (activity instanceof EditorCallback) {
            EditorState state = ((EditorCallback) activity).getEditorState();
            layoutsAdapter.listener = state;
            // The pages come from the state's activity layoutSource, and the adapter is refreshed
            // in full after both fields are set.
            layoutsAdapter.pages = ((PhotoEditorActivity.LayoutStateListener) state).activity.layoutSource;
            layoutsAdapter.notifyDataSetChanged();
        }
        layoutsRecycler.setAdapter(layoutsAdapter);


        // A missing layoutSelectPosition key reads as 0; the new row and the adapter's
        // previousSelected row are both redrawn, and the list scrolls to the new row.
        Bundle bundle = getArguments();
        if (bundle != null) {
            int layoutSelectPosition = bundle.getInt("layoutSelectPosition");
            layoutsAdapter.selected = layoutSelectPosition;
            layoutsAdapter.notifyItemRangeChanged(layoutSelectPosition, 1);
            layoutsAdapter.notifyItemChanged(layoutsAdapter.previousSelected);
            layoutsRecycler.scrollToPosition(layoutSelectPosition);
        }


        if (mEditorTheme != EditorCallback.BackgroundColor.DEFAULT) {
            mainLayout.setBackgroundColor(whiteColor);
        }


    }
}
