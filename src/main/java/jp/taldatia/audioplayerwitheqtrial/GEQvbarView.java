/*
 * Draws one equalizer column and handles its touches. View ID 0 draws only the +, 0 and - scale
 * labels, while a positive ID draws a trough, tick marks at even steps, a frequency label and a
 * knob at the current value. BarPos is kept within BarMin..BarMax by setValue and calcPos, and its
 * vertical position comes from the height measured in onDraw. A touch first takes focus, which
 * reports the ID to the parent GEQView so the bar is selected. In the parent's direct mode a band
 * is then edited by dragging, or handed to a flickEQbar overlay after a long press when a flick
 * view is set.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class GEQvbarView extends View {

	private Paint mPaint = new Paint();
	/**
	 * Size from the last onDraw; calcPos reads h, so it stays 0 until the view is drawn.
	 */
	private int w = 0, h = 0; 
	private boolean enable, selected = false;
	private boolean useVbarWaku = false;
	private myDrawView flickMainView = null;	// flickMainView BackGroundView
	private Rect r = new Rect();
	private double BarPos = 0.0;
	private double oldBarPos;						// タッチ開始時のバー値
	private long downtime = 0;										// 押下時刻(長押し判定用)
    public double BarMin,BarMax;
    public String HZ;

	public GEQView Parent;// Parent
	
/****************************************************************************************/
/* constructor																			*/
/****************************************************************************************/
	public GEQvbarView(Context context, GEQView parent, int i, double dbMin, double dbMax, double fv, String hz) {
		super(context);
		selected = false;
		Parent = parent;
		HZ = hz;
		BarMin = dbMin;
		BarMax = dbMax;
		BarPos = fv;

		// A new bar starts enabled, clickable and focusable.
		enable = true;
		setId(i);
		setEnableFlags(enable);
	}

	
	/**
	 * フリック表示用のメインViewを設定
	 * @param iflickMainView
	 */
	public void setFlickMainView(myDrawView iflickMainView) {
		flickMainView = iflickMainView;
	}

/****************************************************************************************/
/* getValue																				*/
/****************************************************************************************/
	public double getValue(){
		return BarPos;
	}
/****************************************************************************************/
/* setValue																				*/
/****************************************************************************************/
	public void setValue(double Values){
		// Clamps the value to the range; for example, 15 in -12..12 becomes 12.
		BarPos = (Values < BarMin) ? BarMin:(Values > BarMax) ? BarMax:Values;
		invalidate();
		return;
	}

/****************************************************************************************/
/* setEnableFlags																		*/
/****************************************************************************************/
	public void setEnableFlags(boolean enableFlag){
		enable = enableFlag;
		setEnabled(enable);
		setClickable(enable);
		setFocusable(enable);
		setFocusableInTouchMode(enable);
		invalidate();
		return;
	}
	
/****************************************************************************************/
/* drawing																				*/
/****************************************************************************************/
	public void drawing(){
		invalidate();
	}
	
/****************************************************************************************/
/* 基本アクセサー																		*/
/****************************************************************************************/
	public boolean getSelectFlag(){
		return selected;
	}
	
	public void setSelectFlag(boolean sel){
		selected = sel;
		invalidate();
	}
	
	public void setUseVbarWaku(boolean flag){
		useVbarWaku = flag;
		invalidate();
	}

	/****************************************************************************************/
	/* pushedCmd																			*/
	/****************************************************************************************/
	public void pushedCmd(){
		Parent.execPushedCmd(getId());
	}
	
	/****************************************************************************************/
	/* setChanged																			*/
	/****************************************************************************************/
	public void setChanged() {
		Parent.geqBarsSetChanged(true);
		return;
	}

/****************************************************************************************/
/* override Focus																			*/
/****************************************************************************************/
	@Override
	public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Gaining focus reports the ID so the parent selects this bar; onTouchEvent relies on this
		// through requestFocus.
		if(gainFocus){
			Parent.execPushedCmd(getId());
		}
	}
	
	
