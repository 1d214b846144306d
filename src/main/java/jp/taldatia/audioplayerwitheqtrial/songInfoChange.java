package jp.taldatia.audioplayerwitheqtrial;

// 曲情報のフォントサイズ・カラーが変更されたことを伝えるクラス
public class songInfoChange {

	// フォントサイズを変更します
	public void changeTextSize() {
		// フォントサイズの変更後の処理をここに記述する
	}

	// フォントカラーを変更します
	public void changeTextColor() {
		// フォントカラーの変更後の処理をここに記述する
	}

}
