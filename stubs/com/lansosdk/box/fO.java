// Stand-in for the video SDK's minified GL-thread callback: a(code) tells the one who handed the job over that it ran (code 0 when done; a layer's prepare gives its percent).
package com.lansosdk.box;

public class fO {
    public int lastCode = -1;

    public void a(int code) {
        lastCode = code;
    }
}
