/*
 * An ImageButton with a fixed size and background color that carries a RowExpand reference, set
 * and read through setLink and getLink.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class ExpandBox extends ImageButton {

	public RowExpand srw = null;
	
	ExpandBox(Context cont ,int albumArtBGcolor , int width ,int height){
		super (cont);
		this.setBackgroundColor(albumArtBGcolor);
		this.setLayoutParams( 
			new LinearLayout.LayoutParams( width , height )
		);
	}
	public void setLink(RowExpand srw){
		this.srw = srw;
	}
	public RowExpand getLink(){
		return this.srw;
	}
}
