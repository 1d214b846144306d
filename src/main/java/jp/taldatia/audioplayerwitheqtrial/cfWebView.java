/*
 * Wraps a WebView, sized and coloured by the constructor, that shows URL-decoded HTML text. Every
 * link the user follows goes to an external viewer activity instead of loading in place.
 * setHtmlDatas decodes the text, loads it with no base URL, then posts a focus request through the
 * handler so it runs after the current work on that handler's thread. The page client sends
 * navigation through wantToOpenPage and openPage, and switches the activity's indeterminate
 * progress indicator on and off as pages start and finish.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class cfWebView {
 private Activity Conx=null;
 private WebView  html=null;
 private Handler  handler=null;

 //---------------------コンストラクタ----------------------
 public cfWebView(Activity conx,Handler handl,int width,int height,int bgColor) {
   Conx=conx;
   handler=handl;
   html=new WebView(conx);
   if (html!=null) {
     html.setBackgroundColor(bgColor);
     html.setLayoutParams(new LinearLayout.LayoutParams(width,height));
     WebSettings webSettings=html.getSettings();
     if (webSettings!=null) {
       webSettings.setBuiltInZoomControls(true);
       webSettings.setJavaScriptEnabled(true);
       webSettings.setDefaultFontSize(13);
     }
     // The client must be installed here so link clicks are intercepted before any content loads.
     html.setWebViewClient(new WebView2Client());
   }
 }

 //---------------------HTMLを読み込む----------------------
 public void setHtmlDatas(String text) {
   String txt=null;

   if (html!=null && text!=null) {
     txt=encodeStr(text);
     // Empty decoded text loads nothing, leaving whatever page was shown before.
     if (txt!=null && txt.length()>0) {
       html.loadDataWithBaseURL(null,txt,"text/html","UTF-8",null);
       if (handler!=null) {
         handler.post(new Runnable() {
           public void run() {
             html.requestFocus();
           }
         });
       }
     }
   }
 }

 //---------------------WebViewのViewを得る----------------------
 public WebView getView() {
   return html;
 }

 //---------------------文字列解釈----------------------
 private String encodeStr(String istr) {
   String ostr=istr;
   if (ostr!=null) {
     try {
       ostr=URLDecoder.decode(istr,"UTF-8");
     }
     catch (UnsupportedEncodingException e) {
       ostr=istr;
     }
     if (ostr==null) ostr="";
   }
   else {
     ostr="";
   }

   return ostr;
 }

 //---------------------ページを開く----------------------
 public void openPage(WebView view,String url) {
   if (url!=null) {
     Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
     if (intent!=null && Conx!=null) {
       Conx.startActivity(intent);
     }
   }
 }

 //---------------------ページを開こうとする----------------------
 public void wantToOpenPage(WebView view,String url) {
   openPage(view,url);
 }

 //---------------------ページ表示の準備クラス----------------------
 private class WebView2Client extends WebViewClient {
   @Override 
   public boolean shouldOverrideUrlLoading(WebView view,String url) {
     if (view!=null)        wantToOpenPage(view,url);
     // Returning true stops the WebView from loading the URL itself, so the shown page stays put
     // even when view is null.
     return true;
   }
   @Override
   public void onPageStarted(WebView view,String url,Bitmap favicon) {
     if (Conx!=null) Conx.setProgressBarIndeterminateVisibility(true);
   }
   @Override 
   public void onPageFinished(WebView view,String url) {
     if (Conx!=null) Conx.setProgressBarIndeterminateVisibility(false);
   }
 }
}
