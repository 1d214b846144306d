/*
 * Shows an equalizer settings dialog whose controls edit values held in this object's fields, and
 * commits them only when its OK button is pressed. paramsCommand loads every field from the
 * envWithGEQ store and builds the main dialog. It wires up to four custom buttons, each opening a
 * radio-button sub-dialog (EQ mode, algorithm, audio cache, dynamic limiter) on touch-down; those
 * sub-dialogs and the three check boxes write only to the fields and refresh the button labels. On
 * the main OK the fields are stored and saved in envWithGEQ and pushed to the player service, and
 * the chosen EQ mode and cache setting are handed to the changedEQmode callback. paramsCommand
 * must run before any sub-dialog, since it creates the buttons and sets the service and callback
 * references that they and the OK handler use.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class eqParamDLg {
	/**
	 * When true, paramsCommand adds the audio cache label and button; otherwise UseAudioChache is
	 * still loaded and passed to the callback but cannot be edited.
	 */
	private boolean UseAudioChacheUse   = false;
	/**
	 * Dynamic limiter level as labelled by dynamicLimiterStr: 1 to 3 are active levels, and 0 or
	 * any value outside 1-3 shows the no-use label.
	 */
	private int  DynamicLimiter         = 1;
	private boolean UseSilenceDetection = true;
	private boolean LowCutFilter        = true;
	private boolean HighCutFilter       = true;
	/**
	 * Algorithm choice kept as a boolean; getAlgoNum maps false to radio id 0 and true to 1.
	 */
	private boolean Algorythem          = true;
	private CheckBox sdBox = null;
	private CheckBox lcfBox = null;
	private CheckBox hcfBox = null;
	private envWithGEQ EnvGEQ;
	private IPlayerService Interface;
	private changedEQmode ChgEqMode;
	private Context scontext = null;
	private EQButton wButton;
	private EQButtonAlgo algoButton;
	private DLButton  dlButton = null;
	private int EQmode;
	/**
	 * Packed version read from the service, shown by convVer2LineStr as two 16-bit patterns; it
	 * keeps its last value when getInitVersion throws.
	 */
	private long iniVers = 0;
	/**
	 * Results of selectableEQmodeBeauty, ordered from unusable to fully usable.
	 */
	static public final int EQ_SHARP_MODE_USABLE_NO   = 0;
	static public final int EQ_SHARP_MODE_USABLE_HATENA   = 1;
	static public final int EQ_SHARP_MODE_USABLE_OK   = 2;
	/**
	 * Thresholds compared with EnvGEQ.getCPUspeed(): at or above the first gives OK, at or above
	 * the second gives HATENA, anything lower gives NO.
	 */
	static public final int EQ_SHARP_MODE_NEED1_MHZ = 600;
	static public final int EQ_SHARP_MODE_NEED2_MHZ = 500;

	/**
	 * Only stores the context and the settings store; nothing is read or shown until
	 * paramsCommand.
	 */
	eqParamDLg (Context context, envWithGEQ envGEQ){
		scontext = context;
		EnvGEQ = envGEQ;
	}

	/**
	 * With NoiseCanceler false the CPU is not checked and the result is always OK. Otherwise the
	 * speed is tested against 600 and then 500: 650 gives OK, 550 gives HATENA, 450 gives NO.
	 * Every caller in this class passes true.
	 */
	public int selectableEQmodeBeauty(boolean NoiseCanceler){
		int rtn = EQ_SHARP_MODE_USABLE_OK;
		if(NoiseCanceler){
			int cpuSpeed = EnvGEQ.getCPUspeed();
			if(cpuSpeed >= EQ_SHARP_MODE_NEED1_MHZ) rtn = EQ_SHARP_MODE_USABLE_OK;
			else if(cpuSpeed >= EQ_SHARP_MODE_NEED2_MHZ) rtn = EQ_SHARP_MODE_USABLE_HATENA;
			else rtn = EQ_SHARP_MODE_USABLE_NO;
		}
		return rtn;
	}

	//==========================================
	// エフェクトパラメータ設定命令
	//==========================================
	public void paramsCommand(final IPlayerService iInterface, boolean noiseCanceler, final changedEQmode chgEqMode){
		// 現在の設定を読み込む
		UseAudioChacheUse   = EnvGEQ.getUseAudioChacheUse();
		// The service and callback are kept in fields because the OK handler runs later, after
		// this method has returned.
		Interface           = iInterface;
		ChgEqMode           = chgEqMode;
		UseAudioChache      = EnvGEQ.getUseAudioChache();
		DynamicLimiter      = EnvGEQ.getEqDynamicLimiter();
		UseSilenceDetection = EnvGEQ.getUseSilenceDetection();
		LowCutFilter		= EnvGEQ.getEqLowCutFilter();
		HighCutFilter		= EnvGEQ.getEqHighCutFilter();
		Algorythem			= EnvGEQ.getEqAlgorythem();
		EQmode              = EnvGEQ.getEQmode();
		
		// If the service call throws, iniVers keeps whatever it held before (0 on first use), so
		// the version line shows that older value.
		try {
			iniVers = Interface.getInitVersion();
		} catch (Exception e) {}

		AlertDialog.Builder dlg = new AlertDialog.Builder(scontext);
		dlg.setIcon(R.drawable.ic_eq2);
		dlg.setTitle(scontext.getString(R.string.menu_eq_mode_str));
        
		ScrollView scroll = new ScrollView(scontext);
		scroll.setLayoutParams(
			new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT
			)
		);
        final LinearLayout layoutBox = new LinearLayout(scontext);
        layoutBox.setOrientation(LinearLayout.VERTICAL);  // 縦に配置
        layoutBox.setGravity(Gravity.LEFT);               // 左に配置
        layoutBox.setPadding(10,5,10,5);                  // マージン
        scroll.addView(layoutBox);

        {
        	TextView txt = new TextView(scontext);
        	txt.setText(scontext.getString(R.string.menu_noise_canceler_str) + ": On");
        	layoutBox.addView(txt);
        }

        {
        	TextView txt = new TextView(scontext);
        	txt.setText(scontext.getString(R.string.menu_eq_mode_str) + ": ");
        	layoutBox.addView(txt);
        }
        
        // Tapping this button opens changeEQmode; its label comes from eqModeStr, which can show a
        // different mode than EQmode holds when the CPU check reroutes values at or below 0.
        wButton = new EQButton(scontext);
        wButton.setText(eqModeStr(EQmode));
        layoutBox.addView(wButton);

        if(UseAudioChacheUse){
	        {
	        	TextView txt = new TextView(scontext);
	        	// The "(def:...)" suffix shows the store's default cache value mapped through
	        	// eqUCStr, next to the button that shows the current value.
	        	txt.setText(scontext.getString(R.string.menu_use_audio_chache_str) + ": " + " "+ "(def:" + scontext.getString(eqUCStr(EnvGEQ.getUseAudioChacheDefault())) + ")");
	        	layoutBox.addView(txt);
	        }

	        uacButton = new EQButtonUC(scontext);
	        uacButton.setText(eqUCStr(UseAudioChache));
	        layoutBox.addView(uacButton);
        }

        {
        	TextView txt = new TextView(scontext);
        	// The default algorithm uses the tag string set, while the button below uses the list
        	// string set; both map id 0 to the cfo text and any other id to the db text.
        	txt.setText(scontext.getString(R.string.menu_eq_algorythem_str) + ": " + " "+ "(def:" + scontext.getString(eqAlgoTagStr(getAlgoNum(EnvGEQ.getEqAlgorythemDefault()))) + ")");
        	layoutBox.addView(txt);
        }

        algoButton = new EQButtonAlgo(scontext);
        algoButton.setText(eqAlgoListStr(getAlgoNum(Algorythem)));
        layoutBox.addView(algoButton);

        {
        	// The limiter label and its button share one horizontal row, while the other controls
        	// stack vertically.
        	LinearLayout layoutDLBox = new LinearLayout(scontext);
        	layoutDLBox.setOrientation(LinearLayout.HORIZONTAL);  // 横に配置
        	layoutDLBox.setGravity(Gravity.LEFT);             // 左に配置
        	layoutBox.addView(layoutDLBox);
        	{
	        	TextView txt = new TextView(scontext);
	        	txt.setText(scontext.getString(R.string.menu_eq_dynamic_limiter_str)+": ");
	        	layoutDLBox.addView(txt);
	        }
	        dlButton = new DLButton(scontext);
	        dlButton.setText(dynamicLimiterStr(DynamicLimiter));
	        layoutDLBox.addView(dlButton);
        }

        // The check box listeners only update fields; nothing reaches the store or the service
        // until OK, so Cancel leaves the saved settings unchanged. Silence detection shows a fixed
        // "(def:On)", while the two filters read their defaults from the store.
        sdBox = new CheckBox(scontext);
        sdBox.setText(scontext.getString(R.string.menu_eq_silent_detection_str) + " (def:On)");
        sdBox.setChecked(UseSilenceDetection);
        sdBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				UseSilenceDetection = isChecked;
			}
		});
        layoutBox.addView(sdBox);
        
        lcfBox = new CheckBox(scontext);
        lcfBox.setText(scontext.getString(R.string.menu_eq_low_cut_filter_str) + " (def:" 
        		+ ((EnvGEQ.getEqLowCutFilterDefault())?"On":"Off") + ")");
        lcfBox.setChecked(LowCutFilter);
        lcfBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				LowCutFilter = isChecked;
			}
		});
        layoutBox.addView(lcfBox);

        hcfBox = new CheckBox(scontext);
        hcfBox.setText(scontext.getString(R.string.menu_eq_high_cut_filter_str) + " (def:" 
        		+ ((EnvGEQ.getEqHighCutFilterDefault())?"On":"Off") + ")");
        hcfBox.setChecked(HighCutFilter);
        hcfBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				HighCutFilter = isChecked;
			}
		});
        layoutBox.addView(hcfBox);
        // A small translucent grey line shows iniVers as two 16-character dot/colon bit patterns.
        TextView vertxt = new TextView(scontext);    // version表示
        vertxt.setText(convVer2LineStr(iniVers));
        vertxt.setTextSize(8);
        vertxt.setTextColor(Color.argb(128, 128, 128, 128));
        layoutBox.addView(vertxt);

		dlg.setView(scroll);
		dlg.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The fields are written to the store and saved first. The EQ mode and cache
					// setting are not written here; they are passed to the callback on the last
					// line.
					EnvGEQ.setEqDynamicLimiter(DynamicLimiter);
					EnvGEQ.setUseSilenceDetection(UseSilenceDetection);
					EnvGEQ.setEqLowCutFilter(LowCutFilter);
					EnvGEQ.setEqHighCutFilter(HighCutFilter);
					EnvGEQ.setEqAlgorythem(Algorythem);
					EnvGEQ.saveParameters();
	
					// All four service calls share one try, so if one throws the later ones are
					// skipped, while the saved settings and the callback still go ahead.
					try {
						Interface.eqSetDynamicLimiter(DynamicLimiter);
						Interface.eqSetLowHighCutFilter(LowCutFilter, HighCutFilter);
						Interface.eqSetAlgorythem(Algorythem);
						Interface.eqSetUseSilenceDetection(UseSilenceDetection);
					} catch (Exception e) { }
					// Runs whether or not the service calls succeeded, passing the EQ mode and
					// cache value chosen in the sub-dialogs.
					ChgEqMode.finish(EQmode, UseAudioChache);
							
				}
			});
		// Cancel and a back-key cancel close the dialog without writing anything; edited fields
		// stay in this object until the next paramsCommand reloads them from the store.
		dlg.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
		dlg.show();
	}

	//==========================================
	// EQモード設定部
	//==========================================
	private int eqModeStr(int eqMode){
		// Any mode that is neither EQmodeSharp nor EQmodeFast after the rerouting below falls
		// through to this "better" string.
		int snum = R.string.menu_eq_mode_better_str;
		
		// モード0はスペック不足なら1として扱う
		if(eqMode<=0 && selectableEQmodeBeauty(true) == EQ_SHARP_MODE_USABLE_NO){
			eqMode = envConst.EQmodeStandard;
		}

		switch(eqMode){
		case envConst.EQmodeSharp:
			// The sharp mode has two labels: beauty2 only when the CPU check returns OK, and the
			// plain beauty label for both HATENA and NO.
			snum = (selectableEQmodeBeauty(true) == EQ_SHARP_MODE_USABLE_OK)
			     ? R.string.menu_eq_mode_beauty2_str
			     : R.string.menu_eq_mode_beauty_str;
			break;
		case envConst.EQmodeFast:
			snum = R.string.menu_eq_mode_fast_str;
			break;
		}
		return snum;
	}

	/**
	 * Same mapping as eqModeStr but for the explanation text and without the CPU checks, so the
	 * sharp mode always gets the single beauty explanation.
	 */
	private int eqModeExpStr(int eqMode){
		int snum = R.string.menu_eq_mode_better_exp_str;
		switch(eqMode){
		case envConst.EQmodeSharp:
			snum = R.string.menu_eq_mode_beauty_exp_str;
			break;
		case envConst.EQmodeFast:
			snum = R.string.menu_eq_mode_fast_exp_str;
			break;
		}
		return snum;
	}

	/**
	 * The radio id is the mode number itself, so getCheckedRadioButtonId in changeEQmode returns
	 * the mode directly. The explanation TextView is added inside the RadioGroup, right under its
	 * button.
	 */
	private void makeOneEQmode(final RadioGroup layoutBox, final int setEqMode){
		RadioButton rb = new RadioButton(scontext);
		rb.setText(eqModeStr(setEqMode));
		rb.setId(setEqMode);
		rb.setChecked(EQmode==setEqMode);
		layoutBox.addView(rb);
		// modeのexpを表示
		TextView tv = new TextView(scontext);
		tv.setText(eqModeExpStr(setEqMode));
		layoutBox.addView(tv);
	}

	/**
	 * Sub-dialog for the EQ mode: it changes only EQmode and the main button's label, and the
	 * value leaves this object only through the callback after the main OK.
	 */
	private void changeEQmode(){
		AlertDialog.Builder dlg = new AlertDialog.Builder(scontext);
		dlg.setIcon(R.drawable.ic_eq2);
		dlg.setTitle(scontext.getString(R.string.menu_noise_canceler_str)+" On");
        
		ScrollView scroll = new ScrollView(scontext);
		scroll.setLayoutParams(
			new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT
			)
		);
        final RadioGroup layoutBox = new RadioGroup(scontext);
        layoutBox.setOrientation(LinearLayout.VERTICAL);  // 縦に配置
        layoutBox.setGravity(Gravity.LEFT);               // 左に配置
        layoutBox.setPadding(10,5,10,5);                  // マージン
        scroll.addView(layoutBox);

		// CPU速度が足りる場合のみモード0を配置
        if(selectableEQmodeBeauty(true) != EQ_SHARP_MODE_USABLE_NO){
        	makeOneEQmode(layoutBox, envConst.EQmodeSharp);
        }
        // Adds modes 1 and 2 by number after the optional sharp entry.
        for(int i=1; i<3; i++){              // 1 2 の順序
        	makeOneEQmode(layoutBox, i);
        }
        
        dlg.setView(scroll);
        dlg.setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// getCheckedRadioButtonId returns -1 if nothing is checked (a saved mode 0 that
					// this CPU does not list); the mode is then kept.
					int checked = layoutBox.getCheckedRadioButtonId();
					if(checked >= 0){
						EQmode = checked;
					}
					// The label is refreshed even when nothing was chosen, and it goes through
					// eqModeStr, so the CPU-based mapping applies again.
					wButton.setText(eqModeStr(EQmode));
				}
			});
		dlg.setNegativeButton("Cancel",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
		});
		dlg.setOnCancelListener(
			new DialogInterface.OnCancelListener() {
				  public void onCancel(DialogInterface dialog) {
				  }
		});
		dlg.show();
	}

	//==========================================
	// version 表示部
	//==========================================
	private String convVer2LineStr(long iniVers){
		// Splits the packed value: bits above 16 go to javaVer and the low 16 bits to armVer. For
		// 0x00030001 this gives 3 and 1, shown as 14 dots plus "::", a space, then 15 dots plus
		// ":".
		long javaVer = iniVers >> 16;
		long armVer  = iniVers & 0xFFFF;
		String s = "";
		s += conv1Ver2LineStr(javaVer);
		s += " ";
		s += conv1Ver2LineStr(armVer);
		return s;
	}
	
	/**
	 * Walks a one-bit mask from 0x8000 down to 1, writing ":" for a set bit and "." for a clear
	 * one. The result is always 16 characters, highest bit first, and bits above 15 are ignored.
	 * For example, 5 gives 13 dots then ":.:".
	 */
	private String conv1Ver2LineStr(long vers){
		String s = "";
		long l = 0x8000;
		for(int i=0; i<16; i++){
			long n = vers & l;
			s += (n==0)?".":":";
			l >>= 1;
		}
		return s;
	}

	//==========================================
	// EQモード選択ボタン
	//==========================================
	private class EQButton extends Button{
		public EQButton(Context context){
			super(context);
		}
		/**
		 * The dialog opens at finger-down, not on click. super still runs so the pressed state
		 * shows, and returning true keeps the button receiving the rest of the gesture; the MOVE
		 * and UP branches do nothing.
		 */
		public boolean onTouchEvent(MotionEvent event){
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				changeEQmode();
			}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			}else if(event.getAction()==MotionEvent.ACTION_UP){
			}
			super.onTouchEvent(event); 
			return true;
		}
	}

	//==========================================
	// アルゴリズム選択ボタン
	//==========================================
	private class EQButtonAlgo extends Button{
		public EQButtonAlgo(Context context){
			super(context);
		}
		/**
		 * As with EQButton, the algorithm dialog opens on touch-down, and the event is always
		 * consumed.
		 */
		public boolean onTouchEvent(MotionEvent event){
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				changeEQalgo();
			}
			super.onTouchEvent(event); 
			return true;
		}
	}

	//==========================================
	// アルゴリズム選択設定
	//==========================================
	private void changeEQalgo(){
		// Sub-dialog for the algorithm: it offers ids 0 and 1, with exactly one pre-checked from
		// the current Algorythem, and on OK it updates only the field and the button label.
		AlertDialog.Builder dlg = new AlertDialog.Builder(scontext);
		dlg.setIcon(R.drawable.ic_eq2);
		dlg.setTitle(R.string.menu_eq_algorythem_str);
        
		ScrollView scroll = new ScrollView(scontext);
		scroll.setLayoutParams(
			new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT
			)
		);
        final RadioGroup layoutBox = new RadioGroup(scontext);
        layoutBox.setOrientation(LinearLayout.VERTICAL);  // 縦に配置
        layoutBox.setGravity(Gravity.LEFT);               // 左に配置
        layoutBox.setPadding(10,5,10,5);                  // マージン
        scroll.addView(layoutBox);

        makeOneEQalgo(layoutBox, 0);
        makeOneEQalgo(layoutBox, 1);
        
        dlg.setView(scroll);
        dlg.setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The checked id is 0 or 1, since one button starts checked and the user
					// cannot clear a RadioGroup selection by tapping; getAlgoBool turns 1 into
					// true.
					int algo = layoutBox.getCheckedRadioButtonId();
					Algorythem = getAlgoBool(algo);
					algoButton.setText(eqAlgoListStr(algo));
				}
			});
		dlg.setNegativeButton("Cancel",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
		});
		dlg.setOnCancelListener(
			new DialogInterface.OnCancelListener() {
				  public void onCancel(DialogInterface dialog) {
				  }
		});
		dlg.show();
	}

	/**
	 * Converts the stored boolean to a radio id: true gives 1, false gives 0.
	 */
	private int getAlgoNum(boolean a){
		int rtn = (a)?1:0;
		return rtn;
	}

	/**
	 * Inverse of getAlgoNum: only 1 gives true, and any other id, including -1, gives false.
	 */
	private boolean getAlgoBool(int a){
		boolean rtn = (a==1);
		return rtn;
	}

	private void makeOneEQalgo(final RadioGroup layoutBox, final int setEqUid){
		RadioButton rb = new RadioButton(scontext);
		rb.setText(eqAlgoListStr(setEqUid));
		rb.setId(setEqUid);
		rb.setChecked(getAlgoNum(Algorythem)==setEqUid);
		layoutBox.addView(rb);
	}
	
	/**
	 * Short tag text: id 0 gives the cfo tag, any other id the db tag.
	 */
	private int eqAlgoTagStr(int uc){
		int snum = R.string.menu_eq_algorythem_tag_db_str;
		switch (uc) {
			case 0:
				snum = R.string.menu_eq_algorythem_tag_cfo_str;
				break;
		}
		return snum;
	}
	/**
	 * Same mapping as eqAlgoTagStr, but for the longer list text used on the buttons.
	 */
	private int eqAlgoListStr(int uc){
		int snum = R.string.menu_eq_algorythem_list_db_str;
		switch (uc) {
			case 0:
				snum = R.string.menu_eq_algorythem_list_cfo_str;
				break;
		}
		return snum;
	}

	//==========================================
	// UC選択部
	//==========================================
	private int UseAudioChache =1;
	/**
	 * Created only when UseAudioChacheUse is true; changeEQuc relabels it on OK.
	 */
	private EQButtonUC uacButton;
	private class EQButtonUC extends Button{
		public EQButtonUC(Context context){
			super(context);
		}
		/**
		 * Opens changeEQuc at finger-down and consumes the gesture, in the same way as EQButton.
		 */
		public boolean onTouchEvent(MotionEvent event){
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				changeEQuc();
			}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			}else if(event.getAction()==MotionEvent.ACTION_UP){
			}
			super.onTouchEvent(event); 
			return true;
		}
	}

	/**
	 * Sub-dialog for the cache setting. The title shows the current value, and the options appear
	 * in the order 0, 2, 1, while each radio id stays the value itself.
	 */
	private void changeEQuc(){
		AlertDialog.Builder dlg = new AlertDialog.Builder(scontext);
		dlg.setIcon(R.drawable.ic_eq2);
		dlg.setTitle(scontext.getString(R.string.menu_use_audio_chache_str) + " " + scontext.getString(eqUCStr(UseAudioChache)));
        
		ScrollView scroll = new ScrollView(scontext);
		scroll.setLayoutParams(
			new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT
			)
		);
        final RadioGroup layoutBox = new RadioGroup(scontext);
        layoutBox.setOrientation(LinearLayout.VERTICAL);  // 縦に配置
        layoutBox.setGravity(Gravity.LEFT);               // 左に配置
        layoutBox.setPadding(10,5,10,5);                  // マージン
        scroll.addView(layoutBox);

        makeOneEQuc(layoutBox, 0);
        makeOneEQuc(layoutBox, 2);
        makeOneEQuc(layoutBox, 1);
        
        dlg.setView(scroll);
        dlg.setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The checked id becomes the new cache value directly; it leaves this object
					// only through the callback after the main OK.
					int uc = layoutBox.getCheckedRadioButtonId();
					UseAudioChache = uc;
					uacButton.setText(eqUCStr(uc));
				}
			});
		dlg.setNegativeButton("Cancel",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
		});
		dlg.setOnCancelListener(
			new DialogInterface.OnCancelListener() {
				  public void onCancel(DialogInterface dialog) {
				  }
		});
		dlg.show();
	}

	/**
	 * Like makeOneEQmode: the radio id equals the cache value, and its explanation text sits under
	 * it inside the group.
	 */
	private void makeOneEQuc(final RadioGroup layoutBox, final int setEqUid){
		RadioButton rb = new RadioButton(scontext);
		rb.setText(eqUCStr(setEqUid));
		rb.setId(setEqUid);
		rb.setChecked(UseAudioChache==setEqUid);
		layoutBox.addView(rb);
		// modeのexpを表示
		TextView tv = new TextView(scontext);
		tv.setText(eqUCExpStr(setEqUid));
		layoutBox.addView(tv);
	}
	
	/**
	 * 1 is the speed option, 2 the low-CPU option, and 0 or any other value the no-cache label.
	 */
	private int eqUCStr(int uc){
		int snum = R.string.menu_use_audio_chache_no_str;
		switch (uc) {
			case 1:
				snum = R.string.menu_use_audio_chache_for_speed_str;
				break;
			case 2:
				snum = R.string.menu_use_audio_chache_for_low_cpu_str;
				break;
		}
		return snum;
	}
	
	/**
	 * Explanation text with the same 0/1/2 mapping as eqUCStr.
	 */
	private int eqUCExpStr(int UCNum){
		int snum = R.string.menu_eq_uac_no_exp_str;
		switch(UCNum){
		case 1:
			snum = R.string.menu_eq_uac_speed_exp_str;
			break;
		case 2:
			snum = R.string.menu_eq_uac_cpu_exp_str;
			break;
		}
		return snum;
	}

	//==========================================
	// DL選択部
	//==========================================
	private class DLButton extends Button{
		public DLButton(Context context){
			super(context);
		}
		/**
		 * Opens changeDynamicLimiter at finger-down and consumes the gesture, like the other
		 * buttons.
		 */
		public boolean onTouchEvent(MotionEvent event){
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				changeDynamicLimiter();
			}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			}else if(event.getAction()==MotionEvent.ACTION_UP){
			}
			super.onTouchEvent(event);
			return true;
		}
	}

	/**
	 * Levels 1, 2 and 3 map to normal, middle and powerful; 0 and any other value show the no-use
	 * label.
	 */
	private int dynamicLimiterStr(int dlNum){
		int snum = R.string.menu_eq_dynamic_limiter_no_use_str;
		switch(dlNum){
		case 1:
			snum = R.string.menu_eq_dynamic_limiter_normal_str;
			break;
		case 2:
			snum = R.string.menu_eq_dynamic_limiter_middle_str;
			break;
		case 3:
			snum = R.string.menu_eq_dynamic_limiter_powerful_str;
			break;
		}
		return snum;
	}
	
	/**
	 * Public, but on OK it updates dlButton, which exists only after paramsCommand has built the
	 * main dialog. The levels are listed strongest first, from 3 down to 0.
	 */
	public void changeDynamicLimiter(){
		AlertDialog.Builder dlg = new AlertDialog.Builder(scontext);
		dlg.setIcon(R.drawable.ic_eq2);
		dlg.setTitle(scontext.getString(R.string.menu_eq_dynamic_limiter_str));
        
		ScrollView scroll = new ScrollView(scontext);
		scroll.setLayoutParams(
			new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT
			)
		);
        final RadioGroup layoutBox = new RadioGroup(scontext);
        layoutBox.setOrientation(LinearLayout.VERTICAL);  // 縦に配置
        layoutBox.setGravity(Gravity.LEFT);               // 左に配置
        layoutBox.setPadding(10,5,10,5);                  // マージン
        scroll.addView(layoutBox);

        makeOneDynamicLimiter(layoutBox, 3);
        makeOneDynamicLimiter(layoutBox, 2);
        makeOneDynamicLimiter(layoutBox, 1);
        makeOneDynamicLimiter(layoutBox, 0);
        
        dlg.setView(scroll);
        dlg.setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The radio id is the level itself, so it is stored without conversion.
					DynamicLimiter = layoutBox.getCheckedRadioButtonId();
					dlButton.setText(dynamicLimiterStr(DynamicLimiter));
				}
			});
		dlg.setNegativeButton("Cancel",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
		});
		dlg.setOnCancelListener(
			new DialogInterface.OnCancelListener() {
				  public void onCancel(DialogInterface dialog) {
				  }
		});
		dlg.show();
	}

	/**
	 * The radio id equals the level, and the button starts checked when it matches DynamicLimiter.
	 * Unlike the mode and cache options, no explanation line is added.
	 */
	private void makeOneDynamicLimiter(final RadioGroup layoutBox, final int setEqUid){
		int setEqUstr = dynamicLimiterStr(setEqUid);
		RadioButton rb = new RadioButton(scontext);
		rb.setText(setEqUstr);
		rb.setId(setEqUid);
		rb.setChecked(DynamicLimiter==setEqUid);
		layoutBox.addView(rb);
	}
}
