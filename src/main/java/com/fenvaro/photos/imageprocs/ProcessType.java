package com.fenvaro.photos.imageprocs;

import java.util.concurrent.atomic.AtomicInteger;

import queue.ProcessQueue;

/**
 * 处理队列标识
 */
public enum ProcessType implements ProcessQueue.ProcessStageListener {
    /**
     * Process the image for list display.
     */
    Icon(2),

    /**
     * Process the image for display on the screen.
     */
    Preview(3),

    /**
     * Process the image for output.
     */
    Final(4),

    /**
     * 扩展特效，如截图和合成等。
     */
    Extend(5);


    /**
     * Queue id from 2 to 5. It differs from ordinal(), which starts at 0.
     */
    private final int mValue;

    private AtomicInteger mProcessCount = new AtomicInteger(0);

    ProcessType(int value) {

        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
