/*
 * Checks the pages opened as activities: the sound quality page on a first start, the information
 * page from the help menu, and the promotion page opened from it. Started activities are taken
 * from the phone in order, so the first start's quality page must be taken before any other.
 */
package jp.taldatia.audioplayerwitheqtrial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The information, sound quality and promotion pages. */
@RunWith(RobolectricTestRunner.class)
public class PagesJobsTest {
    @Rule
    public App.Folder tmp = new App.Folder();

    /**
     * Returns the HTML last given to the first WebView by loadDataWithBaseURL; it throws
     * NullPointerException before any load.
     */
    private static String page(Activity a) {
        WebView web = App.find(a.getWindow().getDecorView(), WebView.class);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void qualityPageOpensOnTheFirstStartOnlyAndItsButtonOpensTheEqMode() throws Exception {
        File dir = tmp.newFolder("music");
        App app = App.launch(dir);
        Activity quality = app.phone.startNextActivity();
        assertTrue(quality instanceof InfoQuality);
        assertTrue(page(quality).contains("Sound quality"));

        // Button id 1 of the quality page must end with the EQ mode dialog showing, which is found
        // by its EQButtonAlgo view.
        quality.findViewById(1).performClick();
        assertTrue(app.phone.runUntil(() -> App.dialog() != null
                && App.named(App.dialogView(), "EQButtonAlgo") != null, 5000));

        app.phone.shutdown();
        app.phone.launch();
        Intent next = shadowOf(app.main.getApplication()).getNextStartedActivity();
        // A relaunch on the same phone must not start InfoQuality again; having no started
        // activity at all also passes.
        assertTrue(next == null || !InfoQuality.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void informationListsThePlayableFormatsAndItsButtonsOpenTheirPages() throws Exception {
        App app = App.launch(tmp.newFolder("music"));
        app.phone.startNextActivity(); // the first start's quality page
        app.menu("MENU_HELP");
        Activity info = app.phone.startNextActivity();
        assertTrue(info instanceof Information);
        assertTrue(app.phone.runUntil(() -> {
            try {
                return page(info).contains("wav");
            } catch (NullPointerException notLoaded) {
                return false;
            }
        }, 5000));
        // The COPED_FILE_FORMATS marker must not remain once the formats are in the page.
        assertFalse(page(info).contains("COPED_FILE_FORMATS"));

        info.findViewById(2).performClick();
        Activity promo = app.phone.startNextActivity();
        assertTrue(promo instanceof Promo);
        promo.findViewById(1).performClick();
        Intent buy = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        // The promotion button must open its web page through ACTION_VIEW, with the app's string
        // resource as the data.
        assertEquals(promo.getString(R.string.web_page_platinum1), buy.getDataString());

        info.findViewById(1).performClick();
        assertTrue(info.isFinishing());
        assertTrue(app.phone.startNextActivity() instanceof InfoQuality);
    }
}
