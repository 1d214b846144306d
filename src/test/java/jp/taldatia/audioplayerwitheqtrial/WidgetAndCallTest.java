/*
 * Checks the three home-screen widgets and what a phone call does to playback. The widget test
 * launches the app, creates 4x1, 4x2 and 4x5 widgets, and reads their titles, artist, cover pixel
 * and play-button image through the helpers below. It then changes the song and checks that all
 * three redraw, that the 4x5 play button shows a toast, and that the title opens the main window.
 * The call test moves the phone state from ringing to idle and checks that playback pauses and
 * later resumes near the same position.
 */
package jp.taldatia.audioplayerwitheqtrial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widgets and a phone call during playback. */
@RunWith(RobolectricTestRunner.class)
public class WidgetAndCallTest {
    @Rule
    public App.Folder tmp = new App.Folder();

    /**
     * Reads the text shown by one view of a rendered widget.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource id an ImageView was built from, as recorded by Robolectric's
     * shadow.
     */
    private static int image(View widget, int id) {
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widgetsShowTheSongRedrawOnAChangeAndOpenTheApp() throws Exception {
        File dir = tmp.newFolder("music");
        App.wav(dir, "a.wav", 5000, "First", "Artist One", "Album", "1");
        App.wav(dir, "b.wav", 5000, "Second", "Artist One", "Album", "2");
        App.cover(dir);
        App app = App.launch(dir);
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app.main));
        // Three sizes, each with its own provider class and layout.
        int w41 = home.createWidget(mainWidget.class, R.layout.mainwidget);
        int w42 = home.createWidget(mainWidget42a.class, R.layout.mainwidget42a);
        int w45 = home.createWidget(mainWidget45.class, R.layout.mainwidget45);
        app.phone.run(1000);
        String current = text(home.getViewFor(w41), R.id.music_title);
        // Either song may be current at start, so both titles are accepted.
        assertTrue(current, current.equals("First") || current.equals("Second"));
        assertEquals(current, text(home.getViewFor(w42), R.id.music_title_42));
        assertEquals(current, text(home.getViewFor(w45), R.id.music_title_45));
        assertEquals("Artist One", text(home.getViewFor(w45), R.id.music_artist_45));
        android.graphics.Bitmap art = ((android.graphics.drawable.BitmapDrawable) ((ImageView) home.getViewFor(w45)
                .findViewById(R.id.albumart_45)).getDrawable()).getBitmap();
        // The 4x5 widget's art must carry the cover colour written by App.cover.
        assertEquals(App.COVER, art.getPixel(art.getWidth() / 2, art.getHeight() / 2));

        String other = current.equals("First") ? "Second" : "First";
        java.util.List<?> coll = (java.util.List<?>) App.field(app.main, "coll");
        app.tapSong(((Row) coll.get(0)).getTitle().equals(other) ? 0 : 1);
        // All three titles must change, and the 4x5 play button must show widget_btn3_422, within
        // five seconds.
        assertTrue(app.phone.runUntil(() -> other.equals(text(home.getViewFor(w41), R.id.music_title))
                && other.equals(text(home.getViewFor(w42), R.id.music_title_42))
                && other.equals(text(home.getViewFor(w45), R.id.music_title_45))
                && image(home.getViewFor(w45), R.id.play_button_45) == R.drawable.widget_btn3_422, 5000));

        home.getViewFor(w45).findViewById(R.id.play_button_45).performClick();
        app.phone.run(300);
        // Tapping the 4x5 play button only shows the promote_platinum_only_str toast.
        assertEquals(app.main.getString(R.string.promote_platinum_only_str), ShadowToast.getTextOfLatestToast());

        home.getViewFor(w41).findViewById(R.id.music_title).performClick();
        app.phone.run(300);
        // Tapping the 4x1 title starts the main activity.
        Intent open = shadowOf(app.main.getApplication()).getNextStartedActivity();
        assertEquals(AudioPlayerWithEQtrial.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void ringingPausesTheSongAndIdleResumesItWhereItStopped() throws Exception {
        File dir = tmp.newFolder("music");
        App.wav(dir, "a.wav", 10000, "Song", "A", "B", "1");
        App app = App.launch(dir);
        app.tapSong(0);
        assertTrue(app.phone.runUntil(app::playing, 5000));
        // Playing 1.5 seconds more puts the position past 1000 ms before the ring.
        app.phone.run(1500);
        TelephonyManager phone = (TelephonyManager) app.main.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertTrue(app.phone.runUntil(() -> !app.playing(), 5000));
        // The position held at the pause, used as the bound for the resume.
        long stoppedAt = app.player().getCurrentPlayTime();
        app.phone.run(1000);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(app.phone.runUntil(app::playing, 5000));
        long resumedAt = app.player().getCurrentPlayTime();
        // Resuming must land at 1000 ms or later and under 900 ms past the pause, e.g. a pause at
        // 1500 needs 1000 to 2399, so playback does not restart from zero.
        assertTrue(resumedAt + " after " + stoppedAt, resumedAt >= 1000 && resumedAt < stoppedAt + 900);
    }
}
