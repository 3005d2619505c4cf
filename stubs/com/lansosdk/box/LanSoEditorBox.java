// Stand-in for the video SDK's settings holder (not in the tree): its temp folder is the SDK's work folder.
package com.lansosdk.box;

public final class LanSoEditorBox {
    private LanSoEditorBox() {
    }

    /** The folder for the SDK's temp files, ending in a separator. */
    public static String getTempFileDir() {
        return FileUtils.getSaveDir();
    }
}
