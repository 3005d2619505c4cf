package transform;

/** How the picture is mirrored: not at all, top to bottom, or left to right. */
public enum MirrorMode {
    NONE,
    VERTICAL,
    HORIZONTAL
}
