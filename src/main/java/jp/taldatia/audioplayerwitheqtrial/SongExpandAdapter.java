/*
 * Shows a collapsible music-library tree of RowExpand nodes in a ListView, where coll holds only
 * the rows now visible, in display order. Each row view shows an optional image, indentation by
 * level, a tri-state checkbox, an expander for artist and album rows that have children, and text
 * chosen by the row's DATA_FOR_* kind. Tapping the expander inserts a node's direct children after
 * it in coll or removes its deeper rows. Checking a box sets the whole subtree, and each box's
 * state is derived by recursion over the children. Both handlers redraw through the ListView given
 * to setParentListView, so nothing refreshes without it.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SongExpandAdapter extends BaseAdapter {
	
	/**
	 * get3Check returns these values; a box is drawn checked for any nonzero state and gets the
	 * partial colour only for CHECK3_SOME_ON.
	 */
	public static final int CHECK3_ALL_OFF = 0;
	public static final int CHECK3_SOME_ON = 1;
	public static final int CHECK3_ALL_ON = 2;
	
	private Context ctx;
	
	/**
	 * Expanding and collapsing edit this list in place.
	 */
	private ArrayList<RowExpand> coll;
	
	private final int ALBUM_ART_WH = 48;
	private final int ALBUM_ART_BG_COLOR = Color.argb(255, 0, 0, 0);
	
	private apImgMng imgMng;
	
	private final int VIEW_TYPE_ID = 0;
	
	@SuppressWarnings("unused")
	private final int VIEW_TYPE_ARTIST = 1;
	
	@SuppressWarnings("unused")
	private final int VIEW_TYPE_ALBUM = 2;
	
	@SuppressWarnings("unused")
	private final int VIEW_TYPE_TITLE = 3;
	
	/**
	 * Never reassigned, so getView always delegates to getViewID.
	 */
	private int viewType = VIEW_TYPE_ID;
	
	private ListView listview = null;
	
	private boolean busy = false; 
	
	public SongExpandAdapter(Context context, ArrayList<RowExpand> list, int displayWidth, apImgMng imgManager) {
		ctx = context;
		
		coll = list;
		
		imgMng = imgManager;
	}
	
	public ListView getParentListView() {
		return listview;
	}
	
	public void setParentListView(ListView listView) {
		listview = listView;
	}

	public void setBusy(boolean isBusy) {
		busy = isBusy;
	}
	
	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public RowExpand getItem(int position) {
		return (position >= 0 && position < coll.size()) ? coll.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;
		
		switch (viewType) {
		case VIEW_TYPE_ID:
			v = getViewID(position, convertView, parent);
			break;
		default:
			break;
		}
		
		return v;
	}

	
	/**
	 * The recycled view is passed to apBitmap.cleanupView but not reused; a new layout is built on
	 * every call.
	 */
	private View getViewID(int position, View convertView, ViewGroup parent) {
		View view;
		
		if (convertView != null) {
			apBitmap.cleanupView(convertView);
		}
		
		// renderer type 0
		int titleColor = Color.WHITE;
		int ArtistColor = Color.rgb(0, 128, 128);
		int AlbumColor = Color.rgb(0, 172, 0);
			
		// An out-of-range position or a null row yields an indented empty placeholder rather than
		// null.
		if (coll == null || position < 0 || position >= coll.size()) {
			return makeNullBox();
		}

		RowExpand rw = coll.get(position);
		if (rw == null) {
			return makeNullBox();
		}

		LinearLayout layout = new LinearLayout(ctx);
		
		view = layout;
		
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		int level = rw.getLevel();
		
		// Children are added left to right: image, level spacing, checkbox, then the expander and
		// the text.
		setImage(layout, level, rw);
		apBitmap.setSpaceLevel(ctx, layout, level);
		
		set3CheckBox(layout, rw);
				
		// DATA_FOR_TRACK and DATA_FOR_ALBUM_ART match no case, so those rows show only the image,
		// spacing and checkbox.
		switch(rw.getDataFor()) {
		case RowExpand.DATA_FOR_ALL:
		case RowExpand.DATA_FOR_ID:
		case RowExpand.DATA_FOR_ARTIST:
		case RowExpand.DATA_FOR_ALBUM:
			
			switch(rw.getDataFor()) {
			case RowExpand.DATA_FOR_ARTIST:
			case RowExpand.DATA_FOR_ALBUM:
				// Only artist and album rows get an expander, and setExpandBox adds none when the
				// row has no children.
				setExpandBox(layout, rw);
				break;
				
			default:
				break;
			}

			LinearLayout layout1 = new LinearLayout(ctx);
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			layout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout1.setPadding(0, 10, 0, 0);
			layout.addView(layout1);
		
			String s = null;
			boolean bold = true;
			switch (rw.getDataFor()) {
			case RowExpand.DATA_FOR_ALL:
			case RowExpand.DATA_FOR_ID:
				// getTitle may run the row's one-time MediaStore query here.
				s = rw.getTitle();
				break;
			case RowExpand.DATA_FOR_ARTIST:
				s = rw.getArtist();
				break;
			case RowExpand.DATA_FOR_ALBUM:
				s = rw.getAlbum();
				break;
			}
			
			// Level 2 takes the album green and level 3 the artist teal, both non-bold; other
			// levels keep bold white.
			switch (level) {
			case 2:
				titleColor = AlbumColor;
				bold = false;
				break;
			case 3:
				titleColor = ArtistColor;
				bold = false;
				break;
			}
			setText(layout1, s, 16, titleColor, bold);

		break;
		
		case RowExpand.DATA_FOR_TITLE:
			{
				// A title below level 1 shows only its name; at level 1 or less, the artist and
				// album follow on a second line.
				if (level > 1) {
					LinearLayout line4 = new LinearLayout(ctx);
					line4.setOrientation(LinearLayout.HORIZONTAL);
					line4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					line4.setPadding(0, 10, 0, 0);
					layout.addView(line4);
					
					setText(line4, rw.getTitle(), 16, ArtistColor, true);
				} else {
					LinearLayout layout2 = new LinearLayout(ctx);
					layout2.setOrientation(LinearLayout.VERTICAL);
					layout.addView(layout2);
					
					LinearLayout line1 = new LinearLayout(ctx);
					line1.setOrientation(LinearLayout.HORIZONTAL);
					line1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					line1.setPadding(5, 0, 3, 0);
					layout2.addView(line1);
					setText(line1, rw.getTitle(), 14, titleColor, true);

					LinearLayout line2 = new LinearLayout(ctx);
					line2.setOrientation(LinearLayout.HORIZONTAL);
					line2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					line2.setPadding(5, 0, 2, 0);
					layout2.addView(line2);
					setText(line2, rw.getArtist(), 12, ArtistColor, false);
					setText(line2, "   ", 12, Color.BLUE, false);
					setText(line2, rw.getAlbum(), 12, AlbumColor, false);
					
			}
			
		}
			break;
		}
		
		return view;
	}
	
	private void setExpandBox(LinearLayout parent, RowExpand rw) {
		ArrayList<RowExpand> children = rw.getChildren();
		int n = 0;
		
		if (children != null) {
			n = children.size();
		}
		
		if (n > 0) {
			boolean expand = rw.getExpand();
			
			ExpandBox ncBox = new ExpandBox(ctx, ALBUM_ART_BG_COLOR, 45, 45);
			ncBox.setLink(rw);
			// The icon reflects the flag at build time; a click flips the flag and redraws, and
			// the rebuilt view shows the other icon.
			ncBox.setImageResource(expand ? R.drawable.expander_ic_maximized : R.drawable.expander_ic_minimized); 
			ncBox.setOnClickListener(new View.OnClickListener()  {
				@Override
				public void onClick(View v) {
					ExpandBox cb = (ExpandBox)v;
					RowExpand rw = cb.getLink();
					
					set3ExpandOnOff(rw);
					listviewRedraw();
				}
			});
			
			parent.addView(ncBox);
		}
	}
	
	/**
	 * Expanding inserts only direct children, so grandchildren appear only after their own parent
	 * is expanded. Collapsing removes every following deeper row and clears its expand flag, which
	 * keeps the list consistent with the flags.
	 */
	private void set3ExpandOnOff(RowExpand rw) {
		boolean exp = rw.getExpand();
		
		exp = exp ? false : true;
		rw.setExpand(exp);
		
		int snum =  getMyVisibleNum(rw);
		// A row not found in coll is -1 and is left unchanged apart from its flag.
		if (snum < 0 || coll == null) {
			return;
		}
		
		if (exp) {
			ArrayList<RowExpand> children = rw.getChildren();
			int n = 0;
			if (children != null) {
				n = children.size();
			}
			
			for (int i=0; i<n; ++i) {
				RowExpand r = children.get(i);
				if (r != null) {
					snum++;
					// Each child goes after the previous insert: with coll [A, B] and A's children
					// a1 and a2, the result is [A, a1, a2, B].
					coll.add(snum, r);
				}
			}
		} else {
			int level = rw.getLevel();
			RowExpand r;
			int n = coll.size();
			// i stays fixed while n shrinks with each removal to match coll.size(). Collapsing A
			// in [A(1), a1(2), a2(2), B(1)] removes a1, then a2, then stops at B, whose level 1 is
			// not deeper.
			for(int i=snum+1; i<n; n--) {
				r = coll.get(i);
				if (r.getLevel() <= level) {
					break;
				} else {
					r.setExpand(false);
					coll.remove(i);
				}
			}
		}
	}
	
	/**
	 * Matches by identity; returns -1 for a row that is missing.
	 */
	private int getMyVisibleNum(RowExpand rw) {
		int snum = -1;
		
		int n = coll.size();
		if (n <= 0) {
			return snum;
		}
		
		for (int i=0; i<n; ++i) {
			if (coll.get(i) == rw) {
				snum = i;
				break;
			}
		}
		
		return snum;
	}
	
	private void set3CheckBox(LinearLayout parent, RowExpand rw) {
		int check3 = get3Check(rw);
		
		Check3Box ncBox = new Check3Box(ctx);
		ncBox.setLink(rw);
		// The state is set before the listener is attached, so building the view does not fire the
		// handler and overwrite the subtree.
		ncBox.setChecked(check3 != 0);
		if (check3 == 1) {
			ncBox.setBackgroundColor(envConst.CHECK3_SOME_ON_COLOR);
		}
		ncBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
				Check3Box cb = (Check3Box)buttonView;
				RowExpand rw = cb.getLink();
				
				// Checking or unchecking a box overwrites the flag of every descendant, so a
				// partial state can only come from changes made lower in the tree.
				set3CheckedChildren(rw, isChecked);
				listviewRedraw();
			}
		});
		parent.addView(ncBox);
		
	}
	
	private void listviewRedraw() {
		if (listview == null) return;
		listview.invalidateViews();
	}
	
	private void set3CheckedChildren(RowExpand rw, boolean isChecked) {
		ArrayList<RowExpand> children = rw.getChildren();
		int n = 0;
		
		// 自分をset
		rw.setChecked(isChecked);
		if (children != null) {
			n = children.size();
		}
		
		RowExpand r;
		for (int i=0; i<n; ++i) {
			r = children.get(i);
			set3CheckedChildren(r, isChecked);
		}
		
	}
	
	/**
	 * A leaf reports its own flag; an inner node ignores its own flag and combines its non-null
	 * children recursively. Children [ALL_ON, ALL_ON] give ALL_ON, [ALL_OFF, ALL_OFF] give
	 * ALL_OFF, and [ALL_ON, ALL_OFF] or any SOME_ON child gives SOME_ON. If every child is null,
	 * the total is 0, which equals cnt3, so the result is ALL_ON.
	 */
	public int get3Check(RowExpand rw) {
		ArrayList<RowExpand> children = rw.getChildren();
		int n = 0;
		
		if (children != null) {
			n = children.size();
		}
		
		if (n <= 0) {
			return rw.getChecked() ? CHECK3_ALL_ON : CHECK3_ALL_OFF;
		}
		
		int i, cnt1=0, cnt2=0, cnt3=0;
		
		RowExpand r;
		for (i=0; i<n; ++i) {
			r = children.get(i);
			if (r == null) continue;
			
			switch (get3Check(r)) {
			case CHECK3_ALL_OFF:
				cnt1++;
				break;
			
			case CHECK3_SOME_ON:
				cnt2++;
				break;
			
			case CHECK3_ALL_ON:
				cnt3++;
				break;
			}
		}
		
		i = cnt1+cnt2+cnt3;
		if (cnt3 == i) {
			return CHECK3_ALL_ON;
		} else if (cnt1 == i) {
			return CHECK3_ALL_OFF;
		} else {
			return CHECK3_SOME_ON;
		}
	}
	
	private void setText(LinearLayout parent, String text, float txtSize, int color, boolean bold) {
		// Null or empty text adds no view, so a missing field leaves no gap.
		if (text == null || text.equals("")) return;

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
	
	private void setImage(LinearLayout parent, int level, RowExpand rw) {
		// Level 0 rows get no image.
		if (level <= 0) return;
		
		apImage apimg = null;
		
		if (rw.getDataFor() == RowExpand.DATA_FOR_ARTIST) {
			apimg = new apImage(ctx, imgMng, R.drawable.artist48, true, apImgMng.BMP_MNG_FOR_LIST, ALBUM_ART_WH, ALBUM_ART_WH, ALBUM_ART_BG_COLOR);
		} else {
			// getAlbumArt may trigger the one-time MediaStore load, which also fills in the title.
			String fname = rw.getAlbumArt();
			
			if (fname != null && !fname.equals("")) {
				apimg = new apImage(ctx, imgMng, fname, true, apImgMng.BMP_MNG_FOR_LIST, ALBUM_ART_WH, ALBUM_ART_WH, ALBUM_ART_BG_COLOR);
			} else {
						
				// Without an art file, album and title rows fall back to a packaged icon; other
				// kinds get none.
				switch(rw.getDataFor()) {
				case RowExpand.DATA_FOR_ALBUM:  
					apimg = new apImage(ctx, imgMng, R.drawable.album48, true, apImgMng.BMP_MNG_FOR_LIST, ALBUM_ART_WH, ALBUM_ART_WH, ALBUM_ART_BG_COLOR);
					break;
			
				case RowExpand.DATA_FOR_TITLE:
					apimg = new apImage(ctx, imgMng, R.drawable.title48, true, apImgMng.BMP_MNG_FOR_LIST, ALBUM_ART_WH, ALBUM_ART_WH, ALBUM_ART_BG_COLOR);
					break;
				
				case RowExpand.DATA_FOR_ALL:
				case RowExpand.DATA_FOR_ARTIST:  
				case RowExpand.DATA_FOR_ID:
					break;
				}
				
			}
		}
		
		if (apimg != null) {
			parent.addView(apimg);
		}
	}
	
	/**
	 * The placeholder row holds only a spacer of size 20 from apBitmap.setSpace.
	 */
	private View makeNullBox() {
		LinearLayout layout1 = new LinearLayout(ctx);
		View view = layout1;
		if (layout1 != null) {
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			layout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			apBitmap.setSpace(ctx, layout1, 20);
		}
			
		return view;
	}
}
