package jp.taldatia.audioplayerwitheqtrial;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import jp.taldatia.audioplayerwitheqtrial.stubs.Phone;

/** Test helpers: WAV files, the app on the phone stand-in, and a user's touches. */
final class App {
    /**
     * Samples per second. A 1000 ms WAV holds 8000 samples, which is 16000 data bytes.
     */
    static final int RATE = 8000;
    /** The colour of the covers that cover() writes. */
    static final int COVER = 0xFF3070D0;

    final Phone phone;
    final Activity main;

    App(Phone phone, Activity main) {
        this.phone = phone;
        this.main = main;
    }

    /** Boots the phone with the songs of music and launches the app. */
    static App launch(File music) throws IOException {
        AlbumArtsClass.clean(); // a new phone is a new process: the app's static album cache starts empty
        Phone p = Phone.boot(music);
        // Phones are kept in a static list so that Folder.after can switch them off.
        PHONES.add(p);
        return new App(p, p.launch());
    }

    private static final List<Phone> PHONES = new java.util.ArrayList<>();

    /** A test's folder for its songs; after the test it also switches off the phones that the test booted. */
    static final class Folder extends org.junit.rules.TemporaryFolder {
        @Override
        protected void after() {
            // ExternalResource runs after() even when a test fails. The phones are switched off
            // before super.after() deletes the folder.
            for (Phone p : PHONES) {
                p.shutdown();
            }
            PHONES.clear();
            super.after();
        }
    }

