/*
 * A TextView with a fully transparent background whose drawing is handed entirely to a
 * childDrawView2. super.onDraw is never called, so the TextView's own text is not painted, and
 * with no child nothing appears.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

// 子要素の所有者となり
// 自分自身の再描画など

public class myDrawView2 extends TextView {
	public Paint mPaint = new Paint();
	public int w = 0;
	public int h = 0;

	private childDrawView2 cDV = null;

	public myDrawView2(Context context, childDrawView2 icDV){
		super(context);

		int defaultColor = Color.argb(0, 0, 0, 0);
		setBackgroundColor(defaultColor);
		
		cDV = icDV;
	}

	public void setChildDraw(childDrawView2 icDV) {
		cDV = icDV;
		invalidate();
	}
	public childDrawView2 getChildDraw() {
		return cDV;
	}

	@Override
	public void onDraw(Canvas canvas) {
		w = getWidth();
		h = getHeight();
		if (cDV != null) {
			cDV.childOnDraw(this, canvas);
		}
	}

}
