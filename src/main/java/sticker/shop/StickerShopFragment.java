/*
 * Lists the sticker groups, as a vertical list or a two-column grid on wide screens, with a
 * toolbar whose back button finishes the activity. onAttach reads a "needUpdate" flag from
 * preferences, and onCreate reads the background type and toolbar option. onViewCreated builds the
 * list, observes the view model's groups and shows a tip when there are none. When the flag is set
 * it also opens a fixed-size update dialog. The dialog is kept in a field so onDestroyView can
 * dismiss it.
 */
package sticker.shop;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.action.ActionHandler;
import app.action.ActionProvider;
import app.sticker.StickerGroupListener;
import app.sticker.StickerShopAdapter;
import app.sticker.viewmodel.StickerViewModel;
import app.util.AndroidUtils;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.util.List;
import java.util.Objects;

public class StickerShopFragment extends Fragment {
    public int backgroundType;
    /**
     * Read from the package-named preferences in onAttach, before onViewCreated checks it.
     */
    public boolean needUpdate;
    public boolean showToolbar = true;
    /**
     * Kept so onDestroyView can close a dialog still on screen.
     */
    private androidx.appcompat.app.AlertDialog updateDialog;

    public StickerShopFragment() {
    }

    /**
     * Stores the options under the keys onCreate reads back.
     */
    public static StickerShopFragment newInstance(int backgroundType, boolean showToolbar) {
        final StickerShopFragment instance = new StickerShopFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("key-background-type", backgroundType);
        arguments.putBoolean("key-need-toolbar", showToolbar);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        needUpdate = sp.getBoolean("needUpdate", false);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            backgroundType = arguments.getInt("key-background-type", 0);
            // getBoolean returns false when the key is missing. A bundle without the key therefore
            // hides the toolbar, while having no arguments at all keeps the default of true.
            showToolbar = arguments.getBoolean("key-need-toolbar");
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View result = null;
        // Type 0 gives the white layout and type 1 the black one. Any other value returns a null
        // view.
        if (backgroundType == 0) {
            result = inflater.inflate(R.layout.sticker_fragment_shop_layout_white_bg, container, false);
        } else if (backgroundType == 1) {
            result = inflater.inflate(R.layout.sticker_fragment_shop_layout_black_bg, container, false);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view goes away so it does not outlive it. The field
        // is then cleared so the old dialog is not held.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        updateDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull final View contentView, @Nullable final Bundle savedInstanceState) {
        final RecyclerView contentList = (RecyclerView) contentView.findViewById(R.id.sticker_shop_list);
        final Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.sticker_shop_toolbar);
        toolbar.setTitle(R.string.sticker_shop);
        // Back navigation finishes the whole hosting activity, not just this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = StickerShopFragment.this.getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });

        if (!showToolbar) {
            toolbar.setVisibility(View.GONE);
        }

        final AppCompatTextView tipsView = (AppCompatTextView) contentView.findViewById(R.id.sticker_shop_tips);
        final Activity activity = getActivity();
        final com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(this);
        final StickerShopAdapter adapter = new StickerShopAdapter(getContext(), requestManager);
        // Group clicks reach the activity only if it implements StickerGroupListener. Otherwise
        // the adapter has no listener.
        if (activity instanceof StickerGroupListener) {
            adapter.listener = (StickerGroupListener) activity;
        }
        // The adapter styles its rows with the same 0 or 1 value that chose the layout.
        adapter.backgroundStyle = backgroundType;
        contentList.setAdapter(adapter);

        final Context context = getContext();
        if (context != null) {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            // A screen wider than 1920 px, such as one 2560 px wide, gets a two-column grid, while
            // one 1080 px wide gets a vertical list. Without a context no layout manager is set.
            if (screenWidth > 1920) {
                contentList.setLayoutManager(new GridLayoutManager(context, 2));
            } else {
                contentList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            }
        }
        if (activity != null) {
            final StickerViewModel viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()).create(StickerViewModel.class);
            viewModel.getStickerGroups().observe(getViewLifecycleOwner(), new Observer<List>() {
                @Override
                public void onChanged(final List result) {
                    if (result != null) {
                        // A null emission is ignored. An empty list shows the tip and leaves the
                        // adapter's old rows in place, and a non-empty list hides the tip and
                        // replaces them.
                        if (result.size() == 0) {
                            tipsView.setVisibility(View.VISIBLE);
                        } else {
                            tipsView.setVisibility(View.GONE);
                            adapter.items = result;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        // The dialog appears only if the flag is set and a provider, its handler and a context are
        // all available.
        if (needUpdate) {
            final ActionProvider provider = AndroidUtils.newStickerShopCallback();
            if (provider != null) {
                final ActionHandler actionHandler = provider.getActionHandler();
                if (actionHandler != null && context != null) {
                    final View dialogView = LayoutInflater.from(context).inflate(R.layout.sticker_dialog_update_app, null);
                    final AppCompatImageView icon = (AppCompatImageView) dialogView.findViewById(R.id.sticker_shop_update_icon);

                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    // Not cancelable, so back presses and outside taps do not close it, and only
                    // the cancel button does.
                    builder.setCancelable(false);
                    builder.setTitle(null);
                    final androidx.appcompat.app.AlertDialog dialog = builder.create();
                    updateDialog = dialog;
                    // The content view and window size are applied after show().
                    dialog.show();
                    dialog.getDelegate().setContentView(dialogView);

                    final DisplayMetrics dm = new DisplayMetrics();
                    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    final Window window = dialog.getWindow();
                    final WindowManager.LayoutParams p = window.getAttributes();
                    window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    // The dialog takes 90% of the screen width and 30% of its height. For example,
                    // a 1080 x 1920 screen gives a 972 x 576 px dialog.
                    p.width = (int) (width * 0.9);
                    p.height = (int) (height * 0.3);
                    dialog.getWindow().setAttributes(p);

                    dialogView.findViewById(R.id.sticker_shop_update_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });

                    dialogView.findViewById(R.id.sticker_shop_update).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Pressing update runs only a null check on the handler, which already
                            // passed above, and leaves the dialog open.
                            Objects.requireNonNull(actionHandler);
                        }
                    });
                }
            }
        }
    }


}
