// JNI glue for com.ixmevel.soundtouch.JNISoundTouch over libSoundTouch (built with float samples).
#include <jni.h>
#include <exception>
#include <vector>
#include <soundtouch/SoundTouch.h>

using soundtouch::SoundTouch;

static SoundTouch st;
static int channels = 1;

extern "C" {

// A new sample rate starts a new stream, so nothing of an earlier conversion is left in the pipe.
JNIEXPORT void JNICALL Java_com_ixmevel_soundtouch_JNISoundTouch_setSampleRate(JNIEnv *, jobject, jint sampleRate) {
    st.clear();
    st.setSampleRate(sampleRate);
}

JNIEXPORT void JNICALL Java_com_ixmevel_soundtouch_JNISoundTouch_setChannels(JNIEnv *, jobject, jint n) {
    channels = n;
    st.setChannels(n);
}

JNIEXPORT void JNICALL Java_com_ixmevel_soundtouch_JNISoundTouch_setPitchSemiTones(JNIEnv *, jobject, jint semiTones) {
    st.setPitchSemiTones((int) semiTones);
}

JNIEXPORT void JNICALL Java_com_ixmevel_soundtouch_JNISoundTouch_setRateChange(JNIEnv *, jobject, jfloat rateChange) {
    st.setRateChange(rateChange);
}

JNIEXPORT void JNICALL Java_com_ixmevel_soundtouch_JNISoundTouch_setTempoChange(JNIEnv *, jobject, jfloat tempoChange) {
    st.setTempoChange(tempoChange);
}

// nSamples counts sample frames (one short per channel each).
JNIEXPORT void JNICALL Java_com_ixmevel_soundtouch_JNISoundTouch_putSamples(JNIEnv *env, jobject, jshortArray samples, jint nSamples) {
    jsize len = env->GetArrayLength(samples);
    if (nSamples * channels < len) len = nSamples * channels;
    std::vector<float> buf(len);
    jshort *in = env->GetShortArrayElements(samples, NULL);
    for (jsize i = 0; i < len; i++) buf[i] = in[i] / 32768.0f;
    env->ReleaseShortArrayElements(samples, in, JNI_ABORT);
    try {
        st.putSamples(buf.data(), len / channels);
    } catch (const std::exception &e) {
        env->ThrowNew(env->FindClass("java/lang/IllegalStateException"), e.what());
    }
}

// Returns every processed sample ready so far (may be empty).
JNIEXPORT jshortArray JNICALL Java_com_ixmevel_soundtouch_JNISoundTouch_receiveSamples(JNIEnv *env, jobject) {
    std::vector<float> buf(st.numSamples() * channels);
    unsigned n = buf.empty() ? 0 : st.receiveSamples(buf.data(), st.numSamples()) * channels;
    std::vector<jshort> out(n);
    for (unsigned i = 0; i < n; i++) {
        float v = buf[i] * 32768.0f;
        out[i] = (jshort) (v > 32767.0f ? 32767 : (v < -32768.0f ? -32768 : v));
    }
    jshortArray result = env->NewShortArray(n);
    env->SetShortArrayRegion(result, 0, n, out.data());
    return result;
}

}
