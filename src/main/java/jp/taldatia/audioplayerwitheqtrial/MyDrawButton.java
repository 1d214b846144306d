/*
 * Draws a custom button as a left- or right-pointing triangle outline, with an optional rounded
 * border, on a plain background. Touch handling sets a pushed flag on press and runs the given
 * command, passing the view id, when the finger lifts. onDraw reads that flag to choose the
 * colours. The reused Paint, rectangle and 12-float point array let onDraw draw without
 * allocating. Buttons with SHAPE_NONE draw only their background and ignore presses.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

//[class] ボタンクラス
//概要	: ボタンクラスをオーナードローするクラス
public class MyDrawButton extends CompoundButton {
	//定数
	public static final int SHAPE_NONE			= 0;
	public static final int SHAPE_TRIANGLE_RIGHT= 1;
	public static final int SHAPE_TRIANGLE_LEFT	= 2;
	/**
	 * SPACE_OFFSET is added to the layout width and left uncovered at the right edge.
	 * OFFSET_OFFSET insets the triangle from the left, top and bottom.
	 */
	private final int SPACE_OFFSET			= 10;
	private final int OFFSET_OFFSET			= 8;
	private final int BORDER_COLOR			= Color.rgb(60, 60, 60);

	//変数	
	//ペイントクラス
	private Paint mPaint = new Paint();
	//コマンド
	private playerCommand	Command			= null;
	//ボタンサイズ
	private int 	width			= 0;
	
	//図形形状
	private	int		Shape			= SHAPE_NONE;
	//色
	private int		SbgColor		= 0;
	private	int		SwakuColor		= BORDER_COLOR;
	//枠付きか
	private boolean WithBorder		= false;
	//枠押し状態
	private boolean	pushed			= false;
	//onDraw
	private RectF	rOnDraw			= null;
	/**
	 * Holds 12 floats, which drawLines reads as 3 segments of x0,y0,x1,y1 each: one per side of
	 * the triangle.
	 */
	private float	pts[]			= null;
	private	int		SColor			= 0;

	//[メソッド]ボタン初期化
	//ボタン定義
	public MyDrawButton(Context context, playerCommand Command, int hmax, int shape, int sColor, int sBgColor, int sWakuColor, boolean withBorder){
		super(context);


		rOnDraw = new RectF();
		pts = new float[12];

		Shape		= shape;
		this.Command	= Command;
		SColor	= sColor;
		SbgColor	= sBgColor;
		SwakuColor	= sWakuColor;
		WithBorder	= withBorder;

		// The width is computed from hmax before the clamp below. So hmax 0 gives a width of 10
		// but a height of 5, while hmax 40 gives a 50 × 40 button.
		width = hmax + SPACE_OFFSET;

		if(hmax <= 0){
			hmax = 5;
		}
		//バックグランドを設定
		setBackgroundColor(SbgColor);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, hmax);
		setLayoutParams(llp);
	}

	//再描画
	public void drawing(){
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Shapeless buttons skip all state changes but still return true, so they consume touches
		// without reacting.
		if(Shape != SHAPE_NONE){
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				pushed = true;
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				if(pushed){
					pushed = false;
					//ボタンを離したときにコマンドを実行
					if(Command != null){
						// The command runs only on an UP that follows a DOWN. A CANCEL or OUTSIDE
						// event in between clears pushed and suppresses it.
						Command.exec(this.getId());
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
		}
		return true;
	}
	
	//[メソッド]ボタン描画
	//概要　：ボタン描画
	//引数　：	(Canvas)canvas	：キャンバス
	//戻り値：	なし
	@Override
	public void onDraw(android.graphics.Canvas canvas) {
		int dcol;
		//すでに作成済みのpaintを使い回す。
		Paint paint = mPaint;
		
		if(WithBorder && Shape != SHAPE_NONE){
			// The border stops SPACE_OFFSET short of the right edge and 1 px inside the other
			// edges. When pushed, it is filled orange before the outline is stroked over the fill.
			rOnDraw.set(1, 1, getWidth() - SPACE_OFFSET, getHeight() - 1);
			if(pushed){
				//枠の塗りつぶし
				paint.setColor(Color.rgb(255, 128, 0));
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRoundRect(rOnDraw, 3, 3, paint);
			}
			//枠の描画
			paint.setColor(SwakuColor);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(rOnDraw, 3, 3, paint);
		}
		if(pushed){
			dcol = Color.rgb(0, 128, 255);
		}else{
			dcol = SColor;
		}
		paint.setColor(dcol);

		int w,h;
		switch(Shape){
		case SHAPE_TRIANGLE_RIGHT:
			// For a 60 × 40 view: w = 60 − 16 − 10 − 1 = 33 and h = 40 − 16 = 24. The start point
			// is (9, 8), the tip is (42, 20) and the lower corner is (9, 32).
			w = getWidth() - 2 * OFFSET_OFFSET - SPACE_OFFSET - 1;
			h = getHeight() - 2 * OFFSET_OFFSET;
			int i = 0;
			if(pts != null){
				pts[i] =  1 + OFFSET_OFFSET;
				pts[i + 1] = OFFSET_OFFSET;
				i += 2;

				// Each vertex is written twice because it ends one segment and starts the next
				// one.
				pts[i] = pts[0] + w;
				pts[i + 1] = pts[1] + h/2;
				i += 2;
				pts[i] = pts[0] + w;
				pts[i + 1] = pts[1] + h/2;
				i += 2;

				pts[i] = pts[0];
				pts[i + 1] = pts[1] + h;
				i += 2;
				pts[i] = pts[0];
				pts[i + 1] = pts[1] + h;
				i += 2;

				pts[i] = pts[0];
				pts[i + 1] = pts[1];
				i += 2;

				paint.setStyle(Paint.Style.FILL);
				// Only the outline is drawn, as three separate lines through the points computed
				// above.
				canvas.drawLines(pts, paint);
			}
			break;
		case SHAPE_TRIANGLE_LEFT:
			w = getWidth() - 2 * OFFSET_OFFSET - SPACE_OFFSET - 1;
			h = getHeight() - 2 * OFFSET_OFFSET;
			int j = 0;
			if(pts != null){
				// This mirrors the right triangle. With the same 60 × 40 view, the flat side is at
				// x = 40 and the tip is at x = 7.
				pts[j] = w + OFFSET_OFFSET - 1;
				pts[j + 1] = OFFSET_OFFSET;
				j += 2;

				pts[j] = pts[0] - w;
				pts[j + 1] = pts[1] + h/2;
				j += 2;
				pts[j] = pts[0] - w;
				pts[j + 1] = pts[1] + h/2;
				j += 2;

				pts[j] = pts[0];
				pts[j + 1] = pts[1] + h;
				j += 2;
				pts[j] = pts[0];
				pts[j + 1] = pts[1] + h;
				j += 2;

				pts[j] = pts[0];
				pts[j + 1] = pts[1];
				j += 2;

				paint.setStyle(Paint.Style.FILL);
				canvas.drawLines(pts, paint);
			}
			break;
		default:
			break;
		}
	}

	//[メソッド]ボタンサイズ取得
	public int getViewWidth(){
		return width;
	}
}
