/*
 * Builds and shows the settings dialog for the equalizer-bar analyzer, letting the user edit its
 * mode, stereo flag, divide count, bar colour, draw position, timer speed and three display
 * toggles. show() copies the current values from EnvGEQ into the a-prefixed and flag fields, which
 * serve as working copies, and builds one scrolling form from them. Each picker button opens its
 * own small radio dialog whose OK writes only to those fields and relabels the button. Only the
 * main dialog's OK hands all nine values to the changedAnlyzer callback; Cancel or back leaves
 * them unused until the next show() reloads them from EnvGEQ.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

/****************************************************************************/
/* Analyzer (equalizer bar) definition dialog                               */
/****************************************************************************/
public class analyzerDLg{
	/**
	 * Context used to build every view and dialog and to resolve string resources.
	 */
	private Context            scontext;
	private envWithGEQ         EnvGEQ;
	/**
	 * amode is the analyzer method (0 to 2 are drawing styles, 3 means off); the others are the
	 * bar colour, divide count and draw position indexes, all shared between the main form and the
	 * picker dialogs.
	 */
	private int                amode, acolor, adivCnt, adrawPosition;
	private boolean            astereo, abackground, GraphDBenh, withSnow;
	/**
	 * Timer interval in milliseconds; kept as long to match EnvGEQ, but each picker option's view
	 * ID is its int value.
	 */
	private long               atimeMS;
	/**
	 * Kept as fields so colorOnOff can enable or disable them from any picker's OK handler.
	 */
	private CheckBox           stereoBox, backgroundBox, GraphDBenhBox, withSnowBox;
	/**
	 * Picker buttons are fields because the picker OK handlers change their text after the form is
	 * built.
	 */
	private ColorButton        colorButton;
	private Color2Button       color2Button;
	private divCntButton       divCntButton;
	private PositionButton     positionButton;
	private SpeedButton        speedButton;
	/**
	 * Receives the edited values on the main OK; may be null, in which case the result is dropped.
	 */
	private changedAnlyzer     chgcb;

	/**
	 * Only stores references; nothing is read from envGEQ until show() runs.
	 */
	analyzerDLg(Context context, envWithGEQ envGEQ, changedAnlyzer ichgcb){
		scontext = context;
		EnvGEQ   = envGEQ;
		chgcb    = ichgcb;
	}

