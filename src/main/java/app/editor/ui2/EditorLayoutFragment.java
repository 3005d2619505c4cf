/*
 * Fragment that lists page layouts in a RecyclerView and restores a selected position from its
 * arguments. onCreate reads the editor's background mode from the hosting activity. onViewCreated
 * builds a LayoutPageAdapter with a center-cropping Glide drawable request, takes the select
 * listener and the page list from the activity, and applies the stored background when the mode is
 * not DEFAULT. The activity's getFilterList() must return a
 * PhotoEditorActivity.LayoutSelectHandler, because it is cast to one to reach the pages.
 */
package app.editor.ui2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorCallback;
import app.editor.LayoutSelectListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;


import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Editor layout UI Settings
 */
public class EditorLayoutFragment extends Fragment {
    public RecyclerView layoutList;
    public LayoutPageAdapter layoutAdapter;
    public ConstraintLayout mainLayout;
    public EditorCallback editorCallback;
    public EditorCallback.BackgroundColor editorMode = EditorCallback.BackgroundColor.DEFAULT;
    /**
     * Holds -1 unless onCreate finds WHITE mode, yet onViewCreated applies it for any mode other
     * than DEFAULT.
     */
    public int backgroundColor = -1;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The callback is taken only when getActivity() implements EditorCallback. Otherwise editorMode
        // stays DEFAULT and mainLayout keeps its layout background.
        if (getActivity() instanceof EditorCallback) {
            editorCallback = ((EditorCallback) getActivity());
        }
        if (editorCallback != null) {
            editorMode = editorCallback.getBackgroundColor();
        }
        if (editorMode == EditorCallback.BackgroundColor.WHITE) {
            getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.editor_fragment_layout_page, viewGroup, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        layoutList = view.findViewById(R.id.editor_layoutsRecyclerView);
        mainLayout = view.findViewById(R.id.editor_layout_main);

        getContext();
        layoutList.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        // The builder carries a center-crop transform and is tied to this fragment's lifecycle
        // through Glide.with(this).
        RequestBuilder<Drawable> thumbnailRequestBuilder = Glide.with(this)
                .asDrawable()
                .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform());

        layoutAdapter = new LayoutPageAdapter(getContext(), thumbnailRequestBuilder);
        FragmentActivity activity = getActivity();
        // Without an EditorCallback activity, the adapter gets no listener and keeps whatever
        // pages it starts with.
        if (activity instanceof EditorCallback) {
            LayoutSelectListener layoutSelectListener = ((EditorCallback) activity).getFilterList();
            layoutAdapter.selectListener = layoutSelectListener;
            layoutAdapter.pages = ((PhotoEditorActivity.LayoutSelectHandler) layoutSelectListener).activity.pages;
            // The pages are assigned to the field directly, so the adapter has to be told that its
            // data changed.
            layoutAdapter.notifyDataSetChanged();
        }
        layoutList.setAdapter(layoutAdapter);

        // This runs only when g is non-null. The stored "layoutSelectPosition" becomes
        // selectedPosition before the previously selected row is redrawn.
        if (getArguments() != null) {
            int layoutSelectPosition = getArguments().getInt("layoutSelectPosition");
            // Example: a layoutSelectPosition of 3 sets selectedPosition to 3, refreshes row 3 and
            // then the previousPosition row, and scrolls to row 3. A missing key reads as 0.
            layoutAdapter.selectedPosition = layoutSelectPosition;
            layoutAdapter.notifyItemRangeChanged(layoutSelectPosition, 1);
            layoutAdapter.notifyItemChanged(layoutAdapter.previousPosition);
            layoutList.scrollToPosition(layoutSelectPosition);
        }

        if (editorMode != EditorCallback.BackgroundColor.DEFAULT) {
            mainLayout.setBackgroundColor(backgroundColor);
        }
    }
}
