/*
 * Draws a button as one or two lines of bold text on a solid background, with an optional rounded
 * border, and runs a playerCommand with the view's id when a touch is released. The constructors
 * all pass their arguments to sMyTextButton, which measures the strings, fixes the view's width
 * and the text positions, and stores the colours. onDraw then uses those stored values. The pushed
 * flag, set and cleared in onTouchEvent, switches the text to blue and fills the border orange
 * while the button is held.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public class MyTextButton extends CompoundButton
{
	/**
	 * Extra pixels added to the measured width. onDraw leaves them outside the border at the right
	 * edge.
	 */
	private final int SPACE_OFFSET      = 5;
	/**
	 * Indent of the second line. The width measurement adds the same 10 pixels to the second
	 * string so the indented line still fits.
	 */
	private final int LINE2_OFFSET      = 10;
	private final int BORDER_COLOR    =  Color.rgb(60, 60, 60);
	private final int BG_COLOR        =  Color.argb(255, 90, 90, 90);
	
	private Paint mPaint = new Paint();
	private playerCommand Command = null;
	private int width = 0;
	private int LineCnt = 0;
	private String Str1 = null;
	private String Str2 = null;
	private int Xoffset = 0;
	private int Y1 = 0;
	
	private int strColor = 0;
	private int strWakuColor = BORDER_COLOR;
	private int strBgColor   = BG_COLOR;
	
	private boolean WithBorder = false;
	/**
	 * True from ACTION_DOWN until up, cancel or outside. onDraw reads it to pick the pressed
	 * colours.
	 */
	private boolean pushed = false;
	private RectF rOnDraw = null;
	
	//コンストラクタ（デフォルトの背景色・枠なしで呼ばれるメソッド）
	public MyTextButton(Context context, playerCommand cmd, int xOffset, int hMax, int lineCnt, String str1, String str2, int sColor)
	{
		super(context);
		sMyTextButton(context, cmd, xOffset, hMax, lineCnt, str1, str2, sColor, BG_COLOR, BORDER_COLOR, false);
	}
	//コンストラクタ（背景色を変える時の呼ばれるメソッド）
	public MyTextButton(Context context, playerCommand cmd, int xOffset, int hMax, int lineCnt, String str1, String str2,
			int sColor, int sBgColor, int sWakuColor, boolean border)
	{
		super(context);
		//当メソッド内で全てセットする以外、コンストラクタが未処理の為パラメータを設定して飛ばす
		sMyTextButton(context, cmd, xOffset, hMax, lineCnt, str1, str2, sColor, sBgColor, sWakuColor, border);
	}
	//コンストラクタ（デフォルトの背景色で呼ばれるメソッド）
	public MyTextButton(Context context, playerCommand cmd, int xOffset, int hMax, int lineCnt, String str1, String str2, int sColor, boolean border)
	{
		super(context);
		//当メソッド内で全てセットするため、ダミーで飛ばす
		sMyTextButton(context, cmd, xOffset, hMax, lineCnt, str1, str2, sColor, BG_COLOR, BORDER_COLOR, border);
	}
	
	//本当のコンストラクタ
	public void sMyTextButton(Context context, playerCommand cmd, int xOffset, int hMax, int lineCnt, String str1, String str2,
			int sColor, int sBgColor, int sWakuColor, boolean border)
	{
		int w1 = 0;
		int w2 = 0;
		int w  = 0;
		int h1 = 0;
		int h2 = 0;
		int h  = 0;
		
		rOnDraw = new RectF();
		
		// Clamps lineCnt so onDraw never draws a missing string: a null or empty first string
		// draws nothing, and a null or empty second string allows at most one line.
		if( str1 == null ||
				str1.length() <= 0 )
		{
			lineCnt = 0;
		}else{
			if( str2 == null ||
					str2.length() <= 0 )
			{
				if( lineCnt > 1 )
				{
					lineCnt = 1;
				}
			}
		}
		
		// Measured in the bold face that onDraw uses.
		mPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		if( lineCnt > 0 )
		{
			w1 = (int) mPaint.measureText(str1);
		}
		if( lineCnt > 1 )
		{
			w2 = 10 + (int) mPaint.measureText(str2);
		}
		
		// For example, a 60-pixel first line, no second line and xOffset 4 give 60 + 8 + 5 = 73
		// pixels.
		w = (w1 > w2 ? w1 : w2) + (xOffset * 2) + SPACE_OFFSET;
		h1 = (int) (mPaint.descent() - mPaint.ascent());
		if( lineCnt > 1 )
		{
			h2 = 1 + h1;
		}
		h = h1 + h2 ;
		
		strColor = sColor;
		strWakuColor = sWakuColor;
		strBgColor = sBgColor;
		setBackgroundColor(strBgColor);
		setLayoutParams(new LinearLayout.LayoutParams(w, hMax));
		
		Command   = cmd;
		Xoffset   = xOffset;
		LineCnt   = lineCnt;
		Str1      = str1;
		// Baseline of the first line, which centres the text block in hMax. For example, h1 16,
		// ascent -13, one line and hMax 40 give (40 - 16) / 2 + 13 = 25.
		Y1        = ( hMax - h ) / 2 - (int) mPaint.ascent();
		Str2      = str2;
		WithBorder = border;
		width     = w;
	}
	
	public void drawing()
	{
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			pushed = true;
			break;
		// Moves are not tracked, so a release runs the command even if the finger has slid off the
		// view.
		case MotionEvent.ACTION_UP:
			if( pushed ){
				pushed = false;
				if( Command != null )
				{
					Command.exec(getId());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			pushed = false;
			break;
		default:
			break;
		}
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
	
	@Override
	public void onDraw(Canvas canvas) 
	{
		Paint p = mPaint; 
		
		if( WithBorder )
		{
			//角がとれたRectを描く
			rOnDraw.set(1, 1, getWidth() - SPACE_OFFSET, getHeight() - 1);
			if( pushed )
			{
				//Style.STROKE = 枠が線状になる、Style.FILL = 枠が塗りつぶされる
				p.setColor(Color.rgb(255, 128, 0));
				p.setStyle(Paint.Style.FILL);
				canvas.drawRoundRect(rOnDraw, 3, 3, p);
			}
			p.setColor(strWakuColor);
			//Style.STROKE = 枠が線状になる、Style.FILL = 枠が塗りつぶされる
			p.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(rOnDraw, 3, 3, p);
		}
		
        p.setColor(pushed ? Color.rgb(0, 128, 255) : strColor);
        p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        
		if( LineCnt > 0 )
		{
			canvas.drawText(Str1, Xoffset, Y1, p);
		}
		if( LineCnt > 1 )
		{
			// The second baseline is a fixed 13 pixels below Y1, whatever h1 is.
			canvas.drawText(Str2, LINE2_OFFSET + Xoffset, Y1 + 13, p);
		}
	}
	
	public void setStrColor(int color)
	{
		strColor = color;
		invalidate();
	}
	
	public int getViewWidth()
	{
		return( width );
	}
}
