/*
 * Holds one audio track's metadata for a list and fills it lazily from a MediaStore cursor shared
 * through a CursorMng. While curNum is non-negative, the first getter call runs getRowDatas. That
 * method moves the cursor to this row, copies columns in getProjection order, lowers the manager's
 * use count (closing it at zero) and sets curNum to -1, so later calls return cached fields. The
 * second constructor builds an error row whose title is the message. Static helpers parse integers
 * and format seconds as time text.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

public class Row
{
	//	メンバ変数
	private int					id;
	private String				Title;
	private String				Artist;
	private String				Album;
	private int					Track;
	private String				FileName;
	private	String				ArtFileName;
	private String				Duration;
	/**
	 * Starts at -1 on a new object and is set only in getRowDatas.
	 */
	private int					DurationMS = -1;
	private	Activity			ArtAct;
	/**
	 * Album id read from column 7; -1 before loading and again after getArtFileName has resolved
	 * it, so the art lookup runs at most once.
	 */
	private	int					ArtAlbumID;
	
	public	CursorMng	curm;
	/**
	 * Cursor position of this row; -1 means nothing is left to load.
	 */
	private	int					curNum;
	private boolean				withPlayer;

    //コンストラクタ
    Row(CursorMng c, int n, int ID, Activity activity, boolean wp)
    {
    	reset(c, n, ID, activity, wp);
    }

    //コンストラクタ
    Row(int ID, String errMsg)
    {
    	// With curNum at -1 the getters never touch a cursor, and they return empty strings rather
    	// than null.
    	curm = null;
    	curNum = -1;
    	
    	id 			= ID;
        Title 		= errMsg;
    	Artist 		= "";
    	Album 		= "";
    	Track 		= 0;
    	FileName 	= "";
    	ArtFileName = "";
    	Duration 	= "";
    	ArtAct 		= null;
    	ArtAlbumID	= -1;
    	withPlayer	= false;
    }
    
	//		データのリセット
	//***************************************************************************
    public void reset(CursorMng c, int n, int ID, Activity activity, boolean wp)
    {
		// Only stores the cursor and position; the columns are read on the first getter call, not
		// here.
		curm = c;
    	curNum = n;
    	
    	id 			= ID;
        Title 		= null;
    	Artist 		= null;
    	Album 		= null;
    	Track 		= 0;
    	FileName 	= null;
    	ArtFileName = null;
    	Duration 	= null;
    	ArtAct 		= activity;
    	ArtAlbumID	= -1;
    	withPlayer	= wp;
	}
    
    //	IDの取得
    //	--------
    public int getID()
    {
    	return id;
    }

    //	タイトルの取得
    //	--------------
    public String getTitle()
    {
    	if (curNum >= 0)
    		getRowDatas();
    	
    	return Title;
    }
    //	アーティストの取得
    //	------------------
    public String getArtist()
    {
    	if (curNum >= 0)
    		getRowDatas();
    	
    	return Artist;
    }
    //	アルバムの取得
    //	--------------
    public String getAlbum()
    {
    	if (curNum >= 0)
    		getRowDatas();
    	
    	return Album;
    }
    //	トラックの取得
    //	--------------
    public int getTrack()
    {
    	if (curNum >= 0)
    		getRowDatas();
    	
    	return Track;
    }
    //	演奏時間の取得
    //	--------------
    public String getDuration()
    {
    	if (curNum >= 0)
    		getRowDatas();
    	
    	return Duration;
    }
    //	演奏時間(ミリ秒)の取得
    //	--------------
    public int getDurationMS()
    {
    	if (curNum >= 0)
    		getRowDatas();
    	
    	return DurationMS;
    }
    //	ファイル名の取得
    //	----------------
    public String getFileName()
    {
    	if (curNum >= 0)
    		getRowDatas();
    	
 	   	return FileName;
    }
    //	アートワークファイル名の取得
    //	----------------------------
    public String getArtFileName()
    {
    	if (curNum >= 0)
    		getRowDatas();
    	
    	// Needs the album id from getRowDatas, which is why the load above comes first.
    	if (ArtAlbumID > 0 && ArtAct != null)
    	{
    		ArtFileName = RowExpand.getAlbumArtName(ArtAct, ArtAlbumID);
    		ArtAlbumID = -1;
    		ArtAct = null;
    	}
    	
 	   return ArtFileName;
    }
    //	アルバム番号の取得
    //	------------------
    public int getArtAlbumID()
    {
	   // Does not trigger a load, so it returns -1 until another getter has run.
	   return ArtAlbumID;
    }

    //	プレイヤーの表示と共に読込むの取得
    //	----------------------------------
    public boolean getWithPlayer()
    {
    	return withPlayer;
    }
    //***************************************************************************
    
    //		Select Listを取り出す
    //		---------------------
    public static String[] getProjection()
    {
 	    // The order fixes the indexes used in getRowDatas: 1 is DATA through 7 is ALBUM_ID, and
 	    // _ID at 0 is not read there.
 	    String[] projection = new String[]
 	      {
 	         MediaStore.Audio.Media._ID,
 	         MediaStore.Audio.Media.DATA,
 	         MediaStore.Audio.Media.ARTIST,
 	         MediaStore.Audio.Media.TITLE,
 	         MediaStore.Audio.Media.ALBUM,
 	         MediaStore.Audio.Media.DURATION,
 	         MediaStore.Audio.Media.TRACK,
	         MediaStore.Audio.Media.ALBUM_ID
 	      };

	   return projection;
    }
    
    private void getRowDatas()
    {
    	int 	n;
    	String	s1;
    	
    	if (curm != null && curm.cursor != null && curNum >= 0)
    	{
        	Cursor cursor = curm.cursor;
        	
	    	// If the position is out of range or the move fails, fields stay null and useCnt is
	    	// not lowered, but curNum still becomes -1.
	    	if (curNum < cursor.getCount() && cursor.moveToPosition(curNum))
	    	{
	    		s1 = cursor.getString(1);
	    		if (s1 != null)
	    		{
	    			FileName = strcpy(s1);
	    		}
	    		s1 = cursor.getString(2);
	    		if (s1 != null)
	    		{
	    			Artist = strcpy(s1);
	    		}
	    		s1 = cursor.getString(3);
	    		if (s1 != null)
	    		{
	    			Title = strcpy(s1);
	    		}
	    		s1 = cursor.getString(4);
	    		if (s1 != null)
	    		{
	    			Album = strcpy(s1);
	    		}
	    		s1 = cursor.getString(5);
	    		if (s1 != null)
	    		{
	    			// Example: "245000" gives 245000 ms, 245 s, and the text "   04:05";
	    			// unparsable text gives -1, and -1/1000 is 0, so "   00:00".
	    			DurationMS = parseIntFromStr(s1);
	    			Duration = getTimeString(DurationMS/1000);
	    		}
	    		s1 = cursor.getString(6);
	    		if (s1 != null)
	    		{
	    			Track = parseIntFromStr(s1);
	    		}
	    		// Parsed even when null, which leaves ArtAlbumID at -1 and skips the art lookup.
	    		n = parseIntFromStr(cursor.getString(7));
	    		ArtAlbumID = n;
	    		
	    		// useCnt counts rows still reading this cursor; the last one to load closes it.
	    		curm.useCnt--;
	    		if (curm.useCnt <= 0)
	    			curm.close();
	    	}
    	}
    	
    	// Cleared on every path, so a failed load is not retried on later calls.
    	curNum = -1;
    }
    
    //		Stringの読込み補助
    //		------------------
    public static String strcpy(String str)
    {
    	// Null becomes "", otherwise the same reference is returned.
    	String	n = "";
    	
    	if (str != null)
    	{
    		n = str;
    	}
    	return n;
    }
    
    //		数値変換の演算補助
    //		------------------
    public static int parseIntFromStr(String str)
    {
    	// Null or unparsable text yields -1, the same as the text "-1".
    	int		n = -1;
    	
    	if (str != null)
    	{
    		try
    		{
    			n = Integer.parseInt(str);
    		}
    		catch (Exception e)
    		{
    		}
    	}
    	return n;
    }
    
    //		時間文字に変換
    //		--------------
    public static String getTimeString(int itm)
    {
    	int			wsec, wmin, whour;
    	String		wstr = "";
    	
		// Example: 3725 s gives 1 h 2 m 5 s and " 01:02:05"; under an hour, three spaces lead, so
		// both forms are nine characters wide until hours reach 100.
		if (itm < 0)
			itm = 0;
		
    	wsec = itm % 60;
    	itm /= 60;
    	wmin = itm % 60;
    	itm /= 60;
    	whour = itm;
    	
    	if (whour > 0)
    	{
        	if (whour < 10)
        		wstr += " ";
    		wstr += String.format("%02d:", whour);
    	}
    	else
    	{
    		wstr += "   ";
    	}
    	wstr += String.format("%02d:%02d", wmin, wsec);

    	return wstr;
    }

    /**
     * Same split without padding: 3725 gives "01:02:05" and 125 gives "02:05".
     */
    public static String getTimeStringWithoutSpace(int itm)
    {
    	int			wsec, wmin, whour;
    	String		wstr = "";
    	
    	if (itm < 0)
			itm = 0;
		
    	wsec = itm % 60;
    	itm /= 60;
    	wmin = itm % 60;
    	itm /= 60;
    	whour = itm;
    	
    	if (whour > 0)
    	{
    		wstr += String.format("%02d:", whour);
    	}
    	wstr += String.format("%02d:%02d", wmin, wsec);

    	return wstr;
    }
}
