/*
 * Exposes gallery state to the UI as LiveData and turns UI requests into coroutines on
 * viewModelScope that call GalleryRepository. Most entry points return at once when
 * repository.hasMedia() is true, and otherwise launch the work. Reads write their result into a
 * LiveData field or hand it to a callback. Bulk file operations pass the shared progressCallback
 * so the repository can report into progressData. Coroutines start on the main dispatcher, so
 * results are assigned with .value after any withContext(Dispatchers.IO) block has returned.
 * Launches are not serialized, so the coroutine that completes last sets the LiveData value.
 */
package viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import callback.AlbumDetailCallback
import callback.MediaOperationCallback
import app.media.data.SyncCallback
import app.media.model.DatedItem
import app.media.model.SearchResultItem
import app.media.model.TimeItem
import app.progress.ProgressData
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import gallery.repository.GalleryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 相册首页ViewModel，承载多数LiveData和文件操作入口。
 */
class HomeViewModel(
    application: Application
) : AndroidViewModel(application) {

    val repository = GalleryRepository.getInstance(application)
    /**
     * One instance is shared by every operation that reports progress, so overlapping operations
     * write into the same progressData stream and the same ProgressData object.
     */
    private val progressCallback = ProgressCallbackImpl()

    val pendingItems = MutableLiveData<List<DatedItem>>()
    val otherAlbums = MutableLiveData<List<AlbumItem>>()
    val noPrivateAlbums = MutableLiveData<List<AlbumItem>>()
    val albumPathToAlbumIds = MutableLiveData<Map<String, MutableSet<String>>>()
    val albumPathToMediaIds = MutableLiveData<Map<String, MutableSet<String>>>()
    val albumIdContentObserver = MutableLiveData<Map<String, Any>>()
    val timeLocations = MutableLiveData<List<TimeLocationItem>>()
    val timeLocationsAlt = MutableLiveData<List<TimeLocationItem>>()
    val timeLocation = MutableLiveData<TimeLocationItem>()
    val timeLocationGroups = MutableLiveData<List<TimeLocationItem>>()
    val folderLists = MutableLiveData<List<SearchResultItem>>()
    val folder = MutableLiveData<SearchResultItem>()
    val folderAlt = MutableLiveData<SearchResultItem>()
    /**
     * Written by both getAlbumChildrenList and getRecyclerBinList; whichever of their coroutines
     * finishes last decides the value observers see.
     */
    val albumChildren = MutableLiveData<List<MediaItem>>()
    val timeData = MutableLiveData<List<TimeItem>>()
    /**
     * Fed from ProgressCallbackImpl with postValue, so updates are accepted from whatever thread
     * the repository calls back on.
     */
    val progressData = MutableLiveData<ProgressData>()
    val mediaItemByUri = MutableLiveData<MediaItem>()
    val sortedMediaList = MutableLiveData<List<MediaItem>>()

    /**
     * The listener is called only when copyMediaWithNewPath returns a non-null item; a null result
     * ends the call with no notification.
     */
    fun renameItem(item: MediaItem, newName: String, newPath: String, listener: MediaOperationCallback) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            val updatedItem = repository.copyMediaWithNewPath(item, newName, newPath)
            if (updatedItem != null) listener.onRenamed(updatedItem)
        }
    }

    /**
     * The restore runs inside withContext(Dispatchers.IO), and onMediaRemoved is then called back
     * on the main dispatcher with the list that block returns.
     */
    fun decryptItems(mediaItems: List<MediaItem>, listener: MediaOperationCallback) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            val restoredItems = withContext(Dispatchers.IO) {
                gallery.repository.restoreFromPrivateAlbumSuspendLambda(repository, mediaItems, progressCallback)
            }
            listener.onMediaRemoved(restoredItems)
        }
    }

    fun restoreFromRecycleBin(mUpdatedMediaItems: List<MediaItem>) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            repository.exportMedia(mUpdatedMediaItems, progressCallback)
        }
    }

    /**
     * Has no hasMedia() guard, so it launches whatever the repository state is, like
     * addMediaClickTimes, addToMemory, getTimeData, markMediaTrashed and the two list-update
     * methods below.
     */
    fun restoreTrashedFeatureItems(mediaItems: List<MediaItem>) {
        viewModelScope.launch {
            repository.restoreFromTrash(mediaItems)
        }
    }

    fun syncData() {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            repository.syncData()
        }
    }

    fun setFavorite(mUpdatedMediaItems: List<MediaItem>, isAddFavorite: Boolean) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            repository.setMediaHidden(mUpdatedMediaItems, isAddFavorite, progressCallback)
        }
    }

    fun addMediaClickTimes(mediaItem: MediaItem) {
        viewModelScope.launch {
            repository.removeMedia(mediaItem)
        }
    }

    fun addToMemory(mediaList: List<MediaItem>) {
        viewModelScope.launch {
            repository.refreshMediaList(mediaList)
        }
    }

    /**
     * removeMediaItems launches its own coroutine, so removeMediaList starts only after
     * removeMediaBatch has returned, but it then runs independently of this coroutine.
     */
    fun completeMoveToPrivate(mediaItems: List<MediaItem>) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            repository.removeMediaBatch(mediaItems)
            removeMediaItems(mediaItems)
        }
    }

    fun copyTo(item: AlbumItem, mediaItems: List<MediaItem>) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            repository.copyMediaToAlbum(item, mediaItems, progressCallback)
        }
    }

    fun deleteMediaFileInPrivate(mediaItems: List<MediaItem>) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            repository.removeMediaBatch(mediaItems)
        }
    }

    fun dropMedia(list: List<MediaItem>) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            repository.shareMedia(list, progressCallback)
        }
    }

    /**
     * loadAlbumMedia is called without a dispatcher switch, so it runs from the main dispatcher
     * unless the repository moves it elsewhere itself.
     */
    fun getAlbumChildrenList(albumItem: AlbumItem) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            val items = repository.loadAlbumMedia(albumItem)
            albumChildren.value = items
        }
    }

    /**
     * When the guard returns early the callback is never invoked.
     */
    fun getAlbumDetail(albums: List<AlbumItem>, albumDetailCallback: AlbumDetailCallback) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            // Albums are loaded one after another and their media are concatenated in input order.
            // Items that appear in several albums are kept each time, and an empty album list
            // still yields onResult with an empty list.
            val result = ArrayList<MediaItem>()
            for (album in albums) {
                result.addAll(repository.loadAlbumMedia(album))
            }
            albumDetailCallback.onResult(result)
        }
    }

    /**
     * The result is assigned even when it is null, so observers of mediaItemByUri may receive
     * null.
     */
    fun getMediaItemByUri(uri: Uri) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            val media = withContext(Dispatchers.IO) {
                gallery.repository.mediaItemByUriSuspendLambda(repository, uri)
            }
            mediaItemByUri.value = media
        }
    }

    /**
     * mediaType is passed straight to the repository lambda, and the result replaces
     * albumChildren, the same field that album browsing uses.
     */
    fun getRecyclerBinList(mediaType: Int) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            val items = withContext(Dispatchers.IO) {
                gallery.repository.recycleBinDataSuspendLambda(repository, mediaType)
            }
            albumChildren.value = items
        }
    }

    fun getSortMediaList() {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            val list = repository.getCurrentMedia()
            sortedMediaList.value = list
        }
    }

    fun getTimeData() {
        viewModelScope.launch {
            val items = withContext(Dispatchers.IO) {
                gallery.repository.timeDataSuspendLambda(repository)
            }
            timeData.value = items
        }
    }

    fun markMediaTrashed(mediaItems: List<MediaItem>) {
        viewModelScope.launch {
            repository.lockMedia(mediaItems)
        }
    }

    /**
     * The repository result is destructured into moved and deleted lists, and both reach the
     * listener in a single onMoved call.
     */
    fun moveTo(item: AlbumItem, mediaItems: List<MediaItem>, listener: MediaOperationCallback) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            val (movedItems, deletedItems) = repository.groupAlbumMedia(item, mediaItems, progressCallback)
            listener.onMoved(movedItems, deletedItems)
        }
    }

    /**
     * The move runs inside withContext(Dispatchers.IO), so onPrivateMoved is reached on the main
     * dispatcher only after the whole batch returns.
     */
    fun moveToPrivate(mediaItems: List<MediaItem>, listener: MediaOperationCallback) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            val movedItems = withContext(Dispatchers.IO) {
                repository.sortMedia(mediaItems, progressCallback)
            }
            listener.onPrivateMoved(movedItems)
        }
    }

    fun moveMediaToTrash(list: List<MediaItem>) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            repository.moveMediaToAlbum(list, progressCallback)
        }
    }

    /**
     * Requests with the fixed arguments 8 and 0, whereas refreshOtherAlbum passes the caller's
     * mode with 0. The two results go to separate LiveData fields.
     */
    fun refreshNoPrivateModeAlbum() {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            val albums = repository.loadAlbumsPaged(8, 0)
            noPrivateAlbums.value = albums
        }
    }

    fun refreshOtherAlbum(mode: Int) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            val albums = repository.loadAlbumsPaged(mode, 0)
            otherAlbums.value = albums
        }
    }

    fun removeAndAddItems(removeItems: List<MediaItem>, addItems: List<MediaItem>) {
        viewModelScope.launch {
            repository.notifyMediaChanged(removeItems, addItems)
        }
    }

    fun removeMediaItems(mediaList: List<MediaItem>) {
        viewModelScope.launch {
            repository.removeMediaList(mediaList)
        }
    }

    fun renameAlbum(albumItem: AlbumItem, newAlbumName: String) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            repository.renameAlbum(albumItem, newAlbumName, progressCallback)
        }
    }

    /**
     * Passes the new name, the media list and progressCallback to splitMediaByFolder rather than
     * to renameAlbum.
     */
    fun renameAlbumAfterAndroidR(newAlbumName: String, mediaItems: List<MediaItem>) {
        if (repository.hasMedia()) return
        viewModelScope.launch {
            repository.splitMediaByFolder(newAlbumName, mediaItems, progressCallback)
        }
    }


