/*
 * Keeps the player's settings in memory and saves them to one SharedPreferences file that carries
 * a fixed prefID marker. The two context constructors go through envWithGEQSub. It probes the CPU,
 * sets speed-dependent defaults, fills every field with a default and then calls getParameters to
 * replace them with stored values. Callers change fields through the setters and call
 * saveParameters to write them back. CPU facts live in static fields shared by all instances and
 * are probed again whenever they look low or unset. The int constructor, the static
 * readData/writeData and getSongFileNameByID each read or write a single value without the full
 * load.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Each instance is its own mutable copy of the settings, and only the static CPU fields are shared
 * between instances. When two instances call saveParameters one after the other, the second one's
 * values replace the first for every key.
 */
public class envWithGEQ {									//アプリの各種設定情報
    /**
     * Name of the preferences file used by the instance methods and the int constructor; readData
     * and writeData take the file name from the caller instead.
     */
    private final String prefName = "AudioPlayerWithEQtrial";	//AndroidSystemで作用される設定用ファイル名
    /**
     * Threshold for CPUcapacitySpeed in useAlbumArtBusy: 800 or more turns the busy mode off.
     */
    private final int ALBUMART_EXHIBIT_CPU_MIN = 800;			//アルバムアート取得をBUSY中にするかどうかの判断CPU速度(MHz)

    //設定用ファイル(prefName)のタグ名
    private final String eqModeTagStr = "eqMode3";				//幕間設定のイコライザーモードのタグ
    /**
     * Default version string; getParameters also returns it when no version was stored.
     */
    private final String VerNullStr = "0.0.0";					//メインアクティビティのバージョン初期値
    private final String openGEOTagStr = "openGEQ2";			//幕間設定画面を開いていたかのタグ
    private final String eqDirectAdjustTagStr = "directOn2";	//幕間設定画面で音をダイレクトに変更させるかのタグ
    /**
     * Stored under this suffixed key; saveParameters deletes the plain "useAudioChache" key, which
     * no method here reads.
     */
    private final String useAudioChacheTagStr = "useAudioChache8";	//読み込み時に音楽ファイルを仮想メモリーに書き込むかのタグ
    private final String eqBarTimerMSStr = "eqBarTimerMS6";		//EQつまみにバレイモーションを指定するタグ
    private final String eqBarViewColorStr = "eqBarViewColor2";	//EQつまみビュー色味のタグ
    private final String eqBarViewColor2Str = "eqBarViewColorNum";	//EQつまみビュー選択肢のタグ
    private final String useSilenceDetectionStr = "useSilenceDetection2";	//無音期間を検出して前後の曲に移動するかのタグ
    private final String SilenceDetectionSecondStr = "SilenceDetectionSecond2";	//無音期間検出時間(Second)のタグ
    private final String dynamicLimiterStr = "dynamicLimiter2";			//リミッターのタグ
    private final String curSongIdStr = "lastSongID";			//カレントソングIDのタグ
    private final String AlbumArtResizeStr = "AlbumArtResize2";	//アルバムアート解像度指定のタグ
    /**
     * These defaults are used when envWithGEQSub builds an instance and as fallbacks in
     * getParameters; the getters ending in Default return four of them.
     */
    private final boolean directOnDef = true;			//幕間設定画面で音をダイレクトに変更させるかのデフォルト設定
    private final int dynamicLimiterDef = 1;			//リミッターのデフォルト設定
    private final boolean lowcutFilterDef = true;		//音の低域をカットするフィルターのデフォルト設定
    private final boolean highcutFilterDef = true;		//音の高域をカットするフィルターのデフォルト設定
    private final boolean algorythemDef = false;		//アルゴリズムのデフォルト設定
    /**
     * Fallback for SplaybackListAreaX in getParameters when no value is stored, used in place of
     * the 0 set in envWithGEQSub.
     */
    private final int HSCROLL_RIGHT_POS = 2000;			//復帰時のオーディオリスト初期位置

    /**
     * Stays null for instances built with the int constructor, so saveParameters and getParameters
     * do nothing there and getSongFileNameByID returns "".
     */
    private Context Scontxt = null;		//Context
    private Handler handler = null;		//Handler

    /**
     * Mode for every getSharedPreferences call here, including the static helpers.
     */
    private static final int Smode = Context.MODE_PRIVATE;	// modeはMODE_PRIVATE

    /**
     * Written as an int on every save. getParameters applies stored values only when the stored
     * marker equals this, so it ignores a file without the marker or with another one.
     */
    private static final long prefID = 123456l;	//固有のID(設定が壊れるのを防ぐ)

    /**
     * Selectors for the envWithGEQ(Context,int) constructor, choosing which single stored value it
     * loads.
     */
    public final static int CurrentSongID = 10002;					//カレントソングID取得要求
    public final static int AlbumArtResizeNum = 10003;				//アルバムアート解像度数取得

    // CPU情報 ***********
    private static int CPUarchitecture = 0;		//実機CPU Version
    /**
     * Static, so the probe result is shared by all instances in the process; getParameters can
     * raise CPUspeed to a stored value but never lowers it.
     */
    private static int CPUspeed = 0;			//実機CPU MHz

