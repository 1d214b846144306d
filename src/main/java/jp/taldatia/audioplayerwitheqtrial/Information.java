/*
 * Shows an about screen and a list of supported audio formats, which it gets from the player
 * service. onCreate starts binding to PlayerService and builds a web view above three buttons. The
 * page is written only when onServiceConnected runs, because the format list needs the service
 * interface. That callback waits briefly for the web view field to be set, then calls setHtmlText.
 * onDestroy unbinds only if the bind call succeeded and then drops the interface, handler and view
 * references.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

//[class]
//概要　：情報画面
public class Information extends Activity  implements View.OnClickListener, ServiceConnection {
	//定数
	//ボタンコマンド
	private final int INFORMATION_END	= 0;
	private final int INFO_QUALITY		= 1;
	/**
	 * These ids are given to the buttons by makeButton and matched in onClick, so the three values
	 * must stay distinct.
	 */
	private final int PROMOTION			= 2;
	//画面サイズ
	private final int buttonHeight	= 50;
	
	//playerService
	private IPlayerService	playerInterface	= null;
	/**
	 * Holds the result of bindService, so that onDestroy calls unbindService only for a bind
	 * request that was accepted.
	 */
	private boolean			bound			= false;
	//cfWebView
	private cfWebView		html			= null;
	//ハンドラ
	private Handler 	handler = null;
	
	//[メソッド]Activity生成時
	//概要　：起動時
	//引数　：	(Bundle)savedInstanceState：保存されたデータ
	//戻り値：	なし
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		//playerのサービスを取得
		Intent intent = new Intent(Information.this, PlayerService.class);
		if (intent != null) {
			// The interface is not ready here. It arrives later through onServiceConnected, and a
			// false result means that callback will not come.
			bound = bindService(intent, this, Context.BIND_AUTO_CREATE);
		}
        
		//title barの設定
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		//ハンドラ
		handler = new Handler();

		LinearLayout	ll = new LinearLayout(this);
    	ll.setBackgroundColor(Color.argb(128,64,64,64));
    	ll.setOrientation(LinearLayout.VERTICAL);
    	setContentView(ll);

		// カスタムタイトルを作成
		Window window = getWindow();
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		
		// The height leaves two button heights free below the view; a 1280 px display gives 1180
		// px.
		html = new cfWebView(this, handler, 
				LinearLayout.LayoutParams.MATCH_PARENT, 
				getWindowManager().getDefaultDisplay().getHeight() - buttonHeight - buttonHeight,
				Color.argb(128,64,64,64));
		ll.addView(html.getView());

    	{
        	LinearLayout	Llow = new LinearLayout(this);
        	Llow.setBackgroundColor(Color.argb(128,64,64,64));
        	Llow.setOrientation(LinearLayout.HORIZONTAL);
        	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	Llow.setLayoutParams(llp);
        	Llow.setPadding(3, 3, 3, 3);
        	ll.addView(Llow);
        	{
        		Llow.addView(makeButton(INFORMATION_END,	R.string.information_close_str));
        		Llow.addView(makeButton(PROMOTION,			R.string.menu_promo_str));
        		Llow.addView(makeButton(INFO_QUALITY,		R.string.information_quality_str));
        	}
    	}
	}
		
	//[メソッド]Activity破棄時
	//概要　：オブジェクト動作終了
	//引数　：なし
	//戻り値：なし
	@Override
	public void onDestroy() {
		super.onDestroy();
		// unbindService runs whenever the bind was made, connected or not.
		if(bound) {
			unbindService(Information.this);
			bound = false;
		}
		// Cleared so that nothing keeps using the binder after the connection is released.
		playerInterface = null;
		//Handler
		handler = null;
		html	= null;
	}
	
	//[メソッド]HTMLテキスト出力
	//概要　：setHtmlText
	//引数　：なし
	//戻り値：なし
	private void setHtmlText(){

		String mm;
		String html;

		// The variable mm is reused: first it holds the web page link, then the mail form link at
		// the second assignment.
		mm = getString(R.string.web_page);

		html = "<HTML><HEAD><META HTTP-EQUIV=\"content-type\" CONTENT=\"text/html;charset=UTF-8\"></HEAD><BODY BGCOLOR=#000000><BR>" ;
		html += "<FONT color=#ffffff>";
		html += getString(R.string.app_name_tag) + " : <B>" + getString(R.string.app_name) + "</B><BR>";
		html += "Version : <B>" + getString(R.string.ap_version) + "</B><BR>";
		html += getString(R.string.app_download_name_tag) + " : <B>" + getString(R.string.app_download_name) + "</B><BR>";
		html += "Information WEB : ";
		html += "</FONT>";
		// Each link shows its own URL as the visible text.
		html += "<a href=\"" + mm + "\">" + "<B><FONT color=#00aaaa>" + mm + "</FONT></B></a>" + "<BR>";
		html += "<FONT color=#ffffff>";
		html += "Copyright : <B>" + getString(R.string.app_copyright) + "</B><BR>";
		html += "</FONT>";
		mm = getString(R.string.mailform_page);
		html += "<FONT color=#ffffff>";
		html += "Mail form : ";
		html += "</FONT>";
		html += "<a href=\"" + mm + "\">" + "<B><FONT color=#00aaaa>" + mm + "</FONT></B></a>" + "<BR>";
		//無料・有料
		html += "<B><FONT color=#cccc00>" + getString(R.string.app_paid_or_free) + "</FONT></B>" + "<BR>";
		html += "<BR>";
		// In the shown code, setHtmlText is called only from onServiceConnected, after
		// playerInterface has been assigned. The format list built from it replaces each
		// COPED_FILE_FORMATS marker in the help text.
		String infostr = insteadStr(getString(R.string.menu_help_information_str), "COPED_FILE_FORMATS", (new audioForms(playerInterface)).getFormStr());
		html += "<FONT color=#ffffff>";
		html += infostr;
		html += "</FONT>";
		html += "</BODY></HTML>";

		// The local String html hides the field of the same name, so this.html is needed to reach
		// the web view.
		this.html.setHtmlDatas(html);
	}
	
	//[メソッド]文字置き換え
	//概要　：文字置き換え
	//引数　：	(String)istr		：入力文字列
	//引数　：	(String)tag			：置き換えタグ
	//引数　：	(String)addstr		：置き換え文字列
	//戻り値：	(String)			：置き換え後の文字列
	private String insteadStr(String istr, String tag, String addstr){
		// A null or empty input is returned as it is, with no replacement done.
		String	ostr = istr;
		if(ostr != null && ostr.length() > 0){
			// replaceAll treats tag as a regular expression and addstr as a replacement pattern,
			// so any $ or \ in addstr is read as syntax rather than as plain text.
			ostr = istr.replaceAll(tag, addstr);
		}
		return	ostr;
	}
	
	//[メソッド]PlayerServiceに接続
	//概要　:	(void)onServiceConnected
	//引数　:	(ComponentName)name	:コンポーネント名
	//引数　:	(IBinder)service	:アイビンダ
	//戻り値:	なし
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		//サービスとコネクション確立
		playerInterface = IPlayerService.Stub.asInterface(service);
		
		//cfWebViewの生成を待つ
		for(int cnt = 0; cnt < 20; cnt ++){
			// The loop polls up to 20 times at 50 ms each, about 1 s in all, and stops as soon as
			// the view field is set. An interrupt is ignored and the loop goes on.
			try{ Thread.sleep(50, 0);	}catch(InterruptedException e){}
			if(html != null){
				break;
			}					
		}
		
		// If the view never appeared during the wait, the page stays empty.
		if(html != null){
			setHtmlText();
		}
		return;
	}

	//[メソッド]PlayerServiceから切断
	//概要:	(void)onServiceDisconnected
	//引数:	(ComponentName)name	:コンポーネント名
	//戻り値:	なし
	@Override
	public void onServiceDisconnected(ComponentName name) {
		//サービスとのコネクション終了
		playerInterface = null;
		return;
	}

	//[メソッド]ボタンの処理
	//概要　：ボタンの処理
	//引数　：	(View)v		：ボタン
	//戻り値：	なし
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case INFORMATION_END:
		{
			//Activityの戻り指定
			Intent intent = new Intent(getApplicationContext(), AudioPlayerWithEQtrial.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			//終了
			finish();
		}
			break;
        case INFO_QUALITY:
        {
			//Activityの戻り指定
			Intent intent = new Intent(getApplicationContext(), InfoQuality.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Information finishes after this, so closing InfoQuality does not come back to this
			// screen.
			startActivity(intent);
			//終了
			finish();
        }
			break;
        case PROMOTION:
        {
			//お勧めアプリ起動
			Intent intent = new Intent(getApplicationContext(), Promo.class);
			// Unlike the other two buttons, this one does not call finish(), so this screen stays
			// below the promotion screen.
			startActivity(intent);
        }
			break;
        default:
			break;
		}
		return;
	}
	
	//[メソッド]ボタン生成
	//概要　：ボタン生成
	//引数　：	(int)	rep		：ボタンID
	//引数　：	(int)	rsp		：ボタンテキスト文字列
	//戻り値：	(Button)		：ボタン
	private Button makeButton(int rep, int rsp){
		Button ret = new Button(this);
		ret.setId(rep);
		ret.setText(rsp);
		ret.setOnClickListener(this);
		setLLParams(ret);
		return ret;
	}

	//[メソッド]View作成
	private static void setLLParams(View v){
		v.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}


}
