/*
 * Builds the rows of a single-choice preset picker. Each row stacks a preset name over a small
 * line graph of that preset's band values. The row at the selected index gets lighter colors.
 * Names and values come from geqData as parallel arrays indexed by list position. getView builds a
 * fresh view tree on every call and reads SelectNum, so after setSelection the caller must
 * invalidate the list for the highlight to move.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EQmodeAdapter extends BaseAdapter {

	private Context ctx;

	private double BarMin;
	private double BarMax;

	private String[] coll;
	private double [][] values;

	private int SelectNum;

	/**
	 * BarMin and BarMax set the value range that the graph maps onto its height; a preset value
	 * outside this range plots outside the inset area.
	 */
	public EQmodeAdapter(Context context,geqData presetData,int selectNum,double BarMin,double BarMax ) {
		ctx = context;
		this.coll = presetData.GEQpresetNames;
		this.values = presetData.GEQpresetValues;
		this.SelectNum = selectNum;
		this.BarMin = BarMin;
		this.BarMax = BarMax;
	}
	public int getCount() {
		return this.coll.length;
	}
	/**
	 * Returns null for an out-of-range position instead of throwing, but getView indexes the
	 * arrays directly.
	 */
	public String getItem( int position ) {
		return position < 0 || position >= this.coll.length
			? null : this.coll[ position ];
	}
	public long getItemId( int position ) {
		return position;
	}
	/**
	 * convertView is ignored, so every call allocates new layouts, text and graph views.
	 */
	public View getView( int position, View convertView, ViewGroup parent ) {
    int BKrgb = Color.argb(255, 128, 128, 196);
    int norrgb = Color.argb(255, 32, 32, 32);
    String modeName = coll[position];
    LinearLayout parts = new LinearLayout(ctx);
    parts.setOrientation(LinearLayout.VERTICAL);
    // Both the row background and the text color are chosen by comparing with SelectNum, so the
    // highlight only changes when rows are rebuilt.
    if(position == SelectNum){
    	parts.setBackgroundColor(BKrgb);
    }else{
    	parts.setBackgroundColor(norrgb);
    }
    FrameLayout frameParts = new FrameLayout(ctx);
    if (frameParts != null) {
      // Layout for equalizer pset title , wave form 
      frameParts.setLayoutParams( new LinearLayout.LayoutParams(
      		LinearLayout.LayoutParams.FILL_PARENT
				, LinearLayout.LayoutParams.WRAP_CONTENT ) );
      frameParts.setPadding( 6, 6, 6, 6 );
      parts.addView(frameParts);
      // Preset name rendering
      LinearLayout llivText = new LinearLayout( ctx );
      llivText.setOrientation( LinearLayout.VERTICAL );
      llivText.setGravity( Gravity.LEFT|Gravity.CENTER_VERTICAL );
      llivText.setLayoutParams(
	  		new LinearLayout.LayoutParams(
	  			LinearLayout.LayoutParams.WRAP_CONTENT
	  			, LinearLayout.LayoutParams.WRAP_CONTENT
	  		)
	  	);
      llivText.setPadding( 6, 0, 6, 0 );
      frameParts.addView( llivText );
      int textcolor;
      if(position == SelectNum){
      	textcolor = Color.rgb( 0, 0,64 );
      }else{
      	textcolor = Color.rgb( 255, 255, 255 );
      }
	    setText(
      	llivText
      	, modeName
      	, 20.0f 
      	, textcolor
      	, true
      );

      //  Wave form rendering
      LinearLayout eqwaveView = new LinearLayout(ctx);
      eqwaveView.setOrientation(LinearLayout.VERTICAL);
      eqwaveView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
      eqwaveView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ));
      // The text layout and the graph layout share one FrameLayout, so the graph, gravity right
      // and bottom, overlays the name area rather than sitting below it.
      frameParts.addView( eqwaveView );
      waveView wave = new waveView(ctx);
			wave.setValues(values[position],position == SelectNum);
			// The graph has a fixed 150 by 30 pixel size, which gives the width and height onDraw
			// scales to.
			wave.setLayoutParams( new LinearLayout.LayoutParams(150,30));
			eqwaveView.addView(wave);
		}
	 return parts;
	}
	private void setText(LinearLayout parent, String str, float txtSize, int color, boolean bold) {
	    TextView txv = new TextView(ctx);
	    txv.setText(str);
	    txv.setTextColor(color);
	    txv.setTextSize(txtSize);
	    if (bold) {
	    	txv.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));
	    }
	    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.WRAP_CONTENT
	  			, LinearLayout.LayoutParams.WRAP_CONTENT
	  		);
	    parent.addView(txv, param);
	  }
	
	/**
	 * Draws a preset's band values as a polyline inside a one-pixel border, with colors picked by
	 * the selected flag given to setValues.
	 */
	private class waveView extends View {

		private Paint mPaint = new Paint();
		private double [] value;

		private int w = 0;
		private int h = 0;
		
		private boolean selected = false;
		
		public waveView(Context context) {
			super(context);
		}

		public void setValues(double [] ivalue , boolean iselected){
			value = ivalue;
			selected = iselected;
		}

		@Override
		public void onDraw(Canvas canvas) {
			Paint paint = mPaint;
			
			w = this.getWidth();
			h = this.getHeight();

			double dx1,dy1,dx2,dy2;
			int x1,y1,x2,y2;

			int Bcolor;
			int Fcolor;

			if(selected) {
				Bcolor = Color.argb(128 , 196, 196, 196);
				Fcolor = Color.argb(128 , 255, 255, 0);
			}else{
				Bcolor = Color.argb(128 , 128, 128, 128);
				Fcolor = Color.argb(128 , 128, 196, 196);
			}
			dy1 = 3;
			dx1 = 3;
			// The plot area is inset three pixels on each side; for h 30 this gives y from 3 to
			// 27.
			dy2 = h-3;
			dx2 = w-3;

			int bandCnt = 0;

			if(value != null){bandCnt = value.length;}

			// The value range truncated to whole units; each value is quantized to one of these
			// steps before being scaled to pixels.
			int allKugiri = (int)(BarMax - BarMin);
			int p1,p2;

			// Border
			paint.setColor(Bcolor);
			x1 = 1;y1 = 1;x2 = w-1;y2 = h-1;
			canvas.drawLine(x1, y1, x2, y1, paint);
			canvas.drawLine(x2, y1, x2, y2, paint);
			canvas.drawLine(x2, y2, x1, y2, paint);
			canvas.drawLine(x1, y2, x1, y1, paint);
			
			int i;
			{
				i=0;
				// With one band bandCnt-1 is zero, so the double division gives an infinite or NaN
				// x.
				x1= (int) ( dx1+(dx2-dx1)*i/(bandCnt-1) );
				// For example, with BarMin -12 and BarMax 12, allKugiri is 24; a value of 0 gives
				// p1 = 0.5 * 24 = 12 and y1 = 27 - 24 * 12 / 24 = 15, the vertical middle.
				p1= (int) ( (value[i]-BarMin)/(BarMax-BarMin)*allKugiri );
				y1= (int) ( dy2-(dy2-dy1)*p1/allKugiri );
			}
			
			paint.setColor(Fcolor);
			for (i = 1; i < bandCnt; i++){
				// Bands are spread evenly across the width; with w 150 and 5 bands, band 2 lands
				// at x = 3 + 144 * 2 / 4 = 75.
				x2= (int) ( dx1+(dx2-dx1)*i/(bandCnt-1) );
				p2=(int) ( (value[i]-BarMin)/(BarMax-BarMin)*allKugiri );
				y2= (int) ( dy2-(dy2-dy1)*p2/allKugiri );
				canvas.drawLine(x1, y1, x2, y2, paint);
				// Each segment's end becomes the next segment's start, so the line is continuous.
				x1 = x2;
				y1 = y2;

			}
		}
	}
	/**
	 * Only stores the index; the caller must notify the adapter so getView runs again.
	 */
	public void setSelection( int selectNum ) {
		SelectNum = selectNum;
	}
}
