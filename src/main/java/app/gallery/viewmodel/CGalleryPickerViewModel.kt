/*
 * Holds the picker's album and media lists as LiveData and fills them from one GalleryRepository
 * field. getAlbumData loads albums in viewModelScope and, under scoped storage, keeps only albums
 * whose folder, parent or grandparent is a public media directory before posting to albumListData.
 * The copy and move calls hand the items to the repository inside launched coroutines. The
 * extension functions albumChildrenCoroutine, popAlbumListCoroutine and selectListCoroutine write
 * the other two LiveData fields through the same repository.
 */
package app.gallery.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import java.io.File
import kotlinx.coroutines.launch
import app.media.data.SyncCallback
import gallery.repository.GalleryRepository
import app.util3.MediaStoreWriter
import app.util3.StorageHelper
import androidx.lifecycle.viewModelScope

class CGalleryPickerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Taken from GalleryRepository.getInstance with the application, and read by every extension
     * function in this package.
     */
    val repository: GalleryRepository = GalleryRepository.getInstance(application)

    /**
     * albumListData is written only inside viewModelScope.launch, which runs on the main
     * dispatcher, as LiveData.setValue requires.
     */
    val albumListData: MutableLiveData<List<AlbumItem>> = MutableLiveData()
    /**
     * Written by both albumChildrenCoroutine and selectListCoroutine, so whichever finishes last
     * decides what observers see.
     */
    val mediaListData: MutableLiveData<List<MediaItem>> = MutableLiveData()
    val popAlbumListData: MutableLiveData<List<AlbumItem>> = MutableLiveData()

    fun getAlbumData(albumMode: Int, mediaType: Int, supportMovies: Boolean) {
        val repo = repository
        // Returns without loading when hasMedia() is true, so albumListData keeps its earlier
        // value, or null if it was never set.
        if (repo.hasMedia()) return
        viewModelScope.launch {
            val loaded = repo.loadAlbumsPaged(albumMode, mediaType)
            val resultList = ArrayList<AlbumItem>()
            // Without scoped storage, every loaded album is kept in the repository's order.
            if (StorageHelper.isScopedStorage()) {
                // Keep only albums inside a public media directory; the movies directory counts only when supportMovies is set
                for (album in loaded) {
                    // Albums with a null path are dropped.
                    val path = album.path ?: continue
                    var isAlbum: Boolean = false
                    val file = File(path)
                    val filePath = file.path
                    // First check compares the album folder itself with the public directories;
                    // for example, an album at moviesDir is kept only when supportMovies is true.
                    if (filePath == StorageHelper.dcimDir || filePath == StorageHelper.picturesDir ||
                        filePath == StorageHelper.screenshotsPath || filePath == StorageHelper.downloadDir
                    ) {
                        isAlbum = true
                    } else if (filePath == StorageHelper.moviesDir) {
                        isAlbum = supportMovies
                    } else {
                        // Second check repeats the same comparisons on the parent folder, so an
                        // album at dcimDir/Camera is kept.
                        val parentPath = file.parent
                        if (parentPath != null) {
                            val parentFile = File(parentPath)
                            val parentFilePath = parentFile.path
                            if (parentFilePath == StorageHelper.dcimDir || parentFilePath == StorageHelper.picturesDir ||
                                parentFilePath == StorageHelper.screenshotsPath || parentFilePath == StorageHelper.downloadDir
                            ) {
                                isAlbum = true
                            } else if (parentFilePath == StorageHelper.moviesDir) {
                                isAlbum = supportMovies
                            } else {
                                // Third check passes the grandparent folder to isInPublicDir; when
                                // the parent or grandparent is null, isAlbum stays false and the
                                // album is dropped.
                                val grandParentPath = parentFile.parent
                                if (grandParentPath != null) {
                                    isAlbum = MediaStoreWriter.isInPublicDir(
                                        File(grandParentPath),
                                        supportMovies,
                                        ""
                                    )
                                }
                            }
                        }
                    }
                    if (isAlbum) {
                        resultList.add(album)
                    }
                }
            } else {
                resultList.addAll(loaded)
            }
            // Kept albums are posted as a new list in their loaded order.
            albumListData.value = resultList
        }
    }

    /** Copies the items into a new album named albumName, with progress reported to the listener. */
    fun copyToNewAlbum(albumName: String, mediaItems: List<MediaItem>, onProgressUpdateListener: SyncCallback) {
        // Runs in viewModelScope, so the coroutine is cancelled when the view model is cleared.
        viewModelScope.launch {
            copyToNewAlbumCoroutine(albumName, mediaItems, onProgressUpdateListener)
        }
    }

    /**
     * Asks the repository to split the items for the target album name, then passes both resulting
     * lists to notifyMediaChanged; the caller gets no result.
     */
    fun moveToNewAlbum(albumName: String?, mediaItems: List<MediaItem>, onProgressUpdateListener: SyncCallback?) {
        val repo = repository
        // Returns quietly when hasMedia() is true or albumName is null, and the listener is not
        // called in either case.
        if (repo.hasMedia()) return
        val name = albumName ?: return
        viewModelScope.launch {
            // The two lists are passed to notifyMediaChanged in the order they come back.
            val listPair = repo.splitMediaByFolder(name, mediaItems, onProgressUpdateListener)
            repo.notifyMediaChanged(listPair[0], listPair[1])
        }
    }
}
