/*
 * Drives the equalizer through the app's own views and dialogs. Each choice is checked in up to
 * three places: what the view shows, what envWithGEQ reads back as saved, and what EngineProbe
 * reports the engine got. A fresh geqData gives the expected preset names and values. After each
 * touch or button press, the phone's looper runs so that posted work finishes before the asserts.
 */
package jp.taldatia.audioplayerwitheqtrial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import jp.taldatia.audioplayerwitheqtrial.stubs.EngineProbe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The equalizer's jobs: presets, the graphic EQ, the EQ mode dialog and the analyzer. */
@RunWith(RobolectricTestRunner.class)
public class EqJobsTest {
    @Rule
    public App.Folder tmp = new App.Folder();

    @Test
    public void pickedPresetIsShownSavedAndSentCancelRestoresIt() throws Exception {
        App app = App.launch(tmp.newFolder("music"));
        // A new geqData holds only the built-in presets, so the dialog must list exactly that many
        // at launch, and index 1 is the second built-in one.
        geqData presets = new geqData(false);
        EQmodeView button = App.find(app.main.getWindow().getDecorView(), EQmodeView.class);

        app.touch(button, 10, 10);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(presets.GEQpresetNames.length, list.getListView().getAdapter().getCount());
        shadowOf(list).clickOnItem(1);
        app.press(list, DialogInterface.BUTTON_POSITIVE);
        app.phone.run(300);
        // clickOnItem only selects; the positive button applies the choice, and the delta of 0
        // below means the engine must get the preset's whole-dB values unchanged.
        assertEquals(presets.GEQpresetNames[1], App.field(button, "Str"));
        assertEquals(presets.GEQpresetNames[1], app.saved().getEqName());
        assertArrayEquals(presets.GEQpresetValues[1], EngineProbe.equalizerValues(), 0);

        app.touch(button, 10, 10);
        list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(2);
        // Cancel after selecting item 2 must leave the shown name, the saved name and the engine
        // on preset 1.
        app.press(list, DialogInterface.BUTTON_NEGATIVE);
        app.phone.run(300);
        assertEquals(presets.GEQpresetNames[1], App.field(button, "Str"));
        assertEquals(presets.GEQpresetNames[1], app.saved().getEqName());
        assertArrayEquals(presets.GEQpresetValues[1], EngineProbe.equalizerValues(), 0);
    }

    @Test
    public void eqButtonOpensAndClosesTheBandPanelAndKeepsTheState() throws Exception {
        App app = App.launch(tmp.newFolder("music"));
        // The saved open flag is read first, so the test holds whichever way the panel starts; the
        // second touch must restore both the flag and the layout height exactly.
        boolean open = app.saved().getEQopenGEQ();
        MyImageButton eq = (MyImageButton) App.field(app.main, "GEQopen");
        GEQView panel = (GEQView) App.field(app.main, "GEQparts");
        int height = panel.getLayoutParams().height;

        app.touch(eq, 5, 5);
        assertEquals(!open, app.saved().getEQopenGEQ());
        assertNotEquals(height, panel.getLayoutParams().height);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        app.touch(eq, 5, 5);
        assertEquals(open, app.saved().getEQopenGEQ());
        assertEquals(height, panel.getLayoutParams().height);
    }

    @Test
    public void movingABandMakesAUserPresetSavedAndSent() throws Exception {
        App app = App.launch(tmp.newFolder("music"));
        GEQView panel = (GEQView) App.field(app.main, "GEQparts");
        android.widget.SeekBar bar = (android.widget.SeekBar) App.field(panel, "barProgress");
        // A setProgress call from code does not fire the start and stop tracking callbacks that a
        // drag would, so the test calls them by hand around it.
        android.widget.SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax());
        l.onStopTrackingTouch(bar);
        app.phone.run(1500);

