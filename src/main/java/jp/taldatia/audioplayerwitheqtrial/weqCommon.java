/*
 * Builds single-quoted text literals by doubling each single quote and wrapping the result in
 * quotes; e.g. it's becomes 'it''s'.
 */
package jp.taldatia.audioplayerwitheqtrial;

public class weqCommon {
	
	public static String getStrWithoutQuatation(String str)
	{
		return str;
	}
	public static String getStrWithQuatation(String str)
	{
		return "'" + str + "'";
	}
	// シングルクォートを二重にしてエスケープする
	public static String getStrReplaceQuatation(String str)
	{
		return str.replaceAll("'", "''");
	}
	public static String getStrReplaceQuatationWithPN(String str)
	{
		return getStrWithQuatation(getStrReplaceQuatation(str));
	}

}
