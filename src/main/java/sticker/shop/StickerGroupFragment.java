/*
 * Shows the stickers of one group, named in the arguments, in a four-column grid. onCreate reads
 * the group name and creates the Glide request manager. onViewCreated builds the grid and adapter,
 * then observes the view model's sticker list for that group and pushes each non-null emission
 * into the adapter. Selections go to the hosting activity only when it implements
 * FragmentCallback.
 */
package sticker.shop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sticker.StickerAdapter2;
import app.editor.callbacks.FragmentCallback;
import app.sticker.viewmodel.StickerViewModel;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.util.List;

public class StickerGroupFragment extends Fragment {

    public String groupName;

    public com.bumptech.glide.RequestManager requestManager;

    public StickerGroupFragment() {
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // With no "groupName" argument this stays null, and null is passed to getStickers as
            // it is.
            groupName = arguments.getString("groupName");
        }
        // Glide requests made through this manager follow the fragment's lifecycle.
        requestManager = com.bumptech.glide.Glide.with(this);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.sticker_fragment_show_layout, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull final View contentView, @Nullable final Bundle savedInstanceState) {
        final RecyclerView contentList = (RecyclerView) contentView.findViewById(R.id.sticker_show_list);
        final Context context = getContext();
        // Without a context no layout manager is set, and the list will not lay out any items.
        if (context != null) {
            contentList.setLayoutManager(new GridLayoutManager(context, 4));
        }
        final StickerAdapter2 adapter = new StickerAdapter2(context, requestManager, false);
        contentList.setAdapter(adapter);
        final Activity activity = getActivity();
        if (activity != null) {
            // Selection callbacks reach the activity only if it implements FragmentCallback.
            if (activity instanceof FragmentCallback) {
                adapter.listener = (FragmentCallback) activity;
            }
            // create builds a new StickerViewModel on every call instead of taking one from a
            // ViewModelStore, so it is not shared with other screens.
            final StickerViewModel viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()).create(StickerViewModel.class);
            viewModel.getStickers(groupName).observe(getViewLifecycleOwner(), new Observer<List>() {
                @Override
                public void onChanged(List result) {
                    if (result != null) {
                        // Each cell is a fifth of the list width, so a 1000 px list gives 200 px
                        // items in a four-column grid. If the list has not been laid out yet, its
                        // width, and so the size, is 0.
                        adapter.itemSize = contentList.getWidth() / 5;
                        adapter.stickers = result;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