/****************************************************************************************/
/* override touch																			*/
/****************************************************************************************/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// requestFocus succeeds only while the bar is focusable, so a disabled bar is not selected
		// this way.
		if(!selected) requestFocus();
		if(Parent.getDirectOn()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Saves the value at touch-down so a cancel can restore it and the flick overlay
				// can start from it. The time is saved for the long-press check.
				oldBarPos = BarPos;
				downtime = event.getEventTime();
				Parent.execPushedCmd(getId());
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_OUTSIDE:
				if(flickMainView != null) {
					flickMainView.onTouchEvent(event);
					return true;
				}
				// flickMainViewが無ければキャンセルと同じ扱い
			case MotionEvent.ACTION_CANCEL:
				BarPos = oldBarPos;
				invalidate();
				return true;
				// Any other action is consumed with a redraw and no change of value.
				default:
					invalidate();
					return true;
			}
			// Builds a new flickEQbar linked to this bar when a move comes 300 ms or more after
			// touch-down while the flick view has no child. The overlay starts from oldBarPos at
			// the raw touch point. Earlier moves are swallowed, and every other action, down and
			// up included, goes to the flick view.
			if(flickMainView != null) {
				if (event.getAction() == MotionEvent.ACTION_MOVE && flickMainView.getChildDraw() == null) {
					if((event.getEventTime() - downtime) >= 300) {
						flickEQbar fbar = new flickEQbar(BarPos);
						if(fbar != null) {
							fbar.setLinkView(this);
							flickMainView.setChildDraw(fbar);
							fbar.setBarPos(flickMainView, oldBarPos, event.getRawX(), event.getRawY());
							fbar.downTouchEvent(flickMainView);
						}
					}
					return true;
				} else return flickMainView.onTouchEvent(event);
			}
			else {
				// Without a flick view, only band bars are edited. Up marks the panel changed,
				// while down and move set the value from the touch height and skip the redraw when
				// the value is unchanged.
				if(getId() > 0) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Parent.geqBarsSetChanged(true);
						return true;
					} else {
						double lastPos = BarPos;
						BarPos = calcPos(getId(), event.getX(), event.getY());
						if(BarPos == lastPos) return true;
					}
				}
			}
		} else {
			// Outside direct mode only touch-down is acted on, and a touch never changes the
			// value.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Parent.execPushedCmd(getId());
				break;
				default:
					return true;
			}
		}
		invalidate();
		return true;
	}
 	
	/**
	 * タッチ位置の高さからバー値を計算
	 * @param bar_id_in
	 * @param ix
	 * @param iy
	 * @return
	 */
	private double calcPos(int bar_id_in, float ix, float iy){
		// Maps row 2 to BarMax and row h-19 to BarMin in a straight line, then rounds the offset
		// from BarMin to a whole step and clamps it. For example, with h 200, range -12..12 and a
		// touch at y 60, the offset is (181 - 60) * 24 / 179 ≈ 16.2, which rounds to 16, so the
		// value is 4. ID 0 always yields 0.0.
		double oPos = 0.0;
		if(bar_id_in > 0){
			int oy1 = (int) 0;
			int oy0 = (int) (h - 1);
			oy1 += 2;													// BarMaxの位置
			oy0 -= 18;													// BarMinの位置
			oPos = (BarMax - BarMin) * (oy0 - iy) / (oy0 - oy1) + BarMin;
			oPos -= BarMin;
			oPos = (int)(0.5 + oPos);
			oPos += BarMin;
			oPos = (oPos <= BarMax) ? ((oPos < BarMin) ? BarMin:oPos):BarMax;
		}
		return oPos;
	}
	

