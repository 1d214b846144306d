/*
 * Shows a dialog of three radio buttons for choosing the album-art resize mode, with the mode read
 * from envWithGEQ preselected. Each button's view id is its mode number (0, 1 or 2), so the
 * checked id returned on OK is the mode itself. Only when OK yields a mode different from the one
 * loaded at open is it stored, saved and broadcast with the mode as an int extra. Cancel and
 * dismiss change nothing.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

public class albumartDLg {
	private envWithGEQ EnvGEQ;
	private Context scontext;
	/**
	 * Holds the mode shown in the dialog; albumartResize overwrites this default with the saved
	 * value before any button is built.
	 */
	private int albumArtSize=2;
	
	public void albumartResize(Context context,envWithGEQ envGEQ) {
		scontext = context; EnvGEQ = envGEQ;
		albumArtSize = EnvGEQ.getAlbumArtResize();
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setTitle(context.getString(R.string.menu_albumart_resize_str));
		ScrollView scroll = new ScrollView(scontext);
		scroll.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT)
				);
		final RadioGroup layoutBox = new RadioGroup(scontext);
		layoutBox.setOrientation(LinearLayout.VERTICAL);
		layoutBox.setGravity(Gravity.LEFT);
		layoutBox.setPadding(10, 5, 10, 5);
		scroll.addView(layoutBox);
						
		// Ids 0, 1 and 2 get the none, narrow and wide labels, in that order down the group.
		for(int numi=0;numi<3;numi++) {
			makeOneAlbumArtSize(layoutBox,numi);
		}
		
		dlg.setView(scroll);
		dlg.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// n is -1 when no button is checked, for example when the saved mode was
					// outside 0 to 2 and the user picked nothing.
					int n = layoutBox.getCheckedRadioButtonId();
					// Compares against the value loaded when the dialog opened, so pressing OK on
					// the unchanged choice neither saves nor broadcasts.
					if(albumArtSize != n) {
						albumArtSize = n;
						EnvGEQ.setAlbumArtResize(n);
						EnvGEQ.saveParameters();
						sendAlbumArtResize(n);
					}
				}
			});
		dlg.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
		   });
		dlg.show();
	}

	/**
	 * setEqUid is both the mode number and the RadioButton id, which is why
	 * getCheckedRadioButtonId can be stored directly as the mode.
	 */
	private void makeOneAlbumArtSize(RadioGroup layoutBox,int setEqUid) {
		int setEqUstr = albumArtSizeStr(setEqUid);		
		RadioButton rb = new RadioButton(scontext);
		rb.setText(setEqUstr);
		rb.setId(setEqUid);
		rb.setChecked(albumArtSize == setEqUid);
		layoutBox.addView(rb);                       
	}
	/**
	 * Any value other than 1 or 2, including 0 and out-of-range values, gets the "none" label.
	 */
	private int albumArtSizeStr(int dlNum) {
		int snum;
		switch(dlNum) {
			case 1: snum = R.string.menu_albumart_resize_just_narrow_str; break;
			case 2: snum = R.string.menu_albumart_resize_just_wide_str; break;
			default:
				snum = R.string.menu_albumart_resize_none_str; break;
		}
		return(snum);
	}

	private void sendAlbumArtResize(int resize) {
		// The action and the extra key are the same string, so a receiver reads the int mode under
		// the action name.
		Intent i = new Intent("jp.taldatia.audioplayerwitheqtrial.ACTION_ALBUM_ART_RESIZE");
		if((i != null) && (scontext != null)) {                                                                
			i.putExtra("jp.taldatia.audioplayerwitheqtrial.ACTION_ALBUM_ART_RESIZE",resize);
			scontext.sendBroadcast(i);  
		}       
	}	
}
