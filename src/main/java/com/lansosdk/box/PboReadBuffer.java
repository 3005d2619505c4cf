package com.lansosdk.box;

import android.opengl.GLES30;

import java.nio.IntBuffer;

/**
 * 创建两个PBO对象, 用于在openglES环境中进行异步读取, 避免glReadPixels同步读取的耗时操作.
 */

public final class PboReadBuffer {
    /**
     * Two PBOs alternate: the read issued on call N is copied out on call N+1, so output lags one
     * frame.
     */
    private int width;        //屏幕宽度.
    private int height;       //屏幕高度.
    private int stride;       //宽度字节对齐值.
    private int size;         //对齐后的宽度字节*高度

    private IntBuffer pboIds=null;
    private int readIndex=0; //读的索引
    private int writeIndex=1;//写的索引
    private boolean firstFrame=true;//是否是第一帧

    /**
     * 传递的宽度和高度.
     * @param w
     * @param h
     */
    public PboReadBuffer(int w, int h){

        firstFrame=true;

        this.width = w;
        this.height = h;
        // 720 pixels * 4 = 2880 bytes per row, rounded up to 2944. size = 2944 * height.
        this.stride = (this.width * 4 + 127) & ~127;  //按128字节对齐.
        this.size = this.stride * this.height;
        pboIds=IntBuffer.allocate(2);
        GLES30.glGenBuffers(2,pboIds);  //生成两个pbo

        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(0));  //绑定第一个pbo
        GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, size, null, GLES30.GL_DYNAMIC_READ); //开辟地端缓存区空间

        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(1));
        GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, size, null, GLES30.GL_DYNAMIC_READ);

        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0); //解绑pbo
    }

    /**
     * 得到对齐过后的每行字节数, 按128字节对齐.
     * @param width w
     * @return int
     */
    public static int alignStride(int width) {

       // Same rounding as the constructor. Use alignStride(w) * h to size the array passed to
       // readInto.
       return (width * 4 + 127) & ~127;
    }

    private void swapBuffers() {

        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);//再次解绑绑定的PBO

        /*
         * Swap buffer indexes to prep for the next read. Write index set to 1 as
         * the initial read returns a zero buffer.
         */
        int swapTmp = readIndex;
        readIndex = writeIndex;
        writeIndex = swapTmp;
    }

    /**
     * 对齐过后的每行字节数.
     *
     * @return int int
     */
    public final int getStride() {
        return stride;
    }

    /**
     * 在openglES环境中调用, 删除两个PBO.
     */
    public final void release() {
        if (pboIds != null) {
            GLES30.glDeleteBuffers(2, pboIds);
            pboIds = null;
        }
    }

    /**
     * 在openglES环境中调用 . 读取数据到outputData中;
     * return  true写入.
     * @param outputData outputData
     * @return boolean
     */
    public final boolean readInto(byte[] outputData){

        // Needs a current GLES 3.0 context.
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(readIndex));   //绑定读的PBO

        GlViewport.readPixels(width,height); //读取到pbo中

        // The first call only starts a transfer and returns false.
        if (firstFrame) {
            swapBuffers();
            firstFrame = false;
            return false;
        }
        // outputData must be exactly stride*height bytes. On a mismatch the read has already been
        // issued, but the indexes are not swapped.
        if ( outputData == null || size != outputData.length) {
            LSOLog.e("OPENGLES- READ PBO ----outputData  error: " + outputData);
            return false;
        }

        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(writeIndex));  //绑定写的PBO .

        LayerShader.copyFromBuffer(size,outputData);  //从buffer到到outputData

        GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);//解除映射

        swapBuffers();

        return true;
    }

}