	/****************************************************************************/
	/* Analyzer panel show                                                      */
	/****************************************************************************/
	public void show() {
		// initialize
		amode         = EnvGEQ.getEqBarViewColor();
		acolor        = EnvGEQ.getEqBarViewColor2();
		atimeMS       = EnvGEQ.getEqBarTimerMS();
		adivCnt       = EnvGEQ.getEqBarDivCnt();
		astereo       = EnvGEQ.getEqBarViewStereo();
		abackground   = EnvGEQ.getEqBarViewBackground();
		adrawPosition = EnvGEQ.getEqBarViewPosition();
		GraphDBenh    = EnvGEQ.getEqBarViewGraphDBenh();
		withSnow      = EnvGEQ.getEqBarViewWithSnow();
		// Clamps the stored interval into the FAST..SLOW range before any label is built, so a
		// stored value below FAST starts the form at FAST and one above SLOW starts it at SLOW.
		if(atimeMS < envConst.WAVES_TIMER_MS_FAST){
			atimeMS      = envConst.WAVES_TIMER_MS_FAST;
		}else if(atimeMS > envConst.WAVES_TIMER_MS_SLOW){
			atimeMS      = envConst.WAVES_TIMER_MS_SLOW;
		}
		// construct diplog
		final AlertDialog.Builder dlg = new AlertDialog.Builder(scontext);
		dlg.setIcon(R.drawable.analyzer);
		dlg.setTitle(scontext.getString(R.string.menu_eq_bar_str));
		// genarate
		ScrollView scroll = new ScrollView(scontext);
		scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// A RadioGroup is used here purely as a vertical LinearLayout; the main form holds rows
		// and check boxes, not radio buttons.
		final RadioGroup layoutBox = new RadioGroup(scontext);
		layoutBox.setOrientation(RadioGroup.VERTICAL);
		layoutBox.setGravity(Gravity.LEFT);
		layoutBox.setPadding(10, 5, 10, 5);
		scroll.addView(layoutBox);

		// Method
		LinearLayout layoutColorBox = new LinearLayout(scontext);
		layoutColorBox.setOrientation (LinearLayout.HORIZONTAL);
		layoutColorBox.setGravity(Gravity.LEFT);
		layoutBox.addView(layoutColorBox);
		TextView Label = new TextView(scontext);
		Label.setText(scontext.getString(R.string.menu_eq_bar_method_str) + ": ");
		layoutColorBox.addView(Label);
		// Pressing this button opens the method picker, which can also switch the analyzer off and
		// so disable the other controls.
		colorButton         = new ColorButton(scontext);
		colorButton.setText(colorStr(amode));
		layoutColorBox.addView(colorButton);

		// stereo
		stereoBox = new CheckBox(scontext);
		stereoBox.setText(scontext.getString(R.string.menu_eq_bar_stereo_str) + " (def:Off)");
		stereoBox.setChecked(astereo);
		// Each check box writes straight into its working field; nothing reaches EnvGEQ or the
		// callback until the main OK.
		stereoBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				astereo = isChecked;
			}
		});
		layoutBox.addView(stereoBox);

		// divide count, color2
		LinearLayout layoutDivBox = new LinearLayout(scontext);
		layoutDivBox.setOrientation (LinearLayout.HORIZONTAL);
		layoutDivBox.setGravity(Gravity.LEFT);
		layoutBox.addView(layoutDivBox);
		TextView divLabel = new TextView(scontext);
		divLabel.setText(scontext.getString(R.string.menu_eq_bar_divcnt_str) + ": ");
		layoutDivBox.addView(divLabel);
		// The divide count is shown as its raw number, for example 32.
		divCntButton        = new divCntButton(scontext);
		divCntButton.setText(String.valueOf(adivCnt));
		layoutDivBox.addView(divCntButton);

		TextView color2Label = new TextView(scontext);
		color2Label.setText(" " + scontext.getString(R.string.menu_eq_bar_color_str) + ": ");
		layoutDivBox.addView(color2Label);
		color2Button = new Color2Button(scontext);
		color2Button.setText(color2Str(acolor));
		layoutDivBox.addView(color2Button);

		// position
		LinearLayout layoutPositionBox = new LinearLayout(scontext);
		layoutPositionBox.setOrientation (LinearLayout.HORIZONTAL);
		layoutPositionBox.setGravity(Gravity.LEFT);
		layoutBox.addView(layoutPositionBox);
		TextView positionLabel = new TextView(scontext);
		positionLabel.setText(scontext.getString(R.string.menu_eq_bar_position_str) + ": ");
		layoutPositionBox.addView(positionLabel);
		positionButton         = new PositionButton(scontext);
		positionButton.setText(positionStr(adrawPosition));
		layoutPositionBox.addView(positionButton);

		// speed
		LinearLayout layoutSpeedBox = new LinearLayout(scontext);
		layoutSpeedBox.setOrientation (LinearLayout.HORIZONTAL);
		layoutSpeedBox.setGravity(Gravity.LEFT);
		layoutBox.addView(layoutSpeedBox);
		TextView speedLabel = new TextView(scontext);
		speedLabel.setText(scontext.getString(R.string.menu_eq_bar_speed_str) + ": ");
		layoutSpeedBox.addView(speedLabel);
		speedButton         = new SpeedButton(scontext);
		// speedStr takes an int, so the long interval is narrowed here; clamped values fit easily.
		speedButton.setText(speedStr((int)atimeMS));
		layoutSpeedBox.addView(speedButton);

		// background
		backgroundBox = new CheckBox(scontext);
		backgroundBox.setText(scontext.getString(R.string.menu_eq_bar_background_str) + " (def:Off)");
		backgroundBox.setChecked(abackground);
		backgroundBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				abackground = isChecked;
			}
		});
		layoutBox.addView(backgroundBox);

		// withSnow
		withSnowBox = new CheckBox(scontext);
		withSnowBox.setText(scontext.getString(R.string.menu_eq_bar_withsnow_str) + " (def:false)");
		withSnowBox.setChecked(withSnow);
		withSnowBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				withSnow = isChecked;
			}
		});
		layoutBox.addView(withSnowBox);

		// Enhance Volume Graph
		GraphDBenhBox = new CheckBox(scontext);
		GraphDBenhBox.setText(scontext.getString(R.string.menu_eq_bar_graph_dbenh_str) + " (def:Off)");
		GraphDBenhBox.setChecked(GraphDBenh);
		GraphDBenhBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GraphDBenh = isChecked;
			}
		});
		// This is the last control created, so the colorOnOff call that follows finds every
		// dependent control built and greys them all out when the mode is 3.
		layoutBox.addView(GraphDBenhBox);

		// set On/Off
		colorOnOff(amode);
		// show
		dlg.setView(scroll);
		// Passes all nine working values in one call; whatever the pickers and check boxes left in
		// the fields is what the callback sees.
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(chgcb != null) chgcb.finish(amode, atimeMS, adivCnt, acolor, astereo, abackground, adrawPosition, GraphDBenh, withSnow);
			}
		});
		// Cancel and the back-key cancel both do nothing, so edits stay only in the fields and are
		// overwritten the next time show() runs.
		dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dlg.show();
	}

	// enable the other settings unless the analyzer is off (mode 3)
	private void colorOnOff(int amode){
		// The parameter shadows the field of the same name; the method button itself is not in the
		// list, so the user can always switch the analyzer back on.
		boolean onoff = ((amode != 3) ? true : false);
		// Null checks skip controls that have not been created yet.
		if(stereoBox != null )            stereoBox.setEnabled(onoff);
		if(divCntButton != null )    divCntButton.setEnabled(onoff);
		if(color2Button != null )   color2Button.setEnabled(onoff);
		if(positionButton != null ) positionButton.setEnabled(onoff);
		if(speedButton != null )       speedButton.setEnabled(onoff);
		if(backgroundBox != null )   backgroundBox.setEnabled(onoff);
		if(withSnowBox != null )       withSnowBox.setEnabled(onoff);
		if(GraphDBenhBox != null )   GraphDBenhBox.setEnabled(onoff);
	}

	// string conversion for analyzer method
	private int colorStr(int colorNum){
		// Defaults to the off label, so mode 3 and any value outside 0..2 both read as off.
		int snum = R.string.menu_eq_bar_off_str;
		switch(colorNum){
		case 0: snum = R.string.menu_eq_bar_on0_str;                   break;
		case 1: snum = R.string.menu_eq_bar_on1_str;                   break;	
		case 2: snum = R.string.menu_eq_bar_on2_str;                   break;
		}
		return snum;
	}
	// method button class
	private class ColorButton extends Button{
		public ColorButton(Context context) {
			super(context);
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The picker opens on the press itself, not on release; any other action is ignored
			// here.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				changeMethod();
			} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			} else {
			}
			// The event still goes through Button's own handling for its pressed look, but
			// returning true always claims the whole gesture.
			super.onTouchEvent(event);
	    	return true;
		}
	}
	// make RadioButton for analyzer method
	private void makeOneMethod(RadioGroup layoutBox, int setEqUid, int setEqUstr){
		// The option's value doubles as its view ID, so the group's checked ID is the chosen mode
		// directly.
		RadioButton rb = new RadioButton(scontext);
		rb.setText(setEqUstr);
		rb.setId(setEqUid);
		// Pre-checks the option matching the current mode; the RadioGroup keeps the group's
		// single-choice state from this.
		rb.setChecked(amode == setEqUid);
		layoutBox.addView(rb);
	}
	// for method button call back OnTouch
	public void changeMethod(){
		// Builds a second, nested dialog on top of the main form; its result stays in amode until
		// the main OK.
		final AlertDialog.Builder dlg = new AlertDialog.Builder(scontext);
		dlg.setIcon(R.drawable.analyzer);
		dlg.setTitle(scontext.getString(R.string.menu_eq_bar_str) + " " + scontext.getString(R.string.menu_eq_bar_method_str));
		// genarate
		ScrollView scroll = new ScrollView(scontext);
		scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		final RadioGroup layoutBox = new RadioGroup(scontext);
		layoutBox.setOrientation(RadioGroup.VERTICAL);
		layoutBox.setGravity(Gravity.LEFT);
		layoutBox.setPadding(10, 5, 10, 5);
		scroll.addView(layoutBox);

		// IDs 0 to 2 are the drawing styles and 3 is off, matching colorStr and the mode-3 checks
		// elsewhere.
		makeOneMethod(layoutBox, 0, R.string.menu_eq_bar_on0_str);
		makeOneMethod(layoutBox, 1, R.string.menu_eq_bar_on1_str);
		makeOneMethod(layoutBox, 2, R.string.menu_eq_bar_on2_str);
		makeOneMethod(layoutBox, 3, R.string.menu_eq_bar_off_str);
		// show
		dlg.setView(scroll);
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// For example choosing off gives amode 3, relabels the button with the off text
				// and disables every dependent control through colorOnOff.
				amode = layoutBox.getCheckedRadioButtonId();
				colorButton.setText(colorStr(amode));
				colorOnOff(amode);
			}
		});
		dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dlg.show();
	}

	// string conversion for bar color
	private int color2Str(int colorNum){
		// Any value outside 0..2 is labelled blue, the same as 0.
		int snum = R.string.menu_eq_bar_color_blue_str;
		switch(colorNum){
		case 0: snum = R.string.menu_eq_bar_color_blue_str;            break;
		case 1: snum = R.string.menu_eq_bar_color_red_str;             break;	
		case 2: snum = R.string.menu_eq_bar_color_black_str;            break;
		}
		return snum;
	}
	// color button class
	private class Color2Button extends Button{
		public Color2Button(Context context) {
			super(context);
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				changeColor();
			} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			} else {
			}
			super.onTouchEvent(event);
	    	return true;
		}
	}
	// make RadioButton for bar color
	private void makeOneColor(RadioGroup layoutBox, int setEqUid, int setEqUstr){
		// As with the method options, the colour index is the view ID so OK can read it back with
		// getCheckedRadioButtonId.
		RadioButton rb = new RadioButton(scontext);
		rb.setText(setEqUstr);
		rb.setId(setEqUid);
		rb.setChecked(acolor == setEqUid);
		layoutBox.addView(rb);
	}
	// for color button call back OnTouch
	public void changeColor(){
		// Like the divide count, the colour cannot be changed while the analyzer is off.
		if(amode == 3) return;
		final AlertDialog.Builder dlg = new AlertDialog.Builder(scontext);
		dlg.setIcon(R.drawable.analyzer);
		dlg.setTitle(scontext.getString(R.string.menu_eq_bar_str) + " " + scontext.getString(R.string.menu_eq_bar_color_str));
		// genarate
		ScrollView scroll = new ScrollView(scontext);
		scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		final RadioGroup layoutBox = new RadioGroup(scontext);
		layoutBox.setOrientation(RadioGroup.VERTICAL);
		layoutBox.setGravity(Gravity.LEFT);
		layoutBox.setPadding(10, 5, 10, 5);
		scroll.addView(layoutBox);

		// Indexes 0, 1, 2 map to blue, red, black, the same order as color2Str.
		makeOneColor(layoutBox, 0, R.string.menu_eq_bar_color_blue_str);
		makeOneColor(layoutBox, 1, R.string.menu_eq_bar_color_red_str);
		makeOneColor(layoutBox, 2, R.string.menu_eq_bar_color_black_str);
		// show
		dlg.setView(scroll);
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Only the label is updated; the colour takes effect through the callback after
				// the main OK.
				acolor = layoutBox.getCheckedRadioButtonId();
				color2Button.setText(color2Str(acolor));
			}
		});
		dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dlg.show();
	}

	// string conversion for draw position
	private int positionStr(int positionNum){
		// Any value outside 0..2 is labelled bottom, the same as 2.
		int snum = R.string.menu_eq_bar_position_bottom_str;
		switch(positionNum){
		case 0: snum = R.string.menu_eq_bar_position_top_str;          break;
		case 1: snum = R.string.menu_eq_bar_position_center_str;       break;	
		case 2: snum = R.string.menu_eq_bar_position_bottom_str;       break;
		}
		return snum;
	}
	// position button class
	private class PositionButton extends Button{
		public PositionButton(Context context) {
			super(context);
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				changePosition();
			} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			} else {
			}
			super.onTouchEvent(event);
	    	return true;
		}
	}
	// make RadioButton for draw position
	private void makeOnePosition(RadioGroup layoutBox, int setEqUid, int setEqUstr){
		RadioButton rb = new RadioButton(scontext);
		rb.setText(setEqUstr);
		rb.setId(setEqUid);
		// Pre-checks the option matching the current draw position.
		rb.setChecked(adrawPosition == setEqUid);
		layoutBox.addView(rb);
	}
	// for position button call back OnTouch
	public void changePosition(){
		// Like the divide count, the position cannot be changed while the analyzer is off.
		if(amode == 3) return;
		final AlertDialog.Builder dlg = new AlertDialog.Builder(scontext);
		dlg.setIcon(R.drawable.analyzer);
		dlg.setTitle(scontext.getString(R.string.menu_eq_bar_str) + " " + scontext.getString(R.string.menu_eq_bar_position_str));
		// genarate
		ScrollView scroll = new ScrollView(scontext);
		scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		final RadioGroup layoutBox = new RadioGroup(scontext);
		layoutBox.setOrientation(RadioGroup.VERTICAL);
		layoutBox.setGravity(Gravity.LEFT);
		layoutBox.setPadding(10, 5, 10, 5);
		scroll.addView(layoutBox);

		// Indexes 0, 1, 2 mean top, center, bottom, matching positionStr.
		makeOnePosition(layoutBox, 0, R.string.menu_eq_bar_position_top_str);
		makeOnePosition(layoutBox, 1, R.string.menu_eq_bar_position_center_str);
		makeOnePosition(layoutBox, 2, R.string.menu_eq_bar_position_bottom_str);
		// show
		dlg.setView(scroll);
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The checked ID is the position index itself because makeOnePosition used it as
				// the view ID.
				adrawPosition = layoutBox.getCheckedRadioButtonId();
				positionButton.setText(positionStr(adrawPosition));
			}
		});
		dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dlg.show();
	}

	// divide count button class
	private class divCntButton extends Button{
		public divCntButton(Context context) {
			super(context);
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				changedDivCnt();
			} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			} else {
			}
			super.onTouchEvent(event);
	    	return true;
		}
	}
	// make RadioButton for divide count
	private void makeOneDivCnt(RadioGroup layoutBox, int divNum){
		RadioButton rb = new RadioButton(scontext);
		rb.setText(String.valueOf(divNum));
		rb.setId(divNum);
		// A stored count that is not one of the offered values leaves every option unchecked.
		rb.setChecked(adivCnt == divNum);
		layoutBox.addView(rb);
	}
	// for divide count button call back OnTouch
	public void changedDivCnt(){
		// While the analyzer is off (mode 3) the press opens nothing.
		if(amode != 3){
			final AlertDialog.Builder dlg = new AlertDialog.Builder(scontext);
			dlg.setIcon(R.drawable.analyzer);
			dlg.setTitle(scontext.getString(R.string.menu_eq_bar_str) + " " + scontext.getString(R.string.menu_eq_bar_divcnt_str));
			// genarate
			ScrollView scroll = new ScrollView(scontext);
			scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			final RadioGroup layoutBox = new RadioGroup(scontext);
			layoutBox.setOrientation(RadioGroup.VERTICAL);
			layoutBox.setGravity(Gravity.LEFT);
			layoutBox.setPadding(10, 5, 10, 5);
			scroll.addView(layoutBox);

			TextView divCntLabel = new TextView(scontext);
			// Shows the default count above the options as a hint; it does not preselect anything.
			divCntLabel.setText("default: " + String.valueOf(envConst.WAVES_CNT_DEF));
			layoutBox.addView(divCntLabel);
			// setting value
			makeOneDivCnt(layoutBox,   8);
			makeOneDivCnt(layoutBox,  16);
			makeOneDivCnt(layoutBox,  32);
			makeOneDivCnt(layoutBox,  64);
			makeOneDivCnt(layoutBox, 128);
			// show
			dlg.setView(scroll);
			dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The button label is rebuilt from the number, for example 128 shows as 128.
					adivCnt = layoutBox.getCheckedRadioButtonId();
					divCntButton.setText(String.valueOf(adivCnt));
				}
			});
			dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			dlg.show();
		}
	}
	// string conversion for analyzer timer
	private String speedStr(int speed){
		// Unlisted intervals fall back to the mid1 label but still show their real milliseconds,
		// so 75 reads as the mid1 text followed by (75ms), while 150 reads as the hi2 text
		// followed by (150ms).
		int snum = R.string.menu_eq_bar_speed_mid1_str;
		switch(speed){
		case  50: snum = R.string.menu_eq_bar_speed_hi0_str;           break;
		case 100: snum = R.string.menu_eq_bar_speed_hi1_str;           break;
		case 150: snum = R.string.menu_eq_bar_speed_hi2_str;           break;
		case 200: snum = R.string.menu_eq_bar_speed_hi3_str;           break;
		case 250: snum = R.string.menu_eq_bar_speed_mid1_str;          break;
		case 300: snum = R.string.menu_eq_bar_speed_mid2_str;          break;
		case 350: snum = R.string.menu_eq_bar_speed_mid3_str;          break;
		case 400: snum = R.string.menu_eq_bar_speed_low1_str;          break;
		case 500: snum = R.string.menu_eq_bar_speed_low2_str;          break;
		}
		// Appends the interval so each label states its exact speed, such as the hi1 text followed
		// by (100ms).
		return scontext.getString(snum) + "(" + speed + "ms)";
	}
	// speed button class
	private class SpeedButton extends Button{
		public SpeedButton(Context context) {
			super(context);
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				changeSpeed();
			} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			} else {
			}
			super.onTouchEvent(event);
	    	return true;
		}
	}
	// make RadioButton for analyzer timer, with an optional comment line
	private void makeOneSpeed(RadioGroup layoutBox, long  setEqUid, int setEqUcommentStr){
		RadioButton rb = new RadioButton(scontext);
		rb.setText(speedStr((int)setEqUid));
		rb.setId((int)setEqUid);
		rb.setChecked(atimeMS == setEqUid);
		layoutBox.addView(rb);
		// Passing 0 as the comment resource adds no extra line, which is how the slower options
		// skip it.
		if(setEqUcommentStr > 0){
			TextView speedLabel = new TextView(scontext);
			speedLabel.setText(setEqUcommentStr);
			layoutBox.addView(speedLabel);
		}
	}
	// for analyzer timer button call back OnTouch
	public void changeSpeed(){
		if(amode != 3){
			final AlertDialog.Builder dlg = new AlertDialog.Builder(scontext);
			dlg.setIcon(R.drawable.analyzer);
			dlg.setTitle(scontext.getString(R.string.menu_eq_bar_str) + " " + scontext.getString(R.string.menu_eq_bar_speed_str));
			// genarate
			ScrollView scroll = new ScrollView(scontext);
			scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			final RadioGroup layoutBox = new RadioGroup(scontext);
			layoutBox.setOrientation(RadioGroup.VERTICAL);
			layoutBox.setGravity(Gravity.LEFT);
			layoutBox.setPadding(10, 5, 10, 5);
			scroll.addView(layoutBox);

			// The three fastest intervals each get the same comment line under them; 150 ms is
			// labelled by speedStr but not offered here.
			makeOneSpeed(layoutBox,  50, R.string.menu_eq_bar_speed_hi_comment_str);
			makeOneSpeed(layoutBox, 100, R.string.menu_eq_bar_speed_hi_comment_str);
			makeOneSpeed(layoutBox, 200, R.string.menu_eq_bar_speed_hi_comment_str);
			makeOneSpeed(layoutBox, 300, 0);
			makeOneSpeed(layoutBox, 400, 0);
			makeOneSpeed(layoutBox, 500, 0);

			// show
			dlg.setView(scroll);
			dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// keep the current value when no option is selected
					int checkedId = layoutBox.getCheckedRadioButtonId();
					if(checkedId != -1){
						// The checked ID is the interval in milliseconds, widened back to long,
						// for example 300 gives atimeMS 300.
						atimeMS = checkedId;
						// Relabels from the new interval so the button text always matches what
						// the main OK will send.
						speedButton.setText(speedStr((int)atimeMS));
					}
				}
			});
			dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			dlg.show();
		}
	}
}
