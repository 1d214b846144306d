/*
 * Estimates the CPU clock in MHz by taking the largest of three sources: a value remembered in a
 * private four-byte file, cpu0's current cpufreq value, and BogoMIPS parsed from /proc/cpuinfo.
 * Kernel files are read by running cat in a child process. The text is cached via envWithGEQ under
 * prefName, with a companion ".time" entry, so each path and slot is re-read at most once per 60
 * minutes. Values are found by keyword and colon, then parsed digit by digit. Every data-directory
 * lookup uses the Context given to the constructor.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

public class cpuinfo{
	private Context cont;

	cpuinfo(Context context){
		cont = context;
	}

	private final String prefName = "AudioPlayerWithEQplatinum.cpu";
	private final String pfnameLeafDir = "/shared_prefs/";
	private final String pfnameLeaf = pfnameLeafDir + prefName;
	/**
	 * Floor in kHz applied last in getCPUspeed, so the method never returns less than 300 MHz.
	 */
	private final int defkhz = 300001;

	/**
	 * BogoMIPS and the architecture floor are consulted only below 600000 kHz. For example, stored
	 * 0 and cur 400000, then BogoMIPS 398.13 gives 398130, and architecture 7 raises it to 500000,
	 * which is written and returned as 500. This method writes only when the new value beats the
	 * stored one. If every read fails, khz stays 0, is raised to defkhz, and 300 is returned.
	 */
	public int getCPUspeed(){		// CPU−スピード(BogoMIPS)を取得する
		int oldkhz = ReadCPUFreqFromParam(cont);	// 以前の読み取り値を取得
		int khz = ReadCPUcurFreqInt(0);				// cpufreqの値を取得
		if(khz < oldkhz)khz = oldkhz;				// 読み取り値の方が大きい場合に、それを使う
		if(khz < 600000){		// 600MHz未満の場合に、BogoMIPSを取得する
			for(int i = 0 ; i < 5 ; i++){
				int wkhz = GetBogoMIPSkhz(i);		// BogoMIPSを取得
				if(khz < wkhz)khz = wkhz;			// 読み取り値の方が大きい場合に、それを使う
			}
			// architecture 7 以上なら、少なくとも 500MHz とみなす
			if((khz < 500000) && (GetCPUarchitecture() >= 7))khz = 500000;
		}
		if(khz > oldkhz)WriteCPUFreqToParam(cont, khz);
		else			khz = oldkhz;
		if(khz < defkhz)khz = defkhz;		// 最低値は、約300MHz とする
		return (khz / 1000);		// Mhzで返す
	}

	/**
	 * Integer after the first "CPU architecture" colon; 0 when the key is missing or the value
	 * starts with a non-digit.
	 */
	public int GetCPUarchitecture(){			// architecture を取得
		String s = "";
		String kwrd = "CPU architecture";
		s = ReadCPUinfo(0);
		s = getNumStr(kwrd, s);
		return getIntNum(s);
	}

	/**
	 * 398.13 becomes 398130, with the (int) cast truncating; n only picks the cache slot, not
	 * which file is read.
	 */
	public int GetBogoMIPSkhz(int n){			// BogoMIPS を取得する KHz単位で
		String s = "";
		String kwrd = "BogoMIPS";
		s = ReadCPUinfo(n);
		s = getNumStr(kwrd, s);
		return (int)(getDoubleNum(s) * 1000);
	}

	public double GetBogoMIPS(int n){			// BogoMIPS を取得する
		String s = "";
		String kwrd = "BogoMIPS";
		s = ReadCPUinfo(n);
		s = getNumStr(kwrd, s);
		return (getDoubleNum(s));
	}

	public boolean IsManifactureSharp(){	// sharp 製のものか？
		String s = GetHardware();
		boolean rtn = false;
		if(s != null){
			if(s.toLowerCase().indexOf("sharp") >= 0){
				rtn = true;
			}
		}
		return rtn;
	}

	private String getFowSpace(String s){		// 最初のスペースは取り除く
		String rtn = s;
		if(rtn != null){
			if(rtn.indexOf(" ") == 0){
				rtn = getFowSpace(rtn.substring(1));
			}
		}
		return rtn;
	}

	/**
	 * First space-delimited word of the Hardware value once leading spaces are dropped, e.g.
	 * "Hardware\t: abc def" gives "abc"; "" when there is no Hardware key.
	 */
	public String GetManifacture(){		// マニファクチャを取得する
		String rtn = GetHardware();
		if(rtn != null){
			rtn = getFowSpace(rtn);
			if(rtn != null){
				int i = rtn.indexOf(" ");
				if(i >= 0)rtn = rtn.substring(0, i);
			}
		}
		return rtn;
	}

	public String GetHardware(){			// Hardwareを取得する
		String s = "";
		String kwrd = "Hardware";
		s = ReadCPUinfo(0);
		return getNumStr(kwrd, s);
	}

	/**
	 * Returns everything after the first colon that follows the first kwrd, later lines included,
	 * so callers parse only the leading number; "" when s is null or empty, or when kwrd or the
	 * colon is missing.
	 */
	private String getNumStr(String kwrd, String s){	// キーワードの ':' 以降の文字列を取得する
		int n;
		String rtnstr = "";
		if((s != null ? s.length() : 0) > 0){
			n = s.indexOf(kwrd);
			if(n >= 0){
				String tmpstr = s.substring(n + kwrd.length());
				if(tmpstr != null){
					n = tmpstr.indexOf(':');
					if(n >= 0){
						rtnstr = tmpstr.substring(n + 1);
					}
				}
			}
		}
		return rtnstr;
	}
	/**
	 * Skips spaces, accumulates digits and stops at the first other byte, such as a tab or
	 * newline: " 7\n" gives 7.
	 */
	private int getIntNum(String s){		// s から 整数を抽出する
		int rtnVal = 0, tmp;
		if(s != null){
			int cnt = s.length();
			byte[] buf = s.getBytes();	// asc2 コードとみなして、、、
			for(int i = 0 ; i < cnt ; i++){
				if(buf[i] != ' '){		// 空白は無視しよう、、、
					tmp = buf[i] - '0';	// 数字とみなすため
					if((tmp < 0) || (tmp > 9))break;
					rtnVal = (rtnVal * 10) + tmp;
				}
			}
		}
		return rtnVal;
	}
	/**
	 * A '.' starts counting fractional digits, and the total is then divided by 10 that many
	 * times: " 1196.03\n" accumulates 119603 with 2 digits, giving 1196.03.
	 */
	private double getDoubleNum(String s){	// s から 数字を抽出する
		double rtnVal = 0, tmp;
		if(s != null){
			int cnt = s.length();
			int decimalDigits = 0;		// 小数点以下の桁数
			boolean afterPoint = false;	// 少数点 trueなら、少数点以下として扱う
			byte[] buf = s.getBytes();	// asc2 コードとみなして、、、
			for(int i = 0 ; i < cnt ; i++){
				if(buf[i] != ' '){		// 空白は無視しよう、、、
					tmp = buf[i] - '0';	// 数字とみなすため
					if((tmp < 0) || (tmp > 9)){	// 数字とみなせない
						if(buf[i] == '.'){	// 少数点か
							afterPoint = true;		// 以降、少数点として扱う
						}else{				// 数字でも少数点でもないなら、終了
							break;
						}
					}else{
						rtnVal = (rtnVal * 10) + tmp;
						if(afterPoint == true)decimalDigits++;
					}
				}
			}
			for(int i = 0 ; i < decimalDigits ; i++){
				rtnVal = rtnVal / 10.0;		// 少数値 にするため
			}
		}
		return rtnVal;
	}

	public String ReadCPUinfo(int cnt){
		return ReadCPUcatInfo("/proc/cpuinfo", cnt);
	}
	public String ReadCPUcurFreq(int cnt){
		return ReadCPUcatInfo("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", cnt);
	}
	public String ReadCPUmaxFreq(int cnt){
		return ReadCPUcatInfo("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq", cnt);
	}
	/**
	 * StringToInt does not skip spaces and stops at the newline: "1200000\n" gives 1200000; 0 when
	 * the read fails or yields nothing.
	 */
	public int ReadCPUcurFreqInt(int cnt){
		String readstr = ReadCPUcurFreq(cnt);
		int  freq = 0;
		if((readstr != null) && (readstr.length() > 0)){
			byte[] bbuf = readstr.getBytes();
			freq = StringToInt(bbuf);
		}
		return freq;
	}
	public int ReadCPUmaxFreqInt(int cnt){
		String readstr = ReadCPUmaxFreq(cnt);
		int  freq = 0;
		if((readstr != null) && (readstr.length() > 0)){
			byte[] bbuf = readstr.getBytes();
			freq = StringToInt(bbuf);
		}
		return freq;
	}

	/**
	 * On a cache miss the file is read via cat; the process is destroyed afterwards.
	 */
	private String ReadCPUcatInfo(String fpath, int cnt){	// cpuinfo を読み取る
		String readstr = getStackFile(fpath, cnt);		// 有効期限内なら、保存済みのものを使う
		if(readstr == null){
			Process cmd = null;
			InputStream is = null;
			try{
				String[] cmd1 = {"/system/bin/cat", fpath};
				cmd = new ProcessBuilder(cmd1).redirectErrorStream(true).start();
				if(cmd != null){
					is = cmd.getInputStream();
					if(is != null){
						byte[] re = new byte[1024];
						if(re != null){
							int len;
							// Chunks of up to 1024 bytes are appended; readstr stays null if cat
							// prints nothing, and writeFile then caches nothing.
							while((len = is.read(re)) > 0){
								if(readstr != null)readstr += new String(re, 0, len);
								else               readstr  = new String(re, 0, len);
							}
						}
						is.close();
						setStackFile(fpath, cnt, readstr);
					}
				}
			}catch(IOException e){
			}finally{
				// destroy also closes the streams left open by a failed read.
				if(cmd != null)cmd.destroy();
			}
			// Runs after every uncached read, successful or not, so each cache miss costs at least
			// 100 ms.
			try{	// 負荷をかけないよう、少し休ませる
				Thread.sleep(100, 0);
			}catch(InterruptedException e){
			}
		}

		return readstr;
	}

	/**
	 * Replaces the file's contents with frq as four big-endian bytes; if the name is "" or the
	 * file cannot be opened, nothing is written.
	 */
	public void WriteCPUFreqToParam(Context c, int frq){
		final int valuesize = 4;
		byte[] b = new byte[valuesize];
		FileOutputStream flOS = null;
		try{
			flOS = new FileOutputStream(getCpuInfoFname(c));
		}catch(IOException e){
			return;
		}
		if(flOS != null){
			convertB4A(b, 0, frq);
			try{
				flOS.write(b, 0, valuesize);
			}catch(IOException e){
			}
			try{
				flOS.close();
			}catch(IOException e){
			}
		}
		b = null;
	}
	/**
	 * Returns 0 when the file is missing, holds fewer than four bytes, or a read fails.
	 */
	public int ReadCPUFreqFromParam(Context c){
		final int valuesize = 4;
		int rtn = 0;						// エラー時は、0を返す
		byte[] b = new byte[valuesize];
		FileInputStream flIS = null;
		int cnt;
		try{
			flIS = new FileInputStream(getCpuInfoFname(c));
			cnt = flIS.available();
		}catch(IOException e){
			return rtn;
		}
		if(flIS != null){
			try{
				if(cnt >= valuesize){
					if(flIS.read(b, 0, valuesize) == valuesize){
						rtn = convertL4A(b, 0);
					}
				}
			}catch(IOException e){
			}
			try{
				flIS.close();
			}catch(IOException e){
			}
		}
		b = null;
		return rtn;
	}

	/**
	 * 1200000 = 0x00124F80 becomes bytes 00 12 4F 80; convertL4A reverses this, masking each byte
	 * with 0xff to undo sign extension.
	 */
	private void convertB4A(byte[] b, int p, int l){
		b[p + 0] = (byte)((l >> 24) & 0xff);
		b[p + 1] = (byte)((l >> 16) & 0xff);
		b[p + 2] = (byte)((l >>  8) & 0xff);
		b[p + 3] = (byte)(l & 0xff);
	}
	private int convertL4A(byte[] b, int p){
		int l = (b[p + 0] & 0xff) << 24;
		l += (b[p + 1] & 0xff) << 16;
		l += (b[p + 2] & 0xff) << 8;
		l += (b[p + 3] & 0xff);
		return l;
	}
	private int StringToInt(byte[] buf){
		int rtnVal = 0,cnt = buf.length,tmp;
		for(int i = 0 ; i < cnt ; i++){
			tmp = buf[i] - '0';
			if((tmp < 0) || (tmp > 9))break;
			rtnVal = (rtnVal * 10) + tmp;
		}
		return rtnVal;
	}

	/***************************************************************************/
	// テンポラリファイル のタイムパラメータが、、、
	private final long CHECK_MINUTE = 60 * 1000;
	/**
	 * Cache lifetime; chkFileTimeLater multiplies it by CHECK_MINUTE, milliseconds per minute, to
	 * compare epoch times.
	 */
	private final long CHECK_TIME_LATER_MINUTE = 60; // 何分以内なら最初に取得したものを利用する

	private String getDataDir(Context c){	// コンテキストから、app専用のディレクトリ名を取得
		String dname = null;
		try{
			PackageManager  pkmg = c.getPackageManager();
			ApplicationInfo ainfo = pkmg.getApplicationInfo(c.getPackageName(), 0);
			if(ainfo != null){
				dname = ainfo.dataDir;
			}
		}catch(Exception ex){
		}
		return dname;
	}
	private String getCpuInfoFname(Context c){		// テンポラリファイル名
		String dname = getDataDir(c);
		String fname = "";
		if(dname != null){
			int dlen = dname.length();
			if(dlen > 0){
				if(dname.charAt(dlen - 1) == '/'){
					dname = dname.substring(0, dlen - 1);
				}
				fname = dname + pfnameLeaf;
			}
		}
		return fname;
	}
	/**
	 * Cache key is the data dir, then "/shared_prefs/", then the last segment of fname, plus kind
	 * when positive: "/proc/cpuinfo" with kind 2 gives ".../shared_prefs/cpuinfo2", and kind 0
	 * gives "...cpuinfo". Null when the data dir is unknown or fname has no '/'.
	 */
	private String getTmpFname(String fname, int kind){
		String dname = getDataDir(cont);
		String tmpfname = null;
		if(dname != null){
			int dlen = dname.length();
			if(dlen > 0){
				if(dname.charAt(dlen - 1) == '/'){
					dname = dname.substring(0, dlen - 1);
				}
				int flen = fname.length();
				if(flen > 0){
					int i = fname.lastIndexOf('/');
					if((i >= 0) && (i < flen)){
						String leafName = fname.substring(i + 1, flen);
						tmpfname = dname + pfnameLeafDir + leafName;
						if(kind > 0)tmpfname += Integer.toString(kind);
					}
				}
			}
		}
		return tmpfname;
	}
	/**
	 * True (stale) when no "<fname>.time" entry exists or now is at least the stored time plus
	 * laterMinute minutes; written at t and read at t+59 min gives false, so getStackFile uses the
	 * cached text.
	 */
	private boolean chkFileTimeLater(String fname, int laterMinute){
		boolean rtn = true;
		long ftime = -1;
		String fnt = fname + ".time";
		String entry = envWithGEQ.readData(cont, prefName, fnt);
		if(entry != null)ftime = Long.parseLong(entry);
		if(ftime != -1){
			Date now = Calendar.getInstance().getTime();
			Date fd = new Date(ftime);
			long t1 = fd.getTime();
			long t2 = now.getTime();
			if(t2 >= (t1 + (laterMinute * CHECK_MINUTE)))rtn = true;
			else                                         rtn = false;
		}
		return rtn;
	}
	private String readFile(String fname){		// ファイルからデータを読み出す
		return envWithGEQ.readData(cont, prefName, fname);	// preference 内のデータを 読み出す
	}
	/**
	 * The timestamp, epoch milliseconds under fname + ".time", is written only if the data write
	 * succeeded.
	 */
	private boolean writeFile(String fname, String data){
		boolean rtn = false;
		if(data != null){
			rtn = envWithGEQ.writeData(cont, prefName, fname, data);	// Prefにデータを書く
			if(rtn){
				String fnt = fname + ".time";
				Date now = Calendar.getInstance().getTime();
				long t2 = now.getTime();
				rtn = envWithGEQ.writeData(cont, prefName, fnt, Long.toString(t2));	// Prefにデータを書く(時刻)
			}
		}
		return rtn;
	}
	private String getStackFile(String fname, int kind){		// ファイルからデータを読み出す
		String data = null;
		String fnt = getTmpFname(fname, kind);
		if(fnt != null){
			if(chkFileTimeLater(fnt, (int)CHECK_TIME_LATER_MINUTE) != true){
				data = readFile(fnt);
			}
		}
		return data;
	}
	private boolean setStackFile(String fname, int kind, String data){
		boolean rtn = false;
		String fnt = getTmpFname(fname, kind);
		if(fnt != null){
			rtn = writeFile(fnt, data);
		}
		return rtn;
	}
}
