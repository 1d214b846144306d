package jp.taldatia.audioplayerwitheqtrial;

import java.util.Arrays;

/**
 * The EQ presets: parallel name and value tables, 10 bands (32 Hz to 16 kHz) in whole dB. The
 * built-in presets come first and are read-only; presets added while the app runs follow them.
 */
public class geqData {
	private static final String[] SYSTEM_NAMES = {
		"Normal", "Rock", "Pop", "Jazz", "Classical", "Bass Boost", "Treble Boost", "Vocal"
	};
	private static final double[][] SYSTEM_VALUES = {
		{  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 },
		{  5,  4,  2,  0, -1, -1,  1,  3,  4,  5 },
		{ -1,  1,  3,  4,  4,  2,  0, -1, -1, -1 },
		{  3,  2,  1,  2, -1, -1,  0,  1,  2,  3 },
		{  4,  3,  2,  1,  0,  0,  0,  1,  2,  3 },
		{  8,  6,  4,  2,  0,  0,  0,  0,  0,  0 },
		{  0,  0,  0,  0,  0,  1,  3,  5,  7,  8 },
		{ -2, -1,  0,  2,  4,  4,  3,  1,  0, -1 }
	};
	private static final String NEW_NAME = "User";

	public String[] GEQpresetNames;
	public double[][] GEQpresetValues;

	/** @param userPresets unused: every caller passes false, and only the built-in presets are held. */
	public geqData(boolean userPresets) {
		// Copied so that added or changed presets never reach the static tables that every
		// instance shares.
		GEQpresetNames = SYSTEM_NAMES.clone();
		GEQpresetValues = new double[SYSTEM_VALUES.length][];
		for (int i = 0; i < SYSTEM_VALUES.length; i++) {
			// Each row is cloned too, because cloning a two-dimensional array copies only the
			// outer array.
			GEQpresetValues[i] = SYSTEM_VALUES[i].clone();
		}
	}

	/** The index of the named preset; 0 (Normal) for a name that no preset has. */
	public int getNumFromPresetEQ(String name) {
		// The match is exact and case-sensitive.
		int num = Arrays.asList(GEQpresetNames).indexOf(name);
		return num < 0 ? 0 : num;
	}

	public String getStrFromPresetEQ(int num) {
		// Throws ArrayIndexOutOfBoundsException for an index outside the table.
		return GEQpresetNames[num];
	}

	public boolean isSystemFromPresetEQ(String name) {
		// Tests only the built-in names, so a user preset that carries a built-in name also counts
		// as built-in.
		return Arrays.asList(SYSTEM_NAMES).contains(name);
	}

	/** "User 1", "User 2", ...: the first that no preset has yet. */
	public String getNewPresetEQName() {
		// Always ends, because the table holds only a finite number of names. With "User 1" and
		// "User 3" present, this returns "User 2".
		for (int n = 1; ; n++) {
			String name = NEW_NAME + " " + n;
			if (!Arrays.asList(GEQpresetNames).contains(name)) {
				return name;
			}
		}
	}

	/** Appends a user preset and returns its index. */
	public int addPresetEQ(String name, double[] values) {
		int pos = GEQpresetNames.length;
		GEQpresetNames = Arrays.copyOf(GEQpresetNames, pos + 1);
		// Both tables grow by one together, which keeps each name at the same index as its values.
		GEQpresetValues = Arrays.copyOf(GEQpresetValues, pos + 1);
		GEQpresetNames[pos] = name;
		// Cloned, so later changes to the caller's array leave the stored preset as it is.
		GEQpresetValues[pos] = values.clone();
		return pos;
	}

	public void changePresetValues(String name, double[] values) {
		double[] row = GEQpresetValues[getNumFromPresetEQ(name)];
		// Only the overlap is copied: extra values are dropped, and bands past the end of values
		// keep their old values.
		System.arraycopy(values, 0, row, 0, Math.min(row.length, values.length));
	}
}
