/*
 * Checks persistence and parsing rules under Robolectric: playback-list files kept by slot number,
 * cutting one entry out of a zip, the saved shuffle order, the settings round trip and the
 * playable-format list. All tests share one application context and a main-looper handler. Each
 * test writes through one instance and reads through a fresh one, so the values it checks must
 * have come back from storage rather than from memory.
 */
package jp.taldatia.audioplayerwitheqtrial;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The rules the jobs rest on: list files, shuffle, settings, playable formats. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs before every test, so the file-writing tests always find external storage mounted and
     * its directory present.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
    }

    @Test
    public void playbackListFileIsSavedLoadedAndDeleted() {
        songOrder order = new songOrder();
        order.setOrder(new int[] {5, 3, 9});
        order.setListName("Mix");
        order.setSongOrder(new int[] {1, 0, 2, 3, 4});
        // Slot 2 is an arbitrary list number; the same number is later used to load, query and
        // delete the file.
        assertTrue(order.saveOrder(ctx, handler, 2));

        // A fresh instance, so everything asserted below is read back from the saved file.
        songOrder back = new songOrder();
        assertTrue(back.loadOrder(2));
        assertArrayEquals(new int[] {5, 3, 9}, back.getOrder());
        assertEquals("Mix", back.getListName());
        // The list name can be read by slot number alone, on an instance that never loaded
        // anything.
        assertEquals("Mix", new songOrder().inqOrderListName(2));
        // Lookup goes by song ID: 9 sits at index 2 of {5, 3, 9}. 4 gives -1 even though it
        // appears in the song order, so that array is not searched.
        assertEquals(2, back.getNumbyID(9));
        assertEquals(-1, back.getNumbyID(4));

        // After the delete, loading slot 2 must fail.
        assertTrue(back.deleteOrder(2));
        assertFalse(new songOrder().loadOrder(2));

        // A list saved without any song order still saves and loads its IDs, here in slot 3.
        songOrder noSongOrder = new songOrder();
        noSongOrder.setOrder(new int[] {7, 8});
        noSongOrder.setListName("Plain");
        assertTrue(noSongOrder.saveOrder(ctx, handler, 3));
        songOrder plain = new songOrder();
        assertTrue(plain.loadOrder(3));
        assertArrayEquals(new int[] {7, 8}, plain.getOrder());
    }

    @Test
    public void zipEntryIsCutOutAndABrokenZipFails() throws Exception {
        java.io.File dir = Environment.getExternalStorageDirectory();
        java.io.File zip = new java.io.File(dir, "set.zip");
        // Seed 1 makes every run write the same 20000 bytes.
        byte[] data = new byte[20000];
        new java.util.Random(1).nextBytes(data);
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("eq/set.txt"));
            out.write(data);
            out.closeEntry();
        }
        java.io.File cut = new java.io.File(dir, "set.txt");
        // The entry is named with its folder inside the zip, and the extracted file must match the
        // written bytes exactly.
        assertTrue(new iozip().cut(zip.getPath(), "eq/set.txt", cut.getPath()));
        assertArrayEquals(data, java.nio.file.Files.readAllBytes(cut.toPath()));

        byte[] whole = java.nio.file.Files.readAllBytes(zip.toPath());
        // Keeping only the first half drops the zip's central directory, which sits at the end of
        // the file; cut must then report false.
        java.nio.file.Files.write(zip.toPath(), Arrays.copyOf(whole, whole.length / 2));
        assertFalse(new iozip().cut(zip.getPath(), "eq/set.txt", cut.getPath()));
    }

    @Test
    public void shuffleOrderIsAPermutationThatIsKept() {
        songOrder order = new songOrder();
        order.setOrder(new int[] {10, 11, 12, 13, 14, 15, 16, 17});
        // Shuffles an eight-ID list and stores the result, which a fresh instance loads below.
        order.execOrderShuffle(ctx, handler);

        songOrder back = new songOrder();
        back.loadOrderShuffle();
        assertEquals(8, back.getIDlengthShuffle());
        // The clone keeps the sort below from changing the loaded instance's field.
        int[] shuffled = ((int[]) App.field(back, "orderNum")).clone();
        assertArrayEquals((int[]) App.field(order, "orderNum"), shuffled);
        Arrays.sort(shuffled);
        // Sorted, the order is exactly 0..7, so it holds positions into the ID list rather than
        // the IDs 10..17, each of them once.
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7}, shuffled);
    }

    @Test
    public void settingsSurviveARestart() {
        envWithGEQ env = new envWithGEQ(ctx, handler);
        // Load the stored settings first so that every field not set below keeps its stored value.
        env.getParameters();
        // Ten distinct values with alternating signs, so a swapped or mis-signed band would show.
        double[] values = {1, -2, 3, -4, 5, -6, 7, -8, 9, -10};
        env.setEQname("User 1");
        env.setEQvalues(values);
        env.setPlayShuffle(true);
        env.setCenterViewNum(2);
        env.setBackgroundColor(1);
        env.setAlbumArtResize(2);
        env.setEqBarDivCnt(64);
        env.setEqBarViewPosition(2);
        env.setSongID(42);
        env.saveParameters();

        // A second instance stands in for a restart and reads only what was saved.
        envWithGEQ back = new envWithGEQ(ctx, handler);
        back.getParameters();
        assertEquals("User 1", back.getEqName());
        assertArrayEquals(values, back.getValues(), 0);
        assertTrue(back.getPlayShuffle());
        assertEquals(2, back.getCenterViewNum());
        assertEquals(1, back.getBackgroundColor());
        assertEquals(2, back.getAlbumArtResize());
        assertEquals(64, back.getEqBarDivCnt());
        assertEquals(2, back.getEqBarViewPosition());
        assertEquals(42, back.getSongID());
    }

    @Test
    public void playableFormatsAreParsedAndMatchedByExtension() {
        // A proxy engine answers only getForms, with a duplicate and empty items in the list;
        // every other method returns null.
        IPlayerService engine = (IPlayerService) Proxy.newProxyInstance(IPlayerService.class.getClassLoader(),
                new Class<?>[] {IPlayerService.class},
                (proxy, method, args) -> method.getName().equals("getForms") ? "wav,mp3,,wav," : null);
        audioForms forms = new audioForms(engine);
        // Empty items are dropped and the repeated "wav" is kept once, in first-seen order.
        assertEquals("wav,mp3", forms.getFormStr());
        assertTrue(forms.extUsable("/music/a.wav"));
        // Extensions match regardless of case.
        assertTrue(forms.extUsable("/music/B.MP3"));
        assertFalse(forms.extUsable("/music/c.ogg"));
        // A bare name with no dot is not playable, and a dot in a folder name
        // ("/music.wav/readme") does not count as an extension.
        assertFalse(forms.extUsable("wav"));
        assertFalse(forms.extUsable("/music.wav/readme"));
        // With no engine the format string is empty, not null.
        assertEquals("", new audioForms(null).getFormStr());
    }
}