/**
 * Translates repository callbacks into ProgressData posted on the outer progressData LiveData.
 * onProgress must come first, because it creates the object that onError and onComplete then
 * mutate. For example, onProgress(5) posts a total of 5 with isFinished true; a following
 * onError(2) posts the same object with processedCount 2 and isFinished and isPaused both false.
 */
private inner class ProgressCallbackImpl : SyncCallback {
    /**
     * lateinit, so calling onError or onComplete before any onProgress throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var progressData: ProgressData

    /**
     * Each call replaces the tracked object with a new one, so later onError and onComplete calls
     * only touch the instance from the latest onProgress.
     */
    override fun onProgress(totalCount: Int) {
        progressData = ProgressData(totalCount).apply { this.isFinished = true }
        this@HomeViewModel.progressData.postValue(progressData)
    }

    /**
     * The same instance is mutated and re-posted, so an observer still holding an earlier value
     * sees these field changes as well.
     */
    override fun onError(processedCount: Int) {
        progressData.processedCount = processedCount
        progressData.isFinished = false
        progressData.isPaused = false
        this@HomeViewModel.progressData.postValue(progressData)
    }

    /**
     * Sets isPaused true and isFinished false, the reverse of the flags onProgress sets.
     */
    override fun onComplete() {
        progressData.isPaused = true
        progressData.isFinished = false
        this@HomeViewModel.progressData.postValue(progressData)
    }
}
}
