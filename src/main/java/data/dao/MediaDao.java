package data.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem;
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import java.util.List;

/**
 * The gallery's cache of MediaStore rows with its own flags (cgallery-db). The method names are
 * the ones the callers use; the annotation of each says what it does. "since" values are
 * milliseconds (recycledDate is written from System.currentTimeMillis()).
 */
@Dao
public interface MediaDao {
    // ---- images ----

    @Query("SELECT * FROM ImageItem ORDER BY datetaken DESC, _id DESC")
    List<ImageItem> getAllImages();

    /** Images whose place has not been looked up yet. */
    @Query("SELECT * FROM ImageItem WHERE address IS NULL")
    List<ImageItem> getRecentImages();

    /** The rows of images that MediaStore lists: not moved into the private album or the app's recycle bin. */
    @Query("SELECT * FROM ImageItem WHERE `private` = 0 AND recycled = 0")
    List<ImageItem> getMediaStoreImages();

    @Query("SELECT * FROM ImageItem WHERE `private` = 1")
    List<ImageItem> getPrivateImages();

    @Query("SELECT * FROM ImageItem WHERE favorite = 1 AND recycled = 0 AND `private` = 0")
    List<ImageItem> getFavoriteImages();

    /** Images in the recycle bin since the given time (still inside the keeping window). */
    @Query("SELECT * FROM ImageItem WHERE recycled = 1 AND recycledDate >= :since")
    List<ImageItem> getImagesByDate(long since);

    /** Images in the recycle bin from before the given time (past the keeping window). */
    @Query("SELECT * FROM ImageItem WHERE recycled = 1 AND recycledDate < :since")
    List<ImageItem> getImagesByAlbum(long since);

    @Query("SELECT COUNT(*) FROM ImageItem WHERE recycled = 1 AND recycledDate >= :since")
    int countImagesAfter(long since);

    /** Number of images in the private album. */
    @Query("SELECT COUNT(*) FROM ImageItem WHERE `private` = 1")
    int getImageCount();

    @Query("SELECT * FROM ImageItem WHERE _id = :id")
    ImageItem getImage(int id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertImage(ImageItem item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void hideImages(List<ImageItem> items);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void updateImage(ImageItem item);

    @Update
    void deleteImage(ImageItem item);

    @Update
    void deleteImages(List<ImageItem> items);

    @Update
    void updateImages(List<ImageItem> items);

    @Delete
    void hideImage(ImageItem item);

    @Delete
    void insertImages(List<ImageItem> items);

    // ---- videos ----

    @Query("SELECT * FROM VideoItem ORDER BY datetaken DESC, _id DESC")
    List<VideoItem> getAllVideos();

    /** Videos whose place has not been looked up yet. */
    @Query("SELECT * FROM VideoItem WHERE address IS NULL")
    List<VideoItem> getVideos();

    /** The rows of videos that MediaStore lists: not moved into the private album or the app's recycle bin. */
    @Query("SELECT * FROM VideoItem WHERE `private` = 0 AND recycled = 0")
    List<VideoItem> getMediaStoreVideos();

    @Query("SELECT * FROM VideoItem WHERE `private` = 1")
    List<VideoItem> getPrivateVideos();

    @Query("SELECT * FROM VideoItem WHERE favorite = 1 AND recycled = 0 AND `private` = 0")
    List<VideoItem> getFavoriteVideos();

    @Query("SELECT * FROM VideoItem WHERE recycled = 1 AND recycledDate >= :since")
    List<VideoItem> getVideosByDate(long since);

    @Query("SELECT * FROM VideoItem WHERE recycled = 1 AND recycledDate < :since")
    List<VideoItem> getVideosByAlbum(long since);

    @Query("SELECT COUNT(*) FROM VideoItem WHERE recycled = 1 AND recycledDate >= :since")
    int getVideoCount(long since);

    /** Number of videos in the private album. */
    @Query("SELECT COUNT(*) FROM VideoItem WHERE `private` = 1")
    int getVideoTotal();

    @Query("SELECT * FROM VideoItem WHERE _id = :id")
    VideoItem getVideo(int id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertVideo(VideoItem item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void deleteVideos(List<VideoItem> items);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void updateVideo(VideoItem item);

    @Update
    void deleteVideo(VideoItem item);

    @Update
    void insertVideos(List<VideoItem> items);

    @Delete
    void hideVideo(VideoItem item);

    @Delete
    void hideVideos(List<VideoItem> items);

    @Delete
    void updateVideos(List<VideoItem> items);

    // ---- featured (memories of a year) ----

    @Query("SELECT * FROM FeaturedImageItem WHERE _id = :id")
    FeaturedImageItem getFeaturedImage(int id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveFeaturedImage(FeaturedImageItem item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFeaturedImages(List<FeaturedImageItem> items);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void setFeaturedImages(List<FeaturedImageItem> items);

    @Update
    void removeFeaturedImage(FeaturedImageItem item);

    @Update
    void updateFeaturedImage(FeaturedImageItem item);

    @Update
    void updateFeaturedImages(List<FeaturedImageItem> items);

    @Delete
    void insertFeaturedImage(FeaturedImageItem item);

    @Delete
    void deleteFeatureImages(List<FeaturedImageItem> items);

    @Query("SELECT * FROM FeaturedImageItem")
    List<FeaturedImageItem> getFeaturedImages();

    @Query("SELECT * FROM FeaturedVideoItem WHERE _id = :id")
    FeaturedVideoItem getFeaturedVideo(int id);

    @Query("SELECT * FROM FeaturedVideoItem")
    List<FeaturedVideoItem> getFeaturedVideos();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void updateFeaturedVideo(FeaturedVideoItem item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void updateFeaturedVideos(List<FeaturedVideoItem> items);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void setFeaturedVideos(List<FeaturedVideoItem> items);

    @Update
    void deleteFeaturedVideo(FeaturedVideoItem item);

    @Delete
    void insertFeaturedVideo(FeaturedVideoItem item);

    @Delete
    void saveFeaturedVideos(List<FeaturedVideoItem> items);

    // ---- file-backed items ----

    @Query("DELETE FROM CacheImageItem")
    void clearCache();

    @Query("DELETE FROM CacheVideoItem")
    void clearAll();
}
