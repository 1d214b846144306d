/*
 * Stand-in for the phone around the app: what Android does for it that Robolectric only records.
 * External storage is mounted with a folder of music copied into it, the media-store stand-in
 * answers for "media", started and bound services run for real (PlayerService is created when
 * bound, started intents reach onStartCommand, stopService ends the service), the launcher intent
 * starts the main activity, the main looper keeps running while the app's threads work, and window
 * focus goes to the activity on top while none of the app's dialogs shows.
 * The start command and the tests both go through it.
 */
package jp.taldatia.audioplayerwitheqtrial.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import jp.taldatia.audioplayerwitheqtrial.PlayerService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public final class Phone {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private ActivityController<? extends Activity> focused;
    private int startId;
    private long lastIdle = System.currentTimeMillis();

    private Phone() {
    }

    /** Mounts external storage with the songs of music (may be null) under Music/ and boots the phone. */
    public static Phone boot(File music) throws IOException {
        Phone p = new Phone();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File ext = Environment.getExternalStorageDirectory();
        File dest = new File(ext, "Music");
        dest.mkdirs();
        if (music != null) {
            copy(music, dest);
        }
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        shadowOf(p.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(p.app, PlayerService.class), new ComponentName(p.app, PlayerService.class),
                p.new PlayerBinder());
        return p;
    }

    /** The folder of external storage that holds the songs. */
    public File musicDir() {
        return new File(Environment.getExternalStorageDirectory(), "Music");
    }

    /** Starts the app through its launcher intent and waits until its song list is filled. */
    public Activity launch() {
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity a = start(i);
        runUntil(() -> listFilled(a.getWindow().getDecorView()), 60000);
        run(500);
        return a;
    }

    private static boolean listFilled(View v) {
        if (v instanceof ListView) {
            return ((ListView) v).getAdapter() != null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (listFilled(g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the activity that the app asked for last, as Android would; null if it asked for none. */
    public Activity startNextActivity() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Implicit intents and other apps' activities give null here, where Android would resolve
        // and start them.
        return i == null || i.getComponent() == null
                || !i.getComponent().getPackageName().equals(app.getPackageName()) ? null : start(i);
    }

    private Activity start(Intent i) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
            // Earlier activities stay resumed, whereas Android pauses and stops the activity
            // beneath a new one.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i).setup();
            activities.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and the services in real time until done holds or timeoutMs passes. */
    public boolean runUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the phone for ms milliseconds. */
    public void run(long ms) {
        runUntil(() -> false, ms);
    }

    private void step() {
        serveServices();
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastIdle)));
        lastIdle = now;
        serveServices();
        focus();
    }

    /** Gives window focus to the activity on top, or to none while a dialog shows, as the window manager does. */
    private void focus() {
        ActivityController<? extends Activity> top = null;
        for (ActivityController<? extends Activity> c : activities) {
            if (!c.get().isFinishing() && !c.get().isDestroyed()) {
                top = c;
            }
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                top = null;
            }
        }
        focusOn(top);
    }

    private void focusOn(ActivityController<? extends Activity> top) {
        if (top != focused) {
            if (focused != null && !focused.get().isDestroyed()) {
                focused.windowFocusChanged(false);
            }
            focused = top;
            if (top != null) {
                top.windowFocusChanged(true);
            }
        }
    }

    private void serveServices() {
        ShadowApplication sa = shadowOf(app);
        Intent i;
        while ((i = sa.getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(i.getComponent().getClassName());
            if (c != null) {
                // The service ends here even while bound, whereas Android keeps a stopped service
                // alive until its last client unbinds.
                c.destroy();
            }
        }
        while ((i = sa.getNextStartedService()) != null) {
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
                service(i).withIntent(i).startCommand(0, ++startId);
            }
        }
    }

    private ServiceController<? extends Service> service(Intent i) {
        String name = i.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            try {
                c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, c);
        }
        return c;
    }

    /** The running service of that class, or null. */
    public <T extends Service> T running(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : cls.cast(c.get());
    }

    /** Ends every activity and service, as when the phone is switched off. */
    public void shutdown() {
        focusOn(null);
        for (ActivityController<? extends Activity> c : activities) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        serveServices();
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
    }

    /** What a window shows as text: visible TextViews and the strings that custom views draw. */
    public static List<String> texts(View root) {
        final List<String> out = new ArrayList<>();
        collect(root, out);
        Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(text);
            }
        };
        root.draw(c);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the view into a PNG file. */
    public static void screenshot(View root, File png) throws IOException {
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void copy(File from, File to) throws IOException {
        File[] list = from.listFiles();
        if (list == null) {
            throw new IOException("not a folder: " + from);
        }
        for (File f : list) {
            File t = new File(to, f.getName());
            if (f.isDirectory()) {
                t.mkdirs();
                copy(f, t);
            } else {
                Files.copy(f.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The binder that bindService hands out: it creates PlayerService when the app first asks for it. */
    private final class PlayerBinder extends Binder {
        @Override
        public IInterface queryLocalInterface(String descriptor) {
            Intent i = new Intent(app, PlayerService.class);
            // Creates the service only on this call, after bindService has already handed out the
            // binder, and calls onBind every time; Android creates and binds once before
            // connecting.
            return service(i).get().onBind(i).queryLocalInterface(descriptor);
        }
    }
}
