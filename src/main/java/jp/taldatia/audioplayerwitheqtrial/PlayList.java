/*
 * Lets the user build and save a playback list: it reads the device's music from MediaStore and
 * groups it into a tree of an All root, artist or album rows and song rows, following the saved
 * sort layers, with songs that can be checked. onCreate builds the views and binds the player
 * service, and onServiceConnected then calls playbackListSort. That method, on the UI handler,
 * saves the current checks, refills coll through makeAllPlayList and rebuilds the tree with
 * playbackExecListSort. coll is shared by reference with the adapter, so every rebuild edits it in
 * place and then invalidates the list view. Buttons and menu items both pass their ids to
 * commandExec, where LIST_SET saves the checked song ids through songOrder and broadcasts a
 * reload.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

public class PlayList extends Activity implements View.OnClickListener, ServiceConnection {
	/**
	 * Command ids double as button view ids and as menu item ids, so commandExec handles clicks
	 * from either source.
	 */
	private final int LIST_SET = 0;
	private final int LIST_CANCEL = 1;

	private final int LIST_RENAME = 5;
	private final int LIST_VIEW_ORDER = 7;
	private final int LIST_NAME = 8;

	private final int PLAYER_PLAY_LIST = 9;
	
	private final int MENU_SD_SCAN = 10;

	/**
	 * Pixel heights of the bottom button row and its buttons; playbackListView subtracts both from
	 * the screen height to size the list.
	 */
	private final int buttonAreaHeight = 45;
	private final int buttonHeight = 42;

	/**
	 * Rows shown by songAdap. The adapter holds this same list, so rebuilds clear and refill it
	 * rather than replacing it.
	 */
	private ArrayList<RowExpand> coll = null;
	private boolean NoMake = false; // make PlaybackList OK?
	/**
	 * Number of the playback list being edited, passed to every songOrder load and save. It is -1
	 * until onCreate reads it, and saveList does nothing while it is negative.
	 */
	private int editOrderNum = -1;
	private SongExpandAdapter songAdap = null;
	private ListView songListView = null;

	private EQmodeView listName = null;

	private String ListNameStr = null;
	private String srcName;

	private APplayerCommand commandObj = new APplayerCommand();
	private IPlayerService playerInterface = null;
	private boolean bound = false;
	private audioForms forms = null;
	/**
	 * Set at the end of onCreate; onServiceConnected polls it before building the list.
	 */
	private boolean inited = false;
	private Handler handler = null;
	private apImgMng imgMng = null;
	private ChangeListReceiver clr = null;

	private final int anotherMultiPlaybackListMax = 1;
	private int anotherMultiPlaybackListCnt = 0;

	/**
	 * Text and context handed from showToast to runningToastTrack through these fields.
	 */
	private String toastText = null;
	private Context toastCtx = null;
	/**
	 * Created with the activity on the main thread, so Runnables posted to it run there.
	 */
	private Handler toastHandler = new Handler();
	private EditText edtInput = null;
	private progressDLg progress = null;
	/**
	 * Alias of the list being rebuilt, read later by the Runnable that playbackListSort posts.
	 */
	private ArrayList<RowExpand> pblsColl = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler();
		imgMng = new apImgMng();

		// Binding is requested before the views exist; onServiceConnected checks inited before it
		// builds the list.
		Intent svcIntent = new Intent(this, PlayerService.class);
		if (svcIntent != null) {
			bound = bindService(svcIntent, this, Context.BIND_AUTO_CREATE);
		}

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// A held list and order number mean the rows need no rebuild. Otherwise any old rows are
		// dropped and the current list number is read.
		if (coll != null && editOrderNum >= 0) {
			// save data are exisit
			NoMake = true;
		} else {
			removeStaticData();
			editOrderNum = getCurrentOrderNum();
		}

		LinearLayout base = new LinearLayout(this);
		base.setOrientation(LinearLayout.VERTICAL);

		setContentView(base);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);

		playbackListName(base);

		playbackListView(base);

		playbackListButton(base);

		// Rebuilds the list when the music scanner reports that it has finished.
		clr = new ChangeListReceiver();
		IntentFilter filters = new IntentFilter();
		filters
				.addAction("jp.taldatia.audioplayerwitheqtrial.ACTION_MUSIC_SCANNER_FINISHED");
		registerReceiver(clr, filters);

		inited = true;
	}

	@Override
	public void onDestroy() {
		// Views are cleaned up before super.onDestroy; the receiver, the service binding and the
		// image cache are released after it.
		if (songListView != null) {
			apBitmap.cleanupView(songListView);
		}

		super.onDestroy();

		if (clr != null) {
			unregisterReceiver(clr);
			clr = null;
		}

		if (bound) {
			unbindService(this);
			bound = false;
		}
		playerInterface = null;

		inited = false;

		if (imgMng != null) {
			imgMng.delAll();
		}
	}

	/** ServiceConnection */
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.playerInterface = IPlayerService.Stub.asInterface(service);

		// wait for onCreate() to finish
		for (int i = 0; i < 20; i++) {
			try {
				Thread.sleep(50, 0);
			} catch (InterruptedException e) {
			}
			if (inited == true) {
				break;
			}
		}

		// The loop waits at most 20 × 50 ms = 1 s. The list is built only if onCreate has finished
		// and no held list was kept.
		if (NoMake == false && inited == true) {
			playbackListSort(coll, true);
		}
	}

	/** ServiceConnection */
	public void onServiceDisconnected(ComponentName name) {
		this.playerInterface = null;
	}

	/**
	 * Returns songOrder's current playback-list number, which onCreate stores as editOrderNum.
	 */
	private int getCurrentOrderNum() {
		songOrder order = new songOrder();
		int orderNum = order.getCurrentOrderNum();

		if (orderNum >= 0) {
			int artistOrder = -1;
			int albumOrder = -1;
			if (orderNum == artistOrder
					|| orderNum == albumOrder) {
				orderNum = -1;
				int[] nums = order.getOrderNums(false);
				if (nums != null && nums.length > 0) {
					orderNum = nums[0];
				}
			}
		}

		return orderNum;
	}

	/**
	 * Empties and drops coll and clears NoMake, so the next playbackListSort rebuilds from
	 * MediaStore.
	 */
	private void removeStaticData() {
		if (coll != null) {
			coll.clear();
			coll = null;
		}

		NoMake = false;
	}

	/**
	 * Shows the list name row: the name saved in this list's order file, or a default name for a
	 * new list when that file does not load. The name view gets the screen width minus the name
	 * button's width and 5 px, e.g. 480 − 120 − 5 = 355.
	 */
	private void playbackListName(LinearLayout base) {
		songOrder order = new songOrder();
		String mfname = order.makeSortOrderFname(editOrderNum);
		ListNameStr = null;
		if (order.loadOrderByFname(mfname, true) == true) {
			ListNameStr = order.getListName();
		} else {
			ListNameStr = order.getListNameForNew(editOrderNum);
		}

		int h = 32;
		int w = 0;
		LinearLayout lname = new LinearLayout(this);
		int id = R.string.select_playback_list_name_str;
		if (lname != null) {
			lname.setBackgroundColor(Color.argb(255, 90, 90, 90));
			lname.setOrientation(LinearLayout.HORIZONTAL);
			lname.setPadding(0, 5, 0, 5);

			int tw = addMakeButton(lname, LIST_NAME, id,
					R.string.select_playback_list_name2_str, h);

			w = getWindowManager().getDefaultDisplay().getWidth() - tw - 5;
			listName = new EQmodeView(this, w, h, ListNameStr, commandObj);
			listName.setId(LIST_NAME);
			lname.addView(listName);

			base.addView(lname);
		}
	}

	/**
	 * Adds the song list. With an 800 px screen its height is 800 − 45 − 42 − 50 = 663 px. The
	 * adapter is given coll itself, so later in-place changes to coll appear after
	 * invalidateViews.
	 */
	private void playbackListView(LinearLayout base) {
		if (coll == null) {
			coll = new ArrayList<RowExpand>();
		}

		songListView = new ListView(this);
		if (songListView != null) {
			songListView.setId(PLAYER_PLAY_LIST);
			songListView.setFastScrollEnabled(true);
			songListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			int h = getWindowManager().getDefaultDisplay().getHeight();
			songListView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, h
							- buttonAreaHeight - buttonHeight - 50));

			songAdap = new SongExpandAdapter(this, coll,
					getWindowManager().getDefaultDisplay().getWidth(), imgMng);
			if (songAdap != null) {
				songListView.setAdapter(songAdap);
				songAdap.setParentListView(songListView);
				songListView.setSmoothScrollbarEnabled(true);
			}

		}

		base.addView(songListView);
	}

	/**
	 * Adds the bottom row with the set and rename buttons, each 41 px high, inside a 45 px row.
	 */
	private void playbackListButton(LinearLayout base) {
		LinearLayout button = new LinearLayout(this);
		if (button != null) {
			button.setOrientation(LinearLayout.HORIZONTAL);
			button.setBackgroundColor(Color.argb(255, 90, 90, 90));
			button.setPadding(5, 2, 5, 2);

			button.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, buttonAreaHeight));

			int id = R.string.playback_list_setup_str;
			int hmax = buttonHeight - 1;
			addMakeButtonB(button, LIST_SET, id, hmax);

			addMakeButtonB(button, LIST_RENAME,
					R.string.playback_list_rename_str, hmax);

			base.addView(button);
		}
	}

	/**
	 * Button views carry command ids, so a click is dispatched by its id.
	 */
	public void onClick(View v) {
		int id = v.getId();
		commandExec(id);
	}

	/**
	 * Writes the checked songs of list editOrderNum through songOrder. If the adapter reports the
	 * first row (the All root) in check state 2, only the marker -1 is saved, which
	 * makeAllPlayList reads back as every song checked. Otherwise the ids of checked song rows
	 * (dataFor 4) are saved. Nothing is saved when the list is empty or nothing is checked.
	 */
	private void saveList(int editOrderNum, String ListNameStr) {
		if (editOrderNum >= 0) {
			boolean allChecked = false;

			songOrder order = new songOrder();
			if (songAdap == null || songAdap.getCount() <= 0) {
				return;
			}
			RowExpand r = songAdap.getItem(0);
			if (r != null) {
				if (songAdap.get3Check(r) == 2) {
					allChecked = true;
				}
			}

			int[] inIDs = null;
			if (allChecked == false) {
				int allCheckedCnt = 0;
				int allcnt = 0;
				// The count covers every row in coll and all their descendants, which is at least
				// as many rows as the walk below stores, so ids is large enough.
				int n = conv2RowexpandGetAllcnt(coll);
				if (n <= 0) {
					return;
				}
				IdsClass[] ids = new IdsClass[n];
				// Only the root's children are walked. Level-1 rows sit both in coll and under the
				// root, so walking coll would record them twice.
				if (coll.size() > 0) {
					RowExpand rb = coll.get(0);
					if (rb != null) {
						allcnt = conv2RowexpandToIds(rb.getChildren(),
								ids, 0);
					}
				}
				if (allcnt <= 0) {
					return;
				}

				int i;
				for (i = 0; i < allcnt; i++) {
					if (ids[i].dataFor == 4 && ids[i].checked == true) {
						allCheckedCnt++;
					}
				}

				if (allCheckedCnt <= 0) {
					return;
				}

				inIDs = new int[allCheckedCnt];
				if (inIDs == null) {
					return;
				}
				int j = 0;
				// Only leaf rows (dataFor 4) go into inIDs, as allCheckedCnt counts them.
				for (i = 0; i < allcnt; i++) {
					if (ids[i].dataFor == 4
							&& ids[i].checked == true) {
						inIDs[j] = ids[i].id;
						j++;
					}
				}
			} else {
				inIDs = new int[1];
				inIDs[0] = -1; // all list
			}

			// The current sort layers are saved with the list, alongside its ids and name.
			changedPBorder cpbo = new changedPBorder(1);

			order.setOrder(inIDs);
			order.setSongOrder(cpbo.sortOrder);
			order.setListName(ListNameStr);
			order.saveOrder(this, handler, editOrderNum);
		}
	}

	/**
	 * Tells listeners of this action to reload the song list after a save.
	 */
	private void sendBroadcastList() {
		Intent intent = new Intent(
				"jp.taldatia.audioplayerwitheqtrial.ACTION_RELOAD_SONG_LIST",
				null);
		sendBroadcast(intent);
	}

	private void setCurOrderNum(int editOrderNum) {
		songOrder order = new songOrder();
		order.setCurrentOrderNum(editOrderNum);
	}

	/**
	 * Runs a command by id, whether it comes from buttons, menu items or the name view. Set stores
	 * editOrderNum as current, saves and broadcasts. Set and cancel then bring the main player
	 * activity to the front and finish, and cancel also drops coll.
	 */
	private void commandExec(int id) {
		switch (id) {
		case LIST_SET:
		case LIST_CANCEL:
			if (id == LIST_SET) {
				setCurOrderNum(editOrderNum);
				saveList(editOrderNum, ListNameStr); // save playback list for
				// editOrderNum
				sendBroadcastList();
			}

			Intent intent = new Intent(getApplicationContext(),
					AudioPlayerWithEQtrial.class);
			// REORDER_TO_FRONT brings an existing instance of the main activity forward instead of
			// starting another.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);

			if (id == LIST_CANCEL) {
				removeStaticData();
			}

			finish();
			break;
		case LIST_RENAME:
			renameCommand(ListNameStr);
			break;

		case LIST_VIEW_ORDER:
			// cpbo is handed to the sort dialog; its finish method saves a newly chosen order and
			// rebuilds the list.
			APchangedPBorder cpbo = new APchangedPBorder(1);
			if (cpbo != null) {
				int[] sortNums = cpbo.get();
				playbackSortDLg sdlg = new playbackSortDLg();
				sdlg.open(this, R.string.menu_list_dialog_sort_str, sortNums,
						cpbo);
			}
			break;

		case LIST_NAME: // output toast;
			showToast_PromoteMultiPlaybackList();
			break;
			
		case MENU_SD_SCAN:
			mediaScanDlg mscdlg = new mediaScanDlg(this);
			if (mscdlg != null) {
				mscdlg.show();
			}
			break;
		}
	}

	/**
	 * Starts a thread that posts the toast back through toastHandler, so the toast is shown on the
	 * main thread.
	 */
	private void showToast(Context c, String msg) {
		toastText = msg;
		toastCtx = c;
		runningToastTrack toastThread = new runningToastTrack();
		toastThread.start(); // show toast
	}

	private void showToast_PromoteMultiPlaybackList() {
		anotherMultiPlaybackListCnt++;
		// With anotherMultiPlaybackListMax at 1, cnt % 1 is 0 for every count, so each tap shows
		// the toast; a maximum of 3 would show it on every third tap.
		if (anotherMultiPlaybackListCnt % anotherMultiPlaybackListMax == 0) {
			showToast(this, 
				getString(R.string.promote_multi_playbacklist_str));
		}
	}

	/**
	 * Removes every row with its children and reloads the list name, falling back to a new-list
	 * name when the stored one is null or empty, then rebuilds from MediaStore. Because coll ends
	 * up empty, playbackListSort saves no checks first.
	 */
	private void listChange() {
		songOrder order = new songOrder();
		NoMake = false;

		int n = 0;
		if (coll != null) {
			n = coll.size();
		}
		// Walks backwards so removals do not shift indexes still to be visited.
		for (int i = n - 1; i >= 0; i--) {
			RowExpand r = coll.get(i);
			if (r != null) {
				r.deleAllChild();
				coll.remove(i);
			}
		}

		ListNameStr = order.inqOrderListName(editOrderNum);
		if (ListNameStr == null || ListNameStr.equals("")) {
			ListNameStr = order.getListNameForNew(editOrderNum);
		}
		listName.setText(ListNameStr);

		playbackListSort(coll, true);
	}

	/**
	 * Saves dstName into this list's order file and shows it. An empty or null name, or a false
	 * result from saveOrder, shows the already-exists error dialog instead.
	 */
	private void listRename(String srcName, String dstName) {
		boolean chk = false;
		if (dstName != null && dstName.length() > 0) {
			songOrder order = new songOrder();
			String mfname = order.makeSortOrderFname(editOrderNum);
			order.loadOrderByFname(mfname, false);
			order.setListName(dstName);
			chk = order.saveOrder(this, handler, editOrderNum);
		}
		if (chk == true) {
			ListNameStr = dstName;
			listName.setText(ListNameStr);
		} else {
			errorDialog(
				getString(R.string.menu_eq_dialog_already_exist_str));
		}
	}

	/**
	 * The input is prefilled with the old name and fully selected on focus, so typing replaces it.
	 */
	private void makeInputTextView(String srcName) {
		edtInput = new EditText(this);
		edtInput.setText(srcName);
		edtInput.setSingleLine();
		edtInput.setSelectAllOnFocus(true);
	}

	private void renameCommand(String listName) {
		// Kept in fields because the OK listener runs later and reads srcName and edtInput at that
		// time.
		srcName = listName;
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(getString(R.string.menu_list_dialog_rename_str));
		dlg.setMessage(
			getString(R.string.menu_list_dialog_rename_src_str) +
			": " + srcName);

		makeInputTextView(srcName);
		dlg.setView(edtInput);
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				listRename(srcName, edtInput.getText().toString());
			}
		});
		dlg.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* Cancel.された時の処理 */
					}
				});
		dlg.show();
	}

	/* オプションメニュー作成時にコールされる */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu item ids reuse the command ids, so onOptionsItemSelected can pass them straight to
		// commandExec; the first argument only sets the item group.
		super.onCreateOptionsMenu(menu);

		menu.add(0, LIST_SET, 0, R.string.playback_list_setup_str);

		menu.add(4, LIST_RENAME, 0, R.string.menu_list_dialog_rename_str);

		menu.add(5, LIST_VIEW_ORDER, 0, R.string.menu_list_dialog_sort_str)
				.setIcon(R.drawable.ic_menu_list);

		menu.add(7, MENU_SD_SCAN, 0, R.string.menu_sd_scan_str);

		menu.add(8, LIST_CANCEL, 0, R.string.menu_exit_str)
		.setIcon(R.drawable.ic_menu_exit);

		return true;
	}

	/* menuItemの選択によるコールバック */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		int id = item.getItemId();
		// LIST_NAME is handled only by the name button, not here.
		switch (id) {
		case LIST_SET:
		case LIST_CANCEL:
		case LIST_RENAME:
		case LIST_VIEW_ORDER:
		case MENU_SD_SCAN:
			commandExec(id);
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Returns the added button's width, or 0 when none was made, so the caller can size the name
	 * view beside it.
	 */
	private int addMakeButton(LinearLayout base, int id, int textId1,
			int textId2, int hmax) {
		int width = 0;
		MyTextButton button = makeButton(id, textId1, textId2, hmax);
		if (button != null) {
			base.addView(button);
			width = button.getViewWidth();
		}
		return width;
	}

	private MyTextButton makeButton(int id, int textId1, int textId2, int hmax) {
		MyTextButton button;
		String str1 = getString(textId1);
		String str2 = getString(textId2);
		// A string resource that reads literally "null" means the button has no second text.
		if (str2 != null && str2.equals("null")) {
			str2 = null;
		}
		button = new MyTextButton(this, commandObj, 5, hmax, 2, str1, str2,
				Color.argb(255, 255, 255, 255));
		if (button != null) {
			button.setId(id);
		}
		return button;
	}

	private void addMakeButtonB(LinearLayout base, int id, int textId, int hmax) {
		MyTextButton button = makeButtonB(id, textId, hmax);
		if (button != null) {
			base.addView(button);
		}
	}

	private MyTextButton makeButtonB(int id, int textId, int hmax) {
		MyTextButton button;
		String str = getString(textId);
		button = new MyTextButton(this, commandObj, 5, hmax, 1, str, null,
				Color.argb(255, 255, 255, 255), true);
		if (button != null) {
			button.setId(id);
		}
		return button;
	}

	/**
	 * Reads the saved sort codes (0 artist, 2 album, 3 track, 4 id, anything else title) through
	 * getRightSongOrder and drops consecutive repeats, e.g. [0,0,2,1,1] becomes [0,2,1]. An absent
	 * order gives an empty list.
	 */
	private ArrayList<Integer> getSortOrderData() {
		ArrayList<Integer> sorts = new ArrayList<Integer>();

		changedPBorder cpbo = new changedPBorder(1);

		songOrder order = new songOrder();
		int[] sortOrder = order.getRightSongOrder(cpbo.sortOrder);
		int sortOrderCnt = 0;
		if (sortOrder != null) {
			sortOrderCnt = sortOrder.length;
		}

		// drop consecutive duplicates
		if (sortOrderCnt > 0) {
			sorts.add(sortOrder[0]);
			int n = 1;
			for (int i = 1; i < sortOrderCnt; i++) {
				int k = sortOrder[i];
				// sorts.get returns an Integer, which is unboxed here, so values are compared
				// rather than references.
				if (sorts.get(n - 1) != k) {
					sorts.add(k);
					n++;
				}
			}
		}

		return sorts;
	}

	/**
	 * Builds the MediaStore sort clause from the sort codes, e.g. [0,2,1] gives the ARTIST, ALBUM
	 * and TITLE column names joined by commas. Returns null when there are no codes, so the query
	 * uses its default order.
	 */
	private String makeSortString() {
		String str = null;
		ArrayList<Integer> sortOrder = getSortOrderData();
		int sortOrderCnt = sortOrder.size();

		for (int i = 0; i < sortOrderCnt; i++) {
			int k = sortOrder.get(i);
			if (i <= 0) {
				str = "";
			} else {
				str = str + ",";
			}
			if (k == 4) {
				str = str + android.provider.MediaStore.Audio.Media._ID;
			} else if (k == 3) {
				str = str
						+ android.provider.MediaStore.Audio.Media.TRACK;
			} else if (k == 0) {
				str = str
						+ android.provider.MediaStore.Audio.Media.ARTIST;
			} else if (k == 2) {
				str = str
						+ android.provider.MediaStore.Audio.Media.ALBUM;
			} else {
				str = str + android.provider.MediaStore.Audio.Media.TITLE;
			}
		}

		return str;
	}

	/**
	 * Turns the sort codes into tree levels. Track and id codes are dropped, everything after the
	 * last title code (1) is cut, and a 1 is appended when none is present, so the result always
	 * ends with the song level. E.g. [3,0,1,2] gives [0,1], and [2,4,0] gives [2,0,1].
	 */
	private ArrayList<Integer> makeSortLayers() {
		ArrayList<Integer> sortOrder = getSortOrderData();
		int sortOrderCnt = sortOrder.size();
		for (int i = sortOrderCnt - 1; i >= 0; i--) {
			int k = sortOrder.get(i);
			switch (k) {
			case 3:
			case 4:
				sortOrder.remove(i);
				break;
			}
		}

		int n;
		sortOrderCnt = sortOrder.size();
		n = sortOrderCnt;
		// No break leaves this loop, so n ends at the last 1, or stays equal to the size when
		// there is none.
		for (int i = 0; i < sortOrderCnt; i++) {
			int k = sortOrder.get(i);
			switch (k) {
			case 1:
				n = i;
				break;
			}
		}
		if (n < sortOrderCnt) {
			for (int i = sortOrderCnt - 1; i >= n + 1; i--) {
				sortOrder.remove(i);
			}
		} else {
			sortOrder.add(1);
		}
		return sortOrder;
	}

	/**
	 * Refills coll with one flat row per MediaStore music file whose path forms.extUsable accepts,
	 * in makeSortString order, and returns how many rows were added. Checks are then restored from
	 * the saved order: one stored id of -1 checks every row, and otherwise a row is checked when
	 * its id is among the saved ids. With no usable file, a single message row with id -1 is added
	 * and 0 is returned.
	 */
	private int makeAllPlayList(ArrayList<RowExpand> coll, int editOrderNum) {
		int cnt = 0;

		if (coll == null) {
			coll = new ArrayList<RowExpand>();
		} else {
			int n = coll.size();
			for (int i = n - 1; i >= 0; i--) {
				coll.remove(i);
			}
		}

		Uri audio = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {
				android.provider.MediaStore.Audio.Media._ID,
				android.provider.MediaStore.Audio.Media.DATA,
				android.provider.MediaStore.Audio.Media.ARTIST,
				android.provider.MediaStore.Audio.Media.ALBUM };
		// Only rows that MediaStore flags as music are read.
		String selection = android.provider.MediaStore.Audio.Media.IS_MUSIC
				+ " != 0";
		Cursor cursor = null;
		cursor = getContentResolver().query(audio, projection, selection, null,
				makeSortString());
		if (cursor != null) {
			if (forms == null) { // co-operation with Service
				forms = new audioForms(playerInterface);
			}
			if (forms != null) {
				while (cursor.moveToNext()) {
					// Column 1 is DATA, the file path; columns 0, 2 and 3 are the id, artist and
					// album, in projection order.
					String path = cursor.getString(1);
					if (forms.extUsable(path) == true) {
						cnt++;
						coll.add(new RowExpand(RowExpand.parseIntFromStr(cursor
								.getString(0)), RowExpand.strcpy(cursor
								.getString(2)), RowExpand.strcpy(cursor
								.getString(3)), this));
					}
				}
			}
			cursor.close();
		}

		if (cnt > 0) {
			songOrder order = new songOrder();
			order.loadOrder(editOrderNum);
			int n = order.getIDlength();
			if (n >= 0) {
				if (n <= 1 && order.getIDbyNumReal(0) == -1) {
					for (int i = 0; i < cnt; i++) {
						RowExpand r = coll.get(i);
						if (r != null) {
							r.setChecked(true);
						}
					}
				} else {
					int lsts[] = order.getOrder();
					// Sorting the saved ids lets each row be matched with a binary search, e.g.
					// saved [42,7] becomes [7,42], and row id 42 is found at index 1.
					Arrays.sort(lsts);
					for (int i = cnt - 1; i >= 0; i--) {
						RowExpand r = coll.get(i);
						if (r != null) {
							int id = r.getID();
							if (id >= 0) {
								int pos = Arrays.binarySearch(lsts, id);
								if (pos >= 0) {
									r.setChecked(true);
								}
							}
						}
					}
					lsts = null;
				}
			}
		} else { // error. not file
			String no_song_list_str;
			if (forms == null) { // co-operation with Service
				forms = new audioForms(playerInterface);
			}
			no_song_list_str = getString(R.string.no_song_list_str1) +
				forms.getFormStr() +
				getString(R.string.no_song_list_str2);
			coll.add(new RowExpand(-1, no_song_list_str));
		}
		return cnt;
	}

	/**
	 * Shows a progress dialog, then rebuilds the tree in a Runnable that a short-lived thread
	 * posts to the main-thread handler. If the list still has rows, their checks are saved first,
	 * so makeAllPlayList can restore them after the refill. NoMake ends true, so the posted task
	 * rebuilds again only after a caller clears it.
	 */
	private void playbackListSort(ArrayList<RowExpand> coll, boolean readAll) {
		pblsColl = coll;
		NoMake = false;
		progress = new progressDLg(this,
				"Creating Playback List", R.drawable.ic_menu_list_l);

		final ProgressDialog dialog = progress.show();
		// The rebuild is posted only when the dialog is showing.
		if (dialog.isShowing()) {
			new Thread() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							// progress dialog displyed
							if (pblsColl == null || NoMake == false) {
								if (pblsColl == null) {
									pblsColl = new ArrayList<RowExpand>();
								} else if (pblsColl.size() > 0) {
									saveList(editOrderNum, ListNameStr);
									pblsColl.clear();
								}
								int cnt = makeAllPlayList(pblsColl, editOrderNum);
								if (cnt > 0) {
									playbackExecListSort(pblsColl);
								}
							}
							NoMake = true;
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							if (songListView != null) {
								songListView.invalidateViews();
							}
						}
					});
				}
			}.start();
		}
	}

	/**
	 * Rebuilds coll as a tree. A previous All root that has children is removed, the rows are
	 * flattened into copies, coll is cleared, and the copies are grouped into root, artist
	 * (dataFor 2), album (3) and song (4) rows following makeSortLayers. Each level-1 row is added
	 * both to coll and under the root.
	 */
	private void playbackExecListSort(ArrayList<RowExpand> coll) {
		int cnt = 0;
		if (coll != null && coll.size() > 0) {
			RowExpand w = coll.get(0);
			if (w != null && w.getChildren() != null) {
				w.deleAllChild();
				coll.remove(0);
			}
		}

		// The copies are taken before coll is cleared, since the tree is built from them.
		ArrayList<RowExpand> wcoll = convertRowexpandToTaira(coll);
		int n = wcoll.size();
		int[] ids = new int[n];
		if (ids != null) {
			for (int i = 0; i < n; i++) {
				RowExpand w = wcoll.get(i);
				if (w != null) {
					ids[cnt] = i;
					cnt++;
				}
			}
			for (int i = coll.size() - 1; i >= 0; i--) {
				coll.remove(i);
			}

			ArrayList<Integer> sortOrder = makeSortLayers();

			int sortOrderCnt;
			if (sortOrder != null) {
				sortOrderCnt = sortOrder.size();
			} else {
				sortOrderCnt = 0;
			}
			if (sortOrderCnt > 0) {
				// ps[i] holds the newest row at level i, which is the parent for the next level's
				// rows; ps[0] is the expanded All root (dataFor 1).
				RowExpand[] ps = new RowExpand[sortOrderCnt];
				ps[0] = new RowExpand(-1, null, null, this,
						getString(R.string.playback_list_all_str),
						1);
				ps[0].setExpand(true);
				coll.add(ps[0]);

				levelsClass[] levids = null;
				// levids[i] keeps the last artist or album seen at level i and whether a group has
				// been opened there yet.
				levids = new levelsClass[sortOrderCnt];
				for (int i = 0; i < sortOrderCnt; i++) {
					levids[i] = new levelsClass();
					levids[i].cnt = 0;
				}

				for (int i = 0; i < cnt; i++) {
					RowExpand w = wcoll.get(ids[i]);
					int id = w.getID();
					String idArtist = w.getArtist();
					String idAlbum = w.getAlbum();

					for (int level = 1; level <= sortOrderCnt; level++) {
						RowExpand a1 = null;
						int level_1 = level - 1;
						switch (sortOrder.get(level_1)) {
						// A new artist row opens when the artist differs from the previous song's.
						// Resetting the next level's count makes the next album open a fresh group
						// even if its name repeats. Grouping relies on the query order matching
						// the layers, e.g. layers [0,1] over songs by A, A and B give two artist
						// rows, holding two songs and one song.
						case 0:
							if (levids[level_1].cnt == 0
									|| !levids[level_1].Artist
											.equals(idArtist)) {
								levids[level_1].cnt++;
								levids[level_1].Artist = idArtist;
								if (level < sortOrderCnt) {
									levids[level].cnt = 0;
								}
								a1 = new RowExpand(id, idArtist, idAlbum, this,
										2);
								ps[level] = a1;
							}
							break;
						case 1:
							// Song rows are leaves and copy the check state restored by
							// makeAllPlayList.
							a1 = new RowExpand(id, idArtist, idAlbum, this,
									4);
							a1.setChecked(w.getChecked());
							break;
						case 2:
							if (levids[level_1].cnt == 0
									|| !levids[level_1].Album.equals(idAlbum)) {
								levids[level_1].cnt++;
								levids[level_1].Album = idAlbum;
								if (level < sortOrderCnt) {
									levids[level].cnt = 0;
								}
								a1 = new RowExpand(id, idArtist, idAlbum, this,
										3);
								ps[level] = a1;
							}
							break;
						}
						if (a1 != null) {
							a1.setLevel(level);
							if (level == 1) {
								coll.add(a1);
							}
							// Each row is attached under the newest row one level up; at level 1
							// that row is the root.
							ps[level - 1].addChild(a1);
						}
					}
				}
			}
		}
		ids = null;
	}

	/**
	 * Flattens coll and all its descendants into new rows that keep the id, artist, album, check
	 * state and dataFor. Rows with a negative id, such as the root and the message row, are left
	 * out. Returns null when nothing is copied.
	 */
	private ArrayList<RowExpand> convertRowexpandToTaira(ArrayList<RowExpand> coll) {
		ArrayList<RowExpand> ocoll = null;

		int n = conv2RowexpandGetAllcnt(coll);
		if (n > 0) {
			int cnt = 0;
			IdsClass[] ids = new IdsClass[n];
			cnt = conv2RowexpandToIds(coll, ids, 0);
			if (cnt > 0) {
				ocoll = new ArrayList<RowExpand>();
				for (int i = 0; i < cnt; i++) {
					RowExpand r = new RowExpand(ids[i].id, ids[i].Artist,
							ids[i].Album, this, ids[i].dataFor);
					r.setChecked(ids[i].checked);
					ocoll.add(r);
				}
			}
			ids = null;
		}
		return ocoll;
	}

	/**
	 * Depth-first walk that stores each row with id >= 0 at ids[cnt], then walks its children, and
	 * returns the next free index. The caller's array must be large enough for every stored row.
	 */
	private int conv2RowexpandToIds(ArrayList<RowExpand> coll, IdsClass[] ids,
			int cnt) {
		int n = 0;
		if (coll != null) {
			n = coll.size();
		}
		for (int i = 0; i < n; i++) {
			RowExpand r = coll.get(i);
			if (r != null) {
				ids[cnt] = new IdsClass();
				ids[cnt].id = r.getID();
				if (ids[cnt].id >= 0) {
					ids[cnt].Artist = r.getArtist();
					ids[cnt].Album = r.getAlbum();
					ids[cnt].checked = r.getChecked();
					ids[cnt].dataFor = r.getDataFor();
					cnt++;
				}
				ArrayList<RowExpand> c = r.getChildren();
				if (c != null) {
					cnt = conv2RowexpandToIds(c, ids, cnt);
				}
			}
		}
		return cnt;
	}

	/**
	 * Counts the rows in coll plus all their descendants, recursively; used to size the ids array.
	 */
	private int conv2RowexpandGetAllcnt(ArrayList<RowExpand> coll) {
		int cnt = 0;
		if (coll != null) {
			int n = coll.size();
			if (n > 0) {
				cnt += n;
				for (int i = 0; i < n; i++) {
					RowExpand r = coll.get(i);
					if (r != null) {
						ArrayList<RowExpand> c = r.getChildren();
						if (c != null) {
							int childCnt = conv2RowexpandGetAllcnt(c);
							cnt += childCnt;
						}
					}
				}
			}
		}
		return cnt;
	}

	/**
	 * Shows errorMsg in a dialog whose only OK button just closes it.
	 */
	private void errorDialog(String errorMsg) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(getString(R.string.menu_eq_dialog_error_str));
		dlg.setMessage(errorMsg);
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				/* OK.された時の処理 */
			}
		});
		dlg.show();
	}

	/**
	 * Receives commands from the custom buttons and the name view that were given commandObj, and
	 * runs them by id.
	 */
	private class APplayerCommand extends playerCommand {
		public void exec(int id) {
			commandExec(id);
		}
	}

	/**
	 * On the scanner-finished broadcast, clears the rows and rebuilds them through listChange.
	 */
	private class ChangeListReceiver extends BroadcastReceiver { 
		@Override 
		public void onReceive(Context cont, Intent intent) { 
			String action = intent.getAction();
			if ("jp.taldatia.audioplayerwitheqtrial.ACTION_MUSIC_SCANNER_FINISHED".equals(action)) {
				coll.clear();
				NoMake = false;
				listChange();
			} 
		} 
	}

	/**
	 * Flat snapshot of one row, used while saving checks and while rebuilding the tree.
	 */
	private class IdsClass {
		int id;
		String Artist;
		String Album;
		boolean checked;
		int dataFor;
	}

	/**
	 * Per-level grouping state: cnt stays 0 until a group opens at that level, and Artist or Album
	 * holds the last value that opened one.
	 */
	private class levelsClass {
		int cnt;
		String Artist;
		String Album;
	}

	private class APchangedPBorder extends changedPBorder {
		APchangedPBorder(int forWahat) {
			super(forWahat);
		}

		/**
		 * Runs with the chosen order. A fresh instance stores it, and if set accepts it, the order
		 * is saved and the list is rebuilt, with the current checks kept by playbackListSort.
		 */
		public void finish(int[] order) {
			APchangedPBorder cpbo = new APchangedPBorder(1);
			if (cpbo != null) {
				if (cpbo.set(order) == true) {
					cpbo.save();
					NoMake = false;
					playbackListSort(coll, false);
				}
			}
		}
	}

	/**
	 * Posts the toast to toastHandler instead of showing it on this thread.
	 */
	class runningToastTrack extends Thread { // thread show toast
		public void run() {
			toastHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(toastCtx, toastText, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
