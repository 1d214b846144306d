/*
 * Shows the preset list built by EQmodeAdapter in a single-choice dialog and reports every
 * selection through change. Tapping a row previews it at once. OK keeps the latest choice. Cancel
 * or dismissal restores the preset that was active when the dialog opened.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class EQmodeSelectDLg {

	private Context context = null;
	private geqData presetData = null;
	private EQmodeAdapter eqModeAdap = null;
	
	private int oldSelectNum = 0;
	private int curSelectNum = 0;
	
	private double BarMin;
	private double BarMax;


	private AlertDialog.Builder dlg = null;

	EQmodeSelectDLg(Context cont , geqData ipresetData,double BarMin,double BarMax){
		context = cont;
		presetData = ipresetData;
		this.BarMin = BarMin;
		this.BarMax = BarMax;
	}

	/**
	 * Does nothing while a dialog from an earlier call is still open, since dlg is only cleared by
	 * OK, Cancel or cancel.
	 */
	public void show( String listName ){

		if(dlg == null){

			String [] choices = presetData.GEQpresetNames;
			curSelectNum = 0;
			// Exact string match; if listName matches no preset, index 0 is preselected.
			for ( int cnt = choices.length, i = 0; i < cnt; i++ ) {
				if( listName.compareTo( choices[i] ) == 0 ){
					curSelectNum = i;
					break;
				}
			}
			oldSelectNum = curSelectNum;

			eqModeAdap = new EQmodeAdapter( context , presetData , curSelectNum , BarMin , BarMax );

			dlg = new AlertDialog.Builder(context);
			dlg.setTitle("Preset Equalizer");
			dlg.setCancelable(true);

			dlg.setSingleChoiceItems( eqModeAdap, curSelectNum , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int indexSelected) {
					curSelectNum = indexSelected;
					eqModeAdap.setSelection(curSelectNum);
					// Invalidating makes the adapter rebuild rows, so the highlight follows the
					// new SelectNum.
					eqModeAdap.notifyDataSetInvalidated();
					change(curSelectNum);
				}
			});


			dlg.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					change(curSelectNum);
					dlg = null;
				}
			});

			dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					change(oldSelectNum);
					dlg = null;
				}
			});

			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					change(oldSelectNum);
					dlg = null;
				}
			});

			dlg.show();

		}


	}
	/**
	 * Empty here; each tap, OK, Cancel and cancel calls it with an index, so an override receives
	 * every change.
	 */
	public void change(int presetNum){
	}

}
