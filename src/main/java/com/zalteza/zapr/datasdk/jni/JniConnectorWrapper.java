package com.zalteza.zapr.datasdk.jni;

import app.inappbrowser.ZaprLogger;

/**
 * Shields callers from native failures. Every call catches Exception and Error and returns a
 * fallback instead.
 */
public class JniConnectorWrapper {
    /**
     * Static, so all wrapper instances share one connector. The first constructor creates it.
     */
    private static JNIConnectorCommon connector;

    public JniConnectorWrapper() {
        if (connector == null) {
            connector = new JNIConnectorCommon();
        }
    }

    /**
     * Clears the connector for every instance. A wrapper constructed afterwards creates a fresh
     * one.
     */
    public void release() {
        try {
            connector = null;
        } catch (Throwable th) {
            ZaprLogger.printException(th);
        }
    }

    public void deInit(long sessionId) {
        try {
            // The null check makes teardown after release() a no-op. The other methods rely on the
            // catch to turn the resulting NullPointerException into their fallback value.
            if (connector != null) {
                connector.deInit(sessionId);
            }
        } catch (Exception | Error e) {
            ZaprLogger.printException(e);
        }
    }

    public int[] getSupportedAlgos() {
        int[] supportedAlgos = null;
        try {
            supportedAlgos = connector.getSupportedAlgos();
        } catch (Exception | Error e) {
            ZaprLogger.printException(e);
        }
        return supportedAlgos;
    }

    public int getVersion() {
        // Returned unchanged when the native call fails or the connector was released.
        int version = 5;
        try {
            version = connector.getVersion();
        } catch (Exception | Error e) {
            ZaprLogger.printException(e);
        }
        return version;
    }

    public void init(int algoId, int commonProperties, long sessionId) {
        try {
            connector.init(algoId, commonProperties, sessionId);
        } catch (Exception | Error e) {
            ZaprLogger.printException(e);
        }
    }

    public int[] process(int[] input, int samplingRate, long sessionId) {
        int[] results = null;
        try {
            results = connector.process(input, samplingRate, sessionId);
        } catch (Exception | Error e) {
            ZaprLogger.printException(e);
        }
        return results;
    }

    public void srcDeInitialize(long sessionId) {
        try {
            if (connector != null) {
                connector.srcDeInitialize(sessionId);
            }
        } catch (Exception | Error e) {
            ZaprLogger.printException(e);
        }
    }

    public int srcInitialize(int upSamplingRateFactor, int sampleRate, int algoID, long sessionId) {
        // -1 signals that initialisation failed or the connector is missing.
        int chunkSize = -1;
        try {
            chunkSize = connector.srcInitialize(upSamplingRateFactor, sampleRate, algoID, sessionId);
        } catch (Exception | Error e) {
            ZaprLogger.printException(e);
        }
        return chunkSize;
    }

    public int[] srcProcess(int[] input, int sampleRate, long sessionId) {
        int[] results = null;
        try {
            results = connector.srcProcess(input, sampleRate, sessionId);
        } catch (Exception | Error e) {
            ZaprLogger.printException(e);
        }
        return results;
    }
}
