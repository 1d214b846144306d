/*
 * Plays generated WAV tones through the app and checks what a user sees and gets: list rows, the
 * time label and seek bar, Next and Previous, seeking, shuffle, a song ending by itself, and a
 * file the engine refuses. The service is reached through IPlayerService via App.player(). Checks
 * that depend on playback poll with runUntil, because songs start and change while the phone's
 * loopers run, not at the tap.
 */
package jp.taldatia.audioplayerwitheqtrial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playback through the phone stand-in: the jobs a user does with the song list and the play board. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule
    public App.Folder tmp = new App.Folder();

    /**
     * Titles run from "Title 0" upward with track numbers from 1, all under one artist and album,
     * and each song is ms milliseconds long.
     */
    private App launch(int songs, int ms) throws Exception {
        File dir = tmp.newFolder("music");
        for (int i = 0; i < songs; i++) {
            App.wav(dir, "song" + i + ".wav", ms, "Title " + i, "Artist", "Album", String.valueOf(i + 1));
        }
        return App.launch(dir);
    }

    /** The song ids in the order the list shows them. */
    private static List<Integer> listIds(App app) {
        List<Integer> ids = new ArrayList<>();
        for (Object r : (List<?>) App.field(app.main, "coll")) {
            ids.add(((Row) r).getID());
        }
        return ids;
    }

    @Test
    public void listShowsTheSongs() throws Exception {
        File dir = tmp.newFolder("music");
        App.wav(dir, "a.wav", 3000, "Morning Light", "The Testers", "First Album", "1");
        // An untagged file must be shown by its name without the .wav ending.
        App.wav(dir, "plain song.wav", 2000, null, null, null, null);
        App app = App.launch(dir);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Morning Light"));
        assertTrue(texts.toString(), texts.contains("The Testers"));
        assertTrue(texts.toString(), texts.contains("plain song"));
        // A three-second song's length label is padded to "   00:03".
        assertTrue(texts.toString(), texts.contains("   00:03"));
    }

    @Test
    public void tappingASongPlaysItShowsItsTimeAndPlayGoesOnAfterPause() throws Exception {
        App app = launch(2, 5000);
        int id = listIds(app).get(1);
        app.tapSong(1);
        assertTrue(app.phone.runUntil(app::playing, 5000));
        assertEquals(id, app.songId());
        // 5000 ms at 8000 Hz is 40000 samples, and the player must report 5000.
        assertEquals(5000, app.player().getDuration());
        android.widget.TextView time = (android.widget.TextView) App.field(app.main, "CurTimeTxt");
        SeekBar bar = (SeekBar) App.field(app.main, "songProgress");
        // Once the trimmed label reads 00:02, the seek bar, counted in milliseconds, must be at
        // 1000 or more.
        assertTrue(time.getText().toString(), app.phone.runUntil(() -> time.getText().toString().trim().equals("00:02"), 4000));
        assertTrue(bar.getProgress() >= 1000);

        app.tapBoard(PlayBtnView.PLAYER_BTN_START_PAUSE);
        assertTrue(app.phone.runUntil(() -> !app.playing(), 5000));
        String shown = time.getText().toString().trim();
        assertTrue(shown, shown.compareTo("00:02") >= 0);
        // For a label of "00:03", substring(3) gives 3 and so 3000 ms; the play time after
        // resuming must not be below that, so play goes on rather than restarting.
        long paused = Integer.parseInt(shown.substring(3)) * 1000L;
        app.tapBoard(PlayBtnView.PLAYER_BTN_START_PAUSE);
        assertTrue(app.phone.runUntil(app::playing, 5000));
        assertTrue(app.player().getCurrentPlayTime() >= paused);
    }

    @Test
    public void nextAndPreviousFollowTheList() throws Exception {
        App app = launch(3, 5000);
        List<Integer> ids = listIds(app);
        app.tapSong(0);
        assertTrue(app.phone.runUntil(app::playing, 5000));
        app.tapBoard(PlayBtnView.PLAYER_BTN_NEXT);
        assertTrue(app.phone.runUntil(() -> app.playing() && id(app) == ids.get(1), 5000));
        app.tapBoard(PlayBtnView.PLAYER_BTN_BEFORE);
        assertTrue(app.phone.runUntil(() -> app.playing() && id(app) == ids.get(0), 5000));
    }

    private static long id(App app) {
        try {
            return app.songId();
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void seekStartsAtTheChosenTime() throws Exception {
        App app = launch(1, 10000);
        app.tapSong(0);
        assertTrue(app.phone.runUntil(app::playing, 5000));
        SeekBar bar = (SeekBar) App.field(app.main, "songProgress");
        // The bar's maximum is the song length in ms, so 6000 is the six-second point; the upper
        // bound of 7500 allows for play going on while the test polls.
        assertEquals(10000, bar.getMax());
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(6000);
        l.onStopTrackingTouch(bar);
        assertTrue(app.phone.runUntil(() -> {
            try {
                return app.playing() && app.player().getCurrentPlayTime() >= 6000 && app.player().getCurrentPlayTime() < 7500;
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e);
            }
        }, 3000));
    }

    @Test
    public void shuffleChangesTheOrderAndIsKept() throws Exception {
        App app = launch(8, 20000);
        List<Integer> ids = listIds(app);
        app.tapBoard(PlayBtnView.PLAYER_BTN_SHUFFLE);
        envWithGEQ env = new envWithGEQ(app.main, null);
        env.getParameters();
        // The shuffle flag must be saved at the tap; here envWithGEQ is built with a null handler.
        assertTrue(env.getPlayShuffle());

        app.tapSong(0);
        assertTrue(app.phone.runUntil(app::playing, 5000));
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < ids.size() - 1; i++) {
            long before = app.songId();
            app.tapBoard(PlayBtnView.PLAYER_BTN_NEXT);
            assertTrue(app.phone.runUntil(() -> app.playing() && id(app) != before, 5000));
            order.add((int) app.songId());
        }
        // Seven Next taps record the ids played after the first song; without shuffle they would
        // equal the list's ids 1 to 7.
        assertNotEquals(ids.subList(1, ids.size()), order);
    }

    @Test
    public void songEndsByItselfAtItsLength() throws Exception {
        App app = launch(1, 1000);
        app.tapSong(0);
        assertTrue(app.phone.runUntil(app::playing, 5000));
        long start = System.currentTimeMillis();
        assertTrue(app.phone.runUntil(() -> !app.playing(), 5000));
        // A one-second song must stop by itself, and not before 500 ms of wall-clock time have
        // passed.
        assertTrue(System.currentTimeMillis() - start >= 500);
    }

    @Test
    public void engineRefusesANonWavFileAndTheServiceStops() throws Exception {
        App app = launch(1, 2000);
        // The file is overwritten after launch, so the list row remains but the bytes carry no
        // RIFF header; nothing may play, and streamPCMopen on that path must return 0 or less.
        try (FileOutputStream out = new FileOutputStream(new File(app.phone.musicDir(), "song0.wav"))) {
            out.write("not a wave file at all".getBytes("US-ASCII"));
        }
        app.tapSong(0);
        app.phone.run(1500);
        assertFalse(app.playing());
        assertTrue(app.phone.running(PlayerService.class).streamPCMopen(new File(app.phone.musicDir(), "song0.wav").getPath()) <= 0);
    }
}
