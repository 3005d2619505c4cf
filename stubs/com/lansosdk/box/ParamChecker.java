// Stand-in for the video SDK's parameter check log (not in the tree): logs a rejected setting's value.
package com.lansosdk.box;

public final class ParamChecker {
    private ParamChecker() {
    }

    public static void logInvalidValue(int value, String message) {
        LSOLog.e(message + value);
    }
}
