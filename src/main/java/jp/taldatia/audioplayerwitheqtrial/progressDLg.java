/*
 * Wraps a non-cancelable ProgressDialog: show builds and displays it, setPos updates it, and stop
 * dismisses it. A range given at construction gives a horizontal bar offset by the minimum, while
 * the three-argument constructor's -1 values give a spinner.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.ProgressDialog;
import android.content.Context;

public class progressDLg {
	private Context context;
	private String title;
	private int sMin;
	private ProgressDialog dlg = null;

	private int IconRes;

	private int curPos;
	private int sMax;
	
	progressDLg(Context cont, String ititle, int iconRes) {
		context = cont;
		title = ititle;
		IconRes = iconRes;
		
		// -1 makes the range check in show fail, which selects the spinner style.
		sMin = -1;
		sMax = -1;
		curPos = -1;
	}

	progressDLg(Context cont, String ititle, int iconRes, int min, int max, int CurPos) {
		context = cont;
		title = ititle;
		IconRes = iconRes;
		
		sMin = min;
		sMax = max;
		curPos = CurPos;
	}

	public void cancelDlg() {
	}

	public void stop() {
		if(dlg != null && dlg.isShowing()) {
			dlg.dismiss();
			dlg = null;
		}
	}
	
	public void setPos(int curPos) {
		if(dlg != null) {
			// Progress is stored relative to sMin; calls before show or after stop are ignored.
			dlg.setProgress(curPos-sMin);
		}
	}
	
	public ProgressDialog show() {
		dlg=new ProgressDialog(context);
		dlg.setTitle(title);

		if(IconRes != 0) dlg.setIcon(IconRes);

		// For example, min 10, max 50 and current 20 give a bar max of 40 and progress 10.
		if(sMin >=0 && sMin <= sMax) {
			dlg.setIndeterminate(false);
			dlg.setCancelable(false);
			dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dlg.setMax(sMax-sMin);
			dlg.setProgress(curPos-sMin);
		} else {
			dlg.setIndeterminate(false);							// スタイルが円で処理中を表示するタイプなのでここは意味がない
			dlg.setCancelable(false);
			dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		dlg.show();
		return(dlg);
	}

}
