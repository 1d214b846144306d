/*
 * Checks geqData's preset tables: lookup by index and by name, the result for unknown names, ten
 * bands in every row, and adding and changing a user preset by name.
 */
package jp.taldatia.audioplayerwitheqtrial;

import static org.junit.Assert.*;

import org.junit.Test;

public class geqDataTest {
    @Test
    public void lookupOfKnownAndUnknownNames() {
        geqData d = new geqData(false);
        assertEquals("Normal", d.getStrFromPresetEQ(0));
        assertEquals(0, d.getNumFromPresetEQ("Normal"));
        // An unknown name maps to 0, the same as Normal, so only isSystemFromPresetEQ tells the
        // two apart.
        assertEquals(0, d.getNumFromPresetEQ("no such preset"));
        int rock = d.getNumFromPresetEQ(d.GEQpresetNames[1]);
        assertEquals(1, rock);
        assertTrue(d.isSystemFromPresetEQ("Normal"));
        assertFalse(d.isSystemFromPresetEQ("no such preset"));
        assertEquals(d.GEQpresetNames.length, d.GEQpresetValues.length);
        for (double[] row : d.GEQpresetValues) {
            assertEquals(10, row.length);
        }
    }

    @Test
    public void userPresetIsAddedFoundAndChangedByName() {
        geqData d = new geqData(false);
        int builtIn = d.GEQpresetNames.length;
        String name = d.getNewPresetEQName();
        double[] values = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        int pos = d.addPresetEQ(name, values);
        // A new preset is appended right after the built-in ones, at index GEQpresetNames.length.
        assertEquals(builtIn, pos);
        assertEquals(pos, d.getNumFromPresetEQ(name));
        assertFalse(d.isSystemFromPresetEQ(name));
        // Once a name is taken, the next suggested name differs from it.
        assertNotEquals(name, d.getNewPresetEQName());
        assertArrayEquals(values, d.GEQpresetValues[pos], 0);

        double[] changed = {-1, -2, -3, -4, -5, -6, -7, -8, -9, -10};
        d.changePresetValues(name, changed);
        assertArrayEquals(changed, d.GEQpresetValues[pos], 0);
        // Changing the user preset leaves preset 0 at all zeros.
        assertArrayEquals(new double[10], d.GEQpresetValues[0], 0);
    }
}
