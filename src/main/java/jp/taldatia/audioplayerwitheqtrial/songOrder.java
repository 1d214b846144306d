/*
 * Stores numbered song lists on external storage and answers playback lookups against the list
 * that was loaded last. Each list has its own file under the songOrder directory, named by an
 * eight-digit number. Lists are written as lines of text tagged version 2000. Reading tries that
 * text layout first and then an older big-endian binary layout tagged version 1001. Loading fills
 * the shared fields ID, ListName, version and songOrder, which the by-number, by-ID and shuffle
 * lookups then read. A separate file records the current list number, and another holds the
 * shuffle order as raw 4-byte integers; failed saves post a toast through the caller's Handler.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Random;

class songOrder {
	private final String mtopdname = Environment.getExternalStorageDirectory()
			.getPath();
	private final String mdname = mtopdname
			+ "/jp.taldatia.audioplayerwitheqtrial";
	/**
	 * Holds the current list number as decimal text, written by setListNum and parsed by
	 * getCurrentOrderNum.
	 */
	private final String pfname = mdname + "/wGEQsongOrderCur.dat";
	/**
	 * Holds the shuffle order as consecutive big-endian 4-byte integers with no header.
	 */
	private final String ShuffleFname = mdname + "/wGEQsongOrderShuffle.dat";
	private final String orderDname = mdname + "/songOrder";
	private final String orderLeafHead = "order";
	private final String orderHead = orderDname + "/" + orderLeafHead;
	private final String orderExt = ".dat";
	/**
	 * Width of one integer in the binary list and shuffle files.
	 */
	private final int idBytesLen = 4;

	/**
	 * 16384 bytes, so chunked reads and writes move at most 4096 integers at a time.
	 */
	private final int buffLen = 1024 * idBytesLen * 4;
	public final static int LIST_FILE_NUMBER_NO = -1;
	private final static int version1001 = 1001;
	private final static int version2000 = 2000;
	private final String all = "                                 !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~ ";
	/**
	 * When ID[0] equals this marker, the by-number lookups, getNumbyID, the NotAll length and the
	 * shuffle skip that slot.
	 */
	public final static int ALL_SONG_LIST = -1;

	/**
	 * Song IDs of the loaded list; it is reset to null at the start of every load and whenever a
	 * load fails.
	 */
	private int[] ID = null;
	/**
	 * Shuffle order whose entries are positions in ID, as filled by execOrderShuffle.
	 */
	private int[] orderNum = null;
	private String ListName = null;
	private int version = 0;
	private int[] songOrder = null;

	/**
	 * Returns 0 when the pointer file is missing, empty or not a number; at most buffLen bytes are
	 * read, and each byte is mapped through fromCharCode before parsing.
	 */
	public int getCurrentOrderNum() {
		int curOrderNum = 0;

		int len = 0;
		byte[] b = new byte[buffLen];
		FileInputStream in = null;

		try {
			in = new FileInputStream(pfname);
			if (in != null) {
				len = in.available();
			}
		} catch (IOException e) {
			return curOrderNum;
		}

		if (in != null) {
			do {
				if (len <= 0) {
					break;
				}
				// Caps the read at the buffer size so readFile cannot overrun b.
				if (len > buffLen) {
					len = buffLen;
				}

				if (!readFile(in, b, 0, len)) {
					break;
				}

				String s = "";
				for (int i = 0; i < len; i++) {
					s += fromCharCode(b[i]);
				}

				try {
					curOrderNum = Integer.parseInt(s);
				} catch (NumberFormatException e) {
				}
			} while (false);

			try {
				in.close();
			} catch (IOException e) {
			}
		}

		return curOrderNum;
	}

	public void setCurrentOrderNum(int curOrderNum) {
		setListNum(curOrderNum, pfname);
		return;
	}

	/**
	 * Overwrites fname with the decimal text of the number, creating the app directory first; open
	 * failures are dropped silently.
	 */
	private void setListNum(int curOrderNum, String fname) {
		FileOutputStream out = null;

		String str = String.format("%d", curOrderNum);

		makedir(mdname);

		int len = 0;
		if (str != null) {
			len = str.length();
		}

		if (len > 0) {
			try {
				out = new FileOutputStream(fname);
				if (out == null) {
					return;
				}
			} catch (IOException e) {
				return;
			}

			try {
				out.write(str.getBytes());
			} catch (IOException e) {
			}

			try {
				out.close();
			} catch (IOException e) {
			}
		}

		return;
	}

	/**
	 * For example, num 12 gives ".../songOrder/order00000012.dat"; getListNum depends on these
	 * exact eight digits.
	 */
	public String makeSortOrderFname(int num) {
		String mfname = orderHead + String.format("%08d", num) + orderExt;
		return mfname;
	}

	public String getListNameForNew(int num) {
		String lname = String.format("New List %d", num);
		return lname;
	}

	public String getListName() {
		return ListName;
	}

	public void setListName(String lname) {
		ListName = lname;
	}

	public int[] getSongOrder() {
		return songOrder;
	}

	public void setSongOrder(int[] SongOrder) {
		songOrder = getRightSongOrder(SongOrder);
	}

	/**
	 * Compares the two orders after duplicates are removed, so [1,2,1] equals [1,2]; null and
	 * empty count as equal.
	 */
	public boolean sameSongOrder(int[] so1, int[] so2) {
		boolean rtn = false;

		int[] wso1 = getRightSongOrder(so1);
		int[] wso2 = getRightSongOrder(so2);

		int wsolen1 = 0;
		if (wso1 != null) {
			wsolen1 = wso1.length;
		}
		int wsolen2 = 0;
		if (wso2 != null) {
			wsolen2 = wso2.length;
		}
		if (wsolen1 == wsolen2) {
			rtn = true;
			if(wsolen1 <= 0){
				return rtn;
			}
		} else {
			return rtn;
		}

		for (int i = 0; i < wsolen1; i++) {
			if(wso1[i] != wso2[i]){
				return false;
			}
		}

		return rtn;
	}

	/**
	 * Keeps the first occurrence of each value in its original order, so [3,1,3,2,1] becomes
	 * [3,1,2]; null or empty input gives null.
	 */
	public int[] getRightSongOrder(int[] SongOrder) {
		int songOrderCnt = 0;
		if (SongOrder != null) {
			songOrderCnt = SongOrder.length;
		}

		int[] rightOrder = null;
		int[] so;
		if (songOrderCnt > 0) {
			int n = 0;
			so = new int[songOrderCnt];
			so[n++] = SongOrder[0];

			for (int i = 1; i < songOrderCnt; i++) {
				boolean chk = false;
				for (int j = 0; j < n; j++) {
					if (so[j] == SongOrder[i]) {
						chk = true;
						break;
					}
				}
				if (!chk) {
					so[n++] = SongOrder[i];
				}
			}

			rightOrder = new int[n];
			for (int i = 0; i < n; i++) {
				rightOrder[i] = so[i];
			}

			return rightOrder;
		} else {
			return rightOrder;
		}
	}

	private String inqOrderListNameByFname(String mfname) {
		if (!loadOrderByFname(mfname, true)) {
			ListName = null;
		}

		return ListName;
	}

	/**
	 * Reads only the list header, but this still clears ID, ListName and version and replaces them
	 * with the loaded values; the name falls back to "New List N" when the file cannot be read.
	 */
	public String inqOrderListName(int num) {
		ListName = inqOrderListNameByFname(makeSortOrderFname(num));
		if (ListName == null) {
			ListName = getListNameForNew(num);
		}

		return ListName;
	}

	/**
	 * Returns false for a null or empty name; otherwise the text layout is tried before the binary
	 * one.
	 */
	public boolean loadOrderByFname(String mfname, boolean justHeader) {
		boolean rtn = false;
		ID = null;
		ListName = null;
		version = 0;

		if (mfname != null && mfname.compareTo("") != 0) {
			rtn = loadOrderByFname2(mfname, justHeader);
			if (!rtn) {
				rtn = loadOrderByFname1(mfname, justHeader);
			}
		}

		return rtn;
	}

	/**
	 * Binary layout: version 1001, name length n, n name bytes, song-order count and entries, then
	 * every remaining 4-byte word as an ID, all big-endian.
	 */
	private boolean loadOrderByFname1(String mfname, boolean justHeader) {
		byte[] b = new byte[buffLen];
		boolean rtn = false;
		FileInputStream in;

		ID = null;
		ListName = null;
		version = 0;

		int len;
		try {
			in = new FileInputStream(mfname);
			len = in.available();
		} catch (IOException e) {
			return rtn;
		}

		if (in != null) {
			do {
				if (len <= 0) {
					break;
				}

				if (!readFile(in, b, 0, idBytesLen)) {
					break;
				}
				len -= idBytesLen;

				version = convertL4A(b, 0);
				if (version != version1001) {
					break;
				}

				if (!readFile(in, b, 0, idBytesLen)) {
					break;
				}
				len -= idBytesLen;

				int n = convertL4A(b, 0);
				// Keeps n below buffLen - 1 so that the two terminator bytes written after the
				// name still fit in b.
				if (n <= 0 || n > buffLen - 2) {
					break;
				}

				if (!readFile(in, b, 0, n)) {
					break;
				}
				len -= n;

				b[n] = 0;
				b[n + 1] = 0;
				String s = "";
				for (int i = 0; i < n; i++) {
					s += fromCharCode(b[i]);
				}
				ListName = s;

				if (justHeader) {
					rtn = true;
					break;
				}

				if (!readFile(in, b, 0, idBytesLen)) {
					break;
				}
				len -= idBytesLen;
				rtn = true;

				int songOrderCnt = convertL4A(b, 0);
				// The count may not exceed the 4-byte words left in the file, which is measured by
				// available() at open.
				if (songOrderCnt < 0 || songOrderCnt > len / idBytesLen) {
					rtn = false;
					break;
				}
				songOrder = new int[songOrderCnt];

				for (int i = 0; i < songOrderCnt; i++) {
					if (!readFile(in, b, 0, idBytesLen)) {
						break;
					}
					len -= idBytesLen;

					songOrder[i] = convertL4A(b, 0);
				}

				// All bytes left after the song order are read as IDs; a trailing partial word is
				// dropped by the integer division.
				len = len / idBytesLen;
				if (len <= 0) {
					break;
				}

				ID = new int[len];

				// Reads IDs in chunks of at most bc integers, because b holds only buffLen bytes.
				int bc = buffLen / idBytesLen;
				n = 0;
				while (n < len) {
					int c;
					if (len - n > bc) {
						c = bc;
					} else {
						c = len - n;
					}

					if (!readFile(in, b, 0, c * idBytesLen)) {
						break;
					}

					for (int i = 0; i < c; i++) {
						ID[n++] = convertL4A(b, i * idBytesLen);
					}
				}
			} while (false);

			try {
				in.close();
			} catch (IOException e) {
			}
		}

		b = null;

		if (!rtn) {
			ID = null;
			ListName = null;
			version = 0;
		}

		return rtn;
	}

	/**
	 * Text layout, one value per line: version 2000, list name, song-order count, its entries, ID
	 * count, then the IDs.
	 */
	private boolean loadOrderByFname2(String fname, boolean justHeader) {
		boolean rtn = false;
		FileInputStream in;

		ID = null;
		ListName = null;
		version = 0;
		do {
			// 名前の指定が正しいか?
			try {
				in = new FileInputStream(fname);
			} catch (IOException e) {
				break;
			}
			if (in == null) {
				break;
			}

			// 例外処理つきファイル読み出しストリームを生成する
			InputStreamReader isr = new InputStreamReader(in);
			if (isr == null) {
				try {
					in.close();
				} catch (IOException e) {
				}
				break;
			}

			// バッファリングをかけた例外処理つきファイル読み出しストリームを生成する
			BufferedReader br = new BufferedReader(isr);
			if (br == null) {
				try {
					isr.close();
				} catch (IOException e) {
				}
				try {
					in.close();
				} catch (IOException e) {
				}
				break;
			}

			// バージョンナンバー

			version = readLineBtoInt(br);
			if (version != version2000) {
				try {
					br.close();
				} catch (IOException e) {
				}
				try {
					isr.close();
				} catch (IOException e) {
				}
				try {
					in.close();
				} catch (IOException e) {
				}
				break;
			}

			// ＜リスト名＞
			ListName = readLineB(br);
			if (ListName == null) {
				try {
					br.close();
				} catch (IOException e) {
				}
				try {
					isr.close();
				} catch (IOException e) {
				}
				try {
					in.close();
				} catch (IOException e) {
				}
				break;
			}

			rtn = true;
			// A header-only load succeeds once the version and the name have been read.
			if (justHeader) {
				try {
					br.close();
				} catch (IOException e) {
				}
				try {
					isr.close();
				} catch (IOException e) {
				}
				try {
					in.close();
				} catch (IOException e) {
				}
				break;
			}

			// The file length in bytes bounds both counts below, since each entry needs its own
			// line.
			long fileLen = new File(fname).length();

			// ＜曲順覚え＞の数
			int songOrderCnt = readLineBtoInt(br);
			if (songOrderCnt < 0 || songOrderCnt > fileLen) {
				rtn = false;
				try {
					br.close();
				} catch (IOException e) {
				}
				try {
					isr.close();
				} catch (IOException e) {
				}
				try {
					in.close();
				} catch (IOException e) {
				}
				break;
			}

			songOrder = new int[songOrderCnt];
			for (int i = 0; i < songOrderCnt; i++) {
				songOrder[i] = readLineBtoInt(br);
				// Negative entries are rejected, including the -1 that readLineBtoInt returns for
				// a missing or non-numeric line.
				if (songOrder[i] < 0) {
					rtn = false;
					break;
				}
			}
			if (!rtn) {
				try {
					br.close();
				} catch (IOException e) {
				}
				try {
					isr.close();
				} catch (IOException e) {
				}
				try {
					in.close();
				} catch (IOException e) {
				}
				break;
			}

			// ＜曲リスト＞の数
			int idCnt = readLineBtoInt(br);

			// ＜曲リスト＞がない場合
			if (idCnt <= 0 || idCnt > fileLen) {
				// An ID count of zero fails the load, so a readable text list holds at least one
				// ID.
				rtn = false;
				try {
					br.close();
				} catch (IOException e) {
				}
				try {
					isr.close();
				} catch (IOException e) {
				}
				try {
					in.close();
				} catch (IOException e) {
				}
				break;
			}

			// ＜曲リスト＞の他の部分の読み込み
			if (idCnt > 0) {
				ID = new int[idCnt];
				for (int i = 0; i < idCnt; i++) {
					// IDs may be ALL_SONG_LIST (-1), but nothing lower; a missing or unreadable
					// line reads as lower.
					String idLine = readLineB(br);
					ID[i] = ALL_SONG_LIST - 1;
					try {
						ID[i] = Integer.parseInt(idLine);
					} catch (Exception e) {
					}
					if (ID[i] < ALL_SONG_LIST) {
						rtn = false;
						break;
					}
				}
			}

			try {
				br.close();
			} catch (IOException e) {
			}
			try {
				isr.close();
			} catch (IOException e) {
			}
			try {
				in.close();
			} catch (IOException e) {
			}
		} while (false);

		if (!rtn) {
			ID = null;
			ListName = null;
			version = 0;
		}
		return rtn;
	}

	/**
	 * Returns -1 at end of stream, on a read error, or when the line is not an integer.
	 */
	private int readLineBtoInt(BufferedReader br) {
		String line;
		int id = -1;

		line = readLineB(br);
		if (line != null) {
			try {
				id = Integer.parseInt(line);
			} catch (Exception e) {
			}
		}

		return id;
	}

	private String readLineB(BufferedReader br) {
		String line = null;

		try {
			line = br.readLine();
		} catch (IOException e) {
		}

		return line;
	}

	/**
	 * Always returns true: when the current list cannot be loaded, it becomes an unsaved list
	 * holding only the ALL_SONG_LIST marker, named "New List N".
	 */
	public boolean loadOrderForCurrent() {
		int curOrderNum = getCurrentOrderNum();

		boolean rtn = loadOrder(curOrderNum);
		if (!rtn) {
			ID = new int[1];
			ID[0] = -1;
			orderNum = null;
			ListName = getListNameForNew(curOrderNum);
			version = version2000;
			rtn = true;
		}

		return rtn;
	}

	public boolean loadOrder(int num) {
		String mfname = makeSortOrderFname(num);

		boolean rtn = loadOrderByFname(mfname, false);

		return rtn;
	}

	/**
	 * Saves the in-memory list under the number stored in the pointer file.
	 */
	public boolean saveOrderForCurrent(Context contx, Handler handler) {
		int curOrderNum = getCurrentOrderNum();

		boolean rtn = saveOrder(contx, handler, curOrderNum);

		return rtn;
	}

	/**
	 * Writes the text layout that loadOrderByFname2 reads back; a null ID is saved with an ID
	 * count of 0.
	 */
	public boolean saveOrder(Context contx, Handler handler, int num) {
		boolean rtn = false;

		String mfname = makeSortOrderFname(num);

		// mkdir creates only the last path element, so the app directory must exist before the
		// songOrder directory is made.
		makedir(mdname);
		makedir(orderDname);

		int len;
		if (ID != null) {
			len = ID.length;
		} else {
			len = 0;
		}

		FileOutputStream out;
		do {
			try {
				out = new FileOutputStream(mfname);
			} catch (IOException e) {
				break;
			}
			if (out == null) {
				break;
			}

			OutputStreamWriter osw = new OutputStreamWriter(out);
			if (osw == null) {
				try {
					out.close();
				} catch (IOException e) {
				}
				break;
			}
			BufferedWriter bw = new BufferedWriter(osw);
			if (bw == null) {
				try {
					osw.close();
				} catch (IOException e) {
				} catch (IllegalStateException e) {
				}
				try {
					out.close();
				} catch (IOException e) {
				}
				break;
			}

			PrintWriter pw = new PrintWriter(bw);
			if (pw == null) {
				try {
					bw.close();
				} catch (IOException e) {
				}
				try {
					osw.close();
				} catch (IOException e) {
				} catch (IllegalStateException e) {
				}
				try {
					out.close();
				} catch (IOException e) {
				}
				break;
			}

			// The write order here must match the read order in loadOrderByFname2.
			rtn = true;
			do {
				if (!writeLineBfromInt(pw, version2000)) {
					rtn = false;
					break;
				}

				if (!writeLineB(pw, ListName)) {
					rtn = false;
					break;
				}

				int songOrderCnt;
				if (songOrder != null) {
					songOrderCnt = songOrder.length;
				} else {
					songOrderCnt = 0;
				}

				if (!writeLineBfromInt(pw, songOrderCnt)) {
					rtn = false;
					break;
				}

				for (int i = 0; i < songOrderCnt; i++) {
					if (!writeLineBfromInt(pw, songOrder[i])) {
						rtn = false;
						break;
					}
				}
				if (!rtn) {
					break;
				}

				if (!writeLineBfromInt(pw, len)) {
					rtn = false;
					break;
				}

				for (int i = 0; i < len; i++) {
					if (!writeLineBfromInt(pw, ID[i])) {
						rtn = false;
						break;
					}
				}
			} while (false);

			pw.close();
			try {
				bw.close();
			} catch (IOException e) {
			}
			try {
				osw.close();
			} catch (IOException e) {
			} catch (IllegalStateException e) {
			}
			try {
				out.close();
			} catch (IOException e) {
			}
		} while (false);

		// Deletes the partly written file so a broken list is not left behind, then reports the
		// failure.
		if (!rtn) {
			deleteFile(mfname);
			showToastStatic(contx, handler,
					contx.getString(R.string.no_save_list_str));
		}

		return rtn;
	}

	private boolean writeLineBfromInt(PrintWriter pw, int n) {
		boolean rtn = writeLineB(pw, String.valueOf(n));
		return rtn;
	}

	private boolean writeLineB(PrintWriter pw, String s) {
		boolean rtn = false;

		try {
			pw.println(s);
			rtn = true;
		} catch (IndexOutOfBoundsException e) {
		}

		return rtn;
	}

	private boolean deleteFile(String fname) {
		boolean rtn = false;

		File f = new File(fname);
		if (f.exists()) {
			rtn = f.delete();
		}

		return rtn;
	}

	public boolean deleteOrder(int num) {
		String mfname = makeSortOrderFname(num);

		boolean rtn = deleteFile(mfname);

		return rtn;
	}

	/**
	 * Copies the IDs into a new array; null or empty input leaves ID null.
	 */
	public void setOrder(int[] inIDs) {
		ID = null;
		int len;

		if (inIDs != null) {
			len = inIDs.length;
		} else {
			len = 0;
		}

		if (len > 0) {
			ID = new int[len];
			for (int i = 0; i < len; i++) {
				ID[i] = inIDs[i];
			}
		}
	}

	/**
	 * Positions outside the current ID array are ignored.
	 */
	public void setOrder(int num, int id) {
		int i = 0;
		if (ID != null) {
			i = ID.length;
		}
		if (num >= 0 && num < i) {
			ID[num] = id;
		}
	}

	/**
	 * Copies the given values into a new shuffle array; null or empty input leaves it null.
	 */
	public void setOrderShuffle(int[] inIDs) {
		orderNum = null;
		int len;

		if (inIDs != null) {
			len = inIDs.length;
		} else {
			len = 0;
		}

		if (len > 0) {
			orderNum = new int[len];
			for (int i = 0; i < len; i++) {
				orderNum[i] = inIDs[i];
			}
		}
	}

	/**
	 * Returns a copy, so callers cannot change ID through it; returns null when no IDs are loaded.
	 */
	public int[] getOrder() {
		int[] outIDs = null;
		int len;

		if (ID != null) {
			len = ID.length;
		} else {
			len = 0;
		}

		if (len > 0) {
			outIDs = new int[len];
			for (int i = 0; i < len; i++) {
				outIDs[i] = ID[i];
			}
		}

		return outIDs;
	}

	/**
	 * Wraps num over every slot, including a leading marker: with ID [-1,10,20], num 4 gives ID[1]
	 * = 10 and num -1 gives ID[2] = 20.
	 */
	public int getIDbyNumReal(int num) {
		int n = -1;
		int length;

		if (ID != null) {
			length = ID.length;
		} else {
			length = 0;
		}
		if (length > 0) {
			int i = num % length;
			if (i < 0) {
				i = i + length;
			}
			n = ID[i];
		}

		return n;
	}

	/**
	 * Wraps num over the slots after a leading marker: with ID [-1,10,20,30], num 4 gives 4 % 3 =
	 * 1, which returns ID[2] = 20.
	 */
	public int getIDbyNum(int num) {
		int n = -1;
		int len;

		if (ID != null) {
			len = ID.length;
		} else {
			len = 0;
		}
		do {
			if (len <= 0) {
				break;
			}

			boolean hasAll = false;
			if (ID[0] == ALL_SONG_LIST) {
				hasAll = true;
			}

			// With a marker, len drops by one; a list that holds only the marker then has no
			// playable slot and returns -1.
			if (!hasAll || --len > 0) {
				int i = num % len;
				if (i < 0) {
					i = i + len;
				}

				if (hasAll) {
					n = ID[i + 1];
				} else {
					n = ID[i];
				}
			}
		} while (false);

		return n;
	}

	/**
	 * Returns the position shifted down by one when a marker leads, so with [-1,10,20] ID 20 gives
	 * 1; searching for the marker itself also gives -1.
	 */
	public int getNumbyID(int id) {
		int n = -1;
		int len;

		if (ID != null) {
			len = ID.length;
		} else {
			len = 0;
		}
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				if (id == ID[i]) {
					n = i;
					if (ID[0] == ALL_SONG_LIST) {
						n--;
					}
					break;
				}
			}
		}

		return n;
	}

	/**
	 * Loads the saved shuffle or builds one if none exists, wraps num into its range, and steps
	 * forward or back past negative entries for at most one full lap.
	 */
	public int getIDbyNumShuffle(Context contx, Handler handler, int num,
			boolean forNext) {
		int n = -1;
		int len;
		boolean overFlag = false;

		if (orderNum == null) {
			loadOrderShuffle();
			if (orderNum == null) {
				execOrderShuffle(contx, handler);
			}
		}

		if (orderNum != null) {
			len = orderNum.length;
		} else {
			len = 0;
		}

		if (len > 0) {
			// Reaching the last position triggers a new shuffle, which runs after the value for
			// this call has been picked.
			if (num >= len - 1) {
				overFlag = true;
			}
			int i = num % len;
			if (i < 0) {
				i += len;
			}
			for (int k = 0; k < len; k++) {
				n = orderNum[i];
				if (n >= 0) {
					break;
				}
				if (forNext) {
					i++;
				} else {
					i--;
				}
				if (i >= len) {
					i = 0;
				} else if (i < 0) {
					i = len - 1;
				}
			}

			if (overFlag) {
				execOrderShuffle(contx, handler);
			}
		}

		return n;
	}

	/**
	 * Returns the shuffle position whose entry equals num wrapped into the shuffle length, or -1
	 * when no entry matches.
	 */
	public int getSongNumShuffle(Context contx, Handler handler, int num) {
		int n = -1;
		int len;

		if (orderNum == null) {
			loadOrderShuffle();
		}

		if (getIDlengthShuffle() <= 0) {
			execOrderShuffle(contx, handler);
		}

		if (orderNum != null) {
			len = orderNum.length;
		} else {
			len = 0;
		}

		if (len > 0) {
			int idx = num % len;
			if (idx < 0) {
				idx += len;
			}
			for (int k = 0; k < len; k++) {
				if (orderNum[k] == idx) {
					n = k;
					break;
				}
			}
		}

		return n;
	}

	public int getIDlength() {
		int length;

		if (ID != null) {
			length = ID.length;
		} else {
			length = 0;
		}

		return length;
	}

	/**
	 * Counts the playable slots, leaving out a leading ALL_SONG_LIST marker.
	 */
	public int getIDlengthNotAll() {
		int length = getIDlength();

		if (length > 0 && ID[0] == ALL_SONG_LIST) {
			length--;
		}

		return length;
	}

	public int getIDlengthShuffle() {
		int length;

		if (orderNum != null) {
			length = orderNum.length;
		} else {
			length = 0;
		}

		return length;
	}

	/**
	 * Leaves orderNum null when the file is missing or shorter than one integer; bytes past the
	 * last whole integer are ignored.
	 */
	public void loadOrderShuffle() {
		byte[] b = new byte[buffLen];

		FileInputStream in;

		orderNum = null;

		int len;
		try {
			in = new FileInputStream(ShuffleFname);
			len = in.available();
		} catch (IOException e) {
			return;
		}

		if (in != null) {
			len = len / idBytesLen;
			if (len > 0) {
				orderNum = new int[len];

				int bc = buffLen / idBytesLen;
				int n = 0;
				while (n < len) {
					int c;
					if (len - n > bc) {
						c = bc;
					} else {
						c = len - n;
					}
					if (!readFile(in, b, 0, c * idBytesLen)) {
						break;
					}
					for (int i = 0; i < c; i++) {
						orderNum[n++] = convertL4A(b, i * idBytesLen);
					}
				}
			}

			try {
				in.close();
			} catch (IOException e) {
			}
		}

		b = null;

		return;
	}

	/**
	 * A null shuffle is saved as an empty file; an open or write failure is reported by toast.
	 */
	public void saveOrderShuffle(Context contx, Handler handler) {
		byte[] b = new byte[buffLen];
		FileOutputStream out = null;
		int len;
		boolean rtn = true;

		makedir(mdname);

		if (orderNum != null) {
			len = orderNum.length;
		} else {
			len = 0;
		}

		try {
			out = new FileOutputStream(ShuffleFname);
		} catch (IOException e) {
			rtn = false;
		}

		if (out != null) {
			if (rtn) {
				int bc = buffLen / idBytesLen;
				int n = 0;
				while (n < len) {
					int c;
					if (len - n > bc) {
						c = bc;
					} else {
						c = len - n;
					}

					for (int i = 0; i < c; i++) {
						convertB4A(b, i * idBytesLen, orderNum[n++]);
					}

					if (!writeFile(out, b, 0, c * idBytesLen)) {
						rtn = false;
						break;
					}
				}
			}

			try {
				out.close();
			} catch (IOException e) {
			}
		}

		b = null;

		if (!rtn) {
			showToastStatic(contx, handler,
					contx.getString(R.string.no_save_list_str));
		}

		return;
	}

	/**
	 * Builds a random order of the playable positions in ID, loading the current list first when
	 * ID is null, and then saves it.
	 */
	public void execOrderShuffle(Context contx, Handler handler) {
		if (ID == null) {
			loadOrderForCurrent();
		}

		int srcSize = getIDlengthNotAll();
		orderNum = null;

		int[] ids;
		if (srcSize > 0) {
			ids = new int[srcSize];
			int m = 0;

			// With a leading marker, the positions start at 1 so that slot 0 is never drawn.
			if (ID != null && ID.length > 0) {
				if (ID[0] == ALL_SONG_LIST) {
					m = 1;
				}
			}
			for (int i = 0; i < srcSize; i++) {
				ids[i] = i + m;
			}

			orderNum = new int[srcSize];
			Random rand = new Random();
			int n = srcSize;
			m = 0;
			for (int i = 0; i < srcSize; i++) {
				// The sum may wrap in int arithmetic, but the remainder always lies between -n and
				// n, and the next step moves it into 0..n-1.
				m = (m + rand.nextInt()) % n;
				if (m < 0) {
					m = m + n;
				}
				orderNum[i] = ids[m];
				// Moves the last undrawn position into the drawn slot and shrinks the pool, so
				// each position is drawn exactly once.
				ids[m] = ids[--n];
			}
		}
		// Runs even when there is nothing to shuffle, so a stale shuffle file is replaced by an
		// empty one.
		saveOrderShuffle(contx, handler);
		ids = null;

		return;
	}

	public int getNewListNum() {
		return getNewListNum2(0);
	}

	/**
	 * Returns the lowest number from startNum up whose list file does not exist, or -1 when
	 * storage is not mounted or no free number is found.
	 */
	private int getNewListNum2(int startNum) {
		int newListNum = -1;
		String fname;
		File f;

		if (!mediaMounted()) {
			return newListNum;
		}

		final int artn = -1;
		final int albn = -1;
		final int searchn = -1;

		// The limit keeps numbers within the eight digits of makeSortOrderFname.
		for (int i = startNum; i < 100000000; i++) {
			if (i == artn || i == albn || i == searchn) {
				continue;
			}
			fname = makeSortOrderFname(i);
			f = new File(fname);
			if (!f.exists()) {
				newListNum = i;
				break;
			}
		}

		return newListNum;
	}

	/**
	 * The array is sized to the number of directory entries; valid list numbers are packed at the
	 * front in listing order, and the leftover slots are -1.
	 */
	public int[] getOrderNums(boolean needSpecial) {
		int[] nums = null;
		if (!mediaMounted()) {
			return nums;
		}

		int artist = -1;
		int album = -1;
		int searchn = -1;
		File f = new File(orderDname);
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			int cnt;
			if (files != null) {
				cnt = files.length;
			} else {
				cnt = 0;
			}
			if (cnt > 0) {
				nums = new int[cnt];
				if (nums != null) {
					int n = 0;
					for (int i = 0; i < cnt; i++) {
						String fname = files[i].getName();
						int id = getListNum(fname);
						if (id >= 0) {
							if (needSpecial || !(id == artist || id == album || id == searchn)) {
								nums[n++] = id;
							}
						}
					}

					// Fills every slot from n to the end with -1, so callers can stop at the first
					// negative value.
					for (int i = n; i < cnt; i++) {
						nums[n++] = -1;
					}
				}
			}
		}

		return nums;
	}

	/**
	 * Returns the number of the last list file in listing order, or 0 when storage is unmounted or
	 * no file matches.
	 */
	public int getFirstExistOrderNum(boolean needSpecial) {
		int existListNum = 0;
		if (!mediaMounted()) {
			return existListNum;
		}

		int artist = -1;
		int album = -1;
		int searchn = -1;
		File f = new File(orderDname);
		if (f.isDirectory()) {

			File[] files = f.listFiles();
			for (int i = (files != null ? files.length : 0) - 1; i >= 0; --i) {
				String fname = files[i].getName();
				int n = getListNum(fname);
				if (n >= 0) {
					if (needSpecial || !(n == artist || n == album || n == searchn)) {
						existListNum = n;
						break;
					}
				}
			}
		}

		return existListNum;
	}

	/**
	 * Checks only the length: "order00000012.dat" gives start 5 and end 13, so "00000012" parses
	 * to 12; any other length, or text that is not a number, gives -1.
	 */
	public int getListNum(String fname) {
		int existListNum = -1;
		if(fname != null){
			int start = orderLeafHead.length();
			int end = fname.length() - orderExt.length();
			if(end - start == 8){	// 01234567形式のバージョンのみ正常処理
				String numStr = fname.substring(start, end);
				try {
					existListNum = Integer.parseInt(numStr);
				} catch (NumberFormatException e) {
				}
			}
		}
		return existListNum;
	}

	public static boolean mediaMounted() {
		boolean rtn = false;

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			rtn = true;
		}

		return rtn;
	}

	/**
	 * Succeeds only when a single read returns exactly count bytes, so a short read counts as
	 * failure.
	 */
	private boolean readFile(FileInputStream in, byte[] buffer, int offset,
			int count) {
		boolean rtn = false;

		int readLen;

		try {
			readLen = in.read(buffer, offset, count);
			if (readLen == count) {
				rtn = true;
			}
		} catch (IOException e) {
		}

		return rtn;
	}

	private boolean writeFile(FileOutputStream out, byte[] buffer, int offset,
			int count) {
		boolean rtn = false;

		try {
			out.write(buffer, offset, count);
			rtn = true;
		} catch (IOException e) {
		}

		return rtn;
	}

	/**
	 * Returns false when the directory already exists, and callers ignore the result.
	 */
	private boolean makedir(String dname) {
		boolean rtn = false;

		File f = new File(dname);
		if (f != null) {
			rtn = f.mkdir();
		}

		return rtn;
	}

	/**
	 * Big-endian: 1001 (0x3E9) is stored as bytes 00 00 03 E9.
	 */
	private void convertB4A(byte[] b, int offset, int l) {
		b[offset + 0] = (byte) (0xff & (l >> 24)); // 上位8bit
		b[offset + 1] = (byte) (0xff & (l >> 16));
		b[offset + 2] = (byte) (0xff & (l >> 8));
		b[offset + 3] = (byte) (0xff & (l));
		return;
	}

	/**
	 * Reverses convertB4A; masking each byte with 0xff stops sign extension from changing the
	 * higher bits.
	 */
	private int convertL4A(byte[] b, int offset) {
		int l = (0xff & b[offset + 0]) << 24;
		l += (0xff & b[offset + 1]) << 16;
		l += (0xff & b[offset + 2]) << 8;
		l += 0xff & b[offset + 3];
		return l;
	}

	/**
	 * Maps the byte to the character at that index of the lookup string; negative bytes and bytes
	 * past its end produce an empty string.
	 */
	public String fromCharCode(byte c) {
		String s = "";

		if (c >= 0 && c < all.length()) {
			s += all.charAt(c);
		}

		return s;
	}

	/**
	 * Posts the toast to the handler's thread, so it can be called from a worker thread; nothing
	 * is shown when handler is null.
	 */
	public static void showToastStatic(final Context contx, Handler handler,
			final String text) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(contx, text, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
