/*
 * Checks behaviours that once gave wrong results, each through the code its job runs. Some tests
 * build a single object (cursor manager, settings, board, buttons, images, analyzer view) and
 * check its state or drawing directly. Others launch the whole app on a temp folder of songs and
 * wait on the main looper for widgets, the progress bar, notifications or a saved playback list.
 */
package jp.taldatia.audioplayerwitheqtrial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The slips that gave wrong results, each through the code its job runs. */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {
    @Rule
    public App.Folder tmp = new App.Folder();

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void lockedCursorIsNotClosedUntilUnlocked() {
        MatrixCursor c = new MatrixCursor(new String[] {"_id"});
        // Created locked: close must leave the cursor open until setLock(false) releases it.
        CursorMng m = new CursorMng(c, true);
        m.close();
        assertFalse(c.isClosed());
        m.setLock(false);
        m.close();
        assertTrue(c.isClosed());
    }

    @Test
    public void enhancedDbGraphSettingSurvivesARestart() {
        envWithGEQ env = new envWithGEQ(ctx, new Handler(Looper.getMainLooper()));
        env.getParameters();
        // Only this setting is changed, so the fresh instance below can only show true if it was
        // saved and loaded.
        env.setEqBarViewGraphDBenh(true);
        env.saveParameters();
        envWithGEQ again = new envWithGEQ(ctx, new Handler(Looper.getMainLooper()));
        again.getParameters();
        assertTrue(again.getEqBarViewGraphDBenh());
    }

    @Test
    public void playBoardAsLargeAsItsBitmapStillDraws() {
        // The board is sized, measured and laid out at exactly 320 x 104; the test passes if
        // drawing at that size does not throw.
        PlayBtnView v = new PlayBtnView(ctx, new Handler(Looper.getMainLooper()), 320, 104,
                new playerCommand(), false, false, 0);
        v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(104, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 320, 104);
        v.draw(new Canvas(Bitmap.createBitmap(320, 104, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void buttonsAndImagesDrawWhatTheyHold() {
        MyImageButton image = new MyImageButton(ctx, new playerCommand(), 5, 40, R.drawable.equalizer,
                android.graphics.Color.WHITE, false);
        // The width comes from getViewWidth and the height is 40; the centre pixel must not come
        // out as the flat gray rgb(90, 90, 90).
        Bitmap shot = Bitmap.createBitmap(image.getViewWidth(), 40, Bitmap.Config.ARGB_8888);
        image.measure(View.MeasureSpec.makeMeasureSpec(shot.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, shot.getWidth(), 40);
        image.draw(new Canvas(shot));
        assertNotEquals(android.graphics.Color.rgb(90, 90, 90), shot.getPixel(shot.getWidth() / 2, 20));

        // Two views share one image cache, one with its flag true and one false, both for title48
        // at key 0.
        apImgMng cache = new apImgMng();
        apImage listed = new apImage(ctx, cache, R.drawable.title48, true, 0, 48, 48, 0);
        apImage once = new apImage(ctx, cache, R.drawable.title48, false, 0, 48, 48, 0);
        for (apImage v : new apImage[] {listed, once}) {
            v.layout(0, 0, 48, 48);
            v.draw(new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        }
        // Drawing both views must not leave the shared cached bitmap recycled.
        assertFalse(cache.getImg(R.drawable.title48, 0).img.isRecycled());
    }

    @Test
    public void analyzerTimerKeepsFastSpeeds() {
        EQWaveView w = new EQWaveView(null, new Handler(Looper.getMainLooper()));
        w.setDrawingTimerMS(50);
        // The stored timer is 30 below the request in both cases: 50 gives 20 and 300 gives 270.
        assertEquals(20L, App.field(w, "NEWwavesTimerMS"));
        w.setDrawingTimerMS(300);
        assertEquals(270L, App.field(w, "NEWwavesTimerMS"));
    }

    @Test
    public void songChangeRedrawsThe4x1Widget() throws Exception {
        File dir = tmp.newFolder("music");
        App.wav(dir, "a.wav", 2000, "First Song", "Widget Artist", "Album", "1");
        App.wav(dir, "b.wav", 2000, "Second Song", "Widget Artist", "Album", "2");
        App app = App.launch(dir);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        // The widget is created after launch; the 500 ms run lets its first update show the
        // current title.
        int id = widgets.createWidget(mainWidget.class, R.layout.mainwidget);
        app.phone.run(500);
        String shown = title(widgets.getViewFor(id));
        // Whichever title the widget shows first, the other song is the one to play.
        String other = "First Song".equals(shown) ? "Second Song" : "First Song";
        java.util.List<?> coll = (java.util.List<?>) App.field(app.main, "coll");
        // Taps the list row whose title is the other song, row 0 or 1.
        app.tapSong(((Row) coll.get(0)).getTitle().equals(other) ? 0 : 1);
        assertTrue(app.phone.runUntil(() -> other.equals(title(widgets.getViewFor(id))), 5000));
    }

    private static String title(View widget) {
        return ((TextView) widget.findViewById(R.id.music_title)).getText().toString();
    }

    @Test
    public void durationOfASongNotYetPlayedIsItsLength() throws Exception {
        File dir = tmp.newFolder("music");
        App.wav(dir, "a.wav", 3000, "Three", "A", "B", "1");
        App app = App.launch(dir);
        // Before anything plays, the progress bar's maximum already equals the song's 3000 ms
        // length.
        assertEquals(3000, ((android.widget.SeekBar) App.field(app.main, "songProgress")).getMax());
    }

    @Test
    public void statusBarPreferenceOffShowsNoNotificationAtStart() throws Exception {
        envWithGEQ env = new envWithGEQ(ctx, new Handler(Looper.getMainLooper()));
        env.getParameters();
        // The preference is saved off before launch, so the app reads it at start.
        env.setUseStatusBar(false);
        env.saveParameters();
        App app = App.launch(tmp.newFolder("music"));
        // Waits until the engine has started, so that any notification from start-up has already
        // been posted.
        assertTrue(app.player().getJniStarted());
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savedPlaybackListHoldsOnlyTheCheckedSongs() throws Exception {
        File dir = tmp.newFolder("music");
        App.wav(dir, "a1.wav", 2000, "A1", "Artist X", "Album X", "1");
        App.wav(dir, "a2.wav", 2000, "A2", "Artist X", "Album X", "2");
        App.wav(dir, "b1.wav", 2000, "B1", "Artist Y", "Album Y", "1");
        App app = App.launch(dir);
        app.main.startActivity(new Intent(app.main, PlayList.class));
        PlayList edit = (PlayList) app.phone.startNextActivity();
        // Waits up to ten seconds for the adapter, then gives the list a further second to fill.
        app.phone.runUntil(() -> App.field(edit, "songAdap") != null, 10000);
        app.phone.run(1000);
        Object adapter = App.field(edit, "songAdap");
        // set3CheckedChildren is private, so it is reached through reflection.
        java.lang.reflect.Method check = adapter.getClass().getDeclaredMethod("set3CheckedChildren", RowExpand.class, boolean.class);
        check.setAccessible(true);
        RowExpand all = ((java.util.List<RowExpand>) App.field(edit, "coll")).get(0);
        // Row 0 is the root: unchecking it clears every song, then only Artist X's row is checked
        // again.
        check.invoke(adapter, all, false);
        RowExpand artistX = null;
        for (RowExpand r : all.getChildren()) {
            if (r.getArtist().equals("Artist X")) {
                artistX = r;
            }
        }
        check.invoke(adapter, artistX, true);
        // Clicking the view with id 0 saves the list under editOrderNum.
        edit.onClick(edit.findViewById(0));

        songOrder order = new songOrder();
        order.loadOrder((Integer) App.field(edit, "editOrderNum"));
        int[] ids = order.getOrder();
        // Only A1 and A2 may be saved, and every saved ID must be above 0.
        assertEquals(java.util.Arrays.toString(ids), 2, ids.length);
        for (int id : ids) {
            assertTrue(java.util.Arrays.toString(ids), id > 0);
        }
    }
}
