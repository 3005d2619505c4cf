package collage;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.collection.SparseArrayCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import layout.LayoutPage;
import poster.PosterLayout;
import splicing.EffectSplicer;
import template.LayoutTemplate;

/**
 * The layouts of the photo editor's modes, read from the app's assets for a number of photos:
 * collage grids, free-collage places, posters and splicing strips. Each list is kept once loaded.
 */
public class CollageViewModel extends AndroidViewModel {
    public SparseArrayCompat<LayoutPage> layoutPages;
    public SparseArrayCompat<PosterLayout> posterLayouts;
    public SparseArrayCompat<LayoutTemplate> splicingTemplates;
    public SparseArrayCompat<EffectSplicer> freeLayouts;

    /** The loads under way: a model cleared with its screen drops their late results. */
    private final CompositeDisposable loads = new CompositeDisposable();

    public CollageViewModel(@NonNull Application application) {
        super(application);
    }

    /** The collage layouts for count photos, loaded off the main thread. */
    public LiveData<SparseArrayCompat<LayoutPage>> load(int count) {
        MutableLiveData<SparseArrayCompat<LayoutPage>> liveData = new MutableLiveData<>();
        loads.add(Single.fromCallable(new CollageLoader(this, count)).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(ArchTaskExecutor.getMainThreadExecutor()))
                .subscribe(new CollageConsumer(this, liveData)));
        return liveData;
    }

    @Override
    protected void onCleared() {
        loads.dispose();
    }

    /** The entries of an asset JSON file's "layouts" array whose "count" is count. */
    public JSONArray readLayouts(String assetPath, int count) throws IOException {
        JSONArray result = new JSONArray();
        JSONObject root;
        try (InputStream in = getApplication().getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            root = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
        JSONArray layouts = root.getJSONArray("layouts");
        for (int i = 0; layouts != null && i < layouts.size(); i++) {
            JSONObject layout = layouts.getJSONObject(i);
            if (layout.getIntValue("count") == count) {
                result.add(layout);
            }
        }
        return result;
    }
}
