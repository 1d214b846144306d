/*
 * Command hooks with empty bodies, for subclasses to override.
 */
package jp.taldatia.audioplayerwitheqtrial;

public class geqBarCommand {
	public void resetCommand() {
	}

	public void execCommand() {
	}

	public void saveDirectOn(boolean orientationChange) {
	}
}