    /**
     * Maximum frequency as computed in getCPUInfo; 0 means unknown. Then useAlbumArtBusy reports
     * busy, and the cache default is 0 unless the CPU counts as slow.
     */
    private static int CPUcapacitySpeed = 0;	//動画ファイルを再生時にアルバムアートを取得するかを判断する
    private static boolean ManifactureSharp = false;	// AQUOSかどうか
    /**
     * Set once a probe completes; getCPUInfo still probes again while the speed or architecture
     * look low or unset.
     */
    private static boolean CPUchecked = false;	//一度調べたらtrueにして、これ以上読み込まないようにする
    // ************************************

    private int SsongID = -1;					//カレントソングID
    /**
     * The int constructor leaves this at 0 unless AlbumArtResizeNum is given.
     */
    private int SAlbumArtResize;				//アルバムアートリサイズ
    private boolean SAlbumListSortByArtist = true;	//オーディオリストをアーティスト順にするか
    private int SeqMode;
    private boolean SopenGEQ;	//EQ画面を開いている時はtrue
    private boolean SdirectOn;	//EQ画面が開いている時のみに音を聞かせる
    private boolean SplayShuffle;		//シャッフル再生
    private String SeqName;				//EQ名

    private double[] Svalues;			//EQバンド値

    /**
     * Length of Shzs and Svalues; saveParameters and getParameters walk exactly this many bands
     * and keep one hzs and one values key per band.
     */
    private long SdivideCnt;			//EQバンド数
    private long[] Shzs;				//EQバンド周波数
    /**
     * Saved as an int in thousandths, like SmaxDecibel and the band values.
     */
    private double SminDecibel;			//EQつまみ表示最低値
    private double SmaxDecibel;			//EQつまみ表示最大値

    private int ScenterViewNum;			//センター画面
    private int SbackgroundColor;		//背景タイプ
    private int SmaxCurTransparent;		//カレントアイテム透過色
    private int SCurTitleColor;			//カレントアイテム文字色
    private int SCurShadowColor;		//カレントアイテム影色
    private int STitleTxtSize;			//最初の画面文字サイズ
    private int SArtistTxtSize;			//２番目の画面文字サイズ
    private int SAlbumTxtSize;			//３番目の画面文字サイズ
    private int SplaybackListAreaX;		//横移動表示領域

    /**
     * Default comes from useAudioChacheDef, which envWithGEQSub picks from the OS version and CPU
     * speed.
     */
    private int SuseAudioChache;		//読み込み時に音楽ファイルを仮想メモリーに書き込むかの状態	0:不使用 1:読み込む 2:デフォルトがあるもの以外にする
    private int useAudioChacheDef = 1;		//音楽ファイルを仮想メモリーに書き込むかのデフォルト値	0:不使用 1:読み込む
    /**
     * Set true in envWithGEQSub and no setter here changes it; read through getUseAudioChacheUse.
     */
    private boolean useAudioChacheUse = true;	//読み込み時に音楽ファイルを仮想メモリーに利用するかの状態	false:不使用 true:読み込む

    private boolean SuseSilenceDetection;		//無音期間を検出して前後の曲に移動するかの状態
    private long SSilenceDetectionSecond;		//無音期間検出時間(秒)

    private boolean SuseStatusBar;		//ステータスバーを表示するかの状態

    private int SdynamicLimiter;		//リミッター 0だとリミッター無効
    private boolean Salgorythem;		//KORG NEW方式アルゴリズムの利用 falseは現行のまま
    private boolean SlowcutFilter;		//低域カットフィルターの利用
    private boolean ShighcutFilter;		//高域カットフィルターの利用

    private String SmainActivityVerStr;	//メインアクティビティのバージョン文字列

    private int SeqBarViewColor;		//EQつまみビュー色味
    /**
     * 1 normally and 3 when envWithGEQSub finds the CPU slow; also the load fallback for
     * SeqBarViewColor.
     */
    private int eqBarViewColorDef;		//EQつまみビューデフォルト色味
    private int SeqBarViewColor2;		//EQつまみビュー色味自由選択肢
    private long SeqBarTimerMS;			//EQつまみバレイモーションミリ秒
    /**
     * 100 ms normally and 500 ms on a slow CPU; also the load fallback for SeqBarTimerMS.
     */
    private long SeqBarTimerMSdef;		//EQつまみバレイモーションのデフォルト値
    private int SeqBarDivCnt;			//バレイモーション分割数
    private boolean SeqBarViewStereo;	//ステレオ表示
    private boolean SeqBarViewBackground;	//背景色味
    private boolean SeqBarViewGraphDBenh;	//DB表示改善
    private boolean SeqBarViewWithSnow;	//雪も表示
    private int SeqBarViewPosition;		//表示位置

    /**
     * Probes the CPU first if no probe has completed, then reports busy (true) unless the maximum
     * frequency reaches ALBUMART_EXHIBIT_CPU_MIN. For example, 1400 MHz gives false, while 600 MHz
     * or an unknown 0 gives true.
     */
    public boolean useAlbumArtBusy()			//true:アルバムアートの取得に時間がかかる false:問題ない
    {
        boolean useBusy=true;

        // getCPUInfo re-checks its own conditions; this guard only skips the call once a probe has
        // run.
        if(!CPUchecked) getCPUInfo();	//CPU埋め込み情報読み込み

        if(CPUcapacitySpeed >= ALBUMART_EXHIBIT_CPU_MIN) useBusy = false;

        Log.i("CPUcapacitySpeed","CPUcapacitySpeed "+Integer.toString(CPUcapacitySpeed)+"Mhz, "+"useAlbumArtBusy "+(useBusy==true ? "True":"False"));

        return useBusy;
    }

