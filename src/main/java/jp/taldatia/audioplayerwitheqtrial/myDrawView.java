/*
 * A View that owns one child drawer and hands it every touch and draw, passing itself so the child
 * can use its Paint, size and invalidate. With no child, nothing is drawn and touches are still
 * consumed. setEnableFlags switches enabled, clickable and focusable together, so a disabled view
 * takes no focus or clicks.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

// 子要素の所有者となり
// 自分のサイズで子供にタッチ事象の通知
// また自分自身の再描画／ビジリアティなど

public class myDrawView extends View {
	public Paint mPaint = new Paint();
	public int w = 0;
	public int h = 0;

	private childDrawView cDV = null;
	private boolean enable = true;

	public myDrawView(Context context, childDrawView icDV){
		super(context);
		setEnableFlags(enable);

		int defaultColor = Color.argb(128, 64, 64, 64);
		setBackgroundColor(defaultColor);
		
		cDV = icDV;
	}

	// 実際の有効・無効フラグとクリックタッチ可の両方の設定をの制御する
	public void setEnableFlags(boolean enableFlag) {
		enable = enableFlag;
		setEnabled(enable);
		setClickable(enable);
		setFocusable(enable);
		setFocusableInTouchMode(enable);
		invalidate();
	}

	public void setChildDraw(childDrawView icDV) {
		cDV = icDV;
		invalidate();
	}
	public childDrawView getChildDraw() {
		return cDV;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true even without a child keeps touches from reaching views underneath.
		if (cDV != null)
			return cDV.childOnTouchEvent(this, event);
		else
			return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// w and h are refreshed before each child draw.
		w = getWidth();
		h = getHeight();
		if (cDV != null) {
			cDV.childOnDraw(this, canvas);
		}
	}

}
