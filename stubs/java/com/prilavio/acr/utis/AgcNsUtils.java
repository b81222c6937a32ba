// Stand-in for the native WebRTC AGC + noise suppression library behind AgcNsUtils (not available): pure Java, passes the samples through unchanged.
package com.prilavio.acr.utis;

/**
 * Gain control and noise suppression of 16-bit PCM frames. This stand-in applies neither: each
 * process call copies its input frame to its output frame.
 */
public class AgcNsUtils {
    private static int nextHandle = 1;

    /**
     * The three settings are dropped and nothing is stored, so agcProcess copies samples unchanged
     * where the native library would apply the target level, gain and limiter.
     */
    public AgcNsUtils setAgcConfig(int targetLevelDbfs, int compressionGaindB, int limiterEnable) {
        return this;
    }

    public void prepare() {
    }

    /** A handle for the nsInit, nsSetPolicy and nsProcess calls. */
    public synchronized int nsCreate() {
        return nextHandle++;
    }

    public int nsInit(int nsHandle, int frequency) {
        return 0;
    }

    public int nsSetPolicy(int nsHandle, int mode) {
        return 0;
    }

    /** Copies the first samples of inNear to out. */
    public int agcProcess(short[] inNear, int numBands, int samples, short[] out, int inMicLevel,
                          int outMicLevel, int echo, int saturationWarning) {
        System.arraycopy(inNear, 0, out, 0, samples);
        return 0;
    }

    /** Copies the low band, and the high band when one is given, to the outputs. */
    public int nsProcess(int nsHandle, short[] spframe, short[] spframeH, short[] outframe, short[] outframeH) {
        System.arraycopy(spframe, 0, outframe, 0, spframe.length);
        if (spframeH != null && outframeH != null) {
            System.arraycopy(spframeH, 0, outframeH, 0, spframeH.length);
        }
        return 0;
    }
}