    //CPU情報を得る 低速または未取得の場合は読み直す
    private void getCPUInfo()
    {
        // Probes again when no probe has run or the result looks unreliable: a speed of 0 or at
        // most 600, or architecture 0. For example, after getParameters loads architecture 0 from
        // a missing key, this condition holds even though CPUchecked is true.
        if(!CPUchecked|| CPUspeed<=600|| CPUarchitecture==0|| CPUspeed==0) {
            cpuinfo cpui = new cpuinfo(Scontxt);
            if (cpui != null) {
                CPUarchitecture = cpui.GetCPUarchitecture();			// CPUアーキテクチャ
                CPUspeed = cpui.getCPUspeed();							// CPUMhz
                // Integer division by 1000, so a reading of 1512000 becomes 1512.
                CPUcapacitySpeed = cpui.ReadCPUmaxFreqInt(0) / 1000;	//CPUの最大速度 MHz
                ManifactureSharp = cpui.IsManifactureSharp();			//Manufacture=Sharpかどうか
                // Set even when the probe returns zeros; the condition above then makes the next
                // call probe again.
                CPUchecked = true;
            }
        }
    }

    /**
     * Writes every setting through one editor and commits synchronously; does nothing when the
     * instance holds no context. The commit result is not passed on to the caller.
     */
    public void saveParameters()
    {
        if(Scontxt!= null) {
            SharedPreferences.Editor editor;

            SharedPreferences pref = Scontxt.getSharedPreferences(prefName, Smode);

            editor = pref.edit();

            // Removes the plain-named cache key so only the suffixed useAudioChacheTagStr key
            // remains.
            editor.remove("useAudioChache");

            // Without this marker getParameters would ignore every value written here.
            editor.putInt("prefID", (int)prefID);	//あってもなくてもこの行は絶対必要！！

            editor.putInt(dynamicLimiterStr, SdynamicLimiter);	//リミッター 0だとリミッター無効
            editor.putBoolean("lowcutFilter", SlowcutFilter);	//低域カットフィルターの利用
            editor.putBoolean("highcutFilter", ShighcutFilter);	//高域カットフィルターの利用
            editor.putBoolean("algorythem", Salgorythem);		//KORG NEW方式アルゴリズムの利用 falseは現行のまま

            // Doubles are stored as int thousandths, and the cast truncates toward zero. For
            // example, -12.0 becomes -12000, and 2.3456 becomes 2345 and reads back as 2.345.
            editor.putInt("minDecibel", (int) (SminDecibel * 1000));        // EQつまみ表示最低値
            editor.putInt("maxDecibel", (int) (SmaxDecibel * 1000));        // EQつまみ表示最大値
            // The per-band loops below expect Shzs and Svalues to hold at least this many entries.
            editor.putInt("divideCnt", (int) SdivideCnt);                // EQバンド数

            int i;
            // One key per band, "hzs0" to "hzs9" for the default ten bands; each frequency is
            // narrowed to int.
            for (i = 0; i < (int) SdivideCnt; i++) {
                String s = "hzs" + String.valueOf(i);
                editor.putInt(s, (int) Shzs[i]);    // EQバンド周波数
            }

            for (i = 0; i < (int) SdivideCnt; i++) {
                String s = "values" + String.valueOf(i);
                editor.putInt(s, (int) (Svalues[i] * 1000));
            }

            // Key "lastSongID", which the int constructor reads by its literal name.
            editor.putInt(curSongIdStr, SsongID);		// カレントソングID
            editor.putString("EqName", SeqName);		// EQ名

            editor.putInt("centerViewNum", ScenterViewNum);		//センター画面
            editor.putInt("backgroundColor", SbackgroundColor);	//背景タイプ
            editor.putInt("maxCurTransparent", SmaxCurTransparent);	//カレントアイテム透過色
            editor.putInt("CurTitleColor", SCurTitleColor);	    //カレントアイテム文字色
            editor.putInt("CurShadowColor", SCurShadowColor);	//カレントアイテム影色
            editor.putInt("TitleTxtSize", STitleTxtSize);	    //最初の画面文字サイズ
            editor.putInt("ArtistTxtSize", SArtistTxtSize);	    //２番目の画面文字サイズ
            editor.putInt("AlbumTxtSize", SAlbumTxtSize);	    //３番目の画面文字サイズ
            editor.putInt(AlbumArtResizeStr,SAlbumArtResize);//アルバムアート解像度
            editor.putBoolean("AlbumListSortByArtist",SAlbumListSortByArtist);//オーディオリストをアルバムかアーティスト順にするか
            editor.putInt("playbackListAreaX",SplaybackListAreaX);	//横移動表示領域

            editor.putString("mainActivityVerStr", SmainActivityVerStr);	//メインアクティビティのバージョン文字列

            editor.putInt(eqModeTagStr, SeqMode);                    //幕間設定のイコライザーモード
            editor.putBoolean("playShuffle", SplayShuffle);			//シャッフル再生するかの状態

            editor.putInt(useAudioChacheTagStr, SuseAudioChache);	//読み込み時に音楽ファイルを仮想メモリーに書き込むかの状態

            editor.putBoolean(openGEOTagStr,SopenGEQ);
            editor.putBoolean(eqDirectAdjustTagStr,SdirectOn);

            editor.putBoolean(useSilenceDetectionStr,SuseSilenceDetection);	//無音期間を検出して前後の曲に移動するかの状態
            editor.putLong(SilenceDetectionSecondStr,SSilenceDetectionSecond);	//無音期間検出時間(秒)

            editor.putBoolean("useStatusBar",SuseStatusBar);	//ステータスバーを表示するかの状態

            editor.putInt(eqBarViewColorStr, SeqBarViewColor);            //EQつまみビュー色味
            editor.putInt(eqBarViewColor2Str, SeqBarViewColor2);//EQつまみビュー色味2
            editor.putLong(eqBarTimerMSStr, SeqBarTimerMS);    //EQつまみバレイモーションミリ秒
            editor.putInt("eqBarDivCnt", SeqBarDivCnt);        //EQつまみバレイモーション分割数
            editor.putBoolean("eqBarViewStereo", SeqBarViewStereo);    //EQつまみバレイモーションステレオ表示
            editor.putBoolean("eqBarViewBackground", SeqBarViewBackground);    //EQつまみバレイモーション背景色味
            editor.putBoolean("eqBarViewGraphDBenh", SeqBarViewGraphDBenh);    //EQつまみバレイモーションDB表示改善
            editor.putInt("eqBarViewPosition", SeqBarViewPosition);    //EQつまみバレイモーション表示位置
            editor.putBoolean("eqBarViewWithSnow", SeqBarViewWithSnow);        //EQつまみバレイモーションで雪も表示

            // The probed CPU values are saved so getParameters can restore them; CPUchecked is not
            // saved, so a new process probes again.
            editor.putInt("CPUarchitecture", CPUarchitecture);        // CPUアーキテクチャ
            editor.putInt("CPUspeed", CPUspeed);                    // CPUMhz


            editor.commit();                // 忘れずにコミット
        }
    }

