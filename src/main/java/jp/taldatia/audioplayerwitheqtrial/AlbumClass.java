package jp.taldatia.audioplayerwitheqtrial;

// class for get album information from contentproviderMediaStore.

class AlbumClass {
	/**
	 * Filled field by field by the caller; no constructor sets defaults.
	 */
	int idAlbum;                        //album id
    String Album;                       //album name
	String Artist;                      //album's artist
	String AlbumArt;                    //album art file name
}
