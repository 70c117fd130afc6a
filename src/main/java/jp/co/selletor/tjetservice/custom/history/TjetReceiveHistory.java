/*
 * Records received files in the history, tagging every row as inbound (direction 1) and using the
 * peer device name passed to the constructor as destination.
 */
package jp.co.selletor.tjetservice.custom.history;

import android.content.Context;

import java.util.List;

import jp.co.selletor.tjetservice.TjetLog;

public final class TjetReceiveHistory extends TjetHistory {

    /**
	 * コンストラクタ
	 */
    public TjetReceiveHistory(Context context,String peerDevicerName) {
        super(context, peerDevicerName);
		TjetLog.i("TjetReceiveHistory","TjetReceiveHistory() peerDevicerName=" + peerDevicerName);
    }
	
    /**
	 * アイテムの追加処理
	 * 
	 * @param transferFileInfo 転送ファイル情報
	 * @see jp.co.selletor.tjetservice.custom.history.ITjetHistory#add(jp.co.selletor.tjetservice.custom.history.ITjetTransferFileInfo,jp.co.selletor.tjetservice.custom.history.ITjetHistory.TRANSFER_STAT)
	 */
    public boolean add(ITjetTransferFileInfo transferFileInfo, TRANSFER_STAT staus) {
		// The staus argument, not the entry's stored transfer status, decides the row's status
		// column.
		TjetLog.i("TjetReceiveHistory","add() itjetTransferFileInfo=" + transferFileInfo + " transferResult=" + staus);
		return super.add(transferFileInfo, staus, direction.DIRECTION_INBOUND);
    }
    
	/**
	 * 転送ファイルをまとめて履歴に追加する
	 * 
	 * @param transferFileInfoList 転送ファイル情報リスト
	 * @return 成否
	 */
	public boolean add(List<ITjetTransferFileInfo> transferFileInfoList) {
		// Each entry's own transfer status is used here, so set it on every entry before calling.
		TjetLog.i("TjetReceiveHistory","add() itjetTransferFileInfo=" + transferFileInfoList);
		return super.add(transferFileInfoList, direction.DIRECTION_INBOUND);
	}
}
