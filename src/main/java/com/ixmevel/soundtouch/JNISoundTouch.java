/*
 * Declares Java entry points into the native soundtouch library, which the static initializer
 * loads once, before any of the native methods below can be called.
 */
package com.ixmevel.soundtouch;

public class JNISoundTouch {

    static{
        System.loadLibrary("soundtouch");
    }

    public native void setSampleRate(int sampleRate);
    public native void setChannels(int channels);

    public native void setPitchSemiTones(int semiTones);

    public native void setRateChange(float rateChange);

    public native void setTempoChange(float tempoChange);
    public native void putSamples(short[] samples, int nSamples);
    public native short[] receiveSamples();
}
