// Stand-in for the video SDK's AE layer kinds (not in the tree): the "ty" codes of an After Effects JSON export.
package layer;

public enum LayerType {
    PreComp, Solid, Image, Null, Shape, Text, Unknown, Video;

    /** The kinds by their "ty" code, up to Unknown; code 9 is a video layer. */
    public static LayerType[] byIndex() {
        return values();
    }

    public static LayerType of(int code) {
        if (code == 9) {
            return Video;
        }
        return code >= 0 && code < Unknown.ordinal() ? byIndex()[code] : Unknown;
    }
}
