/*
 * The tests' view into the engine stand-in (stubs/pcmlib): what the app last handed the engine.
 * Its natives live in the stand-in library, which PlayerService loads.
 */
package jp.taldatia.audioplayerwitheqtrial.stubs;

public final class EngineProbe {
    private EngineProbe() {
    }

    /** The band values of the last setEqualizerParam. */
    public static native double[] equalizerValues();

    /** eqMode, audio cache, algorithm, limiter, silence detection on, its seconds, low cut, high cut. */
    public static native long[] settings();
}
