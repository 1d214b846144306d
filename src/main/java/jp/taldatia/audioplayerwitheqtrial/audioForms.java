/*
 * Builds a deduplicated array of playable extensions from the comma-separated list the player
 * service reports. It then answers whether a file name's extension is in that array, and rejoins
 * the array as text. All parsing happens once in the constructor. If the service is null, throws,
 * or returns null or empty text, the array stays empty, so extUsable gives false and getFormStr
 * gives an empty string.
 */
package jp.taldatia.audioplayerwitheqtrial;

//呼び出し側がExceptionは、想定しないこと
//コンストラクタ引数に、playerInterfaceを与えること(service起動後にコンストラクタ呼び出しすること)

//ファイル名の末尾の"."以降の文字列を"拡張子"と呼ぶことにする。
public class audioForms {
 private String forms[]=null; 
 private int    formCnt=0;

 //コンストラクタ
 audioForms(IPlayerService playerInterface) {
   String  formstr;
   byte    bytes[];
   int     len;
   int     allocFormCnt;
   int     i,j;
   boolean f;
   int     prev;
   int     now;

   if (playerInterface!=null) {
     formstr=getForms(playerInterface);
     if (formstr!=null) {
       bytes=formstr.getBytes();
       if (bytes!=null) {
         len=bytes.length;
         if (len>0) {
           // Drops one trailing comma so the last segment ends at the final real character.
           if (bytes[len-1]==",".getBytes()[0]) len--;
           prev=0;
           allocFormCnt=0;
           // The first pass only counts non-empty segments so the array can be sized exactly, and
           // the second pass fills it by the same rule; "mp3,,ogg,mp3," counts 3 because the empty
           // segment between the commas is skipped.
           for (i=0; i<len; i++) {
             if (bytes[i]==",".getBytes()[0]) {
               now=i-1;
               if (now-prev+1>0) allocFormCnt++;
               prev=i+1;
             }
           }
           now=len-1;
           if (now-prev+1>0) allocFormCnt++;
           formCnt=0;
           forms=new String[allocFormCnt];
           if (forms!=null) {
             prev=0;
             for (i=0; i<len; i++) {
               if (bytes[i]==",".getBytes()[0]) {
                 now=i-1;
                 if (now-prev+1>0) {
                   forms[formCnt]=new String(bytes, prev, now-prev+1);
                   formCnt++;
                 }
                 prev=i+1;
               }
             }
             now=len-1;
             if (now-prev+1>0) {
               forms[formCnt]=new String(bytes, prev, now-prev+1);
               formCnt++;
             }

             //エクステンションの重複データを削除する
             if (formCnt>1) {
               // Walks backwards, removing each entry equal to an earlier one by shifting later
               // entries left, so first occurrences keep their order; for the example the result
               // is mp3, ogg with formCnt 2.
               for (i=formCnt-1; i>0; i--) {
                 f=false;
                 for (j=0; j<i; j++) {
                   if (forms[i].equals(forms[j])) {
                     f=true;
                     break;
                   }
                 }
                 if (f) {
                   for (j=i+1; j<formCnt; j++) forms[j-1]=forms[j];
                   formCnt--;
                   forms[formCnt]=null;
                 }
               }
             }
           }
         }
         bytes=null;
       }
     }
   }
 }

 //サービスから音声再生可能なファイルの拡張子の一覧を取得する
 private String getForms(IPlayerService playerInterface) {
   String formstr=null;

   if (playerInterface!=null) {
     try {
       // Any exception from the service is swallowed and leaves formstr null.
       formstr=playerInterface.getForms();
     } catch (Exception e) {
     }
   }
   return formstr;
 }

 //自分に音声再生可能なファイルの拡張子の一覧をカンマ区切りで取り出す
 public String getFormStr() {
   String str="";
   
   if (formCnt>0) {
     str=forms[0];
     for (int i=1; i<formCnt; i++) str=str+","+forms[i];
   }
   return str;
 }

 //指定されたファイル名のファイルが再生可能ならtrue
 public boolean extUsable(String fname) {
   boolean f=false;
   int i,idx;
   String ext;
   if (formCnt>0) {
     // idx>0 rejects names with no dot or only a leading dot; "Song.MP3" yields "mp3", compared
     // against the stored entries exactly as the service gave them.
     idx=fname.lastIndexOf(".".getBytes()[0]);
     if (idx>0) {
       ext=fname.substring(idx+1).toLowerCase();
       if (ext!=null) {
         for (i=0; i<formCnt; i++) {
           if (ext.equals(forms[i])) {
             f=true;
             break;
           }
         }
       }
     }
   }
   return f;
 }
}
