package com.zalteza.zapr.datasdk.jni;

import app.inappbrowser.ZaprLogger;

// Bridge to the native library. The method names must match the native side.

public class JNIConnectorCommon {
    static {
        try {
            System.loadLibrary("zaprdatajni");
        } catch (Error | Exception e) {
            ZaprLogger.printException(e);
            ZaprLogger.error(JNIConnectorCommon.class.getSimpleName(), "Error while loading .so file!");
        }
    }

    public native int getVersion();

    public native void init(int algoId, int commonProperties, long sessionId);

    public native void deInit(long sessionId);

    public native int[] process(int[] input, int samplingRate, long sessionId);

    public native int srcInitialize(int upSamplingRateFactor, int sampleRate, int algoID, long sessionId);

    public native void srcDeInitialize(long sessionId);

    public native int[] srcProcess(int[] input, int sampleRate, long sessionId);

    public native int[] getSupportedAlgos();
}
