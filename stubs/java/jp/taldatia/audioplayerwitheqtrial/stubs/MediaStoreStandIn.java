/*
 * Stand-in for Android's media store (the provider behind the authority "media"), which
 * Robolectric does not have. It answers queries on the external audio media and album tables from
 * an SQLite database that it fills by scanning external storage for the files the engine plays
 * (.wav). It rescans when ACTION_MEDIA_MOUNTED is broadcast and then broadcasts
 * ACTION_MEDIA_SCANNER_FINISHED, as the system scanner does.
 */
package jp.taldatia.audioplayerwitheqtrial.stubs;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MediaStoreStandIn extends ContentProvider {
    private static final int AUDIO_MEDIA = 1;
    private static final int AUDIO_ALBUMS = 2;
    private static final String UNKNOWN = "<unknown>";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO_MEDIA);
        MATCHER.addURI("media", "external/audio/albums", AUDIO_ALBUMS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, title TEXT,"
                + " artist TEXT, album TEXT, duration INTEGER, track INTEGER, album_id INTEGER, is_music INTEGER)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE, album_art TEXT)");
        scan();
        IntentFilter mounted = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        mounted.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan();
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        }, mounted);
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Brings the tables in line with the .wav files now on external storage; kept files keep their ids. */
    public synchronized void scan() {
        List<File> files = new ArrayList<>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            collect(Environment.getExternalStorageDirectory(), files);
        }
        Set<String> paths = new HashSet<>();
        for (File f : files) {
            paths.add(f.getPath());
            Song s = Song.read(f);
            if (s == null) {
                continue;
            }
            ContentValues v = new ContentValues();
            v.put("_data", f.getPath());
            v.put("title", s.title);
            v.put("artist", s.artist);
            v.put("album", s.album);
            v.put("duration", s.durationMs);
            v.put("track", s.track);
            v.put("album_id", albumId(s.album, cover(f.getParentFile())));
            v.put("is_music", 1);
            if (db.update("audio", v, "_data = ?", new String[] {f.getPath()}) == 0) {
                db.insert("audio", null, v);
            }
        }
        try (Cursor c = db.query("audio", new String[] {"_data"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                if (!paths.contains(c.getString(0))) {
                    db.delete("audio", "_data = ?", new String[] {c.getString(0)});
                }
            }
        }
        db.delete("albums", "_id NOT IN (SELECT album_id FROM audio)", null);
    }

    private long albumId(String album, String art) {
        ContentValues v = new ContentValues();
        v.put("album_art", art);
        if (db.update("albums", v, "album = ?", new String[] {album}) == 0) {
            v.put("album", album);
            return db.insert("albums", null, v);
        }
        try (Cursor c = db.query("albums", new String[] {"_id"}, "album = ?", new String[] {album}, null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** The first image beside the songs, or null. */
    private static String cover(File dir) {
        String[] names = dir.list();
        if (names == null) {
            return null;
        }
        Arrays.sort(names);
        for (String n : names) {
            String l = n.toLowerCase(Locale.ROOT);
            if (l.endsWith(".png") || l.endsWith(".jpg") || l.endsWith(".jpeg")) {
                return new File(dir, n).getPath();
            }
        }
        return null;
    }

    private static void collect(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) {
                collect(f, out);
            } else if (f.getName().toLowerCase(Locale.ROOT).endsWith(".wav")) {
                out.add(f);
            }
        }
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO_MEDIA:
                return "audio";
            case AUDIO_ALBUMS:
                return "albums";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Android's media provider accepts inserts into external audio media, but here every
        // insert throws, as delete and update do below.
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    /** What the scanner reads from a WAV file: its header and its LIST/INFO tags. */
    static final class Song {
        String title;
        String artist = UNKNOWN;
        String album;
        int track;
        long durationMs;

        static Song read(File f) {
            try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
                byte[] head = new byte[12];
                in.readFully(head);
                if (!"RIFF".equals(ascii(head, 0, 4)) || !"WAVE".equals(ascii(head, 8, 4))) {
                    return null;
                }
                Song s = new Song();
                String name = f.getName();
                s.title = name.substring(0, name.lastIndexOf('.'));
                s.album = f.getParentFile().getName();
                long byteRate = 0;
                long dataSize = -1;
                byte[] ch = new byte[8];
                while (in.getFilePointer() + 8 <= in.length()) {
                    in.readFully(ch);
                    long size = le(ch, 4, 4);
                    long next = in.getFilePointer() + size + (size & 1);
                    String id = ascii(ch, 0, 4);
                    if (id.equals("fmt ") && size >= 16) {
                        byte[] fmt = new byte[16];
                        in.readFully(fmt);
                        byteRate = le(fmt, 8, 4);
                    } else if (id.equals("data")) {
                        dataSize = Math.min(size, in.length() - in.getFilePointer());
                    } else if (id.equals("LIST") && size >= 4) {
                        byte[] list = new byte[(int) size];
                        in.readFully(list);
                        if (ascii(list, 0, 4).equals("INFO")) {
                            s.info(list);
                        }
                    }
                    in.seek(next);
                }
                if (byteRate <= 0 || dataSize < 0) {
                    return null;
                }
                s.durationMs = dataSize * 1000 / byteRate;
                return s;
            } catch (IOException e) {
                return null;
            }
        }

        private void info(byte[] list) {
            int p = 4;
            while (p + 8 <= list.length) {
                String id = ascii(list, p, 4);
                int size = (int) le(list, p + 4, 4);
                if (size < 0 || p + 8 + size > list.length) {
                    return;
                }
                String value = new String(list, p + 8, size, StandardCharsets.UTF_8).replace("\0", "").trim();
                if (!value.isEmpty()) {
                    if (id.equals("INAM")) {
                        title = value;
                    } else if (id.equals("IART")) {
                        artist = value;
                    } else if (id.equals("IPRD")) {
                        album = value;
                    } else if (id.equals("ITRK")) {
                        try {
                            track = Integer.parseInt(value.split("/")[0].trim());
                        } catch (NumberFormatException e) {
                            track = 0;
                        }
                    }
                }
                p += 8 + size + (size & 1);
            }
        }

        private static String ascii(byte[] b, int off, int len) {
            return new String(b, off, len, StandardCharsets.US_ASCII);
        }

        private static long le(byte[] b, int off, int len) {
            long v = 0;
            for (int i = len - 1; i >= 0; i--) {
                v = (v << 8) | (b[off + i] & 0xff);
            }
            return v;
        }
    }
}
