/*
 * Reads device identifiers: the telephony device id, the OS SDK level, and the secure ANDROID_ID
 * setting. getDevID creates an instance and calls getDeviceID with the context's TelephonyManager.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** class for getting remain propaty of device id. **/

public class DeviceId {

    //get device id.
    public String getDeviceID(TelephonyManager tm) {
    	String devId = tm.getDeviceId();
    	// A null telephony id becomes an empty string, so getDevID returns null only when the
    	// context or the service is null.
    	if (devId == null) {
            devId = "";
    	}
    	return devId;
    }

    //get os version.
    public int getVersion() {
    	int version = -1;
        // Any parse failure leaves -1 as the result.
        try {
        	version = Integer.parseInt(Build.VERSION.SDK);
        } catch (Exception e) {
        }
    	return version;
    }

    //get terminal's ID.
	public static String getDevID(Context cx) {
		String devID = null;
		if (cx != null) {
		    TelephonyManager tm = (TelephonyManager)cx.getSystemService(Context.TELEPHONY_SERVICE);
		    if (tm != null) {
			    DeviceId devid = new DeviceId();
			    if (devid != null) {
				    devID = devid.getDeviceID(tm);
			    }
		    }
		}
		return devID;
	}

	//get android ID.
	public static String getAndrID(Context cx) {
		String sdev = null;
		// A null context gives null.
		if (cx != null) {
			sdev = Settings.Secure.getString(
												cx.getContentResolver(),
												Settings.Secure.ANDROID_ID
											);
		}
		return sdev;
	}
}
