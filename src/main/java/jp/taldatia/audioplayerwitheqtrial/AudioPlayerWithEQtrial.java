/*
 * Runs the main screen of a music player with an equalizer. It builds every view in code, binds to
 * PlayerService, and drives playback through broadcasts and calls on IPlayerService. onCreate
 * builds the layout and registers ChangeListReceiver, and onStart binds the service.
 * onServiceConnected waits for onCreate to finish, then threadForSetPlayList loads the song list
 * from MediaStore off the UI thread and swaps it in through handler. While the window has focus
 * the service broadcasts current-song info; getCurSongInfo turns it into flags that
 * drawCurPlayInfo applies on the UI thread. Background loops stop once handler is null.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener, used by the two center arrow buttons, and its own
 * ServiceConnection for PlayerService. Every button, menu item and receiver action ends in
 * execCommand, so that method is the single dispatch point for user commands.
 */
public class AudioPlayerWithEQtrial extends Activity implements View.OnClickListener,ServiceConnection {  
	/**
	 * Settings store filled by getParameters in onCreate. Each change below calls a setter and
	 * then saveParameters. Several paths call getParameters first, so the store is reloaded before
	 * one field is changed and everything is written back.
	 */
	private envWithGEQ envGEQ = null; 
	private boolean playShuffle = false;  
	/**
	 * The decibel range read from settings is sent with every setEqualizerParam call. GEQView is
	 * built with a literal -12 to 12 instead.
	 */
	private double minDecibel = -12.0;
	private double maxDecibel = 12.0;
	/**
	 * MediaStore audio _ID of the current song. -1 means none; it is set to -1 when no SD card is
	 * mounted.
	 */
	private int songID = -1;
	private int backgroundColorType;
	private int maxCurTransparent;
	private int CurTitleColor;
	private int CurShadowColor;
	private int TitleTxtSize;
	private int ArtistTxtSize;
	private int AlbumTxtSize;
	/**
	 * Equalizer mode sent to the service. onCreate raises values of 0 or less to 1 on devices
	 * whose CPU check fails.
	 */
	private int eqMode;
	
    private LinearLayout layout;
    private LinearLayout centerParts;
    private LinearLayout songInfoView,songWakuView;
    private LinearLayout centerCmdView;
	private MenuItem itemColor1,itemColor2;
	private MenuItem itemCenter1,itemCenter2,itemCenter3;
	private MenuItem itemShuffleOn,itemShuffleOff;
    

    /**
     * Command identifiers. Each one is used both as a view id and as a case in execCommand, so the
     * values must stay distinct from each other and from the raw 1000 to 1010 codes used by the
     * player buttons.
     */
    final private int PLAYER_EQ_PRESET = 7;

    final private int PLAYER_EQ_ANALYZER = 65;

    final private int PLAYER_PLAY_BAR = 8;
    final private int PLAYER_PLAY_LIST = 9;
    final private int PLAYER_CURRENT_TIME = 10;
    final private int PLAYER_DURATION_TIME = 11;
    final private int PLAYER_CURRENT_TITLE = 12;
    final private int PLAYER_CURRENT_ARTIST = 13;
    final private int PLAYER_CURRENT_ALBUM = 14;

    final private int MENU_HELP = 15;
    final private int MENU_COLOR = 16;
        final private int MENU_COLOR_GLAY = 17;
        final private int MENU_COLOR_BLACK = 18;
    final private int MENU_EQ_MODE = 19;
    final private int MENU_PROMO = 20;

    final private int GEQ_DIALOG_ON = 32;
    final private int GEQ_DIALOG_OFF = 33;
    /**
     * The inclusive range of ids handed to GEQView for its band bars.
     */
    final private int GEQ_BAR_FIRST = 34;
    final private int GEQ_BAR_LAST = 43;

    final private int MENU_VOLUME = 44;

    final private int MENU_PLAYBACK_LIST = 45;
    final private int MENU_PLAYBACK_CHANGE = 46;
    final private int MENU_PLAYBACK_ARTIST = 47;
    final private int MENU_PLAYBACK_ALBUM = 48;
    final private int MENU_PLAYBACK_EDIT = 49;
    final private int MENU_PLAYBACK_SEARCH = 50;
    final private int MENU_PLAYBACK_ORDER = 51;
    final private int MENU_PLAYBACK_SCROLL_RIGHT = 52;
    final private int MENU_PLAYBACK_SCROLL_LEFT = 53;
    final private int MENU_PLAY_SHUFFLE = 54;
    	final private int MENU_PLAY_SHUFFLE_ON = 55;
    	final private int MENU_PLAY_SHUFFLE_OFF = 56;
    final private int MENU_EXIT = 60;

    final private int MENU_SD_SCAN = 61;
    final private int MENU_HELP_QUALITY = 64;
    final private int ALBUM_ART_LIST = 66;
    
    final private int MENU_CENTER_VIEW = 67;
    	final private int MENU_CENTER_SONG_LIST = 68;
    	final private int MENU_CENTER_SONG_LIST_ART = 69;
    	final private int MENU_CENTER_ALBUM_ART = 70;
    final private int MENU_CENTER_CMD_LEFT = 71;
    final private int MENU_CENTER_CMD_RIGHT = 72;
    
    final private int MENU_ALBUMART_RESIZE = 73;
    
    final private int OTHER_PREFERENCES = 74;
    
    /**
     * Thickness of the light and shadow lines that frame the EQ strip and the playback-list strip.
     * Both strips subtract twice this from their height.
     */
    final private int BORDER_LINE_HEIGHT = 1;
    
    private SeekBar songProgress = null;
    private boolean songProgressTouch = false;
    /**
     * Null until onServiceConnected and again after disconnect, destroy or exit. Every call on it
     * is guarded by a null check and a catch-all, and falls back to a default result.
     */
    private IPlayerService playerInterface = null;
    private boolean isConnected_ = false; 
    private EQListView songListView;
    /**
     * Created first in onCreate and set to null in onDestroy and on the exit command. The wait
     * loop, the list loaders, the toast thread and the timers all test it and stop posting once it
     * is null.
     */
    private Handler handler = null;
    /**
     * Registered in onCreate and unregistered in onDestroy. The field is cleared afterwards so a
     * second unregister cannot happen.
     */
    private ChangeListReceiver clr = null;
	private boolean directOn;
	
	/**
	 * Pixel heights and widths used to divide the screen. centerParts takes whatever height is
	 * left after the player, the playback-list strip, the EQ strip and the title.
	 */
	public final int playerHeight = 104;
	/**
	 * 45 in portrait and 0 in landscape, set before any layout is built.
	 */
	public int playbacklistHeight = 0;
	public final int EQ_BAR_WIDTH = 100;
	public final int EQ_BAR_HEIGHT = 50;
	public final int ACTIVITY_TITLE_HEIGHT = 10;
	public final int PLAYBACKLIST_AREA_HEIGHT = 45;
	public final int GEQ_DIALOG_HEIGHT = 40;
	public final int CENTER_LR_WIDTH = 48;
	public final int GEQ_DIALOG_WIDTH = EQ_BAR_WIDTH;
	public final int GEQ_PARTS_HEIGHT = 136;
	public final int GEQ_PARTS_HEIGHT_MIN = 0;
	private final int HSCROLL_LEFT_POS = 0;
	/**
	 * Scroll offsets the arrow buttons jump to. The right one is larger than the strip's scroll
	 * range, and HorizontalScrollView.scrollTo clamps it to the far end.
	 */
	private final int HSCROLL_RIGHT_POS = 2000;
	
	/**
	 * Center panel mode. 0 shows the song list, 1 shows the list with album art, and 2 shows only
	 * the album art view. The arrow buttons cycle it with wraparound, and it is persisted on each
	 * change.
	 */
	private int centerViewNum = 0;
	private FrameLayout frameParts = null;
	
	private PlayBtnView pbv = null;
	private EQmodeView PresetEQ = null;
	private MyImageButton GEQopen = null;
	private GEQView GEQparts = null;
	private myDrawView2 waveFrame = null;
	private EQWaveView eqwave = null;
	
	private HorizontalScrollView scroll = null;
	private EQmodeView PlaybacklistList = null;
	
	private SongAdapter songAdap = null;
	private ArrayList<Row> coll = null;
	/**
	 * When true, setPlayList reuses coll instead of querying MediaStore again. playbackListSort
	 * sets it after filling the list itself, and ChangeListExec and exit clear it.
	 */
	private boolean NoMakeCollList = false;
	private String eqName,toastText;
	private int eqBarViewColor;
	private int eqBarViewColor2;
	private long eqBarTimerMS;
	private int eqBarDivCnt;
	private boolean eqBarViewStereo,eqBarViewGraphDBenh,eqBarViewBackground,eqBarViewWithSnow;
	private int eqBarViewPosition;
	private geqData presetData = null;
	private boolean isSystem = false;
	private APgeqBarCommand barCmd = null;
	/**
	 * Custom buttons (PlayBtnView, EQmodeView, MyImageButton, MyDrawButton, MyTextButton) report
	 * presses through this object, which forwards the id to execCommand.
	 */
	private APplayerCommand commandObj = new APplayerCommand();

	/**
	 * Positions in milliseconds. startTimeint is where the last play or seek started, CurTimeint
	 * is the current position, CurTimeMax is the song length used to clamp, and Cur2Timeint is the
	 * secondary (loaded) position shown on the seek bar.
	 */
	private int startTimeint = 0;
	private int CurTimeint = 0;
	private int CurTimeMax = 0;
	private int Cur2Timeint = 0;
	private TextView CurTimeTxt = null;
	private TextView DurTimeTxt = null;
	private TextView TitleTxt = null;
	private TextView ArtistTxt = null;
	private TextView AlbumTxt = null;

	/**
	 * Counters for the promotional messages. Each message appears on every third call, at counts
	 * 3, 6, 9 and so on.
	 */
	private final int anotherPlaybackMax = 3;
	private int anotherPlaybackCnt = 0;
	private final int anotherGraphicEQMax = 3;
	private int anotherGraphicEQCnt = 0;
	private boolean graphicEqualizerUse = true;
	
