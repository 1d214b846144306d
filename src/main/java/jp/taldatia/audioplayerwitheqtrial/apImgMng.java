/*
 * Caches apBitmap objects in a list, each entry keyed by a file name or a positive resource id
 * together with an mngFor slot number. Lookups scan linearly and return the first match. Adding
 * does not check for duplicates, so a second entry with the same key is never found. The removal
 * methods walk backwards, so that removing an entry does not shift unvisited ones, and they
 * recycle each bitmap they drop.
 */
package jp.taldatia.audioplayerwitheqtrial;

import java.util.ArrayList;

public class apImgMng {
	/**
	 * Slot numbers separate the same image cached at different sizes; removals ignore negative
	 * slots.
	 */
	public static final int BMP_MNG_FOR_LIST			= 0;
	public static final int BMP_MNG_FOR_BIG				= 1;
	public static final int BMP_MNG_FOR_WIDGET45		= 2;
	public static final int BMP_MNG_FOR_WIDGET42a		= 3;
        public static final int BMP_MNG_FOR_LIST_BIG            = 4;
	
	private ArrayList<apImg> imgs = null;
	/**
	 * Each entry uses either Fname or Res, never both; the other holds null or 0.
	 */
	private class apImg {
		public int mngFor = -1;
		public apBitmap bmp = null;
		public String Fname = null;
		public int    Res = 0;
	}
	public apImgMng() {
		imgs = new ArrayList<apImg>();
	}
	
	/**
	 * Returns false for a null or empty name or an undecoded bitmap; apImage then recycles the
	 * bitmap itself.
	 */
	public boolean addBitmap(apBitmap bmp,int mngfor,String fname) {
		boolean rtn = false;
		if(imgs != null && bmp != null && 
		   bmp.img != null && fname != null && !fname.equals("")) {
			apImg img = new apImg();
			if(img != null) {
				img.bmp = bmp;
				img.mngFor = mngfor;
				img.Fname = fname;
				img.Res = 0;
				imgs.add(img);
				rtn = true;
			}
		}
		return(rtn);
	}
	public boolean addBitmap(apBitmap bmp,int mngfor,int Res) {
		boolean rtn = false;
		if(imgs != null && bmp != null && bmp.img != null && Res > 0) {
			apImg img = new apImg();
			if(img != null) {
				img.bmp = bmp;
				img.mngFor= mngfor;
				img.Fname = null;
				img.Res = Res;
				imgs.add(img);
				rtn = true;
			}
		}
		return(rtn);
	}
	
	/**
	 * A null name returns null without scanning.
	 */
	public apBitmap getImg(String Fname,int mngfor) {
		apBitmap bmp = null;
		if(imgs != null && Fname != null) {
			int n = imgs.size();			
			for(int i=0;i<n;i++) {	
				apImg img = imgs.get(i);
				if(img != null && img.mngFor == mngfor && 
				   img.Fname != null && img.Fname.equals(Fname)) {
					bmp = img.bmp; break;
				}
			}
		} else return(null);
		return(bmp);
	}	
	public apBitmap getImg(int Res,int mngfor) {
		apBitmap bmp = null;
		if(imgs != null && Res > 0) {
			int n = imgs.size();			
			for(int i=0;i<n;i++) {	
				apImg img = imgs.get(i);
				if(img != null && img.mngFor == mngfor && img.Res == Res) {
					bmp = img.bmp; break;
				}
			}
		} else return(null);
		return(bmp);
	}	
	
	/**
	 * Removes every entry matching both name and slot, not just the first.
	 */
	public void del1ImgMngfor(String Fname,int mngfor) {
		if(mngfor >= 0 && imgs != null && Fname != null) {
			int n = imgs.size();			
			for(int i=n-1;i>=0;i--) {	
				apImg img = imgs.get(i);
				if(img != null && img.mngFor  == mngfor && 
				   img.Fname != null  && img.Fname.equals(Fname)) {
					imgs.remove(i);
					apBitmap bmp = img.bmp;
					if(bmp != null && bmp.img != null) bmp.img.recycle();
				}
			}
		}
	}
	/**
	 * Clears a whole slot regardless of key.
	 */
	public void delMngfor(int mngfor) {
		if(mngfor >= 0 && imgs != null) {
			int n = imgs.size();			
			for(int i=n-1;i>=0;i--) {	
				apImg img = imgs.get(i);
				if(img != null && img.mngFor  == mngfor) {
					imgs.remove(i);
					apBitmap bmp = img.bmp;
					if(bmp != null && bmp.img != null) bmp.img.recycle();
				}
			}
		}
	}
	/**
	 * After this, any apBitmap a caller still holds from getImg has a recycled bitmap and must not
	 * be drawn.
	 */
	public void delAll() {
		if(imgs != null) {
			int n = imgs.size();			
			for(int i=n-1;i>=0;i--) {	
				apImg img = imgs.get(i); imgs.remove(i);
				if(img != null) {
					apBitmap bmp = img.bmp;
					if(bmp != null  && bmp.img != null) bmp.img.recycle();
				}
			}
		}
	}
}
