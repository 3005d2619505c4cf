package app.listener;

/** Told that the album list's "create album" row was tapped. */
public interface CreateAlbumListener {
    void onCreateAlbumClick();
}