	/**
	 * Arguments handed from showToast to runningToastTrack through fields. The posted runnable
	 * reads whatever values are current when it runs.
	 */
	private     Context             toastCtx;
	private		boolean				forDialog;
	/**
	 * Stores the text and mode, then starts a thread whose only job is to post the display onto
	 * handler. This means it can be called from any thread.
	 */
	private void	showToast( Context context, String text, boolean forDlg ) {
    	toastText = text;
    	toastCtx = context;
    	forDialog = forDlg;
        runningToastTrack threadToast = new runningToastTrack();	// Thread 生成
        threadToast.start();
    }
	//	--------------------------------------------------
	//		runningToast Track
	//	--------------------------------------------------
	class runningToastTrack extends Thread {
	    //	--------------------------
		@Override public void run() {
			if (handler == null) { return; }
			handler.post(new Runnable() {
				//	------------------------------------
				@Override public void run() {
			        // forDialog picks a cancelable AlertDialog with an OK button that does nothing
			        // beyond closing. Otherwise a long Toast is shown with a tinted translucent
			        // background.
			        if (forDialog) {
			            AlertDialog.Builder alertDialogBuilder =
			                new AlertDialog.Builder(toastCtx);
			            alertDialogBuilder.setTitle(R.string.promote_trial_title_str);
			            alertDialogBuilder.setMessage(toastText);
			            alertDialogBuilder.setPositiveButton(
			                "O K",
			                new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialog,
			                                        int which) {
			                        return;
			                    }
			                });
			            alertDialogBuilder.setCancelable(true);
			            AlertDialog alertDialog = alertDialogBuilder.create();
			            alertDialog.show();
			        }
			        else {
			            Toast  t = Toast.makeText(	
			                    	toastCtx, 
			                    	toastText, 
			                    	Toast.LENGTH_LONG );
			            View  v = t.getView();
			            v.setFadingEdgeLength(100);
			            v.setBackgroundColor( Color.argb(192, 64, 64, 128) );
			            t.show();
			        }
				}
			});
		}
	}
    private boolean thisHasFastCPU = true;
    /**
     * Set by onServiceThread once the service is bound and onCreate has finished, and cleared in
     * onStop. threadForSetPlayList polls it before loading the list.
     */
    private volatile boolean onStarted = false;
    /**
     * Counts requests to threadForSetPlayList since the last onStop. onServiceThread starts a load
     * only while it is 0, so repeated connections do not start parallel loads.
     */
    private volatile int startThreadCnt = 0;
	/**
	 * Progress dialog shown from onCreate until the first list load finishes or the after-update
	 * guidance opens. Whoever closes it sets it to null, which also ends the wait thread.
	 */
	private progressDLg startWaitDlg = null;
	private audioForms forms = null;
	/**
	 * Set true as the last step of onCreate. onServiceThread waits for it for up to 600 × 50 ms,
	 * which is 30 s.
	 */
	private boolean inited = false;
	private apImage songArtView = null; 
	private apImgMng imgMng = null;
	/**
	 * Number of setPlayList runs that have started and not yet reached endSetPlayList. Only a run
	 * that brings it to 1 rebuilds the list.
	 */
	private int usingThreadForSetPlayList = 0;
	private boolean eq_use_sharpe_normal = false;
	/**
	 * True when envGEQ reports CPU architecture 7 or higher. When false, playback is stopped
	 * around list rebuilds and restarted afterwards, and the fade and EQ-apply timers tick more
	 * slowly.
	 */
	private boolean GEarm7;
	/**
	 * False here, so setEqualizerParam and stopMusicSong call the service directly instead of
	 * broadcasting.
	 */
	private boolean eq_use_Broadcast = false;

    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // Must exist before startWaitThread: its loop exits immediately while handler is null.
        handler = new Handler();
        envGEQ = new envWithGEQ(this, handler);
        imgMng = new apImgMng();
        startWaitDlg = new progressDLg(this, getString(R.string.activate_start_msg_str), R.drawable.ic_wait );
        startWaitThread();
        // Read before the layout is built, because the playlist and timer code branches on it.
        GEarm7 = envGEQ.getCPUarchitecture() >= 7;
        presetData = new geqData(false);
        
		// タイトル設定
        super.onCreate(savedInstanceState);
        // Must come before setContentView. The custom title layout can only be applied with
        // setFeatureInt after the content view is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        FrameLayout frameMain = new FrameLayout(this);
        frameMain.setLayoutParams( new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT,
        		LinearLayout.LayoutParams.FILL_PARENT) );
        setContentView(frameMain);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        
		// Vertical column holding centerParts, then the playback-list strip in portrait, then the
		// player.
		layout = new LinearLayout(this);
		layout.setBackgroundColor(envConst.MAIN_VIEW_BACKGROUND_COLOR);
		layout.setOrientation(LinearLayout.VERTICAL);
		frameMain.addView(layout);

		// Added to frameMain after layout, so it draws on top of the whole column. It stays
		// invisible until EQWaveView is attached in createEQwaveView.
		waveFrame = new myDrawView2(this, null);
		waveFrame.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT));
		waveFrame.setVisibility(View.INVISIBLE);
        frameMain.addView(waveFrame);

        // Invisible overlay handed to GEQparts as its flick target.
        final myDrawView  screen = new myDrawView(this, null);
        screen.setLayoutParams(new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT,
        		LinearLayout.LayoutParams.FILL_PARENT) );
        screen.setEnableFlags(false);
        screen.setVisibility(View.INVISIBLE);
        frameMain.addView(screen);
		
		{//	パラメータ読み込み
			// All settings are loaded once here. Later code reads the fields, not the store,
			// except where a path reloads on purpose.
			envGEQ.getParameters();	// パラメータ取得

			minDecibel = envGEQ.getMinDecibel();
			maxDecibel = envGEQ.getMaxDecibel();
			songID = envGEQ.getSongID();
			
			eqName = envGEQ.getEqName();
			centerViewNum = envGEQ.getCenterViewNum();
			backgroundColorType = envGEQ.getBackgroundColor();
			maxCurTransparent = envGEQ.getMaxCurTransparent();
			CurTitleColor = envGEQ.getCurTitleColor();
			CurShadowColor = envGEQ.getCurShadowColor();
			TitleTxtSize = envGEQ.getTitleTxtSize();
			ArtistTxtSize = envGEQ.getArtistTxtSize();
			AlbumTxtSize = envGEQ.getAlbumTxtSize();
			eqMode = envGEQ.getEQmode();
			directOn = envGEQ.getEQdirectOn();
			
			eqBarViewColor = envGEQ.getEqBarViewColor();
			eqBarViewColor2 = envGEQ.getEqBarViewColor2();
			eqBarTimerMS = envGEQ.getEqBarTimerMS();
			eqBarDivCnt = envGEQ.getEqBarDivCnt();
			eqBarViewStereo = envGEQ.getEqBarViewStereo();
			eqBarViewGraphDBenh = envGEQ.getEqBarViewGraphDBenh();
			eqBarViewBackground = envGEQ.getEqBarViewBackground();
			eqBarViewPosition = envGEQ.getEqBarViewPosition();
			eqBarViewWithSnow = envGEQ.getEqBarViewWithSnow();
			
			playShuffle = envGEQ.getPlayShuffle();

			eqParamDLg  eqdlg = new eqParamDLg(this, envGEQ);
			// If the fast equalizer mode is not selectable and the saved mode is 0 or less, mode 1
			// is forced and saved, so a slow device never starts in a mode it cannot run.
			thisHasFastCPU = eqdlg.selectableEQmodeBeauty(true) != 0 ? true : false;
			if (!thisHasFastCPU && eqMode <= 0) {
				eqMode = 1;
				envGEQ.setEQmode(eqMode);
				envGEQ.saveParameters();
			}
		}
		if (isOrientPortrate()) {
			playbacklistHeight = PLAYBACKLIST_AREA_HEIGHT;
		}
		
		centerParts = new LinearLayout(this);
		centerPartsSetBackgroundType(backgroundColorType);
		centerParts.setOrientation(LinearLayout.VERTICAL);
		// The center panel gets the display height minus the fixed strips. For example, an
		// 800-pixel portrait display gives 800 − 104 − 45 − 40 − 10 = 601.
		centerParts.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				getWindowManager().getDefaultDisplay().getHeight()-
				playerHeight-playbacklistHeight-GEQ_DIALOG_HEIGHT-
				ACTIVITY_TITLE_HEIGHT) );
        layout.addView(centerParts);
		
		// The EQ strip and GEQ panel are added to centerParts before frameParts, so they sit above
		// the song list.
		createEqualizer(screen);
		// Children stack in add order: song list, album art, song-info box, then the arrow buttons
		// on top.
		frameParts = new FrameLayout(this);
		if (frameParts != null) {
			frameParts.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
		    centerParts.addView(frameParts);
		    
		    createSongListView(frameParts);
		    // Mode 2 shows only album art, so the list is hidden. Other modes hide the art view.
		    if (centerViewNum == 2) {
		    	if (songListView != null) {
		    		songListView.setVisibility(View.INVISIBLE);
		    	}
		    }
		    createAlbumArtView(frameParts);			// Hide
			if (centerViewNum != 2) {
				if (songArtView != null) {
					songArtView.setVisibility(View.INVISIBLE);
				}
			}
			
			createCurrentSongInfoView(frameParts);
			createCenterCmdView(frameParts);
		}
		createPlayer();	// 操作プレイヤー作成
 
		// サービス再開要求
		if (!isConnected_) {
		    // Started as well as bound, so the service can keep playing after the activity
		    // unbinds. onDestroy stops it only when nothing is playing.
		    startService(getPlayerServiceIntent());
		}
		
		// Receiver設定
		clr = new ChangeListReceiver();
		IntentFilter filter = new IntentFilter("jp.taldatia.audioplayerwitheqtrial.ACTION_RELOAD_SONG_LIST");
		filter.addAction("jp.taldatia.audioplayerwitheqtrial.ACTION_MUSIC_SCANNER_FINISHED");
		filter.addAction("jp.taldatia.audioplayerwitheqtrial.ACTION_MUSIC_UNMOUNTED");
		filter.addAction("jp.taldatia.audioplayerwitheqtrial.ACTION_EQMODE_POPUP");
		filter.addAction("jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CURSONG_INFO_BC");
		filter.addAction("jp.taldatia.audioplayerwitheqtrial.ACTION_MAIN_FIRST");
		filter.addAction("jp.taldatia.audioplayerwitheqtrial.ACTION_ALBUM_ART_RESIZE");
		registerReceiver(clr,filter);
		
		// Set last so onServiceThread does not start loading into views that do not exist yet.
		inited = true;
    }
    /**
     * Builds the title, artist and album box anchored bottom-right over the center panel.
     * songWakuView receives the translucent background from setMusicInfoTitlesBkColor; the three
     * texts are faded by setMusicInfoTitlesWithPercent.
     */
    private void  createCurrentSongInfoView( FrameLayout frameParts ) {
    	// ----
		songInfoView = new LinearLayout(this);
		songInfoView.setPadding(0, 0, 0, 0);
		songInfoView.setOrientation(LinearLayout.VERTICAL);
		songInfoView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		songInfoView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		frameParts.addView(songInfoView);
		// ----
		songWakuView = new LinearLayout(this);
		songWakuView.setPadding(5, 5, 5, 5);
		songWakuView.setOrientation(LinearLayout.VERTICAL);
		songWakuView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		songWakuView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		songInfoView.addView(songWakuView);
		// ----
		LinearLayout songWakuView2 = new LinearLayout(this);
		songWakuView2.setPadding(0, 0, 0, 0);
		songWakuView2.setOrientation(LinearLayout.VERTICAL);
		songWakuView2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		songWakuView.addView(songWakuView2);
		// ----
		TitleTxt   = makeText(PLAYER_CURRENT_TITLE,  TitleTxtSize, "");
		songWakuView2.addView(TitleTxt);
		ArtistTxt  = makeText(PLAYER_CURRENT_ARTIST, ArtistTxtSize, "");
		songWakuView2.addView(ArtistTxt);
		AlbumTxt   = makeText(PLAYER_CURRENT_ALBUM,  AlbumTxtSize, "");
		songWakuView2.addView(AlbumTxt);
		// ----
    }
	/**
	 * Needs playerInterface, so it is called only after the service is bound. The view starts
	 * disabled, and setSamplingBarUse turns it on later.
	 */
	private void createEQwaveView() {
		if (waveFrame != null) {
	        eqwave = new EQWaveView(playerInterface, handler);
	        if (eqwave != null) {
	        	eqwave.setLinkView(waveFrame);
	        	waveFrame.setChildDraw(eqwave);
	        }
	        setSamplingBarUse(false);
		}
	}
	/**
	 * Shows the wait dialog and starts a thread that only sleeps in 10 ms steps until startWaitDlg
	 * or handler becomes null. The thread never closes the dialog; other code does that.
	 */
	private void  startWaitThread() {
    	if (startWaitDlg != null) {
    		startWaitDlg.show();
	    	new Thread(new Runnable(){
	    		@Override
	    		public void run(){
	    			while (startWaitDlg != null && handler != null) {
	    				try { Thread.sleep( 10, 0); } catch (InterruptedException e) {}
	    			}
	    		};
	    	}).start();
    	}
	}
	/**
	 * Counts the request first so onServiceThread will not request again. A background thread is
	 * started only when no setPlayList run is in progress.
	 */
	private void threadForSetPlayList() {
		startThreadCnt++;
		if (usingThreadForSetPlayList == 0) {
	    	new Thread(new Runnable(){
	    		@Override
	    		public void run(){
	    			// Polls every 50 ms until the activity has started, the service is bound and
	    			// its native engine reports started. It gives up silently if handler becomes
	    			// null.
	    			try { Thread.sleep(50, 0); } catch (InterruptedException e) {}
	    			while (!onStarted || playerInterface == null||
	    					!getJniStarted() ) {
	    				if (handler == null) { return; }
	    				try { Thread.sleep(50, 0); } catch (InterruptedException e) {}
	    			}
				    if (handler != null) {
				    	// Runs on this background thread because setPlayList may block in
				    	// MediaStore queries and retry sleeps. It posts its own UI work.
				    	setPlayList(backgroundColorType);
				    	// Queued after setPlayList's own posts, so the wave view is created and
				    	// the wait dialog closed only after the new list is on screen.
				    	handler.post(new Runnable(){
				    		@Override
				    		public void run(){
						    	createEQwaveView();
								setSamplingBarUse(nowPlayingSongInService());
								
						    	if (startWaitDlg != null) {
						    		startWaitDlg.stop();
						    		startWaitDlg = null;
						    	}
				    		}
				    	});
					}
	    		}
	    	}).start();
		}
	}
	/**
	 * Returns false when unbound or when the remote call throws.
	 */
	private boolean getJniStarted() {
		boolean rtn = false;
		try { 
			if (playerInterface != null) {
				rtn = playerInterface.getJniStarted();
			}
		} catch(Exception e) {
		}
		return rtn;
	}
    /**
     * Runs on the ACTION_MAIN_FIRST broadcast. On the first start after a version change it closes
     * the wait dialog and opens the quality guidance.
     */
    private void execFirstAfterUpdate() {
    	if (isFirstAfterUpdate()) {
	    	if (startWaitDlg != null) {
	    		startWaitDlg.stop();
	    		startWaitDlg = null;
	    	}
			execCommand(MENU_HELP_QUALITY);	// 品質ガイダンスの表示
    	}
    }
    /**
     * Returns true when the stored version string is missing or differs from ap_version, and
     * stores the current one. For example, stored null gives true and saves the version, so the
     * next call returns false.
     */
    private boolean isFirstAfterUpdate() {
    	boolean rtn = true;
		String  oldVer = envGEQ.getMainActivityVerStr();
		String  nowVer = getString(R.string.ap_version);
		if (oldVer != null && oldVer.equals(nowVer)) {
			rtn = false;
		}
		else {
			envGEQ.setMainActivityVerStr(nowVer);
			envGEQ.saveParameters();		// オブジェクトのパラメータ記憶
		}
		return rtn;
    }
	/**
	 * Two transparent arrow buttons over the center panel. A left cell as wide as the display
	 * minus 48 holds the left arrow at its left edge, and a 48-pixel right cell holds the right
	 * arrow; a 480-pixel display gives 432 + 48. Clicks reach onClick and then execCommand.
	 */
	private void  createCenterCmdView( FrameLayout frameParts ) {
    	// ----
		centerCmdView = new LinearLayout(this);
		centerCmdView.setOrientation(LinearLayout.HORIZONTAL);
		centerCmdView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		centerCmdView.setPadding(0, 0, 0, 0);
		frameParts.addView(centerCmdView);
		// ----
		LinearLayout  ll1 = new LinearLayout(this);
		ll1.setPadding(0,0,0,0);
		ll1.setOrientation(LinearLayout.HORIZONTAL);
		ll1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		ll1.setLayoutParams(new LinearLayout.LayoutParams(
				getWindowManager().getDefaultDisplay().getWidth()-CENTER_LR_WIDTH,
				LinearLayout.LayoutParams.FILL_PARENT));
		centerCmdView.addView(ll1);
		ImageButton im1 = new ImageButton(this);
		im1.setId(MENU_CENTER_CMD_LEFT);
		im1.setImageResource(R.drawable.center_left);
		im1.setLayoutParams(new LinearLayout.LayoutParams(
				CENTER_LR_WIDTH,
				CENTER_LR_WIDTH));
		im1.setBackgroundColor(Color.argb(0,0,0,0));
		im1.setOnClickListener(this);
		ll1.addView(im1);

		// ----
		LinearLayout  ll2 = new LinearLayout(this);
		ll2.setPadding(0,0,0,0);
		ll2.setOrientation(LinearLayout.HORIZONTAL);
		ll2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		ll2.setLayoutParams(new LinearLayout.LayoutParams(
				CENTER_LR_WIDTH,
				LinearLayout.LayoutParams.FILL_PARENT));
		centerCmdView.addView(ll2);
		ImageButton im2 = new ImageButton(this);
		im2.setId(MENU_CENTER_CMD_RIGHT);
		im2.setImageResource(R.drawable.center_right);
		im2.setLayoutParams(new LinearLayout.LayoutParams(
				CENTER_LR_WIDTH,
				CENTER_LR_WIDTH));
		
		im2.setBackgroundColor(Color.argb(0,0,0,0));
		im2.setOnClickListener(this);
		ll2.addView(im2);
		// ----
		frameChangeBkColorType(backgroundColorType);
    }
    /**
     * Album art view sized from the saved resize setting. It shows a default drawable until
     * setAlbumArt loads the art of the current song.
     */
    private void  createAlbumArtView( FrameLayout frameParts ) {
	   	// ----
   		songArtView = new apImage(this, imgMng);
		songArtView.setId(ALBUM_ART_LIST);
		songArtView.setResize(envGEQ.getAlbumArtResize());
		setLLParamsW(songArtView);
		frameParts.addView(songArtView);
	   	// ----
		frameChangeBkColorType(backgroundColorType);
		songArtView.setResource(R.drawable.album, true, 1);
    }
    
	/**
	 * The list uses single choice and fast scroll. Item clicks go to onItemSelectRtn with
	 * PLAYER_PLAY_LIST as the source id, not the row id.
	 */
	private void  createSongListView( FrameLayout frameParts ) {
		songListView = new EQListView(this);
		songListView.setId(PLAYER_PLAY_LIST);
		songListView.setFastScrollEnabled(true);
		songListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		songListView.setUseAlbumArt(centerViewNum==1);
		setLLParamsW(songListView);
		frameParts.addView(songListView);

		songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
				onItemSelectRtn( parent,view,position,PLAYER_PLAY_LIST );
			}
		});
		songListView.setOnScrollListener(new AbsListView.OnScrollListener(){
	        /**
			 * いくつかのViewがリスト内で表示されるときに呼び出されるメソッド<br>
			 */
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	            // Nothing
	        }
	        /**
			 * リストのスクロール状態が変化したときに呼び出されるメソッド<br>
			 */
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	            // While flinging or dragging, the adapter is marked busy. When scrolling goes
	            // idle, busy is cleared and the data is invalidated so the visible rows are
	            // rebuilt once.
	            switch(scrollState) {
		        case SCROLL_STATE_FLING:
		        case SCROLL_STATE_TOUCH_SCROLL:
		            if (songAdap != null) {
		            	songAdap.setBusy(true);
		            }
		            break;
		        case SCROLL_STATE_IDLE:
		            if (songAdap != null) {
		            	songAdap.setBusy(false);
		            	songAdap.notifyDataSetInvalidated();
		            }
		            break;
		        default:
		            break;
	            }
	        }
	    });
	}

	/**
	 * Builds the 40-pixel EQ strip: a 1-pixel light line, a 38-pixel button row and a 1-pixel
	 * shadow line. The row holds the preset selector, the GEQ toggle and the analyzer button. The
	 * GEQ bar panel is added below the strip in centerParts.
	 */
	private void createEqualizer(myDrawView screen) {
		LinearLayout EQparts = new LinearLayout(this);
		EQparts.setOrientation(LinearLayout.VERTICAL);
		EQparts.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				GEQ_DIALOG_HEIGHT));
		EQparts.setBackgroundColor(envConst.PEQ_VIEW_BACKGROUND_COLOR);
		EQparts.setPadding(0, 0, 0, 0);
		centerParts.addView(EQparts);
		//−−  -----------------------------------------------------------------------
		LinearLayout  border = new LinearLayout(this);
		border.setBackgroundColor(envConst.PANEL_LINE_LIGHT_COLOR);
		border.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				BORDER_LINE_HEIGHT));
		EQparts.addView(border);
		//−−  -----------------------------------------------------------------------
		LinearLayout buttonArea = new LinearLayout(this);
		buttonArea.setOrientation(LinearLayout.HORIZONTAL);
           buttonArea.setPadding(5, 5, 5, 3);
		buttonArea.setBackgroundColor(envConst.PEQ_VIEW_BACKGROUND_COLOR);
		buttonArea.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				GEQ_DIALOG_HEIGHT-(BORDER_LINE_HEIGHT*2)));
		EQparts.addView(buttonArea);
		
		border = new LinearLayout(this);
		border.setBackgroundColor(envConst.PANEL_LINE_SHADOW_COLOR);
		border.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				BORDER_LINE_HEIGHT));
		EQparts.addView(border);
		//−−  ---------------------------------
		int w = getWindowManager().getDefaultDisplay().getWidth()-
			   (GEQ_DIALOG_HEIGHT+5)*(graphicEqualizerUse ? 2 : 1)-5;
		isSystem = presetData.isSystemFromPresetEQ(eqName);
		// A saved name that is not a system preset is replaced by preset 0 when the screen is
		// built.
		if (!isSystem) {
			eqName = presetData.getStrFromPresetEQ(0);
		}
		// Buttons are 28 pixels tall, leaving padding inside the 38-pixel row.
		final  int  EQ_PARTS_HEIGHT = GEQ_DIALOG_HEIGHT - 12;
		PresetEQ = new EQmodeView(this, w, EQ_PARTS_HEIGHT, eqName, commandObj );
		PresetEQ.setId(PLAYER_EQ_PRESET);
		buttonArea.addView(PresetEQ);

		if (graphicEqualizerUse) {
	        GEQopen = new MyImageButton(this, commandObj, 5, EQ_PARTS_HEIGHT, 
					R.drawable.equalizer, Color.argb(255, 255, 255, 255), true);
			// The id encodes the next action: an open panel gets GEQ_DIALOG_OFF so a press closes
			// it, and the other way round. execCommand swaps the id on each press.
			GEQopen.setId(envGEQ.getEQopenGEQ() ? GEQ_DIALOG_OFF : GEQ_DIALOG_ON);
			buttonArea.addView(GEQopen);
			// ----
			barCmd = new APgeqBarCommand();

			GEQparts = new GEQView(this, envGEQ.getEQopenGEQ(), 
					getWindowManager().getDefaultDisplay().getWidth(), 
					0, GEQ_PARTS_HEIGHT, GEQ_BAR_FIRST, GEQ_BAR_LAST, 
					-12.0, 12.0, 
					envGEQ.getDivideCnt(), 
					envGEQ.getHzs(), directOn,
					barCmd);
			GEQparts.setFlickMainView(screen);
			// Loads the bar positions from the preset selected by eqName.
			geqBarReset();

			centerParts.addView(GEQparts);
		}
		{
			MyImageButton  button2 = new MyImageButton(this, commandObj, 5, EQ_PARTS_HEIGHT, 
					R.drawable.analyzer, Color.argb(255, 255, 255, 255), true);
			button2.setId(PLAYER_EQ_ANALYZER);
			buttonArea.addView(button2);
		}
	}

	/**
	 * In portrait the playback-list strip is added first. Below it goes a fixed-height frame that
	 * stacks the play buttons, the time texts and the seek bar over each other.
	 */
	private void  createPlayer() {
		final int  width = getWindowManager().getDefaultDisplay().getWidth();
		if (isOrientPortrate()) {
			createPlaybackListArea(layout,width);
		}
	// ----
		FrameLayout layoutPlayer = new FrameLayout(this);
		layoutPlayer.setLayoutParams(new LinearLayout.LayoutParams(
				width,
				playerHeight));
        layout.addView(layoutPlayer);
	//−−  ---------------------------------
		pbv = new PlayBtnView(
									this, handler, width, playerHeight,
									commandObj,
									false,
									playShuffle,
									0);
		 // During onCreate the service is not yet bound, so getPlayerNum gives 0 and the play
		 // image is used. Later updates come from setButtonLabelForStartAndPause.
		 createPlayButtons(pbv);
	    layoutPlayer.addView(pbv);

	//−−  -----------------------------------
		final int seekBarHeight = 18;
		//----
		final  int  width1 = 260;
		LinearLayout  layoutWakuTxt = new LinearLayout(this);
		layoutWakuTxt.setLayoutParams(new LinearLayout.LayoutParams(
				width1,
				playerHeight));
		layoutWakuTxt.setGravity(Gravity.BOTTOM);
		layoutWakuTxt.setOrientation(LinearLayout.HORIZONTAL);
		layoutWakuTxt.setPadding(0, 3, 0, 5);
		//- ------------------
	    CurTimeTxt = createTimerTxt(layoutWakuTxt, 50, PLAYER_CURRENT_TIME, -1, Gravity.LEFT);
	    CurTimeTxt = createTimerTxt(layoutWakuTxt, width1-50, PLAYER_CURRENT_TIME, 0, Gravity.LEFT);
	    DurTimeTxt = createTimerTxt(layoutWakuTxt, width1, PLAYER_DURATION_TIME, 3600, Gravity.RIGHT);
	    //- ------------------
	    layoutPlayer.addView(layoutWakuTxt);

	//−−  -----------------------------------
		LinearLayout layoutSeek = new LinearLayout(this);
		layoutSeek.setOrientation(LinearLayout.VERTICAL);
		layoutSeek.setPadding(5, 3, 5, 3);

	    // Maximum of 300 000 ms until a real duration arrives.
	    songProgress = makeSeekBar(PLAYER_PLAY_BAR, 0, 300*1000);
	    songProgress.setLayoutParams(new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.FILL_PARENT,
				seekBarHeight));
	    songProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromTouch) {
				// Only user changes matter here. Progress set by code has fromTouch false and is
				// ignored.
				soundBarChanged( progress, fromTouch, false );
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				// Marks a drag in progress, so getCurSongInfo stops overwriting the bar and the
				// button until the finger lifts.
				songProgressTouch = true;
				int pos = seekBar.getProgress();
				soundBarChanged( pos, true, false );
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				int pos = seekBar.getProgress();
				// Releasing the bar seeks to the chosen position. The touch flag is cleared only
				// after the seek is sent.
				soundBarChanged( pos, true, true );
				songProgressTouch = false;
			}
		});
	    layoutSeek.addView(songProgress);
	    layoutPlayer.addView(layoutSeek);
	}
	/**
	 * Any orientation other than landscape, including square or undefined, counts as portrait.
	 */
	private boolean isOrientPortrate() {
	    int orientation = getResources().getConfiguration().orientation;
	    boolean rtn = false;
	    if (orientation != Configuration.ORIENTATION_LANDSCAPE){
	    	rtn = true;
	    }
	    return rtn;
	}
	/**
	 * Builds the horizontally scrolling command strip. Its content row is twice the display width,
	 * and the two arrow buttons jump to either end. The initial scroll offset comes from settings.
	 * Scroll height is 45 − 2 = 43, and buttons are 6 pixels shorter.
	 */
	private void createPlaybackListArea(LinearLayout parent, int width) {
		LinearLayout PBLparts = new LinearLayout(this);
		PBLparts.setOrientation(LinearLayout.VERTICAL);
		PBLparts.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				playbacklistHeight));
		PBLparts.setBackgroundColor(envConst.MAIN_VIEW_BACKGROUND_COLOR);
		PBLparts.setPadding(0, 0, 0, 0);
		parent.addView(PBLparts);
		//−−  -----------------------------------------------------------------------
			LinearLayout  border = new LinearLayout(this);
			border.setBackgroundColor(envConst.PANEL_LINE_LIGHT_COLOR);
			border.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					BORDER_LINE_HEIGHT));
			PBLparts.addView(border);
		//−−  -----------------------------------------------------------------------
			final int scrollViewHeigh = playbacklistHeight-BORDER_LINE_HEIGHT*2;
			final int buttonHeigh = scrollViewHeigh-6;
			scroll = new HorizontalScrollView(this);
			scroll.setHorizontalScrollBarEnabled(false);
			scroll.setLayoutParams(new LinearLayout.LayoutParams(
					width,
					scrollViewHeigh));
			PBLparts.addView(scroll);
		//−−  -----------------------------------------------------------------------
			border = new LinearLayout(this);
			border.setBackgroundColor(envConst.PANEL_LINE_SHADOW_COLOR);
			border.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					BORDER_LINE_HEIGHT));
			PBLparts.addView(border);
		//−−  ---------------------------------
		LinearLayout buttonArea = new LinearLayout(this);
		buttonArea.setOrientation(LinearLayout.HORIZONTAL);
           buttonArea.setPadding(5, 3, 5, 3);
		buttonArea.setMinimumWidth(width * 2);
		buttonArea.setLayoutParams(new LinearLayout.LayoutParams(
				width*2,
				scrollViewHeigh));
		scroll.addView(buttonArea);
		//−−  ---------------------------------
		int w = getWindowManager().getDefaultDisplay().getWidth()-45-15;
		PlaybacklistList = new EQmodeView(this, w, buttonHeigh, getCurPlaybackListName(), commandObj,
				R.drawable.eq_preset_back2, envConst.MAIN_VIEW_BACKGROUND_COLOR, 
				Color.rgb(48, 48, 48)  //polygonColor
				);
		PlaybacklistList.setId(MENU_PLAYBACK_CHANGE);
		buttonArea.addView(PlaybacklistList);

			// A narrow spacer between the list selector and the arrow buttons.
			MyDrawButton  space1 = new MyDrawButton(this, commandObj, 
					2, 0, 
					Color.argb(255, 255, 255, 255), 
					envConst.MAIN_VIEW_BACKGROUND_COLOR, Color.rgb(0,0,0), false );
			buttonArea.addView(space1);
			
			MyDrawButton  button1 = new MyDrawButton(this, commandObj, 
					buttonHeigh, 1, 
					Color.argb(255, 255, 255, 255), 
					envConst.MAIN_VIEW_BACKGROUND_COLOR, Color.rgb(0,0,0), true );
			button1.setId(MENU_PLAYBACK_SCROLL_RIGHT);
			buttonArea.addView(button1);

			MyDrawButton  button2 = new MyDrawButton(this, commandObj, 
					buttonHeigh, 2, 
					Color.argb(255, 255, 255, 255), 
					envConst.MAIN_VIEW_BACKGROUND_COLOR, Color.rgb(0,0,0), true );
			button2.setId(MENU_PLAYBACK_SCROLL_LEFT);
			buttonArea.addView(button2);
			// Grey labels mark the commands that execCommand answers only with a promotional
			// message (artist, album, search). Edit and order are white.
			addPlaybackListAreaTextButton2(buttonArea,buttonHeigh,MENU_PLAYBACK_ARTIST,R.string.menu_list_artist_str);
			addPlaybackListAreaTextButton2(buttonArea,buttonHeigh,MENU_PLAYBACK_ALBUM,R.string.menu_list_album_str);
			addPlaybackListAreaTextButton(buttonArea,buttonHeigh,MENU_PLAYBACK_EDIT,R.string.menu_list_edit_str);
			addPlaybackListAreaTextButton2(buttonArea,buttonHeigh,MENU_PLAYBACK_SEARCH,R.string.menu_list_search_str);
			addPlaybackListAreaTextButton(buttonArea,buttonHeigh,MENU_PLAYBACK_ORDER,R.string.menu_list_order_str);
			    
			scroll.smoothScrollTo(envGEQ.getPlaybackListAreaX(), 0);
	}
	private void addPlaybackListAreaTextButton(LinearLayout buttonArea, int buttonHeigh, int cmdID, int textResID) {
		addPlaybackListAreaTextButtonSub(buttonArea,buttonHeigh,cmdID,textResID,Color.argb(255, 255, 255, 255));
	}
	private void addPlaybackListAreaTextButton2(LinearLayout buttonArea, int buttonHeigh, int cmdID, int textResID) {
		addPlaybackListAreaTextButtonSub(buttonArea,buttonHeigh,cmdID,textResID,Color.argb(255, 128, 128, 128));
	}
	private void addPlaybackListAreaTextButtonSub(LinearLayout buttonArea, int buttonHeigh, int cmdID, int textResID, int tColor) {
		MyTextButton  tbutton1 = new MyTextButton(this, commandObj,
			5, buttonHeigh, 1, this.getString(textResID), null,
			tColor,
			envConst.MAIN_VIEW_BACKGROUND_COLOR, 
			Color.rgb(0,0,0), true );
		if (tbutton1 != null) {
			tbutton1.setId(cmdID);
			buttonArea.addView(tbutton1);
		}
	}
	
	/**
	 * Button slot 0 carries id 1000 with play images, or 1001 with pause images, depending on the
	 * service's player number.
	 */
	private void createPlayButtons(PlayBtnView pbv) {
		if (getPlayerNum() == 0) {
			pbv.setParamUpDwn(0, 1000,
				R.drawable.btn_play_blue2, R.drawable.btn_play_orange);
		}
		else {
			pbv.setParamUpDwn(0, 1001,
				R.drawable.btn_pause_blue2, R.drawable.btn_pause_orange);
		}
	}
	/**
	 * Wraps the text in a cell half the given width with fixed padding. The width argument is
	 * therefore twice the cell width.
	 */
	private TextView  createTimerTxt( LinearLayout layoutWakuTxt,
									  int width,
									  int id,
									  int defTime,
									  int gravity ) {
		LinearLayout  layoutTxt1 = new LinearLayout(this);
		layoutTxt1.setLayoutParams(new LinearLayout.LayoutParams(
				width/2,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layoutTxt1.setOrientation(LinearLayout.HORIZONTAL);
		layoutTxt1.setGravity(gravity);
		layoutTxt1.setPadding(2, 0, 12, 0);
		layoutWakuTxt.addView(layoutTxt1);
		//ここに追加  --------------
		TextView otxt = makeTimeText(id, defTime);
		layoutTxt1.addView(otxt);
		
		return otxt;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Resumes the service's current-song broadcasts and asks for one at once, so the screen is
		// not stale after returning.
		startSongTimer(true);
	}

	@Override
	public void onDestroy() {
		// Cleared first so every background loop and timer stops posting into a destroyed
		// activity.
		handler = null;
		stopTouchThread();
		setSamplingBarUse(false);
		if (eqwave != null) {
			eqwave.end();
			eqwave = null;
		}
    	if (startWaitDlg != null) {
    		startWaitDlg.stop();
    		startWaitDlg = null;
    	}
		if (clr != null) {
			unregisterReceiver(clr);
			clr = null;
		}
		// All rows from one MediaStore load share the CursorMng created in getAllPlayList, so
		// closing it through row 0 closes it for the whole list.
		if (coll != null && coll.size()>0) {
			Row r = coll.get(0);
			if (r != null && r.curm != null) {
				r.curm.close();
			}
		}
        super.onDestroy();
        if (playerInterface != null) {
        	// Service終了
        	if (!nowPlayingSongInService()) {
	        	stopService(getPlayerServiceIntent());
        	}
            unbindService(this);
        }
        playerInterface = null;
        forms = null;
        inited = false;
        if( imgMng != null ) {
        	imgMng.delAll();
        }
	}
	@Override
	public void  onStop(){
		// Stops the info broadcasts. Clearing onStarted and the counter makes the next service
		// connection start a fresh list load.
		stopSongTimer();
		onStarted = false;
		startThreadCnt = 0;
		super.onStop();
	}
	/**
	 * False when unbound or when the remote call throws.
	 */
	private boolean nowPlayingSongInService() {
    	boolean rtn = false;
    	try { 
    		if (playerInterface != null) {
    			rtn = playerInterface.nowPlayingSong();
    		}
    	} catch(Exception e) {
    	}
    	return rtn;
	}
	/**
	 * During a drag the current-time text follows the thumb in whole seconds; for example,
	 * progress 65 400 shows 65 seconds. Only on release (stoped) is a seek sent.
	 */
	private void  soundBarChanged( int progress, boolean fromTouch, boolean stoped ) {
		if (fromTouch) {
			CurTimeint = progress;
			setTimeText(CurTimeTxt, CurTimeint/1000);
			if (stoped) {
				// 再設定
				resetPlaybackPos(progress);
			}
		}
	}
	/**
	 * A release on the position where the last play or seek started sends nothing.
	 */
	private void  resetPlaybackPos(int progress) {
		if (startTimeint != progress) {
			resetPosMusicSongID(progress);
		}
	}
	/**
	 * The wave view is drawn only when requested and eqBarViewColor is not 3. All drawing settings
	 * are copied in before it is enabled; otherwise it is just disabled.
	 */
	private void setSamplingBarUse(boolean wantToUse) {
		if (eqwave != null) {
			boolean makeWaveViewCur = false;
			makeWaveViewCur = wantToUse && eqBarViewColor != 3;
			if (makeWaveViewCur) {
				eqwave.setDrawingTimerMS(eqBarTimerMS);
				eqwave.setDrawingWavesDivCnt(eqBarDivCnt);
				eqwave.setDrawingForStereo(eqBarViewStereo);
				eqwave.setDrawingForBackground(eqBarViewBackground);
				eqwave.setDrawingPosition(eqBarViewPosition);
				eqwave.setDrawingColor(eqBarViewColor);
				eqwave.setDrawingColor2(eqBarViewColor2);
				eqwave.setDrawingWithSnow(eqBarViewWithSnow);
			}
			eqwave.setEnableFlags(makeWaveViewCur);
		}
	}
	/**
	 * Looks up the preset index for eqName, refreshes isSystem, and moves the GEQ bars to that
	 * preset's stored values.
	 */
	private void  geqBarReset() {
		if (graphicEqualizerUse && GEQparts != null) {
			int eqNum = presetData.getNumFromPresetEQ(eqName);
			isSystem = presetData.isSystemFromPresetEQ(eqName);
			double[]  vals = presetData.GEQpresetValues[eqNum];
			GEQparts.geqBarsSetValues(vals);
		}
	}
	/**
	 * With broadcasting off, the call passes the decibel range, band count, band frequencies from
	 * settings and the values. The broadcast branch carries no values.
	 */
	private void  setEqualizerParam(long divideCnt, double[] values) {
		if (eq_use_Broadcast) {
			WithEQsendBroadcast(this, 
					"jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_SET_EQ_PARAM",
					false, -1, 0, false );
		}
		else {
    		try { 
    			if (playerInterface != null) {
    				playerInterface.setEqualizerParam(minDecibel, maxDecibel, 
    						divideCnt,
    						envGEQ.getHzs(), values); 
    			}
    		} catch(Exception e) {
    		}
		}
	}
	private void stopMusicSong() {
		if (eq_use_Broadcast) {
			WithEQsendBroadcast(this, "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_STOP", false, -1, 0, false );
		}
		else {
	    	try { 
	    		if (playerInterface != null) {
	    			playerInterface.stopSongCur();
	    		}
	    	} catch(Exception e) {
	    	}
		}
    }
    /**
     * Returns the song id at a list position, or −1 for a missing adapter, an out-of-range
     * position or an empty row.
     */
    private int getSongIDfromAdapterListNum( SongAdapter songAdap, int position ) {
    	int  songid = -1;
    	int  i = (songAdap != null ? songAdap.getCount() : 0);
		if (position >= 0 && position < i) {
			Row  r = songAdap.getItem(position);
			if (r != null) {
				songid = r.getID();
			}
		}
    	return( songid );
    }
    /**
     * Linear search for the first row with the id. Returns −1 when none matches or the adapter is
     * null.
     */
    private int getSongNumfromAdapterListID( SongAdapter songAdap, int songId ) {
    	int  songnum = -1;
    	int  n = (songAdap != null ? songAdap.getCount() : 0);
		for( int i = 0;i < n;i++) {
			Row  r = songAdap.getItem(i);
			if (r != null) {
				if (songId == r.getID()) {
					songnum = i;
					break;
				}
			}
		}
		return( songnum );
    }
	/**
	 * Shown as a Toast on every third call.
	 */
	private void  showToast_PromoteAutoNextPlayback() {
		anotherPlaybackCnt++;
		if (anotherPlaybackCnt%anotherPlaybackMax == 0) {
	    	showToast(	this, this.getString(R.string.promote_auto_next_playback_str), 
			    		false );
		}
	}
	/**
	 * Shown as a dialog on every third call.
	 */
	private void  showToast_PromoteGraphicEQ() {
		anotherGraphicEQCnt++;
		if (anotherGraphicEQCnt%anotherGraphicEQMax == 0) {
	    	showToast(	this, this.getString(R.string.promote_graphic_eq_str), 
			    		true );
		}
	}
	private void  showToast_PromotePaidOnlyHave() {
		showToast( this, this.getString(R.string.promote_paid_only_str), 
	    	false );
	}
	private void  showToast_PromotePlatinumOnlyHave(boolean forDlg) {
		showToast( this, this.getString(R.string.promote_platinum_only_str), 
	    	forDlg );
	}
    
    private void  onItemSelectRtn( AdapterView<?> parent,
    					           View view,
    					           int position,
    						       long id  ) {
    	// id here is the source tag passed by the list's click listener.
    	if (id == PLAYER_PLAY_LIST) {
			if (position >= 0) {
				showToast_PromoteAutoNextPlayback();
		    	// 停止
				stopTouchThread();
				// Stops the title fade, then restarts playback of the tapped song from position 0.
				int  songId = getSongIDfromAdapterListNum( songAdap, position );
				reStartMusicSongID( songId );
			}
    	}
    }
	/**
	 * Ends one setPlayList run on the UI thread. If more runs were counted meanwhile, the list is
	 * redrawn and the counter reset to 0. Then it restarts the info broadcasts and, when asked,
	 * finds the saved song in the new list.
	 */
	private void  endSetPlayList(ArrayList<Row> coll, boolean useSetInfo) {
		usingThreadForSetPlayList--;
		if (usingThreadForSetPlayList > 0) {
		    if (handler != null) {
		    	handler.post(new Runnable(){
		    		@Override
		    		public void run(){
		    			songListView.invalidate();
		    		}
		    	});
			}
			usingThreadForSetPlayList = 0;
		}
    	 
		startSongTimer(false);

		if (useSetInfo) {
			int songNum = getPlaybackSongNumFromSongID( coll, songID );
			// If the saved song is missing, checkSongNum maps −1 to row 0. For example, songID 42
			// absent from 10 rows gives row 0's id, which replaces it. The new song is restarted
			// if the service is playing, or only selected if not.
			if (songNum < 0) {
				if (coll != null && coll.size() > 0) {
					songNum = checkSongNum(coll, songNum);
					songID = getPlaybackSongIDFromSongNum(coll, songNum);
					CurTimeint = 0;
					startTimeint = CurTimeint;
						if (nowPlayingSongInService()) {
							reStartMusicSongID(songID);
						}
						else {
							setSongID( songID, 0 );
						}
					setMusicCurrentInfo(coll, songNum, CurTimeint);
				}
				else {
					// Service側で持っている曲番号を再取得
					WithEQsendBroadcast(this, "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CURSONG_INFO_REQUEST",
							false, -1, 0, false);
				}
			}
			else {
				// The saved song is present, so the position is taken from the service.
				CurTimeint = getCurrentPlayTime();
				startTimeint = CurTimeint;
				setMusicCurrentInfo(coll, songNum, CurTimeint);
			}
		}
	}
    /**
     * pblsColl is the list playbackListSort refills. tP1 and tP2 hold the last whole seconds
     * shown, so redundant updates are skipped.
     */
    private ArrayList<Row> pblsColl= null;
    private progressDLg progress = null;
    private int  tP1 = 0;
    private int  tP2 = 0;
    /**
     * Flags and stacked values set by getCurSongInfo and read by drawCurPlayInfo when its posted
     * run executes.
     */
    private boolean  setDuration = false;
    private int  setStackDuration = 0;
    private boolean  setSongID = false;
    private int  setStackSongID = -1;
    private boolean  setButton = false;
    private boolean  setNowPlaying = false;
    private boolean  setPlayingTime = false;
    private boolean  songReset = false;
    
	private void  setPlayList(final int backgroundColorType) {
    	int cnt = 0;
    	usingThreadForSetPlayList++;
    	// Only the run that brings the counter to 1 does the work. Others return, and their count
    	// is cleared in endSetPlayList.
    	if (usingThreadForSetPlayList <= 1) {
        	if (PlaybacklistList != null && handler != null) {
	        	handler.post(new Runnable(){
	        		@Override
	        		public void run(){
	        	    	PlaybacklistList.setText(getCurPlaybackListName());
	        		}
	        	});
        	}
			// The rows are built on the calling thread; coll, songAdap and the song fields that
			// the UI thread reads are only replaced on it.
			final boolean makeColl = !NoMakeCollList;
			// Without mounted external storage, a single placeholder row with id −1 and a
			// no-SD-card message replaces the list.
			final boolean noSdcard = makeColl
					&& !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			ArrayList<Row> rows = coll;
			if (makeColl) {
		    	rows = new ArrayList<Row>();
		    	if (!noSdcard) {
					cnt = makeAllPlayList(rows);
		    	}
		    	else {
					rows.add(new Row(-1, getString(R.string.no_sdcard_str)));
		    	}
			}
			final ArrayList<Row> newColl = rows;
			final int songsCnt = cnt;
	    	if (handler != null) {
	    	    handler.post(new Runnable(){
	    		   @Override
	    		   public void run(){
	    			   coll = newColl;
	    			   // songID is cleared so no stale song is looked up in the placeholder list.
	    			   if (noSdcard) {
	    				   songID = -1;
	    			   }
	    			   // A new adapter is built for each swap. It keeps the album-art setting of
	    			   // the list view.
	    			   songAdap = new SongAdapter(AudioPlayerWithEQtrial.this, coll,
	    					   getWindowManager().getDefaultDisplay().getWidth(),
	    					   backgroundColorType,
	    					   imgMng);
	    			   if (songListView != null) {
	    	    			songAdap.setUseAlbumArt(songListView.getUseAlbumArt());
	    	    			songListView.setAdapter(songAdap);
	    	    		}
	    			   if (makeColl) {
	    				   // Only freshly queried lists are written back as the saved order. A
	    				   // reused coll is not saved again.
	    				   makeAndSaveSongList(songsCnt);
	    			   }
	    			   endSetPlayList(coll,true);
	    		   }
	    		});
	    	}
    	}
	}
	/**
	 * Builds the ORDER BY clause from the saved sort codes: 0 artist, 2 album, 3 track, 4 _id,
	 * anything else title. For example, [0, 2, 3] gives "artist,album,track". With no codes it
	 * returns null and the query uses the provider's default order.
	 */
	private String   makeSortString() {
    	int  sortOrderCnt = 0;
    	String  str = null;
		changedPBorder  cpbo = new changedPBorder(0);
		songOrder  songorder = new songOrder();
		int[]  sortOrder = songorder.getRightSongOrder(cpbo.sortOrder);
		if (sortOrder != null) {
			sortOrderCnt = sortOrder.length;
		}
		for(int i = 0;i < sortOrderCnt;i++) {
			int k = sortOrder[i];
			if (i <= 0) {
				str = "";
			}
			else if (str != null) {
				str += ",";
			}
			switch( k ) {
			case 0:
				str += "artist";
				break;
			case 2:
				str += "album";
				break;
			case 3:
				str += "track";
				break;
			case 4:
				str += "_id";
				break;
			default:
				str += "title";
				break;
			}
		}
		return str;
	}
	/**
	 * Empties the list, closing the cursor shared by its old rows, then queries music entries
	 * sorted by makeSortString. Each kept row holds the shared CursorMng, its position among all
	 * cursor rows, and its id from the first column.
	 */
	private int  getAllPlayList(ArrayList<Row> coll) {
    	int  cnt = 0;
    	if (coll != null) {
			if (coll.size() > 0) {
				Row r = coll.get(0);
				if (r != null && r.curm != null) {
					r.curm.close();
				}
			}
    		coll.clear();
    	}
		Uri  media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;// アドレス
		String[] projection = Row.getProjection();
		String     selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		Cursor cursor = getContentResolver().query(media, projection, selection, null, makeSortString());
		if (cursor != null) {
			CursorMng  curm = new CursorMng(cursor , true);
			if (curm != null) {
				if (forms == null) {
					forms = new audioForms( playerInterface );
				}
				if (forms != null) {
					int i=0;
					// Stops early if the activity shuts down or the cursor manager unlocks. The
					// cursor position i advances for skipped rows too.
					while( cursor.moveToNext() && handler != null && forms != null && curm != null && curm.nowLock) {
						// 曲名を表示
						if (forms.extUsable(cursor.getString(1))) {
							cnt++;
							coll.add(new Row(curm, i,
								Row.parseIntFromStr(cursor.getString(0)),
								this, false));
						}
						i++;
					}
					curm.useCnt = cnt;
				}
				curm.setLock(false);
				// The cursor stays open while rows refer to it, and is closed at once when no row
				// was kept.
				if (curm.useCnt <= 0) {
					curm.close();
				}
			}
		}
    	return( cnt );
	}
	/**
	 * Loads all songs and, when a saved order exists, keeps only the rows whose ids are in it. If
	 * fewer rows are found than the order lists, it retries every 200 ms while the count still
	 * grows. For example, with 50 ids, passes of 40, 45, 45 stop on the third. An empty first load
	 * is retried once.
	 */
	private int  makeSubAllPlayList(int editOrderNum, ArrayList<Row> coll) {
    	final int  MSAPLthreadWaitMStime = 200;
    	int  cnt = 0,oldCnt = 0,loopCnt = 0,chkCnt = 0;
    	while (handler != null) {
			cnt = getAllPlayList(coll);
			loopCnt++;
			if (cnt > 0) {
		    	// ---------------
				songOrder  songorder = new songOrder();
				songorder.loadOrder(editOrderNum);
				int n = songorder.getIDlength();
				// An order holding only a single −1 entry counts as no saved order, and the full
				// list is kept.
				if (n > 0 && (n > 1 || songorder.getIDbyNumReal(0) != -1) ) {
					int[]  lsts = songorder.getOrder();
					// Sorted so each row can be checked with binarySearch.
					Arrays.sort(lsts);
					int k = 0;
			    	// Walks from the end so removals do not shift rows not yet visited. It pauses
			    	// 10 ms every 100 rows.
			    	for(int i=cnt-1;i>=0;i--) {
			    		Row  r = coll.get(i);
			    		if (r != null) {
				    		int id = r.getID();
							if (id < 0 || Arrays.binarySearch(lsts, id) < 0) {
								// 削除
								coll.remove(i);
								cnt--;
							}
			    		}
			    		else {
			    			coll.remove(i);
			    			cnt--;
			    		}
						k++;
						if (k%100 == 0) { try { Thread.sleep(10, 0); } catch (InterruptedException e) {} }
			    	}
		    		n = lsts.length;
		    		lsts = null;
		    		chkCnt++;
		    		if (!(cnt >= n || (chkCnt >= 2 && oldCnt >= cnt ))) {
		    			oldCnt = cnt;
						try { Thread.sleep( MSAPLthreadWaitMStime , 0); } catch (InterruptedException e) {}
		    			continue;
		    		}
					// If the filter removed everything, the full list is reloaded instead.
					if (cnt <= 0) {
						cnt = getAllPlayList(coll);
					}
		    		break;
				}
				break;
			}
			else {
				if (loopCnt <= 1) {
					try { Thread.sleep( MSAPLthreadWaitMStime , 0); } catch (InterruptedException e) {}
					continue;
				}
				break;
			}
    	}
    	return( cnt );
	}
	/**
	 * Ensures the list is never empty. When media is unmounted or nothing is found, it adds a
	 * placeholder row naming the supported formats. Returns the count of real songs, which is 0 in
	 * both placeholder cases.
	 */
	private int  makeAllPlayList(ArrayList<Row> coll) {
		int  cnt = 0;
		if (forms == null) {
			forms = new audioForms( playerInterface );
		}
		String  no_song_list_str = getString(R.string.no_song_list_str1) + forms.getFormStr() +
									getString(R.string.no_song_list_str2);
		if (!songOrder.mediaMounted()) {
			coll.add(new Row(-1, no_song_list_str));
		}
		else {
	    	// ---------------
			songOrder  songorder = new songOrder(); 
			int editOrderNum = songorder.getCurrentOrderNum();
			cnt = makeSubAllPlayList(editOrderNum, coll);
				
			if (coll != null && coll.size() <= 0) {
				coll.add(new Row(-1, no_song_list_str));
			}
        }
    	return( cnt );
	}
	/**
	 * Locks the current orientation so the activity is not recreated while a list is rebuilt.
	 * playbackListSort unlocks it afterwards.
	 */
	private void  setRequestedOrientationStop() {
    	setRequestedOrientation(isOrientPortrate()
    						  ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    						  : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	/**
	 * Rebuilds the list after a sort order change behind a progress dialog. On devices without
	 * GEarm7, playback is stopped first and restarted at the service's current song and position
	 * when done.
	 */
	private void  playbackListSort(ArrayList<Row> coll) {
    	pblsColl = coll;
    	progress = new progressDLg(this, "Creating Playback List", R.drawable.ic_menu_list_l );
    	if (progress != null) {
	    	final ProgressDialog dialog = progress.show();
	    	if (dialog.isShowing()) {
		    	// Later setPlayList calls then reuse the list built here instead of querying
		    	// again.
		    	NoMakeCollList = true;
		    	if (!GEarm7) {
		    		pblsNeedStarting = nowPlayingSongInService();
		    		if (pblsNeedStarting) {
		    			// Stop
		    			stopMusicSong();
		    		}
		    	}
		    	setRequestedOrientationStop();
		    	/*
		    	 * ここでスレッド作成し、終了時、 handler.postクラス(Runnable)を生成し、それを呼び出す。
		    	 * Runnableクラスの中で、progress.dismiss()と、songAdap.notifyDataSetInvalidated()を呼び出す。
		    	 */
				new Thread() {
					@Override
					public void run() {
						// Built apart from the list on screen, which is swapped on the UI thread.
						final ArrayList<Row> rows = new ArrayList<Row>();
						makeAllPlayList(rows);
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Closes the old shared cursor and refills the same list
									// object in place, so anyone holding this list sees the new
									// rows.
									if (pblsColl.size() > 0 && pblsColl.get(0).curm != null) {
										pblsColl.get(0).curm.close();
									}
									pblsColl.clear();
									pblsColl.addAll(rows);
									makeAndSaveSongList(pblsColl.size());
						    		if (dialog.isShowing()) {
										dialog.dismiss();
						    		}
						    		progress = null;
									songAdap.notifyDataSetInvalidated();
									// Releases the orientation lock set by
									// setRequestedOrientationStop.
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
									if (!GEarm7) {
										if (pblsNeedStarting) {
											songID = getCurrentSongID();
											CurTimeint = getCurrentPlayTime();
											startTimeint = CurTimeint;
							    			// Replay
							        		playMusicSongID2(songID, startTimeint, false);
										}
									}
									endSetPlayList(pblsColl,true);
								}
							});
						}
						else {
							if (dialog.isShowing()) {
								dialog.dismiss();
								progress = null;
							}
						}
					}
				}.start();
	    	}
    	}
	}
	/**
	 * Out-of-range numbers in a non-empty list map to row 0. An empty or null list gives −1. Both
	 * cases reset the play positions to 0.
	 */
	private int  checkSongNum(ArrayList<Row> coll, int songNum) {
		int  osongnum = songNum;
		int  n = (coll != null ? coll.size() : 0);
		if (n > 0) {
			if (osongnum < 0 || osongnum >= n) {
				osongnum =  0;
				startTimeint = CurTimeint = 0;
			}
		}
		else {
			osongnum = -1;
			startTimeint = CurTimeint = 0;
		}
		return( osongnum );
	}
	/**
	 * Persists the id before telling the service, so it is saved even when unbound. Returns the
	 * service's answer, or false.
	 */
	private boolean  setSongID(long songID, long pos) {
    	boolean rtn = false;
    	envGEQ.setSongID((int)songID);
	    envGEQ.saveParameters();
    	try { 
    		if (playerInterface != null) {
    			rtn = playerInterface.setSongID(songID, pos);
    		}
    	} catch(Exception e) {
    	}
    	return( rtn );
	}
	private int  getCurrentSongID() {
    	int rtn = -1;
    	try { 
    		if (playerInterface != null) {
    			rtn = (int)playerInterface.getCurrentSongID();
    		}
    	} catch(Exception e) {
    	}
    	return( rtn );
	}
	/**
	 * Collects the adapter's ids and saves them under the current order's name, or a new name,
	 * with the current sort codes. Lists with no real songs are not saved. Afterwards the shuffle
	 * order is rebuilt if its length no longer matches.
	 */
	private void  makeAndSaveSongList(int songsCnt) {
    	int[]  ids = null;
    	if (songsCnt > 0) {
    		int  n = songAdap.getCount();
    		ids = new int[n];
    		if (ids != null) {
    			for(int i = 0;i < n;i++) {
    				Row  r = songAdap.getItem(i);
    				if (r != null) {
    					ids[i] = r.getID();
    				}
    			}
    		}
    	}
		if (ids != null) {
			changedPBorder  cpbo = new changedPBorder(0);
			songOrder  songorder = new songOrder(); 
			int curNum = songorder.getCurrentOrderNum();
			String listName = songorder.inqOrderListName(curNum);
			if (listName == null || listName.length() <= 0) {
				listName = songorder.getListNameForNew(curNum);
			}
			songorder.setListName(listName);
			songorder.setSongOrder(cpbo.sortOrder);
			songorder.setOrder(ids);
			songorder.saveOrderForCurrent(this, handler);
			ids = null;
			songorder.loadOrderShuffle();
			if (songorder.getIDlengthNotAll() != songorder.getIDlengthShuffle()) {
				songorder.execOrderShuffle(this, handler);
			}
		}
	}
    private long getPlayerNum() {
    	long PlayerNum = 0;
    	try { 
    		if (playerInterface != null) {
            	PlayerNum = playerInterface.getPlayerNum();
    		}
    	} catch(Exception e) {
    	}
    	return( PlayerNum );
    }
    /**
     * Negative seconds blank the text; this is used for spacer cells.
     */
    private void setTimeText(TextView txt, int seconds) {
		if (seconds >= 0) {
			txt.setText(Row.getTimeString(seconds));
		}
    	else {
    		txt.setText("");
    	}
    }
    private TextView  makeTimeText(int id, int seconds) {
		TextView txt = new TextView(this);

	    txt.setId(id);
	    txt.setTextColor(Color.WHITE);
	    setTimeText(txt, seconds);
	    setLLParams(txt);
	    return( txt );
    }
    private void  setShadowColor(TextView txt, int color) {
    	txt.setShadowLayer(
    			2.0f, 
    			1.0f, 
    			1.0f, 
    			color);
    }
    private TextView makeText(int id, 
								float size, 
								String str) {
        TextView txt = new TextView(this);
        
        txt.setId(id);
        txt.setTextColor(CurTitleColor);
       	setShadowColor(txt, CurShadowColor);
        txt.setTextSize(size);

        txt.setTypeface(Typeface.defaultFromStyle(android.graphics.Typeface.BOLD));

        txt.setText(str);

        setLLParams(txt);
        return( txt );
    }

    private SeekBar makeSeekBar(int id, int curMS, int maxMS) {
    	SeekBar seekBar = new SeekBar(this);
        seekBar.setId(id);
        seekBar.setMax(maxMS);
        seekBar.setProgress(curMS);
        return( seekBar );
    }
    /**
     * The flag is true when the name is unchanged, so the settings store is written only for a new
     * preset name. The bars are refreshed either way.
     */
    private void  resetSpinner(EQmodeView spinner, String str) {
    	boolean changePresetName = false;
    	spinner.setText(str);
    	if (eqName != null) {
    		changePresetName = eqName.equals(str);
    	}
    	eqName = str;
    	geqBarReset();
    	if (!changePresetName) {
			envGEQ.getParameters();
		    envGEQ.setEQname(eqName);
		    envGEQ.saveParameters();
    	}
    }
    /**
     * True when button slot 0 has a valid id that differs from the target, meaning its image must
     * change.
     */
    private boolean  needRedrawButtonLabelForStartAndPause(int serchBtnID, int setBtnID) {
    	boolean  needRedraw = false;
    	int curBtnID = pbv.getParamID(0);
    	if (curBtnID >= 0 && curBtnID != setBtnID) {
    		needRedraw = true;
    	}
    	return( needRedraw );
    }
    private void  setButtonLabelForStartAndPause(int serchBtnID, int setBtnID) {
    	int curBtnID = pbv.getParamID(0);
    	if (curBtnID >= 0) {
    		// Target 1000 means show play. Any other target means playback is running, so pause
    		// images are used and the wave view is enabled.
    		boolean  playing = setBtnID != 1000;
    		if (curBtnID != setBtnID) {
		    	int  blueid   = R.drawable.btn_play_blue2;
		    	int  orangeid = R.drawable.btn_play_orange;
		    	if (playing) { // Pause
		    		blueid   = R.drawable.btn_pause_blue2;
		    		orangeid = R.drawable.btn_pause_orange;
		    	}
		    	pbv.setParamUpDwn(0, setBtnID,
		    		blueid, orangeid);
    		}
    		setSamplingBarUse(playing);
    	}
	}
    /**
     * Keeps the RGB and scales alpha to percent of amax with integer math. For example, 50% of 200
     * gives 100.
     */
    private int calcTransparentColor(int rgb, int percent, int amax) {
    	int  acolor = (percent*amax/100);
		int  r = Color.red(rgb);
		int  g = Color.green(rgb);
		int  b = Color.blue(rgb);
		return( Color.argb(acolor, r, g, b) );
	}
    private int  lastInfoPercent = 100;
    private void setMusicInfoTitlesWithPercent(int percent) {
    	// With the art view hidden, text alpha is capped by the title color's own alpha. Over
    	// visible art it can reach 255. Shadows always scale by their own alpha.
    	boolean useTrans = songArtView == null || songArtView.getVisibility() == View.INVISIBLE;
    	int rgb = CurTitleColor;
    	int amax = useTrans ? Color.alpha(rgb) : 255;
    	TitleTxt.setTextColor(calcTransparentColor(rgb, percent, amax));
    	rgb = CurShadowColor;
    	setShadowColor(TitleTxt, calcTransparentColor(rgb, percent, Color.alpha(rgb)));
    	//--
    	rgb = CurTitleColor;
    	amax = useTrans ? Color.alpha(rgb) : 255;
    	ArtistTxt.setTextColor(calcTransparentColor(rgb, percent, amax));
    	rgb = CurShadowColor;
    	setShadowColor(ArtistTxt, calcTransparentColor(rgb, percent, Color.alpha(rgb)));
    	//--
    	rgb = CurTitleColor;
    	amax = useTrans ? Color.alpha(rgb) : 255;
    	AlbumTxt.setTextColor(calcTransparentColor(rgb, percent, amax));
    	rgb = CurShadowColor;
    	setShadowColor(AlbumTxt, calcTransparentColor(rgb, percent, Color.alpha(rgb)));
    	//--
		setMusicInfoTitlesBkColor(percent);
	}
    private void setMusicInfoTitlesBkColor( int percent ) {
		int rgb = centerPartsGetBackground(backgroundColorType);
		// The box gets maxCurTransparent as its top alpha when the art is hidden, and is fully
		// transparent over visible art. The percent is remembered so the same fade step can be
		// reapplied after layout changes.
		int i = songArtView == null || songArtView.getVisibility() != View.VISIBLE ? maxCurTransparent : 0;
		lastInfoPercent = percent;
		songWakuView.setBackgroundColor(calcTransparentColor(rgb, percent, i));
	}
	/**
	 * Blanks all three texts for a missing row or an out-of-range index, then applies the fade
	 * level.
	 */
	private void  setMusicInfoTitles(ArrayList<Row> coll, int song, int percent) {
		if (coll != null && song >= 0 && song < coll.size()) {
			Row  r = coll.get(song);
			if (r != null) {
			    TitleTxt.setText(r.getTitle());
			    ArtistTxt.setText(r.getArtist());
			    AlbumTxt.setText(r.getAlbum());
			}
			else {
			    TitleTxt.setText("");
			    ArtistTxt.setText("");
			    AlbumTxt.setText("");
			}
		}
		else {
		    TitleTxt.setText("");
		    ArtistTxt.setText("");
		    AlbumTxt.setText("");
		}
		setMusicInfoTitlesWithPercent(percent);
	}
    /**
     * Scrolls the row to the top of the list when it is in range.
     */
    private void setMarkToMusicList(int song) {
		if (songAdap != null && song >= 0 && song < songAdap.getCount()) {
			songListView.setSelectionFromTop( song, 0 );
		}
    }
	/**
	 * Can be called off the UI thread: every view change is posted to handler. It stops the title
	 * fade first so the texts show fully.
	 */
	private void  setMusicCurrentInfo(final  ArrayList<Row> coll, 
										final int song, final int pos) {
    	stopTouchThread();
	    if (handler != null) {
	    	final  ArrayList<Row> tcoll = coll;
	    	final  int tsong = song;
        	handler.post(new Runnable(){
        		@Override
        		public void run(){
        			setMusicInfoTitles(tcoll, tsong, 100);
        		}
        	});
	    }
		if (coll != null && song >= 0 && song < coll.size()) {
			Row  r = coll.get(song);
			if (r != null) {
				int n = r.getDurationMS();
				// A stored length of 1000 ms or less is replaced by the engine's duration.
				if (n <= 1000) {
					n = getCurrentDuration();
				}
			    if (handler != null) {
			    	final int tn = n;
			    	final int tpos = pos;
			    	final int tsong = song;
		        	handler.post(new Runnable(){
		        		@Override
		        		public void run(){
		        			setMusicSongPlayingDuration(tn);
		        			setMusicSongPlayingTime(tpos,tpos);
		        			setMarkToMusicList(tsong);
		        		}
		        	});
			    }
			}
		}
	}
	private int  getCurrentDuration() {
		int  t = 0;
    	try { 
    		if (playerInterface != null) {
    			t = (int)playerInterface.getDuration();
    		}
    	} catch(Exception e) {
    	}
    	return t;
	}
    /**
     * Clamps both positions to 0 through CurTimeMax. The text and bar are updated only when the
     * whole second changes; for example, 61 500 ms then 61 900 ms both give 61, so the second call
     * draws nothing.
     */
    private void setMusicSongPlayingTime( int p1, int p2 ) {
    	if (p1 < 0) {
    		p1 = 0;
    	}
    	else if (p1 > CurTimeMax) {
    		p1 = CurTimeMax;
    	}
    	if (p2 < 0) {
    		p2 = 0;
    	}
    	else if (p2 > CurTimeMax) {
    		p2 = CurTimeMax;
    	}
		final int pp1 = p1/1000;
		final int pp2 = p2/1000;
		if (tP1 != pp1) {
			setTimeText(CurTimeTxt, pp1);
			songProgress.setProgress(p1);
			tP1 = pp1;
		}
		if (tP2 != pp2) {
			songProgress.setSecondaryProgress(p2);
			tP2 = pp2;
		}
	}
    /**
     * A non-positive length shows 0 and restores the 300 000 ms default maximum.
     */
    private void setMusicSongPlayingDuration( int max ) {
		if (max > 0) {
			setTimeText(DurTimeTxt, max/1000);
			songProgress.setMax(max);
		}
		else {
			setTimeText(DurTimeTxt, 0);
			songProgress.setMax(300*1000);
		}
	}
	private void  setMusicSongPlayingInfo() {
		// With no song open the engine knows no length: the row's length stays shown.
		int  duration = getCurrentDuration();
		if (duration > 0) {
			CurTimeMax = duration;
			setMusicSongPlayingDuration( CurTimeMax );
		}
	}
	private boolean pblsNeedStarting;
	/**
	 * Saves the id, then asks the service to play it from timePos. It always returns true; the
	 * outcome arrives later through the current-song broadcast.
	 */
	private boolean playMusicSongID2( int songID, int timePos, boolean forPrev ) {
		
		this.songID = songID;
	    envGEQ.setSongID( songID );
	    envGEQ.saveParameters();

		WithEQsendBroadcast(this, "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PLAY", 
				true, songID, timePos, forPrev );
	    
    	return( true );
	}
	/**
	 * Clears all positions and saves the id before asking the service to restart the song from 0.
	 */
	private void  reStartMusicSongID(int songID) {
		this.songID = songID;
		startTimeint = CurTimeint = Cur2Timeint = 0;
	   	envGEQ.setSongID( songID );
	   	envGEQ.saveParameters();

		WithEQsendBroadcast(this, "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_RESTART",
				true, songID, 0, false);
	}
    /**
     * Seeks the current songID. Start and current positions are set first, so the next info
     * broadcast compares against the new place.
     */
    private boolean resetPosMusicSongID(int timePos) {
    	startTimeint = CurTimeint = timePos;

		WithEQsendBroadcast(this, "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_RESET_POS", 
		true, songID, CurTimeint, false);
    	
    	return( true );
    }
	/**
	 * Sends an implicit broadcast with the action. The song id, position and previous flag travel
	 * as extras only when useParam is true.
	 */
	private void WithEQsendBroadcast( Context context, String act
								    , boolean useParam, int PlaySongID, int PlaySongTimePos, boolean PlaySongForPrev
								    ) {
	    if (context != null) {
    		Intent  i = new Intent( act, null);
    	    if (i != null) {
    	    	if (useParam) {
		    		i.putExtra("jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_USE", 
		    				useParam);
		    		i.putExtra("jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_ID", 
			    			PlaySongID);
		    		i.putExtra("jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_TIMEPOS", 
			    			PlaySongTimePos);
		    		i.putExtra("jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_FOR_PREV", 
			    			PlaySongForPrev);
    	    	}
    	        context.sendBroadcast(i);
    	    }
	    }
	}
    /**
     * Negative or failed reads give 0.
     */
    private int getCurrentPlayTime() {
    	int p = 0;
    	try { 
    		if (playerInterface != null) {
    			p = (int)playerInterface.getCurrentPlayTime();
    		}
    	} catch(Exception e) {
    	}
    	if (p < 0) {
    		p = 0;
    	}
    	return( p );
    }
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // Focus controls every live update. Info broadcasts, audio-track broadcasts and the wave
	    // view run only while the window has focus; the wave view also requires that the service
	    // is playing.
	    if (hasFocus) {
	    	// 画面オン
	    	startSongTimer(true);
			setNeedAudioTruckbroadcast(true);
			setSamplingBarUse(nowPlayingSongInService());
	    }
	    else {
	    	// 画面オフ
	    	stopSongTimer();
			setNeedAudioTruckbroadcast(false);
			setSamplingBarUse(false);
	    }
	}
	private void setNeedAudioTruckbroadcast(boolean need) {
    	try { 
    		if (playerInterface != null) {
	    		playerInterface.setNeedAudioTruckbroadcast(need);
    		}
	    } catch(Exception e) {
	    }
	}
	/**
	 * Runs on the UI thread and applies what getCurSongInfo flagged: duration, song change, button
	 * image and positions.
	 */
	private void  drawCurPlayInfo() {
    	if (setDuration) {
    		CurTimeMax = setStackDuration;
    		setMusicSongPlayingDuration( CurTimeMax );
	    }
	    if (setSongID) {
	    	// The service's song is looked up in the current adapter. A new song starts its titles
	    	// at 0% and fades in when the service reported a reset; otherwise it shows them at
	    	// 100%.
	    	int  songNum = getSongNumfromAdapterListID( songAdap, setStackSongID );
			if (songNum >= 0) {
				songID = setStackSongID;
				if (oldStackSongID != songID) {
					setMusicInfoTitles(coll, songNum, 0);
				}
				setMusicSongPlayingInfo();
				setMusicSongPlayingTime(CurTimeint, Cur2Timeint);
				setMarkToMusicList(songNum);
				setAlbumArt(songID);
				if (oldStackSongID != songID) {
					oldStackSongID = songID;
					envGEQ.setSongID( songID );
					if (songReset) {
						viewCurrentSongInfo();
					}
					else {
						setMusicInfoTitlesWithPercent(100);
					}
				}
				else if (songReset) {
					setMusicInfoTitlesWithPercent(100);	
				}
			}
			else {
				// The service's song is not in this list, so the first row is chosen. Playback is
				// restarted or only selected, based on the last playing state stored with the
				// button flag.
				if (coll != null && coll.size() > 0) {
					songNum = checkSongNum(coll, songNum);
					songID = getPlaybackSongIDFromSongNum(coll,songNum);
					startTimeint = CurTimeint = 0;
					if (setNowPlaying) {
						reStartMusicSongID( songID );
					}
					else {
						setSongID( songID, 0 );
					}
					setMusicCurrentInfo(coll, songNum, CurTimeint);
				}
			}
	    }
	    if (setButton) {
			if (setNowPlaying) {
				setButtonLabelForStartAndPause(1000, 1001);	// Play -> Pause
			}
			else {
				setButtonLabelForStartAndPause(1001, 1000);	// Pause -> Play
			}
	    }
	    if (setPlayingTime) {
	    	setMusicSongPlayingTime(CurTimeint, Cur2Timeint);
	    }
	}
	/**
	 * Last song id drawn by drawCurPlayInfo, used to tell a new song from a repeat broadcast.
	 */
	private int   oldStackSongID = -1;
	/**
	 * START asks the service to begin its periodic info broadcasts. REQUEST additionally asks for
	 * one immediately.
	 */
	private void  startSongTimer(boolean request) {
		WithEQsendBroadcast( this, "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CURSONG_INFO_START", false, -1, 0, false );
		if (request) {
			WithEQsendBroadcast( this, "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CURSONG_INFO_REQUEST", false, -1, 0, false );
		}
	}
	private void  stopSongTimer() {
		WithEQsendBroadcast( this, "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CURSONG_INFO_STOP", false, -1, 0, false );
	}
	
	/**
	 * Runs for each info broadcast. It reads the service's state, compares it with what is shown,
	 * and posts drawCurPlayInfo only when something visible changed.
	 */
	private void  getCurSongInfo(final Intent intent) {
    	setDuration = false;
    	setSongID = false;
    	setButton = false;
    	setPlayingTime = false;
    	songReset = intent.getBooleanExtra("jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_RESET", 
					false);
        int   serviceSongID = intent.getIntExtra("jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_ID", 
	    										 -1);
        int   dura = intent.getIntExtra("jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_DURATION", 
										0);
        boolean   useTime = intent.getBooleanExtra("jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_USE_TIME", 
					false);
        int   n = intent.getIntExtra("jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_TIMEPOS", 
        								0);
        if (n < 0) {
        	n = 0;
        }
        int   m = intent.getIntExtra("jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_LOADPOS", 
				0);
        if (m < 0) {
        	m = 0;
        }
        boolean   nowPlaying = intent.getBooleanExtra("jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_PLAYING", 
				false);

        // The duration is redrawn only when its whole-second value differs and is positive.
        if (CurTimeMax/1000 != dura/1000 && dura/1000 > 0) {
        	setStackDuration = dura;
        	setDuration = true;
        }
        // A reset or a new song id from the service overrides a drag in progress. Negative ids are
        // ignored.
        if (songReset || oldStackSongID != serviceSongID) {
        	if (serviceSongID >= 0) {
	        	setStackSongID = serviceSongID;
				setSongID = true;
				songProgressTouch = false;
        	}
        }
        // While the user drags the seek bar, button and time updates are skipped.
        if (!songProgressTouch) {
			if (nowPlaying) {
				if (needRedrawButtonLabelForStartAndPause(1000, 1001)) {
					setButton = true;
					setNowPlaying = nowPlaying;
				}
			} else {
				if (needRedrawButtonLabelForStartAndPause(1001, 1000)) {
					setButton = true;
					setNowPlaying = nowPlaying;
				}
			}
			if (useTime) {
				// Positions are always stored, but a redraw is flagged only when a whole second
				// changes. For example, 5200 then 5900 ms stores the new value without a redraw.
				if (CurTimeint/1000 != n/1000 || Cur2Timeint/1000 != m/1000) {
					setPlayingTime = true;
				}
				CurTimeint = n;
				Cur2Timeint = m;
			}
			if (setDuration || setSongID || setButton || setPlayingTime) {
				if (handler != null) {
					handler.post( new Runnable() {
						@Override
						public void run() {
							drawCurPlayInfo();
						}} );
				}
			}
        }
	}

	//--
	
	@Override
	public void onClick(View v) {
		execCommand(v.getId());
	}
	/**
	 * 1004 sends previous; every other id sends next.
	 */
	private void  onClickBeforeOrNext(int id) {
		WithEQsendBroadcast(this, (id==1004) 
				? "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PREVIOUS" : "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_NEXT", 
				false, -1, 0, false );
		showToast_PromoteAutoNextPlayback();
	}

	/**
	 * Dispatch for all commands. 1000 to 1010 come from the player buttons: play, pause, resume,
	 * stop, previous, next, exit, shuffle, volume and list menu. The named ids come from strips,
	 * menus and dialogs.
	 */
	private void execCommand(int id) {
		if (id == 1000) {
			showToast_PromoteAutoNextPlayback();
			startTimeint = CurTimeint;
			playMusicSongID2(songID, startTimeint, false);
		}
		else if (id == 1001) {
			// Pause changes the image first, then stops. The position is kept in CurTimeint, so a
			// later play resumes there.
			setButtonLabelForStartAndPause(1001, 1000);	// Pause -> Play
			try { stopMusicSong(); }  // Stop
			catch(Exception e) {}
		}
		else if (id == 1002) {
			setButtonLabelForStartAndPause(1000, 1001);	// Play -> Pause
			try { 
				startTimeint = CurTimeint;
				playMusicSongID2(songID, startTimeint, false);
			}  // Replay
			catch(Exception e) {}
		}
		else if (id == 1003 || id == 1006 ) {
			// Stop
			stopMusicSong();
			startTimeint = CurTimeint = Cur2Timeint = 0;
			if (id == 1006) {
				// Stop
				handler = null;
				if (playerInterface != null) {
					// Service終了
		        	stopService(getPlayerServiceIntent());
		            unbindService(this);
				}
				playerInterface = null;
	    		NoMakeCollList = false;
				finish();
			}
		}
		else if (id == 1005 || id == 1004) {
			onClickBeforeOrNext(id);
		}
    	else if (id == 1007) {
    		// The new shuffle state is read from push flag 5 of the play button view.
    		cmdPlayShuffle(pbv.getParamPushFlag(5));
    	}
    	else if (id == 1009) {
    		new volumeDLg().volumeCommand(this, playerInterface, envGEQ);
    	}
		else if (id == 1010) {
			PlayListFunctionDLg();
		}
		else if (id == MENU_PLAYBACK_CHANGE) {
			showToast_PromotePaidOnlyHave();
		}
		else if (id == MENU_PLAYBACK_ARTIST) {
			showToast_PromotePaidOnlyHave();
		}
		else if (id == MENU_PLAYBACK_ALBUM) {
			showToast_PromotePaidOnlyHave();
		}
		else if (id == MENU_PLAYBACK_EDIT) {
			// Playing state is recorded for later. Devices without GEarm7 stop playback before the
			// editor opens.
			pblsNeedStarting = nowPlayingSongInService();
    		if (!GEarm7) {
	    		if (pblsNeedStarting) {
	    			// Stop
	    			stopMusicSong();
	    		}
    		}
			ezStartActivity(PlayList.class);
		}
		else if (id == MENU_PLAYBACK_SEARCH) {
			showToast_PromotePlatinumOnlyHave(false);
		}
		else if (id == MENU_PLAYBACK_ORDER) {
				APchangedPBorder  cpbo = new APchangedPBorder(0);
				if (cpbo != null) {
					int[]  sortNums = cpbo.get();
					new playbackSortDLg().open(this, R.string.menu_playback_sort_str, sortNums, cpbo);
				}
		}
		else if (id == MENU_PLAYBACK_SCROLL_RIGHT) {
			if (scroll != null) {
				scroll.scrollTo(HSCROLL_RIGHT_POS, 0);
				envGEQ.setPlaybackListAreaX(HSCROLL_RIGHT_POS);
				envGEQ.saveParameters();
			}
		}
		else if (id == MENU_PLAYBACK_SCROLL_LEFT) {
			if (scroll != null) {
				scroll.scrollTo(HSCROLL_LEFT_POS, 0);
				envGEQ.setPlaybackListAreaX(HSCROLL_LEFT_POS);
				envGEQ.saveParameters();
			}
		}
	    else if (id == GEQ_DIALOG_ON) {
			// Open
				showToast_PromotePlatinumOnlyHave(true);
				// Opening swaps the button to the close id and gives the panel its full 136-pixel
				// height. The state is persisted, and the album art frame is adjusted for the
				// smaller center area.
				GEQopen.setId( GEQ_DIALOG_OFF );
				GEQparts.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						GEQ_PARTS_HEIGHT));
				GEQparts.geqBarsSetFocusable(true);
				envGEQ.setEQopenGEQ(true);
			    envGEQ.saveParameters();
				frameChangeSize();
	    }
	    else if (id == GEQ_DIALOG_OFF) {
	    		// Close
		    showToast_PromotePlatinumOnlyHave(true);
		    GEQopen.setId( GEQ_DIALOG_ON );
			// Closing collapses the panel to 0 height and removes focus from its bars.
			GEQparts.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					GEQ_PARTS_HEIGHT_MIN));
			GEQparts.geqBarsSetFocusable(false);
			envGEQ.setEQopenGEQ(false);
		    envGEQ.saveParameters();
			frameChangeSize();
	    }
	    else if (PLAYER_EQ_ANALYZER == id) {
	    	anlyzerOptionCommand();
	    }
	    else if (PLAYER_EQ_PRESET == id) {
			listSelectCommand(eqName);
	    }
	    else if (id == MENU_EQ_MODE) {
	    	new eqParamDLg(this, envGEQ).paramsCommand( playerInterface, 
	    			false, new APchangedEQmode() );
	    }
		else if (id == MENU_HELP) {
			ezStartActivity(Information.class);
		}
		else if (id == MENU_HELP_QUALITY) {
			ezStartActivity(InfoQuality.class);
		}
	    else if (id == MENU_CENTER_CMD_LEFT) {
	    	// Cycles the center mode with wraparound; for example, left from 0 gives 2 and right
	    	// from 2 gives 0.
	    	centerViewNum--;
	    	if (centerViewNum < 0) {
	    		centerViewNum = 2;
	    	}
	    	centerviewCmdExec(centerViewNum);
	    }
	    else if (id == MENU_CENTER_CMD_RIGHT) {
	    	centerViewNum++;
	    	if (centerViewNum > 2) {
	    		centerViewNum = 0;
	    	}
	    	centerviewCmdExec(centerViewNum);
	    }
	}
    /**
     * Persists the mode and switches which view is visible. Colors and title fading are reapplied
     * afterwards, because both depend on whether the art view is visible.
     */
    private void centerviewCmdExec(int viewNum) {
    	centerViewNum = viewNum;
    	envGEQ.setCenterViewNum(centerViewNum);
    	envGEQ.saveParameters();
    	if (centerViewNum==2) {
    		if (songListView != null) {
    			songListView.setVisibility(View.INVISIBLE);
    		}
            if (songArtView != null) {
				songArtView.setVisibility(View.VISIBLE);
			}
    	}
    	else {
            if (songArtView != null) {
				songArtView.setVisibility(View.INVISIBLE);
			}
    		if (songListView != null) {
    			songListView.setVisibility(View.VISIBLE);
    		}
    		songListView.setUseAlbumArt(centerViewNum==1);
    	}
		frameChangeBkColorType(backgroundColorType);
		setMusicInfoTitlesWithPercent( lastInfoPercent );
    }
    /**
     * With eq_use_sharpe_normal false, the result is true only when both value sets have a nonzero
     * band. Callers skip the stop and replay in that case, so a restart happens only when moving
     * to or from a flat curve.
     */
    private boolean isBothEQnewOld( double[] newVals, double[] oldVals ) {
    	boolean rtn = false;
    	if (eq_use_sharpe_normal) {
	    	if (eqMode == 0) {
	    		rtn = true;
	    	}
	    	else {
	    		rtn = false;
	    	}
    	}
    	if (!rtn) {
	    	if ((!EQvalAll0(newVals)) && (!EQvalAll0(oldVals))) {
	    		rtn = true;
	    	}
	    	else {
	    		rtn = false;
	    	}
    	}
    	return( rtn );
    }
    /**
     * True for equal lengths and identical values. Two null arrays count as equal.
     */
    private boolean sameEQnewOld( double[] newVals, double[] oldVals ) {
    	int newcnt = (newVals != null ? newVals.length : 0);
    	int oldcnt = (oldVals != null ? oldVals.length : 0);
    	boolean  rtn = false;
    	if (newcnt == oldcnt) {
    		rtn = true;
    		for(int i = 0;i < newcnt;i++) {
    			if (newVals[i] != oldVals[i]) {
    				rtn = false;
    				break;
    			}
    		}
    	}
    	return( rtn );
    }
    /**
     * Null or empty arrays count as flat.
     */
    private boolean EQvalAll0( double[] values ) {
    	int  n = (values != null ? values.length : 0);
    	boolean  rtn = true;
    	for(int i = 0;i < n;i++) {
    		if (values[i] != 0) {
    			rtn = false;
    			break;
    		}
    	}
    	return( rtn );
    }

	private void  listSelectCommand(String listName) {
		eqModeList2SelectDLg  dlg = new eqModeList2SelectDLg(this);
		dlg.show(listName);
	}

	private void  anlyzerOptionCommand() {
		changed2Anlyzer  cb = new changed2Anlyzer();
		analyzerDLg  dlg = new analyzerDLg(this, envGEQ, cb);
		if (dlg != null) {
			dlg.show();
		}
	}

	private static void setLLParams(View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
	private static void setLLParamsW(View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

	private Intent getPlayerServiceIntent() {
        return new Intent(this, PlayerService.class);
    }

	@Override
	protected void onStart() {
		super.onStart();
		// サービススタート (既にスタートしている可能性もあるが・・・)
		if (!isConnected_) {
			final AudioPlayerWithEQtrial  qtrial = this;
	    	new Thread(new Runnable(){
	    		@Override
	    		public void run(){
	    			Intent  si = getPlayerServiceIntent();
	    			if (si != null && qtrial != null && handler != null) {
	    				try { bindService(si, qtrial, Context.BIND_AUTO_CREATE); } 
	    				catch (Exception e) {}
	    			}
				}
			}).start();
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		playerInterface = IPlayerService.Stub.asInterface(service);
		onServiceThread();
	}
	
	private void  onServiceThread() {
    	new Thread(new Runnable(){
    		@Override
    		public void run(){
				for(int i = 0;i < 10*60;i++) {
					if (handler == null) {
						return;
					}
					try { Thread.sleep(50, 0); } catch (InterruptedException e) {}
					if (inited) {
						break;
					}
				}
				if (inited) {
					isConnected_ = true;
					onStarted = true;
					if (startThreadCnt <= 0) {
						threadForSetPlayList();
					}
				}
			}
		}).start();
	}
	@Override
	public void onServiceDisconnected(ComponentName className) {
		playerInterface = null;
		isConnected_ = false;
	}
	
	
	/**
	 * Maps each dialog position to its command id. The array size of 6 matches the six entries
	 * added in PlayListFunctionDLg.
	 */
	private int adpterIDs[] = null;
	private int adpterIDcnt = 0;
    private void addAdapterForPlayListFunction( ArrayAdapter<String>  adapterId, int cmdId, int strId ) {
    	adapterId.add(this.getString(strId));
    	adpterIDs[adpterIDcnt] = cmdId;
    	adpterIDcnt++;
    }
    private void PlayListFunctionDLg() {
    	AlertDialog.Builder  dlg = new AlertDialog.Builder(this);
    	dlg.setTitle(R.string.menu_list_str);
    	dlg.setIcon(R.drawable.ic_menu_list_l);
    	dlg.setCancelable(true);
    	// リストビューに追加するアイテム
		ArrayAdapter<String> adapterTripId = new ArrayAdapter<String>
										( this, R.layout.list_bkwh );
		adpterIDs = new int[6];
		adpterIDcnt = 0;
		// アイテムを追加します
    	if (adpterIDs != null) {
    		addAdapterForPlayListFunction(adapterTripId,MENU_PLAYBACK_CHANGE,R.string.menu_list_change_str);
    		addAdapterForPlayListFunction(adapterTripId,MENU_PLAYBACK_ARTIST,R.string.menu_list_artist_str);
    		addAdapterForPlayListFunction(adapterTripId,MENU_PLAYBACK_ALBUM,R.string.menu_list_album_str);
    		addAdapterForPlayListFunction(adapterTripId,MENU_PLAYBACK_EDIT,R.string.menu_list_edit_str);
    		addAdapterForPlayListFunction(adapterTripId,MENU_PLAYBACK_SEARCH,R.string.menu_list_search_str);
    		addAdapterForPlayListFunction(adapterTripId,MENU_PLAYBACK_ORDER,R.string.menu_list_order_str);
    	}
		dlg.setAdapter(adapterTripId,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				// Positions outside the filled range are ignored.
				if (which >= 0 && which < adpterIDcnt) {
					execCommand(adpterIDs[which]);
				}
			}
		});
		dlg.show();
    }
    /* オプションメニューが最初に呼び出される時に1度だけ呼び出されます。 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_HELP, 0, R.string.menu_help_str)
		.setIcon(R.drawable.ic_menu_info_details);
		menu.add(2, MENU_PROMO, 0, R.string.menu_promo_str)
		.setIcon(R.drawable.ic_menu_search);
		menu.addSubMenu(1, MENU_PLAYBACK_LIST, 0, R.string.menu_list_str)
		.setIcon(R.drawable.ic_menu_list);
		// Settings are reloaded so the menu reflects what is saved.
		envGEQ.getParameters();	// パラメータ取得
		backgroundColorType = envGEQ.getBackgroundColor(); 
		eqMode = envGEQ.getEQmode();
		{
			SubMenu  playshuffleMenu = menu.addSubMenu(3, MENU_PLAY_SHUFFLE, 0, R.string.menu_play_shuffle_str);
			playshuffleMenu.setIcon(R.drawable.ic_shuffle);
			playshuffleMenu.setHeaderIcon(R.drawable.ic_shuffle2);
			itemShuffleOn = playshuffleMenu.add(0, MENU_PLAY_SHUFFLE_ON,  0, R.string.menu_play_shuffle_on_str);
			itemShuffleOn.setCheckable(true);
			itemShuffleOff = playshuffleMenu.add(0, MENU_PLAY_SHUFFLE_OFF,  0, R.string.menu_play_shuffle_off_str);
			itemShuffleOff.setCheckable(true);
		}
		{
			SubMenu  eqmodeMenu = menu.addSubMenu( 4, MENU_EQ_MODE, 0, R.string.menu_eq_mode_str);
			eqmodeMenu.setIcon(R.drawable.ic_menu_sort_by_size);
			eqmodeMenu.setHeaderIcon(R.drawable.ic_eq2);
		}
		menu.addSubMenu(5, MENU_VOLUME, 0, R.string.menu_volume_str)
			.setIcon(R.drawable.ic_volume);
		{
			SubMenu  centerMenu = menu.addSubMenu(6, MENU_CENTER_VIEW, 0, R.string.menu_center_view_str);
			itemCenter1 = centerMenu.add(0, MENU_CENTER_SONG_LIST,  0, R.string.menu_center_slist_str);
			itemCenter1.setCheckable(true);
			itemCenter2 = centerMenu.add(0, MENU_CENTER_SONG_LIST_ART,  0, R.string.menu_center_slista_str);
			itemCenter2.setCheckable(true);
			itemCenter3 = centerMenu.add(0, MENU_CENTER_ALBUM_ART,  0, R.string.menu_center_art_str);
			itemCenter3.setCheckable(true);
		}
		{
			SubMenu  colorMenu = menu.addSubMenu( 6, MENU_COLOR, 0, R.string.menu_bgcolor_str);
			colorMenu.setIcon(R.drawable.ic_menu_view);
			colorMenu.setHeaderIcon(R.drawable.ic_menu_view2);
			itemColor1 = colorMenu.add(0, MENU_COLOR_GLAY, 0, R.string.menu_color_glay_str);
			itemColor1.setCheckable(true);
			itemColor2 = colorMenu.add(0, MENU_COLOR_BLACK, 0, R.string.menu_color_black_str);
			itemColor2.setCheckable(true);
		}
		{
			menu.add(13, MENU_ALBUMART_RESIZE, 0, R.string.menu_albumart_resize_str);
			menu.addSubMenu(13, OTHER_PREFERENCES, 0, R.string.menu_preferences_str)
			.setIcon(R.drawable.preferences48);
		}
		menu.add(9, MENU_SD_SCAN, 0, R.string.menu_sd_scan_str)
			.setIcon(R.drawable.ic_menu_exit);
		menu.add(10, MENU_EXIT, 0, R.string.menu_exit_str)
			.setIcon(R.drawable.ic_menu_exit);
		
        return true;
    }
    private void  setEqualizerMode( int eqMode ) {
    	try { 
    		if (playerInterface != null) {
    			playerInterface.setEqualizerMode(eqMode); 
    		}
    	} catch(Exception e) {
    	}
    }
    private void  setUseAudioChache( int useAudioChache ) {
    	try { 
    		if (playerInterface != null) {
    			playerInterface.setUseAudioChache(useAudioChache); 
    		}
    	} catch(Exception e) {
    	}
    }
    /* オプション・メニューのアイテムが選択された時に呼び出されます。 */
    /** メニュー選択時の動き */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      
		switch( item.getItemId() ) { //メニューIDからメニューアイテムを判断する case
		case  MENU_EXIT:
			execCommand(1006);
			break;
		case  MENU_SD_SCAN:
			mediaScanDlg  mediaScan = new mediaScanDlg(this);
			if (mediaScan != null) {
				mediaScan.show();
			}
			break;
		case  MENU_VOLUME:
			execCommand(1009);
			break;
		case  MENU_PLAYBACK_LIST:
			PlayListFunctionDLg();
			break;
		case  MENU_CENTER_VIEW:
			// Opening a submenu updates its check marks from the current state before it is shown.
			itemCenter1.setChecked(centerViewNum == 0);
			itemCenter2.setChecked(centerViewNum == 1);
			itemCenter3.setChecked(centerViewNum == 2);
			break;

		case  MENU_CENTER_SONG_LIST:
		case  MENU_CENTER_SONG_LIST_ART:
		case  MENU_CENTER_ALBUM_ART:
			// Maps the menu item to center mode 0, 1 or 2.
			centerViewNum = item.getItemId() == MENU_CENTER_SONG_LIST ? 0 : (item.getItemId() == MENU_CENTER_SONG_LIST_ART ? 1 : 2);
			centerviewCmdExec(centerViewNum);
			break;

		case  MENU_HELP:
			execCommand(MENU_HELP);
			break;
		case  MENU_PROMO:
			startActivity(new Intent(getApplicationContext(), Promo.class));	// Promote
			break;

		case  MENU_COLOR:
			itemColor1.setChecked(backgroundColorType==0);
			itemColor2.setChecked(backgroundColorType!=0);
			break;
		case  MENU_COLOR_GLAY:
		case  MENU_COLOR_BLACK:
			// Gray selects background type 0 and black selects 1. After repainting, the current
			// song is found again in the adapter, falling back to the first row, so its titles are
			// redrawn with the new box color.
			backgroundColorType = (item.getItemId() == MENU_COLOR_GLAY ? 0 : 1 );
			envGEQ.setBackgroundColor(backgroundColorType);
			envGEQ.saveParameters();
			frameChangeBkColorType(backgroundColorType);
			{
		    	int  songNum = getSongNumfromAdapterListID(
		    		songAdap, songID );
				if (songNum < 0) {
						songNum = checkSongNum(coll, songNum);
						songID = getPlaybackSongIDFromSongNum(coll,songNum);
				}
				setMusicInfoTitles(coll, songNum, 100);
			}
 			break;

		case MENU_EQ_MODE:
			execCommand(MENU_EQ_MODE);
			break;
		case MENU_PLAY_SHUFFLE_ON:
		case MENU_PLAY_SHUFFLE_OFF:
			{
				// Applies the choice and mirrors it into push flag 5 of the play button view, so
				// the button state matches the menu.
				boolean playgoing = item.getItemId()==MENU_PLAY_SHUFFLE_ON;
				cmdPlayShuffle(playgoing);
	    		pbv.setParamPushFlag(5, playgoing);
			}
			break;
		case  MENU_PLAY_SHUFFLE:
	    	itemShuffleOn.setChecked(playShuffle);
	    	itemShuffleOff.setChecked(!playShuffle);
			break;
		case MENU_ALBUMART_RESIZE:
	    	new albumartDLg().albumartResize(this, envGEQ);
	    	break;
		case OTHER_PREFERENCES:
			PreferencesDlg  prefDlg = new PreferencesDlg(playerInterface, this, envGEQ);
			if (prefDlg != null) {
				prefDlg.show();
			}
			break;
		default:	return super.onOptionsItemSelected(item);
		}
		return true;
    }
	/**
	 * Turning shuffle on rebuilds the shuffle order at once. Both states are persisted.
	 */
	private void  cmdPlayShuffle(boolean shuffle) {
	    playShuffle = shuffle;
	    if (playShuffle) {
			songOrder  songorder = new songOrder();
			songorder.execOrderShuffle(this, handler);
		}
	    envGEQ.setPlayShuffle(playShuffle);
	    envGEQ.saveParameters();
	}
    private long  viewFinishTimeMs = 5000;
    private Timer  threadCurSongInfo = null;
    private long oldtime = 0;
    private long   eventtime;
	private int    apercent = 0;
	
    // Fades the current song info in over viewFinishTimeMs
    private void viewCurrentSongInfo() {
		// Each tick posts a step that sets the fade to elapsed time over 5000 ms. For example,
		// 2500 ms elapsed gives 50%. At 5000 ms it draws 100% and cancels. Ticks are 200 ms with
		// GEarm7 and 400 ms without.
		int  intervalMs = 1;
		
	    if (threadCurSongInfo != null) {
	    	stopTouchThread();
	    }
		intervalMs = GEarm7 ? 200 : 400;
		oldtime = System.currentTimeMillis();
		// A daemon timer, so it cannot keep the process alive. Any running fade is cancelled
		// first.
		threadCurSongInfo = new Timer(true);
		if (threadCurSongInfo != null) {
	        TimerTask tt = new TimerTask() {
	        	@Override
				public void run() {
	        		if (handler != null) {
		                Runnable rbl = new Runnable() {
							@Override
		                    public void run() {
			                    eventtime = System.currentTimeMillis();
								if (eventtime-oldtime < viewFinishTimeMs)
							    {
								    	apercent = (int) (((double)(eventtime-oldtime))/(double)viewFinishTimeMs*100);
					 					setMusicInfoTitlesWithPercent(apercent);
							    }
							    else {
									 	setMusicInfoTitlesWithPercent(100);
							    	stopTouchThread();
							    }
		                    }
			            };
				        if (rbl != null) {
				        	handler.post(rbl);
				        }
	        		}
	        		else {
	        			stopTouchThread();
	        		}
            	}
	        };
	        if (tt != null && threadCurSongInfo != null) {
	        	threadCurSongInfo.schedule(tt, intervalMs, intervalMs);
	        }
		}
    }
	private void  startTouchThread() {
		viewCurrentSongInfo();
	}
	/**
	 * Cancels the fade timer. Callers then set the fade level themselves.
	 */
	private void  stopTouchThread() {
	    if (threadCurSongInfo != null) {
	    	threadCurSongInfo.cancel();
	    	threadCurSongInfo = null;
	    }
	}
    private void ezStartActivity(Class<?> c) {
        if (c != null && this != null) {
        	Intent  it = new Intent(this, c);
        	if (it != null) {
        		startActivity(it);
        	}
        }
    }
    
    /**
     * Registered without a handler, so onReceive runs on the main thread.
     */
    private class ChangeListReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context cont, Intent intent) 
		{
			String action = intent.getAction();
	    	// Intentからアクションの取得
	    	if (action != null)
	    	{
	    		if( "jp.taldatia.audioplayerwitheqtrial.ACTION_RELOAD_SONG_LIST".equals(action) ||
	    			"jp.taldatia.audioplayerwitheqtrial.ACTION_MUSIC_SCANNER_FINISHED".equals(action) ||
	    			"jp.taldatia.audioplayerwitheqtrial.ACTION_MUSIC_UNMOUNTED".equals(action) ) {
	    			// The counter is reset so the next setPlayList will rebuild even if an earlier
	    			// run was still counted.
	    			usingThreadForSetPlayList = 0;
	    			ChangeListExec();
	    		}
	    		else if( "jp.taldatia.audioplayerwitheqtrial.ACTION_EQMODE_POPUP".equals(action) ) {
	    			execCommand(MENU_EQ_MODE);
	    		}
	    		else if( "jp.taldatia.audioplayerwitheqtrial.ACTION_MAIN_FIRST".equals(action) ) {
	    			AudioPlayerWithEQtrial.this.execFirstAfterUpdate();
	    		}
	    		else if( 
	    	    		"jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CURSONG_INFO_BC".equals(action) ) {
	    			getCurSongInfo(intent);
	    		}
	    		else if( "jp.taldatia.audioplayerwitheqtrial.ACTION_ALBUM_ART_RESIZE".equals(action) && songArtView != null ) {
	    			int iResize = intent.getIntExtra("jp.taldatia.audioplayerwitheqtrial.ACTION_ALBUM_ART_RESIZE", -1);
	    			if (iResize >= 0) {
		        		songArtView.setResize(iResize);
		        		songArtView.invalidate();
		        	}
	    		}
	    	}
		}
	}
	/**
	 * Forces a fresh MediaStore query: it closes the shared cursor, drops coll and rebuilds behind
	 * a progress dialog. The dismissal is posted after setPlayList's own posts, so it runs after
	 * the new list is in place.
	 */
	private void ChangeListExec() {
		NoMakeCollList = false;
    	if (coll != null && coll.size() > 0) {
			Row r = coll.get(0);
			if (r != null && r.curm != null) {
				r.curm.close();
			}
		}
    	coll = null;
    	progress = new progressDLg(this, "Creating Playback List", R.drawable.ic_menu_list_l );
    	if (progress != null) {
	    	ProgressDialog dialog = progress.show();
	    	if (dialog.isShowing()) {
		    	new Thread(new Runnable(){
		    		@Override
		    		public void run(){
		    			if (handler != null) {
					    	setPlayList(backgroundColorType);
		    				
		    				Runnable r = new Runnable() {
								@Override
		    					public void run() {
						    		if (progress != null) {
						    			progress.stop();
						    		}
						    		progress = null;
		    					}
		    				};
		    				if (r != null && handler != null) {
		    					handler.post(r);
		    				}
		    			}
					}
		    	}).start();
	    	}
    	}
    }
    /**
     * Returns −1 for a negative id, a null list or no match.
     */
    private int getPlaybackSongNumFromSongID( ArrayList<Row> coll, int songID ) {
		int  songNum = -1;
		if (songID >= 0 && coll != null) {
			int  cnt = coll.size();
			for(int i = 0;i < cnt;i++) {
				Row  r1 = coll.get(i);
				if (r1 != null) {
					if (songID != r1.getID()) {
				  		continue;
				    }
				    songNum = i;
				    break;
				}
			}
		}
	    return( songNum );
	}
    /**
     * Returns −1 for a missing row or an out-of-range number.
     */
    private int getPlaybackSongIDFromSongNum( ArrayList<Row> coll, int songNum ) {
		int  songID = -1;
		if (songNum >= 0 && coll != null && songNum >= 0 && songNum < coll.size()) {
	    	Row r1 = coll.get(songNum);
	    	if (r1 != null) {
	    		songID = r1.getID();
	    	}
	    }
	    return( songID );
	}
    /**
     * Falls back to a generated name when the current order has none.
     */
    private String getCurPlaybackListName() {
    	songOrder songorder = new songOrder();
    	int  curNum = songorder.getCurrentOrderNum();
		String  listName = songorder.inqOrderListName(curNum);
		if (listName == null || listName.length() <= 0) {
			listName = songorder.getListNameForNew(curNum);
		}
		return( listName );
    }

    /**
     * Type 0 is mid grey. Other types are dark grey behind visible album art and black otherwise.
     */
    private int centerPartsGetBackground( int bgColorType ) {
    	return( bgColorType == 0 ? Color.rgb(120,120,120) 
			           : (songArtView != null && songArtView.getVisibility() == View.VISIBLE 
			            ? Color.rgb(48,48,48) 
			            : Color.rgb(0,0,0)) );
		
    }
    private void  centerPartsSetBackgroundType( int bgColorType ) {
    	if (centerParts != null) {
			centerParts.setBackgroundColor(centerPartsGetBackground(bgColorType));
    	}
    }
    
    /**
     * Called when the GEQ panel resizes the center area. It refreshes the info box, clears
     * imgMng's entries for 1, and redraws visible art.
     */
    private void frameChangeSize() {
		setMusicInfoTitlesBkColor(100);
		if(imgMng != null) {
			imgMng.delMngfor(1);
		}
        if (songArtView.getVisibility() == View.VISIBLE) {
	        songArtView.invalidate();
	        setMusicInfoTitlesWithPercent(100);
        } 
    }
    /**
     * Only the visible center view gets the new color. The list also passes the type to its
     * adapter and redraws its rows.
     */
    private void frameChangeBkColorType(int backgroundColorType) {
    	centerPartsSetBackgroundType(backgroundColorType);
    	int bkColor = centerPartsGetBackground(backgroundColorType);
    	if (songListView != null && songListView.getVisibility() == View.VISIBLE) {
    		songListView.setBackgroundColor(bkColor);
    		if (songAdap != null) {
    			songAdap.setBackgroundColorType(backgroundColorType);
        		songAdap.notifyDataSetInvalidated();
        	}
    		songListView.invalidateViews();
    	}
    	ArtViewSetBkColor(bkColor);
    }
	private void ArtViewSetBkColor( int bkColor ) {
		if (songArtView != null && songArtView.getVisibility() == View.VISIBLE) {
    		songArtView.setBackgroundColor(bkColor);
            songArtView.invalidate();
    	}
	}

	/**
	 * Clears the art, then looks up the song's album id in MediaStore and loads that album's art
	 * file. The cursor is closed right after the single read. With no art found, the view stays
	 * cleared.
	 */
	private void  setAlbumArt( int songId ) {
        //------------------------------------
        // Look up this track and get the album ID
        //------------------------------------
		if( imgMng != null ) {
			imgMng.delMngfor(1);
		}
    	songArtView.setFileName(null, true, 1);
        ContentResolver musicResolver = this.getContentResolver();
        Uri trackUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Audio.Media.ALBUM_ID };
        String selection = MediaStore.Audio.Media._ID + " == " + Long.toString(songId);
        final Cursor cursor = (this != null ? musicResolver.query(trackUri, projection, selection, null, null) : null);

        //------------------------------------
        // If we found the album, show its art
        //------------------------------------
        if (cursor != null) 
        {
            projection = null;
            int AlbumArtID = -1;
            if (cursor.moveToNext()) {
            	AlbumArtID = RowExpand.parseIntFromStr(cursor.getString(0));
            }
            cursor.close();
            String AlbumArt = RowExpand.getAlbumArtName( this, AlbumArtID );
            if ( AlbumArt != null && !AlbumArt.equals("") && songArtView != null )
            {
        		songArtView.setFileName(AlbumArt, true, 1);
            }
        }

    	if (songArtView.getVisibility() == View.VISIBLE) {
    		songArtView.invalidate();
    	}
		setMusicInfoTitlesWithPercent( lastInfoPercent );
	}
	
