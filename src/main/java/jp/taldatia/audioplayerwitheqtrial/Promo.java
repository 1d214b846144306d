/*
 * An activity that shows an information page for the app series, with two buttons. One button
 * returns to the main player screen, and the other opens a purchase page. onCreate builds a
 * vertical layout: an HTML view on top, sized to leave room for the button row, and the buttons
 * below. onClick dispatches on the view id that makeButton assigned to each button.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class Promo extends Activity implements View.OnClickListener {

	/**
	 * Used as the view ids of the two buttons, and onClick compares against them.
	 */
	public final int	INFORMATION_END= 0;	
	public final int	BUY_NOW= 1;	

	public final int buttonHeight = 50;

	private Handler handler= null;
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView. setFeatureInt below then installs the custom
        // title layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        handler = new Handler();
        
        // Place the view for this background
		LinearLayout layout= new LinearLayout(this);
		layout.setBackgroundColor(Color.argb(128, 64, 64, 64) );
		layout.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(layout);

		// Custom title bar
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

		// get web page string
		String WebPage= this.getString(R.string.web_page);
		// setup information data
		String html;
		// The markup is built from string resources. The web-page string is both the link target
		// and its visible text.
		html= "<HTML><HEAD>";
		html+= "<META HTTP-EQUIV=\"content-type\" CONTENT=\"text/html;charset=UTF-8\"></HEAD>";
		html+= "<BODY BGCOLOR=#000000>";
		html+= "<BR>";
		html+= "<FONT color=#ffffff>"+ "<B>Audio Player WithEQ Series</B>"+ "<BR>";
		html+= "<BR>";
		html+= "Information WEB : "+ "</FONT>";
		html+= "<a href=\""+ WebPage+ "\">"+ "<B><FONT color=#00aaaa>"+ WebPage+ "</FONT></B></a>"+ "<BR>";
		html+= "<BR>";
		
		html+= "<FONT color=#ffffff>"+ "1. "+ "</FONT>";
		html+= "<FONT color=#8888ff>"+ "<B>"+ this.getString(R.string.menu_promo_platinum_str)+ "<BR>"+ "</B>"+ "</FONT>";
		html+= "<FONT color=#ffffff>"+ this.getString(R.string.menu_promo_platinum_msg_str)+ "<BR>"+ "</FONT>";
		WebPage= this.getString(R.string.web_page);
		html+= "<B><FONT color=#cccc00>"+ this.getString(R.string.web_app_paid)+ "</FONT></B>"+ "<BR>";
		html+= "<BR>";
		
		html+= "</BODY></HTML>";
    	
		// The height leaves room for two button heights. On an 800-pixel-high display the view
		// gets 800 - 50 - 50 = 700.
		cfWebView html_display= new cfWebView(this, handler, LinearLayout.LayoutParams.FILL_PARENT,
				getWindowManager().getDefaultDisplay().getHeight()- buttonHeight- buttonHeight,
				Color.argb(128, 64, 64, 64));
		layout.addView( html_display.getView());

		// add button(s)
		LinearLayout buttons= new LinearLayout(this);
		buttons.setBackgroundColor(Color.argb(128, 64, 64, 64) );
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(buttons);
		
		buttons.addView(makeButton(INFORMATION_END, R.string.information_close_str) );
		buttons.addView(makeButton(BUY_NOW, R.string.information_buy_now_str) );
		
		// display information and so on
		html_display.setHtmlDatas(html);
		
    }

    
    @Override
	public void onDestroy() {
		// destroy it
		super.onDestroy();
		handler= null;
	}
    

	public void onClick(View v) {
		int tid= v.getId();

		// Button pressed
		if( tid== INFORMATION_END) {
			// REORDER_TO_FRONT brings an already running main activity forward instead of starting
			// another. finish then removes this screen from the back stack.
			Intent intent = new Intent(getApplicationContext(), AudioPlayerWithEQtrial.class );
			intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
			startActivity(intent);
			finish();
		}	
		else if( tid== BUY_NOW) {
			String WebPage= this.getString(R.string.web_page_platinum1);
			ezStartAndroidMarket(this, WebPage);
		}
	}
	
	// StartAndroidMarket
	public static void ezStartAndroidMarket( Context ctx, String rUri)
	{
		// Does nothing when ctx is null. If no app can handle the URI, the
		// ActivityNotFoundException is swallowed, so the tap has no effect instead of crashing.
		if( ctx!= null) {
			// make URL
			Uri uri = Uri.parse(rUri);

			// Intent Call
			Intent it = new Intent(Intent.ACTION_VIEW, uri);

			// URL Call
			if( it!= null) {
            	it.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
   				try {
   					ctx.startActivity(it);
   				} 
   	        	catch(ActivityNotFoundException e) {	// !!! ignore !!!
   	        	}
   			}
   		}
		return;
    }

	/**
	 * Each button gets its id and this activity as listener, so its taps reach onClick.
	 */
	private Button makeButton(int id, int textID) {
		Button button = new Button(this);
		button.setId(id);
		button.setText(textID);
		button.setOnClickListener(this);
		setLLParams(button);
		return button;
	}
	private static void setLLParams(View view) {
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}


}
