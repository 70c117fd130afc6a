/*
 * Writes transfer history rows to the shared history provider, either one file at a time or as a
 * batch. The send and receive subclasses pick a direction and call the two protected add methods.
 * Those methods turn each file's details into a ContentValues row of uri, hint, mimetype, status,
 * destination, direction and total_bytes. The peer device name, set in the constructor or by
 * setPeerDeviceName, is copied into destination on every add. release clears both the context and
 * that name, so it must come after the last add.
 */
package jp.co.selletor.tjetservice.custom.history;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.List;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.view.common.HistoryShare;

abstract class TjetHistory implements ITjetHistory {
	private final String TAG = this.getClass().getSimpleName();
	
	private Context mContext = null;
	private String mPeerDeviceName = null;
	
	protected enum direction {
		DIRECTION_OUTBOUND,
		DIRECTION_INBOUND
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param peerDeviceName ターゲットデバイス名
	 */
	TjetHistory(Context context, String peerDeviceName) {
        mContext = context;
        mPeerDeviceName = peerDeviceName;
	}
	 
    /**
	 * 追加処理
	 * 
	 * @param transferFileInfo 転送ファイル情報
	 * @param staus      転送結果（成功or失敗）
	 * @param direction　自送信か自受信か
	 * @return 成否
	 */
    protected boolean add(ITjetTransferFileInfo transferFileInfo, TRANSFER_STAT staus, direction direction) {
    	ContentValues contentValues= new ContentValues();
    	Uri uri = transferFileInfo.getUri();
    	String uriStr = null;
    	if(uri != null) uriStr = uri.toString();
    	String filename = transferFileInfo.getFileName();
    	String mimetype = transferFileInfo.getMimeType();
    	long totalbytes = transferFileInfo.getTotalBytes();
    	TjetLog.i(TAG,"add(),uri:" + uriStr + ",filename:" + filename + ",transferResult:" + staus);
    	
    	// A null uri or mimetype is left out of the row rather than stored, but hint is always
    	// put, even when the file name is null.
    	if(uriStr != null) contentValues.put("uri", uriStr);
    	contentValues.put("hint", filename);
    	if(mimetype != null) contentValues.put("mimetype", mimetype);
		// staus must not be null, since a switch on a null enum throws; COMPLETED is stored as 1,
		// INCOMPLETED as 2 and NOT_TRANSFER as 0, so a finished file gets status 1.
		switch (staus) {
			case STATUS_COMPLETED:
				contentValues.put("status", 1);
				break;
			case STATUS_INCOMPLETED:
				contentValues.put("status", 2);
				break;
			case STATUS_NOT_TRANSFER:
			default:
				contentValues.put("status", 0);
				break;
		}
		contentValues.put("destination", mPeerDeviceName);
		// Outbound is stored as 0 and inbound as 1; a null direction matches neither branch and
		// leaves the column out.
		if(direction == direction.DIRECTION_OUTBOUND) {
			contentValues.put("direction", 0);
		}else if(direction == direction.DIRECTION_INBOUND) {
			contentValues.put("direction", 1);
		}
		contentValues.put("total_bytes", totalbytes);
		// Reads mContext, so this throws once release has run.
		Uri resultUri = mContext.getContentResolver().insert(HistoryShare.CONTENT_URI, contentValues);
		return resultUri != null;
    }
    
	/**
	 * Builds one row per list entry the same way as the single add, except that status comes from
	 * each entry's own getTransferStat, so callers set it on every entry beforehand.
	 */
	protected boolean add(List<ITjetTransferFileInfo> transferFileInfoList, direction direction) {
		boolean result = false;
    	ContentValues[] contentValuesArray = new ContentValues[transferFileInfoList.size()];
    	for(int i=0; i<contentValuesArray.length; i++) {
	    	ContentValues contentValues= new ContentValues();
	    	ITjetTransferFileInfo transferFileInfo = transferFileInfoList.get(i);
	    	Uri uri = transferFileInfo.getUri();
	    	String uriStr = null;
	    	if(uri != null) uriStr = uri.toString();
	    	String filename = transferFileInfo.getFileName();
	    	String mimetype = transferFileInfo.getMimeType();
	    	long totalbytes = transferFileInfo.getTotalBytes();
	    	
	    	if(uriStr != null) contentValues.put("uri", uriStr);
	    	contentValues.put("hint", filename);
	    	if(mimetype != null) contentValues.put("mimetype", mimetype);
			TRANSFER_STAT staus = transferFileInfo.getTransferStat();
	    	TjetLog.i(TAG,"add(),uri:" + uriStr + ",filename:" + filename + ",transferResult:" + staus);
	
			switch (staus) {
				case STATUS_COMPLETED:
					contentValues.put("status", 1);
					break;
				case STATUS_INCOMPLETED:
					contentValues.put("status", 2);
					break;
				case STATUS_NOT_TRANSFER:
				default:
					contentValues.put("status", 0);
					break;
			}
			contentValues.put("destination", mPeerDeviceName);
			if(direction == direction.DIRECTION_OUTBOUND) {
				contentValues.put("direction", 0);
			}else if(direction == direction.DIRECTION_INBOUND) {
				contentValues.put("direction", 1);
			}
			contentValues.put("total_bytes", totalbytes);
			contentValuesArray[i] = contentValues;
    	}
    	int sucessCount = mContext.getContentResolver().bulkInsert(HistoryShare.CONTENT_URI, contentValuesArray);
    	// Success needs every row inserted: for 5 entries, a returned count of 4 is logged as
    	// (4/5) and false is returned; an empty list passes only if the count is 0.
    	if(sucessCount == contentValuesArray.length) {
    		result = true;
    	} else {
    		TjetLog.e(TAG,"add(),success/values:(" + sucessCount + "/" + contentValuesArray.length + ")");
    	}
    	return result;
	}
	
	
	/**
	 * リソースの解放
	 */
	public boolean release() {
		// After this any add fails on the null context, so release is the last call.
		mContext = null;
		mPeerDeviceName = null;
		return true;
	}

	/**
	 * 履歴に表示する相手先ディバイス名を設定する
	 * 
	 * @param perDeviceName 相手先デバイス名 
	 * @return 前回設定した相手先ディバイス名、初回はnullが返る
	 */
	public String setPeerDeviceName(String perDeviceName) {
		// The new name applies only to rows added afterwards; rows already inserted keep their
		// destination.
		String prePerDeviceName = mPeerDeviceName;
		mPeerDeviceName = perDeviceName;
		return prePerDeviceName;
	}
}
