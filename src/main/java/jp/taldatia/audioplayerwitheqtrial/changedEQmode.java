/*
 * Passes an equalizer mode and a cache setting through finish, which does nothing in this class.
 */
package jp.taldatia.audioplayerwitheqtrial;

//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
// 「イコライザファイル編集画面」のイコライザモード変更結果処理クラス //
//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
public class changedEQmode {
 public void finish(
   int     eqMode,
   int     useAudioChache) {
 }
}
