/*
 * Renders a flat list of Row items for a ListView, building a fresh horizontal row on every
 * getView call. Each row has optional album art at the left, a bold title with the duration at the
 * right, and an artist and album line below. BackgroundColorType picks the text colours and the
 * background used for the row and the art placeholder. setUseAlbumArt and setBusy affect later
 * renders: while busy, rows with a positive album ID show the default drawable instead of loading
 * their art file.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SongAdapter extends BaseAdapter {

	private Context ctx;
	
	private ArrayList<Row> coll;
	
	private int DisplayWidth;
	
	private final int ALBUM_ART_WH = 48;
	private apImgMng imgMng;
	
	private final int TYPE1_BG_COLOR = Color.argb(255, 120, 120, 120);
	private final int TYPE2_BG_COLOR = Color.argb(255, 0, 0, 0);
	
	private int row2Width = 40;
	private int BackgroundColorType = 0;
	
	private int BgColor = 0;
	
	private boolean useAlbumArt = false;
	private boolean busy = false;
	
	
	public SongAdapter(Context context, ArrayList<Row> list, int displayWidth, int backgroundColorType, apImgMng imgManager) {
		ctx = context;
		imgMng = imgManager;
		
		coll = list;
		// All column widths below are derived from this value, which is 10 pixels narrower than
		// the display.
		DisplayWidth = displayWidth - 10;
		BackgroundColorType = backgroundColorType;
	}

	@Override
	public int getCount() {
		return (coll != null) ? coll.size() : 0;
	}

	@Override
	public Row getItem(int position) {
		return (position >= 0 && position < coll.size()) ? coll.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is ignored, so each call allocates new layouts, text views and images.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// renderer type 0
		int titleColor = Color.BLACK;
		int ArtistColor = Color.BLUE;
		int AlbumColor = Color.rgb(0, 172, 0);
		int DuraColor = Color.BLACK;
			
		// renderer type 1
		if (BackgroundColorType != 0) {
			// Any nonzero type selects light text on black; only type 0 paints the row background,
			// while BgColor still reaches the art placeholder.
			titleColor = Color.WHITE;
			ArtistColor = Color.rgb(0, 128, 128);
			AlbumColor = Color.rgb(0, 172, 0);
			DuraColor = Color.GRAY;
			
			BgColor = TYPE2_BG_COLOR;
		} else {
			BgColor = TYPE1_BG_COLOR;
		}
		
		Row rw = coll.get(position);
		
		LinearLayout top = new LinearLayout(ctx);
		top.setOrientation(LinearLayout.HORIZONTAL);
		if (BackgroundColorType == 0) {
			top.setBackgroundColor(BgColor);
		}
		
		int iw = 0;
		if (useAlbumArt) {
				
			// Passing null makes setImage fall back to the title48 drawable, which avoids loading
			// a file while scrolling fast.
			setImage(top, busy && rw.getArtAlbumID() > 0 ? null : rw.getArtFileName());
			iw += ALBUM_ART_WH;
		}
		
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Example: displayWidth 480 gives DisplayWidth 470; with art, iw is 48, so this column is
		// 422 pixels.
		layout.setLayoutParams(new LinearLayout.LayoutParams(DisplayWidth-iw, LayoutParams.WRAP_CONTENT));
		top.addView(layout);
		
		LinearLayout row1 = new LinearLayout(ctx);
		row1.setOrientation(LinearLayout.HORIZONTAL);
		row1.setLayoutParams(new LinearLayout.LayoutParams(DisplayWidth-iw, LayoutParams.WRAP_CONTENT));
		row1.setPadding(5, 0, 3, 0);
		layout.addView(row1);
		
		LinearLayout line1 = new LinearLayout(ctx);
		line1.setOrientation(LinearLayout.HORIZONTAL);
		// The title cell gets what remains after the 40-pixel duration cell plus 8 pixels: 422 -
		// 40 - 8 = 374 in the example above.
		line1.setLayoutParams(new LinearLayout.LayoutParams(DisplayWidth-iw-row2Width-8, LayoutParams.WRAP_CONTENT));
		line1.setPadding(0, 0, 0, 0);
		row1.addView(line1);
		setText(line1, rw.getTitle(), 14, titleColor, true);
		
		LinearLayout line3 = new LinearLayout(ctx);
		line3.setOrientation(LinearLayout.HORIZONTAL);
		line3.setLayoutParams(new LinearLayout.LayoutParams(row2Width, LayoutParams.WRAP_CONTENT));
		line3.setPadding(0, 0, 0, 0);
		line3.setGravity(Gravity.RIGHT);
		row1.addView(line3);
		setText(line3, rw.getDuration(), 12, DuraColor, false);
				
		LinearLayout line2 = new LinearLayout(ctx);
		line2.setOrientation(LinearLayout.HORIZONTAL);
		line2.setLayoutParams(new LinearLayout.LayoutParams(DisplayWidth-iw, LayoutParams.WRAP_CONTENT));
		line2.setPadding(5, 0, 2, 0);
		layout.addView(line2);
		setText(line2, rw.getArtist(), 12, ArtistColor, false);
		setText(line2, "   ", 12, Color.BLUE, false);
		setText(line2, rw.getAlbum(), 12, AlbumColor, false);
			
		return top;
	}
	
	private void setText(LinearLayout parent, String text, float txtSize, int color, boolean bold) {
		TextView txv = new TextView(ctx);
		txv.setText(text);
		txv.setTextColor(color);
		txv.setTextSize(txtSize);
		if (bold) {
			txv.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		}
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parent.addView(txv, param);
	}
	
	/**
	 * BgColor is updated at once, though getView recomputes it from the type on every call.
	 */
	public void setBackgroundColorType(int backgroundColorType) {
		BackgroundColorType = backgroundColorType;

		BgColor = BackgroundColorType == 0 ? TYPE1_BG_COLOR : TYPE2_BG_COLOR;
	}
	
	public void setUseAlbumArt(boolean wantToUse) {
		useAlbumArt = wantToUse;
	}
	
	/**
	 * A null or empty name falls back to the packaged title48 drawable; both cases draw 48 by 48
	 * on BgColor.
	 */
	private void setImage(LinearLayout parent, String fname) {
		apImage apimg;
		
		if (fname != null && !fname.equals("")) {
			apimg = new apImage(ctx, imgMng, fname, true, apImgMng.BMP_MNG_FOR_LIST, ALBUM_ART_WH, ALBUM_ART_WH, BgColor);
		} else {
			apimg = new apImage(ctx, imgMng, R.drawable.title48, true, apImgMng.BMP_MNG_FOR_LIST, ALBUM_ART_WH, ALBUM_ART_WH, BgColor);	
		}
		
		if (apimg != null) {
			parent.addView(apimg);
		}
	}
	
// busy 時や 居ないときに高速スクロールするときは default のBitmapを使って高速化する。	
	public void setBusy(boolean isBusy) {
		busy = isBusy;
	}
}