//  ---------------------------
	private class APplayerCommand  extends playerCommand {
		/**
		 * Forwards every custom button press to execCommand.
		 */
		@Override
		public void  exec(int id) {
			execCommand(id);
		}
	}
//  ---------------------------
	private class EQListView extends ListView {
		private boolean useAlbumArt = false;

		public EQListView(Context context) {
			super(context);
		}
		/**
		 * Stores the flag and, once an adapter exists, passes the setting on to it.
		 */
		public void setUseAlbumArt(boolean wantToUse) {
			useAlbumArt = wantToUse;
			SongAdapter sap = (SongAdapter)getAdapter();
			if (sap != null) {
				sap.setUseAlbumArt(songListView.getUseAlbumArt());
			}
		}
		public boolean getUseAlbumArt() {
			return useAlbumArt;
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Pressing the list hides the title box, the arrows and the wave view so the rows are
			// visible. Lifting the finger restores them and fades the titles back in.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				stopTouchThread();
				setMusicInfoTitlesWithPercent(0);
				setSamplingBarUse(false);
				if (centerCmdView != null) {
					centerCmdView.setVisibility(View.INVISIBLE);
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (centerCmdView != null) {
					centerCmdView.setVisibility(View.VISIBLE);
				}
				setSamplingBarUse(true);
				startTouchThread();
			}
			super.onTouchEvent(event);
			// Always consumes the event after the list has handled it.
			return true;
		}
	}
