package jp.taldatia.audioplayerwitheqtrial;

public class weqCommon {
	
	public static String getStrWithoutQuatation(String str)
	{
		String strRet = str;
		return strRet;
	}
	public static String getStrWithQuatation(String str)
	{
		String strRet = "'" + str + "'";
		return strRet;
	}
	// シングルクォートを二重にしてエスケープする
	public static String getStrReplaceQuatation(String str)
	{
		// Doubling quotes makes the value usable inside a single-quoted SQL literal: it's becomes
		// it''s.
		String strRet = str.replaceAll("'", "''");
		return strRet;
	}
	public static String getStrReplaceQuatationWithPN(String str)
	{
		// Escaping must come before wrapping, or the wrapping quotes would be doubled as well.
		String strRet = getStrWithQuatation(getStrReplaceQuatation(str));
		return strRet;
	}

}
