/*
 * Record pairing an album id with its art file name and a lookup flag.
 */
package jp.taldatia.audioplayerwitheqtrial;

class AlbumArtClass {
	public boolean checkedName = false;
	public int idAlbum;
	public String AlbumArt;

	//constructor.
	AlbumArtClass(int aid) {
		idAlbum = aid;
	}
}
