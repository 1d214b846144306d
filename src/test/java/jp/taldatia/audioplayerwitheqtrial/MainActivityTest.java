/*
 * Builds the main activity directly through Robolectric, with no music folder or App helper, and
 * checks that its window shows the first built-in preset name and the app title.
 */
package jp.taldatia.audioplayerwitheqtrial;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void mainWindowShowsTheEqPresetName() {
        AudioPlayerWithEQtrial a = Robolectric.buildActivity(AudioPlayerWithEQtrial.class).setup().get();
        List<String> texts = jp.taldatia.audioplayerwitheqtrial.stubs.Phone.texts(a.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Normal"));
        assertTrue(texts.toString(), texts.contains("AudioPlayer WithEQ Trial"));
    }
}
