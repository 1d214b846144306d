/*
 * App-widget provider that reacts to widget buttons and to status broadcasts from the player
 * service. Play, next and previous only show a toast. The widget tap opens the main activity.
 * Service started, stopped and song-change broadcasts update static state and restart the widget
 * service, spacing restarts at least WAIT_SID_MS apart. Every broadcast still reaches the base
 * class, which dispatches the standard widget callbacks.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class mainWidget45 extends AppWidgetProvider {
	/**
	 * Minimum spacing between widget service restarts caused by song changes.
	 */
	private static final int WAIT_SID_MS = 500;				// 前回からの最低待ち時間
	/**
	 * State is static so it outlives each receiver instance, which Android may create anew for
	 * every broadcast.
	 */
	private static boolean isConnected_ = false;   		// 接続状態フラグ
	
	/**
	 * Song id and play state from the last song-change broadcast, passed on to the widget service.
	 */
	private static boolean nowPlaying = false;
	private static int id = -1;
	/**
	 * Action broadcast once the service reports it has started; onDeleted drops it.
	 */
	private static String cmd = null;

	/**
	 * Time of the last restart request, in milliseconds.
	 */
	private static long lastSIDplayMS = 0L;		// ミリ秒

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Each update asks the widget service to start for the WIDGET_45 layout.
		apWidget.startWidgetService(context, apWservice.WIDGET_45);
	}
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		cmd = null;
	}
	@Override
	public void onDisabled(Context context) {
		// Stops the player service; shared state is reset only when no widgets of any size remain.
		super.onDisabled(context);
		apWidget.stopPlayerService(context);
		if (apWidget.getViewWidgetTotalCnt(context) <= 0) {
			isConnected_ = false;
			// 内部的にも初期化
			nowPlaying = false;
			id = -1;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (context != null && intent != null) {

			String action = intent.getAction();
			// Play toggles on the last reported play state, but it, next and previous all end in
			// execCmdMusicSong, which shows only a toast.
			if (action.equals("jp.taldatia.audioplayerwitheqtrial.ACTION_SONG_PLAY")) {
				if (nowPlaying==false){
					startMusicSong(context);
				} else {
					stopMusicSong(context);
				}
			} else if (action.equals("jp.taldatia.audioplayerwitheqtrial.ACTION_SONG_NEXT")) {
				nextMusicSong(context);
			} else if (action.equals("jp.taldatia.audioplayerwitheqtrial.ACTION_SONG_PREVIOUS")) {
				previousMusicSong(context);
			} else if (action.equals("jp.taldatia.audioplayerwitheqtrial.ACTION_SONG_WIDGET")) {
				openMainActivity(context);
			} else if (action.equals("android.intent.action.MEDIA_BUTTON")) {
				// mediaButtonか
			}
			else if (action.equals("jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_STARTED")) {
				isConnected_ = true;
				if (cmd != null) {
					// 遅れて送られた処理内容を送信
					WithEQsendBroadcast(context, cmd);	// このモジュールでは直接送信
					cmd = null;
				}
			} else if (action.equals("jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_STOPED")) {
				if (isConnected_)
					isConnected_ = false;
			} else if (action.equals("jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CHANGED_SID")) {
				int newid = intent.getIntExtra("jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CHANGED_SID_ID", -1);
				// A negative or missing id leaves all state untouched.
				if (newid >= 0) {
					id = newid;
					nowPlaying = intent.getBooleanExtra("jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CHANGED_SID_PLAYING", false);
					// 前回から WAIT_SID_MS 以上空けてウィジェットサービスを開始
					startWidgetThread(context);
				}
			}

			// The base class dispatches the standard widget actions to onUpdate, onDeleted,
			// onEnabled and onDisabled, so it runs for every broadcast.
			super.onReceive(context, intent);
			return;
		}
		super.onReceive(context, intent);
	}
	
	private void stopPlayerService(Context c) {
		Intent i = apWidget.getPlayerServiceIntent(c);
		if (i != null)
			c.stopService(i);
	}

	/**
	 * Spaces restarts at least WAIT_SID_MS apart: a call 200 ms after the last one sleeps 300 ms,
	 * blocking the receiving thread. The recorded time is taken before the sleep.
	 */
	private void startWidgetThread(Context c) {
		long beforeMs = lastSIDplayMS;
		lastSIDplayMS = System.currentTimeMillis();
		if ((lastSIDplayMS - beforeMs) < WAIT_SID_MS) {
			try{
				Thread.sleep(WAIT_SID_MS - (lastSIDplayMS - beforeMs), 0);
			} catch (InterruptedException e) {
			}
		}
		  apWidget.startWidgetService(c, apWservice.WIDGET_ALL
				  , id, nowPlaying);
	}

	/**
	 * Any non-null command shows the same toast; the command itself is not sent.
	 */
	private void execCmdMusicSong(Context context, String command) {
		if (command!=null) {
			showToast_PromotePlatinumOnlyHave(context);
		}
	}
	
	private void showToast_PromotePlatinumOnlyHave(Context context) {
		if (context!=null) {
			Toast.makeText(context, R.string.promote_platinum_only_str, Toast.LENGTH_SHORT).show();
		}
	}

	private void stopMusicSong(Context context) {
		execCmdMusicSong(context, "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_STOP");
	}
	private void startMusicSong(Context context) {
		execCmdMusicSong(context, "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PLAY");
	}
	private void nextMusicSong(Context context) {
		execCmdMusicSong(context, "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_NEXT");
	}
	private void previousMusicSong(Context context) {
		execCmdMusicSong(context, "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PREVIOUS");
	}

	// MainActivityの起動
	private void openMainActivity(Context context) {
		openActivity(context, AudioPlayerWithEQtrial.class);
	}
	
	private void openActivity(Context context, Class<?> cls){
		if (context != null && cls != null) {
			Intent myIntent = new Intent(context, cls);
			if (myIntent != null) {
				// NEW_TASK is needed because a receiver's context is not an activity.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(myIntent);
			}
		}
	}

	private void sendBroadcastReal2(Context context, Intent intent) {
		if (context != null && intent != null) {
				context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Sends an implicit broadcast carrying only the action, with no data or extras.
	 */
	private void WithEQsendBroadcast(Context context, String act) {
		if (context != null) {
			Intent i = new Intent(act, null); 
			if (i != null) {
				sendBroadcastReal2(context, i);
			}
		}
	}

} // public class mainWidget45 extends AppWidgetProvider {
