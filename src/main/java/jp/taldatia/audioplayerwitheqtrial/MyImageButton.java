/*
 * Draws a custom button that stretches an image resource across its face. It can add a rounded
 * border, which is filled orange while the button is pressed. Both constructors pass everything to
 * sMyImageButton, which stores the colours, command and image id and sets the layout size. The
 * touch handling keeps a pushed flag, runs the command with the view id on release, and redraws
 * after every event. onDraw reads that flag and decodes the image again on each draw.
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
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

//[class] イメージのあるボタンクラス
//概要	: イメージのあるボタンクラスをオーナードローするクラス
public class MyImageButton extends CompoundButton {
	//定数
	private final int SPACE_OFFSET     = 5;
	private final int BORDER_COLOR     = Color.rgb(60, 60, 60);
    private final int BG_COLOR         = Color.argb(255,90,90,90);

	//変数	
	//ペイントクラス
	private Paint	mPaint		= new Paint();
	//コマンド
	private playerCommand	Command		= null;
	//ボタン用画面イメージID
	private int ImgID					= 0;
	//ボタンサイズ
	private int width					= 0;
	
	//色
	private	int		strWakuColor	= BORDER_COLOR;
	private	int		strBgColor		= BG_COLOR;
	//枠付きか
	private boolean WithBorder		= false;
	//枠押し状態
	private boolean	pushed			= false;
	//onDraw
	private RectF	rOnDraw			= null;
	private Rect	src				= new Rect();
	private	Rect	dst				= new Rect();

	//[メソッド]ボタン初期化
	public MyImageButton(Context context, playerCommand Command, int xoffset, int hmax, int imageID, int sColor, int sBgColor, int sWakuColor, boolean withBorder){
		super(context);
		// This long form takes explicit background and border colours. The shorter constructor
		// below passes BG_COLOR and BORDER_COLOR instead.
		sMyImageButton(context, Command, xoffset, hmax, imageID, sColor, sBgColor, sWakuColor, withBorder);
	}
	public MyImageButton(Context context, playerCommand Command, int xoffset, int hmax, int imageID, int sColor, boolean withBorder){
		super(context);
		sMyImageButton(context, Command, xoffset, hmax, imageID, sColor, BG_COLOR, BORDER_COLOR, withBorder);
	}

	public void sMyImageButton(Context context, playerCommand Command, int xoffset, int hmax, int imageID, int sColor, int sBgColor, int sWakuColor, boolean withBorder){

		rOnDraw = new RectF();
		
		ImgID		= imageID;
		strWakuColor= sWakuColor;
		strBgColor	= sBgColor;
		this.Command	= Command;
		WithBorder	= withBorder;
		
		// A margin of three SPACE_OFFSETs is added, so hmax 40 gives a 55 × 40 button.
		width = hmax + 3 * SPACE_OFFSET;
		//バックグランドを設定
		setBackgroundColor(strBgColor);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, hmax);
		setLayoutParams(llp);
	}
	
	//再描画
	public void drawing(){
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Unlike MyDrawButton, every touch is handled here, because there is no shape check.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			pushed = true;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			// The command runs only when UP follows a DOWN with no CANCEL or OUTSIDE in between,
			// since those clear pushed.
			if(pushed){
				pushed = false;
				//ボタンを離したときにコマンドを実行
				if(Command != null){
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
		return true;
	}
	
	//[メソッド]イメージボタン描画
	//概要　：イメージボタン描画
	//引数　：	(Canvas)canvas	：キャンバス
	//戻り値：	なし
	@Override
	public void onDraw(android.graphics.Canvas canvas) {

		//すでに作成済みのpaintを使い回す。
		Paint paint = mPaint;
		
		if(WithBorder){
			// The border rectangle is inset by SPACE_OFFSET on the left and right and by 1 px at
			// the top and bottom.
			rOnDraw.set(SPACE_OFFSET, 1, getWidth() - SPACE_OFFSET, getHeight() - 1);
			if(pushed){
				//枠の塗りつぶし
				paint.setColor(Color.rgb(255, 128, 0));
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRoundRect(rOnDraw, 3, 3, paint);
			}
		}
		
		{
			// The bitmap is decoded from resources on every draw and recycled once drawn, so no
			// bitmap is kept between frames.
			Bitmap	img = BitmapFactory.decodeResource(this.getResources(), ImgID);
			if(img != null){

				int	ww, hh;
				int	w = img.getWidth(), h = img.getHeight();
				if(w > 0 && h > 0){
					src.left	= 0;
					src.top		= 0;
					src.right	= w;
					src.bottom	= h;
	
					// The whole image is scaled into a box SPACE_OFFSET in from each side and 1 px
					// short of the bottom. For a 55 × 40 view, the box runs from x 5 to 50 and
					// from y 0 to 39.
					ww = getWidth() - 2 * SPACE_OFFSET;
					hh = getHeight() - 1;
					dst.left	= SPACE_OFFSET;
					dst.top		= 0;
					dst.right	= dst.left + ww;
					dst.bottom	= dst.top  + hh;
	
					canvas.drawBitmap(img, src, dst, null);
				}
				img.recycle();
			}
		}

		// The border is stroked after the image so that it stays visible over the image's edges.
		if(WithBorder){
			//枠の描画
			paint.setColor(strWakuColor);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(rOnDraw, 3, 3, paint);
		}
	}

	//[メソッド]ボタンサイズ取得
	public int getViewWidth(){
		return width;
	}

}
