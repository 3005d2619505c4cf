/*
 * Holds a packet's bytes together with a long handle, both set once in the constructor.
 */
package com.lansosdk.box;

/**
 * 原始packet封装类
 */
public final class RawFrame {


    private long handle;
    public byte[] data;

    public RawFrame(long handle, byte[] data) {
        this.handle = handle;
        this.data = data;
    }
}
