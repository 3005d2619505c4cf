package app.media.data

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.media.ExifInterface
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import app.geo.GeoProcessor
import app.prefs.PrefsManager
import app.util3.TimeFormatter
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import data.dao.MediaDao
import gallery.process.ImageCompareProcessor
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import video.processing.VideoCompareProcessor
import java.io.IOException
import java.util.Locale

class DataSourceSync {

    private lateinit var albumLoader: ImageCompareProcessor

    private lateinit var imageItems: List<ImageItem>

    private lateinit var imageIndexer: VideoCompareProcessor

    private lateinit var videoItems: List<VideoItem>

    private lateinit var mediaDao: MediaDao

    private lateinit var geoProcessor: GeoProcessor

    /**
     * 解析媒体的经纬度与地址，有媒体更新时返回 true。
     */
    private fun decodeAddressWork(): Boolean {
        val dao = geoProcessor.mediaDao

        val prefsManager = PrefsManager.get(geoProcessor.context)
        Log.i(PrefsManager::class.simpleName, "Locale.getDefault().language: ${Locale.getDefault().language}")
        // 与上次记录的系统语言不同时，重新解析全部媒体的地址
        val currentLanguageLatest = prefsManager.defaultPrefs.getString("key_prefs_current_language", null) != Locale.getDefault().language
        Log.i("GeoProcessor", "isLanguageChange = $currentLanguageLatest")
        // On Q and above, coordinates of private images are first read from the original file;
        // older versions skip this step.
        val allImages = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val privateImages = dao.getPrivateImages()
            privateImages.forEach {
                val uri = it.uri
                if(uri != null) {
                    try {
                        // Android redacts EXIF location unless the original is requested, and this
                        // call fails without media-location permission.
                        val originalUri = MediaStore.setRequireOriginal(uri)
                        geoProcessor.contentResolver.openInputStream(originalUri)?.use { stream->
                            val exifInterface = ExifInterface(stream)
                            // getLatLong fills index 0 with latitude and index 1 with longitude,
                            // and returns false without touching the array when the tags are
                            // absent.
                            val latlng = FloatArray(2)
                            // 获得解码后的经纬度
                            val hasLatLng = exifInterface.getLatLong(latlng)
                            if(hasLatLng) {
                                it.latitude = latlng[0].toDouble()
                                it.longitude = latlng[1].toDouble()
                                dao.deleteImage(item = it)
                            }
                        }
                    } catch (e: Exception) {
                        // A missing permission ends the whole run with false, so the language and
                        // success preferences below are not written.
                        if(e is UnsupportedOperationException) {
                            Log.i("GeoProcessor", "没有后台读取位置的权限")
                            return false
                        }
                        e.printStackTrace()
                    }
                }
            }

            if (currentLanguageLatest) {
                dao.getAllImages()
            } else {
                dao.getRecentImages()
            }
        } else {
            if (currentLanguageLatest) {
                dao.getAllImages()
            } else {
                dao.getRecentImages()
            }
        }
        val updatedImages = mutableListOf<ImageItem>()
        val allMedias = mutableListOf<MediaItem>()
        allImages.forEach {
            with(it) {
                val addressLocation = getAddressLocation(geoProcessor.context, latitude, longitude, 1)
                // A null result (geocoder failure) and an empty list both leave the item unchanged
                // and out of the update list.
                val address = if (!addressLocation.isNullOrEmpty()) {
                    addressLocation[0]
                } else {
                    null
                }

                if (address != null) {
                    addressLine = address.getAddressLine(0)
                    adminArea = address.adminArea
                    // Images fall back to the admin area when the locality is null.
                    locality = address.locality ?: adminArea
                    thoroughfare = address.thoroughfare
                    countryName = address.countryName
                    updatedImages.add(this)
                }
            }
        }
        if (updatedImages.isNotEmpty()) {
            dao.deleteImages(updatedImages)
            allMedias.addAll(updatedImages)
        }
        val allVideos = if (currentLanguageLatest) {
            dao.getTrashedVideos()
        } else {
            dao.getVideos()
        }
        val updatedVideos = mutableListOf<VideoItem>()
        allVideos.forEach {
            val address = with(it) {
                getAddressLocation(geoProcessor.context, latitude, longitude, 1).let {
                    if (!it.isNullOrEmpty()) {
                        it[0]
                    } else {
                        null
                    }
                }
            }

            if (address != null) {
                with(it) {
                    addressLine = address.getAddressLine(0)
                    adminArea = address.adminArea
                    locality = address.locality
                    thoroughfare = address.thoroughfare
                    countryName = address.countryName
                    updatedVideos.add(this)
                }
            }
        }
        if (updatedVideos.isNotEmpty()) {
            dao.insertVideos(videos = updatedVideos)
            allMedias.addAll(updatedVideos)
        }

        if (currentLanguageLatest) {
            // The language is stored only after a full pass, so later runs stay on the recent set
            // until the system language changes.
            val prefs = PrefsManager.get(geoProcessor.context).defaultPrefs.edit()
            prefs.putString("key_prefs_current_language", Locale.getDefault().language)
            prefs.apply()
        }
        val editor = PrefsManager.get(geoProcessor.context).defaultPrefs.edit()
        // Set even when no address resolved and after per-item read errors.
        editor.putBoolean("key_geo_process_success", true)
        editor.apply()
        // True only when at least one image or video received an address.
        if (allMedias.isNotEmpty()) {
            geoProcessor.listener.refreshThumbnails(allMedias)
            return true
        }
        return false
    }

    /**
     * Returns null on a geocoder IOException, or on an IllegalArgumentException for latitude
     * outside -90..90 or longitude outside -180..180.
     */
    private fun getAddressLocation(context: Context, latitude: Double, longitude: Double, maxResults: Int): List<Address>? {
        return try {
            Geocoder(context).getFromLocation(latitude, longitude, maxResults)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            null
        }
    }

    private suspend fun DataSourceSync.syncDataTask() = coroutineScope {
        val allImages = mediaDao.getImagesByAlbum(TimeFormatter.daysAgo(15))
        mediaDao.insertImages(images = allImages)
        val allVideos = mediaDao.getVideosByAlbum(TimeFormatter.daysAgo(15))
        mediaDao.updateVideos(videos = allVideos)

        // 图片与视频的数据库同步并行执行
        val fileImages = async {
            imageDatabaseSyncTask()
        }
        val fileVideos = async {
            videoDatabaseSyncTask()
        }

        fileImages.await()
        fileVideos.await()
    }

    private fun imageDatabaseSyncTask(): List<ImageItem> {
        albumLoader.process(imageItems)
        return imageItems
    }

    private fun videoDatabaseSyncTask(): List<VideoItem> {
        imageIndexer.processVideos(videos = videoItems)
        return videoItems
    }

    private suspend fun reloadAllTask() {
        syncDataTask()
    }

    private suspend fun decodeAddress() {
        // Returns only after decodeAddressWork finishes; its Boolean result is discarded.
        coroutineScope {
            launch {
                async {
                    decodeAddressWork()
                }
            }
        }
    }
}
