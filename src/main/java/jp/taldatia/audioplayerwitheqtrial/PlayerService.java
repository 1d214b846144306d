/*
 * Runs an Android background service that plays audio through a native PCM library with an
 * equalizer, and holds a partial wake lock while it exists. onCreate starts a setup thread that
 * initialises the native side, pushes the stored equalizer and playback settings into it, and
 * registers receivers for command broadcasts and media-scanner completion. It also starts
 * listening for call state. Command broadcasts become key codes that are queued and run one at a
 * time on a single worker thread, which stops the current song, picks the next one from songOrder
 * and starts it. Each successful start launches a monitor thread that polls the native position,
 * and the threadCur counter tells outdated monitors to quit. State changes go out as broadcasts,
 * and bound clients use the IPlayerService binder for position, duration and equalizer settings.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

public class PlayerService extends Service
{
    static {
        try {
            // Loads the pcmlib-trial native library that backs every native method declared at the
            // end of the class.
            System.loadLibrary("pcmlib-trial");
        } catch (ExceptionInInitializerError e) {
        }
    }

    /**
     * Private command codes share one int switch with the KeyEvent media key codes in the worker
     * thread, so they must differ from KEYCODE_MEDIA_PLAY_PAUSE, STOP, NEXT and PREVIOUS, or the
     * case labels would clash.
     */
    private static final int PS_ACTION_SERVICE_RESET_POS = 103456789;
    private static final int PS_ACTION_SERVICE_RESTART = 103456790;
    private static final int PS_ACTION_SERVICE_INFO_REQUEST = 103456791;
    private static final int PS_ACTION_SERVICE_SET_EQ_PARAM = 103456792;

    private Context thisContext = null;
    private NotificationManager notificationManager = null;

    /**
     * Handle from the latest streamPCMopen call, with 0 for none. playerLast is set to it only
     * after a successful start and is cleared when that handle is closed, and nowPlayingSong
     * treats playerLast > 0 as playing.
     */
    private long player = 0;
    private long playerLast = 0;
    private boolean startPlaying = false;
    /**
     * A value of -1 means no song is known yet; WithEQsendBroadcast and broadcastCurSongInfo2
     * replace a negative value with getFirstIDinOrders before broadcasting.
     */
    private int lastSongID = -1;
    /**
     * Generation counter read by monitor threads, hence volatile. Each audioTrackRtn thread
     * captures it at launch and stops as soon as it changes. start, PSstreamPCMclose and the
     * worker thread all increment it.
     */
    volatile private long threadCur = 0;
    /**
     * Set through the binder; when true the monitor thread broadcasts track info as playback
     * advances.
     */
    private boolean needAudioTruckbroadcast = false;
    /**
     * atSampleRate and atChannel come from the stream header. atCurPos is the raw value of
     * streamPCMgetPosition, and atOffsetPos is the start offset in ms. getCurrentPlayTime combines
     * all four.
     */
    private int atChannel = 0;
    private int atSampleRate = 0;
    private long atCurPos = 0;
    private long atOffsetPos = 0;
    private envWithGEQ envGEQ = null;
    private PowerManager.WakeLock wakeLock = null;
    private Handler handler = null;
    private boolean useCurSongInfo = false;
    /**
     * The breakTime fields hold the file and position saved by mListener when a call comes in, and
     * breakTimeReturn tells the idle branch to resume them.
     */
    private long breakTimePos = 0;
    private boolean breakTimeReturn = false;
    private String breakTimeFname = null;
    /**
     * Set to true inside the setup thread's locked block once the receivers and listener are
     * registered; onDestroy unregisters them only when it is true.
     */
    private boolean jniStarted = false;
    /**
     * Buffer handed to the native side by streamPCMwaveGettingStart and returned as-is by the
     * binder's waveGettingStart.
     */
    private int[] stwaves = null;
    private String pcmInitTag = "Acr";

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Here 512/2 + 2 = 258, so stwaves holds 258 * 3 = 774 ints, and its first two slots are
        // zeroed.
        final int waves_array_max = 512/2 + 2;

        stwaves = new int[waves_array_max * 3];
        if (stwaves != null) {
            stwaves[0] = stwaves[1] = 0;
        }

        jniStarted = false;
        handler = new Handler();
        thisContext = this;
        // The queue state is reset before any command can arrive, because the receivers that feed
        // the queue are registered later by the setup thread.
        threadBroadcastUseing = false;
        playerExecQueue = null;

        // The notification manager, thread priority and setup thread all depend on getting a wake
        // lock. Without one, jniStarted stays false and no receivers are ever registered.
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                                 "PlayerServiceNextAuto");
            if (wakeLock == null) {
            } else {
                wakeLock.acquire();

                notificationManager = (NotificationManager)
                                     getSystemService(Service.NOTIFICATION_SERVICE);
                // Process.setThreadPriority(int) applies to the calling thread, which here is the
                // one running onCreate.
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

                // The heavy setup runs on a separate thread so that onCreate returns promptly.
                initThread();
            }
        }
    }

    private void initThread()
    {
        new Thread() {
            public void run() {
                // envGEQ is created here, on the setup thread rather than in onCreate;
                // getFirstIDinOrders checks it for null for that reason.
                envGEQ = new envWithGEQ(thisContext, handler);
                DeviceId devid = new DeviceId();
                int version = devid.getVersion();
                int armVer = envGEQ.getCPUarchitecture();

                String dname = null;
                String apkn = null;

                // Reads this package's data directory and APK path. Any exception leaves both
                // null, which skips the native initialisation below.
                try {
                    final PackageManager pkm = thisContext.getPackageManager();
                    final ApplicationInfo ai = pkm.getApplicationInfo(getPackageName(), 0);
                    if (ai != null) {
                        dname = ai.dataDir;
                        apkn = ai.sourceDir;
                    }
                } catch (Exception e) {
                    // no code
                }

                String app_copyrightR = getString(R.string.app_copyright);
                if (!app_name.equals(getString(R.string.app_name)) ||
                    !web_page.equals(getString(R.string.web_page)) ||
                    (
                     !app_copyrightR.equals(app_copyright1) &&
                     !app_copyrightR.equals(app_copyright2)
                    )
                   ) {
                  ;
                } else if (apkn == null || dname == null) {
                  ;
                } else {
                  //本物の条件が揃った場合
                  streamPCMinit(version, armVer, getPackageName(), dname, apkn, pcmInitTag, 3);
                }

                WithEQsendBroadcast("jp.taldatia.audioplayerwitheqtrial.ACTION_MAIN_FIRST");

                // Reloads stored settings so that the getters below read current values. The same
                // reload comes before every setX/saveParameters pair in this class, so each save
                // starts from what is stored.
                envGEQ.getParameters();                   //パラメータの読み込み
                lastSongID = envGEQ.getSongID();
                //ここで値を渡す新型とする。
                setEqualizerMode(envGEQ.getEQmode());
                setEqualizerParam(envGEQ.getMinDecibel(), envGEQ.getMaxDecibel(),
                                  envGEQ.getDivideCnt(), envGEQ.getHzs(), envGEQ.getValues());
                streamPCMuseAudioChache(envGEQ.getUseAudioChache());

                eqSetDynamicLimiter(envGEQ.getEqDynamicLimiter());
                eqSetLowHighCutFilter(envGEQ.getEqLowCutFilter(), envGEQ.getEqHighCutFilter());
                eqSetAlgorythem(envGEQ.getEqAlgorythem());

                streamPCMSilenceDetectionSetUsable(envGEQ.getUseSilenceDetection());
                streamPCMSilenceDetectionSetOverSecond(envGEQ.getSilenceDetectionSecond());

                // Registers stwaves with the native side for waveform data; onDestroy ends this
                // with streamPCMwaveGettingEnd before streamPCMend.
                streamPCMwaveGettingStart(stwaves);
                waveSetGraphDBenh(envGEQ.getEqBarViewGraphDBenh());

                // streamPCMsetATjava(true) is called only when the stored getManifactureSharp flag
                // is set; nothing is sent otherwise.
                if (envGEQ.getManifactureSharp()) {
                    streamPCMsetATjava(true);
                }

                // Registered only while the service is not destroyed; onDestroy takes the same lock.
                synchronized (PlayerService.this) {
                    // onDestroy sets destroyed under the same lock, so the receivers are either
                    // registered here and unregistered there, or never registered. Returning here
                    // also skips the status bar and the start broadcasts.
                    if (destroyed) {
                        return;
                    }
                    IntentFilter commandFilter = new IntentFilter();
                    commandFilter.addAction(ACTION_SERVICE_PLAY);
                    commandFilter.addAction(ACTION_SERVICE_STOP);
                    commandFilter.addAction(ACTION_SERVICE_NEXT);
                    commandFilter.addAction(ACTION_SERVICE_PREVIOUS);
                    commandFilter.addAction(ACTION_SERVICE_RESET_POS);
                    commandFilter.addAction(ACTION_SERVICE_RESTART);
                    commandFilter.addAction(ACTION_SERVICE_CURSONG_INFO_START);
                    commandFilter.addAction(ACTION_SERVICE_CURSONG_INFO_STOP);
                    commandFilter.addAction(ACTION_SERVICE_CURSONG_INFO_REQUEST);
                    commandFilter.addAction(ACTION_SERVICE_SET_EQ_PARAM);
                    // Every command action listed above must also be matched in wIntentReceiver,
                    // or the command is received and then ignored.
                    registerReceiver(wIntentReceiver, commandFilter);
                    IntentFilter commandFilter1 = new IntentFilter();
                    commandFilter1.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
                    // Media scanner intents carry a file URI as their data, and a filter without a
                    // data scheme would not match them.
                    commandFilter1.addDataScheme("file");
                    registerReceiver(sIntentReceiver, commandFilter1);

                    if (thisContext != null) {
                        TelephonyManager tManager = (TelephonyManager)
                                     thisContext.getSystemService(Context.TELEPHONY_SERVICE);
                        if (tManager == null) {
                          ;
                        } else if (mListener == null) {
                          ;
                        } else {
                            // LISTEN_CALL_STATE routes call events to mListener, which pauses
                            // playback on a call and resumes it afterwards.
                            tManager.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);
                        }
                    }

                    jniStarted = true;
                }

                // Shown only after setup, and only if the stored status-bar setting allows it.
                setStatusBar();

                WithEQsendBroadcast(ACTION_SERVICE_STARTED);
                WithEQsendBroadcast(ACTION_SERVICE_CHANGED_SID);
            }
        }.start();
    }

    /**
     * Reloads parameters first because setStatusBar reads getUseStatusBar. Even with want true,
     * nothing is shown unless that stored flag is set.
     */
    private void setStatusBarFlag(boolean want)
    {
        envGEQ.getParameters();
        if (want) {
            setStatusBar();
        } else {
            delStatusBar();
        }
    }

    /**
     * Uses notification ID 0, the same ID that delStatusBar cancels.
     */
    private void setStatusBar()
    {
        if (envGEQ.getUseStatusBar()) {
            showNotification(thisContext, R.drawable.icon, getString(R.string.player_start_str),
                                          getString(R.string.player_service_str),
                                          getString(R.string.player_started_str));
        }
    }

    private void delStatusBar()
    {
        if (notificationManager != null) {
            notificationManager.cancel(0); //すでに出ている通知を消す
        }
    }

    /**
     * Adds nothing to the base class; commands reach the service through broadcasts or the binder
     * instead.
     */
    public void onStart(Intent intent, int startID)
    {
        super.onStart(intent, startID);
    }

    public void onDestroy()
    {
       // Teardown order: remove the notification, unregister under the lock, release the wake
       // lock, close the player, broadcast the stop, then shut down the waveform feed and the
       // native library.
       delStatusBar();

       synchronized (this) {
           destroyed = true;
           if (jniStarted) {
               if (wIntentReceiver != null) {
                   unregisterReceiver(wIntentReceiver);
               }
               if (sIntentReceiver != null) {
                   unregisterReceiver(sIntentReceiver);
               }
               TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
               if (tManager != null) {
                   tManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
               }
           }
       }

       if (wakeLock != null) {
               wakeLock.release();
               wakeLock = null;
       }

       PSstreamPCMclose(player);
       // PSstreamPCMclose has already cleared playerLast if it matched player, so this broadcast
       // reports not playing.
       WithEQsendBroadcast(ACTION_SERVICE_CHANGED_SID);
       WithEQsendBroadcast(ACTION_SERVICE_STOPED);

       streamPCMwaveGettingEnd();
       streamPCMend();

       // Clearing thisContext turns broadcastCurSongInfo and broadcastCurSongInfoForce into no-ops
       // for any monitor thread that finishes late.
       jniStarted = false;
       stwaves = null;
       player = 0;
       playerLast = 0;
       lastSongID = -1;
       startPlaying = false;
       threadBroadcastUseing = false;
       playerExecQueue = null;
       breakTimeReturn = false;
       breakTimeFname = null;
       AlbumArtsClass.clean();
       thisContext = null;

       super.onDestroy();
    }

    public IBinder onBind(Intent intent)
    {
        // Returns the same binder for every intent.
        return interfaceImpl;
    }

    /**
     * Reads four bytes as a little-endian 32-bit int. Because the shifted fields do not overlap, +
     * gives the same result as |. For example, bytes 0x44, 0xAC, 0x00, 0x00 at offset give 0xAC44
     * = 44100.
     */
    private int convertL4(byte[] b, int offset)
    {
        int l = ((b[3 + offset] & 0xff) << 24);
        l += ((b[2 + offset] & 0xff) << 16);
        l += ((b[1 + offset] & 0xff) << 8);
        l += ((b[0 + offset] & 0xff));
        return l;
    }

    /**
     * Starts the monitor thread for the stream just started and returns true without waiting for
     * it.
     */
    private boolean audioTrackRtn()
    {
        new Thread() {
            public void run() {
                // start increments threadCur just before calling this method, so the captured
                // value is the current generation and the loop runs until the next start or close.
                final long threadMy = threadCur;
                final long playerMy = player;
                // The header is 64 bytes; the sample rate is at offset 4 and the channel count at
                // offset 8.
                final int HeaderSize = 64;
                byte[] b = new byte[HeaderSize];
                long lastReadingTimeMs = System.currentTimeMillis();
                long oldCurPos = 0;

                atCurPos = 0;
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

                if (b != null) {
                    //オーディオのヘッダを取得。
                    if (! streamPCMgetHeader(playerMy, b)) {
                    } else {
                        atSampleRate = convertL4(b, 4);
                        atChannel    = convertL4(b, 8);
                        b = null;
                        b = null;

                        while (threadMy == threadCur) {
                            // A negative position ends monitoring.
                            final long n = streamPCMgetPosition();
                            if (n < 0L) {
                                break;
                            }
                            // lastReadingTimeMs moves forward only when the position grows. If the
                            // position stays frozen for 10 s of 300 ms polls, the check below ends
                            // the loop.
                            if (atCurPos < n) {
                                lastReadingTimeMs = System.currentTimeMillis();
                            }
                            atCurPos = n;
                            // Broadcasts each time atCurPos / 1000 increases. If the position
                            // counts samples times channels, as getCurrentPlayTime assumes, 44100
                            // Hz stereo gives 88200 units per second, or about 26460 per 300 ms
                            // poll, so nearly every poll broadcasts.
                            if (oldCurPos < (atCurPos / 1000L)) {
                                oldCurPos = (atCurPos / 1000L);
                                if (needAudioTruckbroadcast) {
                                    broadcastCurSongInfo(true, false, false, true); //トラック情報のBroadCast関連
                                }
                            }

                            try {
                                Thread.sleep(300L);
                            } catch (InterruptedException e) {
                                // no code
                            }
                            //10秒間音が出ない場合は abort
                            if ((lastReadingTimeMs + 10L * 1000) <= System.currentTimeMillis()) {
                                break;
                            }
                        }
                    }
                }

                // The thread closes its own handle however the loop ended. Only if that handle is
                // still playerLast, meaning playback stopped on its own rather than being
                // replaced, does it clear playerLast and report the stopped state.
                streamPCMclose(playerMy);
                if (playerMy == playerLast) {
                    playerLast = 0;
                    WithEQsendBroadcast(ACTION_SERVICE_CHANGED_SID);
                    broadcastCurSongInfo(false, false, false, true); //トラック情報のBroadCast関連
                }
            }
        }.start();
        return true;
    }

    /**
     * Picks the neighbouring song in the current order, saves its ID as current, and returns its
     * file name. It returns null when the order is empty.
     */
    private String getFilenameAudioNextPrev(boolean forPrev)
    {
        String fname = null;
        int orderSongNum;

        envGEQ.getParameters();                   //New値を保存する前にパラメータの読み込み
        lastSongID = envGEQ.getSongID();
        songOrder songorder = new songOrder();
        songorder.loadOrderForCurrent();
        int n = songorder.getIDlengthNotAll();
        if (n > 0) {
            int lastSongNum = songorder.getNumbyID(lastSongID);
            // An unknown current song falls back to index 0.
            if (lastSongNum < 0 || lastSongNum >= n) {
                lastSongNum = 0;
            }
            // Tries up to n steps until getIDbyNum gives a non-negative ID. If every try fails,
            // the negative ID is what gets saved.
            for (int i = 0; i < n; i++) {
                // In shuffle mode the index from getSongNumShuffle is the one stepped, and the
                // result is mapped back through getIDbyNumShuffle; otherwise the plain index is
                // stepped.
                if (envGEQ.getPlayShuffle()) {
                    orderSongNum = songorder.getSongNumShuffle(this, handler, lastSongNum);
                } else {
                    orderSongNum = lastSongNum;
                }
                if (forPrev) {
                    orderSongNum = orderSongNum - 1;
                } else {
                    orderSongNum = orderSongNum + 1;
                }
                // Java % keeps the sign. With n = 5 and index 0, stepping back gives -1 % 5 = -1,
                // and adding 5 gives 4, the last song.
                orderSongNum = orderSongNum % n;
                if (orderSongNum < 0) {
                    orderSongNum = orderSongNum + n;
                }
                if (envGEQ.getPlayShuffle()) {
                    lastSongNum = songorder.getIDbyNumShuffle(this, handler,
                                                               orderSongNum, ! forPrev);
                } else {
                    lastSongNum = orderSongNum;
                }
                // Folds whatever the shuffle mapping returned back into 0..n-1.
                if (lastSongNum < 0 || lastSongNum >= n) {
                    lastSongNum = lastSongNum % n;
                    if (lastSongNum < 0) {
                        lastSongNum = lastSongNum + n;
                    }
                }
                lastSongID = songorder.getIDbyNum(lastSongNum);
                if (lastSongID >= 0) {
                    break;
                }
            }
            envGEQ.setSongID(lastSongID);
            envGEQ.saveParameters();                   //値を保存する。
            fname = envGEQ.getSongFileNameByID(lastSongID);
        }
        return fname;
    }

    private boolean runningAudioNextPrev(boolean forPrev)
    {
        boolean rtn = false;

        // startPlaying is set before the lookup, so it stays true even when no file is found.
        startPlaying = true;
        envGEQ.getParameters();                   //New値を保存する前にパラメータの読み込み
        String fname = getFilenameAudioNextPrev(forPrev);
        if (fname != null) {
            rtn = start(fname, 0L, forPrev);
        }
        return rtn;
    }

    private boolean runningAudioNext()
    {
        return runningAudioNextPrev(false);
    }

    private boolean runningAudioPrev()
    {
        return runningAudioNextPrev(true);
    }

    /**
     * Plays songID from timePos ms, but only if songID is in the current order; otherwise the song
     * at index 0 plays. A negative timePos becomes 0. An empty order starts nothing and returns
     * false, although lastSongID has already been set.
     */
    private boolean runningAudioPlay(int songID, int timePos, boolean forPrev)
    {
        boolean rtn = false;

        lastSongID = songID;
        final songOrder songorder = new songOrder();
        songorder.loadOrderForCurrent();
        final int n = songorder.getIDlengthNotAll();
        if (n > 0) {
            int lastSongNum = songorder.getNumbyID(lastSongID);
            if (lastSongNum < 0 || lastSongNum >= n) {
                lastSongNum = 0;
            }
            lastSongID = songorder.getIDbyNum(lastSongNum);
            String fname = envGEQ.getSongFileNameByID(lastSongID);
            long startTime = timePos;

            if (startTime < 0) {
                startTime = 0;
            }
            rtn = IstartID(fname, startTime, lastSongID, forPrev);
        }
        return rtn;
    }

    /**
     * Saves the cache setting and then applies it to the native side.
     */
    public void setUseAudioChache(int useAudioChache)
    {
        envGEQ.getParameters();
        envGEQ.setUseAudioChache(useAudioChache);
        envGEQ.saveParameters();
        streamPCMuseAudioChache(useAudioChache);
    }

    /**
     * Records the song and the playing flag and saves the ID, without starting playback.
     */
    public void setStartPlayingID(long songID, boolean playingFlag)
    {
        lastSongID = (int)songID;
        startPlaying = playingFlag;
        setSongNumWithEnv(lastSongID);
    }

    private void setSongNumWithEnv(int songID)
    {
            envGEQ.getParameters();                   //New値を保存する前にパラメータの読み込み
            envGEQ.setSongID(songID);
            envGEQ.saveParameters();                   //値を保存する。
    }

    /**
     * Records a song and a start offset without opening it. With atCurPos at 0, getCurrentPlayTime
     * reports exactly pos once the sample rate and channel count are known.
     */
    private boolean setSongID(long songID, long pos)
    {
        lastSongID = (int)songID;
        atOffsetPos = pos;
        atCurPos = 0;
        setSongNumWithEnv(lastSongID);
        broadcastCurSongInfoForce(true, false, true, true); //トラック情報のBroadCast関連
        return true;
    }

    private boolean IstartID(String path, long pos, long songID, boolean forPrev)
    {
        lastSongID = (int)songID;
        setSongNumWithEnv(lastSongID);

        startPlaying = true;
        boolean rtn = start(path, pos, forPrev);
        return rtn;
    }

    /**
     * The info broadcast goes out before the close and passes setPlaying false, so clients are
     * told the song stopped.
     */
    private void Istop()
    {
       broadcastCurSongInfoForce(false, false, false, false); //トラック情報のBroadCast関連
       startPlaying = false;
       stop();
    }

    /**
     * Closes any open handle, opens path, seeks to pos ms and starts it. On success it records
     * playerLast and launches a monitor. Any failure, including an empty or null path, removes
     * temporary data for playerLast and runs Istop. It returns whether playback started.
     */
    private boolean start(String path, long pos, boolean forPrev)
    {
        boolean rtn = false;
        PSstreamPCMclose(player);

        if (path != null && path.compareTo("") != 0) {
            rtn = false;
            // Ends any monitor from the previous generation before the new stream is opened.
            threadCur++;
            atOffsetPos = pos;
            atCurPos = 0;
            // The info broadcast announces the new song as playing, with pos as both the time and
            // the load position, before the open is attempted.
            broadcastCurSongInfo2(false, true, true, true, pos, pos); //トラック情報のBroadCast関連

                player = streamPCMopen(path);
                // A handle of zero or less means the open failed.
                if (player <= 0L) {
                } else {
                    if (streamPCMsetPos(player, pos) != 0) {
                    } else {
                        if (streamPCMstart(player) != 0) {
                        } else {
                            rtn = true;
                        }
                    }
                    if (rtn) {
                        playerLast = player;
                        WithEQsendBroadcast(ACTION_SERVICE_CHANGED_SID);
                        // A second increment makes the new monitor capture a value that no earlier
                        // monitor holds.
                        threadCur++;

                        audioTrackRtn();
                        //上記で TRACK INFOを Broadcastしている。
                    } else {
                       PSstreamPCMclose(player);
                    }
                }
        } else {
            showToast(this, "Can not Open a Null Name File.");
        }
        if (! rtn) {
            threadCur++;
            streamPCMdeleteTmpDatas(playerLast);
            Istop();
        }
        return rtn;
    }

    private void stop()
    {
        PSstreamPCMclose(player);
    }

    /* publiced のみ*/

    public void PSstreamPCMclose(long splayer)
    {
        threadCur++;
        if (splayer != 0) {
            streamPCMclose(splayer);
            if (playerLast == splayer) {
                playerLast = 0;
            }
            WithEQsendBroadcast(ACTION_SERVICE_CHANGED_SID);
        }
    }

    /* -------------------------- INTERFACE ------------------------------*/
    private final IPlayerService.Stub interfaceImpl = new IPlayerService.Stub()
    {
        public boolean getJniStarted() throws RemoteException
        {
            return jniStarted;
        }

        public String getForms() throws RemoteException
        {
           return PCMforms();
        }

        public long getInitVersion() throws RemoteException
        {
           return streamPCMGetInitVersion();
        }

        public void setUseAudioChache(int useAudioChache) throws RemoteException
        {
           PlayerService.this.setUseAudioChache(useAudioChache);
        }

        public void setStartPlayingID(long songID, boolean playingFlag) throws RemoteException
        {
           PlayerService.this.setStartPlayingID(songID, playingFlag);
        }

        public void stopSongCur() throws RemoteException
        {
           PlayerService.this.Istop();
        }

        public boolean setSongID(long songID, long pos) throws RemoteException
        {
           return PlayerService.this.setSongID(songID, pos);
        }
        
        public long getPlayerNum() throws RemoteException
        {
           return PlayerService.this.getPlayerNum();
        }

        public boolean nowPlayingSong() throws RemoteException
        {
           return PlayerService.this.nowPlayingSong();
        }

        public long getCurrentSongID() throws RemoteException
        {
           return PlayerService.this.getCurrentSongID();
        }

        public long getDuration() throws RemoteException
        {
           return PlayerService.this.getDuration();
        }


        public long getCurrentPlayTime() throws RemoteException
        {
           return PlayerService.this.getCurrentPlayTime();
        }

        public long getCurrentLoadTime() throws RemoteException
        {
           return PlayerService.this.getCurrentLoadTime();
        }

        public long getCurrentReadTime() throws RemoteException
        {
           return PlayerService.this.getCurrentReadTime();
        }

        public long setEqualizerParam(double minDecibel, double maxDecibel,
                   long divideCnt, long hzs[], double values[]) throws RemoteException
        {
           return PlayerService.this.setEqualizerParam(minDecibel, maxDecibel, divideCnt,
                                                            hzs, values);
        }

        public long setEqualizerMode(long eqMode) throws RemoteException
        {
           return PlayerService.this.setEqualizerMode(eqMode);
        }

        public void eqSetDynamicLimiter(int dynamicLimiter) throws RemoteException
        {
           PlayerService.this.eqSetDynamicLimiter(dynamicLimiter);
        }

        public void eqSetLowHighCutFilter(boolean lowcut, boolean highCut) throws RemoteException
        {
           PlayerService.this.eqSetLowHighCutFilter(lowcut, highCut);
        }

        public void eqSetAlgorythem(boolean algorythem) throws RemoteException
        {
           PlayerService.this.eqSetAlgorythem(algorythem);
        }

        public void eqSetUseSilenceDetection(boolean UseSilenceDetection) throws RemoteException
        {
           PlayerService.this.streamPCMSilenceDetectionSetUsable(UseSilenceDetection);
        }

        public void eqSetSilenceDetectionOverSecond(long second) throws RemoteException
        {
           PlayerService.this.streamPCMSilenceDetectionSetOverSecond(second);
        }


        public void setStatusBarFlag(boolean want) throws RemoteException
        {
           PlayerService.this.setStatusBarFlag(want);
        }

        public boolean getSamplingBar(int channels, int sampleCnt,
                       int valueMax, long wavesTimerMS, float snowTimeSecond) throws RemoteException
        {
          return PlayerService.this.getSamplingBar(channels, sampleCnt, valueMax,
                                              wavesTimerMS, snowTimeSecond);
        }

        public int[] waveGettingStart() throws RemoteException
        {
           return PlayerService.this.stwaves;
        }

        public void waveSetGraphDBenh(boolean GraphDBenh) throws RemoteException
        {
           PlayerService.this.waveSetGraphDBenh(GraphDBenh);
        }

        // Read by the monitor thread on each poll, so a change takes effect while a song is
        // playing.
        public void setNeedAudioTruckbroadcast(boolean need)
        {
           needAudioTruckbroadcast = need;
        }

        public boolean getNeedAudioTruckbroadcast()
        {
           return needAudioTruckbroadcast;
        }

    };

    /* -------------------------- INTERFACE END ------------------------------*/
    private long getPlayerNum()
    {
        return player;
    }

    private boolean nowPlayingSong()
    {
        // Only playerLast counts, and it is set after a successful start and cleared on close or
        // when the monitor ends.
        return (playerLast > 0L);
    }

    private int getCurrentSongID()
    {
        return lastSongID;
    }

    private long getDuration()
    {
        return streamPCMgetDuration();
    }

    /**
     * Returns atOffsetPos + atCurPos * 1000 / (rate * channels) in ms, or -1 before the header is
     * known. For example, with offset 5000, atCurPos 441000 and 44100 Hz stereo, 441000 * 1000 /
     * 88200 = 5000, giving 10000 ms.
     */
    private long getCurrentPlayTime()
    {
        long rtn = -1;

        if (atCurPos >= 0L) {
            final int n = atSampleRate * atChannel;
            if (n != 0) {
                rtn = atOffsetPos;
                rtn += (atCurPos * 1000) / n;
            }
        }
        return rtn;
    }

    private long getCurrentLoadTime()
    {
        return streamPCMgetCurrentLoadTime();
    }

    private long getCurrentReadTime()
    {
        return streamPCMgetCurrentReadTime();
    }

    private long setEqualizerParam(double minDecibel, double maxDecibel,
                   long divideCnt, long hzs[], double values[])
    {
        // Reloads parameters but passes only the arguments on to the native side.
        envGEQ.getParameters();                   //New値を保存する前にパラメータの読み込み
        return streamPCMsetEqualizerParam(minDecibel, maxDecibel, divideCnt, hzs, values);
    }

    private long setEqualizerMode(long eqMode)
    {
        return streamPCMsetEqualizerMode(eqMode);
    }

    private boolean getSamplingBar(int channels, int sampleCnt, int valueMax,
                                 long wavesTimerMS, float snowTimeSecond)
    {
        return streamPCMgetSamplingBar(channels, sampleCnt, valueMax,
                                              wavesTimerMS, snowTimeSecond);
    }

    /**
     * Posts notification 0; tapping it brings the main activity to the front with
     * FLAG_ACTIVITY_REORDER_TO_FRONT. The old notification is cancelled just before the new one is
     * posted.
     */
    private void showNotification(Context context, int iconID, String ticker, String title,
                                  String message)
    {
       if (context != null) {
           final Notification notification = new Notification(iconID, ticker,
                                                     System.currentTimeMillis());
           if (notification != null) {
               final Intent mainIntent = new Intent(context, AudioPlayerWithEQtrial.class);
               if (mainIntent != null) {
                   mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                   final PendingIntent intent = PendingIntent.getActivity(context, 0, mainIntent, 0);
                   if (intent != null) {
                       notification.setLatestEventInfo(context, title, message, intent);
                       if (notificationManager != null) {
                           delStatusBar();
                           notificationManager.notify(0, notification);
                       }
                   }
               }
           }
       }
    }


    // Commands list
    static private final String ACTION_SERVICE_PLAY =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PLAY";
    /**
     * Command actions: each must be both added to the filter in initThread and mapped in
     * wIntentReceiver.
     */
    static private final String ACTION_SERVICE_STOP =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_STOP";
    static private final String ACTION_SERVICE_NEXT =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_NEXT";
    static private final String ACTION_SERVICE_PREVIOUS =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PREVIOUS";
    static private final String ACTION_SERVICE_RESET_POS =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_RESET_POS";
    static private final String ACTION_SERVICE_RESTART =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_RESTART";
    static private final String ACTION_SERVICE_CURSONG_INFO_START =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CURSONG_INFO_START";
    static private final String ACTION_SERVICE_CURSONG_INFO_STOP =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CURSONG_INFO_STOP";
    static private final String ACTION_SERVICE_CURSONG_INFO_REQUEST =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CURSONG_INFO_REQUEST";
    static private final String ACTION_SERVICE_SET_EQ_PARAM =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_SET_EQ_PARAM";

    // Broadcasts and parameters
    static private final String ACTION_SERVICE_STARTED =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_STARTED";
    static private final String ACTION_SERVICE_STOPED =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_STOPED";
    static private final String ACTION_SERVICE_CHANGED_SID =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CHANGED_SID";
    static private final String ACTION_SERVICE_CURSONG_INFO_BC =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CURSONG_INFO_BC";
    static private final String ACTION_SERVICE_PARAM_USE =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_USE";
    /**
     * The PARAM names double as extra keys. RESTART, RESET_POS and PLAY_PAUSE commands read
     * SONG_ID, SONG_TIMEPOS, SONG_FOR_PREV and USE from incoming intents, and
     * broadcastCurSongInfo2 writes the SONG_* keys into outgoing info broadcasts.
     */
    static private final String ACTION_SERVICE_PARAM_SONG_ID =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_ID";
    static private final String ACTION_SERVICE_PARAM_SONG_TIMEPOS =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_TIMEPOS";
    static private final String ACTION_SERVICE_PARAM_SONG_FOR_PREV =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_FOR_PREV";
    static private final String ACTION_SERVICE_PARAM_SONG_RESET =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_RESET";
    static private final String ACTION_SERVICE_PARAM_SONG_DURATION =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_DURATION";
    static private final String ACTION_SERVICE_PARAM_SONG_USE_TIME =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_USE_TIME";
    static private final String ACTION_SERVICE_PARAM_SONG_LOADPOS =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_LOADPOS";
    static private final String ACTION_SERVICE_PARAM_SONG_PLAYING =
        "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_PLAYING";

    /**
     * This class and the three after it hold only int constants and no instance state.
     */
    public class chunkID {
      public final static int PCM_DATAKIND_FORMAT = 0;
      public final static int PCM_DATAKIND_HEADER = 1;
      public final static int PCM_DATAKIND_PCM    = 2;
      public final static int PCM_DATAKIND_END    = 3;
      public final static int PCM_DATAKIND_BREAK  = 4;
    }; 

    public class pcmDataVersion {
      public final static int PCM_DATA_FORMAT_ID1 = -1992092586;
      public final static int PCM_DATA_FORMAT_ID2 = 1984468025;
      public final static int PCM_DATA_FORMAT_VER  = 1;
    };

    public class pcm_st {
      public final static int PCM_ST_ERR    = -1;  //処理できず
      public final static int PCM_ST_OK     =  0;  //正常な部分
      public final static int PCM_ST_EOF    =  1;  //EOFになった。
      public final static int PCM_ST_WARN   =  2;  //エラーがあったが、よくある状況終了
    };

    public class pcm_run_st {
     public final static int PCM_RUN_ST_ERR     = -1;
     public final static int PCM_RUN_ST_NONE    =  0;
     public final static int PCM_RUN_ST_OPEN    =  1;
     public final static int PCM_RUN_ST_GOT_HEAD=  2;
     public final static int PCM_RUN_ST_RUNNING =  3;
     public final static int PCM_RUN_ST_PAUSE   =  4;
     public final static int PCM_RUN_ST_END     =  5;
    };

    /**
     * When the media scan finishes, calls AlbumArtsClass.clean() and passes the event on as an
     * app-level broadcast.
     */
    private BroadcastReceiver sIntentReceiver = new BroadcastReceiver() {
        String action = null;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            action = intent.getAction();
            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                AlbumArtsClass.clean();
                WithEQsendBroadcast("jp.taldatia.audioplayerwitheqtrial.ACTION_MUSIC_SCANNER_FINISHED");
            }
        }
    };

    /**
     * Runs on the main thread and only translates actions into codes for the queue.
     * CURSONG_INFO_START and STOP just toggle useCurSongInfo and leave keycode 0, so nothing is
     * queued for them.
     */
    private BroadcastReceiver wIntentReceiver = new BroadcastReceiver() {
        String action = null;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            int keycode = 0;

            action = intent.getAction();
            if (ACTION_SERVICE_PLAY.equals(action)) {
                keycode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
            } else if (ACTION_SERVICE_STOP.equals(action)) {
                keycode = KeyEvent.KEYCODE_MEDIA_STOP;
            } else if (ACTION_SERVICE_NEXT.equals(action)) {
                keycode = KeyEvent.KEYCODE_MEDIA_NEXT;
            } else if (ACTION_SERVICE_PREVIOUS.equals(action)) {
                keycode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
            } else if (ACTION_SERVICE_RESET_POS.equals(action)) {
                keycode = PS_ACTION_SERVICE_RESET_POS;
            } else if (ACTION_SERVICE_RESTART.equals(action)) {
                keycode = PS_ACTION_SERVICE_RESTART;
            } else if (ACTION_SERVICE_CURSONG_INFO_START.equals(action)) {
                useCurSongInfo = true;
            } else if (ACTION_SERVICE_CURSONG_INFO_STOP.equals(action)) {
                useCurSongInfo = false;
            } else if (ACTION_SERVICE_CURSONG_INFO_REQUEST.equals(action)) {
                keycode = PS_ACTION_SERVICE_INFO_REQUEST;
            } else if (ACTION_SERVICE_SET_EQ_PARAM.equals(action)) {
                keycode = PS_ACTION_SERVICE_SET_EQ_PARAM;
            }
            if (keycode != 0) {
                threadBroadcastRtn(keycode, intent);
            }
        }
    };

    private void waveSetGraphDBenh(boolean GraphDBenh)
    {
        // The argument is inverted here, so true for GraphDBenh sends false to
        // streamPCMwaveSetGraphDB.
        streamPCMwaveSetGraphDB(! GraphDBenh);
    }

    private void sendBroadcastReal(Intent intent)
    {
        if (intent != null) {
            sendBroadcast(intent);
        }
    }

    /**
     * Ignores null or empty actions. CHANGED_SID gets the song ID and playing state under the
     * "_ID" and "_PLAYING" suffixed keys, which may first resolve and save an ID through
     * getFirstIDinOrders.
     */
    private void WithEQsendBroadcast(String act)
    {
        if (act == null || act.length() <= 0) {
            return;
        }

        final Intent intent = new Intent(act, null);
        if (intent != null) {
            if (act.equals(ACTION_SERVICE_CHANGED_SID)) {
                if (lastSongID < 0) {
                    lastSongID = getFirstIDinOrders();
                }
                intent.putExtra(ACTION_SERVICE_CHANGED_SID+"_ID",      lastSongID);
                intent.putExtra(ACTION_SERVICE_CHANGED_SID+"_PLAYING", nowPlayingSong());
            }
            sendBroadcastReal(intent);
        }
    }

    /**
     * Resolves the song at index 0, through the shuffle mapping when shuffle is on, and saves it
     * as the current song. Returns -1 when the order is empty or envGEQ has not been created yet.
     */
    private int getFirstIDinOrders()
    {
        int id = -1;

        songOrder songorder = new songOrder();
        songorder.loadOrderForCurrent();
        final int n = songorder.getIDlengthNotAll();
        if (n > 0 && envGEQ != null) {
            final int lastSongNum = 0;
            id = songorder.getIDbyNum(envGEQ.getPlayShuffle() ?
                        songorder.getIDbyNumShuffle(this, handler, lastSongNum, true) :
                                                                         lastSongNum);
            //その結果は残しておいてあげる。
            envGEQ.getParameters();
            envGEQ.setSongID(id);
            envGEQ.saveParameters();
        }
        return id;
    }
    private static final String app_name =
    "AudioPlayer WithEQ Trial";

    private static final String web_page =
    "http://vendor.example/android/";

    private static final String app_copyright1 =
    "Sample Works Inc.";

    private static final String app_copyright2 =
    "サンプルワークス株式会社";

    /**
     * When the phone rings or is answered while a song plays, saves the file and position and
     * stops. When the phone returns to idle, restarts that file at the saved position.
     */
    PhoneStateListener mListener = new PhoneStateListener() {
       public void onCallStateChanged(int state, String incomingNumber) {
           switch (state) {
           case TelephonyManager.CALL_STATE_IDLE:
               //着信無し
               if (breakTimeReturn && breakTimeFname != null) {
                   breakTimeReturn = false;
                   atOffsetPos = breakTimePos;
                   atCurPos = 0;
                   // startPlaying takes start's result, so a failed resume leaves it false.
                   startPlaying = start(breakTimeFname, atOffsetPos, false);
               }
               break;
           // OFFHOOK has no break and falls through to the RINGING handling, so answering a call
           // that did not ring also pauses playback.
           case TelephonyManager.CALL_STATE_OFFHOOK:
               // 電話に出た
           case TelephonyManager.CALL_STATE_RINGING:
               // 着信あり
               if (nowPlayingSong()) {
                   breakTimeFname = envGEQ.getSongFileNameByID(lastSongID);
                   // stop does not reset atCurPos or atOffsetPos, so the position read on the next
                   // line is the one from the last poll.
                   stop();
                   breakTimePos = getCurrentPlayTime();
                   breakTimeReturn = true;
                   startPlaying = false;
               }
               break;
           default:
               break;
           }
       }
    };

    /**
     * True while a worker thread is draining playerExecQueue. It is tested and set in
     * threadBroadcastRtn and cleared by the worker when the queue is empty, both under the service
     * lock.
     */
    private volatile boolean threadBroadcastUseing = false;
    private boolean destroyed = false;

    /**
     * Builds a command from the key code and intent extras, queues it, and starts a worker if none
     * is running. It returns false only when no command object could be obtained.
     */
    private boolean threadBroadcastRtn(int keycode, Intent intent)
    {
        boolean rtn = false;

        if (playerExecQueue == null) {
            playerExecQueue = new PlayerExecClass();
            if (playerExecQueue == null) {
                return rtn;
            }
        }

        final PlayerExecClass.PlayerCmdClass pe = playerExecQueue.getNew();
        if (pe != null) {
            rtn = true;
            pe.Keycode = keycode;

            switch (keycode) {
              case PS_ACTION_SERVICE_RESTART:
                 pe.SongID = intent.getIntExtra(ACTION_SERVICE_PARAM_SONG_ID, -1);
                 break;
              case PS_ACTION_SERVICE_RESET_POS:
                 pe.SongID = intent.getIntExtra(ACTION_SERVICE_PARAM_SONG_ID, -1);
                 pe.SongTimePos = intent.getIntExtra(ACTION_SERVICE_PARAM_SONG_TIMEPOS, 0);
                 break;
              case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                 if (intent.getBooleanExtra(ACTION_SERVICE_PARAM_USE, false)) {
                     pe.SongID       = intent.getIntExtra(ACTION_SERVICE_PARAM_SONG_ID, -1);
                     pe.SongTimePos  = intent.getIntExtra(ACTION_SERVICE_PARAM_SONG_TIMEPOS, 0);
                     pe.SongForPrev  = intent.getBooleanExtra( ACTION_SERVICE_PARAM_SONG_FOR_PREV,
                                                                         false);
                 } else {
                     // A play without the USE extra resumes the stored song at the current play
                     // time, which is -1 before a header has been read; runningAudioPlay then
                     // clamps it to 0.
                     envGEQ.getParameters();
                     pe.SongID       = envGEQ.getSongID();
                     pe.SongTimePos  = (int)getCurrentPlayTime();
                     pe.SongForPrev  = false;
                 }
                 break;
              default:
                 break;
            }
            // Uses the same lock the worker holds while removing a command or deciding to quit, so
            // a command added here is either taken by the running worker or starts a new one.
            synchronized (this) {
                if (playerExecQueue.add(pe)) {
                    if (! threadBroadcastUseing) {
                        threadBroadcastUseing = true;
                        final runningBroadcastHeadsetControllerTrack threadBroadcast =
                                                new runningBroadcastHeadsetControllerTrack();
                        if (threadBroadcast != null) {
                            threadBroadcast.start();
                        }
                    }
                }
            }
       }
       return rtn;
    }

    private PlayerExecClass playerExecQueue = null;

    /**
     * Handles queued commands one at a time, so starts and stops never overlap. Each play-type
     * command stops any current song, increments threadCur, sets startPlaying and then starts the
     * chosen song.
     */
    class runningBroadcastHeadsetControllerTrack extends Thread {
        public void run() {
            if (playerExecQueue != null) {
                while (threadBroadcastUseing) {
                    final PlayerExecClass.PlayerCmdClass pe;
                    synchronized (PlayerService.this) {
                        pe = playerExecQueue.getFirstAndRemove();
                        if (pe == null) {
                            threadBroadcastUseing = false;
                            break;
                        }
                    }

                    final int keycode = pe.Keycode;
                    switch (keycode) {
                      case PS_ACTION_SERVICE_INFO_REQUEST:
                           broadcastCurSongInfoForce(true, false, false, true); //情報のBroadCast関連
                           break;
                      case PS_ACTION_SERVICE_RESET_POS:
                           if (nowPlayingSong()) {
                               PlayerService.this.Istop();
                           }
                           threadCur++;
                           startPlaying = true;
                           runningAudioPlay(pe.SongID, pe.SongTimePos, false);
                           break;
                      case PS_ACTION_SERVICE_RESTART:
                           if (nowPlayingSong()) {
                               PlayerService.this.Istop();
                           }
                           threadCur++;
                           startPlaying = true;
                           runningAudioPlay(pe.SongID, 0, false);
                           break;
                      // The intent's extras are not used; the stored equalizer mode and parameters
                      // are reloaded and pushed to the native side.
                      case PS_ACTION_SERVICE_SET_EQ_PARAM:
                           envGEQ.getParameters();
                           setEqualizerMode(envGEQ.getEQmode());
                           setEqualizerParam(envGEQ.getMinDecibel(), envGEQ.getMaxDecibel(),
                                           envGEQ.getDivideCnt(), envGEQ.getHzs(),
                                           envGEQ.getValues());
                           break;
                      case KeyEvent.KEYCODE_MEDIA_STOP:
                           PlayerService.this.Istop();
                           break;
                      // PLAY_PAUSE, like NEXT and PREVIOUS, stops whatever is playing and then
                      // starts a song: the command's song at its stored time for PLAY_PAUSE, or
                      // the neighbour for NEXT and PREVIOUS.
                      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                      case KeyEvent.KEYCODE_MEDIA_NEXT:
                      case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                           if (nowPlayingSong()) {
                               PlayerService.this.Istop();
                           }
                           threadCur++;
                           startPlaying = true;
                           if (keycode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                               runningAudioNext();
                           } else {
                               if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                                   runningAudioPlay(pe.SongID, pe.SongTimePos, pe.SongForPrev);
                               } else {
                                   runningAudioPrev();
                               }
                           }
                           break;
                    }
                }
                threadBroadcastUseing = false;
            }
        }
    }

    /**
     * Sends one track-info broadcast. usePlaying picks the real playing state over setPlaying. The
     * duration, time and load position are cast to int ms.
     */
    private void broadcastCurSongInfo2(boolean usePlaying, boolean setPlaying,
               boolean songReset, boolean useTime, long timepos, long loadpos)
    {
        if (thisContext != null) {
            final Intent intent = new Intent(ACTION_SERVICE_CURSONG_INFO_BC, null);

            if (intent != null) {
                if (lastSongID < 0) {
                    lastSongID = getFirstIDinOrders();
                }
                intent.putExtra(ACTION_SERVICE_PARAM_SONG_RESET,    songReset);
                intent.putExtra(ACTION_SERVICE_PARAM_SONG_ID,       lastSongID);
                intent.putExtra(ACTION_SERVICE_PARAM_SONG_DURATION, (int)getDuration());
                intent.putExtra(ACTION_SERVICE_PARAM_SONG_USE_TIME, useTime);
                intent.putExtra(ACTION_SERVICE_PARAM_SONG_TIMEPOS,  (int)timepos);
                intent.putExtra(ACTION_SERVICE_PARAM_SONG_LOADPOS,  (int)loadpos);
                intent.putExtra(ACTION_SERVICE_PARAM_SONG_PLAYING,  usePlaying ?
                                                     nowPlayingSong() : setPlaying);
                sendBroadcastReal(intent);
            }
        }
    }

    //Serviceで情報を整備しているのではなく
    //Activityで使われるのを待っているだけ。
    private void broadcastCurSongInfo(boolean usePlaying, boolean setPlaying,
               boolean songReset, boolean useTime)
    {
        // Sends only while a client has turned info on with CURSONG_INFO_START and the service is
        // not torn down.
        if (useCurSongInfo && thisContext != null) {
           broadcastCurSongInfo2(usePlaying, setPlaying, songReset, useTime,
                 getCurrentPlayTime(), getCurrentLoadTime());
        }
    }

    private void broadcastCurSongInfoForce(boolean usePlaying, boolean setPlaying,
               boolean songReset, boolean useTime)
    {
        // Unlike broadcastCurSongInfo, this ignores useCurSongInfo and is used where clients must
        // hear about a change.
        if (thisContext != null) {
            broadcastCurSongInfo2(usePlaying, setPlaying, songReset, useTime,
                 getCurrentPlayTime(), getCurrentLoadTime());
        }
    }

    /**
     * Shared static state for the toast Runnable. A second showToast call made before the first
     * Runnable runs replaces the text, so the later text is shown both times.
     */
    private static Context contextToast = null;
    private static String textToast = null;
    private static Runnable showToastRun = new Runnable() {
        public void run()
        {
            showToast2(contextToast, textToast);
        }
    };

    private void showToast(Context context, String text)
    {
        contextToast = context;
        textToast = text;
        if (handler != null) {
            // The handler was created in onCreate, so the toast is shown on that thread's looper.
            handler.post(showToastRun);
        }
    }

    private static void showToast2(Context context, String text)
    {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

/* pcmlib-****.soのエントリー */

      public native boolean streamPCMinit(long version, int armVer, String packageName,
                                         String dataDir, String apkDir, String pcmInitTag,
                                         int mode);
      public native boolean streamPCMusable(String path);
      public native boolean streamPCMisLocked(long player, long space);
      public native void    streamPCMuseAudioChache(int use);
      /**
       * Calls that take a player argument expect a handle returned by streamPCMopen;
       * streamPCMgetPosition, streamPCMgetDuration and the load and read time calls take no
       * handle.
       */
      public native long    streamPCMopen(String path);
      public native int     streamPCMclose(long player);
      public native void    streamPCMend();
      public native int     streamPCMpause(long player);
      public native int     streamPCMsetPos(long player, long inTimeMS);
      public native int     streamPCMstart(long player);
      public native long    streamPCMgetPosition();
      public native long    streamPCMGetInitVersion();
      public native long    streamPCMGetBufferMaxSize();
      public native long    streamPCMGetStacksMaxSize();
      public native void    streamPCMSilenceDetectionSetOverSecond(long second);
      public native void    streamPCMSilenceDetectionSetUsable(boolean usable);
      public native long    streamPCMgetCurrentLoadTime();
      public native long    streamPCMgetCurrentReadTime();
      public native long    streamPCMgetDuration();
      public native long    streamPCMsetEqualizerParam(double minDecibel, double maxDecibel, long divideCnt, long hzs[], double values[]);
      public native long    streamPCMsetEqualizerMode(long eqMode);
      public native boolean streamPCMgetSamplingBar(int channels, int sampleCnt, int valueMax, long wavesTimerMS, float snowTimeSecond);
      public native boolean streamPCMgetHeader(long player, byte[] header);
      public native boolean streamPCMread(long player, long size, byte[] buf);
      public native void    streamPCMactivateDel(String libPath);
      public native String  streamPCMforms();
      public native String  streamPCMerrorInfo();
      public native void    streamPCMsetATjava(boolean useJava);
      public native void    eqSetDynamicLimiter(int dynamicLimiter);
      public native void    eqSetLowHighCutFilter(boolean lowcut, boolean highCut);
      public native void    eqSetAlgorythem(boolean algorythem);
      public native void    streamPCMwaveGettingStart(int[] waves);
      public native void    streamPCMwaveGettingEnd();
      public native void    streamPCMwaveSetGraphDB(boolean graphDB);
      public native boolean streamPCMwaveGetGraphDB();
      public native boolean streamPCMdeleteTmpDatas(long player);

      /**
       * Backs the binder's getForms call.
       */
      private String        PCMforms()                    {return streamPCMforms();}
}
