/*
 * Draws a live level display into a linked view: one bar per band, or a filled outline once 128 or
 * more bands are used, plus optional falling snow marks, a center line and an optional framed
 * background. The constructor starts a background thread that repeatedly asks the player service
 * for a sample through getSamplingBarLR. When a frame passes the buffer header check, the thread
 * posts a Runnable to the handler, and that Runnable invalidates the drawing area. childOnDraw
 * then re-lays the area out with calcSize if the size or a pending setting changed, and draws the
 * shared waves buffer. Setters write NEW* fields that take effect only at the next calcSize, and
 * redrawCnt limits undrawn redraw requests to two.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

// 波形表示を行うクラス
public class EQWaveView extends childDrawView2 {

    // サンプリングする音声ストリームのチャンネル数
    final private int WAVE_CHANNEL = 2;
    // サンプリングする音声データの最大値
    final private int WAVE_VAL_MAX = 255;
    // バーのマイナス方向のオフセット
    final private int WAVE_OFFSET = 10;
    // snow １段階あたりの点数
    final private int REAL_SNOW_POINT_MAX = 15;
    // snow １点あたりの時間
    final private float REAL_SNOW_NEXT_TIME_MSEC = 30.0f;
    // snow の落下時間
    final private float REAL_SNOW_DOWN_TIME_SECOND = (float)2.0;
    // wavesTimerScheduleの最小値
    final private int wavesTimerScheduleMinMS = 30;

    // 表示色指定
    final private int barColorLblue = Color.argb(164, 64, 64, 164);
    final private int barColorRblue = Color.argb(164, 64, 96, 128);
    final private int barColorLred = Color.argb(164, 164, 32, 32);
    final private int barColorRred = Color.argb(164, 128, 64, 64);
    final private int barColorLblack = Color.argb(164, 16, 16, 16);
    final private int barColorRblack = Color.argb(164, 40, 40, 40);
    final private int centerC1 = Color.argb(164, 128, 128, 128);
    final private int snowColor1 = Color.argb(164, 192, 192, 192);
    final private int backfill1 = Color.argb(164, 0, 0, 0);
    final private int waku1 = Color.argb(164, 64, 64, 64);
    /**
     * Base bar colors chosen by setDrawingColor2; setColors copies them into barColorL/barColorR
     * with the current alpha, so changing these alone does not change what is drawn.
     */
    private int barColorL1 = barColorLblue;
    private int barColorR1 = barColorRblue;

    // 各種変数(サイズ計算判定用)
    private int oldw = -1;  // 表示サイズ(w)
    /**
     * Starting at -1, the oldw/oldh pair differs from any real size, so the first draw with a
     * usable size runs calcSize; getSamplingBar also refuses to sample until they match w and h.
     */
    private int oldh = -1;  // 表示サイズ(h)

    // 各種変数(計算済サイズ)
    private int waveValueMax = 1;
    /**
     * Refreshed from the linked view on every drawing call, before being compared with oldw and
     * oldh.
     */
    private int w = 0;
    private int h = 0;
    private double bw = 0, bh = 0;
    /**
     * Bounds of the drawing area; calcSize sets them, and waveTimerRtn uses them as the invalidate
     * rectangle.
     */
    private int x1 = 0, y1 = 0;
    private int x2 = w-1, y2 = h-1;
    private Rect r = new Rect();
    /**
     * Buffer returned by the service's waveGettingStart. Entries 0 and 1 are a header whose sum
     * must reach wavesDivCnt*2. From index 2 come wavesDivCnt left and then wavesDivCnt right bar
     * heights, followed by the same layout for snow heights and then for the values that set the
     * snow point count.
     */
    private int [] waves = null;  // 波形描画用データ
    /**
     * wpos[i] to wpos[i+1] spans band i, so 129 edges cover up to 128 bands; wposh holds each
     * band's midpoint.
     */
    private int [] wpos = new int [128+1];  // 波形描画配置計算済値 (x)
    private float [] wposh = new float [128];  // 波形描画配置計算済値 (途中点)

    // 各種変数
    private IPlayerService playerInterface = null;  // 音楽再生処理(サービス)への接続用
    /**
     * timerStart keeps the thread's sampling branch active, and drawingStart, set by
     * setEnableFlags, lets it sample and lets childOnDraw draw; both are volatile because the
     * background thread reads them.
     */
    private volatile boolean timerStart = false;  // 波形表示タイマーの制御変数
    private volatile boolean drawingStart = false; // 波形描画処理のの制御変数
    private Handler handler = null; // 波形更新時に使用するハンドラ
    /**
     * Counts redraws that have been posted but not yet drawn: the thread raises it, childOnDraw
     * lowers it on every call, and no new redraw is posted while it is 2 or more.
     */
    private int redrawCnt = 0;

    // 表示パラメータ
    private int drawColorNum = 1;  // 描画色(タイプ)
    private int backfill = backfill1;  // 描画色(背景)
    private int waku = waku1;  // 描画色(枠)
    private int barColorL = barColorL1;  // 描画色(Left波形)
    private int barColorR = barColorR1;  // 描画色(Right波形)
    private int [] snowColors = new int [REAL_SNOW_POINT_MAX];  // 降雪時の描画色
    private int centerC = centerC1;  // 描画色(中央線)
    /**
     * Sleep between samples in milliseconds; with the fixed extra 30 ms sleep, one thread pass
     * lasts about wavesTimerMS+30.
     */
    private long wavesTimerMS = 100; // 描画間隔
    private int wavesDivCnt = 32; // 描画の分解能
    private boolean wavesViewStereo = false; // 表示種類
    private boolean wavesViewBackground = false; // 表示種類
    private boolean wavesViewWithSnow = true;
    private int wavesViewPosition = 1; // 表示種類
    /**
     * The NEW* values are pending settings; calcSize copies them into wavesDivCnt, wavesTimerMS
     * and wavesViewPosition.
     */
    private int NEWwavesDivCnt = 32; // 設定用分解能
    private long NEWwavesTimerMS = 100; // 設定用描画間隔
    private int NEWwavesViewPosition = 1; // 設定用表示位置
    /**
     * Pixel step between snow points and the full thread period; calcSize derives both.
     */
    private float real_snow_distance = 1;
    private long real_wavesTimerMS = wavesTimerMS;
    /**
     * Created lazily by drawrtn and reused for every frame, so drawBars restores any style it
     * changes.
     */
    private Paint paint = null;

    // 間隔タイマースレッド用ランナブル
    private Runnable waveTimerRtn = new Runnable(){
        public void run(){
            // ひもづけられたビューを再描画
            if(EQWaveView.this.linkedView != null){
                // Runs on the handler's thread and only marks the drawing rectangle dirty; the
                // drawing itself happens when the view redraws.
                EQWaveView.this.linkedView.invalidate(x1, y1, x2, y2);
            }
        }
    };

    // 各種スレッド管理変数
    private runningwaveThread stanbyTimerProgress = null; // タイマー処理スレッドためのクラス
    /**
     * The running thread sets this true and loops while it stays true; clearing it makes the loop
     * exit after its current sleeps.
     */
    private volatile boolean stanbyTimerProgressFlag = false; // タイマー処理スレッド制御のためのフラグ


    // コンストラクタ
    EQWaveView(IPlayerService Interface, Handler ih) {
        super();
        // The interface is stored before waveTimerStart, which starts nothing when it is null.
        playerInterface = Interface;
        handler = ih;
        redrawCnt = 0;

        // 表示処理スレッドの設定＆スタート
        waveTimerStart();
    }

    /**
     * Stops the thread loop and releases the service; waveTimerStart is called only from the
     * constructor, so sampling does not resume afterwards.
     */
    public void end(){
        waveTimerStop();
        playerInterface = null;
    }

    /**
     * Shows or hides the linked view and gates both sampling and drawing; redrawCnt is reset in
     * both branches so stale pending redraws do not hold back the thread.
     */
    public void setEnableFlags(boolean wantToUse){
        // view表示の可視化
        myDrawView2 v = (myDrawView2)getLinkView();
        if(v != null){
            v.setVisibility(wantToUse?View.VISIBLE:View.INVISIBLE);
        }

        // 表示有効時のみ描画を開始する
        if(wantToUse){
            redrawCnt = 0;
            drawingStart = true;
        } else {
            drawingStart = false;
            redrawCnt = 0;
        }
    }

    // 描画パラメータの設定
    public void setDrawingTimerMS(long TimerMS){
        // Values under 30 are raised by 30 and then every value of at least 30 is lowered by 30,
        // so 100 becomes 70 and 250 becomes 220; the thread later adds 30 back for
        // real_wavesTimerMS.
        if(TimerMS < wavesTimerScheduleMinMS){
            TimerMS += wavesTimerScheduleMinMS;
        }
        if(TimerMS >= wavesTimerScheduleMinMS){
            TimerMS -= wavesTimerScheduleMinMS;
        }
        if(NEWwavesTimerMS != TimerMS){
            NEWwavesTimerMS = TimerMS;
        }
    }
    /**
     * Takes effect at the next draw, when the difference from wavesDivCnt makes childOnDraw call
     * calcSize.
     */
    public void setDrawingWavesDivCnt(int DivCnt){
        NEWwavesDivCnt = DivCnt;
    }
    /**
     * Position 0 moves the area up, 2 moves it down, and 1 or any other value keeps it centered;
     * it is applied at the next calcSize.
     */
    public void setDrawingPosition(int Position){
        NEWwavesViewPosition = Position;
    }
    /**
     * Unlike the settings above, stereo, background and snow take effect on the very next frame,
     * because drawrtn and its helpers read them directly.
     */
    public void setDrawingForStereo(boolean ViewStereo){
        this.wavesViewStereo = ViewStereo;
    }
    public void setDrawingForBackground(boolean ViewBackground){
        wavesViewBackground = ViewBackground;
    }
    public void setDrawingWithSnow(boolean WithSnow){
        wavesViewWithSnow = WithSnow;
    }
    // 波形表示タイプの設定
    public void setDrawingColor(int drawingColorNum){
        // Values outside 0..3 are ignored. Types 0, 1 and 2 reapply all colors with alpha 96, 164
        // and 255; type 3 keeps the colors, and drawrtn then draws nothing.
        if( (drawingColorNum >= 0) && (drawingColorNum <= 3) ) {
            drawColorNum = drawingColorNum;
            switch (drawColorNum) {
                case 0:
                    setColors(96);
                    break;
                case 1:
                    setColors(164);
                    break;
                case 2:
                    setColors(255);
                    break;
                case 3:
                    break;
                default:
            }
        }
    }

    public void setDrawingColor2(int drawingColorNum2){
        // Picks the base bar pair (0 blue, 1 red, 2 black), then reruns setDrawingColor with the
        // current type so the new pair gets its alpha; values outside 0..2 change nothing.
        if( (drawingColorNum2 >= 0) && (drawingColorNum2 <= 2) ){
            switch (drawingColorNum2){
                case 0:
                    barColorL1 = barColorLblue;
                    barColorR1 = barColorRblue;
                    break;
                case 1:
                    barColorL1 = barColorLred;
                    barColorR1 = barColorRred;
                    break;
                case 2:
                    barColorL1 = barColorLblack;
                    barColorR1 = barColorRblack;
                    break;
                default:
            }
            setDrawingColor(drawColorNum);
        }
    }
    /**
     * Derives every drawn color from its base color with one alpha, so it must run again after
     * barColorL1/barColorR1 change.
     */
    private void setColors(int alpha){
        barColorL = getColorAlpha(barColorL1, alpha);
        barColorR = getColorAlpha(barColorR1, alpha);
        centerC = getColorAlpha(centerC1, alpha);
        backfill = getColorAlpha(backfill1, alpha);
        waku = getColorAlpha(waku1, alpha);
        for(int i = 0;i < REAL_SNOW_POINT_MAX;i++) {
            // Snow alpha fades with index: with alpha 164 and 15 points, index 0 gets 164, index 1
            // gets 150 and index 14 gets 10, so earlier points are more opaque.
            snowColors[i] = getColorAlpha(snowColor1, (REAL_SNOW_POINT_MAX-i)*alpha/REAL_SNOW_POINT_MAX);
        }
    }

    private int getColorAlpha(int scolor, int alpha){
        // 赤、緑、青 の成分を抽出します
        int r = Color.red(scolor);
        int g = Color.green(scolor);
        int b = Color.blue(scolor);

        // 指定の透過度で色を作ります
        return Color.argb(alpha, r, g, b);
    }

    // 各種実測値取得(取得のみ)
    public int getDrawingColor(){
        return drawColorNum;
    }
    /**
     * These return applied values, which can lag behind a setter until the next calcSize.
     */
    public int getDrawingDivCnt(){
        return wavesDivCnt;
    }
    public int getDrawingPosition(){
        return wavesViewPosition;
    }

    /**
     * Draws only while both flags are on. A size or setting mismatch triggers calcSize first; if
     * that fails because the size is not yet positive, the frame is skipped. The second test draws
     * only when everything matches. redrawCnt is lowered on every call, drawn or not, so it can go
     * below zero.
     */
    public void childOnDraw(myDrawView2 imyDV, Canvas canvas){
        if(timerStart && drawingStart){
            if(imyDV != null) {
                w = imyDV.getWidth();
                h = imyDV.getHeight();
                if(
                        (oldw != w || (oldh != h)) ||
                        (NEWwavesTimerMS != wavesTimerMS) ||
                        (NEWwavesDivCnt != wavesDivCnt ) ||
                        (NEWwavesViewPosition != wavesViewPosition )
                        ){
                    if(!calcSize(NEWwavesDivCnt, NEWwavesViewPosition, NEWwavesTimerMS)){
                        return;
                    }
                }
                if( (oldw == w && (oldh == h)) &&
                        (NEWwavesTimerMS == wavesTimerMS) &&
                        (NEWwavesDivCnt == wavesDivCnt ) &&
                        (NEWwavesViewPosition == wavesViewPosition )){
                    drawrtn(imyDV, canvas, waves, wavesDivCnt);
                }
            }
        }
        // 更新カウントを戻す
        redrawCnt--;
    }

    // snow の描画処理
    private void drawSnow(Canvas canvas, boolean realPolygon, int [] waves, int wavesDivCnt, int centerY, int n, int c){
        // n indexes snow heights and c the count values. Below 128 bands each mark is one
        // horizontal line across its band in snowColors[1]. At 128 bands or more, each mark is a
        // column of up to 15 points at the band midpoint, growing fainter outward.
        if(!realPolygon)  paint.setColor(snowColors[1]);
        if(wavesViewStereo){
            float p, y;
            int num;
            // 上半分の波形
            for (int i=0;i < wavesDivCnt;i++,n++,c++) {
                if(waves[n] == 0) continue;
                p = waves[n] + 0.5f;
                y = centerY - p;
                if(realPolygon){
                    float x = wposh[i];
                    // With waves[c]=2 and real_wavesTimerMS 130, 2*130/30 is 8.67, cut to 8, so 9
                    // points are drawn; the cap keeps j inside snowColors.
                    num = (int)(waves[c]*real_wavesTimerMS/REAL_SNOW_NEXT_TIME_MSEC);
                    if(num >= REAL_SNOW_POINT_MAX)  num = REAL_SNOW_POINT_MAX-1;
                    for (int j=0;j <= num;j++) {
                        paint.setColor(snowColors[j]);
                        canvas.drawPoint(x, y, paint);
                        y -= real_snow_distance;
                    }
                } else {
                    canvas.drawLine(wpos[i], y, wpos[i + 1], y, paint);
                }
            }
            // 下半分の波形
            for (int i=0;i < wavesDivCnt;i++,n++,c++) {
                // n and c carry on from the upper loop, so this pass reads the right-channel
                // entries and places marks below the center line.
                if(waves[n] == 0) continue;
                p = waves[n];
                y = centerY + p;
                if(realPolygon){
                    float x = wposh[i];
                    num = (int)(waves[c]*real_wavesTimerMS/REAL_SNOW_NEXT_TIME_MSEC);
                    if(num >= REAL_SNOW_POINT_MAX)  num = REAL_SNOW_POINT_MAX-1;
                    for (int j=0;j <= num;j++) {
                        paint.setColor(snowColors[j]);
                        canvas.drawPoint(x, y, paint);
                        y += real_snow_distance;
                    }
                } else {
                    canvas.drawLine(wpos[i], y, wpos[i + 1], y, paint);
                }
            }
        } else {
            float p, y;
            // The mono view stacks both channels: the mark height is left (n) plus right (k), the
            // point spacing is doubled, and the point count uses the average of the two count
            // values (c and s).
            float dist = real_snow_distance*2;
            int k = n+wavesDivCnt;
            int s = c+wavesDivCnt;
            // 波形
            for (int i=0;i < wavesDivCnt;i++,n++,k++,c++,s++) {
                if((waves[n] == 0) || (waves[k] == 0)) continue;
                p = waves[n] + waves[k] + 0.5f;
                y = centerY - p;
                if(realPolygon){
                    float x = wposh[i];
                    int num = (int)((waves[c]+waves[s])*real_wavesTimerMS/REAL_SNOW_NEXT_TIME_MSEC/2);
                    if(num >= REAL_SNOW_POINT_MAX)  num = REAL_SNOW_POINT_MAX-1;
                    for (int j=0;j <= num;j++) {
                        paint.setColor(snowColors[j]);
                        canvas.drawPoint(x, y, paint);
                        y -= dist;
                    }
                } else {
                    canvas.drawLine(wpos[i], y, wpos[i + 1], y, paint);
                }
            }
        }
    }
    // 波形(バー)の描画処理
    private void drawBars(Canvas canvas, boolean realPolygon, int [] waves, int wavesDivCnt, int centerY, int divOffset, int n){
        // Stereo draws the left channel upward and the right channel downward from centerY, with n
        // running on from left to right. Mono adds left and right at matching bands and draws
        // upward from the bottom line. In rectangle mode zero-height bands are skipped, and
        // divOffset trims each bar's right edge.
        if(wavesViewStereo){
            float y = 0;
            paint.setColor(barColorL);
            if(realPolygon){
                // Builds one closed shape: up from the left edge at centerY, through each band's
                // height at its midpoint, level to the right edge at the last height and back
                // along the center line; the previous paint style is restored afterwards.
                Paint.Style style = paint.getStyle();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Path path = new Path();
                path.moveTo(wpos[0], centerY-0.5f);
                path.lineTo(wpos[0], centerY-waves[n]);
                for (int i=0;i < wavesDivCnt;i++) {
                    y = centerY-waves[n];
                    path.lineTo(wposh[i], y);
                    n++;
                }
                path.lineTo(wpos[wavesDivCnt], y);
                path.lineTo(wpos[wavesDivCnt], centerY-0.5f);
                path.lineTo(wpos[0], centerY-0.5f);
                canvas.drawPath(path, paint);
                paint.setStyle(style);
            } else {
                for (int i = 0; i < wavesDivCnt; i++, n++) {
                    if (waves[n] == 0) continue;
                    // Bars end one pixel above centerY, where the center line is drawn after them.
                    r.set(wpos[i], centerY - waves[n], wpos[i + 1] - divOffset, centerY - 1);
                    canvas.drawRect(r, paint);
                }
            }
            paint.setColor(barColorR);
            if(realPolygon){
                Paint.Style style = paint.getStyle();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Path path = new Path();
                path.moveTo(wpos[0], centerY+0.5f);
                path.lineTo(wpos[0], waves[n]+centerY);
                for (int i=0;i < wavesDivCnt;i++) {
                    y = waves[n]+centerY;
                    path.lineTo(wposh[i], y);
                    n++;
                }
                path.lineTo(wpos[wavesDivCnt], y);
                path.lineTo(wpos[wavesDivCnt], centerY+0.5f);
                path.lineTo(wpos[0], centerY+0.5f);
                canvas.drawPath(path, paint);
                paint.setStyle(style);
            } else {
                for (int i = 0; i < wavesDivCnt; i++, n++) {
                    if (waves[n] == 0) continue;
                    r.set(wpos[i], centerY + 1, wpos[i + 1] - divOffset, waves[n] + centerY);
                    canvas.drawRect(r, paint);
                }
            }
        } else {
            float y;
            int k = n+wavesDivCnt;
            paint.setColor(barColorL);
            if(realPolygon){
                Paint.Style style = paint.getStyle();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Path path = new Path();
                path.moveTo(wpos[0], centerY-0.5f);
                y = centerY-(waves[n] + waves[k]);
                path.lineTo(wpos[0], y);
                for (int i=0;i < wavesDivCnt;i++) {
                    y = centerY-(waves[n] + waves[k]);
                    path.lineTo(wposh[i], y);
                    n++;
                    k++;
                }
                path.lineTo(wpos[wavesDivCnt], y);
                path.lineTo(wpos[wavesDivCnt], centerY-0.5f);
                path.lineTo(wpos[0], centerY-0.5f);
                canvas.drawPath(path, paint);
                paint.setStyle(style);
            } else {
                // 波形
                for (int i = 0; i < wavesDivCnt; i++, n++, k++) {
                    // A band is left blank when either channel is zero, even if the other is not.
                    if ((waves[n] == 0) || (waves[k] == 0)) continue;
                    int p = waves[n] + waves[k];
                    r.set(wpos[i], centerY - p, wpos[i + 1] - divOffset, centerY - 1);
                    canvas.drawRect(r, paint);
                }
            }
        }
    }
    /**
     * Checks the buffer first, then draws the background, bars, snow and center line in that
     * order, so the center line lies on top.
     */
    private void drawrtn(myDrawView2 imyDV, Canvas canvas, int [] waves, int wavesDivCnt) {
        int y3;
        if(paint == null){
            paint = new Paint();
        }

        // A null buffer, a short one or a header count below wavesDivCnt*2 (64 for 32 bands) skips
        // the frame.
        if(waves == null) return;

        // 最低限のデータ確認
        if(waves.length >= (wavesDivCnt*2+2)){
            int cnt = waves[0]+waves[1];
            if(cnt < wavesDivCnt*2) return;
        }
        else return;
        if(drawColorNum == 3){
            // 描画色が「なし」の場合
        } else {
            if( wavesViewBackground ){
                // 背景の塗りつぶしと枠
                y3 = y2;
                paint.setColor(backfill);
                r.set(x1, y1, x2, y3);
                canvas.drawRect(r, paint);
                paint.setColor(waku);
                float w = paint.getStrokeWidth();
                paint.setStrokeWidth(2);
                canvas.drawLine(x1, y1, x1, y3, paint);
                canvas.drawLine(x1, y3, x2, y3, paint);
                canvas.drawLine(x2, y3, x2, y1, paint);
                canvas.drawLine(x2, y1, x1, y1, paint);
                paint.setStrokeWidth(w);
            }

            int n = 2;
            int divOffset = 0;
            int centerY;
            // At 32 bands or fewer each bar is one pixel narrower, leaving a gap; finer
            // resolutions draw touching bars.
            if(wavesDivCnt <= 32) divOffset = 1;
            if(wavesViewStereo){
                // Stereo puts the baseline in the middle of the area; mono puts it just above the
                // bottom edge, so bars only grow upward.
                centerY = (y2+y1)/2;
            } else {
                centerY = y2 - 1;
            }
            boolean useSnow = (waves.length >= wavesDivCnt*2*2+2)?true:false;
            if(useSnow) useSnow = wavesViewWithSnow;
            // From 128 bands on, bars are drawn as one filled polygon through the band midpoints
            // instead of as rectangles.
            boolean realPolygon = (wavesDivCnt >= 128)?true:false;

            drawBars(canvas, realPolygon, waves, wavesDivCnt, centerY, divOffset, n);
            // Snow heights start after the 2*wavesDivCnt bar values and their counts after another
            // 2*wavesDivCnt, which gives indexes 66 and 130 for 32 bands.
            if(useSnow){
                // snow の描画処理
                drawSnow(canvas, realPolygon, waves, wavesDivCnt, centerY, n + wavesDivCnt*2, n + wavesDivCnt*4);
            }

            // センターを仕切り線
            paint.setColor(centerC);
            canvas.drawLine(x1, centerY, x2, centerY, paint);
        }
    }

    /**
     * Sizes the area to 80% of the width and at most 80% of the height, capped at half the shorter
     * side (at most 530), centered and then shifted. For 1080x600: bw 864, bh 300, x1 108, x2 971,
     * y1 150, y2 449. Position 0 moves it to y1 10, y2 309, and position 2 to y1 290, y2 589.
     */
    private boolean calcSize(int NEWwavesDivCnt, int NEWwavesViewPosition, long NEWwavesTimerMS){
        // A zero size leaves every field unchanged and returns false, so childOnDraw skips the
        // frame and tries again on the next one.
        if(w <= 0 || h <= 0) return false;
        // 計算用変数の初期化
        x1 = 0; y1 = 0; x2 = w-1; y2 = h-1;
        bw = w*0.8; bh = h*0.8;
        int mw = (w < h)?w:h;
        mw /= 2;
        if(mw > 530) mw = 530;
        if(bh > mw) bh = mw;
        int offx = (int)((w-bw)/2.0);
        int offy = (int)((h-bh)/2.0);
        x1 = x1+offx; x2 = x2-offx; y1 = y1+offy; y2 = y2-offy;

        // 表示位置＆Stereo指定
        switch (NEWwavesViewPosition){
            case 1:
                break;
            case 0:
                offy = y1-WAVE_OFFSET;
                if(offy > 0){
                    y1 -= offy; y2 -= offy;
                }
                break;
            case 2:
                offy = y1-WAVE_OFFSET;
                if( offy > 0 ){
                    y1 += offy; y2 += offy;
                }
                break;
            default:
                break;
        }

        // 波の揺れ幅
        waveValueMax = (int)(bh/2.0);
        // waveValueMax is half the box height (150 in the example) and is passed to the service.
        // Snow falls over 2 s in 30 ms steps, about 66.7 steps, so real_snow_distance is 150/66.7,
        // about 2.25 pixels. real_wavesTimerMS adds back the 30 ms that setDrawingTimerMS removed.
        real_wavesTimerMS = NEWwavesTimerMS+wavesTimerScheduleMinMS;
        float snow_dist_cnt = REAL_SNOW_DOWN_TIME_SECOND*1000/REAL_SNOW_NEXT_TIME_MSEC;
        real_snow_distance = waveValueMax/snow_dist_cnt;
        // 波の表示パターン
        int www = (x2-x1-WAVE_OFFSET*2);
        // 表示位置＆Stereo指定
        wpos[0] = x1+WAVE_OFFSET;
        // Bands split the width minus 10 pixels on each side; with www 843 and 32 bands, the edges
        // run from 118 to 961, each rounded to the nearest pixel.
        for(int i = 1;i <= NEWwavesDivCnt;i++){
            wpos[i] = wpos[0]+(int)(((float)www)*i/NEWwavesDivCnt+0.5);
        }
        // Unused edges are zeroed, so only the first wavesDivCnt midpoints computed next are
        // meaningful.
        for(int i = NEWwavesDivCnt+1;i < (128+1);i++){
            wpos[i] = 0;
        }
        for(int i = 0;i < 128;i++){
            wposh[i] = (wpos[i]+wpos[i+1])/2.0f;
        }
        // 判定用変数の代入
        oldw = w; oldh = h; wavesDivCnt = NEWwavesDivCnt; wavesViewPosition = NEWwavesViewPosition; wavesTimerMS = NEWwavesTimerMS;

        // The applied values are committed only on success, which makes childOnDraw's second
        // comparison pass and lets getSamplingBar sample.
        return true;
    }

    // 波形表示処理タイマースレッド制御のスタート・ストップ・フラグ変更処理群
    private void waveTimerStart(){
        // スレッド処理中にこの処理に来ることはないはず
        if(stanbyTimerProgressFlag){
            // Stops any thread still flagged as running. With a service present, timerStart is set
            // and the buffer fetched before the new thread starts, so its first pass already sees
            // timerStart.
            waveTimerStop();
        }

        // 再生情報取得スレッドに向けた初期化情報取得処理
        if(playerInterface != null){
            waveTimerSetStartFlag(true);
            // 波形表示処理タイマースレッドの実行
            stanbyTimerProgress = new runningwaveThread();
            if(stanbyTimerProgress != null){
                stanbyTimerProgress.start();
            }
        }
    }
    /**
     * Clearing stanbyTimerProgressFlag ends the thread loop after its current sleeps; dropping the
     * buffer makes drawrtn return early from then on.
     */
    private void waveTimerStop(){
        timerStart = false;
        // 波形表示処理スレッド停止
        if(stanbyTimerProgressFlag){
            stanbyTimerProgressFlag = false;
        }
        // 再生情報取得スレッドをストップ
        waveTimerSetStartFlag(false);
        timerStart = drawingStart = false;
        redrawCnt = 0;
        waves = null;
    }
    /**
     * Starting also fetches a fresh buffer from the service through waveGettingStart.
     */
    private void waveTimerSetStartFlag(boolean start){
        if(start) {
            timerStart = true;
            waveGettingStart();
        } else {
            timerStart = false;
        }
    }

    // 波形データの取得
    private static volatile boolean gettingSampling = false;
    /**
     * Returns true only when the service reports a sample and the buffer holds three sections of
     * wavesDivCnt*2+2 entries (198 for 32 bands) with a header count of at least wavesDivCnt*2.
     * gettingSampling is static, so while any instance is sampling, other calls return false at
     * once.
     */
    private boolean getSamplingBarLR(){
        boolean rtn = false;
        if(!gettingSampling){
            gettingSampling = true;
            if(getSamplingBar()){
                // end() on the UI thread may drop the field meanwhile; this read keeps one buffer.
                final int[] waves = this.waves;
                if(waves != null) {
                    if (waves.length >= ((wavesDivCnt * 2) + 2) * 3) {
                        int cnt = waves[0] + waves[1];
                        if (cnt >= wavesDivCnt * 2) {
                            rtn = true;
                        }
                    }
                }
            }
            gettingSampling = false;
        }
        return rtn;
    }
    private boolean getSamplingBar(){
        boolean p = false;

        // サイズ変化が無い時のみ実行
        if((oldw == w) && (oldh == h) ) {
            try {
                if (playerInterface != null) {
                    p = playerInterface.getSamplingBar(WAVE_CHANNEL, wavesDivCnt, waveValueMax, real_wavesTimerMS, REAL_SNOW_DOWN_TIME_SECOND);
                }
            } catch (Exception e) {
            }
        }
        return p;
    }


    // 再生情報取得スレッド側への情報取得処理
    private void waveGettingStart(){
        // サンプリング開始
        try {
            // An exception leaves waves as it was, possibly null, and then the buffer checks in
            // drawing and sampling do not pass.
            if (playerInterface != null) {
                waves = playerInterface.waveGettingStart();
            }
        } catch (Exception e) {}
    }

    // 波形表示処理スレッド(稼働)
    class runningwaveThread extends Thread {
        /**
         * Loops until stanbyTimerProgressFlag is cleared. While timerStart and drawingStart are on
         * and fewer than two redraws are pending, it samples and posts the invalidate Runnable on
         * success, then sleeps wavesTimerMS. Once timerStart turns off it stops everything, which
         * ends the loop. Every pass also sleeps 30 ms.
         */
        @Override
        public void run() {
            stanbyTimerProgressFlag = true;
            while (stanbyTimerProgressFlag) {
                if (timerStart) {
                    // 表示可能状態時に限定して実行
                    if(drawingStart) {
                        if((redrawCnt < 2) && (handler != null)) {
                            // サンプリング情報の取得
                            if (getSamplingBarLR()) {
                                // A negative count left by extra draws is reset to 1, so the
                                // two-redraw limit counts only this thread's posts.
                                if(redrawCnt <= 0)  redrawCnt = 1;
                                else redrawCnt++;
                                handler.post(waveTimerRtn);
                            }
                        }
                    }
                    // wavesTimerMS分待機
                    try {
                        Thread.sleep(wavesTimerMS,0);
                    } catch (InterruptedException e) {}
                } else {
                    drawingStart = false;
                    waveTimerSetStartFlag(false);
                    waveTimerStop();
                }
                try {
                    Thread.sleep(wavesTimerScheduleMinMS,0);
                } catch (InterruptedException e) {}
            }

            // スレッド処理の正常終了通知
            stanbyTimerProgressFlag = false;
        }
    }
}
