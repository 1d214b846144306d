/*
 * Shows a dialog whose seek bar changes the music stream volume live as it moves, keeping the
 * choice on OK and putting back the level read at opening on Cancel or back. volumeCommand must
 * run before cancelVolume, since it sets mgr and the saved level that cancelVolume uses.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

public class volumeDLg {
	/**
	 * Level read when the dialog opens; cancelVolume writes it back.
	 */
	int streamVolume;	// デフォルト音量（キャンセル用）
	AudioManager mgr;

	/**
	 * Scales a 0 to 1 fraction to the stream's integer steps, truncating; e.g. max 15 and 0.5 give
	 * 7.
	 */
	public int calcFloat2Int(int lrVolumeMax,float fVolume) {
		return (int) (lrVolumeMax * fVolume);
	}
	/**
	 * Float division gives the inverse; e.g. 7 of 15 gives about 0.467.
	 */
	public float calcInt2Float(int lrVolumeMax,int iVolume) {
		return (float) iVolume / lrVolumeMax;
	}
	public void cancelVolume() {
		//キャンセルを押したらボリュームをデフォルトに戻す
		mgr.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
	}
	public void volumeCommand(final Context context,IPlayerService iSrv,envWithGEQ envGEQ ) {
		mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		//保存しておく（キャンセルするとき用に）
		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setIcon(R.drawable.ic_volume_big);
		dlg.setTitle(context.getString(R.string.menu_volume_str));
		ScrollView scroll = new ScrollView(context);
    	scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		LinearLayout layoutBox = new LinearLayout(context);
		layoutBox.setOrientation(LinearLayout.VERTICAL);			//縦方向
		layoutBox.setGravity(Gravity.LEFT);		//表示を左詰めに
		layoutBox.setPadding(10, 5, 10, 5);
		scroll.addView(layoutBox);

		final SeekBar seekBar = new SeekBar(context);
		// The bar uses the stream's own step range, so its progress can go straight to
		// setStreamVolume.
		seekBar.setMax(mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		seekBar.setProgress(streamVolume);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromTouch) {
				// Volume follows the bar on every change, so the user hears each level before
				// pressing OK; flag 0 shows no system volume panel.
				mgr.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mgr.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(),
						0);
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mgr.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(),
						0);
			}
		});
		layoutBox.addView(seekBar);
		dlg.setView(scroll);

		// ボタン設定
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				int volume = seekBar.getProgress();
				mgr.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			}
		});
		dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				//キャンセルを押したらボリュームをデフォルトに戻す
				cancelVolume();
			}
		});
		// Back or touching outside closes without a button, so this restores the saved level just
		// as Cancel does.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelVolume();
			}
		});
		// ダイアログ表示
		dlg.show();
	}
}
