/*
 * Mutable holder for one file's uri, display name, MIME type, size and transfer status, read by
 * the history add methods. The overloaded set methods, chosen by argument type, fill or replace
 * fields after construction.
 */
package jp.co.selletor.tjetservice.custom.history;

import android.net.Uri;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.history.ITjetHistory.TRANSFER_STAT;

public class TjetTransferFileInfo implements ITjetTransferFileInfo {
	private Uri mUri = null;
	private String mFileName = null;
	private String mMimeType = null;
	private long mTotalBytes = -1;
	/**
	 * Defaults to not transferred, so a batch add records status 0 for any entry whose status was
	 * never set.
	 */
	private TRANSFER_STAT mTransferStat = TRANSFER_STAT.STATUS_NOT_TRANSFER;
	
	/**
	 * コンストラクタ
	 * 
	 * @param uri 転送ファイルURI
	 * @param fileName 転送ファイル名
	 * @param totalBytes 転送ファイルサイズ（Byte）;
	 */
	public TjetTransferFileInfo(Uri uri, String fileName, long totalBytes) {
		// This form leaves the MIME type null, so rows built from it have no mimetype column.
		mUri = uri;
		mFileName = fileName;
		mTotalBytes = totalBytes;
	}

	public TjetTransferFileInfo(String filePath, String mimeType, long totalBytes) {
		TjetLog.i("getObjInfo", "path=" + filePath);
		// The path is kept as the file name and the uri stays null, so rows built from it carry no
		// uri column.
		mFileName = filePath;
		mMimeType = mimeType;
		mTotalBytes = totalBytes;
	}
	
	/** ファイル名を設定する
	 * @param displayName
	 */
	public void set(String displayName) {
		mFileName = displayName;
	}

	/** URIを設定する
	 * @param uri
	 */
	public void set(Uri uri) {
		mUri = uri;
	}

	/** ファイルサイズを設定する
	 * @param totalBytes
	 */
	public void set(long totalBytes) {
		mTotalBytes = totalBytes;
	}

	/** 転送ステータスを設定する
	 * @param transferStat
	 */
	public void set(TRANSFER_STAT transferStat) {
		mTransferStat = transferStat;
	}
	
	/** URIを取得する */
	public Uri getUri() {
		return mUri;
	}
	
	/** 表示用ファイル名を取得する */
	public String getFileName() {
		return mFileName;
	}
	
	/** MIMEタイプを取得する */
	public String getMimeType() {
		return mMimeType;
	}
	
	/** ファイルサイズを取得する */
	public long getTotalBytes() {
		return mTotalBytes;
	}
	
	/** 転送ステータスを取得する */
	public TRANSFER_STAT getTransferStat() {
		return mTransferStat;
	}
}
