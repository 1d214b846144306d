/*
 * Stand-in for the app's native audio engine libpcmlib-trial (decoder, equalizer, audio output).
 * It implements only the natives that PlayerService calls. It plays PCM WAV files by the wall
 * clock, without sound: the position advances in real time from streamPCMstart on and goes
 * negative once the data's end is passed. Equalizer and engine settings are kept as given;
 * nothing plays, so nothing is filtered. The analyzer bars are computed from the file's samples
 * at the current position.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <sys/time.h>

#define FN(name) Java_jp_taldatia_audioplayerwitheqtrial_PlayerService_##name
#define MAX_BANDS 64
#define MAX_BARS 256
#define SNOW_TRAIL_MAX 15

typedef struct {
    jlong handle;            /* 0: no file open */
    char path[4096];
    int channels, rate, bits;
    long dataOffset, dataSize;
    long startFrame;         /* set by streamPCMsetPos */
    long long startedMs;     /* wall clock at streamPCMstart, 0 before */
} Stream;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Stream cur;
static jlong lastHandle = 0;
static jlong initVersion = 0;
static jobject waves = NULL;
static int snowPeak[2][MAX_BARS], snowAge[2][MAX_BARS];

/* engine settings, kept as given */
static int useAudioChache, dynamicLimiter, silenceUsable, atJava;
static jboolean lowCut, highCut, algorythem, graphDB;
static long silenceSecond, eqMode, eqDivideCnt;
static double eqMinDecibel, eqMaxDecibel, eqValues[MAX_BANDS];
static jlong eqHzs[MAX_BANDS];

