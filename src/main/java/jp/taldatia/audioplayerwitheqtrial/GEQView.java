/*
 * Builds a graphic-equalizer panel as a vertical stack: a light border line, a horizontal row of
 * bar views, a shadow and a light line, a button row, and a closing shadow line. The button row
 * holds a Direct toggle, a SeekBar and a Command button. geqBars keeps a scale-label bar at index
 * 0, followed by band bars whose view IDs run from SbarIDMin to SbarIDMax. Buttons and bars report
 * presses by passing their view ID to execPushedCmd. fBarID names the selected band, and
 * setFocusBarID keeps its select flag and the SeekBar in step. With Direct off, the SeekBar edits
 * the selected band; with Direct on, the SeekBar is hidden and the bars take edits themselves.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

public class GEQView extends LinearLayout{
	
	/**
	 * Subtracted from the total height when sizing the bar row; the stack holds four border lines.
	 */
	private final int	BORDER_LINE_HEIGHT		= 1;
	private final int	BUTTON_AREA_HEIGHT		= 34;
	
	/**
	 * execPushedCmd tests 205 and 206 before its band-range check, so band IDs must avoid these
	 * values.
	 */
	private final int 	ID_DIRECT			= 205;
	private final int	ID_POPUP_MENU		= 206;
	private final int	ID_BAR				= 207;
	
	private final int STR_COLOR_NORMAL = Color.argb(255, 240, 240, 240);
	private final int STR_COLOR_ON = Color.argb(255, 64, 200, 240);
	
	private Context contx;
    public List<GEQvbarView> geqBars = new ArrayList<GEQvbarView>();  	// バーView群
    private boolean directOn = false;
    private SeekBar barProgress = null;
    private GEQsurfaceButton direct = null;
    /**
     * Changed after construction only through setFocusBarID.
     */
    private int fBarID = -1;
    private long[] hzs;
    /**
     * Value arrays use indices 0..DivideCnt-1, which map to geqBars entries 1..DivideCnt.
     */
    private long DivideCnt;
    private double dbMin;
    private double dbMax;
    public int SbarIDMin;
    public int SbarIDMax;
    private geqBarCommand MenuCmd;
    private boolean changed;
    
    /**
     * 基本設定
     */
	public GEQView(Context cont, boolean Active, int c_width, 
			int c_low_height, int c_height, int s_min, int s_max, 
			double minDB, double maxDB, long DivCount, long[] freq,
			boolean dON, geqBarCommand cmd) {
        super(cont);
        
        // bkc is the button-row background, and h is the bar-row height: c_height 238 leaves 238 -
        // 34 - 4 = 200 pixels.
        int bkc,h;
        
        // ボタン領域と境界線4本分を除いたバー領域の高さ
        h = c_height - BUTTON_AREA_HEIGHT - BORDER_LINE_HEIGHT * 4;
        contx = cont;
        DivideCnt = DivCount;
        hzs = freq;
        dbMin = minDB;
        dbMax = maxDB;
        MenuCmd = cmd;
        changed = false;
        directOn = dON;
        fBarID = s_min;
        SbarIDMin = s_min;
        SbarIDMax = s_max;
        
        // list plane
        setOrientation(LinearLayout.VERTICAL);

         
        // The panel is c_height tall when active and c_low_height otherwise, while the inner rows
        // are always sized from c_height.
        LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, (Active) ? c_height:c_low_height);
        setLayoutParams(param);
        
        LinearLayout lbd = new LinearLayout(cont);
        lbd.setBackgroundColor(envConst.PANEL_LINE_LIGHT_COLOR);
        param = new LayoutParams(LayoutParams.FILL_PARENT, BORDER_LINE_HEIGHT);
        lbd.setLayoutParams(param);
        this.addView(lbd);


		LinearLayout lgeqBars = new LinearLayout(cont);
		lgeqBars.setOrientation(LinearLayout.HORIZONTAL);
		param = new LayoutParams(LayoutParams.FILL_PARENT, h);
		lgeqBars.setLayoutParams(param);
		this.addView(lgeqBars);
			
        // The bars must be attached before geqBarsSetFocusable, because setFocusBarID finds bars
        // through findViewById on this view. barProgress is still null here, so the SeekBar sync
        // is skipped.
        addGEQbars(lgeqBars, c_width, h, s_min, s_max);
        geqBarsSetFocusable(Active);

        lbd = new LinearLayout(cont);
        lbd.setBackgroundColor(envConst.PANEL_LINE_SHADOW_COLOR);
        param = new LayoutParams(LayoutParams.FILL_PARENT, BORDER_LINE_HEIGHT);
        lbd.setLayoutParams(param);
        this.addView(lbd);
        
        lbd = new LinearLayout(cont);
        lbd.setBackgroundColor(envConst.PANEL_LINE_LIGHT_COLOR);
        param = new LayoutParams(LayoutParams.FILL_PARENT, BORDER_LINE_HEIGHT);
        lbd.setLayoutParams(param);
        this.addView(lbd);
        
		LinearLayout lbuttons = new LinearLayout(cont);
		lbuttons.setOrientation(LinearLayout.HORIZONTAL);
		lbuttons.setPadding(0, 0, 0, 0);
		bkc = envConst.PEQ_VIEW_BACKGROUND_COLOR;
		lbuttons.setBackgroundColor(bkc);
		param = new LayoutParams(LayoutParams.FILL_PARENT, BUTTON_AREA_HEIGHT);
		lbuttons.setLayoutParams(param);
		this.addView(lbuttons);
		addGEQbuttons(lbuttons, c_width, BUTTON_AREA_HEIGHT, bkc, s_min, s_max);
		
        lbd = new LinearLayout(cont);
        lbd.setBackgroundColor(envConst.PANEL_LINE_SHADOW_COLOR);
        param = new LayoutParams(LayoutParams.FILL_PARENT, BORDER_LINE_HEIGHT);
        lbd.setLayoutParams(param);
        this.addView(lbd);

	}
    
    /**
     * 全バーの有効/フォーカス可否を設定
     * @param focusable
     */
    public void geqBarsSetFocusable(boolean focusable) {
    	if(geqBars != null) {
    		int sFocusID = fBarID;
    		// Runs over geqBars indices 0 through DivideCnt, the scale bar included. It then
    		// reselects the saved bar so that bar redraws and the SeekBar resyncs.
    		for(int i = 0; i <= DivideCnt; i++) geqBars.get(i).setEnableFlags(focusable);
    		setFocusBarID(sFocusID);
    	}
    }

    /**
     * Bar setValues
     * @param values
     */
    public void geqBarsSetValues(double[] values) {
    	if(geqBars != null) {
    		// values[0] goes to the first band at index 1, past the scale bar. values must hold at
    		// least DivideCnt entries.
    		for(int i = 0; i < DivideCnt; i++) geqBars.get(i + 1).setValue(values[i]);
    		setFocusBarID(fBarID);	// Button-Bar ProgressValueセット
    	}
    }
    
    /**
     * Bar getValues
     * @return
     */
    public double[] geqBarsGetValues() {
    	// Returns a new array of band values in bar order, or null when geqBars is null.
    	double[] rValu = null;
    	
    	if(geqBars != null) {
    		int divCnt = (int) DivideCnt;
    		rValu = new double[divCnt];
    		for(int i = 0; i < DivideCnt; i++) rValu[i] = geqBars.get(1 + i).getValue();
    	}
    	return(rValu);
    }
    
    /**
     * GEQView updateStatus
     * @param stat
     */
    public void geqBarsSetChanged(boolean stat) {
		// Every call also runs resetCommand, whether stat is true or false.
		changed = stat;
    	MenuCmd.resetCommand();
		return;
    }
    
    /**
     * 変更フラグ取得
     * @return
     */
    public boolean geqBarsGetChanged() {
    	return changed;
    }

    /**
     * コマンド実行
     */
    public void geqBarsExecCommand() {
    	MenuCmd.execCommand();
		return;
    }
    
    /**
     * Progress設定
     * @param id
     * @param pogress
     * @param max
     * @return
     */
    private SeekBar makeSeekBar(int id, int pogress, int max) {
        SeekBar sb = new SeekBar(contx);
        sb.setId(id);
        sb.setMax(max);
        sb.setProgress(pogress);
        return sb;
    }   
    
    /**
     * GEQバーの追加・初期化
     * @param glayout			バーを並べる親レイアウト
     * @param width			親の幅
     * @param height			親の高さ
     * @param start			最初のバーID
     * @param finish			最後のバーID
     */
    private void addGEQbars(LinearLayout glayout, int width, int height, int start, int finish) {
        int i,wx,wy;
        int scaleWidth,barWidth;

        // The width minus 5 is split so that the scale bar gets one share of 2n+1 and the n bands
        // share the rest equally. For example, width 485 with 10 bands gives wx 480, scaleWidth
        // 480/21 = 22 and barWidth 458/10 = 45.
        wx = width - 5;
        scaleWidth = wx / ((finish - start + 1) * 2 + 1);
        barWidth = (wx - scaleWidth) / (finish - start + 1);
        wy = height;        
        glayout.setBackgroundColor(envConst.GEQ_BAR_VIEW_BACKGROUND_COLOR);

        // 先頭は目盛表示用バー(ID 0)
        GEQvbarView bar = new GEQvbarView(contx, this, 0, 0.0, 0.0, 0.0, null);
        LayoutParams param = new LayoutParams(scaleWidth, wy);
        bar.setLayoutParams(param);
        bar.setBackgroundColor(envConst.GEQ_BAR_VIEW_BACKGROUND_COLOR);
        glayout.addView(bar);
        geqBars.add(bar);

        for(i = start; i <= finish; i++){
        	// From 1000 up, the label is whole kilohertz with a K suffix, using integer division,
        	// so 2500 shows as 2K and 125 as 125. hzs needs one entry per band, starting at index
        	// 0.
        	String Si = (hzs[i - start] >= 1000) ? String.valueOf(hzs[i - start] / 1000) + "K" : String.valueOf(hzs[i - start]);
        	bar = new GEQvbarView(contx, this, i, dbMin, dbMax, 0.0, Si);
            param = new LayoutParams(barWidth, wy);
            bar.setLayoutParams(param);
            bar.setBackgroundColor(envConst.GEQ_BAR_VIEW_BACKGROUND_COLOR);
            glayout.addView(bar);
            geqBars.add(bar);
        }
    }
    
    /**
     * Buttons設置
     * @param l_layout
     * @param c_width
     * @param height
     * @param bkc
     */
    private void addGEQbuttons(LinearLayout l_layout, int c_width, int height, int bkc, int start, int finish) {

		LayoutParams param;

    	direct = new GEQsurfaceButton(contx, this, 48, height, 6, 22, "Direct", (directOn) ? STR_COLOR_ON : STR_COLOR_NORMAL);  
        direct.setId(ID_DIRECT);
        direct.setBackgroundColor(bkc);
        l_layout.addView(direct);

		LinearLayout f_setSB = new LinearLayout(contx);
		// Takes the width left after the 48-pixel Direct and 78-pixel Command buttons (48 + 78 =
		// 126).
		param = new LayoutParams(c_width - 126, height);
		f_setSB.setLayoutParams(param);
		f_setSB.setOrientation(LinearLayout.VERTICAL);
		f_setSB.setPadding(5, 3, 5, 3);
		
		// Progress 0 stands for dbMin. With dbMin -12 and dbMax 12 the range is 0..24, and
		// progress 18 means a value of 6.
		barProgress  = makeSeekBar(ID_BAR, 0, (int)(dbMax - dbMin));
        param = new LayoutParams(LayoutParams.FILL_PARENT, 28);
        barProgress.setLayoutParams(param);
        barProgress.setVisibility(directOn ? SeekBar.INVISIBLE : SeekBar.VISIBLE);
        
        barProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
    			int posY;
				// setProgress calls from setFocusBarID also arrive here, with fromUser false, and
				// are ignored, so a sync never writes back into the bar.
				if(fromUser) {
					posY = (int)(barProgress.getProgress() + dbMin);
					if(posY >= dbMin && posY <= dbMax) {
						GEQvbarView cbar = (GEQvbarView)findViewById(fBarID);
						if(cbar != null) { 
							if(posY != cbar.getValue()) cbar.setValue(posY);
						}
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
    			int posY;

    			posY = (int)(barProgress.getProgress() + dbMin);
				if(posY >= dbMin && posY <= dbMax) {
					GEQvbarView cbar = (GEQvbarView)findViewById(fBarID);
					if(cbar != null) { 
						if(posY != cbar.getValue()) cbar.setValue(posY);
					}
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
    			int posY;

    			posY = (int)(barProgress.getProgress() + dbMin);
				if(posY >= dbMin && posY <= dbMax) {
					GEQvbarView cbar = (GEQvbarView)findViewById(fBarID);
					if(cbar != null) {
						// The final position is written unconditionally and marks the panel
						// changed; the two earlier callbacks only move the bar.
						cbar.setValue(posY);
						geqBarsSetChanged(true);
					} 
				}
			}
			});       
        f_setSB.addView(barProgress);

        l_layout.addView(f_setSB);

		GEQsurfaceButton popMenu = new GEQsurfaceButton(contx, this, 78, height, 6, 22, "Command", STR_COLOR_NORMAL);
        popMenu.setId(ID_POPUP_MENU);
        popMenu.setBackgroundColor(bkc);
        l_layout.addView(popMenu);
    }
    
    /**
     * ボタン・バー押下時の処理
     * @param cid
     */
    public void execPushedCmd(int cid) {
    	// The button IDs are matched first. Any other ID selects a band only when it lies within
    	// SbarIDMin..SbarIDMax.
    	switch(cid) {
    	case ID_POPUP_MENU:	// popupMenuがおされた
			geqBarsExecCommand();
    		break;
    	case ID_DIRECT:	// directボタンがおされた
    		// Toggling hides the SeekBar in direct mode and stores the new state through
    		// saveDirectOn. It then reselects the current bar so the bar redraws with or without
    		// its focus frame.
    		directOn = (directOn) ? false : true;
    		int btnColor = (directOn) ? STR_COLOR_ON : STR_COLOR_NORMAL;
    		direct.setStrColor(btnColor);
    		barProgress.setVisibility(directOn ?SeekBar.INVISIBLE : SeekBar.VISIBLE);
    		MenuCmd.saveDirectOn(directOn);
    		setFocusBarID(fBarID);
    		break;
    	default:	// EQbarがおされた
    		if(cid >= SbarIDMin && cid <= SbarIDMax) setFocusBarID(cid);
    		break;
    	}
    }
    
    public boolean getDirectOn() {
    	return directOn;
    }
    
    public int getFocusBarID() {
    	return fBarID;
    }
    
    private void setFocusBarID(int Id) {
    	// Clears the old bar's flag only when the ID changed and the old ID was a band. It then
    	// selects the new bar and sets the SeekBar to value minus dbMin; for example, value -3
    	// with dbMin -12 gives progress 9. An out-of-range ID is stored but selects nothing.
    	int oldId = fBarID;
    	fBarID = Id;
    	if(oldId != fBarID && oldId >= SbarIDMin && oldId <= SbarIDMax) {
    		GEQvbarView cbar = (GEQvbarView)findViewById(oldId);
    		if(cbar != null) cbar.setSelectFlag(false);
    	}
    	if(fBarID >= SbarIDMin && fBarID <= SbarIDMax) {
    		GEQvbarView cbar = (GEQvbarView)findViewById(fBarID);
    		if(cbar != null) {  
    			cbar.setSelectFlag(true);
    			if(barProgress != null) barProgress.setProgress((int)(cbar.getValue() - dbMin));
    		}
    	}
    }
    
    /**
     * 各バーにフリック表示用のメインViewを設定
     * @param iflickMainView
     */
    public void setFlickMainView(myDrawView iflickMainView) {
    	// Disables the shared view, then hands it to each band bar found by ID; in direct mode
    	// those bars forward touches to it.
    	iflickMainView.setEnabled(false);
    	int i;
    	for(i = SbarIDMin; i <= SbarIDMax; i++) {
    		GEQvbarView cbar = (GEQvbarView)findViewById(i);
    		if(cbar != null) cbar.setFlickMainView(iflickMainView);
    	}
    }
}