    //デフォルトのコンストラクタ
    envWithGEQ(Context contxt)
    {
        // Same as the two-argument form with no handler; defaults and stored values are both
        // loaded before it returns.
        envWithGEQSub(contxt, null);
    }

    envWithGEQ(Context contxt, Handler handl)
    {
        envWithGEQSub(contxt, handl);
    }

    /**
     * Reads one stored int chosen by num (CurrentSongID or AlbumArtResizeNum) and does not keep
     * the context or set the defaults. Any other num loads nothing.
     */
    envWithGEQ(Context contxt, int num)
    {
        SharedPreferences pref = contxt.getSharedPreferences(prefName, Smode);
        // A missing marker passes here because the default is prefID itself; getParameters uses 0
        // as its default and so rejects a file without the marker.
        if(pref.getInt("prefID", (int)prefID) == prefID)	//正しいprefIDのとき
        {
            switch(num){
                case CurrentSongID:
                    // The literal matches curSongIdStr; a missing key keeps the initializer value
                    // -1.
                    SsongID = pref.getInt("lastSongID",SsongID);	// カレントソングID
                    break;

                case AlbumArtResizeNum:
                    // The literal matches AlbumArtResizeStr; a missing key leaves 0, the field's
                    // Java default, not the 1 set in envWithGEQSub.
                    SAlbumArtResize = pref.getInt("AlbumArtResize2",SAlbumArtResize);	// アルバムアート解像度
                    break;
            }}}

