/*
 * A button-like view that draws a rounded frame with a bitmap inset inside it and optional bold
 * label text. Any touch-down runs the playerCommand with the view's id. The size is fixed in the
 * constructor through layout params. The text baseline position is also computed once there from
 * the given height.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public class EQmodeView extends CompoundButton{

	private int TEXT_AREA_OFFSET = 3;
	private int TEXT_SIZE = 14;
	private int WAKU_COLOR = Color.argb(255 , 64, 64, 64);
	private int BG_COLOR = Color.argb(255 , 90, 90, 90);

	private Paint mPaint = new Paint();

	private int X1 = 0;
	private int Y1 = 0;
	private int BackRes = R.drawable.eq_preset_back ;

	private String Str = null;
	private int WakuColor = WAKU_COLOR ;
	private int BgColor = BG_COLOR;

	private playerCommand Command;

	private RectF rf = new RectF();
	private Rect src = new Rect();
	private Rect dst = new Rect();

	public EQmodeView(Context context	,int w , int h , String str , playerCommand pcmd	) {
		super(context);
		EQmodeView2(context , w,h ,str,pcmd, R.drawable.eq_preset_back , BG_COLOR , WAKU_COLOR );
	}
	public EQmodeView(Context context	,int w , int h , String str , playerCommand pcmd	,int BackRes ,int BgColor , int WakuColor) {
		super(context);
		EQmodeView2(context , w,h ,str,pcmd, BackRes , BgColor , WakuColor );
	}

	/**
	 * Shared setup for both constructors; the first constructor passes the class defaults for
	 * background resource and colors.
	 */
	private void EQmodeView2(Context context	,int w , int h , String str , playerCommand pcmd	,int BackRes ,int BgColor , int WakuColor) {
		this.BackRes = BackRes;

		X1 = TEXT_AREA_OFFSET+5 ;
		// Vertically centers a TEXT_SIZE line inside the inset area; for h 40 this gives (40 - 6 -
		// 14) / 2 + 14 + 2 = 26, while X1 is 8.
		Y1 = (h-TEXT_AREA_OFFSET*2 - TEXT_SIZE)/2+TEXT_SIZE + 2;

		Str = str;
		Command = pcmd;
		this.WakuColor = WakuColor;
		this.BgColor = BgColor;
		this.setBackgroundColor(this.BgColor);
		this.setLayoutParams(new LinearLayout.LayoutParams(w,h) );
	}


	public void setText(String str){
		Str = str;
		invalidate();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN fires the command, but returning true consumes all events, so moves and
		// releases never reach other handlers.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Command.exec(getId());
				break;
		}
		this.invalidate();
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		final Paint paint = mPaint;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(WakuColor);
		rf.set(0, 0 ,this.getWidth(), this.getHeight());
		// The frame fills the whole view; the bitmap drawn next covers all but a TEXT_AREA_OFFSET
		// border, which leaves the frame color visible as an outline.
		canvas.drawRoundRect(rf ,5,5,paint);

		dst.left = TEXT_AREA_OFFSET;
		dst.top  = TEXT_AREA_OFFSET;
		dst.right = this.getWidth() - dst.left;
		dst.bottom = this.getHeight() - dst.top;

		src.left = 0;
		src.top  = 0;
		// src takes the bitmap's top-left region with the same size as dst, so the image is
		// cropped to the area rather than stretched.
		src.right = dst.right - dst.left;
		src.bottom = dst.bottom - dst.top;

		// The bitmap is decoded on every draw and recycled right after use, so no image is held
		// between draws.
		Bitmap img = BitmapFactory.decodeResource(getResources(), this.BackRes);
		canvas.drawBitmap(img, src ,dst,null);
		img.recycle();
		
		if(this.Str != null){
			paint.setColor(Color.rgb(255, 255, 255));
			paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// The text is drawn at size 18, though Y1 was computed from TEXT_SIZE 14.
			paint.setTextSize(18f);
			
			canvas.drawText(this.Str,this.X1, this.Y1, paint);
		}
	}
}
