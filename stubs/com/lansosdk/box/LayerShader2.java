// Stand-in for the video SDK's native module loader and licence switches (its library is not in the tree):
// loads a given shader library file, and reports every licensed module as not authorised.
package com.lansosdk.box;

public final class LayerShader2 {

    private LayerShader2() {
    }

    /** Loads the library file; 0 when loaded, -1 when it can't be. The mode is the library's own. */
    public static int loadGmSo(String path, int mode) {
        try {
            System.load(path);
            return 0;
        } catch (Throwable t) {
            LSOLog.e("load " + path + " error. ", t);
            return -1;
        }
    }

    /** Licence switch of the AE (aex) module: 1 when authorised. */
    public static int buildAexLayer() {
        return 0;
    }

    /** Licence switch of the edit module: 1 when authorised. */
    public static int buildEditLayer() {
        return 0;
    }

    /** Licence switch of the advanced module: 1 when authorised. */
    public static int bo1() {
        return 0;
    }
}
