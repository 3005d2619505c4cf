/*
 * Declares storage operations for Theme records: inserting, replacing three separate lists at
 * once, observing through LiveData, reading, finding an index and updating.
 */
package app.theme

import androidx.lifecycle.LiveData
import com.fenvaro.videoeditor.vo.Theme

interface ThemeRepository {
    fun insertThemes(themes: List<Theme>): LongArray?

    fun replaceThemes(
        mSpringThemeList: List<Theme>?,
        mAutumnThemeList: List<Theme>?,
        mVideoEditorThemeList: List<Theme>?
    )

    fun observeThemes(): LiveData<List<Theme>>?
    fun getThemes(): List<Theme>?
    fun indexOf(target: Theme): Int

    fun updateTheme(theme: Theme): Int
}
