// Stand-in for the video SDK's "file not supported" exception (not in the tree).
package com.lansosdk.box;

public class LSOFileNotSupportException extends Exception {
    public LSOFileNotSupportException(String message) {
        super(message);
    }
}
