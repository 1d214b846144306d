/*
 * Draws a text-label button with an optional rounded border and reports each touch-down to its
 * GEQView by passing its view ID to execPushedCmd. The label is drawn at the fixed baseline point
 * given to the constructor, and setStrColor recolours it and redraws.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class GEQsurfaceButton extends View {

	/**
	 * Spacing unit for the border: the rectangle starts 3 pixels in and extends 12 pixels past the
	 * text width, less 3.
	 */
	private final int SPACE_OFFSET	= 6;
	
	private GEQView Parent;										// Parent
	private Paint mPaint;
	private boolean WithBorder = true;
	private String Str;
	private int sX;
	private int sY;
	private RectF r = new RectF(); 
	private final int BORDER_COLOR = Color.rgb(60, 60, 60);
	private int strColor;

/****************************************************************************************/
/* constructor																			*/
/****************************************************************************************/
	public GEQsurfaceButton(Context context, GEQView parent, int w, int h, int x, int y, String str, int sColor) {
		super(context);
		this.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		
		mPaint = new Paint();
		Parent = parent;
		Str = str;		
		sX = x;
		sY = y;
		strColor = sColor;
	}

/****************************************************************************************/
/* drawing																				*/
/****************************************************************************************/
	public void drawing(){
		invalidate();
	}
	
/****************************************************************************************/
/* touch																				*/
/****************************************************************************************/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Only ACTION_DOWN triggers the parent, so a tap fires once; every event is consumed and
		// redraws the button.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Parent.execPushedCmd(getId());
			break;
		default:
			break;
		}

		invalidate();
		return true;
	}
	

/****************************************************************************************/
/* onDraw																				*/
/****************************************************************************************/
	@Override  
	public void onDraw(Canvas canvas) {
		Paint p = mPaint;
		int len;
		
		if(WithBorder){
			// The border hugs the label: text 50 pixels wide gives len 62, so the rectangle runs
			// from x 3 to 59 and down to the height minus 3. Without a label it spans the view
			// width.
			len = (Str != null) ? ((int)mPaint.measureText(Str) + SPACE_OFFSET * 2):getWidth(); 
			r.set(SPACE_OFFSET/2 ,SPACE_OFFSET/2, len - SPACE_OFFSET/2, getHeight() - SPACE_OFFSET/3 - 1);
			p.setColor(BORDER_COLOR);
			p.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(r, SPACE_OFFSET/2, SPACE_OFFSET/2, p);
		}

		p.setColor(strColor);
		p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		canvas.drawText(Str, sX, sY, p);  
	}

/************************************************************************************/
/* setStrColor																		*/
/************************************************************************************/
	public void setStrColor(int color){
		strColor = color;
		invalidate();
	}
}
