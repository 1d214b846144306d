/*
 * Draws a pop-up slider over a myDrawView and turns vertical drags on it into whole-step values
 * for a linked GEQvbarView. setLinkView copies the bar's range, value and label. On a touch-down
 * the host is shown and the value saved. Each move maps the finger's y through calcPos to a
 * snapped value that is pushed to the bar, and up or cancel hides the host and detaches this
 * drawer. childOnDraw recomputes the layout fields that calcPos reads, so the mapping follows the
 * last frame drawn. setBarPos with a nonzero screen y arms a one-time table of bands that calcPos
 * uses for the first moves.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

public class flickEQbar extends childDrawView {
	// EQvbarViewと連動して動作する

	private GEQvbarView vbar = null;
	/**
	 * Reused for every rectangle, so childOnDraw allocates none.
	 */
	private Rect r = new Rect();

	/**
	 * Defaults only; setLinkView replaces both with the linked bar's range.
	 */
	private double BarMin = 12.0;
	private double BarMax = 12.0;
	/**
	 * Current value, treated by calcPos and childOnDraw as a whole number of steps above BarMin.
	 */
	private double BarPos = 0;
	/**
	 * Lowest linear value seen while the band table is active; calcPos keeps the bands only while
	 * the mapped value does not rise above it.
	 */
	private double beforeBarPos;
	/**
	 * Value given at construction. It is drawn as a thicker tick and picks the knob line color,
	 * and setLinkView never changes it.
	 */
	private double BarPosDef = 0;

	/**
	 * Host size and panel layout, all recomputed by childOnDraw each frame; xs..xb is the panel's
	 * horizontal span and ys..yb its vertical one.
	 */
	private int w = 0;
	private int h = 0;
	private int wmax = 0;
	private int hmax = 0;
	private int xs = 0;
	private int ys = 0;
	private int xb = 100;
	private int yb = 100;

	/**
	 * Groove and tick sizes; childOnDraw replaces these starting values.
	 */
	private int valleywidth = 3;
	private int mesurewidth = 5;
	private final int mesureoffset = mesurewidth;
	private int valleyoffset = 8;
	private int barWidth = 16;
	private int barHeight = 8;
	/**
	 * Label drawn under the scale, copied from the linked bar.
	 */
	private String HZ;
	
	private Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

	/**
	 * Value held when the touch began; CANCEL or OUTSIDE restores it.
	 */
	private double oldBarPos;
	
	/**
	 * Screen y recorded by setBarPos; zero means no band table is pending, and calcPos clears it
	 * after one use.
	 */
	private double ScreenY = 0;
	private int chouseiCnt = 0;
	/**
	 * Bands of y for the values from BarMin up to the value at arming; chouseiCnt counts the bands
	 * still in use.
	 */
	private calcChousei[] chouseis = null;

	public flickEQbar(double barPos) {
		BarPos = barPos;
		BarPosDef = barPos;
		oldBarPos = barPos;
	}

	@Override
	public void setLinkView(View lv) {
		// The cast requires a GEQvbarView; a null view leaves every field as it was.
		vbar = (GEQvbarView)lv;
		if (vbar != null) {
			BarPos = vbar.getValue();
			BarMin = vbar.BarMin;
			BarMax = vbar.BarMax;
			HZ = vbar.HZ;
			beforeBarPos = oldBarPos = BarPos;
			// Leaving beforeBarPos at BarMax makes the first band check in calcPos pass, since
			// calc2Pos never returns more than BarMax.
			beforeBarPos = BarMax;
		}
	}

	/**
	 * Sets the value here and on the bar and records sy to arm the band table for the next move;
	 * vbar must already be linked, and sx is not read.
	 */
	public void setBarPos(myDrawView imyDV, double barPos, double sx, double sy) {
		BarPos = barPos;
		oldBarPos = BarPos;
		vbar.setValue(BarPos);
		ScreenY = sy;
		if (imyDV != null)
			imyDV.invalidate();
	}

	private void imyDVvisible(myDrawView imyDV, boolean enable) {
		if (imyDV != null) {
			imyDV.setEnableFlags(enable);
			imyDV.setVisibility(enable?View.VISIBLE:View.INVISIBLE);
		}
	}

	/**
	 * Shows and enables the host, saves the value for a later cancel, and tells the bar a press
	 * started and to show its frame.
	 */
	public void downTouchEvent(myDrawView imyDV) {
		if (!imyDV.isFocused())
			imyDV.requestFocus();

		imyDVvisible(imyDV, true);

		oldBarPos = BarPos;
		vbar.pushedCmd();
		vbar.setUseVbarWaku(true);

		imyDV.invalidate();
	}

	/**
	 * DOWN shows the overlay. MOVE writes the value only when the snapped step changes. UP
	 * commits. CANCEL or OUTSIDE restores the value held at DOWN. UP, CANCEL and OUTSIDE all
	 * switch the bar's frame off and detach this child from the view.
	 */
	@Override
	public boolean childOnTouchEvent(myDrawView imyDV, MotionEvent event) {

		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downTouchEvent(imyDV);
			return true;
		case MotionEvent.ACTION_UP:
			vbar.setChanged();
			imyDVvisible(imyDV, false);
			vbar.setUseVbarWaku(false);
			imyDV.setChildDraw(null);
			return true;
		case MotionEvent.ACTION_MOVE:
			double lastPos = BarPos;
			BarPos = calcPos(imyDV, event.getX(), event.getY());
			// An unchanged snapped value returns at once, skipping both the bar update and the
			// redraw.
			if (BarPos != lastPos) {
				vbar.setValue(BarPos);
			} else
				return true;
			break;
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			vbar.setValue(oldBarPos);
			imyDVvisible(imyDV, false);
			vbar.setUseVbarWaku(false);
			imyDV.setChildDraw(null);
			break;
		}
		imyDV.invalidate();
		return true;
	}
	
	private class calcChousei {
		int posNum;
		double maxY;
		double minY;
	}
	
	/**
	 * Maps a touch to a value, normally through calc2Pos. When setBarPos armed a screen y above
	 * the knob, the span from the scale bottom up to that y is split into equal bands, one per
	 * value from BarMin to the current value, so the finger starts on the current value. The bands
	 * are dropped when the finger moves up, leaves them, or comes within two steps of the linear
	 * value.
	 */
	private double calcPos(myDrawView imyDV, float ix, float iy) {
		// Matches the top of the drawn scale, which childOnDraw moves down one pixel after framing
		// the groove.
		int y1 = ys + barHeight / 2 + 2 + 1;
		int y2 = yb - 18;
		
		final int ORIGINAL_YPX = 40;
		if (ScreenY != 0) {
			final int[] v = new int[2];
			if (v != null) {
				int curPos = (int)(BarPos - BarMin);
				double curPosDouble = y2 - (y2 - y1) * curPos / (BarMax - BarMin);
				v[0] = v[1] = 0;
				imyDV.getLocationOnScreen(v);
				v[1] += (int)curPosDouble;
				int sa = v[1] - (int)ScreenY;
				// A positive sa means the armed screen y lies above the knob; only then are bands
				// built.
				if (sa > 0) {
					int n = (int)(BarPos - BarMin + 1);
					if (n > 0) {
						chouseis = new calcChousei[n];
						chouseiCnt = 0;
						if (chouseis != null) {
							// curPosDouble becomes the armed point's y in view coordinates.
							curPosDouble -= sa;
							// 一目盛りあたりの高さ
							double y3 = (y2 - curPosDouble) / (BarPos - BarMin + 1);
							// With y2 = 220, the armed point at 90 and value 0 on a -12..12 scale,
							// n is 13 and each band is 10 px high, so bands run from -12 at
							// 210..220 up to 0 at 90..100.
							curPosDouble = y2;
							for(int cc = 0; cc < n ; cc++) {
								chouseis[chouseiCnt] = new calcChousei();
								if (chouseis[chouseiCnt] != null) {
									chouseis[chouseiCnt].posNum = (int)(BarMin + cc);
									chouseis[chouseiCnt].maxY = curPosDouble;
									curPosDouble -= y3;
									chouseis[chouseiCnt].minY = curPosDouble;
									chouseiCnt++;
								}
							}
						}
					}
				}
				// Cleared even when no bands were built, so setup is tried once per setBarPos.
				ScreenY = 0;
			}
		}
		iy += ORIGINAL_YPX;

		if (chouseiCnt > 0) {
			double oPos;
			double p = calc2Pos(ix, iy, y1, y2);
			// A linear value above the lowest seen so far means the finger moved up, which skips
			// to dropping the bands.
			if (p <= beforeBarPos) {
				beforeBarPos = p;
				// Searches from the top band down. A hit below the top band removes the top one,
				// and at one or no bands left the table is discarded.
				for(int cLp = chouseiCnt-1; cLp >= 0; cLp--) {
					if (chouseis[cLp].minY <= iy && chouseis[cLp].maxY > iy) {
						oPos = chouseis[cLp].posNum;
						if (cLp < chouseiCnt-1) {
							chouseiCnt--;
							if (chouseiCnt <= 1) {
								chouseiCnt = 0;
								chouseis = null;
							}
						}
						p -= oPos;
						// The band value wins while it is more than two steps from the linear
						// value: linear -3 against band 0 returns 0, while linear -2 gives up the
						// bands and returns -2.
						if (p * p > 2*2) {
							return oPos;
						} else {
							break;
						}
					}
				}
			}
			// Reached when the finger moved up, hit no band, or came close to the linear value.
			chouseiCnt = 0;
			chouseis = null;
		}
		return calc2Pos(ix, iy, y1, y2);
	}

	/**
	 * Linear map with y2 giving BarMin and y1 giving BarMax, rounded to the nearest step and
	 * clamped; on a -12..12 scale with y1 = 20 and y2 = 220, iy = 125 is 11.4 steps above BarMin,
	 * rounded to 11, so -1.
	 */
	private double calc2Pos(float ix, float iy, float y1, float y2) {
		final double oPos = (BarMax - BarMin) * (y2 - iy) / (y2 - y1) + BarMin;
		double dPos = oPos - BarMin;
		// Below the scale the offset is negative and truncates toward zero, and the clamp then
		// sets BarMin.
		dPos = (int)(0.5 + dPos);
		dPos = dPos + BarMin;
		if (dPos > BarMax)
			dPos = BarMax;
		else
		if (dPos < BarMin)
			dPos = BarMin;
		
		return dPos;
	}

	/**
	 * Lays out the panel over this bar's column and paints, in order, background and frame,
	 * groove, ticks, default tick, label and knob; ys, yb and barHeight set here feed calcPos.
	 */
	@Override
	public void childOnDraw(myDrawView imyDV, Canvas canvas) {
		Paint paint = imyDV.mPaint;

		w = imyDV.getWidth();
		h = imyDV.getHeight();
		final int ww = w - 1;
		final int wh = h - 1;
		final int lightc = Color.argb(255, 128,  128,  128);
		final int valleyc = Color.argb(255, 92,  92,  92);
		final int backfill = Color.argb(164, 64, 64, 64);
		final int selectedc = Color.argb(164, 255, 128, 64);
		final int selected2c = Color.argb(255, 232, 232, 232);
		final int mesureOldColor = Color.rgb(32, 128, 192);
		final int mesureCenterColor = Color.rgb(192, 192, 32);

		// With an 800x480 host, bw is 480, hmax is capped at 470, ys is 5, yb is 475 and the panel
		// is 160 wide.
		final int bw = (w < h)?w:h;
		hmax = bw;
		if (hmax > (h-10)) hmax = h - 10;
		ys = (h - hmax) / 2;
		yb = ys + hmax;
		wmax = bw / 3;
		valleywidth = 5;
		valleyoffset = (wmax - valleywidth) / 2;
		mesurewidth = (valleyoffset - 5 - 4) / 3;

		barWidth = wmax - valleywidth * 4;
		barHeight = 16;
		
		// Centers the panel on this bar's slot among SbarIDMin..SbarIDMax: 8 slots on 800 px with
		// id 2 give a slot width of 100, a center of 250 and xs of 170, and the clamps keep the
		// panel inside the view.
		float wr = w / (float)(vbar.Parent.SbarIDMax - vbar.Parent.SbarIDMin + 1);
		xs = (int)(wr * (vbar.getId() - vbar.Parent.SbarIDMin + 0.5));
		xs = xs - wmax/2;
		if (xs < 0) {
			xs = 0;
		}
		xb = xs + wmax;
		if (xb >= w) {
			xb = w - 1;
			xs = xb - wmax;
		}
		
		int x1 = xs;
		int x2 = xb;
		int y1 = ys;
		int y2 = yb;
		paint.setColor(backfill);	// 背景
		r.set(x1,y1, x2,y2);
		canvas.drawRect(r, paint);

		paint.setColor(selectedc);	// 外枠
		canvas.drawLine(x1, y1, x1, y2, paint);
		canvas.drawLine(x1, y2, x2, y2, paint);
		canvas.drawLine(x2, y2, x2, y1, paint);
		canvas.drawLine(x2, y1, x1, y1, paint);
		final int inputc = selected2c;
		float w1;
		
		y1 = ys + barHeight / 2 + 2;
		y2 = yb - 18;
		paint.setColor(lightc);        // 枠
		x1 += valleyoffset;
		x2 = x1 + valleywidth;
		canvas.drawLine(x1, y1, x1, y2, paint);
		canvas.drawLine(x1, y2, x2, y2, paint);
		canvas.drawLine(x2, y2, x2, y1, paint);
		canvas.drawLine(x2, y1, x1, y1, paint);
		// The groove fill starts one pixel inside its frame, and y1 keeps this +1, so the scale
		// starts at the same y1 calcPos uses.
		x1++;
		y1++;
		paint.setColor(valleyc);	// 背景
		r.set(x1,y1, x2,y2);
		canvas.drawRect(r, paint);

		// Tick columns: x3..x4 right of the groove and x5..x6 mirrored on the left.
		int x3 = x2 + 5;
		int x4 = x3 + mesurewidth;
		int x5 = x1 - 5;
		int x6 = x5 - mesurewidth;
		int curPos;
		int y3;
		
		paint.setColor(lightc);		// 目盛り描画
		int allKugiri = (int)(BarMax - BarMin);
		final int miny = (int)BarMin;
		final int maxy = (int)BarMax;
		
		for(int r=miny;r<=maxy;r++) {
			oneMesureDraw(r, x3, x4, x5, x6, y1, y2, allKugiri, canvas, paint);
		}

		paint.setColor(mesureOldColor);	// 目盛り描画
		// The host's shared Paint has its stroke width saved and restored around each thick line
		// so later drawing is unaffected.
		w1 = paint.getStrokeWidth();
		paint.setStrokeWidth(2.0f);
		oneMesureDraw((int)BarPosDef, x3, x4, x5, x6, y1, y2, allKugiri, canvas, paint);
		paint.setStrokeWidth(w1);
		// HZ描画
		paint.setColor(lightc);
		paint.setTypeface(tf);
		canvas.drawText(HZ, x3-15, y2+14, paint);
		// allKugiri is the whole-step count of the range, so curPos is BarPos's step count above
		// BarMin and y3 its y on the scale.
		curPos = (int)((BarPos - BarMin) / (BarMax - BarMin) * allKugiri);
		y3 = y2 - (y2 - y1) * curPos / allKugiri;

		x1 = (xs + xb - barWidth) / 2;
		y1 = y3 - barHeight / 2;
		x2 = (xs + xb + barWidth) / 2;
		y2 = y3 + barHeight / 2;
		paint.setColor(inputc);	// 背景
		r.set(x1,y1, x2,y2);
		canvas.drawRect(r, paint);
		paint.setColor(lightc);	// 枠
		canvas.drawLine(x1, y1, x1, y2, paint);
		canvas.drawLine(x1, y2, x2, y2, paint);
		canvas.drawLine(x2, y2, x2, y1, paint);
		canvas.drawLine(x2, y1, x1, y1, paint);
		if (BarPos == BarPosDef)
			paint.setColor(mesureOldColor);	// デフォルトと同じ状態
		else
			paint.setColor(mesureCenterColor);
		w1 = paint.getStrokeWidth();
		paint.setStrokeWidth(3.0f);
		canvas.drawLine(x1+2,y3, x2-2,y3,paint);
		paint.setStrokeWidth(w1);
	}

	/**
	 * Draws the tick for value r on both sides of the groove: zero longest, other even values
	 * medium, odd values shortest; on -12..12, 0 extends two extra tick widths, 4 one and 3 none.
	 */
	private void oneMesureDraw(final int r, final int x3
			, final int x4
			, final int x5
			, final int x6
			, final int y1
			, final int y2
			, final int allKugiri
			, final Canvas canvas
			, final Paint paint) {
		final int curPos = (int)((r - BarMin) / (BarMax - BarMin) * allKugiri);
		final int y3 = y2 - (y2 - y1) * curPos / allKugiri;
		if (r != 0) {
			if (r % 2 == 0) {
				canvas.drawLine(x3,y3, x4+mesurewidth,y3,paint);
				canvas.drawLine(x5,y3, x6-mesurewidth,y3, paint);
			} else {
				canvas.drawLine(x3,y3, x4,y3,paint);
				canvas.drawLine(x5,y3, x6,y3, paint);
			}
		} else {
			canvas.drawLine(x3,y3, x4+mesurewidth*2,y3,paint);
			canvas.drawLine(x5,y3, x6-mesurewidth*2,y3, paint);
		}
	}
}
