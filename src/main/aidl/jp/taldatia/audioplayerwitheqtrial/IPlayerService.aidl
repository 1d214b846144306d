package jp.taldatia.audioplayerwitheqtrial;

// The player service's binder: the activity and its dialogs drive the audio engine through it.
interface IPlayerService {
    boolean getJniStarted();
    String getForms();
    long getInitVersion();
    void setUseAudioChache(int useAudioChache);
    void setStartPlayingID(long songID, boolean playingFlag);
    void stopSongCur();
    boolean setSongID(long songID, long pos);
    long getPlayerNum();
    boolean nowPlayingSong();
    long getCurrentSongID();
    long getDuration();
    long getCurrentPlayTime();
    long getCurrentLoadTime();
    long getCurrentReadTime();
    long setEqualizerParam(double minDecibel, double maxDecibel, long divideCnt, in long[] hzs, in double[] values);
    long setEqualizerMode(long eqMode);
    void eqSetDynamicLimiter(int dynamicLimiter);
    void eqSetLowHighCutFilter(boolean lowcut, boolean highCut);
    void eqSetAlgorythem(boolean algorythem);
    void eqSetUseSilenceDetection(boolean UseSilenceDetection);
    void eqSetSilenceDetectionOverSecond(long second);
    void setStatusBarFlag(boolean want);
    boolean getSamplingBar(int channels, int sampleCnt, int valueMax, long wavesTimerMS, float snowTimeSecond);
    int[] waveGettingStart();
    void waveSetGraphDBenh(boolean GraphDBenh);
    void setNeedAudioTruckbroadcast(boolean need);
    boolean getNeedAudioTruckbroadcast();
}
