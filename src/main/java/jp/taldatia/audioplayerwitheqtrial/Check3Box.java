package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;

//class for choose checkbox.
//this class have link to RowExpand.
//by add this, easy copy where checkbox changed listener to outside.

public class Check3Box
			extends CheckBox {

    /**
     * Lets a checked-change listener reach the owning row from the box it receives; null until
     * setLink.
     */
    public RowExpand srw = null;    //RowExpand

    //constructor.
	Check3Box(Context cont) {
		super(cont);
		setGravity(Gravity.TOP);
		setLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT
						, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

    //set link to RowExpand to outside.
	public void setLink(RowExpand rw){
		srw = rw;
	}

    //get link to RowExpand.
	public RowExpand getLink(){
		return srw;
	}
}
