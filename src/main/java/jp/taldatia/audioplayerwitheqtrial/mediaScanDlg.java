package jp.taldatia.audioplayerwitheqtrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

/**
 * Asks for confirmation before rescanning external storage for media.
 */
public class mediaScanDlg {
	private Context scontext = null;

	mediaScanDlg(Context context) {
		scontext = context;
	}
	
	public void show() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(scontext);
		dlg.setIcon(R.drawable.sdcard48);
		dlg.setTitle(scontext.getString(R.string.menu_sd_scan_str));
		dlg.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton){
				mediaScan();
			}
		});
		dlg.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton){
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
	 * OK sends a media-mounted broadcast for the external storage root so that the media scanner
	 * re-indexes it; where the system refuses that broadcast, the root is handed to the scanner.
	 */
	@SuppressWarnings("deprecation")
	private void mediaScan() {
		try {
			scontext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
				    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		} catch (SecurityException e) {
			MediaScannerConnection.scanFile(scontext,
				    new String[] { Environment.getExternalStorageDirectory().getPath() }, null, null);
		}
    }

}
