/*
 * Holds the Application and is reached process-wide through a SingletonHolder companion built by
 * EditorRepositoryFactory; it opens the theme database lazily and offers theme and download
 * helpers.
 */
package app.mediastore

import android.app.Application
import android.text.TextUtils
import app.filter.SingletonHolder
import androidx.lifecycle.LiveData
import com.fenvaro.videoeditor.db.ThemeDb
import com.fenvaro.videoeditor.vo.Theme
import kotlinx.coroutines.flow.flow
import java.util.HashSet

class EditorRepository(
    val application: Application
) {

    companion object :
        SingletonHolder<EditorRepository, Application>(EditorRepositoryFactory) {
    }

    /**
     * The database is opened only on the first read of themeDb.value, for example through themes.
     */
    val themeDb :Lazy<ThemeDb> = lazy {
        ThemeDb.getInstance(application)
    }

    /** The theme catalogue in sort order, updated as the table changes. */
    val themes: LiveData<List<Theme>> by lazy {
        themeDb.value.getThemeDao().observeThemes()!!
    }

    /**
     * Returns a cold flow, so downloadFileFlow runs anew each time the flow is collected.
     */
    fun createDownloadFlow(id:String,url:String,path:String) = flow { downloadFileFlow(this, id, url, path) }

    fun isBlankOrInSet(str:String,set: HashSet<String>):Boolean {
        return TextUtils.isEmpty(str) || set.contains(str)
    }

}
