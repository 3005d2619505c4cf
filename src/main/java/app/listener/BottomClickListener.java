package app.listener;

/** Told which entry of the album list's bottom row (private album, recycle bin) was tapped. */
public interface BottomClickListener {
    void onPrivacyClick();

    void onDeleteClick();
}
