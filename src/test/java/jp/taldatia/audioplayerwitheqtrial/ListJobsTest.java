/*
 * Checks the playback list editor and the SD scan as a user reaches them from the main menu.
 * PlayList is started as the next activity, and its expandable tree is read through
 * SongExpandAdapter, with rows chosen by the text they show. Results come from the main list's
 * titles, the saved list name and sort order, and the song that plays after Next.
 */
package jp.taldatia.audioplayerwitheqtrial;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The playback list editor (PlayList) and the SD scan. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {
    @Rule
    public App.Folder tmp = new App.Folder();

    /**
     * Artist X has two tracks and Artist Y one, so a list of one artist differs from the whole
     * library.
     */
    private App launchTwoArtists() throws Exception {
        File dir = tmp.newFolder("music");
        App.wav(dir, "a1.wav", 5000, "A1", "Artist X", "Album X", "1");
        App.wav(dir, "a2.wav", 5000, "A2", "Artist X", "Album X", "2");
        App.wav(dir, "b1.wav", 5000, "B1", "Artist Y", "Album Y", "1");
        return App.launch(dir);
    }

    /** Opens the editor the way the user does: List menu, Edit. */
    private static PlayList edit(App app) {
        app.menu("MENU_PLAYBACK_LIST");
        org.robolectric.Shadows.shadowOf(App.dialog()).clickOnItem(3);
        app.phone.run(200);
        PlayList edit = (PlayList) app.phone.startNextActivity();
        // songAdap may still be null right after the editor starts, so it is polled before use.
        app.phone.runUntil(() -> App.field(edit, "songAdap") != null, 10000);
        app.phone.run(500);
        return edit;
    }

    private static SongExpandAdapter adapter(PlayList edit) {
        return (SongExpandAdapter) App.field(edit, "songAdap");
    }

    /** The row of the editor's tree that shows text. */
    private static View row(PlayList edit, String text) {
        // Builds each row view afresh and returns the first whose texts contain text; a null text
        // takes the first row.
        SongExpandAdapter a = adapter(edit);
        ListView list = (ListView) App.field(edit, "songListView");
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list);
            if (jp.taldatia.audioplayerwitheqtrial.stubs.Phone.texts(v).contains(text) || (i == 0 && text == null)) {
                return v;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void checkedSongsBecomeTheListAndNextStaysWithinThem() throws Exception {
        App app = launchTwoArtists();
        PlayList edit = edit(app);
        int rows = adapter(edit).getCount();
        // ExpandBox opens and shuts an artist's branch, so the row count changes and then comes
        // back.
        App.find(row(edit, "Artist X"), ExpandBox.class).performClick();
        assertNotEquals(rows, adapter(edit).getCount());
        App.find(row(edit, "Artist X"), ExpandBox.class).performClick();
        assertEquals(rows, adapter(edit).getCount());

        App.find(row(edit, null), Check3Box.class).performClick();
        App.find(row(edit, "Artist X"), Check3Box.class).performClick();
        app.touch(edit.findViewById(0), 5, 5);
        assertTrue(edit.isFinishing());
        // The expected A1, A2 means that after the two clicks only Artist X's songs are checked;
        // the view with id 0 applies them and closes the editor.
        assertTrue(app.phone.runUntil(() -> app.titles().equals(Arrays.asList("A1", "A2")), 10000));

        app.tapSong(1);
        assertTrue(app.phone.runUntil(() -> playingSong(app, "A2"), 5000));
        // Next from A2, the last song of the new list, must wrap to A1 rather than go on to B1.
        app.tapBoard(PlayBtnView.PLAYER_BTN_NEXT);
        assertTrue(app.phone.runUntil(() -> playingSong(app, "A1"), 5000));
    }

    /**
     * Returns false while nothing plays or when no row has that title; otherwise the row's id must
     * be the service's current song.
     */
    private static boolean playingSong(App app, String title) {
        try {
            for (Object r : (List<?>) App.field(app.main, "coll")) {
                if (((Row) r).getTitle().equals(title)) {
                    return app.playing() && ((Row) r).getID() == app.songId();
                }
            }
            return false;
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void renameSortAndExitWithoutSaving() throws Exception {
        App app = launchTwoArtists();
        PlayList edit = edit(app);
        int num = (Integer) App.field(edit, "editOrderNum");

        app.touch(edit.findViewById(5), 5, 5);
        App.find(App.dialogView(), EditText.class).setText("Road Trip");
        app.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        // editOrderNum is the list being edited, and songOrder must read the new name back under
        // that number.
        assertEquals("Road Trip", new songOrder().inqOrderListName(num));

        int first = new changedPBorder(1).sortOrder[0];
        org.robolectric.Shadows.shadowOf(edit).clickMenuItem(7);
        app.phone.run(200);
        View order = App.dialogView();
        app.touch(order.findViewById(0), 5, 5);
        // Radio id 3 is chosen if the first saved sort key is 1, and id 1 otherwise, so the saved
        // key changes either way; the two positive presses close the choice dialog and then the
        // order dialog.
        App.find(App.dialogView(), android.widget.RadioGroup.class).check(first == 1 ? 3 : 1);
        app.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        app.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(first == 1 ? 3 : 1, new changedPBorder(1).sortOrder[0]);

        App.find(row(edit, null), Check3Box.class).performClick();
        org.robolectric.Shadows.shadowOf(edit).clickMenuItem(1);
        assertTrue(edit.isFinishing());
        app.phone.run(1000);
        // Menu item 1 leaves without saving, so all three songs stay in the main list.
        assertEquals(3, app.titles().size());
    }

    @Test
    public void sdScanBringsANewSongIntoTheLists() throws Exception {
        App app = launchTwoArtists();
        // A song written after launch reaches the editor only after the scan's confirmation is
        // pressed.
        App.wav(app.phone.musicDir(), "c1.wav", 2000, "Fresh", "Artist Z", "Album Z", "1");
        app.menu("MENU_SD_SCAN");
        app.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        app.phone.run(1000);
        PlayList edit = edit(app);
        row(edit, "Artist Z");

        App.wav(app.phone.musicDir(), "c2.wav", 2000, "Fresher", "Artist W", "Album W", "1");
        org.robolectric.Shadows.shadowOf(edit).clickMenuItem(10);
        app.phone.run(200);
        app.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        // The editor's own scan rebuilds the tree later, so an AssertionError from row counts as
        // not yet.
        assertTrue(app.phone.runUntil(() -> {
            try {
                return row(edit, "Artist W") != null;
            } catch (AssertionError notYet) {
                return false;
            }
        }, 10000));
    }
}