    /** A mono 16-bit WAV of ms milliseconds; tags (INAM, IART, IPRD, ITRK) are left out where null. */
    static File wav(File dir, String name, int ms, String title, String artist, String album, String track)
            throws IOException {
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        String[] ids = {"INAM", "IART", "IPRD", "ITRK"};
        String[] values = {title, artist, album, track};
        for (int i = 0; i < ids.length; i++) {
            if (values[i] != null) {
                // Each value ends in a NUL, and the stated length counts it: "A" gives 2 bytes.
                byte[] v = (values[i] + "\0").getBytes(StandardCharsets.UTF_8);
                info.write(ids[i].getBytes(StandardCharsets.US_ASCII));
                info.write(le(v.length, 4));
                info.write(v);
                // RIFF chunks are padded to an even length, and the pad byte is not counted in the
                // size.
                if (v.length % 2 != 0) {
                    info.write(0);
                }
            }
        }
        // The int product overflows for ms above 268435. For example, 5000 ms gives 40000 samples.
        int samples = RATE * ms / 1000;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        // The fmt chunk is 16 bytes: PCM format 1, 1 channel, the rate, a byte rate of 16000, a
        // block align of 2 and 16 bits.
        body.write(le(16, 4));
        body.write(le(1, 2));
        body.write(le(1, 2));
        body.write(le(RATE, 4));
        body.write(le(RATE * 2, 4));
        body.write(le(2, 2));
        body.write(le(16, 2));
        if (info.size() > 0) {
            body.write("LIST".getBytes(StandardCharsets.US_ASCII));
            // The LIST size counts the 4-byte "INFO" id as well as the entries.
            body.write(le(info.size() + 4, 4));
            body.write("INFO".getBytes(StandardCharsets.US_ASCII));
            info.writeTo(body);
        }
        body.write("data".getBytes(StandardCharsets.US_ASCII));
        body.write(le(samples * 2, 4));
        for (int i = 0; i < samples; i++) {
            // A 440 Hz sine at amplitude 8000. The two low bytes of a negative int are its 16-bit
            // two's complement.
            body.write(le((int) (8000 * Math.sin(2 * Math.PI * 440 * i / RATE)), 2));
        }
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
            // The RIFF size covers everything after this field, starting at "WAVE".
            out.write(le(body.size(), 4));
            body.writeTo(out);
        }
        return f;
    }

    /** Writes an 8x8 PNG cover.png of colour COVER into dir. */
    static void cover(File dir) throws IOException {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(COVER);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "cover.png"))) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static byte[] le(int v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // Little-endian, low byte first: le(16000, 2) gives 0x80, 0x3E.
            b[i] = (byte) (v >> (8 * i));
        }
        return b;
    }

    /** The player service's interface, as the app's activities bind it. */
    IPlayerService player() {
        PlayerService s = phone.running(PlayerService.class);
        // Binds the running service object directly. Returns null while the service is not
        // running.
        return s == null ? null : IPlayerService.Stub.asInterface(s.onBind(new Intent(main, PlayerService.class)));
    }

    boolean playing() {
        try {
            IPlayerService p = player();
            return p != null && p.nowPlayingSong();
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    long songId() throws android.os.RemoteException {
        return player().getCurrentSongID();
    }

    /** The settings as saved, read the way the app reads them at a start. */
    envWithGEQ saved() {
        envWithGEQ env = new envWithGEQ(main, new android.os.Handler(android.os.Looper.getMainLooper()));
        env.getParameters();
        return env;
    }

    /** The song titles in the order the main list shows them. */
    List<String> titles() {
        List<String> out = new java.util.ArrayList<>();
        // "coll" is read by reflection, so renaming that field breaks these helpers.
        for (Object r : (List<?>) field(main, "coll")) {
            out.add(((Row) r).getTitle());
        }
        return out;
    }

    List<String> texts() {
        return Phone.texts(main.getWindow().getDecorView());
    }

    /** Taps row position of the song list. */
    void tapSong(int position) {
        ListView list = find(main.getWindow().getDecorView(), ListView.class);
        // A fresh row view stands for the clicked view, and the row id is the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        phone.run(300);
    }

    /** Touches button btn (PlayBtnView.PLAYER_BTN_*) of the play board, down then up at its centre. */
    void tapBoard(int btn) {
        PlayBtnView board = find(main.getWindow().getDecorView(), PlayBtnView.class);
        Object b = ((Object[]) field(board, "btns"))[btn];
        // The centre is worked out from the button's private x, y, width and height fields.
        float x = (Integer) field(b, "x") + (Integer) field(b, "width") / 2f;
        float y = (Integer) field(b, "y") + (Integer) field(b, "height") / 2f;
        touch(board, x, y);
    }

    /** A finger down then up at x, y of the view. */
    void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, and the up event comes 50 ms later.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        phone.run(300);
    }

    static Object field(Object o, String name) {
        // Superclasses are walked so that inherited private fields are found. An unknown name ends
        // in IllegalArgumentException.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                continue;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    static <T extends View> T find(View v, Class<T> cls) {
        List<T> found = all(v, cls);
        // Returns the first match in depth-first order, or null.
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every view of that class under v, in layout order. */
    static <T extends View> List<T> all(View v, Class<T> cls) {
        List<T> out = new java.util.ArrayList<>();
        if (cls.isInstance(v)) {
            out.add(cls.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i), cls));
            }
        }
        return out;
    }

    /** The view of the given class name (simple) under v. */
    static View named(View v, String simpleName) {
        // The simple class name must match exactly, and the first match in layout order wins.
        for (View c : all(v, View.class)) {
            if (c.getClass().getSimpleName().equals(simpleName)) {
                return c;
            }
        }
        return null;
    }

    /** Taps the menu item with the id that the activity's field of that name holds. */
    void menu(String field) {
        org.robolectric.Shadows.shadowOf(main).clickMenuItem((Integer) field(main, field));
        phone.run(300);
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog; its listener runs on the main looper. */
    void press(android.app.AlertDialog d, int which) {
        d.getButton(which).performClick();
        phone.run(200);
    }

    /** The alert dialog shown last that is still showing. */
    static android.app.AlertDialog dialog() {
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Searches newest first and skips dialogs that are already dismissed.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof android.app.AlertDialog && shown.get(i).isShowing()) {
                return (android.app.AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    static View dialogView() {
        // Throws NullPointerException when no alert dialog is showing.
        return dialog().getWindow().getDecorView();
    }
}
