/*
 * Shows a player control panel as one custom view: a board image as background, with eight
 * fixed-position bitmap buttons described by pbvButton entries in btns. On touch, calcBtnArrayNum
 * turns a point into a button index using widened hit areas. Push buttons show their down image
 * from press to release and fire on release over the same button. Switch buttons step through
 * their images and fire at once on press. Each action goes to playerCommand.exec with the button's
 * id. Redraws are posted through the Handler and limited to one button's rectangle, and onDraw
 * decodes each button bitmap again on every pass.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class PlayBtnView extends View
{
	//定数宣言 ---------------------------------------------------
	public static final int PLAYER_SERVICE_START       = 1000;
	public static final int PLAYER_SERVICE_PAUSE       = 1001;
	public static final int PLAYER_SERVICE_UNPAUSE     = 1002;
	public static final int PLAYER_SERVICE_STOP        = 1003;
	public static final int PLAYER_BEFORE              = 1004;
	public static final int PLAYER_NEXT                = 1005;
	public static final int PLAYER_FINISH              = 1006;
	public static final int OPT_SHUFFLE                = 1007;
	public static final int OPT_AUTO_NEXT              = 1008;
	public static final int OPT_VOLUME                 = 1009;
	public static final int OPT_LIST                   = 1010;
	
	public static final int PLAYER_BTN_START_PAUSE     = 0;
	public static final int PLAYER_BTN_BEFORE          = 1;
	public static final int PLAYER_BTN_NEXT            = 2;
	public static final int PLAYER_BTN_VOLUME          = 3;
	public static final int PLAYER_BTN_FINISH          = 4;
	public static final int PLAYER_BTN_SHUFFLE         = 5;
	public static final int PLAYER_BTN_AUTO_NEXT       = 6;
	public static final int PLAYER_BTN_LIST            = 7;
	public static final int PLAYER_BTN_CNT             = 8;

	/**
	 * Hit-area margins in pixels, used only by calcBtnArrayNum to widen the small buttons.
	 */
	private final int SIKIICHI_H     = 8;
	private final int SIKIICHI_V     = 15;
	private final int SIKIICHI_V2    = 5;
	private final int RES_UP_NUM     = 0;
	private final int RES_DN_NUM     = 1;
	
	/**
	 * curNum indexes res: push buttons use 0 for up and 1 for down, and switches cycle from 0 to
	 * resCnt - 1. x, y, width and height are view pixels used for hit testing and redraw
	 * rectangles.
	 */
	class pbvButton
	{
		public int id;
		public boolean enable;
		public boolean usePushing;
		public boolean asSwitch;
		public int curNum;
		public int resCnt;
		public int[] res;
		public int x;
		public int y;
		public int width;
		public int height;
	}
	
	/**
	 * Indexed by the PLAYER_BTN_* constants, from 0 to PLAYER_BTN_CNT - 1.
	 */
	private pbvButton[] btns = new pbvButton[PLAYER_BTN_CNT];
	
	
	private Handler handler = null;
	private View view = null;
	private playerCommand plycmd = null;
	
	private int w = 0;
	private int h = 0;
	private boolean paidVersion = false;
	
	private boolean enable   = true;
	private boolean selected = false;
	
	/**
	 * Index of the push button being held, or -1 when none is held.
	 */
	private int pushingBtnNum = -1;
	private Bitmap BGimg = null;
	private Rect src = new Rect();
	private Rect dst = new Rect();
	
	//コンストラクタ -----------------------
	public PlayBtnView(Context context, Handler handl,
			int width, int height, playerCommand pcmd, boolean paid, boolean shuffleOn, int AutoNextStatus)
	{
		super(context);
		
		view = this;
		
		this.handler = handl;
		this.w = width;
		this.h = height;
		this.plycmd = pcmd;
		this.paidVersion = paid;
		this.enable = true;
		this.selected = false;
		
		Bitmap img =
				BitmapFactory.decodeResource(getResources(), R.drawable.play_board);
		if( img != null )
		{
			// Clamps the crop to the board image, so Bitmap.createBitmap stays within the source.
			if( w > img.getWidth() )
			{
				w = img.getWidth();
			}
			if( h > img.getHeight() )
			{
				h = img.getHeight();
			}
			
			if( w > 0 &&
					h > 0 )
			{
				BGimg = Bitmap.createBitmap(img, 0, 0, w, h);
				if( BGimg != null )
				{
					BitmapDrawable bdm = new BitmapDrawable(BGimg);
					if( bdm != null )
					{
						setBackgroundDrawable( bdm );
					}
				}
			}
			// A crop of the whole bitmap is the source itself, which the background still draws.
			if( BGimg != img )
			{
				img.recycle();
			}
		}

		PlayBtnInit(shuffleOn, AutoNextStatus);
		
		// The layout uses the requested size, not the clamped one; the background drawable is
		// sized to the view's bounds.
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		
		setEnableFlags(this.enable);
	}

	private void PlayBtnInit(boolean shuffleOn, int AutoNextStatus)
	{
		// Each entry starts disabled with no images, so a button appears and takes touches only
		// when set up below.
		for( int i = 0; i < PLAYER_BTN_CNT; i++ )
		{
			btns[i] = new pbvButton();
			btns[i].enable = false;
			btns[i].usePushing = false;
			btns[i].asSwitch = false;
			btns[i].curNum = 0;
			btns[i].resCnt = 0;
			btns[i].res = null;
		}
		
		btns[PLAYER_BTN_START_PAUSE].id = PLAYER_SERVICE_START;
		btns[PLAYER_BTN_START_PAUSE].enable = true;
		btns[PLAYER_BTN_START_PAUSE].usePushing = true;
		btns[PLAYER_BTN_START_PAUSE].resCnt = 2;
		btns[PLAYER_BTN_START_PAUSE].res = new int[2];
		btns[PLAYER_BTN_START_PAUSE].res[RES_UP_NUM] = R.drawable.btn_play_blue2;
		btns[PLAYER_BTN_START_PAUSE].res[RES_DN_NUM] = R.drawable.btn_play_orange;
		btns[PLAYER_BTN_START_PAUSE].x = 105;
		btns[PLAYER_BTN_START_PAUSE].y = 23;
		btns[PLAYER_BTN_START_PAUSE].width = 76;
		btns[PLAYER_BTN_START_PAUSE].height = 77;
		
		btns[PLAYER_BTN_BEFORE].id = PLAYER_BEFORE;
		btns[PLAYER_BTN_BEFORE].enable = true;
		btns[PLAYER_BTN_BEFORE].usePushing = true;
		btns[PLAYER_BTN_BEFORE].resCnt = 2;
		btns[PLAYER_BTN_BEFORE].res = new int[2];
		btns[PLAYER_BTN_BEFORE].res[RES_UP_NUM] = R.drawable.play_previous;
		btns[PLAYER_BTN_BEFORE].res[RES_DN_NUM] = R.drawable.play_previous_d;
		btns[PLAYER_BTN_BEFORE].x = 36;
		btns[PLAYER_BTN_BEFORE].y = 33;
		btns[PLAYER_BTN_BEFORE].width = 76;
		btns[PLAYER_BTN_BEFORE].height = 45;
		
		btns[PLAYER_BTN_NEXT].id = PLAYER_NEXT;
		btns[PLAYER_BTN_NEXT].enable = true;
		btns[PLAYER_BTN_NEXT].usePushing = true;
		btns[PLAYER_BTN_NEXT].resCnt = 2;
		btns[PLAYER_BTN_NEXT].res = new int[2];
		btns[PLAYER_BTN_NEXT].res[RES_UP_NUM] = R.drawable.play_next;
		btns[PLAYER_BTN_NEXT].res[RES_DN_NUM] = R.drawable.play_next_d;
		btns[PLAYER_BTN_NEXT].x = 174;
		btns[PLAYER_BTN_NEXT].y = 33;
		btns[PLAYER_BTN_NEXT].width = 76;
		btns[PLAYER_BTN_NEXT].height = 45;
		
		btns[PLAYER_BTN_LIST].id = OPT_LIST;
		// The list and auto-next buttons are enabled only when paid is true.
		btns[PLAYER_BTN_LIST].enable = paidVersion;
		btns[PLAYER_BTN_LIST].resCnt = 1;
		btns[PLAYER_BTN_LIST].res = new int[1];
		btns[PLAYER_BTN_LIST].res[RES_UP_NUM] = R.drawable.opt_list;
		btns[PLAYER_BTN_LIST].x = 8;
		btns[PLAYER_BTN_LIST].y = 41;
		btns[PLAYER_BTN_LIST].width = 19;
		btns[PLAYER_BTN_LIST].height = 17;
		
		btns[PLAYER_BTN_VOLUME].id = OPT_VOLUME;
		btns[PLAYER_BTN_VOLUME].enable = true;
		btns[PLAYER_BTN_VOLUME].resCnt = 1;
		btns[PLAYER_BTN_VOLUME].res = new int[1];
		btns[PLAYER_BTN_VOLUME].res[RES_UP_NUM] = R.drawable.opt_volume;
		btns[PLAYER_BTN_VOLUME].x = 260;
		btns[PLAYER_BTN_VOLUME].y = 40;
		btns[PLAYER_BTN_VOLUME].width = 21;
		btns[PLAYER_BTN_VOLUME].height = 17;
		
		btns[PLAYER_BTN_FINISH].id = PLAYER_FINISH;
		btns[PLAYER_BTN_FINISH].enable = true;
		btns[PLAYER_BTN_FINISH].resCnt = 1;
		btns[PLAYER_BTN_FINISH].res = new int[1];
		btns[PLAYER_BTN_FINISH].res[RES_UP_NUM] = R.drawable.opt_exit;
		btns[PLAYER_BTN_FINISH].x = 290;
		btns[PLAYER_BTN_FINISH].y = 40;
		btns[PLAYER_BTN_FINISH].width = 18;
		btns[PLAYER_BTN_FINISH].height = 18;
		
		btns[PLAYER_BTN_SHUFFLE].id = OPT_SHUFFLE;
		btns[PLAYER_BTN_SHUFFLE].enable = true;
		btns[PLAYER_BTN_SHUFFLE].asSwitch = true;
		btns[PLAYER_BTN_SHUFFLE].curNum = shuffleOn ? 1 : 0;
		btns[PLAYER_BTN_SHUFFLE].resCnt = 2;
		btns[PLAYER_BTN_SHUFFLE].res = new int[2];
		btns[PLAYER_BTN_SHUFFLE].res[RES_UP_NUM] = R.drawable.opt_shufl;
		btns[PLAYER_BTN_SHUFFLE].res[RES_DN_NUM] = R.drawable.opt_shufl_on;
		btns[PLAYER_BTN_SHUFFLE].x = 260;
		btns[PLAYER_BTN_SHUFFLE].y = 77;
		btns[PLAYER_BTN_SHUFFLE].width = 15;
		btns[PLAYER_BTN_SHUFFLE].height = 17;
		
		btns[PLAYER_BTN_AUTO_NEXT].id = OPT_AUTO_NEXT;
		btns[PLAYER_BTN_AUTO_NEXT].enable = paidVersion;
		btns[PLAYER_BTN_AUTO_NEXT].asSwitch = true;
		// Stored without a range check, unlike setParamCurNum, so callers pass 0 to 2 to match the
		// three images.
		btns[PLAYER_BTN_AUTO_NEXT].curNum = AutoNextStatus;
		btns[PLAYER_BTN_AUTO_NEXT].resCnt = 3;
		btns[PLAYER_BTN_AUTO_NEXT].res = new int[3];
		btns[PLAYER_BTN_AUTO_NEXT].res[0] = R.drawable.opt_auto;
		btns[PLAYER_BTN_AUTO_NEXT].res[1] = R.drawable.opt_auto_1;
		btns[PLAYER_BTN_AUTO_NEXT].res[2] = R.drawable.opt_auto_on;
		btns[PLAYER_BTN_AUTO_NEXT].x = 290;
		btns[PLAYER_BTN_AUTO_NEXT].y = 77;
		btns[PLAYER_BTN_AUTO_NEXT].width = 19;
		btns[PLAYER_BTN_AUTO_NEXT].height = 19;
	}
 
	public void setEnableFlags(boolean enableFlag)
	{
		enable = enableFlag;
		setEnabled(enable);
		setClickable(enable);
		setFocusable(enable);
		setFocusableInTouchMode(enable);
		invalidate();
	}
	
	public void drawing()
	{
		invalidate();
	}
	
	@Override
	public void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect)
	{
		selected = gainFocus;
		pushingBtnNum = -1;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if( selected == false )
		{
			// Taking focus on the first touch sets selected through onFocusChanged.
			requestFocus();
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			// Any button still held is released first, without firing, so only one push button
			// looks pressed at a time.
			if( pushingBtnNum >= 0 )
			{
				int BtnNum = pushingBtnNum;
				pushingBtnNum = -1;
				if( BtnNum >= 0
					 && btns[BtnNum].asSwitch == false)
				{
					btns[BtnNum].curNum = 0;
					invalidateBtnArrayNum(BtnNum);
				}
			}
			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				int BtnNum = calcBtnArrayNum(event);
				if ( BtnNum >= 0 )
				{
					// Switches fire on press. For example, auto-next at 2 steps to 3, reaches
					// resCnt 3 and wraps to 0.
					if( btns[BtnNum].asSwitch == true )
					{
						btns[BtnNum].curNum++;
						if( btns[BtnNum].curNum >= btns[BtnNum].resCnt )
						{
							btns[BtnNum].curNum = 0;
						}
						invalidateBtnArrayNum(BtnNum);
						execAction(BtnNum);
					}else{
						pushingBtnNum = BtnNum;
						
						// Shows the down image. A button with one image, such as volume, falls
						// back to 0 and stays drawn up.
						btns[BtnNum].curNum = 1;
						if( btns[BtnNum].curNum >= btns[BtnNum].resCnt )
						{
							btns[BtnNum].curNum = 0;
						}
						invalidateBtnArrayNum(BtnNum);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		{
			int BtnNum = calcBtnArrayNum(event);
			// Fires only when the release lands on the button that was pressed.
			if( BtnNum >= 0 && BtnNum == pushingBtnNum )
			{
				pushingBtnNum = -1;
				if( btns[BtnNum].asSwitch == false )
				{
					btns[BtnNum].curNum = 0;
					invalidateBtnArrayNum(BtnNum);
					execAction(BtnNum);
				}
				break;
			}
			// A release anywhere else just restores the held button's up image.
			BtnNum = pushingBtnNum;
			pushingBtnNum = -1;
			if( BtnNum >= 0
				 && btns[BtnNum].asSwitch == false)
			{
				btns[BtnNum].curNum = 0;
				invalidateBtnArrayNum(BtnNum);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE:
			int BtnID = calcBtnArrayNum(event);
			if( pushingBtnNum >= 0 ){
				// Sliding off the held button cancels it. Sliding back does not press it again,
				// because pushingBtnNum is already -1.
				if( BtnID != pushingBtnNum ){
					int BtnNum = pushingBtnNum;
					pushingBtnNum = -1;
					if( BtnNum >= 0
						 && btns[BtnNum].asSwitch == false)
					{
						btns[BtnNum].curNum = 0;
						invalidateBtnArrayNum(BtnNum);
					}
				}
			}
			break;
		default:
			break;
		}
		
		return true; // allow
	}
	
	public void execAction(int BtnNum)
	{
		// plycmd is used without a null check, so the constructor needs a non-null playerCommand.
		plycmd.exec(btns[BtnNum].id);
	}
	
	public void invalidateBtnArrayNum(int BtnNum)
	{
		// メインスレッドで実行する
		if( handler != null ){
			final int FBtnNum = BtnNum;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 再描画
					view.invalidate(btns[FBtnNum].x,
							btns[FBtnNum].y,
							(btns[FBtnNum].x + btns[FBtnNum].width),
							(btns[FBtnNum].y + btns[FBtnNum].height));
				}
			});
		}
	}
	
	public int calcBtnArrayNum(MotionEvent event)
	{
		int BtnID = -1;
		int ix = (int) event.getX();
		int iy = (int) event.getY();
		// Enabled buttons are tried in index order and the first hit wins. For example, (270, 65)
		// lies in both widened volume (y 25..71) and shuffle (y 62..108), and volume, index 3,
		// wins.
		for(int i = 0; i < PLAYER_BTN_CNT; i++){
			if( btns[i].enable ){
				int x1 = btns[i].x;
				int y1 = btns[i].y;
				int x2 = x1 + btns[i].width - 1;
				int y2 = y1 + btns[i].height - 1;
				
				// The start/pause button uses its exact rectangle, previous/next grow 5 pixels up
				// and down, and the rest grow 8 sideways and 15 up and down.
				switch( i )
				{
				case PLAYER_BTN_START_PAUSE:
					break;
				case PLAYER_BTN_BEFORE:
				case PLAYER_BTN_NEXT:
					y1 = y1 - SIKIICHI_V2;
					y2 = y2 + SIKIICHI_V2;
					break;
				default:
					x1 = x1 - SIKIICHI_H;
					y1 = y1 - SIKIICHI_V;
					x2 = x2 + SIKIICHI_H;
					y2 = y2 + SIKIICHI_V;
					break;
				}
				
				if( x1 <= ix && x2 >= ix &&
				    y1 <= iy && y2 >= iy )
				{
					BtnID = i;
					break;
				}
			}
		}
		return BtnID;
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// Only buttons that overlap the dirty region from invalidateBtnArrayNum are decoded and
		// drawn.
		Rect r = canvas.getClipBounds();

		for( int i = 0; i < PLAYER_BTN_CNT; i++ ){
			if( btns[i].enable &&
					btns[i].x <= r.right &&
					(btns[i].x + btns[i].width) >= r.left &&
					btns[i].y <= r.bottom &&
					(btns[i].y + btns[i].height) >= r.top )
			{
				// Needs curNum below the length of res. An id of 0 or less falls back to the up
				// image.
				int res = btns[i].res[btns[i].curNum];
				if( res <= 0 )
				{
					res = btns[i].res[0];
				}
				if( res > 0 )
				{
					// Each image is decoded for this draw and recycled right after, so no bitmap
					// is cached between frames.
					Bitmap img =
							BitmapFactory.decodeResource(getResources(), res);
					if( img != null )
					{
						int w = img.getWidth();
						int h = img.getHeight();
						if( w > 0 &&
								h > 0 )
						{
							src.left = 0;
							src.top = 0;
							src.right = w;
							src.bottom = h;
							dst.left = btns[i].x;
							dst.top = btns[i].y;
							// Drawn at the bitmap's own size from x, y. The width and height
							// fields shape only hit and redraw rectangles.
							dst.right = dst.left + w;
							dst.bottom = dst.top + h;
							canvas.drawBitmap(img, src, dst, null);
						}
						img.recycle();
					}
				}
			}
		}
	}
	
	public int getParamID(int num)
	{
		int id = 0;
		if( num >= 0 && num < PLAYER_BTN_CNT )
		{
			id = btns[num].id;
		}
		return( id );
	}
	
	public boolean getParamPushFlag(int num)
	{
		boolean rtn = false;
		if( num >= 0 && num < PLAYER_BTN_CNT )
		{
			// Only state 1 counts as pushed, so auto-next in state 2 reports false.
			if( btns[num].curNum == 1 )
			{
				rtn = true;
			}else{
				rtn = false;
			}
		}
		return rtn;
	}
	
	public int getParamCurNum(int num)
	{
		int rtn = 0;
		if( num >= 0 && num < PLAYER_BTN_CNT )
		{
			rtn = btns[num].curNum;
		}
		return rtn;
	}
	
	public void setParamUpDwn(int num, int id, int resUp, int resDown)
	{
		if( num >= 0 && num < PLAYER_BTN_CNT )
		{
			btns[num].id = id;
			// Writes res[1], so num must name a button whose res array has two entries.
			btns[num].res[RES_UP_NUM] = resUp;
			btns[num].res[RES_DN_NUM] = resDown;
			
			invalidateBtnArrayNum(num);
		}
	}
	
	public void setParamPushFlag(int num, boolean opts)
	{
		if( num >= 0 && num < PLAYER_BTN_CNT )
		{
			// resCnt is not checked here, and state 1 is drawable only on buttons with two or more
			// images.
			btns[num].curNum = opts ? 1 : 0;

			invalidateBtnArrayNum(num);
		}
	}
	
	public void setParamCurNum(int num, int curnum)
	{
		if( num >= 0 && num < PLAYER_BTN_CNT )
		{
			btns[num].curNum = curnum;
			// Out-of-range states wrap to 0. For example, shuffle (resCnt 2) given 2 becomes 0.
			if( btns[num].curNum >= btns[num].resCnt )
			{
				btns[num].curNum = 0;
			}
			invalidateBtnArrayNum(num);
		}
	}
}