    //コンストラクタ本体
    private void envWithGEQSub(Context contxt, Handler handl)
    {
        // Must be set before getCPUInfo, which passes it to cpuinfo, and before getParameters,
        // which returns at once on null.
        Scontxt = contxt;									//Scontxtに関連づける
        handler = handl;

        DeviceId devid = new DeviceId();
        // Compared with 8 below to choose the cache default.
        int version = devid.getVersion();

        getCPUInfo();

        boolean CPUspeedLow = false;
        // Slow means at most 600 MHz with an architecture below 7; an unknown speed of 0 with
        // architecture 0 also counts as slow.
        if(CPUspeed<=600 && CPUarchitecture<7)
        {
            CPUspeedLow = true;
        }

        // Version 8 gives 1. Otherwise a slow CPU gives 2, a known maximum below 900 MHz gives 1,
        // and anything else gives 0. For example, version 10 with speed 1800, architecture 8 and
        // maximum 850 gives 1; a maximum of 1500 gives 0.
        useAudioChacheDef = !(version==8)? (CPUspeedLow? 2 : (CPUcapacitySpeed < 900&&CPUcapacitySpeed!=0)? 1 : 0) : 1;
        useAudioChacheUse = true;

        eqBarViewColorDef = 1;
        SeqBarDivCnt = 32;
        SeqBarViewStereo = false;
        SeqBarViewBackground = false;
        SeqBarViewGraphDBenh = false;
        SeqBarViewPosition = 1;
        SeqBarViewWithSnow = false;
        SeqBarTimerMSdef = 100l;

        // Slow CPUs get the longer 500 ms bar motion interval and color choice 3 as defaults.
        if(CPUspeedLow)
        {
            SeqBarTimerMSdef = 500l;
            eqBarViewColorDef = 3;
        }
        SeqBarViewColor = eqBarViewColorDef;
        SeqBarViewColor2 = 0;

        SeqBarTimerMS = SeqBarTimerMSdef;

        SsongID = -1;
        SeqName = new String("Normal");
        SopenGEQ = false;
        SdirectOn = true;
        SplayShuffle = false;

        SuseAudioChache = useAudioChacheDef;	//音楽ファイルを仮想メモリーに書き込むかの状態	0:不使用 1:読み込む

        ScenterViewNum = 1;
        SbackgroundColor = 1;

        SmaxCurTransparent = 184;	//カレントアイテム透過色
        SCurTitleColor = 0xa4ff0000;//カレントアイテム文字色
        SCurShadowColor = 0xc00000ff;	//カレントアイテム影色
        STitleTxtSize = 25;	//最初の画面文字サイズ
        SArtistTxtSize = 16;	//２番目の画面文字サイズ
        SAlbumTxtSize = 16;	//３番目の画面文字サイズ
        SplaybackListAreaX = 0;	//引き戻し量

        SAlbumArtResize = 1;	//アルバムアート解像度1
        SAlbumListSortByArtist = true;

        SmainActivityVerStr = VerNullStr;

        SeqMode = 0;

        SdynamicLimiter = dynamicLimiterDef;
        SlowcutFilter = lowcutFilterDef;
        ShighcutFilter = highcutFilterDef;
        Salgorythem = algorythemDef;

        SuseSilenceDetection = true;
        SSilenceDetectionSecond = 3l;	//無音期間検出時間(秒)

        SuseStatusBar = true;			//ステータスバーを表示するかの状態

        // Ten bands from 32 Hz to 16 kHz, each roughly double the one before. The knob range is
        // -12 to +12 dB and every band starts at 0.
        SdivideCnt = 10;
        SminDecibel = -12;
        SmaxDecibel = 12;
        Shzs = new long[(int) SdivideCnt];
        // Always true for the fixed count of ten set just above.
        if (SdivideCnt >= 10) {
            Shzs[0] = 32;
            Shzs[1] = 64;
            Shzs[2] = 125;
            Shzs[3] = 250;
            Shzs[4] = 500;
            Shzs[5] = 1000;
            Shzs[6] = 2000;
            Shzs[7] = 4000;
            Shzs[8] = 8000;
            Shzs[9] = 16000;
        }
        Svalues = new double[(int) SdivideCnt];

        for (int i = 0; i < SdivideCnt; i++) {
            Svalues[i] = 0;
        }

        // Stored values replace these defaults only for keys getParameters finds, apart from the
        // fields it loads with fixed fallbacks.
        getParameters();
    }

    /**
     * The setters change memory only; saveParameters must follow for a change to persist.
     */
    public void setSongID(int songID) {	this.SsongID = songID; }
    public void setCenterViewNum(int centerViewNum) {	this.ScenterViewNum = centerViewNum; }
    public void setBackgroundColor(int backgroundColor) {	this.SbackgroundColor = backgroundColor; }
    public void setMaxCurTransparent(int maxCurTransparent) {	this.SmaxCurTransparent = maxCurTransparent; }
    public void setCurTitleColor(int CurTitleColor) {	this.SCurTitleColor = CurTitleColor; }
    public void setCurShadowColor(int CurShadowColor) {	this.SCurShadowColor = CurShadowColor; }
    public void setTitleTxtSize(int TitleTxtSize) {	this.STitleTxtSize = TitleTxtSize; }
    public void setArtistTxtSize(int ArtistTxtSize) {	this.SArtistTxtSize = ArtistTxtSize; }
    public void setAlbumTxtSize(int AlbumTxtSize) {	this.SAlbumTxtSize = AlbumTxtSize; }
    public void setAlbumArtResize(int AlbumArtResize) {	this.SAlbumArtResize = AlbumArtResize; }
    public void setAlbumListSortByArtist(boolean AlbumListSortByArtist) {	this.SAlbumListSortByArtist = AlbumListSortByArtist; }
    public void setPlaybackListAreaX(int playbackListAreaX) {	this.SplaybackListAreaX = playbackListAreaX; }
    public void setPlayShuffle(boolean playShuffle) {	this.SplayShuffle = playShuffle; }
    public void setUseAudioChache(int useAudioChache) {	this.SuseAudioChache = useAudioChache; }
    public void setUseSilenceDetection(boolean useSilenceDetection) {	this.SuseSilenceDetection = useSilenceDetection; }
    public void setSilenceDetectionSecond(long SilenceDetectionSecond) {	this.SSilenceDetectionSecond = SilenceDetectionSecond; }
    public void setUseStatusBar(boolean useStatusBar) {	this.SuseStatusBar = useStatusBar; }

    public void setEqDynamicLimiter(int dynamicLimiter) {	this.SdynamicLimiter = dynamicLimiter; }
    public void setEqLowCutFilter(boolean lowcutFilter) {	this.SlowcutFilter = lowcutFilter; }
    public void setEqHighCutFilter(boolean highcutFilter) {	this.ShighcutFilter = highcutFilter; }
    public void setEqAlgorythem(boolean algorythem) {	this.Salgorythem = algorythem; }

