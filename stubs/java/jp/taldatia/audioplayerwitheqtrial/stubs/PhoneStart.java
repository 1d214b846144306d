/*
 * The start command's entry point: boots the phone stand-in on a folder of WAV files (-Dmusic=DIR),
 * launches the app, prints what its main window shows and writes a screenshot of it.
 */
package jp.taldatia.audioplayerwitheqtrial.stubs;

import android.app.Activity;
import android.view.View;
import java.io.File;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneStart {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(PhoneStart.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String music = System.getProperty("music", "");
        Phone phone = Phone.boot(music.isEmpty() ? null : new File(music));
        Activity a = phone.launch();
        phone.run(1000);
        View window = a.getWindow().getDecorView();
        System.out.println("== The main window shows ==");
        for (String t : Phone.texts(window)) {
            System.out.println(t);
        }
        File png = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        Phone.screenshot(window, png);
        System.out.println("== Screenshot: " + png + " ==");
        phone.shutdown();
    }
}
