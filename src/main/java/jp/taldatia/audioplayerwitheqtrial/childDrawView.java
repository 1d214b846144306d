/*
 * Holds a linked View and supplies touch and draw hooks for a myDrawView; here the touch hook
 * reports every event handled and drawing does nothing.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class childDrawView {
  private View linkedView=null;

  public void setLinkView(View lv){
    linkedView=lv;
  }
  public View getLinkView(){ return linkedView;}
 
  public boolean childOnTouchEvent(myDrawView imyDV,MotionEvent event){
    return true;
  }

  public void childOnDraw(myDrawView imyDV,Canvas canvas){
  }
}
