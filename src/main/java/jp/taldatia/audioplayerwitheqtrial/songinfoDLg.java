/*
 * Builds dialogs for editing the song-info text and shadow colors, the maximum transparency, and
 * the title, artist and album font sizes held in envWithGEQ. Each row keeps its working value in
 * SizeNow, its default in SizeDef and its label in SizeTxt, all indexed by the slot constants.
 * Seek bars and the nested color dialog update those slots. Only OK in a top dialog copies them to
 * envWithGEQ, saves, and notifies songInfoChange. A color row's button opens changeColor, which
 * edits red, green and blue in slots 3 to 5 and folds them back into the color slot on OK.
 * changeColor relies on Scontext and slots set by songinfoCommandColor.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

// 曲情報のダイアログ
public class songinfoDLg {
	private Context Scontext;						// このダイアログを呼び出したクラスのcontext
	private envWithGEQ EnvGEQ;
	private songInfoChange SiChange;
	
	/**
	 * Slots 0 to 2 serve the size dialog, and the color dialog reuses 0 to 2 for its own values,
	 * so both share one set of arrays.
	 */
	private final int sizeNumTitle = 0;								// 誤動作しない様に
	private final int sizeNumArtist = 1;
	private final int sizeNumAlbum = 2;

	private final int colorDraw = 0;								// 誤動作しない様に
	private final int colorShadow = 1;
	private final int colorTransparent = 2;
	/**
	 * Slots 3 to 5 hold the red, green and blue channels while the nested color dialog is open.
	 */
	private final int colorR = 3;
	private final int colorG = 4;
	private final int colorB = 5;

	/**
	 * Six entries cover the highest slot, colorB = 5.
	 */
	private TextView[] SizeTxt = new TextView[6];
	private int[] SizeNow = new int[6];
	private int[] SizeDef = new int[6];


	// 文字色設定ダイアログ
	//このメソッドを呼び出した時点でダイアログが開く
	public void songinfoCommandColor(Context context, envWithGEQ envGEQ, songInfoChange siChange) {
		Scontext = context;
		EnvGEQ = envGEQ;
		SiChange = siChange;
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setIcon(R.drawable.ic_menu_view2);
		String ttl = context.getString(R.string.menu_songinfo_str);
		ttl += " ";
		ttl += context.getString(R.string.menu_songinfo_color_str);
		dlg.setTitle(ttl);
		ScrollView scroll = new ScrollView(context);
		LinearLayout.LayoutParams params = 
			new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
		scroll.setLayoutParams(params);
		LinearLayout layoutBox = new LinearLayout(context);
		layoutBox.setOrientation(LinearLayout.VERTICAL);
		layoutBox.setGravity(Gravity.LEFT);
		layoutBox.setPadding(10,5,10,5);
		scroll.addView(layoutBox);
		
		// The default colors appear only in the labels; each row starts from the stored value.
		songOneColor(context, layoutBox, colorDraw, EnvGEQ.getCurTitleColor(), Color.argb(164, 255, 0, 0), R.string.menu_text_color_str);
		songOneColor(context, layoutBox, colorShadow, EnvGEQ.getCurShadowColor(), Color.argb(192, 0, 0, 255), R.string.menu_text_shadow_color_str);
		// Transparency reuses the seek-bar row with a range of 0 to 255; its default of 184 is
		// only shown in the label.
		songOneSize(context, layoutBox, colorTransparent, EnvGEQ.getMaxCurTransparent(), 184, R.string.menu_max_transparent_str, 0, 255);
		dlg.setView(scroll);

		// リストを閉じた後に呼び出されるメソッド
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		 	public void onClick(DialogInterface dialog, int whichButton) {
				// SizeNow holds the values edited since this dialog opened; Cancel or back
				// discards them without touching envWithGEQ.
				EnvGEQ.setCurTitleColor(SizeNow[colorDraw]);
				EnvGEQ.setCurShadowColor(SizeNow[colorShadow]);
				EnvGEQ.setMaxCurTransparent(SizeNow[colorTransparent]);
				EnvGEQ.saveParameters();	// 編集された内容を書き込んでおく
		    	SiChange.changeTextColor(); 	// フォントカラーを変更する
		 	}
		 });
		dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		 	public void onClick(DialogInterface dialog, int whichButton) {
		 	}
		 });
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
		 	public void onCancel(DialogInterface dialog)
		 	{
		 	}
		 });
		dlg.show();
	}

	// 文字サイズ設定ダイアログ
	//このメソッドを呼び出した時点でダイアログが開く
	public void songinfoCommandSize(Context context, envWithGEQ envGEQ, songInfoChange siChange) {
		Scontext = context;
		EnvGEQ = envGEQ;
		SiChange = siChange;
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setIcon(R.drawable.ic_menu_view2);
		String ttl = context.getString(R.string.menu_songinfo_str);
		ttl += " ";
		ttl += context.getString(R.string.menu_songinfo_size_str);
		dlg.setTitle(ttl);
		ScrollView scroll = new ScrollView(context);
		LinearLayout.LayoutParams params = 
			new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
		scroll.setLayoutParams(params);
		LinearLayout layoutBox = new LinearLayout(context);
		layoutBox.setOrientation(LinearLayout.VERTICAL);
		layoutBox.setGravity(Gravity.LEFT);
		layoutBox.setPadding(10,5,10,5);
		scroll.addView(layoutBox);
		
		// Sizes are limited to 10 through 30, and the defaults shown are 30 for the title and 18
		// for the artist and album.
		songOneSize(context, layoutBox, sizeNumTitle, EnvGEQ.getTitleTxtSize(), 30, R.string.menu_title_size_str, 10, 30);
		songOneSize(context, layoutBox, sizeNumArtist, EnvGEQ.getArtistTxtSize(), 18, R.string.menu_artist_size_str, 10, 30);
		songOneSize(context, layoutBox, sizeNumAlbum, EnvGEQ.getAlbumTxtSize(), 18, R.string.menu_album_size_str, 10, 30);
		dlg.setView(scroll);

		// リストを閉じた後に呼び出されるメソッド
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		 	public void onClick(DialogInterface dialog, int whichButton) {
				EnvGEQ.setTitleTxtSize(SizeNow[sizeNumTitle]);
				EnvGEQ.setArtistTxtSize(SizeNow[sizeNumArtist]);
				EnvGEQ.setAlbumTxtSize(SizeNow[sizeNumAlbum]);
				EnvGEQ.saveParameters();
		    	SiChange.changeTextSize(); 	// フォントサイズを変更する
		 	}
		 });
		dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		 	public void onClick(DialogInterface dialog, int whichButton) {
		 	}
		 });
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
		 	public void onCancel(DialogInterface dialog)
		 	{
		 	}
		 });
		dlg.show();
	}

	/**
	 * Adds a labelled row whose seek bar edits SizeNow[inum] within minsize to maxsize and echoes
	 * the value into SizeTxt[inum].
	 */
	private void songOneSize(
			Context context,
			LinearLayout layoutBox,
			final int inum,
			int ssize,
			int defsize,
			int tagStrNum,
			final int minsize,
			int maxsize
			
			) {
		LinearLayout txtBox = new LinearLayout(context);
		txtBox.setOrientation(LinearLayout.HORIZONTAL);
		txtBox.setGravity(Gravity.LEFT);
		txtBox.setPadding(5,0,5,0);
		layoutBox.addView(txtBox);

		TextView titleTxt = new TextView(context); 
		String tagStr = context.getString(tagStrNum);
		// The label reads as the resource text followed by " (def:30): " for a default of 30.
		tagStr += " (def:";
		tagStr += Integer.toString(defsize);
		tagStr += "): ";
		titleTxt.setText(tagStr);
		txtBox.addView(titleTxt); 
		
		SizeNow[inum] = ssize;
		SizeDef[inum] = defsize;
		SizeTxt[inum] = new TextView(context); 
		SizeTxt[inum].setText(Integer.toString(SizeNow[inum]));
		txtBox.addView(SizeTxt[inum]);  
		// シークバーで調整
		SeekBar wBar = new SeekBar(context);
		// The bar runs from 0 to max minus min and values are shifted by minsize: with 10 to 30
		// the bar max is 20, a size of 18 sets progress 8, and progress 12 reads back as 22.
		wBar.setMax(maxsize-minsize);
		wBar.setProgress(SizeNow[inum]-minsize);
		wBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
				SizeNow[inum] = minsize+progress;
				SizeTxt[inum].setText(Integer.toString(SizeNow[inum]));
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Reads the progress at touch start so the slot matches the bar even before any
				// movement.
				SizeNow[inum] = seekBar.getProgress()+minsize;				// タッチした時のプログレスが初期値
				SizeTxt[inum].setText(Integer.toString(SizeNow[inum]));
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
				SizeNow[inum] = seekBar.getProgress()+minsize;
				SizeTxt[inum].setText(Integer.toString(SizeNow[inum]));
			}
		});
		layoutBox.addView(wBar);
	}

	/**
	 * Adds a color row: a label with the default's RGB, the current RGB as text, and a button
	 * filled with the current color whose touch opens changeColor for this slot.
	 */
	private void songOneColor(
			Context context,
			LinearLayout layoutBox,
			final int inum,
			int curcolor,
			int defcolor,
			int tagStrNum
			) {
		LinearLayout txtBox = new LinearLayout(context);
		txtBox.setOrientation(LinearLayout.HORIZONTAL);
		txtBox.setGravity(Gravity.LEFT);
		txtBox.setPadding(5,0,5,0);
		layoutBox.addView(txtBox);

		// Alpha is left out of both the label and the current-value text; for example, the text
		// default argb(164,255,0,0) is labelled "(def:255,0,0)".
		int dr = Color.red(defcolor);
		int dg = Color.green(defcolor);
		int db = Color.blue(defcolor);
		TextView titleTxt = new TextView(context); 
		String tagStr = context.getString(tagStrNum);
		tagStr += " (def:";
		tagStr += Integer.toString(dr);
		tagStr += ",";
		tagStr += Integer.toString(dg);
		tagStr += ",";
		tagStr += Integer.toString(db);
		tagStr += "): ";
		titleTxt.setText(tagStr);
		txtBox.addView(titleTxt); 
		
		SizeNow[inum] = curcolor;
		SizeDef[inum] = defcolor;
		SizeTxt[inum] = new TextView(context); 
		int r = Color.red(SizeNow[inum]);
		int g = Color.green(SizeNow[inum]);
		int b = Color.blue(SizeNow[inum]);
		SizeTxt[inum].setText(
				Integer.toString(r)
				+ "," + Integer.toString(g)
				+ "," + Integer.toString(b)
				);
		txtBox.addView(SizeTxt[inum]);

		// ボタン登録
		EQButton wButton = new EQButton(context); 
		wButton.setText(R.string.menu_change_text_color_str);
		// The id carries the slot index to changeColor.
		wButton.setId(inum);
		// Color.rgb gives full alpha, so the swatch is opaque whatever alpha is stored.
		wButton.setBackgroundColor(Color.rgb(r, g, b));
		layoutBox.addView(wButton);
	}

	// 個別の色設定ダイアログのオープン
	public void changeColor(EQButton btn) {
		// The touched button's id selects which color slot, 0 or 1, is edited.
		final int inum = btn.getId();
		int curcolor = SizeNow[inum];
		int defcolor = SizeDef[inum];

		int r = Color.red(curcolor);
		int g = Color.green(curcolor);
		int b = Color.blue(curcolor);
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(Scontext);
		dlg.setIcon(R.drawable.ic_menu_view2);
		String ttl = Scontext.getString(R.string.menu_songinfo_str);
		ttl += " ";
		ttl += Scontext.getString(R.string.menu_songinfo_color_str);
		dlg.setTitle(ttl);
		ScrollView scroll = new ScrollView(Scontext);
		LinearLayout.LayoutParams params = 
			new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
		scroll.setLayoutParams(params);
		LinearLayout layoutBox = new LinearLayout(Scontext);
		layoutBox.setOrientation(LinearLayout.VERTICAL);
		layoutBox.setGravity(Gravity.LEFT);
		layoutBox.setPadding(10,5,10,5);
		scroll.addView(layoutBox);
		
		// Preview swatch, repainted by the channel seek bars as they move.
		Button cButton = new Button(Scontext); 
		cButton.setEnabled(true);
		cButton.setId(inum);
		cButton.setBackgroundColor(Color.rgb(r, g, b));
		layoutBox.addView(cButton);

		// Each channel gets a 0 to 255 bar seeded from the current color and labelled with the
		// default's value for that channel.
		songOneSize2(Scontext, layoutBox, colorR, r, Color.red(defcolor), "Red", 0, 255, cButton);
		songOneSize2(Scontext, layoutBox, colorG, g, Color.green(defcolor), "Green", 0, 255, cButton);
		songOneSize2(Scontext, layoutBox, colorB, b, Color.blue(defcolor), "Blue", 0, 255, cButton);

		dlg.setView(scroll);

		// リストを閉じた後に呼び出されるメソッド
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		 	public void onClick(DialogInterface dialog, int whichButton) {
		 		// The three channels are recombined into the slot being edited; the top dialog's
		 		// OK later writes that slot to envWithGEQ.
		 		int r = SizeNow[colorR];
		 		int g = SizeNow[colorG];
		 		int b = SizeNow[colorB];
				SizeNow[inum] = Color.argb(Color.alpha(defcolor), r, g, b);
				// Updates the row button and its RGB text in the top dialog, so the pending change
				// shows before it is saved.
				btn.setBackgroundColor(Color.rgb(r, g, b));	// 元の画面のボタンの色を変更
				SizeTxt[inum].setText(
						Integer.toString(r)
						+ "," + Integer.toString(g)
						+ "," + Integer.toString(b)
						);
		 	}
		 });
		dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		 	public void onClick(DialogInterface dialog, int whichButton) {
		 	}
		 });
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
		 	public void onCancel(DialogInterface dialog)
		 	{
		 	}
		 });
		dlg.show();
	}

	// 個別の色調整用シークバーの表示
	private void songOneSize2(
			Context context,
			LinearLayout layoutBox,
			final int inum,
			int ssize,
			int defsize,
			String tagStr,
			final int minsize,
			int maxsize,
			final Button cButton
			
			) {
		LinearLayout txtBox = new LinearLayout(context);
		txtBox.setOrientation(LinearLayout.HORIZONTAL);
		txtBox.setGravity(Gravity.LEFT);
		txtBox.setPadding(5,0,5,0);
		layoutBox.addView(txtBox);

		TextView titleTxt = new TextView(context); 
		tagStr += " (def:";
		tagStr += Integer.toString(defsize);
		tagStr += "): ";
		titleTxt.setText(tagStr);
		txtBox.addView(titleTxt); 
		
		SizeNow[inum] = ssize;
		SizeDef[inum] = defsize;
		SizeTxt[inum] = new TextView(context); 
		SizeTxt[inum].setText(Integer.toString(SizeNow[inum]));
		txtBox.addView(SizeTxt[inum]);  
		// シークバーで調整
		SeekBar wBar = new SeekBar(context);
		wBar.setMax(maxsize-minsize);
		wBar.setProgress(SizeNow[inum]-minsize);
		wBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
				SizeNow[inum] = minsize+progress;
				SizeTxt[inum].setText(Integer.toString(SizeNow[inum]));
				// Reads all three channel slots, not just this bar's, to build the preview color.
				int r = SizeNow[colorR];
				int g = SizeNow[colorG];
				int b = SizeNow[colorB];
				cButton.setBackgroundColor(Color.rgb(r, g, b));
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
				SizeNow[inum] = seekBar.getProgress()+minsize;				// タッチした時のプログレスが初期値
				SizeTxt[inum].setText(Integer.toString(SizeNow[inum]));
				int r = SizeNow[colorR];
				int g = SizeNow[colorG];
				int b = SizeNow[colorB];
				cButton.setBackgroundColor(Color.rgb(r, g, b));
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
				SizeNow[inum] = seekBar.getProgress()+minsize;
				SizeTxt[inum].setText(Integer.toString(SizeNow[inum]));
				int r = SizeNow[colorR];
				int g = SizeNow[colorG];
				int b = SizeNow[colorB];
				cButton.setBackgroundColor(Color.rgb(r, g, b));
			}
		});
		layoutBox.addView(wBar);
	}


	private class EQButton extends Button {
		public EQButton(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Opens the color chooser on press and passes this button, so changeColor can read its
			// slot id and recolor it on OK; returning true consumes the whole gesture.
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				changeColor(this);
			} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			} else if(event.getAction() == MotionEvent.ACTION_UP) {
			}
			super.onTouchEvent(event);
			return true;
		}
	}
	
}
