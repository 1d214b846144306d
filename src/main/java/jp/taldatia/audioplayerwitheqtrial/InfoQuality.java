/*
 * Shows a notice page about sound quality and offers two ways out. onCreate builds a vertical
 * layout with the HTML view on top and a row of two buttons beneath it, then loads the page text
 * into the view once the layout is built. Each button carries its command constant as its view id,
 * and onClick switches on that id. Both paths call finish(): one brings the main player activity
 * forward, and the other sends a broadcast to open the EQ screen.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

//[class]
//概要　：音質悪化の情報画面
public class InfoQuality extends Activity  implements View.OnClickListener {
	//定数
	//ボタンコマンド
	private final int INFORMATION_END = 0;
	/**
	 * These values become the buttons' view ids through makeButton and are the case labels in
	 * onClick, so they must stay distinct.
	 */
	private final int OPEN_EQ_MODE	= 1;
	//画面サイズ
	private final int buttonHeight	= 50;
	
	//変数
	private Handler		handler		= null;
	
	//[メソッド]オブジェクト動作開始
	//概要　：オブジェクト動作開始
	//引数　：	(Bundle)savedInstanceState：セーブデータ
	//戻り値：	なし
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The custom title must be requested after super.onCreate and before setContentView,
        // because Android rejects feature requests once content is set; the title layout itself
        // can only be applied after content is set.
        super.onCreate(savedInstanceState);
        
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
		
		//HTML表示
		String	html = "<HTML><HEAD>";
		html += "<META HTTP-EQUIV=\"content-type\" CONTENT=\"text/html;charset=UTF-8\">";
		html += "</HEAD><BODY BGCOLOR=#A0B4FF>";
		html += getString(R.string.sound_quality_message_str);
		html += "</BODY></HTML>";
		// The view height is the display height minus two button heights, so an 800 px display
		// gives 700 px and leaves room for the button row. The colour 160,180,255 is the same as
		// the page's BGCOLOR #A0B4FF.
		cfWebView	mcfWebView = new cfWebView(this, handler, 
				LinearLayout.LayoutParams.MATCH_PARENT, 
				getWindowManager().getDefaultDisplay().getHeight() - buttonHeight - buttonHeight,
				Color.argb(255,160,180,255));
		ll.addView(mcfWebView.getView());

    	{
        	LinearLayout	Llow = new LinearLayout(this);
        	Llow.setBackgroundColor(Color.argb(128,64,64,64));
        	Llow.setOrientation(LinearLayout.HORIZONTAL);
        	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	Llow.setLayoutParams(llp);
        	Llow.setPadding(3, 3, 3, 3);
        	ll.addView(Llow);
        	{
        		Llow.addView(makeButton(INFORMATION_END,	R.string.info_close_str));
        		Llow.addView(makeButton(OPEN_EQ_MODE,		R.string.open_eq_mode_str));
        	}
    	}

    	// The page text is loaded only after both the web view and the button row are in the
    	// layout.
    	mcfWebView.setHtmlDatas(html);
	}
	
	//[メソッド]Activity終了時
	//概要　：終了
	//引数　：なし
	//戻り値：なし
	@Override
	public void onDestroy() {
		super.onDestroy();
		//Handler
		handler = null;
	}
	
	//[メソッド]ボタンの処理
	//概要　：ボタンの処理
	//引数　：	(View)v		：ボタン
	//戻り値：	なし
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()) {
		case INFORMATION_END:
			//Activityの戻り指定
			intent = new Intent(getApplicationContext(), AudioPlayerWithEQtrial.class);
			// REORDER_TO_FRONT brings a running main activity to the front instead of stacking a
			// second copy on top of it.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			//終了
			finish();
			break;
		// The broadcast carries only an action string, with no extras, and this screen closes
		// right after sending it.
		case OPEN_EQ_MODE:
			//EQ画面オープン
			WithEQsendBroadcast(this, "jp.taldatia.audioplayerwitheqtrial.ACTION_EQMODE_POPUP");
			//終了
			finish();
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

	//[メソッド]ブロードキャスト送信
	//引数　:	(Context) mContext	:コンテキスト
	//引数　:	(String)  act		:インテント名
	//戻り値:	なし
	private void WithEQsendBroadcast(Context mContext, String act){
		// A null context sends nothing and returns quietly.
		if(mContext != null){
			Intent intent = new Intent(act, null);
			if(intent != null){
				mContext.sendBroadcast(intent);
			}
		}
		return;
	}

}
