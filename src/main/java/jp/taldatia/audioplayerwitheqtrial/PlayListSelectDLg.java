/*
 * Shows a single-choice dialog of play-list names and reports the one the user confirms. The
 * constructor reads the order numbers once from songOrder and builds a matching list of names.
 * show preselects a given name, and OK passes the order number at the chosen index to change.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class PlayListSelectDLg {
	private Context context = null;
	
	private ArrayList<String> lists= null;
	/**
	 * Index of the selected row. lists and ordernums are parallel, so one index picks both the
	 * name and its order number.
	 */
	private int curnumnum= 0;
	private boolean NeedSpecial= false;
	private PlayListSelectAdapter listAdap= null;
	private int[] ordernums= null;
	private int TitleRes= 0;
	
	PlayListSelectDLg(Context cont, int titleRes, boolean needSpecial){
		context = cont;

		TitleRes= titleRes;
		NeedSpecial= needSpecial;
		int i;
		int cnt= 0;
		
		songOrder songorder = new songOrder();
		ordernums= songorder.getOrderNums(NeedSpecial);
		// With no order numbers returned, one fresh number is used so the dialog still has an
		// entry.
		if(ordernums== null) {	// allocate
			ordernums= new int[1];
			ordernums[0]= songorder.getNewListNum();
		}
		
		// Counts entries up to the first negative value, so {3, 7, -1, 5} gives cnt 2.
		for(i=0; i < ordernums.length; i++) {
			if( ordernums[i]< 0) {
				break;
			}
			cnt++;
		}
		
		lists = new ArrayList<String>();
		for(i=0; i< cnt; i++) {
			lists.add(songorder.inqOrderListName(ordernums[i])); 
		}
	}
	
	public void show(String listName) {
		curnumnum= 0;
		
		if(listName!= null)
		{
			String str;
			int i, j;
			int cnt= lists.size();
			// Each match overwrites curnumnum, so with duplicate names the last one wins. With no
			// match, or a null listName, row 0 stays selected.
			for(i= 0; i< cnt; i++) {
				str= lists.get(i);
				if(str!= null) {
					j= listName.compareTo(str);
					if(j== 0) {	// return 0 if the string identical
						curnumnum= i;
					}
				}
			}
		}
	
		listAdap = new PlayListSelectAdapter(context, lists, curnumnum);
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setIcon(R.drawable.ic_menu_list_l);
		dlg.setTitle(context.getString(TitleRes));
		dlg.setCancelable(true);

		dlg.setSingleChoiceItems( listAdap, curnumnum,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int indexSelected) {
						// The adapter is told the new row and redrawn so its highlight follows the
						// tap.
						curnumnum= indexSelected;
						listAdap.setSelection(curnumnum);
						listAdap.notifyDataSetInvalidated();
					}
				});
	    dlg.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                    int whichButton) {
                    	int editOrderNum= ordernums[ curnumnum];
                    	change(editOrderNum);
                    }
                });
	    dlg.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                    int whichButton) {
                    }
                });
	    dlg.show();
	}
	
	/**
	 * Receives the confirmed order number. Its body is empty, so a subclass can override it to act
	 * on the choice.
	 */
	public void change(int edOrderNum) {
	}
	
}
