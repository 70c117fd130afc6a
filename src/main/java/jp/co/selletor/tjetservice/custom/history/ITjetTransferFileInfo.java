/*
 * Holds one transferred file's details for the history classes, which read them through these
 * getters when building a history row.
 */
package jp.co.selletor.tjetservice.custom.history;

import android.net.Uri;

public interface ITjetTransferFileInfo {
	/** 転送ファイル情報を設定する */
	public void set(String displayName);
	public void set(Uri uri);
	public void set(long totalBytes);
	public void set(ITjetHistory.TRANSFER_STAT transferStat);
	
	/** 転送ファイル情報を取得する */
	public Uri getUri();
	public String getFileName();
	public String getMimeType();
	public long getTotalBytes();
	public ITjetHistory.TRANSFER_STAT getTransferStat();
}