static long long nowMs(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static unsigned le16(const unsigned char *p) { return p[0] | (p[1] << 8); }
static unsigned long le32(const unsigned char *p)
{
    return (unsigned long)p[0] | ((unsigned long)p[1] << 8) | ((unsigned long)p[2] << 16) | ((unsigned long)p[3] << 24);
}

/* Reads the RIFF/WAVE header of path into s; returns 0 for a playable PCM file. */
static int parseWav(const char *path, Stream *s)
{
    unsigned char h[12], ch[8], fmt[16];
    int gotFmt = 0;
    FILE *f = fopen(path, "rb");
    if (f == NULL) return -1;
    if (fread(h, 1, 12, f) != 12 || memcmp(h, "RIFF", 4) != 0 || memcmp(h + 8, "WAVE", 4) != 0) {
        fclose(f);
        return -1;
    }
    while (fread(ch, 1, 8, f) == 8) {
        unsigned long size = le32(ch + 4);
        if (memcmp(ch, "fmt ", 4) == 0 && size >= 16) {
            if (fread(fmt, 1, 16, f) != 16) break;
            unsigned format = le16(fmt);
            s->channels = le16(fmt + 2);
            s->rate = (int)le32(fmt + 4);
            s->bits = le16(fmt + 14);
            gotFmt = (format == 1 || format == 0xFFFE) && s->channels > 0 && s->rate > 0 &&
                     (s->bits == 8 || s->bits == 16 || s->bits == 24 || s->bits == 32);
            fseek(f, (long)(size - 16 + (size & 1)), SEEK_CUR);
        } else if (memcmp(ch, "data", 4) == 0) {
            s->dataOffset = ftell(f);
            fseek(f, 0, SEEK_END);
            long avail = ftell(f) - s->dataOffset;
            s->dataSize = (long)size < avail ? (long)size : avail;
            fclose(f);
            return gotFmt ? 0 : -1;
        } else {
            fseek(f, (long)(size + (size & 1)), SEEK_CUR);
        }
    }
    fclose(f);
    return -1;
}

static long frameBytes(const Stream *s) { return (long)s->channels * (s->bits / 8); }
static long totalFrames(const Stream *s) { return s->dataSize / frameBytes(s); }

/* frames played since the start frame; -1 before start */
static long playedFrames(const Stream *s)
{
    if (s->handle == 0 || s->startedMs == 0) return -1;
    return (long)((nowMs() - s->startedMs) * s->rate / 1000);
}

static int isCurrent(jlong h) { return h != 0 && h == cur.handle; }

JNIEXPORT jboolean JNICALL FN(streamPCMinit)(JNIEnv *env, jobject o, jlong version, jint armVer,
        jstring pkg, jstring dataDir, jstring apkDir, jstring tag, jint mode)
{
    pthread_mutex_lock(&lock);
    initVersion = ((version & 0xFFFF) << 16) | (armVer & 0xFFFF);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL FN(streamPCMGetInitVersion)(JNIEnv *env, jobject o) { return initVersion; }

JNIEXPORT void JNICALL FN(streamPCMend)(JNIEnv *env, jobject o)
{
    pthread_mutex_lock(&lock);
    memset(&cur, 0, sizeof cur);
    initVersion = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL FN(streamPCMforms)(JNIEnv *env, jobject o) { return (*env)->NewStringUTF(env, "wav"); }

JNIEXPORT jlong JNICALL FN(streamPCMopen)(JNIEnv *env, jobject o, jstring jpath)
{
    Stream s;
    jlong h = -1;
    if (jpath == NULL) return -1;
    memset(&s, 0, sizeof s);
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    if (strlen(path) < sizeof s.path && parseWav(path, &s) == 0) {
        strcpy(s.path, path);
        pthread_mutex_lock(&lock);
        h = s.handle = ++lastHandle;
        cur = s;
        memset(snowPeak, 0, sizeof snowPeak);
        memset(snowAge, 0, sizeof snowAge);
        pthread_mutex_unlock(&lock);
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return h;
}

JNIEXPORT jint JNICALL FN(streamPCMclose)(JNIEnv *env, jobject o, jlong h)
{
    pthread_mutex_lock(&lock);
    if (isCurrent(h)) memset(&cur, 0, sizeof cur);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jboolean JNICALL FN(streamPCMdeleteTmpDatas)(JNIEnv *env, jobject o, jlong h) { return JNI_TRUE; }

JNIEXPORT jint JNICALL FN(streamPCMsetPos)(JNIEnv *env, jobject o, jlong h, jlong ms)
{
    jint rtn = -1;
    pthread_mutex_lock(&lock);
    if (isCurrent(h) && ms >= 0) {
        long frame = (long)(ms * cur.rate / 1000);
        if (frame <= totalFrames(&cur)) {
            cur.startFrame = frame;
            if (cur.startedMs != 0) cur.startedMs = nowMs();
            rtn = 0;
        }
    }
    pthread_mutex_unlock(&lock);
    return rtn;
}

JNIEXPORT jint JNICALL FN(streamPCMstart)(JNIEnv *env, jobject o, jlong h)
{
    jint rtn = -1;
    pthread_mutex_lock(&lock);
    if (isCurrent(h)) {
        cur.startedMs = nowMs();
        rtn = 0;
    }
    pthread_mutex_unlock(&lock);
    return rtn;
}

/* interleaved samples played since the start position; negative past the end or with none */
JNIEXPORT jlong JNICALL FN(streamPCMgetPosition)(JNIEnv *env, jobject o)
{
    jlong rtn = -1;
    pthread_mutex_lock(&lock);
    long played = playedFrames(&cur);
    if (played >= 0 && cur.startFrame + played <= totalFrames(&cur)) {
        rtn = (jlong)played * cur.channels;
    }
    pthread_mutex_unlock(&lock);
    return rtn;
}

JNIEXPORT jboolean JNICALL FN(streamPCMgetHeader)(JNIEnv *env, jobject o, jlong h, jbyteArray header)
{
    jbyte b[64];
    pthread_mutex_lock(&lock);
    int ok = isCurrent(h);
    int vals[4] = { 1, cur.rate, cur.channels, cur.bits };
    pthread_mutex_unlock(&lock);
    if (!ok || header == NULL || (*env)->GetArrayLength(env, header) < 16) return JNI_FALSE;
    memset(b, 0, sizeof b);
    for (int i = 0; i < 4; i++) {
        for (int k = 0; k < 4; k++) b[i * 4 + k] = (jbyte)((vals[i] >> (8 * k)) & 0xFF);
    }
    jsize n = (*env)->GetArrayLength(env, header);
    (*env)->SetByteArrayRegion(env, header, 0, n < 64 ? n : 64, b);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL FN(streamPCMgetDuration)(JNIEnv *env, jobject o)
{
    pthread_mutex_lock(&lock);
    jlong ms = cur.handle ? (jlong)totalFrames(&cur) * 1000 / cur.rate : 0;
    pthread_mutex_unlock(&lock);
    return ms;
}

/* the whole file counts as loaded */
JNIEXPORT jlong JNICALL FN(streamPCMgetCurrentLoadTime)(JNIEnv *env, jobject o)
{
    return FN(streamPCMgetDuration)(env, o);
}

JNIEXPORT jlong JNICALL FN(streamPCMgetCurrentReadTime)(JNIEnv *env, jobject o)
{
    pthread_mutex_lock(&lock);
    long played = playedFrames(&cur);
    jlong ms = 0;
    if (cur.handle) {
        long frame = cur.startFrame + (played > 0 ? played : 0);
        if (frame > totalFrames(&cur)) frame = totalFrames(&cur);
        ms = (jlong)frame * 1000 / cur.rate;
    }
    pthread_mutex_unlock(&lock);
    return ms;
}

JNIEXPORT void JNICALL FN(streamPCMuseAudioChache)(JNIEnv *env, jobject o, jint use) { useAudioChache = use; }
JNIEXPORT void JNICALL FN(streamPCMSilenceDetectionSetOverSecond)(JNIEnv *env, jobject o, jlong s) { silenceSecond = (long)s; }
JNIEXPORT void JNICALL FN(streamPCMSilenceDetectionSetUsable)(JNIEnv *env, jobject o, jboolean u) { silenceUsable = u; }
JNIEXPORT void JNICALL FN(streamPCMsetATjava)(JNIEnv *env, jobject o, jboolean j) { atJava = j; }
JNIEXPORT void JNICALL FN(eqSetDynamicLimiter)(JNIEnv *env, jobject o, jint d) { dynamicLimiter = d; }
JNIEXPORT void JNICALL FN(eqSetAlgorythem)(JNIEnv *env, jobject o, jboolean a) { algorythem = a; }
JNIEXPORT void JNICALL FN(streamPCMwaveSetGraphDB)(JNIEnv *env, jobject o, jboolean g) { graphDB = g; }
JNIEXPORT void JNICALL FN(eqSetLowHighCutFilter)(JNIEnv *env, jobject o, jboolean l, jboolean h)
{
    lowCut = l;
    highCut = h;
}

JNIEXPORT jlong JNICALL FN(streamPCMsetEqualizerMode)(JNIEnv *env, jobject o, jlong mode)
{
    eqMode = (long)mode;
    return 0;
}

JNIEXPORT jlong JNICALL FN(streamPCMsetEqualizerParam)(JNIEnv *env, jobject o, jdouble minDb, jdouble maxDb,
        jlong divideCnt, jlongArray hzs, jdoubleArray values)
{
    if (divideCnt < 0 || divideCnt > MAX_BANDS || hzs == NULL || values == NULL ||
        (*env)->GetArrayLength(env, hzs) < divideCnt || (*env)->GetArrayLength(env, values) < divideCnt) {
        return -1;
    }
    pthread_mutex_lock(&lock);
    eqMinDecibel = minDb;
    eqMaxDecibel = maxDb;
    eqDivideCnt = (long)divideCnt;
    (*env)->GetLongArrayRegion(env, hzs, 0, (jsize)divideCnt, eqHzs);
    (*env)->GetDoubleArrayRegion(env, values, 0, (jsize)divideCnt, eqValues);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT void JNICALL FN(streamPCMwaveGettingStart)(JNIEnv *env, jobject o, jintArray w)
{
    pthread_mutex_lock(&lock);
    if (waves != NULL) (*env)->DeleteGlobalRef(env, waves);
    waves = w != NULL ? (*env)->NewGlobalRef(env, w) : NULL;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(streamPCMwaveGettingEnd)(JNIEnv *env, jobject o)
{
    pthread_mutex_lock(&lock);
    if (waves != NULL) (*env)->DeleteGlobalRef(env, waves);
    waves = NULL;
    pthread_mutex_unlock(&lock);
}

static double sampleAt(const unsigned char *p, int bits)
{
    switch (bits) {
    case 8: return (p[0] - 128) / 128.0;
    case 16: return (int16_t)le16(p) / 32768.0;
    case 24: return ((int32_t)((p[0] << 8) | (p[1] << 16) | ((unsigned)p[2] << 24)) >> 8) / 8388608.0;
    default: return (int32_t)le32(p) / 2147483648.0;
    }
}

/*
 * Fills the array handed to streamPCMwaveGettingStart: [0],[1] the bar counts per channel, then
 * n left and n right bar heights (0..valueMax, the band levels of the 2n frames at the current
 * position), n left and n right falling snow peaks, n left and n right trail counts.
 */
JNIEXPORT jboolean JNICALL FN(streamPCMgetSamplingBar)(JNIEnv *env, jobject o, jint channels, jint n,
        jint valueMax, jlong timerMS, jfloat snowSeconds)
{
    static jint buf[2 + 6 * MAX_BARS];
    static unsigned char raw[2 * MAX_BARS * 4 * 8];
    double mono[2][2 * MAX_BARS];
    Stream s;

    pthread_mutex_lock(&lock);
    s = cur;
    long played = playedFrames(&s);
    jobject w = waves != NULL ? (*env)->NewLocalRef(env, waves) : NULL;
    pthread_mutex_unlock(&lock);
    if (w == NULL || n <= 0 || n > MAX_BARS || valueMax <= 0 || played < 0 ||
        s.startFrame + played > totalFrames(&s) || (*env)->GetArrayLength(env, w) < 2 + 6 * n) {
        return JNI_FALSE;
    }
    long frames = 2 * n, fb = frameBytes(&s), frame = s.startFrame + played;
    if (frame + frames > totalFrames(&s)) frames = totalFrames(&s) - frame;
    if (fb > 8) return JNI_FALSE;
    memset(raw, 0, sizeof raw);
    FILE *f = fopen(s.path, "rb");
    if (f == NULL) return JNI_FALSE;
    fseek(f, s.dataOffset + frame * fb, SEEK_SET);
    long got = (long)fread(raw, (size_t)fb, (size_t)frames, f);
    fclose(f);
    for (int c = 0; c < 2; c++) {
        for (long i = 0; i < 2 * n; i++) {
            int ch = c < s.channels ? c : 0;
            mono[c][i] = i < got ? sampleAt(raw + i * fb + ch * (s.bits / 8), s.bits) : 0.0;
        }
    }
    double fall = valueMax * (timerMS > 0 ? timerMS : 1) / (snowSeconds > 0 ? snowSeconds * 1000.0 : 1000.0);
    buf[0] = buf[1] = n;
    for (int c = 0; c < 2; c++) {
        for (int k = 0; k < n; k++) {
            double re = 0, im = 0;
            for (long i = 0; i < 2 * n; i++) {
                double win = 0.5 - 0.5 * cos(2 * M_PI * i / (2 * n));
                double a = 2 * M_PI * (k + 1) * i / (2 * n);
                re += mono[c][i] * win * cos(a);
                im -= mono[c][i] * win * sin(a);
            }
            double mag = sqrt(re * re + im * im) / n;
            double db = mag > 0 ? 20 * log10(mag) : -120;
            int bar = (int)((db + 60) * valueMax / 60);
            if (bar < 0) bar = 0;
            if (bar > valueMax) bar = valueMax;
            int peak = snowPeak[c][k] - (int)ceil(fall);
            if (bar >= peak) {
                peak = bar;
                snowAge[c][k] = 0;
            } else if (snowAge[c][k] < SNOW_TRAIL_MAX) {
                snowAge[c][k]++;
            }
            snowPeak[c][k] = peak;
            buf[2 + c * n + k] = bar;
            buf[2 + 2 * n + c * n + k] = peak;
            buf[2 + 4 * n + c * n + k] = snowAge[c][k];
        }
    }
    (*env)->SetIntArrayRegion(env, (jintArray)w, 0, 2 + 6 * n, buf);
    (*env)->DeleteLocalRef(env, w);
    return JNI_TRUE;
}

/* For the tests' probe, stubs.EngineProbe: the equalizer values and engine settings last given. */
JNIEXPORT jdoubleArray JNICALL Java_jp_taldatia_audioplayerwitheqtrial_stubs_EngineProbe_equalizerValues(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    jdoubleArray a = (*env)->NewDoubleArray(env, (jsize)eqDivideCnt);
    (*env)->SetDoubleArrayRegion(env, a, 0, (jsize)eqDivideCnt, eqValues);
    pthread_mutex_unlock(&lock);
    return a;
}

JNIEXPORT jlongArray JNICALL Java_jp_taldatia_audioplayerwitheqtrial_stubs_EngineProbe_settings(JNIEnv *env, jclass c)
{
    jlong s[8] = { eqMode, useAudioChache, algorythem, dynamicLimiter, silenceUsable, silenceSecond, lowCut, highCut };
    jlongArray a = (*env)->NewLongArray(env, 8);
    (*env)->SetLongArrayRegion(env, a, 0, 8, s);
    return a;
}
