/*
 * Redraws the app's home-screen widgets of three kinds, named 45, 42a and 41. Each start arrives
 * through onStart with a widget kind and, optionally, a song id and play flag put there by
 * apWidget.sndWidgetParam. redrawNoThread stores these in static fields, falls back to the last
 * stored song id, runs the update method for the kind and stops the service. Each update method
 * builds RemoteViews for its layout and calls drawParams for every placed widget id, which wires
 * the click broadcasts and, through a per-kind cached apWidget, refreshes song text, button images
 * and album art. The static song state and apWidget objects outlive a single start until
 * deleteStaticDatas clears the objects.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

public class apWservice extends Service {

    /**
     * Values of the widget-kind extra; WIDGET_ALL updates all three kinds, and any other value,
     * such as the -1 read when the extra is missing, redraws nothing.
     */
    public static final int WIDGET_45  = 3;
    public static final int WIDGET_42a = 2;
    public static final int WIDGET_41  = 0;
    public static final int WIDGET_ALL = 999;

    /**
     * Song id and play flag from the last redraw call, shared by all kinds; drawParams compares
     * them with each apWidget's stored values to decide what changed.
     */
    private static boolean nowPlaying = false;
    private static int id = -1;

    // WIDGET_45
    private static final int ALBUM_ART_W_45 = 294;
    /**
     * Album art decode size for the 45 layout, passed to its apWidget.
     */
    private static final int ALBUM_ART_H_45 = 243;

    /**
     * Created on first use by update45 and kept across service starts, so this kind's last song
     * and album state is remembered between redraws.
     */
    private static apWidget apw45 = null;

    /**
     * Indexes into the btnId arrays; the first three also pick images from the drwId arrays
     * through getDrawBtnImgID.
     */
    private static final int BTN_ID_PLAY = 0;
    private static final int BTN_ID_NEXT = 1;
    private static final int BTN_ID_PREV = 2;
    private static final int BTN_ID_TITLE = 3;
    private static final int BTN_ID_ARTIST = 4;
    private static final int BTN_ID_ALBUMART = 5;

    /**
     * View ids in BTN_ID_ order, so btnId45[BTN_ID_ALBUMART] is the art view.
     */
    private static final int[] btnId45 = { //  btnId[]
        R.id.play_button_45,
        R.id.next_button_45,
        R.id.previous_button_45,
        R.id.music_title_45,
        R.id.music_artist_45,
        R.id.albumart_45
    };
    /**
     * Read by getDrawBtnImgID: index 0 is the play button while playing, 1 while paused, 2 next, 3
     * previous.
     */
    private static final int[] drwId45 = { //  drwId[]
        R.drawable.widget_btn3_422,
        R.drawable.widget_btn1_422,
        R.drawable.widget_btn2_422,
        R.drawable.widget_btn4_422
    };

    // WIDGET_42a
    private static final int ALBUM_ART_W_42a = 92;
    private static final int ALBUM_ART_H_42a = 92;

    private static apWidget apw42a = null;

    private static final int[] btnId42a = { //  btnId[]
            R.id.play_button_42,
            R.id.next_button_42,
            R.id.previous_button_42,
            R.id.music_title_42,
            R.id.music_artist_42,
            R.id.albumart_42a
    };
    private static final int[] drwId42a = { //  drwId[]
            R.drawable.widget_btn3_422,
            R.drawable.widget_btn1_422,
            R.drawable.widget_btn2_422,
            R.drawable.widget_btn4_422
    };

    // WIDGET_41
    private static apWidget apw41 = null;

    // 0 entries mark views the 4x1 widget does not have
    private static final int[] btnId41 = { //  btnId[] 4.1 は albumArt(index==5)情報不要
            R.id.play_button,
            R.id.next_button,
            0,
            R.id.music_title,
            R.id.music_artist,
            0,
    };
    /**
     * Entry 3 is 0 because the previous-button view is 0 in btnId41, so getDrawBtnImgID is never
     * asked for it here.
     */
    private static final int[] drwId41 = { //  drwId[]
            R.drawable.widget_btn3,
            R.drawable.widget_btn1,
            R.drawable.widget_btn2,
            0
    };

    /**
     * Every start forces a full redraw; without the USE flag the song id and play flag carry over
     * from the previous start.
     */
    @Override
    public void onStart( Intent intent, int startId ) {
        super.onStart( intent, startId );

        int widgetKind = -1;
        int newid = id;
        boolean newPlaying = nowPlaying;
        final boolean fdraw = true;

        if ( intent != null ){
            widgetKind  = intent.getIntExtra(
                    "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_WIDGET_KIND", -1 );

            if ( intent.getBooleanExtra( "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_USE", false ) ){
                newid  = intent.getIntExtra( "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_ID", -1 );
                newPlaying = intent.getBooleanExtra( "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_PLAYING", false );
            }
        }
        redrawNoThread ( this, widgetKind, newid, newPlaying, fdraw );
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    /**
     * Releases each kind's images and drops its apWidget, so the next update creates a fresh one
     * whose songID of -1 makes the song count as changed.
     */
    public static void deleteStaticDatas(){
        if ( apw45 != null ) {
            apw45.deleteImgMng();
            apw45 = null;
        }
        if ( apw42a != null ) {
            apw42a.deleteImgMng();
            apw42a = null;
        }
        if ( apw41 != null ) {
            apw41.deleteImgMng();
            apw41 = null;
        }
    }

    public static RemoteViews getRemoteViews45( Context ctx ) {
        return new RemoteViews( ctx.getPackageName(), R.layout.mainwidget45);
    }
    public static RemoteViews getRemoteViews42a( Context ctx ) {
            return new RemoteViews(ctx.getPackageName(), R.layout.mainwidget42a);
    }
    public static RemoteViews getRemoteViews41( Context ctx ) {
        return new RemoteViews( ctx.getPackageName(), R.layout.mainwidget);
    }

    /**
     * Same as redrawNoThread, but the updates run on a background thread and the service stops
     * itself when they finish.
     */
    public void redrawThread( final Context ctx, final int wKind, int newId, boolean newplaying, final boolean fdraw ){
        final int widgetKind = wKind;
        final Context c = ctx;
        final boolean forceDraw = fdraw;

        // The static song state is set on the calling thread before the worker starts, so the
        // updates read the new values.
        id = newId;
        nowPlaying = newplaying;
        if ( id < 0 ){
            id = getLastSongId( ctx );
        }

        new Thread( new Runnable() {
            @Override
            public void run() {
                switch ( widgetKind ){
                    case WIDGET_45:
                        update45( c, forceDraw );
                        break;
                    case WIDGET_42a:
                        update42a( c, forceDraw );
                        break;
                    case WIDGET_41:
                        update41( c, forceDraw );
                         break;
                    case WIDGET_ALL:
                        update45( c, forceDraw );
                        update42a( c, forceDraw );
                        update41( c, forceDraw );
                        break;
                    default:
                        break;
                }
                // stopSelf without a start id stops the service even if another start arrived
                // while the updates ran.
                apWservice.this.stopSelf();
            }
        }).start();
    }
    /**
     * Updates run on the calling thread, and the service stops itself right after, since each
     * start does one redraw. WIDGET_ALL here covers every kind, as in redrawThread.
     */
    public void redrawNoThread( Context ctx, int wKind, int newId, boolean newplaying, boolean fdraw ){
        final int widgetKind = wKind;
        final Context c = ctx;
        final boolean forceDraw = fdraw;

        id = newId;
        nowPlaying = newplaying;
        // A negative id, such as the -1 onStart reads when the song-id extra is missing, falls
        // back to the id stored in envWithGEQ; if that is negative too, drawParams skips the media
        // query.
        if ( id < 0 ){
            id = getLastSongId( ctx );
        }

        switch ( widgetKind ){
            case WIDGET_45:
                update45( c, forceDraw );
                break;
            case WIDGET_42a:
                update42a( c, forceDraw );
                break;
            case WIDGET_41:
                update41( c, forceDraw );
                 break;
            case WIDGET_ALL:
                update45( c, forceDraw );
                update42a( c, forceDraw );
                update41( c, forceDraw );
                break;
            default:
                break;
        }
        apWservice.this.stopSelf();
    }

    public static ComponentName componentNameWidget45( Context ctx ){
        return new ComponentName( ctx,
            mainWidget45.class );
    }
    public static ComponentName componentNameWidget42a( Context ctx ){
        return new ComponentName( ctx,
                mainWidget42a.class );
    }
    public static ComponentName componentNameWidget41( Context ctx ){
        return new ComponentName( ctx,
                mainWidget.class );
    }

    /**
     * One RemoteViews is filled for each widget id in turn and pushed with updateAppWidget;
     * actions recorded for an earlier id stay in it, and drawParams sets the click intents again
     * for each id.
     */
    public void update45( Context ctx, boolean forceDraw ){
        final RemoteViews rv = getRemoteViews45( ctx );
        if ( rv != null ) {
            final ComponentName thisWidget = componentNameWidget45( ctx );
            if (thisWidget != null) {
                final int[] ids = getAppWidgetIds( ctx, thisWidget );

                final AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
                if ( ids != null && manager != null ) {
                    // The 45 slot keeps this kind's art apart from the 42a kind's art in the
                    // manager.
                    if (apw45 == null) {
                        apw45 = new apWidget( ALBUM_ART_W_45, ALBUM_ART_H_45 );
                    }
                    for (int i = 0; i < ids.length; i++) {
                        drawParams(ctx, rv, ids[i], btnId45, drwId45, apw45, apImgMng.BMP_MNG_FOR_WIDGET45, forceDraw );
                        manager.updateAppWidget( ids[i], rv );
                    }
                }
            }
        }
    }
    public void update42a( Context ctx, boolean forceDraw ) {
        final RemoteViews rv = getRemoteViews42a( ctx );
        if ( rv != null ) {
            final ComponentName thisWidget = componentNameWidget42a( ctx );
            if (thisWidget != null) {
                final int[] ids = getAppWidgetIds( ctx, thisWidget );
                final AppWidgetManager manager = AppWidgetManager.getInstance( ctx );
                if ( ids != null && manager != null ) {
                    if ( apw42a == null ) {
                        apw42a = new apWidget( ALBUM_ART_W_42a, ALBUM_ART_H_42a );
                    }

                    for (int i = 0; i < ids.length; i++) {
                        drawParams( ctx, rv, ids[i], btnId42a, drwId42a, apw42a,
                                apImgMng.BMP_MNG_FOR_WIDGET42a, forceDraw );
                        manager.updateAppWidget(ids[i], rv);
                    }
                }
            }
        }
    }
    /**
     * This kind has no art view, so its apWidget gets a 0 by 0 size and slot 0 is never used for
     * decoding.
     */
    public void update41( Context ctx, boolean forceDraw ) {
        final RemoteViews rv = getRemoteViews41( ctx );
        if ( rv != null ) {
            final ComponentName thisWidget = componentNameWidget41( ctx );
            if (thisWidget != null) {
                final int[] ids = getAppWidgetIds( ctx, thisWidget );
                final AppWidgetManager manager = AppWidgetManager.getInstance( ctx );
                if ( ids != null && manager != null ) {
                    if ( apw41 == null ) {
                        apw41 = new apWidget( 0, 0 );
                    }

                    for (int i = 0; i < ids.length; i++) {
                        drawParams( ctx, rv, ids[i], btnId41, drwId41, apw41,
                                0, forceDraw );
                        manager.updateAppWidget(ids[i], rv);
                    }
                }
            }
        }
    }

    public static int getAppWidgetIdsCnt45( Context ctx ){
        return getAppWidgetIdsCnt( ctx, componentNameWidget45( ctx ) );
    }
    public static int getAppWidgetIdsCnt42a( Context ctx ){
        return getAppWidgetIdsCnt( ctx, componentNameWidget42a( ctx ) );
    }
    public static int getAppWidgetIdsCnt41( Context ctx ){
        return getAppWidgetIdsCnt( ctx, componentNameWidget41( ctx ) );
    }
    /**
     * 0 when the component or manager is missing or no widget of that kind is placed.
     */
    private static int getAppWidgetIdsCnt( Context ctx, ComponentName widget ){
        int rtn = 0;
        final AppWidgetManager manager = AppWidgetManager.getInstance( ctx );
        if ( widget != null && manager != null ) {
            final int[] ids = manager.getAppWidgetIds( widget );
            if ( ids != null ) {
                rtn = ids.length;
            }
        }
        return rtn;
    }
    private static int[] getAppWidgetIds( Context ctx, ComponentName widget ){
        int[] ids = null;
        final AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
        if ( widget != null && manager != null ) {
            ids = manager.getAppWidgetIds( widget );
        }
        return ids;
    }

    /**
     * Fills rv for one widget id: click targets first, each skipped where btnIds holds 0, with
     * title, artist and art sharing the ACTION_SONG_WIDGET broadcast; then the song state is
     * compared, stored and drawn.
     */
    private void drawParams( Context context, RemoteViews rv,
        int WidgetId, int[] btnIds, int[] drwIds, apWidget apw, int bmpMngFor, boolean forceDraw ) {
        if ( rv != null && context != null ) {
            if ( btnIds[BTN_ID_PLAY] != 0 ){
                final PendingIntent pendingIntentPlay =
                    apWidget.getBroadcastSub(context, "jp.taldatia.audioplayerwitheqtrial.ACTION_SONG_PLAY", WidgetId);
                if ( pendingIntentPlay != null ) {
                    rv.setOnClickPendingIntent( btnIds[BTN_ID_PLAY], pendingIntentPlay );
                }
            }
            if ( btnIds[BTN_ID_NEXT] != 0 ){
                final PendingIntent pendingIntentNext =
                    apWidget.getBroadcastSub(context, "jp.taldatia.audioplayerwitheqtrial.ACTION_SONG_NEXT", WidgetId);
                if ( pendingIntentNext != null ) {
                    rv.setOnClickPendingIntent(btnIds[BTN_ID_NEXT], pendingIntentNext);
                }
            }
            if ( btnIds[BTN_ID_PREV] != 0 ){
                final PendingIntent pendingIntentPrev =
                    apWidget.getBroadcastSub(context, "jp.taldatia.audioplayerwitheqtrial.ACTION_SONG_PREVIOUS", WidgetId);
                if ( pendingIntentPrev != null ) {
                    rv.setOnClickPendingIntent(btnIds[BTN_ID_PREV], pendingIntentPrev);
                }
            }
            final PendingIntent pendingIntentWidget =
                apWidget.getBroadcastSub(context, "jp.taldatia.audioplayerwitheqtrial.ACTION_SONG_WIDGET", WidgetId);
            if ( pendingIntentWidget != null ){
                if ( btnIds[BTN_ID_TITLE] != 0 ) {
                    rv.setOnClickPendingIntent( btnIds[BTN_ID_TITLE], pendingIntentWidget );
                }
                if ( btnIds[BTN_ID_ARTIST] != 0 ) {
                    rv.setOnClickPendingIntent( btnIds[BTN_ID_ARTIST], pendingIntentWidget );
                }
                if ( btnIds[BTN_ID_ALBUMART] != 0 ) {
                    rv.setOnClickPendingIntent( btnIds[BTN_ID_ALBUMART], pendingIntentWidget );
                }
            }

            // Changes are measured before apw is updated below. With several ids of one kind, the
            // first iteration stores the new id and play flag, so later ids see no change and rely
            // on forceDraw.
            boolean changedID = true;
            if ( apw != null ){
                changedID = !(id == apw.getSongID());
            }

            boolean changedPlay = true;
            if ( apw != null ){
                // XOR is true only when stored and current flags differ, e.g. stored false and
                // nowPlaying true gives true.
                changedPlay = apw.getPlaying() ^ nowPlaying;
            }

            if ( apw != null ){
                apw.setPlaying( nowPlaying );
                // The media store is queried only on a forced draw or a new id, and never for a
                // negative id.
                if ( forceDraw || changedID ){
                    if ( id >= 0 ){
                        apw.getSongName( context, id );
                    }
                }
            }

            // Only the play image depends on state, so next and previous images are set only on a
            // forced draw.
            if (btnIds[BTN_ID_PLAY] != 0){
                if ((forceDraw)||( changedPlay )){
                    rv.setImageViewResource(btnIds[BTN_ID_PLAY], getDrawBtnImgID( BTN_ID_PLAY, drwIds ));
                }
            }
            if (btnIds[BTN_ID_NEXT] != 0) {
                if ( forceDraw ){
                    rv.setImageViewResource(btnIds[BTN_ID_NEXT], getDrawBtnImgID( BTN_ID_NEXT, drwIds ) );
                }
            }
            if (btnIds[BTN_ID_PREV] != 0){
                if ( forceDraw ){
                    rv.setImageViewResource(btnIds[BTN_ID_PREV], getDrawBtnImgID( BTN_ID_PREV, drwIds ));
                }
            }

            if ( apw != null ) {
                if (( forceDraw )||( changedID )){
                    if (btnIds[BTN_ID_TITLE] != 0){
                        rv.setTextViewText(btnIds[BTN_ID_TITLE], apw.getTitle());
                    }
                    if (btnIds[BTN_ID_ARTIST] != 0){
                        rv.setTextViewText(btnIds[BTN_ID_ARTIST], apw.getArtist());
                    }
                    if (btnIds[BTN_ID_ALBUMART] != 0) {
                        final int artNewNum = apw.getAlbumNum();
                        // Art is decoded only on a forced draw; a changed id alone updates the
                        // text and leaves the old art. A null bitmap leaves the art view as it
                        // was.
                        if ( forceDraw ) {
                            final apBitmap bmp = apw.getAlbumArtBitmap(context, artNewNum, bmpMngFor );
                            if ( bmp != null && bmp.img != null ) {
                                rv.setImageViewBitmap(btnIds[BTN_ID_ALBUMART], bmp.img );
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * E.g. play button while nowPlaying is true gives drwIds[0], while paused drwIds[1]; an index
     * other than the three buttons also gets drwIds[1].
     */
    private int getDrawBtnImgID( int btnIdNum, int[] drwIds ){
        int imgId = drwIds[1];

        if ( btnIdNum == BTN_ID_PLAY ){
            if ( nowPlaying ){
                imgId = drwIds[0];
            } else {
                imgId = drwIds[1];
            }
        } else if ( btnIdNum == BTN_ID_NEXT ){
            imgId = drwIds[2];
        } else if ( btnIdNum == BTN_ID_PREV ){
            imgId = drwIds[3];
        }
        return imgId;
    }

    /**
     * Reads the song id stored under envWithGEQ.CurrentSongID, used when a redraw gets a negative
     * id.
     */
    private int getLastSongId( Context ctx ){
        int wId = -1;
        final envWithGEQ envGEQ = new envWithGEQ(
            ctx, envWithGEQ.CurrentSongID);
        if ( envGEQ != null ){
            wId = envGEQ.getSongID();
        }
        return wId;
    }
}
