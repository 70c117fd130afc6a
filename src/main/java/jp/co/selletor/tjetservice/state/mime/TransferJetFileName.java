/*
 * Builds file names for received data, either from the current local date and time or by adding a
 * numeric suffix until the name does not clash with an existing file in a directory. Both methods
 * are static and share no state.
 */
package jp.co.selletor.tjetservice.state.mime;

import android.text.format.Time;

import java.io.File;

import jp.co.selletor.tjetservice.state.TjetLog;

public class TransferJetFileName {

    /**
    * 生成日時から固定のファイル名を作成（{prefix}YYYYMMDDHHMMSS.{suffix}の形式）
    *
    * @param prefix    接頭文字列
    * @param suffix    接尾文字列
    * @return 生成したファイル名
    */
    public static String getDtName(String prefix, String suffix) {
       String name = "";
       Time  t = new Time();
       t.setToNow();

       name  = prefix;
       // Time.month counts from 0, hence the +1: January gives 01, and each part is zero-padded,
       // so the full name is prefix, then 14 digits, then a dot and the suffix.
       name += String.format("%04d%02d%02d", t.year, t.month + 1, t.monthDay);
       name += String.format("%02d%02d%02d", t.hour, t.minute, t.second);
       name += ".";
       name += suffix;

       return name;
    }

    /**
    * ファイル名の重複チェック
    *
    * @param prefix    接頭文字列
    * @param suffix    接尾文字列
    * @param dir       格納フォルダ
    * @return 生成したファイル名
    */
    public static String getNameDupChk(String prefix, String suffix, String dir) {
    	String dot    = ".";
    	String ret    = "";
    	int basecnt = 1;

    	//接尾文字が存在しない場合
    	if( (suffix == null) || suffix.isEmpty() || suffix.equals(".") ){
    		// When there is no usable suffix the dot separator is dropped, and a null suffix
    		// becomes empty so the concatenation below cannot insert the text null.
    		dot = "";
    		if( suffix == null ){
    			suffix = "";
    		}
    	}

    	//接頭文字も接尾文字もない場合
    	if( "".equals(prefix) && "".equals(suffix) ){
    		// Returns an empty string without touching the directory when there is neither a
    		// prefix nor a suffix.
    		return ret;
    	}

		File getFile = new File(dir, prefix + dot + suffix);
		// Tries prefix.suffix first, then prefix_1.suffix, prefix_2.suffix and so on until a free
		// name is found. For example, if photo.jpg and photo_1.jpg exist in dir, the loop ends
		// with ret set to _2 and the method returns photo_2.jpg. ret stays empty when the first
		// name is already free.
		while(getFile.exists() == true){
			ret = "_" + String.valueOf(basecnt);
			getFile = new File(dir, prefix + ret + dot + suffix);
			basecnt++;
		}
		TjetLog.i("getNameDupChk", "filename = " + getFile.toString());
		ret = prefix + ret + dot + suffix;

    	return ret;
    }

}
