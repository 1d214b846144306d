/*
 * Receives a player command id in exec, whose body does nothing.
 */
package jp.taldatia.audioplayerwitheqtrial;

// プレイヤーコマンドの実行を受け取るクラス
public class playerCommand {
	public void exec(int CmdPushID) {
	}
}