        envWithGEQ env = app.saved();
        assertFalse(new geqData(false).isSystemFromPresetEQ(env.getEqName()));
        assertEquals(env.getEqName(), App.field(App.find(app.main.getWindow().getDecorView(), EQmodeView.class), "Str"));
        // The bar at its maximum must put band 0 at the saved maximum decibel, and the new
        // preset's name must not be a built-in one.
        assertEquals(env.getMaxDecibel(), env.getValues()[0], 0);
        assertArrayEquals(env.getValues(), EngineProbe.equalizerValues(), 0);
    }

    @Test
    public void eqModeDialogSavesAndSendsItsChoicesCancelKeepsThem() throws Exception {
        App app = App.launch(tmp.newFolder("music"));
        envWithGEQ before = app.saved();
        app.menu("MENU_EQ_MODE");
        View box = App.dialogView();
        java.util.List<android.widget.CheckBox> checks = App.all(box, android.widget.CheckBox.class);
        for (android.widget.CheckBox c : checks) {
            c.performClick();
        }
        // The algorithm dialog gets radio id 0 when the saved flag is true and 1 when it is false,
        // and the assert below expects that to invert the flag.
        app.touch(App.named(box, "EQButtonAlgo"), 5, 5);
        App.find(App.dialogView(), android.widget.RadioGroup.class).check(before.getEqAlgorythem() ? 0 : 1);
        app.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        app.touch(App.named(box, "EQButton"), 5, 5);
        App.find(App.dialogView(), android.widget.RadioGroup.class).check(2);
        app.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        // The nested dialogs are closed first; mainDialog is needed because App.dialog() returns
        // the newest showing dialog, not the outer one.
        app.press(mainDialog(box), DialogInterface.BUTTON_POSITIVE);
        app.phone.run(300);

        envWithGEQ after = app.saved();
        assertEquals(!before.getUseSilenceDetection(), after.getUseSilenceDetection());
        assertEquals(!before.getEqLowCutFilter(), after.getEqLowCutFilter());
        assertEquals(!before.getEqHighCutFilter(), after.getEqHighCutFilter());
        assertEquals(!before.getEqAlgorythem(), after.getEqAlgorythem());
        assertEquals(2, after.getEQmode());
        // Engine settings slots: 0 is the mode, 2 the algorithm, 4 silence detection, 6 low cut
        // and 7 high cut, with each flag sent as 1 or 0.
        long[] engine = EngineProbe.settings();
        assertEquals(2, engine[0]);
        assertEquals(after.getEqAlgorythem() ? 1 : 0, engine[2]);
        assertEquals(after.getUseSilenceDetection() ? 1 : 0, engine[4]);
        assertEquals(after.getEqLowCutFilter() ? 1 : 0, engine[6]);
        assertEquals(after.getEqHighCutFilter() ? 1 : 0, engine[7]);

        // Flipping box 1 and then cancelling must leave the low-cut flag as the first pass saved
        // it.
        app.menu("MENU_EQ_MODE");
        box = App.dialogView();
        App.all(box, android.widget.CheckBox.class).get(1).performClick();
        app.press(mainDialog(box), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(after.getEqLowCutFilter(), app.saved().getEqLowCutFilter());
    }

    /**
     * Matches the shown dialog by its decor view, which stays the same while nested dialogs open
     * and close over it; the test fails when no dialog matches.
     */
    private static AlertDialog mainDialog(View box) {
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.getWindow().getDecorView() == box) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no EQ mode dialog");
    }

    @Test
    public void analyzerChoicesAreSavedAndItsBarsComeFromTheSong() throws Exception {
        java.io.File dir = tmp.newFolder("music");
        App.wav(dir, "a.wav", 10000, "Tone", "A", "B", "1");
        App app = App.launch(dir);
        boolean stereo = app.saved().getEqBarViewStereo();
        // The view with id 65 opens a dialog with ColorButton, SpeedButton and check boxes; the
        // stereo flag is read first so its flip can be checked either way.
        app.touch(app.main.findViewById(65), 5, 5);
        View box = App.dialogView();
        app.touch(App.named(box, "ColorButton"), 5, 5);
        App.find(App.dialogView(), android.widget.RadioGroup.class).check(0);
        app.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        app.touch(App.named(box, "SpeedButton"), 5, 5);
        java.util.List<android.widget.RadioButton> speeds = App.all(App.dialogView(), android.widget.RadioButton.class);
        assertEquals(6, speeds.size());
        for (android.widget.RadioButton speed : speeds) {
            // The back-reference makes both numbers match: "20 ms(20ms)" passes and "20 ms(30ms)"
            // fails.
            assertTrue(speed.getText().toString(), speed.getText().toString().matches("(\\d+) ms\\(\\1ms\\)"));
        }
        app.press(App.dialog(), DialogInterface.BUTTON_NEGATIVE);
        App.all(box, android.widget.CheckBox.class).get(0).performClick();
        app.press(mainDialog(box), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, app.saved().getEqBarViewColor());
        assertEquals(!stereo, app.saved().getEqBarViewStereo());

        app.tapSong(0);
        assertTrue(app.phone.runUntil(app::playing, 5000));
        Object wave = App.field(app.main, "eqwave");
        assertTrue(app.phone.runUntil(() -> {
            app.texts(); // the screen draws the analyzer, which sizes its bars
            // The first two entries of waves must sum to at least 2 * n before entries 2 to 2n+1
            // are scanned for a value above zero; for example, n = 8 needs a sum of 16 and scans
            // entries 2 to 17.
            int[] w = (int[]) App.field(wave, "waves");
            int n = (Integer) App.field(wave, "wavesDivCnt");
            if (w == null || w[0] + w[1] < 2 * n) {
                return false;
            }
            for (int i = 2; i < 2 + 2 * n; i++) {
                if (w[i] > 0) {
                    return true;
                }
            }
            return false;
        }, 5000));
    }
}
