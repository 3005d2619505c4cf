/*
 * onCreate registers seven tool actions in an ActionList keyed by each action's view id and makes
 * this activity the click listener of those views. A click stores the matching action in current
 * and attaches it. Activity results and permission answers then go, with one shared Snackbar, to
 * current alone, so only the last tapped action hears them. StickerViewModel's groups feed the
 * sticker row through a TaggedObserver, and the settings button opens SettingsAdapter's list in a
 * bottom sheet.
 */
package videoeditor.trimmer.videoeffects.glitch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.SparseArrayCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import app.action.Action;
import app.action.ActionList;
import app.actions.CropAction;
import app.actions.GalleryAction;
import app.actions.PhotoCollageAction;
import app.actions.PhotoEditAction;
import app.actions.StorageActionBase;
import app.actions.VideoCompressAction;
import app.actions.VideoEditAction;
import app.actions.VideoReverseAction;
import app.gallery.dialog.TaggedObserver;
import app.sticker.viewmodel.StickerViewModel;
import net.fenvaro.android.xmlparser.activity.ExitRateActivity;
import settings.screen.SettingsAdapter;
import videoeditor.trimmer.videoeffects.glitch.R;
import videoeditor.trimmer.videoeffects.glitch.databinding.ActivityMainBinding;

/**
 * The home: one tile a tool (video edit, photo edit, collage, crop, compress, reverse, gallery)
 * the sticker groups and the settings list (in a sheet). A tap hands the tile's action this activity; results and permission
 * answers go to the action tapped last (the actions share their request codes: 100, 101, 102).
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    public ActivityMainBinding mBinding;
    public HomeStickerAdapter mStickerAdapter;
    private final List<StorageActionBase> actions = new ArrayList<>();
    private ActionList actionList;
    /**
     * Null until the first tool tap and set only in onClick. It is kept after the action is done,
     * so a later result or permission answer still reaches the last action tapped.
     */
    private StorageActionBase current;
    private Snackbar snackbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        actions.add(new VideoEditAction());
        actions.add(new PhotoEditAction());
        actions.add(new PhotoCollageAction());
        actions.add(new CropAction());
        actions.add(new VideoCompressAction());
        actions.add(new VideoReverseAction());
        actions.add(new GalleryAction());
        // The builder fills actionArray, which ActionList then wraps, so every action is added
        // before the ActionList is made; 10 is only the initial capacity for the seven entries.
        SparseArrayCompat<Action> actionArray = new SparseArrayCompat<>(10);
        ActionList.ActionListBuilder builder = new ActionList.ActionListBuilder(actionArray);
        for (StorageActionBase action : actions) {
            builder.add(action);
            // Each action's id must be a view in activity_main; otherwise findViewById returns
            // null and this call throws.
            findViewById(action.getId()).setOnClickListener(this);
        }
        actionList = new ActionList(actionArray);
        findViewById(R.id.btn_setting).setOnClickListener(v -> showSettings());
        // It is made once with empty text and passed to every result and permission handler, so
        // they all share the same bar on the home's root.
        snackbar = Snackbar.make(mBinding.getRoot(), "", Snackbar.LENGTH_LONG);

        mStickerAdapter = new HomeStickerAdapter();
        mBinding.stickerLayout.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mBinding.stickerLayout.setAdapter(mStickerAdapter);
        // With this activity as owner, groups are delivered only while it is started, and the
        // observer is dropped when it is destroyed.
        new ViewModelProvider(this).get(StickerViewModel.class).getStickerGroups().observe(this, new TaggedObserver(this));
    }

    @Override
    public void onClick(View v) {
        Action action = actionList.getAction(v.getId());
        if (action != null) {
            // The cast holds because every entry of actionArray came from actions, whose elements
            // are all StorageActionBase.
            current = (StorageActionBase) action;
            action.attach(this);
        }
    }

    private void showSettings() {
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new SettingsAdapter(this));
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        sheet.setContentView(list);
        sheet.show();
    }

    /** Leaving the home leaves the app, past the rating prompt. */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ExitRateActivity.class));
        // finish takes the home off the back stack, so leaving the rating screen does not return
        // here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (current != null) {
            current.onActivityResult(this, snackbar, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (current != null) {
            current.onRequestPermissionsResult(this, snackbar, requestCode, permissions, grantResults);
        }
    }
}
