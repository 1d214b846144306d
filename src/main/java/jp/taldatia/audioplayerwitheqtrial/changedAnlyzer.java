/*
 * Carries the analyzer settings back through finish, whose body here is empty, so calling it on
 * this class does nothing.
 */
package jp.taldatia.audioplayerwitheqtrial;

//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
// 「イコライザファイル編集画面」のアナライザ呼び出し結果処理クラス //
//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
public class changedAnlyzer {
 public void finish(
   int     analyzerMode,
   long    TimerMS,
   int     DivCnt,
   int     color,
   boolean Stereo,
   boolean background,
   int     drawPosition,
   boolean GraphDBenh,
   boolean withSnow) {
 }
}
