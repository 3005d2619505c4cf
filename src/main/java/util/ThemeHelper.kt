package util

import com.fenvaro.videoeditor.vo.Theme

/**
 * The theme a new draft starts with: the catalogue's id 100, "no theme", which has no resources to
 * download (ThemeConfigWorker marks it downloaded) and adds nothing to the video.
 */
object ThemeHelper {
    const val NO_THEME_ID = 100L

    @JvmStatic
    fun createTheme(): Theme = Theme(
        id = NO_THEME_ID, name = "", enName = "", lastModified = 0L, paymentType = 0, sortOrder = 0,
        cover = "", colorPath = "", colorMd5 = "", maskPath = "", maskMd5 = "", colorLoopPath = "",
        colorLoopMd5 = "", maskLoopPath = "", maskLoopMd5 = "", musicPath = "", musicMd5 = ""
    ).apply { mResourceDownloaded = true }
}