//  ---------------------------
	private class eqModeList2SelectDLg extends EQmodeSelectDLg {
		eqModeList2SelectDLg(Context cont) {
			super( cont,
					presetData, envGEQ.getMinDecibel(), envGEQ.getMaxDecibel() );
		}
		@Override
		public void  change(int position) {
			// Applies a preset picked from the list. Picking the current name only refreshes the
			// bars.
			if (position >= 0) {
		    		int oldEQmodePos = presetData.getNumFromPresetEQ(eqName);
		    		
					showToast_PromoteGraphicEQ();
					PresetEQ.setText(presetData.GEQpresetNames[position]);
					long  divideCnt = envGEQ.getDivideCnt();
					double[]  values = new double[(int)divideCnt];
					boolean nowPlaying = nowPlayingSongInService();
					String  newEqName = presetData.getStrFromPresetEQ(position);
					if (!eqName.equals(newEqName)) {
						eqName = newEqName;
						int tsongID = 0;
						int tCurTimeint = 0;
						for(int i=0; i<divideCnt; i++) {
							values[i]=presetData.GEQpresetValues[position][i];
						}
						double[]  oldvals = presetData.GEQpresetValues[oldEQmodePos];
						boolean  sameValues = sameEQnewOld(values,oldvals);
						boolean  stopAndPlay = true;
						// Playback is stopped and resumed only when a song is playing and the
						// change goes to or from a flat curve with different values. The song and
						// position are captured first, so the replay continues where it stopped.
						if (isBothEQnewOld( values, oldvals ) || sameValues) {
							stopAndPlay = false;
						}
						if (!nowPlaying) {
							stopAndPlay = false;
						}
						if (stopAndPlay) {
							tsongID = getCurrentSongID();
							tCurTimeint = getCurrentPlayTime();
							// Stop
							stopMusicSong();
						}
					    envGEQ.getParameters();	// パラメータ取得
					    envGEQ.setEQname(eqName);
					    envGEQ.setEQvalues(values);
					    envGEQ.saveParameters();
					    // Identical curves are not resent to the engine.
					    if (!sameValues) {
							setEqualizerParam(divideCnt,values);
					    }
					    if (stopAndPlay) {
							CurTimeint = tCurTimeint;
							startTimeint = CurTimeint;
							// The same song is resumed by seeking; a different song is replayed
							// from the saved position.
							if (songID == tsongID) {
								resetPosMusicSongID(startTimeint);
							}
							else {
								playMusicSongID2(tsongID, startTimeint, false);
							}
					    }
					}
					geqBarReset();
			}
		}
	}
    public class changed2Anlyzer extends changedAnlyzer {
		@Override
		public void finish(int analyzerMode, long TimerMS, int DivCnt, 
				int color,
				boolean Stereo,
				boolean Background,
				int ViewPosition,
				boolean GraphDBenh,
				boolean withSnow
				) {
			// Band count is kept between 1 and 128; non-positive values become 32.
			if (DivCnt <= 0) {
				DivCnt = 32;
			}
			else if (DivCnt > 128) {
				DivCnt = 128;
			}
			// If the mode, band count or position changed, the wave view is turned off so it
			// restarts with the new settings when re-enabled below.
			if (eqwave != null && (
					analyzerMode != eqwave.getDrawingColor()
					|| DivCnt != eqwave.getDrawingDivCnt()
					|| ViewPosition != eqwave.getDrawingPosition()
					)) {
				setSamplingBarUse(false);
			}
			eqBarViewColor = analyzerMode;
			envGEQ.setEqBarViewColor(eqBarViewColor);
			eqBarViewColor2 = color;
			envGEQ.setEqBarViewColor2(eqBarViewColor2);
			eqBarTimerMS = TimerMS;
			envGEQ.setEqBarTimerMS(eqBarTimerMS);
			eqBarDivCnt = DivCnt;
			envGEQ.setEqBarDivCnt(eqBarDivCnt);
			eqBarViewStereo = Stereo;
			envGEQ.setEqBarViewStereo(eqBarViewStereo);
			eqBarViewGraphDBenh = GraphDBenh;
			envGEQ.setEqBarViewGraphDBenh(eqBarViewGraphDBenh);
			eqBarViewBackground = Background;
			envGEQ.setEqBarViewBackground(eqBarViewBackground);
			eqBarViewPosition = ViewPosition;
			envGEQ.setEqBarViewPosition(eqBarViewPosition);
			eqBarViewWithSnow = withSnow;
			envGEQ.setEqBarViewWithSnow(eqBarViewWithSnow);
			envGEQ.saveParameters();
			setSamplingBarUse(true);
		}
	}
