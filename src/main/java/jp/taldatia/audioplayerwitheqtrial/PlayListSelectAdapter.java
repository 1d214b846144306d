/*
 * Supplies a list view with one row per string, each row a new vertical layout holding padded,
 * bold, dark-blue text. The row whose position equals SelectNum gets a light-blue background.
 * setSelection changes which row that is.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PlayListSelectAdapter extends BaseAdapter {
	private Context ctx;
	private ArrayList<String> coll;
	/**
	 * Position of the highlighted row. A value outside the list highlights nothing.
	 */
	private int SelectNum;
	
	public PlayListSelectAdapter(Context context, ArrayList<String> items, int selectNum)
	{
		ctx = context;
		coll = items;
		SelectNum = selectNum;
	}
	
	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public String getItem(int position) {
		return position >= 0 && position < coll.size() ? coll.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		int ArtistColor = Color.rgb(0x40, 0x40, 0x80);

		int rgb = Color.argb(0xff, 0xcc, 0xcc, 0xff);
		
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		if( position == SelectNum )
		{
			layout.setBackgroundColor(rgb);
		}
		
		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(lp2);
		row.setPadding(10, 5, 10, 5);
		layout.addView(row);

		// Reads coll directly, unlike getItem, so position must be a valid index. The size 20 is
		// in scaled pixels.
		setText(row, coll.get(position), 20, ArtistColor, true);
		
		return layout;
	}
	
	private void setText(LinearLayout parent, String str, float txtSize, int color, boolean blacket)
	{
		TextView txv = new TextView(ctx);
		txv.setText(str);
		txv.setTextColor(color);
		txv.setTextSize(txtSize);
		if( blacket ){
			txv.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		}
		LinearLayout.LayoutParams wcwc =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parent.addView(txv, wcwc);
	}

	public void setSelection(int selectNum)
	{
		// Rows already on screen keep their old colours until the list redraws them, for example
		// after notifyDataSetChanged.
		SelectNum = selectNum;
	}
}