    public void setEqBarViewColor(int eqBarViewColor) {	this.SeqBarViewColor = eqBarViewColor; }
    public void setEqBarViewColor2(int eqBarViewColor2) {	this.SeqBarViewColor2 = eqBarViewColor2; }
    public void setEqBarTimerMS(long eqBarTimerMS) {	this.SeqBarTimerMS = eqBarTimerMS; }
    public void setEqBarDivCnt(int eqBarDivCnt) {	this.SeqBarDivCnt = eqBarDivCnt; }
    public void setEqBarViewStereo(boolean eqBarViewStereo) {	this.SeqBarViewStereo = eqBarViewStereo; }
    public void setEqBarViewBackground(boolean eqBarViewBackground) {	this.SeqBarViewBackground = eqBarViewBackground; }
    public void setEqBarViewGraphDBenh(boolean eqBarViewGraphDBenh) {	this.SeqBarViewGraphDBenh = eqBarViewGraphDBenh; }
    public void setEqBarViewWithSnow(boolean eqBarViewWithSnow) {	this.SeqBarViewWithSnow = eqBarViewWithSnow; }
    public void setEqBarViewPosition(int eqBarViewPosition) {	this.SeqBarViewPosition = eqBarViewPosition; }

    public void setMainActivityVerStr(String mainActivityVerStr) {	this.SmainActivityVerStr = mainActivityVerStr; }	//メインアクティビティのバージョン文字列

    public void setEQname(String eqName)
    {
        this.SeqName = eqName;
    }

    /**
     * Builds a new array of SdivideCnt entries copied from values, so later changes to the
     * caller's array do not reach it; values must hold at least getDivideCnt() entries.
     */
    public void setEQvalues(double[] values)
    {
        Svalues = new double[(int) SdivideCnt];

        for (int i = 0; i < SdivideCnt; i++) {
            Svalues[i] = values[i];
        }
    }

    /**
     * Same copy rule as setEQvalues, applied to the band frequencies.
     */
    public void setEQhzs(long[] hzs)
    {
        Shzs = new long[(int) SdivideCnt];

        for (int i = 0; i < SdivideCnt; i++) {
            Shzs[i] = hzs[i];
        }
    }

    public void setEQmode(int eqMode)
    {
        SeqMode = eqMode;
    }

    public void setEQopenGEQ(boolean openGEQ)
    {
        SopenGEQ = openGEQ;
    }

    public void setEQdirectOn(boolean directOn)
    {
        SdirectOn = directOn;
    }

