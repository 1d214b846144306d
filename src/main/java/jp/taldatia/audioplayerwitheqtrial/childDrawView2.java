/*
 * Links to a myDrawView2, which getLinkView returns as a plain View, and supplies a draw hook that
 * does nothing here.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.graphics.Canvas;
import android.view.View;

public class childDrawView2 {
  public  myDrawView2 linkedView=null;

  public void setLinkView(myDrawView2 lv){
    linkedView=lv;
  }
  public View getLinkView(){return linkedView;}
 
  public void childOnDraw(myDrawView2 imyDV,Canvas canvas){
  }
}
