/*
 * Holds the app's fixed settings as compile-time constants: numeric ids for equalizer algorithms
 * and modes, limiter strengths, decode cache policies, list and album-art display modes,
 * auto-reset behaviour and the waveform view, plus intent action names and packed colours. The
 * class keeps no state and has no methods. Several names are aliases sharing a value with another
 * constant, so any comparison by value treats them as the same choice.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.graphics.Color;

/** アプリ用の、固定された環境
 */
public class envConst{											// 変更不可な環境
	/**
	 * Two algorithm ids; EQmodeSharp and EQmodeStandard reuse them, so modes 0 and 1 equal these
	 * numbers, while EQmodeFast = 2 has no algorithm alias.
	 */
	public final static int EQ_ALGORYTHEM_CFO         = 0;		// 元々のイコライザをCFOアルゴリズムとする
	public final static int EQ_ALGORYTHEM_DB          = 1;		// DBアルゴリズム (低音側周波数は、一瞬おかしな動きをする)
	public final static int EQmodeSharp               = EQ_ALGORYTHEM_CFO;		// シャープなイコライザモードFFT を使う
	public final static int EQmodeStandard            = EQ_ALGORYTHEM_DB;
	public final static int EQmodeFast                = 2;
	/**
	 * Resolves to EQmodeSharp, which is 0.
	 */
	public final static int EQmodeDefault             = EQmodeSharp;
	/**
	 * Limiter strengths 0 to 3, where 0 turns the limiter off and higher values select stronger
	 * settings.
	 */
	public final static int EQ_DYNAMIC_LIMITER_NO_USE = 0;		// リミッターを使用しない
	public final static int EQ_DYNAMIC_LIMITER_NORMAL = 1;		// リミッターを使用する 通常の設定係数
	public final static int EQ_DYNAMIC_LIMITER_MIDDLE = 2;		// リミッターを使用する 通常よりまし
	public final static int EQ_DYNAMIC_LIMITER_POWERFUL=3;		// リミッターを使用する 最大の設定係数
	/**
	 * Cache policies 0 to 2: no cache, cache for speed, cache for low-CPU decoding.
	 */
	public final static int USE_AUDIO_CHACHE_NO       = 0;       // 音楽ファイル再生時に、キャッシュを使わない、
	public final static int USE_AUDIO_CHACHE_FOR_SPEED= 1;       // 音楽ファイル再生時に、キャッシュを使う 30分程度のファイルサイズの場合、キャッシュは、十数MB位となる
	public final static int USE_AUDIO_CHACHE_FOR_LOWUSE_CPU= 2;  // キャッシュを使って、低負荷でデコードする。 注意:シークが速くない
	public final static int SONG_LIST_VIEW            = 0;       // 曲リスト・タブの一覧表示のみにする
	public final static int SONG_LIST_ART_VIEW        = 1;       // 曲リスト・タブの1曲ずつの表示にするが、アルバム画像も表示する
	/**
	 * Auto-reset modes 0 to 2: off, reset after each song, reset after the last song.
	 */
	public final static int RES_AUTO_OFF_NUM          = 0;       // 自動リセットしない場合
	public final static int RES_AUTO_ONE_NUM          = 1;       // １曲毎停止し、次曲の先頭へリセットする場合
	public final static int RES_AUTO_ALL_NUM          = 2;       // 最後の曲までで停止し、先頭曲にリセットする場合
	/**
	 * NARROW is 1 and JUST_WIDE is 2, so the declaration order does not follow the values.
	 */
	public final static int ALBUM_ART_RESIZE_NONE     = 0;       // アルバム画像の拡大縮小をしない
	public final static int ALBUM_ART_RESIZE_JUST_WIDE= 2;       // アルバム画像の縦横比045〜145%にし、範囲をはみ出す場合に、拡大する (Width および Height の短い方をスクリーンに合わせる)
	public final static int ALBUM_ART_RESIZE_JUST_NARROW= 1;     // アルバム画像の縦横比045〜145%にし、範囲をはみ出す場合に、拡大する (Width および Height の短い方をスクリーンに合わせる)
	/**
	 * Centre view commands span 0 to 2 inclusive; ALBUM_ART_VIEW equals the top value 2.
	 */
	public final static int CENTER_VIEW_CMD_MIN       = 0;       // CPU 周波数を表示する
	public final static int CENTER_VIEW_CMD_MAX       = 2;
	public final static int ALBUM_ART_VIEW            = CENTER_VIEW_CMD_MAX;	// アルバム画像表示　を選択
	public final static String eqNameDefault          = "Normal";
	/**
	 * Ten equalizer bands.
	 */
	public final static int eqDivideCnt               = 10;		// イコライザの 周波数分割数 (奇数も可)
	/**
	 * Gain limits are symmetric, so each band spans 24 dB from -12 to +12.
	 */
	public final static double maxDecibel             = 12.0;	// 最大デシベル値 (12) +12dbでも、かなり盛り上がる
	public final static double minDecibel             = -12.0;	// 最小デシベル値 (-12) -12dbでも、かなり沈む
	/**
	 * Position ids: 0 top, 1 centre, 2 bottom.
	 */
	public final static int WAVES_DRAWING_POSITION_TOP= 0;   //  WAVES ビューの表示位置
	public final static int WAVES_DRAWING_POSITION_CENTER=1; //  WAVES ビューの表示位置
	public final static int WAVES_DRAWING_POSITION_BOTTOM=2; //  WAVES ビューの表示位置
	/**
	 * Colour ids 0 to 2, plus 3 for hidden; the COLOR2 names alias 0, 1 and 2 as blue, red and
	 * black, and none maps to 3.
	 */
	public final static int WAVES_DRAWING_COLOR_0     = 0;   //  WAVES の表示色
	public final static int WAVES_DRAWING_COLOR_1     = 1;   //  WAVES の表示色
	public final static int WAVES_DRAWING_COLOR_2     = 2;   //  WAVES の表示色
	public final static int WAVES_DRAWING_COLOR_OFF   = 3;   //  WAVES の表示色(非表示)
	public final static int WAVES_DRAWING_COLOR2_BLUE = WAVES_DRAWING_COLOR_0;   //  WAVES の表示色2 青
	public final static int WAVES_DRAWING_COLOR2_RED  = WAVES_DRAWING_COLOR_1;   //  WAVES の表示色2 赤
	public final static int WAVES_DRAWING_COLOR2_BLACK= WAVES_DRAWING_COLOR_2;   //  WAVES の表示色2 黒
	/**
	 * Refresh intervals in milliseconds, from 50 up to 400 in steps of 50, then 500. FAST is 50,
	 * DEF_NORM and MS_1 are both 100, and SLOW and DEF_SLOW are both 500.
	 */
	public final static long WAVES_TIMER_MS_0         = 50;
	public final static long WAVES_TIMER_MS_FAST      = WAVES_TIMER_MS_0;
	public final static long WAVES_TIMER_MS_DEF_NORM  = 100;
	public final static long WAVES_TIMER_MS_1         = 100;
	public final static long WAVES_TIMER_MS_2         = 150;
	public final static long WAVES_TIMER_MS_3         = 200;
	public final static long WAVES_TIMER_MS_4         = 250;
	public final static long WAVES_TIMER_MS_5         = 300;
	public final static long WAVES_TIMER_MS_6         = 350;
	public final static long WAVES_TIMER_MS_7         = 400;
	public final static long WAVES_TIMER_MS_8         = 500;
	public final static long WAVES_TIMER_MS_SLOW      = WAVES_TIMER_MS_8;
	public final static long WAVES_TIMER_MS_DEF_SLOW  = WAVES_TIMER_MS_SLOW;
	/**
	 * With false, the waveform view is not drawn in stereo.
	 */
	public final static boolean WAVES_VIEW_STEREO     = false;   //  WAVES ビューをステレオ表示するか
	/**
	 * The default of 32 points is a quarter of the 128 maximum.
	 */
	public final static int WAVES_CNT_MAX             = 128;	 //  WAVES ビューの点数
	public final static int WAVES_CNT_DEF             = 32;		 //  WAVES ビューの点数
	/**
	 * The count of 3 covers the default, localiser and bar layers.
	 */
	public final static int WAVES_LAYER_MAX           = 3;		 //  デフォルト と ローカライザと バーの t/m で 3
	/**
	 * Each action string is the package name, a dot, then the constant's own name, which keeps
	 * every action distinct from the others and from other apps' actions.
	 */
	public static final String ACTION_ALBUM_ART_RESIZE= "jp.taldatia.audioplayerwitheqtrial.ACTION_ALBUM_ART_RESIZE";
	public static final String ACTION_MUSIC_UNMOUNTED = "jp.taldatia.audioplayerwitheqtrial.ACTION_MUSIC_UNMOUNTED";
	public static final String ACTION_MUSIC_SCANNER_FINISHED = "jp.taldatia.audioplayerwitheqtrial.ACTION_MUSIC_SCANNER_FINISHED";
	public static final String ACTION_RELOAD_SONG_LIST= "jp.taldatia.audioplayerwitheqtrial.ACTION_RELOAD_SONG_LIST";
	public static final String ACTION_SONG_WIDGET     = "jp.taldatia.audioplayerwitheqtrial.ACTION_SONG_WIDGET";
	public static final String ACTION_SONG_PREVIOUS   = "jp.taldatia.audioplayerwitheqtrial.ACTION_SONG_PREVIOUS";
	public static final String ACTION_SONG_PLAY       = "jp.taldatia.audioplayerwitheqtrial.ACTION_SONG_PLAY";
	public static final String ACTION_SONG_NEXT       = "jp.taldatia.audioplayerwitheqtrial.ACTION_SONG_NEXT";
	public static final String ACTION_SERVICE_RESTART = "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_RESTART";
	public static final String ACTION_SERVICE_STOP    = "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_STOP";
	public static final String ACTION_SERVICE_STOPED  = "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_STOPED";
	public static final String ACTION_SERVICE_PREVIOUS= "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PREVIOUS";
	public static final String ACTION_SERVICE_PLAY    = "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PLAY";
	public static final String ACTION_SERVICE_NEXT    = "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_NEXT";
	public static final String ACTION_SERVICE_RESET_POS= "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_RESET_POS";
	public static final String ACTION_SERVICE_SET_EQ_PARAM= "jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_SET_EQ_PARAM";
	public static final String ACTION_SERVICE_PARAM_USE="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_USE";
	public static final String ACTION_SERVICE_PARAM_WIDGET_KIND="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_WIDGET_KIND";
	public static final String ACTION_SERVICE_PARAM_SONG_PLAYING="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_PLAYING";
	public static final String ACTION_SERVICE_PARAM_SONG_USE_TIME="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_USE_TIME";
	public static final String ACTION_SERVICE_PARAM_SONG_TIMEPOS="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_TIMEPOS";
	public static final String ACTION_SERVICE_PARAM_SONG_ID="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_ID";
	public static final String ACTION_SERVICE_PARAM_SONG_FOR_PREV="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_FOR_PREV";
	public static final String ACTION_SERVICE_PARAM_SONG_LOADPOS="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_LOADPOS";
	public static final String ACTION_SERVICE_PARAM_SONG_DURATION="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_DURATION";
	public static final String ACTION_SERVICE_PARAM_SONG_RESET="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_PARAM_SONG_RESET";
	public static final String ACTION_SERVICE_CURSONG_INFO_BC="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CURSONG_INFO_BC";
	public static final String ACTION_SERVICE_CURSONG_INFO_REQUEST="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CURSONG_INFO_REQUEST";
	public static final String ACTION_SERVICE_CURSONG_INFO_START="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CURSONG_INFO_START";
	public static final String ACTION_SERVICE_CURSONG_INFO_STOP="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CURSONG_INFO_STOP";
	public static final String ACTION_SERVICE_STARTED  ="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_STARTED";
	public static final String ACTION_SERVICE_CHANGED_SID   ="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CHANGED_SID";
	public static final String ACTION_SERVICE_CHANGED_SID_PLAYING="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CHANGED_SID_PLAYING";
	public static final String ACTION_SERVICE_CHANGED_SID_ID="jp.taldatia.audioplayerwitheqtrial.ACTION_SERVICE_CHANGED_SID_ID";
	public static final String ACTION_MAIN_FIRST      = "jp.taldatia.audioplayerwitheqtrial.ACTION_MAIN_FIRST";
	public static final String ACTION_EQMODE_POPUP    = "jp.taldatia.audioplayerwitheqtrial.ACTION_EQMODE_POPUP";
	/**
	 * Color.rgb packs an opaque ARGB int, e.g. rgb(66, 66, 66) gives 0xFF424242; the backgrounds
	 * are greys of 64, 66 and 90.
	 */
	public final static int MAIN_VIEW_BACKGROUND_COLOR= Color.rgb(66, 66, 66);
	public final static int PEQ_VIEW_BACKGROUND_COLOR = Color.rgb(90, 90, 90);
	public final static int GEQ_BAR_VIEW_BACKGROUND_COLOR= Color.rgb(64, 64, 64);
	/**
	 * Light and shadow line colours are greys of 128 and 64; the shadow equals
	 * GEQ_BAR_VIEW_BACKGROUND_COLOR.
	 */
	public final static int PANEL_LINE_LIGHT_COLOR    = Color.rgb(128, 128, 128);	// 単純なライン描画 のためのシャドウ 後ろ側
	public final static int PANEL_LINE_SHADOW_COLOR   = Color.rgb(64, 64, 64);		// 単純なライン描画 のためのシャドウ 前側 実線
	/**
	 * Alpha 168 of 255, about 66% opaque, over an orange-brown of 192, 128, 64.
	 */
	public final static int CHECK3_SOME_ON_COLOR      = Color.argb(168, 192, 128, 64);
}
