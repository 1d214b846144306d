package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

//note:
/**
 *	reduce memory use and fast access for jpeg file name of album image.
 * 	TODO:static filed is error catch not multi-thread save.
**/

class AlbumArtsClass {
	/**
	 * Cache kept sorted by idAlbum ascending so getAlbumDataNum can binary search it; null until
	 * first getAlbum or after clean.
	 */
	private static ArrayList<AlbumArtClass> arts = null;
	private static final int ERROR_INPUT_DATA = -1;

	//release resource.
	public static void clean() {
		if (arts != null) {
			arts.clear();
			arts = null;
		}
	}
	
	//get AlbumArtClass from AlbumArt id. and add Arts.
	public static AlbumArtClass getAlbum(Context act, int AlbumArtId) {
		AlbumArtClass ac = null;
		if (arts == null) {
			arts = initArts(act);
		}
		//find data from already read art data.
		int an = getAlbumDataNum(arts, AlbumArtId);
		if (an >= 0) {
			//exsist already read. 
			//return if data is exsist.
			ac = arts.get(an);
		} else if (an != ERROR_INPUT_DATA) {
			//not exsist new data.
			//init data and store to sorted arraylist.
			an = (an * -1) - 2;
			if (arts == null) {
				arts = new ArrayList<AlbumArtClass>();
			}
			// Queries the provider only on a cache miss; the new entry is inserted at the sorted
			// position.
			ac = setAlbumData(an, arts, AlbumArtId, getAlbumArtName(act, AlbumArtId));
		}
		
		return ac;
	}

	//set new album data.
	private static AlbumArtClass setAlbumData(int an,
												ArrayList<AlbumArtClass> arts,
												int AlbumArtId,
												String AlbumArtName) {
		AlbumArtClass ac = null;
		if (arts != null) {
			ac = new AlbumArtClass(AlbumArtId);
			if (ac != null) {
				ac.AlbumArt = AlbumArtName;
				ac.checkedName = true;
				// Inserting at the searched position keeps the list ascending; a duplicate id
				// never reaches here because it is found first.
				arts.add(an, ac);
			}
		}
		return ac;
	}

	//get AlbumData from ArrayList.
	private static int getAlbumDataNum(ArrayList<AlbumArtClass> arts, int AlbumArtId) {
		// Returns the index when found, ERROR_INPUT_DATA for a negative id or a null entry, else
		// -(insertPoint + 2); e.g. insert point 0 gives -2, 3 gives -5.
		int an = ERROR_INPUT_DATA;
    	if (AlbumArtId >= 0) {
    		int n = 0;
        	if (arts != null) {
        		n = arts.size();
        	}
        	int s = 0;
        	int b = n - 1;
        	while (s <= b) {
        		int m = (s + b) / 2;
        		AlbumArtClass ac = arts.get(m);
        		if (ac == null) {
        			//error screen out.
        			return an;
        		} else if (ac.idAlbum == AlbumArtId) {
        			an = m;
        			break;
        		} else if (ac.idAlbum < AlbumArtId) {
        			s = m + 1;
        		} else {
        			b = m - 1;
        		}
        	}
        	//new data!
        	if (an == -1) {
        		an = s;
        		// Offset by 2, not 1, so insert point 0 never collides with ERROR_INPUT_DATA.
        		an = (an + 2) * -1;
        	}
    	}
    	return an;
	}

	//extract album data from Cursor.
	private static ArrayList<AlbumArtClass> initArts(Context act) {
		ArrayList<AlbumArtClass> aarts = new ArrayList<AlbumArtClass>();
		if (aarts != null) {
			Uri media
				= MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
			String columns[]
				= {MediaStore.Audio.Albums.ALBUM_ART
					, MediaStore.Audio.Albums._ID
					};
			Cursor cursor = null;
			if (act != null) {
				cursor
					= act.getContentResolver()
							.query(
									media
									, columns
									, null
									, null
									, null);
			}
			if (cursor != null) {
				String s;
				while (cursor.moveToNext()) {
					s = cursor.getString(0);
					String AlbumArt = RowExpand.strcpy(s);
					int AlbumArtId = RowExpand.parseIntFromStr(cursor.getString(1));
					//find sort arts.
					int an = getAlbumDataNum(aarts, AlbumArtId);
					if (an < 0) {
						if (an != ERROR_INPUT_DATA) {
							//no have! now, sytle is ascending-order.
							an = (an * -1) - 2;
							setAlbumData(an, aarts, AlbumArtId, AlbumArt);
						}
					}
				}
				cursor.close();
				columns = null;
			}
		}
		return aarts;
	}

	//get album's file name.
	private static String getAlbumArtName(Context act, int albumArtID) {
		String AlbumArt = null;
		// Ids of zero or below are not queried and yield null.
		if (albumArtID > 0) {
			String AlbumArtID = Integer.toString(albumArtID);
			if (AlbumArtID != null) {
				if (!AlbumArtID.equals("")) {
					Uri media = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
					String columns[] = {MediaStore.Audio.Albums.ALBUM_ART};
					// Id is built from an int, so only digits enter the selection.
					String selection = MediaStore.Audio.Albums._ID + " == " + AlbumArtID;
					Cursor cursor = null;
					if (act != null) {
				 		cursor
				 			= act.getContentResolver().query(
				 					media, columns, selection, null, null);
					}
					if (cursor != null) {
						if (cursor.moveToNext()) {
							String s = cursor.getString(0);
							if (s != null) {
								AlbumArt = RowExpand.strcpy(s);
							}
						}
						cursor.close();
					}
					columns = null;
				}
			}
		}
		return AlbumArt;
	}
}
