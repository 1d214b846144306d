/*
 * A View that draws one bitmap, from a file path or a resource, centred in its bounds, optionally
 * sharing it through an apImgMng cache keyed by name or resource plus an mngFor slot. On each draw
 * it looks in the cache. On a miss it decodes at the view's current size, draws, and then either
 * hands the new bitmap to the cache or recycles it. With no apImgMng set, nothing is drawn. A
 * non-empty file name takes priority over a resource id.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

public class apImage extends View {
	private Context ctx = null;
	private String  Fname = null;
	private int     Res = 0;
	private int	myID = -1;

	private boolean needChache = false;
	private int mngFor = -1;
	/**
	 * Applied only to file images; resource images are decoded with mode 0.
	 */
	private int resize = 1;
	
	private apImgMng imgMng=null;
	private Rect src = new Rect();
	private Rect dst = new Rect();

	public apImage(Context ictx) {
		super(ictx);
		imgMng=null;
	}
	public apImage(Context ictx,apImgMng im) {
		super(ictx);
		imgMng=im;
	}
	public apImage(Context ictx,apImgMng im,int res,boolean needC,int mngfor,
					 int w,int h,int bkColor) {
		super(ictx); Res = res; apImageSub(ictx,im,needC,mngfor,w,h,bkColor);
	}
	public apImage(Context ictx,apImgMng im,String fname,boolean needC,int mngfor,
					 int w,int h,int bkColor) {
		super(ictx); Fname = fname; apImageSub(ictx,im,needC,mngfor,w,h,bkColor);
	}

	@Override	
	protected void finalize() throws Throwable {
		apBitmap.cleanupView(this);
		try {
			super.finalize();
		} catch(Exception e) {
		}
		
	}
	public void setImgMng(apImgMng im) { imgMng = im; }

	public void setMyID(int id) { myID = id; }
	public int  getMyID() { return(myID); }
	
	/**
	 * Res 0 means no resource; a positive id is needed for onDraw to use it.
	 */
	public boolean getUseResource() { return(Res!=0); }
	public String  getFileName() { return(Fname); }
	public void    setFileName(String fname,boolean needC,int mngfor) { 
		Fname = fname; needChache = needC; mngFor=mngfor; 
	}
	public void    setResource(int res,boolean needC,int mngfor) { 
		Res = res; needChache = needC; mngFor=mngfor;
	}
	public void    setResize(int iResize) { resize = iResize; }
	
	private void apImageSub(Context ictx,apImgMng im,boolean needC,int mngfor,
							  int w,int h,int bkColor) {
		ctx = ictx; imgMng = im; needChache = needC; mngFor=mngfor;
		setBackgroundColor(bkColor);
		setLayoutParams(new LinearLayout.LayoutParams(w,h));		

	}

	@Override
	public void onDraw(Canvas canvas) {
		apBitmap img = null;
		boolean found = false;
		if(imgMng != null) {
			int ww = getWidth();
			int hh =getHeight();			
			if((Fname != null) && !Fname.equals("")) {
				img = imgMng.getImg(Fname,mngFor);				
				// A cached file bitmap built with another resize mode is removed and recycled, so
				// a setResize change takes effect on the next draw.
				if(img != null && resize  != img.dstResize) {
					imgMng.del1ImgMngfor(Fname,mngFor);
					img = null;
				}
				if(img == null) {
					img = new apBitmap(ctx,Fname,ww,hh,resize);
				} else found = true;
			} else if(Res > 0) {
				img = imgMng.getImg(Res,mngFor);
				if(img == null) {
					// Resource bitmaps are reused from the cache without checking the resize mode.
					img = new apBitmap(ctx,Res,ww,hh,this.getResources());
				} else found = true;
			}
			if(img != null) {
				int w = img.dstW,h = img.dstH;
				if(w > 0 && h > 0) {			
					src.left = 0; src.top = 0;										
					src.right = w; src.bottom = h;
					// Centring example: a 200x150 bitmap in a 200x200 view lands at top 25. A
					// bitmap larger than the view gets negative offsets and is clipped equally on
					// both sides.
					dst.left = (ww-w)/2; dst.top = (hh-h)/2;					                                                                                        
					dst.right = dst.left + w; dst.bottom = dst.top + h;				                              
					if(img.img != null) canvas.drawBitmap(img.img,src,dst,null);
				}
				// Ownership rule: a cached bitmap belongs to imgMng and is never recycled here. A
				// newly decoded one goes to the cache or is recycled. If the cache refuses it,
				// every entry in that mngFor slot is also dropped.
				if(needChache) {
					if(!found) {
						boolean added = false;
						if((Fname != null) && !Fname.equals("")) {							
							added = imgMng.addBitmap(img,mngFor,Fname);
						} else if(Res > 0) {
							added = imgMng.addBitmap(img,mngFor,Res);
						}
						if(!added) {
							if(img.img != null) img.img.recycle();
							imgMng.delMngfor(mngFor);
						}
					}
				} else if(!found && img.img != null) img.img.recycle();
			}
		}
	}
}
