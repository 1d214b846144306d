/*
 * Keeps a five-entry ordering of sort keys, persisted as big-endian 4-byte ints in one of two
 * files on external storage. The constructor picks the file and loads it at once, falling back to
 * a default order when the file is missing or short. get hands out a copy, set updates the entries
 * in place and reports whether anything changed, and save writes the whole array back, so changes
 * persist only if set is followed by save.
 */
package jp.taldatia.audioplayerwitheqtrial;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
// 再生順(ソート順)の読み込み・保存処理クラス   //
//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
//＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
public class changedPBorder {

  /**
   * Sort keys are indices 0 to 4; SORT_BY_MAX is their count and the fixed length of sortOrder.
   */
  public static final int
    SORT_BY_ARTIST   = 0,
    SORT_BY_TITLE    = 1,
    SORT_BY_ALBUM    = 2,
    SORT_BY_TRACK    = 3,
    SORT_BY_SAVE_TIME= 4,
    SORT_BY_MAX      = 5;

  public static final int SORT_FOR_VIEW=0;
  public static final int SORT_FOR_EDIT=1;

  private final String
    mtopdname=Environment.getExternalStorageDirectory().getPath(),
    mdname   =mtopdname+"/jp.taldatia.audioplayerwitheqtrial",
    mfname1  =   mdname+"/wGEQsongSortOrder1.dat",
    mfname2  =   mdname+"/wGEQsongSortOrder2.dat";

  /**
   * A 16384-byte buffer holds 4096 entries of idBytesLen bytes each, the chunk size for reading
   * and writing.
   */
  private final int
    buffLen   = 16384,
    idBytesLen= 4;    

  public  String    mfname0    = null;
  public  int       sortOrder[]= null;

  //-----------------------------------------------------------------
  changedPBorder(int forWhat){
    // Any value other than SORT_FOR_EDIT selects the first file.
    mfname0=(forWhat==SORT_FOR_EDIT)? mfname2: mfname1;
    sortOrder=load(forWhat);
  }

  //---------------------------------------------------------------------
  public void finish(
    int order[]) {
  }

  //-------------------------------------------------------------------
  private int[] load(int forWhat) {
    FileInputStream in=null;
    byte[] b=new byte[buffLen];
    int n,i,anum,anum2,bytesForThis;
    int w;

    // The default order is 0,2,1,3,4: artist, album, title, track, save time.
    sortOrder=new int[SORT_BY_MAX];
    for(i=0;i<SORT_BY_MAX;i++) sortOrder[i]=i;
    sortOrder[SORT_BY_TITLE ]=SORT_BY_ALBUM;
    sortOrder[SORT_BY_ALBUM]=SORT_BY_TITLE;

    try {
      in = new FileInputStream(mfname0);
      bytesForThis=in.available();
    } catch (IOException e) {
      return sortOrder;
    }
    w=buffLen/idBytesLen;
    // Trailing bytes that do not fill a whole entry are dropped; 22 bytes give 5 entries.
    anum=bytesForThis/idBytesLen;
    if(anum>0){
      anum2=0;
      loop:
      for (n=0;n<anum;){{
        if(anum-n>w) bytesForThis=w; else bytesForThis=anum-n;
        try {
          if (in.read(b,0,bytesForThis*idBytesLen)==-1) {
            break loop;
          }
        } catch (IOException e) {
          break;
        }
        for(i=0;i<bytesForThis;i++){
          // Only the first SORT_BY_MAX values are taken, stored as read; extra file content is
          // ignored.
          sortOrder[anum2]=convertL4A(b,i*idBytesLen);anum2++;
          if(anum2>=SORT_BY_MAX) break loop;
        }
        n+=bytesForThis;
      }}
    }
    try {
      in.close();
    } catch (IOException e) {
    }

    b=null;
    return sortOrder;
  }

  //--------------------------------------------------------------
  public int[] get(){
    // Returns a copy so callers cannot change the stored order through it.
    int b[]=new int[SORT_BY_MAX];
    for(int i=0;i<SORT_BY_MAX;i++) b[i]=sortOrder[i];
    return b;
  }

  //--------------------------------------------------------------
  public boolean set(int order[]){
    boolean isChanged=false;
    // At most the first five entries are compared and copied, and a shorter array leaves the rest
    // untouched; passing 0,2,1,3,4,9 over the default changes nothing and returns false.
    int maxnum=order.length;
    if(maxnum>SORT_BY_MAX) maxnum=SORT_BY_MAX;
    for(int i=0;i<maxnum;i++){
      if(sortOrder[i]!=order[i]){
        sortOrder[i]=order[i];
        isChanged=true;
      }
    }
    return isChanged;
  }

  //--------------------------------------------------------------
  public void save(){
    FileOutputStream out = null;
    byte[] b=new byte[buffLen];
    int v,w,n,i,anum,anum2;

    // Only the last directory level is created; if it cannot be made, opening the file fails and
    // save returns without writing.
    makedir(mdname);//ないディレクトリ作成

    anum=0;
    v=0;
    anum2=0;
    if(sortOrder!=null) anum=sortOrder.length;
    w=buffLen/idBytesLen;
    try {
      out=new FileOutputStream(mfname0);
    } catch (IOException e) {
      return;
    }
    if(anum>0){
      loop:
      for (n=0;n<anum;){{
        if(anum-n>w) v=w; else v=anum-n;
        for(i=0;i<v;i++){
          convertB4A(b,i*idBytesLen,sortOrder[anum2]);anum2++;
        }
        try {
          out.write(b,0,v*idBytesLen);
        } catch (IOException e) {
          break;
        }
        n+=v;
        // With five entries this is a single 20-byte write followed by the stop.
        if(anum2>=SORT_BY_MAX) break loop;
      }}
    }
    try {
      out.close();
    } catch (IOException e) {
    }

    b=null;
  }

  //--------------------------------------------------------------
  private boolean makedir(String dname) {
    File f = new File(dname);
    // mkdir returns false when the directory already exists, which callers ignore.
    return(f!=null && f.mkdir());
  }

  //--------------------------------------------------------------
  // intをビッグエンディアンの4バイトに変換
  private void convertB4A(byte b[],int offset, int value) {
    // For example, 258 becomes the bytes 00 00 01 02.
    b[offset+0]=(byte)((value>>24) & 0xff);
    b[offset+1]=(byte)((value>>16) & 0xff);
    b[offset+2]=(byte)((value>> 8) & 0xff);
    b[offset+3]=(byte)((value>> 0) & 0xff);
  }
  //--------------------------------------------------------------
  // ビッグエンディアンの4バイトをintに変換
  private int convertL4A(byte b[],int offset) {
    int value;
    // Masking with 0xff stops negative bytes from sign-extending; 00 00 01 02 reads back as 258.
    value = (b[offset+0] & 0xff) << 24;
    value+= (b[offset+1] & 0xff) << 16;
    value+= (b[offset+2] & 0xff) <<  8;
    value+= (b[offset+3] & 0xff) <<  0;
    return value;
  }
  //--------------------------------------------------------------
}
//################################################################
//################################################################