    /**
     * Reloads stored values over the current fields when there is a context and the file carries
     * the marker. Each key falls back either to the field's current value or to a fixed default,
     * so a missing key can reset a field (SeqMode to 0, SplaybackListAreaX to 2000). Ends by
     * restoring the CPU facts and probing again if they look unreliable.
     */
    public void getParameters()
    {
        if(Scontxt!= null) {
            SharedPreferences pref = Scontxt.getSharedPreferences(prefName, Smode);
            if (pref.getInt("prefID", 0) == prefID)    //正しいprefIDのとき
            {
                // Dividing by 1000.0 reverses the thousandths encoding; the default re-encodes the
                // current value, so a missing key changes it only by truncation.
                SminDecibel = pref.getInt("minDecibel", (int) (SminDecibel * 1000)) / 1000.0;
                SmaxDecibel = pref.getInt("maxDecibel", (int) (SmaxDecibel * 1000)) / 1000.0;

                // The band count comes from the file, while the arrays sized in envWithGEQSub are
                // reused; only null arrays are allocated below.
                SdivideCnt = pref.getInt("divideCnt", (int) SdivideCnt);

                // A stored count of 0 or less skips both band loops.
                if (SdivideCnt > 0) {

                    int i;

                    if (Shzs == null) Shzs = new long[(int) SdivideCnt];

                    for (i = 0; i < SdivideCnt; i++) {
                        String s = "hzs" + String.valueOf(i);
                        Shzs[i] = pref.getInt(s, (int) Shzs[i]);
                    }

                    if (Svalues == null) Svalues = new double[(int) SdivideCnt];

                    for (i = 0; i < SdivideCnt; i++) {
                        String s = "values" + String.valueOf(i);
                        Svalues[i] = pref.getInt(s, (int) (Svalues[i] * 1000)) / 1000.0;
                    }
                }

                SsongID = pref.getInt("lastSongID", SsongID);    // カレントソングID

                SeqName = pref.getString("EqName", SeqName);    // EQ名

                ScenterViewNum = pref.getInt("centerViewNum", ScenterViewNum);    //センター画面
                SbackgroundColor = pref.getInt("backgroundColor", SbackgroundColor);    //背景タイプ
                SmaxCurTransparent = pref.getInt("maxCurTransparent", SmaxCurTransparent);    //カレントアイテム透過色
                SCurTitleColor = pref.getInt("CurTitleColor", SCurTitleColor);    //カレントアイテム文字色
                SCurShadowColor = pref.getInt("CurShadowColor", SCurShadowColor);    //カレントアイテム影色
                STitleTxtSize = pref.getInt("TitleTxtSize", STitleTxtSize);    //最初の画面文字サイズ
                SArtistTxtSize = pref.getInt("ArtistTxtSize", SArtistTxtSize);    //２番目の画面文字サイズ
                SAlbumTxtSize = pref.getInt("AlbumTxtSize", SAlbumTxtSize);    //３番目の画面文字サイズ
                SAlbumArtResize = pref.getInt(AlbumArtResizeStr,SAlbumArtResize);//アルバムアート解像度
                SAlbumListSortByArtist = pref.getBoolean("AlbumListSortByArtist",SAlbumListSortByArtist);//オーディオリストをアルバムかアーティスト順にするか
                // The fallback is HSCROLL_RIGHT_POS, not the current field value.
                SplaybackListAreaX = pref.getInt("playbackListAreaX", HSCROLL_RIGHT_POS);    //横移動表示領域

                SmainActivityVerStr = pref.getString("mainActivityVerStr", VerNullStr);    //メインアクティビティのバージョン文字列

                // From here on most fallbacks are fixed defaults, so a missing key discards any
                // value set before this call.
                SeqMode = pref.getInt(eqModeTagStr, 0);		//幕間設定のイコライザーモード

                SdynamicLimiter = pref.getInt(dynamicLimiterStr, dynamicLimiterDef);	//リミッター 0だとリミッター無効
                SlowcutFilter = pref.getBoolean("lowcutFilter", lowcutFilterDef);	//低域カットフィルターの利用
                ShighcutFilter = pref.getBoolean("highcutFilter", highcutFilterDef);	//高域カットフィルターの利用
                Salgorythem = pref.getBoolean("algorythem", algorythemDef);		//KORG NEW方式アルゴリズムの利用 falseは現行のまま

                SopenGEQ = pref.getBoolean(openGEOTagStr,false);
                SdirectOn = pref.getBoolean(eqDirectAdjustTagStr,directOnDef);

                SplayShuffle = pref.getBoolean("playShuffle", false);

                SuseAudioChache = pref.getInt(useAudioChacheTagStr, useAudioChacheDef);	//音楽ファイルを仮想メモリーに書き込むかの状態	0:不使用 1:読み込む

                SuseSilenceDetection = pref.getBoolean(useSilenceDetectionStr,SuseSilenceDetection);	//無音期間を検出して前後の曲に移動するかの状態
                SSilenceDetectionSecond = pref.getLong(SilenceDetectionSecondStr,SSilenceDetectionSecond);	//無音期間検出時間(秒)

                SuseStatusBar = pref.getBoolean("useStatusBar",SuseStatusBar);	//ステータスバーを表示するかの状態

                // The color and timer fallbacks depend on the CPU speed through the defaults
                // chosen in envWithGEQSub.
                SeqBarViewColor = pref.getInt(eqBarViewColorStr, eqBarViewColorDef);	//EQつまみビュー色味
                SeqBarViewColor2 = pref.getInt(eqBarViewColor2Str, 0);	//EQつまみビュー色味2
                SeqBarTimerMS = pref.getLong(eqBarTimerMSStr, SeqBarTimerMSdef);	//EQつまみバレイモーションミリ秒
                SeqBarDivCnt = pref.getInt("eqBarDivCnt", 32);    //EQつまみバレイモーション分割数
                SeqBarViewStereo = pref.getBoolean("eqBarViewStereo", false);    //EQつまみバレイモーションステレオ表示
                SeqBarViewBackground = pref.getBoolean("eqBarViewBackground", false);    //EQつまみバレイモーション背景色味
                SeqBarViewGraphDBenh = pref.getBoolean("eqBarViewGraphDBenh", false);    //EQつまみバレイモーションDB表示改善
                SeqBarViewPosition = pref.getInt("eqBarViewPosition", 1);    //EQつまみバレイモーション表示位置
                SeqBarViewWithSnow = pref.getBoolean("eqBarViewWithSnow", false);    //EQつまみバレイモーションで雪も表示

                // Replaces the probed architecture with the stored one, or 0 if none was saved.
                CPUarchitecture = pref.getInt("CPUarchitecture", 0);    // CPUアーキテクチャ
                int cs = pref.getInt("CPUspeed", 0);
                // Keeps the larger speed: a probe of 0 with 1800 stored gives 1800, and a probe of
                // 2000 with 1800 stored stays 2000.
                if (CPUspeed < cs) CPUspeed = cs;

                // Probes again when the restored values look low or unset, for example a stored
                // architecture of 0.
                getCPUInfo();
            }
        }
    }

    public double getMinDecibel()
    {
        return SminDecibel;
    }

    public double getMaxDecibel()
    {
        return SmaxDecibel;
    }

    public long getDivideCnt()
    {
        return SdivideCnt;
    }

    /**
     * Returns the held array itself, so writing into it changes the settings that saveParameters
     * stores.
     */
    public long[] getHzs()
    {
        return Shzs;
    }

    /**
     * Returns the held array itself, like getHzs.
     */
    public double[] getValues()
    {
        return Svalues;
    }

    public int getSongID() {return SsongID;}	// カレントソングID


    public String getEqName()
    {
        return SeqName;
    }

    public String getMainActivityVerStr() {return SmainActivityVerStr;}	//メインアクティビティのバージョン文字列

    public int getCenterViewNum() {return ScenterViewNum;}	//センター画面
    public int getBackgroundColor() {return SbackgroundColor;}	//背景タイプ
    public int getMaxCurTransparent() {return SmaxCurTransparent;}	//カレントアイテム透過色
    public int getCurTitleColor() {return SCurTitleColor;}	//カレントアイテム文字色
    public int getCurShadowColor() {return SCurShadowColor;}	//カレントアイテム影色
    public int getTitleTxtSize() {return STitleTxtSize;}	//最初の画面文字サイズ
    public int getArtistTxtSize() {return SArtistTxtSize;}	//２番目の画面文字サイズ
    public int getAlbumTxtSize() {return SAlbumTxtSize;}	//３番目の画面文字サイズ
    public int getAlbumArtResize(){return SAlbumArtResize;} //アルバムアート解像度
    public boolean getAlbumListSortByArtist(){return SAlbumListSortByArtist;} //オーディオリストをアルバムかアーティスト順にするかの状態
    public int getPlaybackListAreaX() {return SplaybackListAreaX;}	//横移動表示領域

