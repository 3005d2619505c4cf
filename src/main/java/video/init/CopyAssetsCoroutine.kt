package video.init

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.IOException

/**
 * Copies the theme files that ship with the app (the assets under [ASSET_FOLDER]) into the app's
 * external files dir at the same relative paths, where the theme list looks for a theme's
 * resources and covers (the catalogue marks theme 100 downloaded without fetching it). A file
 * already there with the same length is kept.
 */
class CopyAssetsCoroutine(private val context: Context) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val target = context.getExternalFilesDir(null) ?: return
        copy(ASSET_FOLDER, target)
    }

    private fun copy(assetPath: String, target: File) {
        val children = context.assets.list(assetPath).orEmpty()
        if (children.isEmpty()) {
            if (assetPath != ASSET_FOLDER) copyFile(assetPath, target)
            return
        }
        for (child in children) {
            copy("$assetPath/$child", target)
        }
    }

    private fun copyFile(assetPath: String, target: File) {
        val file = File(target, assetPath.removePrefix("$ASSET_FOLDER/"))
        try {
            context.assets.openFd(assetPath).use {
                if (file.length() == it.length) return
            }
        } catch (e: IOException) {
            // A compressed asset has no descriptor: its length is known only by copying it.
        }
        file.parentFile?.mkdirs()
        val temp = File(file.path + ".part")
        context.assets.open(assetPath).use { input ->
            temp.outputStream().use { input.copyTo(it) }
        }
        if (!temp.renameTo(file)) {
            temp.delete()
        }
    }

    companion object {
        const val ASSET_FOLDER = "theme"
    }
}
