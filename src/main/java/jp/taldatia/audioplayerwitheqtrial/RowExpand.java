/*
 * Holds one node of a music-library tree. Each row carries an ID, artist and album, a DATA_FOR_*
 * kind saying which field it shows, a level, expand and check flags, and links to its parent and
 * children. Title, track number and album-art name are loaded lazily from the MediaStore audio
 * table on the first getTitle, getTrack or getAlbumArt call, and the stored activity is then
 * dropped so the query runs at most once. addChild builds the tree with back-links, deleAllChild
 * tears a subtree down, and includeParents tests ancestry.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

public class RowExpand {
	
	// 0 - all 階層全てのデータ
	// 1 - title + id を返却
	// 2 - artist を返却
	// 3 - album を返却
	
	public static final int DATA_FOR_ALL = 0;
	public static final int DATA_FOR_ID = 1;
	public static final int DATA_FOR_ARTIST = 2;
	public static final int DATA_FOR_ALBUM = 3;
	public static final int DATA_FOR_TITLE = 4;
	public static final int DATA_FOR_TRACK = 5;
	public static final int DATA_FOR_ALBUM_ART = 6;
	
	private int dataFor = DATA_FOR_ALL;
	/**
	 * Non-null only until the first lazy load; getRowDatas clears it, and that null is what stops
	 * later getters from querying again.
	 */
	private Activity act;
	
	// 3check
	private boolean checked = false;
	private int checkedCnt = 0;
	
	private int id;
	private String Title;
	private String Artist;
	private String Album;
	private int Track;
	private String AlbumArt;
	
	private boolean expand;
	
	private int level;
	private RowExpand parent;
	
	private ArrayList<RowExpand> children;
	
	RowExpand(int ID, String sArtist, String sAlbum, Activity activity) {
		reset(ID, sArtist, sAlbum, activity, DATA_FOR_ALL);
	}
	
	/**
	 * The title set here lasts only until a lazy load finds a matching media row, since
	 * getRowDatas then overwrites it.
	 */
	RowExpand(int ID, String sArtist, String sAlbum, Activity activity, String title, int dataForType) {
		reset(ID, sArtist, sAlbum, activity, dataForType);
		Title = title;
	}
	
	RowExpand(int ID, String sArtist, String sAlbum, Activity activity, int dataForType) {
		reset(ID, sArtist, sAlbum, activity, dataForType);
	}
	
	/**
	 * With no activity the getters never query, so getTitle returns errMsg unchanged.
	 */
	RowExpand(int ID, String errMsg) {
		dataFor = DATA_FOR_ALL;
		checked = false;
		checkedCnt = 0;
				
		id = ID;
		level = 0;
		act = null;
		Title = errMsg;
		Artist = "";
		Album = "";
		AlbumArt = "";
		Track = 0;
		children = null;
		expand = false;
	}
	
	RowExpand() {
		dataFor = DATA_FOR_ALL;
		checked = false;
		checkedCnt = 0;
				
		id = -1;
		level = 0;
		act = null;
		Title = null;
		Artist = null;
		Album = null;
		AlbumArt = null;
		Track = 0;
		children = null;
		expand = false;
	}
	
	public void reset(int ID, String sArtist, String sAlbum, Activity activity, int dataForType) {
		dataFor = dataForType;
		checked = false;
		checkedCnt = 0;
		
		id = ID;
		level = 0;
		act = activity;
		Title = null;
		Artist = sArtist;
		Album = sAlbum;
		AlbumArt = null;
		Track = 0;
		children = null;
		expand = false;
	}
	
	/**
	 * Clears every descendant's list before nulling this one; an empty but non-null list is left
	 * in place.
	 */
	public void deleAllChild() {
		if (children != null) {
			if (children.size() > 0) {
				int n = children.size();
				
				for(int i=n - 1; i >= 0; --i) {
					RowExpand r = children.get(i);
					if (r != null) {
						r.deleAllChild();
					}
				}
				children.clear();
				children = null;
			}
		}
	}
	
	public void addChild(RowExpand child) {
		if (children == null) {
			children  = new ArrayList<RowExpand>();
		}
		
		children.add(child);
		child.parent = this;
	}
	
	public ArrayList<RowExpand> getChildren() {
		return children;
	}
	
	public void setLevel(int lvl) {
		level = lvl;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setChecked(boolean checkedValue) {
		checked = checkedValue;
	}
	
	public boolean getChecked() {
		return checked;
	}
	
	public void setCheckedCnt(int count) {
		checkedCnt = count;
	}
	
	public int getCheckedCnt() {
		return checkedCnt;
	}
	
	public void setExpand(boolean expanded) {
		expand = expanded;
	}
	
	public boolean getExpand() {
		return expand;
	}
	
	public int getDataFor() {
		return dataFor;
	}
	
	public RowExpand getParent() {
		return parent;
	}
	
	public int getID() {
		return id;
	}
	
	/**
	 * Any of the three lazy getters called first fills title, track and album art together.
	 */
	public String getTitle() {
		if (id >= 0 && act != null) {
			getRowDatas();
		}
		return Title;
	}
	
	public String getArtist() {
		return Artist;
	}
	
	public String getAlbum() {
		return Album;
	}
	
	public String getAlbumArt() {
		if (id >= 0 && act != null) {
			getRowDatas();
		}
		return AlbumArt;
	}
	
	public int getTrack() {
		if (id >= 0 && act != null) {
			getRowDatas();
		}
		
		return Track;
	}
	
	/**
	 * A missing row leaves the album ID at -1 for the art lookup; the activity is cleared even
	 * when no cursor comes back, so no retry happens.
	 */
	private void getRowDatas() {
		Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		
		String[] projection = {
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.TRACK,
				MediaStore.Audio.Media.ALBUM_ID,
				};
		
		String selection = MediaStore.Audio.Media._ID + " == " + Long.toString(id);
		
		Cursor cursor = null;
		
		if (act != null) {
			cursor = act.getContentResolver().query(media, projection, selection, null, null);
		}
		if (cursor != null) {
			int AlbumArtID = -1;
			String s1 = null;
			
			if (cursor.moveToNext()) {
				s1 = cursor.getString(0);
				if (s1 != null) {
					Title = strcpy(s1);
				}
				
				s1 = cursor.getString(1);
				if (s1 != null) {
					Track = parseIntFromStr(s1);	
				}
				
				AlbumArtID = parseIntFromStr(cursor.getString(2));
			}
			
			cursor.close();
		
			AlbumArt = getAlbumArtName(act, AlbumArtID);
		}
		
		projection = null;
		act = null;
	}
	
	public static String getAlbumArtName(Context act, int albumArtID) {
		String AlbumArt = null;
		AlbumArtClass ac = AlbumArtsClass.getAlbum(act, albumArtID);
		if (ac != null) {
			AlbumArt = ac.AlbumArt;
		}
		
		return AlbumArt;
	}
	
	/**
	 * Returns true when this row is any ancestor: for A > B > C, A.includeParents(C) succeeds
	 * after two steps, but C.includeParents(C) is false.
	 */
	public boolean includeParents(RowExpand node) {
		boolean found = false;
		
		if (node != null) {
			if (node.parent == this) {
				found = true;
			} else {
				found = includeParents(node.parent);
			}
		}
		
		return found;
	}
	
	public static String strcpy(String text) {
		String s = "";
		
		if (text != null) {
			s = text;
		}
		return s;
	}
	
	/**
	 * Returns -1 for null or unparsable text: "7" gives 7, "7/12" gives -1.
	 */
	public static int parseIntFromStr(String text) {
		int n = -1;
		
		try {
			if (text != null) {
				n = Integer.parseInt(text);
			}
		} catch(Exception e) {
		}
		
		return n;
	}
}
