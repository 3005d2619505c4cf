// Stand-in for the video SDK's device grading (not in the tree): a level from the CPU count, higher with a matting NPU.
package com.lansosdk.box;

public final class DeviceInfo {

    private static volatile ILSOAiMatting aiMatting;

    private DeviceInfo() {
    }

    public static void setAiMatting(ILSOAiMatting matting) {
        aiMatting = matting;
    }

    /** The matting model level this device can run: its core count, or 10 with an NPU segmenter. */
    public static int getModelLevel() {
        ILSOAiMatting matting = aiMatting;
        if (matting != null && matting.isSupportNPU()) {
            return 10;
        }
        return Runtime.getRuntime().availableProcessors();
    }
}
