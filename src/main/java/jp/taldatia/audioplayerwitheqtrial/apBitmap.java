/*
 * Decodes a bitmap from a resource id or a file path and optionally rescales it toward a target
 * width and height, recording the source and result sizes in public fields. Every constructor
 * decodes, then calls chkBitmap, which stores srcW/srcH, runs convBitmap and stores dstW/dstH. A
 * decode failure, including OutOfMemoryError, leaves img null. Resize mode 0 keeps the bitmap as
 * decoded, 1 scales it to fit inside the target, and 2 scales it to cover the target and then
 * crops the centre. Static helpers add fixed-width spacer views and recursively strip drawables
 * from a view tree.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class apBitmap {
	/**
	 * Only the file-path constructor sets this, so resource bitmaps keep -1.
	 */
	public int dstResize = -1;
	public int srcW = 0;
	public int srcH = 0;
	public int dstW = 0;
	public int dstH = 0;
	public Bitmap img = null;
	
	/**
	 * Resize mode 0 means no scaling, so dstW and dstH equal srcW and srcH.
	 */
	apBitmap(Context context,int res,int w,int h,Resources res2) {
		img = makeImgFromRes(context,res,w,h,res2,0);
	}
	apBitmap(Context context,int res,int w,int h,Resources res2,int resize) {
		img = makeImgFromRes(context,res,w,h,res2,resize);
	}
	apBitmap(Context context,String photoUriPath,int w,int h,int resize) {
		try{
			img = BitmapFactory.decodeFile(photoUriPath);
		} catch(Exception e) {
			img = null;
		}
		catch(OutOfMemoryError e){
			img = null;
		}
		if(img != null) img = chkBitmap(img,w,h,resize);
		dstResize = resize;
	}
	private void dbgWrite(String s) {
		if(img != null) Log.i("Make Bitmap",s);
	}
	private Bitmap makeImgFromRes(Context context,int res,int w,int h,Resources ress,int resize) {
		Bitmap img = null;
		try{
			if(ress != null) img = BitmapFactory.decodeResource(ress,res);
			else img = null;
			if(img != null) img = chkBitmap(img,w,h,resize);
		} catch(Exception e) {
			img = null;
		}
		catch(OutOfMemoryError e){
			img = null;
		}
		return(img);
	}
	private Bitmap chkBitmap(Bitmap img,int w,int h,int resize) {
		if(img != null) {
			srcW = img.getWidth();
			srcH = img.getHeight();
			img = convBitmap(img,w,h,resize);
			if(img != null) {
				dstW = img.getWidth();
				dstH = img.getHeight();
			}
		}
		return(img);
	}
	private Bitmap convBitmap(Bitmap img,int vw,int vh,int resize) {		
		Bitmap scaled = null;
		if(img != null) {
			if(resize !=0) {
				int ww = img.getWidth();
				int hh =img.getHeight();
				double mag = 1.0;		
				// a and b are how many times larger the image is than the target on each axis;
				// dividing both sides by one factor keeps the aspect ratio.
				double a = ((double)ww)/((double)vw);
				double b = ((double)hh)/((double)vh);
				// Worked example, 400x300 into 200x200: a=2.0 and b=1.5. Mode 1 takes the larger
				// factor and gives 200x150, which fits. Mode 2 takes the smaller and gives
				// 267x200, which is then cropped at x=33 to 200x200.
				if(resize == 1) {		// just narrow
					if(a < b) mag = b;
					else mag = a;
				} else if(resize == 2) { // just wide
					if(a > b) mag = b;
					else mag = a;
				}
				// A factor of exactly 1 means the image already matches the target on the chosen
				// axis, so the original is returned without copying.
				if(mag != 1) {
					int w = (int)(((double)ww)/mag + 0.5);
					int h = (int)(((double)hh)/mag + 0.5);
					// If rounding gives a zero side, scaled stays null, the source is recycled and
					// the method returns null.
					if(w > 0 && h > 0 ) {
						scaled = Bitmap.createScaledBitmap(img,w,h,true);
						if(scaled != null) {
							w = scaled.getWidth();
							h = scaled.getHeight();
							if(w > vw || h > vh) {
								// crop the centre of the scaled bitmap to the view size
								img.recycle();
								if( w > vw) ww = vw; 
								else ww = w;
								if( h > vh) hh = vh; 
								else hh = h;
								int x =(w - ww)/2;
								int y =(h - hh)/2;
								img=Bitmap.createBitmap(scaled,x,y,ww,hh);
								if(img != null) {		
									scaled.recycle();
									scaled = img;
									img = null;
								}
							}
						}
					}
					// Reached with a live img only when scaling ran without cropping or produced
					// nothing; the original is then freed and only the scaled copy survives.
					if(img != null) img.recycle();
				} else scaled = img;
			} else scaled = img;
		}
		return(scaled);
	}
	
	/**
	 * Level 1 adds nothing; level n adds a spacer (n-1)*10 pixels wide, for example 20 for level
	 * 3.
	 */
	public static void setSpaceLevel(Context ctx,LinearLayout parent,int level) {
		if(level > 0) setSpace(ctx,parent,(level - 1)*10);
	}
	public static void setSpace(Context ctx,LinearLayout parent,int space) {
		View txv;
		LinearLayout.LayoutParams param;
			if(space > 0) {

				txv = new View(ctx);
				param = new LinearLayout.LayoutParams(space,LinearLayout.LayoutParams.WRAP_CONTENT);
				parent.addView(txv,param);
			}
	}

	/**
	 * Drops the type-specific drawables, then the background, then repeats on every child of any
	 * ViewGroup, so one call on a root clears the whole tree.
	 */
	public static final void cleanupView(View view) {
		if(view != null) {

			if (view instanceof ImageButton){
				ImageButton ib = (ImageButton)view;
				ib.setImageDrawable(null);
			} else if (view instanceof ImageView){
				ImageView iv = (ImageView)view;
				iv.setImageDrawable(null);
			} else if (view instanceof SeekBar) {
				SeekBar sb = (SeekBar)view;
				sb.setProgressDrawable(null);
				sb.setThumb(null);
			} else if (view instanceof ExpandBox) {
				ExpandBox eb = (ExpandBox)view;
				eb.setImageDrawable(null);
			} else if (view instanceof CheckBox) {
				CheckBox cb = (CheckBox)view;
				cb.setButtonDrawable(null);
			}
			view.setBackgroundResource(0);
			view.setBackgroundDrawable(null);

			if(view instanceof LinearLayout) {
				LinearLayout vg = (LinearLayout) view;
				int size = vg.getChildCount();
				for(int i = 0; i < size; i++)
						cleanupView(vg.getChildAt(i));
			} else if(view instanceof FrameLayout) {
				FrameLayout vg = (FrameLayout) view;
				int size = vg.getChildCount();
				for(int i = 0; i < size; i++)
						cleanupView(vg.getChildAt(i));
			} else if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				int size = vg.getChildCount();
				for(int i = 0; i < size; i++)
						cleanupView(vg.getChildAt(i));
			}
		}
	}
}