//  ---------------------------
    private class APchangedPBorder extends changedPBorder {
		APchangedPBorder(int forWahat) {
			super(forWahat);
		}
		@Override
		public void  finish(int[] order) {
			APchangedPBorder  cpbo = new APchangedPBorder(0);
			if (cpbo != null) {
				if (cpbo.set(order)) {
					cpbo.save();
					if (coll == null) {
						coll = new ArrayList<Row>();
					}
					playbackListSort(coll);
				}
			}
		}
	}
//  ---------------------------
	private class APgeqBarCommand extends geqBarCommand {
		private int  GEQ_DIALOG_SAVE_AS = 0;
		private int  GEQ_DIALOG_RENAME = 1;
		private int  GEQ_DIALOG_DELETE = 2;
		private int  GEQ_DIALOG_CANCEL = 3;
		private AlertDialog.Builder dlg = null;
		private Timer  timer2 = null;
		private boolean  timer2lock = false;
		
		private void  startResetTimer() {
			// The delay is 100 ms with GEarm7 and 500 ms without.
			int  timerMsec = GEarm7 ? 100 : 500;
			if (!timer2lock) {
				timer2 = new Timer(true);
				timer2.schedule(new TimerTask() {
				@Override
				public void run() {
		    		if (handler != null) {
		    			handler.post( new Runnable() {
    					    @Override
    					    public void run() {
	    					// The first tick cancels the timer and applies the bar values. They
	    					// are saved, copied into the preset and sent to the engine. Playback
	    					// is stopped and replayed only around a change to or from a flat
	    					// curve.
	    					if (!timer2lock) {timer2lock = true;
		    					// Timer 停止
		    					stopResetTimer();
		    					long  divideCnt = envGEQ.getDivideCnt();
		    					double[] values = new double[(int)divideCnt];
		    					// 再生状態
		    					boolean nowPlaying = nowPlayingSongInService();
		    					// EQ bars 値取り出し
		    					values = GEQparts.geqBarsGetValues();
		    					{
			    					// env から　EQ Bar 値取り出し
				    				double[]  oldvals = envGEQ.getValues();
							    	int  tsongID = 0;
							    	int  tCurTimeint = 0;
									boolean  sameValues = sameEQnewOld(values,oldvals);
									boolean  stopAndPlay = isBothEQnewOld( values, oldvals ) || sameValues;
									stopAndPlay = nowPlaying && !stopAndPlay;
									if (stopAndPlay) {
										tsongID = getCurrentSongID();
										tCurTimeint = getCurrentPlayTime();
										// 停止
										stopMusicSong();
									}
							    	// env　書き込み
								    envGEQ.getParameters();	// パラメータ取得
								    envGEQ.setEQvalues(values);
		    						envGEQ.setEQname(eqName);
								    envGEQ.saveParameters();
		    						// PresetData 書き込み
		    						presetData.changePresetValues( eqName, values );
								    if (!sameValues) {
								    	setEqualizerParam(divideCnt,values);
								    }
								    if (stopAndPlay) {
								    	songID = tsongID;
										CurTimeint = tCurTimeint;
										startTimeint = CurTimeint;
						    			// Replay
								    	playMusicSongID2(songID, startTimeint, false);
								    }
								    values = null;
		    					}
				    			timer2lock = false;
	    					}
	    					}
	    				});
		    		}
		    		else {
		    			stopResetTimer();
		    		}
				}
			}, timerMsec, timerMsec );
			}
		}
		private void  stopResetTimer() {
			if (timer2 != null) {
		       	timer2.cancel();
	        	timer2 = null;
    		}
        }
		@Override
		public void  saveDirectOn( boolean direct ) {
			directOn = direct;
		    envGEQ.setEQdirectOn(directOn);
		    envGEQ.saveParameters();
		}
		@Override
		public void  resetCommand() {
			// Editing a system preset first copies the bars into a new user preset, so system
			// values are not changed.
			if (isSystem) {
				AddPresetName();
			}
			if (timer2 != null) {
				stopResetTimer();
			}
			startResetTimer();
		}
		// 保存or削除 選択
		@Override
		public void  execCommand() {
			 // アラートダイアログのインスタンスを生成
			if (dlg == null) {
				dlg = new AlertDialog.Builder(AudioPlayerWithEQtrial.this);
				dlg.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							dlg = null;
						}
					}
				);
				dlg.setTitle(getString(R.string.menu_eq_dialog_title_str));

				{
					String[] str_items = null;
					// System presets offer only save-as and cancel. The rename and delete indices
					// move past the end of the two-item list, so they can never match a tap.
					if (!isSystem) {
						str_items = new String[] {
										getString(R.string.menu_eq_dialog_save_as_str),
										getString(R.string.menu_eq_dialog_rename_str),
										getString(R.string.menu_eq_dialog_delete_str),
										getString(R.string.menu_eq_dialog_cancel_str)};
						GEQ_DIALOG_SAVE_AS = 0;
						GEQ_DIALOG_RENAME = 1;
						GEQ_DIALOG_DELETE = 2;
						GEQ_DIALOG_CANCEL = 3;
					}
					else {
						str_items = new String[] {
										getString(R.string.menu_eq_dialog_save_as_str),
										getString(R.string.menu_eq_dialog_cancel_str)};        
						GEQ_DIALOG_SAVE_AS = 0;
						GEQ_DIALOG_CANCEL  = 1;
						GEQ_DIALOG_RENAME = 2;
						GEQ_DIALOG_DELETE = 3;
					}
				    dlg.setItems(
				    		str_items,
				    		new DialogInterface.OnClickListener(){
				    			@Override
				    			public void onClick( DialogInterface dialog, int whichButton ){
				    				if( whichButton == GEQ_DIALOG_SAVE_AS ){
				    					saveasCommand(eqName);
				    				}
				    				else if( whichButton == GEQ_DIALOG_RENAME ){
				    					renameCommand(eqName);
				    				}
				    				else if( whichButton == GEQ_DIALOG_DELETE ){
				    					deleteCommand(eqName);
				    				}
				    				dlg = null;
				    			}}	);
				}
			    dlg.show();
			}
		}
		private void  saveasCommand(String presetName) {
			timer2lock = true;
		    showToast_PromotePlatinumOnlyHave(false);
			timer2lock = false;
		}
		private void  renameCommand(String presetName) {
			timer2lock = true;
		    showToast_PromotePlatinumOnlyHave(false);
			timer2lock = false;
		}
		private void  deleteCommand(String presetName) {
			timer2lock = true;
		    showToast_PromotePlatinumOnlyHave(false);
			timer2lock = false;
		}
		/**
		 * Creates a preset with a generated name from the current bars and switches the selector
		 * to it. isSystem is then cleared so later edits update this copy.
		 */
		private void  AddPresetName() {
			timer2lock = true;
			String newName = presetData.getNewPresetEQName();
			long  divideCnt = envGEQ.getDivideCnt();
			double[] values = new double[(int)divideCnt];
			values = GEQparts.geqBarsGetValues();
			int  pos = presetData.addPresetEQ( newName, values );
			resetSpinner( PresetEQ, presetData.GEQpresetNames[pos] );
			isSystem = false;
			timer2lock = false;
		}
	}
//  ---------------------------
    private class APchangedEQmode extends changedEQmode {
    	@Override
    	public void finish(int eqm, int useAudioChache) {
    		// Nothing happens unless the mode or the cache setting changed. When something is
    		// playing, the song is stopped, the new settings are sent, and playback resumes at the
    		// service's current song and position.
    		if (eqm != envGEQ.getEQmode() || useAudioChache != envGEQ.getUseAudioChache()) {
    			eqMode = eqm;
				envGEQ.setEQmode(eqMode);
				envGEQ.setUseAudioChache(useAudioChache);
				envGEQ.saveParameters();
				boolean needReplay = nowPlayingSongInService();
				if (needReplay) {
					// Stop
					stopMusicSong();
				}
				
				setEqualizerMode(eqMode);
				setUseAudioChache(useAudioChache);
		    		if (needReplay) {
		    			songID = getCurrentSongID();
						CurTimeint = getCurrentPlayTime();
						startTimeint = CurTimeint;
		    			// Replay
		        		playMusicSongID2(songID, startTimeint, false);
		    		}
    		}
		}
    }
}
