/*
 * Shows a dialog with one checkbox for the status-bar setting and applies it when confirmed. The
 * stored value is read from envWithGEQ each time show runs, and the checkbox only changes the
 * pending field. OK writes a changed value to the environment, saves it, then tells the player
 * service. Cancel or back leaves everything unchanged.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PreferencesDlg {
	private Context scontext = null;
	private IPlayerService Interface = null;
	private envWithGEQ EnvGEQ= null;
	
	/**
	 * Pending choice. It is committed only when OK is pressed and it differs from the stored
	 * value.
	 */
	private boolean useStatusBar= false;
	private CheckBox dlBox= null;

	
	PreferencesDlg(IPlayerService iInterface, Context context, envWithGEQ envGEQ) {
		Interface = iInterface;
		scontext= context;
		EnvGEQ= envGEQ;
	}

	public void show() {
		useStatusBar= EnvGEQ.getUseStatusBar();
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(scontext);
		dlg.setIcon(R.drawable.preferences48);
		dlg.setTitle(scontext.getString(R.string.menu_preferences_str));
		
		
        ScrollView scroll = new ScrollView(scontext);
        scroll.setLayoutParams(new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        LinearLayout layoutBox= new LinearLayout(scontext);
        layoutBox.setOrientation(LinearLayout.VERTICAL);
        layoutBox.setGravity(Gravity.LEFT);
        layoutBox.setPadding(10, 5, 10, 5);
		
        scroll.addView(layoutBox);
        
        
        // checkbox
		dlBox= new CheckBox(scontext);
		dlBox.setText(
				scontext.getString(R.string.menu_use_statusbar_str) +
				" (def:On)");
		// The listener is attached after setChecked, so the initial state does not pass through
		// onCheckedChanged.
		dlBox.setChecked(useStatusBar);
		dlBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				useStatusBar= isChecked;
			}
		});
		layoutBox.addView(dlBox);
		
		
		dlg.setView(scroll);
		
		dlg.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// When the value is unchanged, nothing is saved or sent.
						if( EnvGEQ.getUseStatusBar()== useStatusBar)
						{
						}
						else
						{
							// also update it to environment data
							EnvGEQ.setUseStatusBar(useStatusBar);
							EnvGEQ.saveParameters();
							
							// The service is notified only after the save. Any exception it throws
							// is dropped, so the saved preference stays even if the service is not
							// updated.
							try {
								Interface.setStatusBarFlag(useStatusBar);
							} catch (Exception f) {
							}
						}
					}
				});
		dlg.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
		
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
        
        dlg.show();
	}
}
