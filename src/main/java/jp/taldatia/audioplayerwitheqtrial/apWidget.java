/*
 * Holds the displayed state of one home-screen widget kind (song id, artist, title, album number,
 * art file name and play flag) and supplies static helpers that build the intents the widgets and
 * their update service use. getSongName fills the text fields and album number from the media
 * store for a song id. getAlbumArtBitmap then turns the stored album number into a bitmap, asking
 * an apImgMng instance for an already registered image before decoding a new one. The static
 * methods start or stop the player service and the widget service, counting placed widgets so that
 * the player service is stopped only when none remain.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class apWidget {
    private static final int apwFlags = 0;

    /**
     * Target size passed to apBitmap when decoding album art; apWservice builds the 41 kind with 0
     * by 0 and never asks it for art.
     */
    private int albumArtW = 0;
    private int albumArtH = 0;

    /**
     * -1 means no song has been loaded yet; getSongName sets it to the requested id even when the
     * query returns no row.
     */
    private int songID   = -1;
    private int albumNum = 0;
    private String artist = "";
    private String title  = "";

    private String albumart = "";

    private boolean playing = false;

    private apImgMng imgMng = null;
    /**
     * Album number for which albumart was last resolved; -2 is never equal to a media-store album
     * number, so the first getAlbumArtBitmap call always enters the change branch.
     */
    private int albumNumOld = -2;

    apWidget( int w, int h ){
        albumArtW = w;
        albumArtH = h;
        albumNum = 0;
        albumNumOld = -2;
        artist = "";
        title  = "";
        albumart = "";
    }

    public int getSongID(){
        return songID;
    }
    public boolean getPlaying(){
        return playing;
    }
    public void setPlaying( boolean play ){
        playing = play;
    }
    public String getTitle(){
        return title != null ? title : "";
    }
    public String getArtist(){
        return artist != null ? artist : "";
    }
    public int getAlbumNum() {
        return albumNum;
    }

    /**
     * Asks the manager to delete all its images; called from apWservice.deleteStaticDatas just
     * before this object is dropped.
     */
    public void deleteImgMng(){
        if ( imgMng != null ){
            imgMng.delAll();
        }
    }
    /**
     * Returns the bitmap for albumNum in the manager slot named by mngfor, or null if the manager
     * refuses a newly decoded image, so callers must check for null. An image already registered
     * under the art file name, or under R.drawable.album for the default, is returned as is;
     * otherwise a new one is decoded and registered under that key.
     */
    public apBitmap getAlbumArtBitmap( Context ctx, int albumNum, int mngfor ) {
        apBitmap img = null;
        if ( imgMng == null ){
            imgMng = new apImgMng();
        }
        if ( imgMng != null ){
            // Only a positive number resolves a new file name and clears the slot; albumNumOld is
            // updated either way, so a repeated number skips both steps.
            if ( albumNumOld != albumNum ){
                if ( albumNum > 0 ) {
                    imgMng.delMngfor(mngfor);
                    albumart = RowExpand.getAlbumArtName(ctx, albumNum);
                }
                albumNumOld = albumNum;
            }
            boolean found = false;
            if (albumart != null && !albumart.equals("")) {
                img = imgMng.getImg( albumart, mngfor );

                if ( img == null ){
                    // Decodes at the constructor's size, scaled by the stored resize setting.
                    int albumArtresize = getAlbumArtResize( ctx );
                    img = new apBitmap( ctx, albumart, albumArtW, albumArtH, albumArtresize );
                }
                else{
                    found = true;
                }
            }
            // An art file that does not decode falls back to the default image as well.
            if ( img == null || img.img == null ) {
                img = imgMng.getImg( R.drawable.album, mngfor );

                // The slot is cleared before the default image is decoded and registered, so no
                // art from an earlier album is left beside it.
                if ( img == null ){
                    imgMng.delMngfor( mngfor );
                    img = new apBitmap( ctx, R.drawable.album, albumArtW, albumArtH, ctx.getResources(), 1 );
                }
                else{
                    found = true;
                }
            }
            // found marks an image that came from the manager; only images made in this call are
            // registered, so none is added twice.
            if ( img != null ) {
                if ( !found ) {
                    boolean added;
                    if (albumart != null && !albumart.equals("")) {
                        added = imgMng.addBitmap(img, mngfor, albumart);
                    }
                    else {
                        added = imgMng.addBitmap(img, mngfor, R.drawable.album);
                    }
                    // A refused image is recycled and the slot cleared, and null is returned.
                    if ( !added ) {
                        if ( img.img != null ) {
                            img.img.recycle();
                        }
                        img = null;
                        imgMng.delMngfor( mngfor );
                    }
                }
            }
        }
        return img;
    }
    /**
     * Reads the resize setting, defaulting to 2; a stored 0 is also mapped to 2, so 0 and no
     * setting scale alike.
     */
    private int getAlbumArtResize( Context ctx ){
        int wresize = 2;
        envWithGEQ envGEQ = new envWithGEQ( ctx, envWithGEQ.AlbumArtResizeNum );
        if ( envGEQ != null ){
            wresize = envGEQ.getAlbumArtResize();
            if ( wresize == 0 ){
                wresize = 2;
            }
        }
        return wresize;
    }
    /**
     * Queries the media store for the row whose _ID equals id, e.g. selection "_id == 42" for id
     * 42, and copies artist, title and album id into the fields. A negative id changes nothing. If
     * no row matches, the old artist, title and album number stay while songID still takes the new
     * id.
     */
    public void getSongName( Context context, int id ){
        if ( id >= 0 ){
            Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = { MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ALBUM_ID };
            String selection = MediaStore.Audio.AudioColumns._ID + " == " + Long.toString(id);
            Cursor cursor = context.getContentResolver().query (
                    media, projection, selection, null, null);
            if ( cursor != null ){
                if ( cursor.moveToNext() ){
                    artist = Row.strcpy( cursor.getString(0) );
                    title  = Row.strcpy( cursor.getString(1) );
                    albumNum = RowExpand.parseIntFromStr( cursor.getString(2) );
                }
                cursor.close();
            }
            songID = id;
        }
    }
    public static Intent getPlayerServiceIntent( Context context ) {
        Intent srvIntent = null;
        if ( context != null ) {
            srvIntent = new Intent( context, PlayerService.class );
        }
        return srvIntent;
    }
    public static void StartPlayerService( Context context) {
        if ( context != null ) {
            Intent intent = getPlayerServiceIntent( context );
            if ( intent != null ) {
                context.startService( intent );
            }
        }
    }
    /**
     * Sums placed widgets of the three kinds; 0 when context is null.
     */
    public static int getViewWidgetTotalCnt( Context context ){
        int cnt = 0;
        if ( context != null ){
            cnt += apWservice.getAppWidgetIdsCnt45( context );
            cnt += apWservice.getAppWidgetIdsCnt42a( context );
            cnt += apWservice.getAppWidgetIdsCnt41( context );
        }
        return cnt;
    }
    /**
     * Stops the player service only when no widget of any kind is placed, then drops apWservice's
     * cached widget state so the next redraw rebuilds it.
     */
    public static void stopPlayerService( Context context ){
        if ( context != null && getViewWidgetTotalCnt( context ) <= 0 ) {
            Intent i = getPlayerServiceIntent( context );
            if (i != null) {
                context.stopService(i);
            }
            apWservice.deleteStaticDatas();
        }
    }
    /**
     * Without the song parameters, apWservice.onStart keeps the song id and play flag it already
     * holds.
     */
    public static void startWidgetService( Context context, int widgetKind ){
        Intent intent = getWidgetService( context );
        if ( intent != null ){
            start2WidgetService( context, intent, widgetKind );
        }
    }
    public static void startWidgetService( Context context, int widgetKind, int id, boolean playing ) {
        Intent intent = getWidgetService( context );
        if ( intent != null ){
            sndWidgetParam( intent, id, playing );
            start2WidgetService( context, intent, widgetKind );
        }
    }
    private static void start2WidgetService( Context context, Intent intent, int widgetKind ){
        if ( intent != null ){
            intent.putExtra( "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_WIDGET_KIND", widgetKind );

            if ( context != null ) {
                context.startService( intent );
            }
        }
    }
    private static Intent getWidgetService( Context context ){
        Intent i = null;
        if ( context!= null ){
            i = new Intent( context, apWservice.class );
        }
        return i;
    }
    /**
     * The USE flag tells apWservice.onStart to read the song id and play flag from this intent
     * instead of keeping its stored values.
     */
    public static void sndWidgetParam( Intent i, int id, boolean playing ){
        if ( i != null ){
            i.putExtra( "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_USE", true );

            i.putExtra( "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_ID", id );
            i.putExtra( "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_PLAYING", playing );
        }
    }
    /**
     * The widget id doubles as request code, so each widget gets its own PendingIntent; with flags
     * 0 an existing matching PendingIntent is returned unchanged, extras included.
     */
    public static PendingIntent getBroadcastSub( Context c, String act, int WidgetId  ){
        PendingIntent pi = null;

        Intent i = new Intent( act );
        if ( i != null ){
            i.setAction( act );
            // INVALID_APPWIDGET_ID adds no extra, so the receiver then finds no widget id in the
            // intent.
            if ( WidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WidgetId);
            }

            pi = PendingIntent.getBroadcast( c, WidgetId, i, 0 );
        }
        return pi;
    }
    /**
     * Same as getBroadcastSub, but the PendingIntent starts a service.
     */
    public static PendingIntent getServiceSub( Context c, String act, int WidgetId ){
        PendingIntent pi = null;

        Intent i = new Intent( act );
        if ( i != null ){
            i.setAction( act );
            if ( WidgetId != AppWidgetManager.INVALID_APPWIDGET_ID ){
                i.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, WidgetId );
            }

            pi = PendingIntent.getService( c, WidgetId, i, 0 );
        }
        return pi;
    }
}