/************************************************************************************/
/* onDraw																			*/
/************************************************************************************/
	@Override
	public void onDraw(Canvas canvas) {
		Paint p = mPaint;
		int x0,x1,x2,y0,y1,i,laststop;
		int col_waku,col_showgraff,col_bar,col_light,col_trough,col_input;
		
		w = getWidth();
		h = getHeight();
		
		x0 = 0;
		y0 = 0;
		x1 = w - 1;
		y1 = h - 1;
		
		col_waku = Color.argb(0xff, 32, 32, 32);
		col_showgraff = Color.argb(0xff, 128, 128, 128);
		col_trough = Color.argb(0xff, 92, 92, 92);
		col_bar = Color.argb(0xff, 192, 192, 192);
		col_light = Color.argb(0xff, 232, 232, 232);
		int colFocus = Color.argb(0xa4, 255, 128, 64);


		col_input = (selected) ? col_light:(enable) ? col_bar:col_trough;

		p.setColor(col_waku);
	//////////////////////////////////////////	
	/////////    最下部のライン
		canvas.drawLine(x0, y1, x1 + 1, y1, p);
		// Leaves 18 pixels below the trough for the frequency label drawn at y1 + 14.
		y1 -= 18;
		if(getId() > 0){	// barViewの時
			y0 += 2;
			p.setColor(col_showgraff);
	//////////////////////////////////////////	
	/////////    外枠のライン
			x0 += 8;
			x1 = x0 + 3;
			canvas.drawLine(x0, y0, x0, y1, p);		// 左枠線
			canvas.drawLine(x0, y1, x1, y1, p);		// 下枠線
			canvas.drawLine(x1, y1, x1, y0, p);		// 右枠線
			canvas.drawLine(x1, y0, x0, y0, p);		// 上枠線
			
	//////////////////////////////////////////	
	////////		外枠内部
			x0 += 1;
			y0 += 1;
			
			p.setColor(col_trough);
			r.set(x0, y0, x1, y1);
			canvas.drawRect(r, p);
	//////////////////////////////////////////	
	/////////    目盛線の表示
			x1 += 5;
			x2 = x1 + 5;

			// The knob position divides by BarMax - BarMin, so a band needs a range of at least 1.
			// Values map from BarMin at row y1 to BarMax at row 3.
			int numOfHonsen = (int) (BarMax - BarMin);
			int stopBarMin = (int) BarMin;
			int stopBarMax = (int) BarMax;
			p.setColor(col_showgraff);
			for(i = stopBarMin; i <= stopBarMax; i++) {
				// A tick is drawn at every even whole value; the 0 tick runs to x 26 instead of
				// 21, so it is twice as long.
				if(i % 2 == 0) {
					int StopNow = (int) (((i - BarMin) / (BarMax - BarMin) * numOfHonsen));
					int oNow = y1 - ((y1 - 3) * StopNow / numOfHonsen);
					int x_start = (i != 0) ? x2 : 26;
					canvas.drawLine(x1, oNow, x_start, oNow, p);
				}
			}

	//////////////////////////////////////////	
	///////		周波数の表示
			p.setColor(col_showgraff);
			canvas.drawText(HZ, 1, y1 + 14, p);
		
	//////////////////////////////////////////	
	//////////		バート本体の表示
			int curPos = (int) (((BarPos - BarMin) / (BarMax - BarMin) * numOfHonsen));
			// Example: h 200 leaves y1 at 181, and value 4 in -12..12 gives curPos 16 and row 181
			// - 178 * 16 / 24 = 63 in integer arithmetic.
			int oCurPos = y1 - ((y1 - 3) * curPos / numOfHonsen);

	//////////////////////////////////////////	
	/////////    バート上天井の表示
			x0 = x1 - 14;
			y0 = oCurPos - 4;
			x1 = x2 - 2;
			y1 = oCurPos + 4;

			p.setColor(col_input);
			r.set(x0, y0, x1, y1);
			canvas.drawRect(r, p);
	//////////////////////////////////////////	
	/////////    バートの外枠出力
			p.setColor(col_showgraff);
			canvas.drawLine(x0, y0, x0, y1, p);			// 左枠線
			canvas.drawLine(x0, y1, x1, y1, p);			// 下枠線
			canvas.drawLine(x1, y1, x1, y0, p);			// 右枠線
			canvas.drawLine(x1, y0, x0, y0, p);			// 上枠線

	//////////////////////////////////////////	
	/////////    現在値の目印線表示
			p.setColor(col_trough);
			canvas.drawLine(3, oCurPos, 18, oCurPos, p);
		
	//////////////////////////////////////////	
	/////////    バートのフォーカス表示
			if((!Parent.getDirectOn() || useVbarWaku) && selected) {
				x0 = 1;
				y0 = 1;
				x1 = w - 2;
				y1 = h - 2;
				p.setColor(colFocus);
				canvas.drawLine(x0, y0, x0, y1, p);		// 左枠線
				canvas.drawLine(x0, y1, x1, y1, p);		// 下枠線
				canvas.drawLine(x1, y1, x1, y0, p);		// 右枠線
				canvas.drawLine(x1, y0, x0, y0, p);		// 上枠線
			}
		}else{							// fakeバーの時
			p.setColor(col_showgraff);

	///////////////////////////////////////////
	/////////////目盛ラベルを出力
			x1 -= 10;
			// laststop is the row halfway between 3 and y1, so the 0 label lines up with the 0
			// tick only for a range symmetric about zero. For example, y1 181 gives row 92, which
			// is the 0 tick row for -12..12.
			laststop = (y1 - 3) / 2 + 3;
			canvas.drawText("+", x1, 12, p);
			canvas.drawText("0", x1, laststop + 5, p);
			canvas.drawText("-", x1, y1 - 1, p);
		}
	}
}