    public int getEQmode()
    {
        return SeqMode;
    }

    public boolean getEQopenGEQ() { return SopenGEQ; }
    public boolean getEQdirectOn() { return SdirectOn; }

    public int getEqBarViewColor() { return SeqBarViewColor; }
    public int getEqBarViewColor2() { return SeqBarViewColor2; }
    public long getEqBarTimerMS() { return SeqBarTimerMS; }
    public int getEqBarDivCnt() { return SeqBarDivCnt; }
    public boolean getEqBarViewStereo() { return SeqBarViewStereo; }
    public boolean getEqBarViewBackground() { return SeqBarViewBackground; }
    public boolean getEqBarViewGraphDBenh() { return SeqBarViewGraphDBenh; }
    public boolean getEqBarViewWithSnow() { return SeqBarViewWithSnow; }
    public int getEqBarViewPosition() {return SeqBarViewPosition;}	//EQつまみバレイモーション表示位置

    public int getCPUarchitecture() {return CPUarchitecture;}	// CPUアーキテクチャ
    public int getCPUspeed() {return CPUspeed;}	// CPUMhz

    public boolean getManifactureSharp() {return ManifactureSharp;}	// AQUOSかどうか

    public boolean getPlayShuffle(){return SplayShuffle;}		//シャッフル再生

    public int getUseAudioChache() {return SuseAudioChache;} //音楽ファイルを仮想メモリーに書き込むかの状態	0:不使用 1:読み込む 2:デフォルトがあるもの以外にする
    public int getUseAudioChacheDefault() {return useAudioChacheDef;}	//デフォルトの値
    public boolean getUseAudioChacheUse() {return useAudioChacheUse;}	//使用状態によるデフォルトの値

    public boolean getUseSilenceDetection() {return SuseSilenceDetection;} //無音期間を検出して前後の曲に移動するかの状態
    public long getSilenceDetectionSecond() {return SSilenceDetectionSecond;} //無音期間検出時間(秒)

    public boolean getUseStatusBar() {return SuseStatusBar;} //ステータスバーを表示するかの状態

    public int getEqDynamicLimiter() {return SdynamicLimiter;}	//リミッター
    public int getEqDynamicLimiterDefault() { return dynamicLimiterDef; }	//デフォルトの値
    public boolean getEqLowCutFilter() {return SlowcutFilter;}	//低域カットフィルター
    public boolean getEqLowCutFilterDefault() { return lowcutFilterDef; }	//デフォルトの値
    public boolean getEqHighCutFilter() {return ShighcutFilter;}	//高域カットフィルター
    public boolean getEqHighCutFilterDefault() { return highcutFilterDef; }	//デフォルトの値
    public boolean getEqAlgorythem() {return Salgorythem;}		//アルゴリズムの利用
    public boolean getEqAlgorythemDefault() { return algorythemDef; }	//デフォルトの値

    /**
     * Looks up the DATA column of the external audio MediaStore table for the row with this _ID
     * and uses only the first row. Returns "" for a negative ID, a null context, a null cursor or
     * no matching row.
     */
    public String getSongFileNameByID(int ID)	//ファイル名をIDから取得する
    {
        String fname = "";

        if(ID>=0) {
            if(Scontxt != null) {
                Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Audio.Media.DATA};

                // The number is appended straight into the selection with no arguments array, e.g.
                // 42 gives "_id = 42".
                String selection = MediaStore.Audio.Media._ID + " = " + Long.toString(ID);

                Cursor cursor = Scontxt.getContentResolver().query(media,
                        projection, selection, null, null);
                if (cursor != null) {

                    if (cursor.moveToNext()) {

                        fname = cursor.getString(0);
                    }
                    // Closed after the column is read, and also when no row matched.
                    cursor.close();
                }
            }}
        return fname;
    }

    /**
     * Reads a string setting from the file the caller names. Returns null when the marker check
     * fails or the value is missing or empty, so an empty and an absent value look the same. A
     * missing marker passes, since the default equals prefID.
     */
    static public String readData(Context contxt, String prefName, String tagStr)		//(静的)設定情報の読み込み
    {
        String rtn = null;

        SharedPreferences pref = contxt.getSharedPreferences(prefName, Smode);
        if(pref!=null) {
            if (pref.getInt("prefID", (int) prefID) == prefID)	//正しいprefIDのとき
            {
                rtn = pref.getString(tagStr, "");
                if(rtn.equals("")) rtn = null;
            }}
        return rtn;
    }

    /**
     * Writes the marker together with the string so readData will accept the file, and returns the
     * commit result; returns false when contxt is null.
     */
    static public boolean writeData(Context contxt, String prefName, String tagStr, String data)	//(静的)設定情報の書き込み
    {
        boolean rtn = false;

        if(contxt!= null) {
            SharedPreferences pref = contxt.getSharedPreferences(prefName, Smode);
            if (pref != null) {
                SharedPreferences.Editor editor;
                editor = pref.edit();
                if(editor != null) {
                    editor.putInt("prefID", (int) prefID);
                    editor.putString(tagStr, data);
                    rtn = editor.commit();
                }
            }
        }
        return rtn;
    }
}
