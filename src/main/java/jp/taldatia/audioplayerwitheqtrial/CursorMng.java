package jp.taldatia.audioplayerwitheqtrial;

import android.database.Cursor;

/**
 * 	mangement for use remain data cursor.
**/

public class CursorMng {
	public Cursor cursor = null;     //Cursor
	public int useCnt = 0;           //use count
	public boolean nowLock = false;  //key lock

    //constructor.
	CursorMng(Cursor c, boolean initlock) {
		cursor = c;
		useCnt = 0;
		nowLock = initlock;
	}

    //set key lock.
	public void setLock(boolean initlock) {
		nowLock = initlock;
	}

	//close cursor, unless the key lock holds it.
	public void close() {
		if (cursor != null) {
			if (!nowLock) {
				//real close.
				cursor.close();
				cursor = null;
				// Count reset so a reused CursorMng starts from zero.
				useCnt = 0;
			}
		}
	}
}
