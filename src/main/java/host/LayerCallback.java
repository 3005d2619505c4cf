package host;

/**
 * The editor as the layers hold it (the second exposure's and the text's layers); the layers' calls
 * go through their own listener interfaces, so this names the holder only, like their Marker types.
 */
public interface LayerCallback {
}
