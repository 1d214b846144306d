/*
 * Drives the main window through the App helper and checks each job where its effect lands: the
 * system volume, the notification list, the saved settings and view visibility. Each test launches
 * its own app on a fresh folder from the App.Folder rule, after App.wav has written songs with
 * titles, tags and lengths. Menus are opened by field name, dialogs are answered by button, and
 * app.phone.run advances the main looper so posted work finishes before the checks. Saved values
 * are read back through app.saved().
 */
package jp.taldatia.audioplayerwitheqtrial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main window's other jobs: volume, preferences, centre view, album art, order, exit. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * Gives every test its own empty folder, so songs and saved files do not carry over between
     * tests.
     */
    @Rule
    public App.Folder tmp = new App.Folder();

    @Test
    public void volumeDialogSetsTheMusicVolumeCancelRestoresIt() throws Exception {
        App app = App.launch(tmp.newFolder("music"));
        AudioManager audio = (AudioManager) app.main.getSystemService(Context.AUDIO_SERVICE);
        // Start at 3 so that the move to 7 can be seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        app.menu("MENU_VOLUME");
        App.find(App.dialogView(), SeekBar.class).setProgress(7);
        app.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        app.menu("MENU_VOLUME");
        App.find(App.dialogView(), SeekBar.class).setProgress(1);
        // The seek bar sets the volume as soon as it moves, before any button is pressed.
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Cancel puts back 7, the volume that was in force when the dialog opened.
        app.press(App.dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void statusBarPreferenceShowsOrRemovesTheNotification() throws Exception {
        App app = App.launch(tmp.newFolder("music"));
        NotificationManager nm = (NotificationManager) app.main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The starting count follows the saved preference, whichever way it is set.
        boolean on = app.saved().getUseStatusBar();
        assertEquals(on ? 1 : 0, shadowOf(nm).size());
        // Two passes turn the notification on and off again, or the reverse, checking both the
        // saved flag and the notification count each time.
        for (int i = 0; i < 2; i++) {
            app.menu("OTHER_PREFERENCES");
            App.find(App.dialogView(), android.widget.CheckBox.class).performClick();
            app.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
            on = !on;
            assertEquals(on, app.saved().getUseStatusBar());
            assertEquals(on ? 1 : 0, shadowOf(nm).size());
        }
    }

    @Test
    public void centreViewCyclesIsKeptAcrossRestartsAndBackgroundIsSaved() throws Exception {
        File dir = tmp.newFolder("music");
        App.wav(dir, "a.wav", 2000, "Song", "A", "B", "1");
        App app = App.launch(dir);
        View list = (View) App.field(app.main, "songListView");
        View art = (View) App.field(app.main, "songArtView");
        int start = app.saved().getCenterViewNum();
        // Each right press moves one step through three views: (start + i) % 3, so from 1 it goes
        // 2, 0, 1. Only view 2 shows the album art and hides the list.
        for (int i = 1; i <= 3; i++) {
            app.main.findViewById((Integer) App.field(app.main, "MENU_CENTER_CMD_RIGHT")).performClick();
            app.phone.run(100);
            int expect = (start + i) % 3;
            assertEquals(expect, app.saved().getCenterViewNum());
            assertEquals(expect == 2, art.getVisibility() == View.VISIBLE);
            assertEquals(expect != 2, list.getVisibility() == View.VISIBLE);
        }
        // The album-art menu item goes straight to view 2 wherever the cycle stands.
        app.menu("MENU_CENTER_ALBUM_ART");
        assertEquals(2, app.saved().getCenterViewNum());
        app.phone.shutdown();
        // Relaunching on the same phone must restore the album-art view from the saved setting.
        App again = new App(app.phone, app.phone.launch());
        assertEquals(View.VISIBLE, ((View) App.field(again.main, "songArtView")).getVisibility());
        assertNotEquals(View.VISIBLE, ((View) App.field(again.main, "songListView")).getVisibility());

        // Black saves 1 and GLAY saves 0.
        again.menu("MENU_COLOR_BLACK");
        assertEquals(1, again.saved().getBackgroundColor());
        again.menu("MENU_COLOR_GLAY");
        assertEquals(0, again.saved().getBackgroundColor());
    }

    @Test
    public void albumArtViewShowsTheSongsCoverAndResizeIsSavedAndApplied() throws Exception {
        File dir = tmp.newFolder("music");
        App.wav(dir, "a.wav", 2000, "Song", "A", "B", "1");
        App.cover(dir);
        App app = App.launch(dir);
        app.menu("MENU_CENTER_ALBUM_ART");
        apImage art = (apImage) App.field(app.main, "songArtView");
        // Waits up to five seconds for the art view to load cover.png, then checks that the centre
        // pixel carries the cover colour.
        assertTrue(app.phone.runUntil(() -> art.getFileName() != null && art.getFileName().endsWith("cover.png"), 5000));
        android.graphics.Bitmap shown = android.graphics.Bitmap.createBitmap(art.getWidth(), art.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        art.draw(new android.graphics.Canvas(shown));
        assertEquals(App.COVER, shown.getPixel(art.getWidth() / 2, art.getHeight() / 2));

        int size = app.saved().getAlbumArtResize();
        // (size + 1) % 3 always differs from size within 0..2, e.g. 2 gives 0.
        int other = (size + 1) % 3;
        app.menu("MENU_ALBUMART_RESIZE");
        // The radio button ids are taken to equal the resize values 0..2.
        App.find(App.dialogView(), android.widget.RadioGroup.class).check(other);
        app.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(other, app.saved().getAlbumArtResize());
        // The view itself must also pick up the new size, not just the settings.
        assertEquals(other, App.field(art, "resize"));
    }

    @Test
    public void orderDialogResortsTheListAndKeepsTheOrderAndTheStripScrolls() throws Exception {
        File dir = tmp.newFolder("music");
        // Titles are chosen so that file order and title order differ: Charlie comes first as
        // listed, last when sorted by title.
        App.wav(dir, "1.wav", 2000, "Charlie", "Artist A", "Album", "1");
        App.wav(dir, "2.wav", 2000, "Alpha", "Artist B", "Album", "1");
        App.wav(dir, "3.wav", 2000, "Bravo", "Artist C", "Album", "1");
        App app = App.launch(dir);
        assertEquals("Charlie", app.titles().get(0));

        app.menu("MENU_PLAYBACK_LIST");
        // Item 5 of the playback-list dialog opens the order dialog.
        org.robolectric.Shadows.shadowOf(App.dialog()).clickOnItem(5);
        app.phone.run(200);
        View order = App.dialogView();
        app.touch(order.findViewById(0), 5, 5);
        App.find(App.dialogView(), android.widget.RadioGroup.class).check(1);
        app.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        // Two positive presses close the order dialog and then the list dialog.
        app.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        app.phone.run(1000);
        assertEquals(java.util.Arrays.asList("Alpha", "Bravo", "Charlie"), app.titles());
        // The chosen sort (1) is kept for list 0 and is visible to a freshly built changedPBorder.
        assertEquals(1, new changedPBorder(0).sortOrder[0]);

        // Scrolling the strip right saves HSCROLL_RIGHT_POS as its x position; scrolling left
        // saves 0.
        app.touch(app.main.findViewById((Integer) App.field(app.main, "MENU_PLAYBACK_SCROLL_RIGHT")), 5, 5);
        assertEquals(App.field(app.main, "HSCROLL_RIGHT_POS"), app.saved().getPlaybackListAreaX());
        app.touch(app.main.findViewById((Integer) App.field(app.main, "MENU_PLAYBACK_SCROLL_LEFT")), 5, 5);
        assertEquals(0, app.saved().getPlaybackListAreaX());
    }

    @Test
    public void exitFromTheBoardStopsTheSongAndTheServiceAndClosesTheWindow() throws Exception {
        File dir = tmp.newFolder("music");
        App.wav(dir, "a.wav", 5000, "Song", "A", "B", "1");
        App app = App.launch(dir);
        // A song has to be playing so that exit must stop it as well as the service.
        app.tapSong(0);
        assertTrue(app.phone.runUntil(app::playing, 5000));
        app.tapBoard(PlayBtnView.PLAYER_BTN_FINISH);
        assertTrue(app.main.isFinishing());
        assertTrue(app.phone.runUntil(() -> app.phone.running(PlayerService.class) == null, 5000));
    }

    @Test
    public void exitFromTheMenuClosesTheWindowAndTheService() throws Exception {
        App app = App.launch(tmp.newFolder("music"));
        // The menu exit closes the window and stops the service just as the board's finish button
        // does, here with no song playing.
        app.menu("MENU_EXIT");
        assertTrue(app.main.isFinishing());
        assertTrue(app.phone.runUntil(() -> app.phone.running(PlayerService.class) == null, 5000));
    }
}
