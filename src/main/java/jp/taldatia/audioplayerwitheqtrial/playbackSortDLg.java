/*
 * Shows a dialog listing one button per sort position, each labelled with that position's current
 * sort key, and lets the user change the keys before confirming. open copies the given keys into
 * SortNums and builds the buttons. Touching a button calls changePBorder with its row index; that
 * opens a nested radio-button dialog which, on OK, writes the chosen key into SortNums and
 * relabels the button. The outer OK hands the edited SortNums to the changedPBorder callback,
 * while Cancel or back leaves the caller's array untouched. open must run before changePBorder,
 * which reads the fields open sets.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

// プレイバックソート変更ダイアログ
public class playbackSortDLg {
	/**
	 * One button per sort position, indexed like SortNums; changePBorder relabels the entry at
	 * CurSortID.
	 */
	private EQButton[] wButton;
	private Context scontext;						// このダイアログを呼び出したクラスのcontext
	private int TitleID;							// ダイアログのタイトル文字列番号
	private int[] SortNums;							// ソートナンバーのリスト
	private changedPBorder ChgPBord = null;			// ソート変更後に呼び出されるクラス
	/**
	 * Row being edited by the nested dialog; its OK listener reads this later, so it must stay set
	 * until that dialog closes.
	 */
	private int CurSortID;							// 設定変更待ち番号

	//このメソッドを呼び出した時点でダイアログが開く
	public void open(Context context, int titleID, int[] sortNums, changedPBorder chgPBord) {
		scontext = context;
		TitleID = titleID;
		ChgPBord = chgPBord;

		// ボタンの表示順の設定
		wButton = new EQButton[sortNums.length];
		// Work on a copy so that edits made in nested dialogs reach the caller only through finish
		// on OK.
		SortNums = new int[wButton.length];
		for(int i=0; i<SortNums.length; i++) SortNums[i] = sortNums[i];

		// リスト表示画面を作成
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setIcon(R.drawable.ic_menu_list_l);	// アイコンは適当
		String dlgTitle = context.getString(TitleID);
		dlg.setTitle(dlgTitle);
		ScrollView scroll = new ScrollView(scontext);
		LinearLayout.LayoutParams params = 
			new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
		scroll.setLayoutParams(params);
		TableLayout layoutTop = new TableLayout(context);
		layoutTop.setGravity(Gravity.LEFT);
		layoutTop.setPadding(5,5,5,5);
		scroll.addView(layoutTop);
		// 順番ごとに現在のソートを表示するボタンを並べる
		for(int i=0; i<SortNums.length; i++) {
			TableRow layoutBox = new TableRow(context);
			layoutBox.setGravity(Gravity.LEFT);
			layoutBox.setPadding(5,0,5,0);

			TextView eqModeLabel = new TextView(context); 
			eqModeLabel.setText(Integer.toString(i+1));
			layoutBox.addView(eqModeLabel); 
			
			wButton[i] = new EQButton(context); 
			// The view id is the row index; EQButton passes it to changePBorder, which uses it to
			// index SortNums and wButton.
			wButton[i].setId(i);
			wButton[i].setText(pvSortStr(SortNums[i]));
			wButton[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			layoutBox.addView(wButton[i]);

			layoutTop.addView(layoutBox);
		}
		dlg.setView(scroll);

		// リストを閉じた後に呼び出されるメソッド
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		 	public void onClick(DialogInterface dialog, int whichButton) {

		 		// Passes the internal copy, not the array given to open.
		 		ChgPBord.finish(SortNums);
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
	
	private class EQButton extends Button {
		public EQButton(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Acts on press rather than release, opening the chooser for this row at once.
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				changePBorder(this.getId());
			} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			} else if(event.getAction() == MotionEvent.ACTION_UP) {
			}
			// super keeps the normal pressed-state handling, and returning true consumes every
			// event of the gesture.
			super.onTouchEvent(event);
			return true;
		}
	}
	
	/**
	 * Maps a sort key to a string resource id: 0 artist, 1 title, 2 album, 3 track, and every
	 * other value, negatives included, falls to time.
	 */
	private int pvSortStr(int num) {
		int snum;
		if(num == 0) snum = R.string.pv_sort_by_artist_str;
		else if(num == 2) snum = R.string.pv_sort_by_album_str;
		else if(num == 1) snum = R.string.pv_sort_by_title_str;
		else if(num == 3) snum = R.string.pv_sort_by_track_str;
		else snum = R.string.pv_sort_by_time_str;
	
		return(snum);
	}
	
	public void makeOnePBorder(
			RadioGroup layoutBox,
			int setOrder,
			int CurOrder) {
		RadioButton rb = new RadioButton(scontext);
		rb.setText(pvSortStr(setOrder));		// 選択肢の表示
		// The view id equals the sort key, so getCheckedRadioButtonId on OK yields the key
		// directly.
		rb.setId(setOrder);									// 選択肢のID（返値となる）
		// Exactly one option starts checked when CurOrder is 0 to 4; otherwise none does.
		rb.setChecked(CurOrder == setOrder);
		layoutBox.addView(rb);
	}
	
	public void changePBorder(int curSortID) {
		CurSortID = curSortID;
		int CurOrder = SortNums[CurSortID];
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(scontext);
		dlg.setIcon(R.drawable.ic_menu_list_l);	// アイコンは適当
		String dlgTitle = scontext.getString(TitleID);
		dlg.setTitle(dlgTitle);
		ScrollView scroll = new ScrollView(scontext);
		LinearLayout.LayoutParams params = 
			new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
		scroll.setLayoutParams(params);
		RadioGroup layoutBox = new RadioGroup(scontext);				// ダイアログを作成
		layoutBox.setOrientation(RadioGroup.VERTICAL);
		layoutBox.setGravity(Gravity.LEFT);
		layoutBox.setPadding(10,5,10,5);
		scroll.addView(layoutBox);
		
		// Five options, keys 0 to 4, matching the cases pvSortStr tells apart.
		for(int i=0; i<5; i++) {
			makeOnePBorder(layoutBox, i, CurOrder);
		}
		dlg.setView(scroll);
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		 	public void onClick(DialogInterface dialog, int whichButton) {
				// For example, choosing the album option (id 2) on row 0 sets SortNums[0] to 2 and
				// relabels button 0 with the album string.
				SortNums[CurSortID] = layoutBox.getCheckedRadioButtonId();
				wButton[CurSortID].setText(pvSortStr(SortNums[CurSortID]));	// ボタンの表示内容を再設定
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

}
