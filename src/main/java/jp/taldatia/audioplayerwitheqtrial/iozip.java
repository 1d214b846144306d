/*
 * Extracts one named entry from a zip archive to a destination path, and deletes files. cut reads
 * entries in order, skips directories, copies the first entry whose name matches exactly in
 * 1024-byte chunks, then stops. It returns true only when a match was copied without an exception.
 * Any null or empty argument returns false without opening anything.
 */
package jp.taldatia.audioplayerwitheqtrial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class iozip {

	// zipのfromファイルからtoファイルにファイルを取り出す
	// from:zipFile 	to:sdcardからの絶対ファイル名.ext
	// Ex.zip sameDirectory samiFileName.ext
	// to:sdcard filename.ext
    // ZIPファイルを読み込む
    public Boolean cut(String zipFile, String srcfname, String dstfname) {
    	Boolean rtn = false;
        
    	if (zipFile != null && zipFile.length() > 0
	            && srcfname != null && srcfname.length() > 0
	            && dstfname != null && dstfname.length() > 0) {
	        // 読み出し用ストリームの作成
	        FileInputStream fin = null;
	        ZipInputStream zin = null;
	        FileOutputStream fout = null;
	        try {
				fin = new FileInputStream(zipFile);
	            // ZIP読み込み用ストリームの作成
	            zin = new ZipInputStream(fin);
	            if (zin != null) {
		            // 読み込み用のエントリを取得
		            ZipEntry ze = null;
	
		            //次のエントリがなくなるまで繰り返します。
		            while ((ze = zin.getNextEntry()) != null) {
		        		//ディレクトリだっったらなにも実行しない
		        		if (ze.isDirectory()) {
		        			continue;
		        		}
		        		// Exact, case-sensitive comparison against the full entry name, including
		        		// any folders inside the archive.
		        		if (srcfname.compareTo(ze.getName()) == 0) {
			                // 出力用のストリームを作成
			        		fout = new FileOutputStream(dstfname);
							if (fout != null) {
								// Set before copying, so an exception during the copy resets it in
								// the catch.
								rtn = true;
								 //読み込みデータをバッファ
				                byte[] buffer = new byte[1024];
				                int size = 0;
				                //読み込みデータを出力ファイルに保存
				                while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
				                	fout.write(buffer, 0, size);
				                }
				                // The finally block closes fout again, which a FileOutputStream
				                // treats as a no-op.
				                fout.close();
							}
		        		}
		
		                zin.closeEntry();//エントリーを閉じる
		                // Stops at the first match, so later entries with the same name are
		                // ignored.
		                if (rtn==true) {
		                	break;
		                }
		            }
		            // ZIPファイルを閉じる
		            zin.close();
	            }
            } catch (Exception e) {
            	// A failed read or write leaves the output incomplete.
            	rtn = false;
			} finally {
				try {
					if (fout != null) fout.close();
				} catch (IOException e) {
				}
				try {
					// Closing the zip stream also closes the file stream; fin is closed directly
					// only when zin was never created.
					if (zin != null) zin.close();
					else if (fin != null) fin.close();
				} catch (IOException e) {
				}
			}
        }
        return rtn;
    }

    /**
     * Returns false both when the file is missing and when deletion fails.
     */
    public boolean deleteFile(String fname) {
    	boolean rtn = false;
        File f = new File(fname);
        if (f.exists()) {
        	rtn = f.delete();
        }
        return rtn;
    }

}
