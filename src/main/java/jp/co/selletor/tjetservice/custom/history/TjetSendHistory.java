/*
 * Records sent files in the history, tagging every row as outbound (direction 0).
 */
package jp.co.selletor.tjetservice.custom.history;

import android.content.Context;

import java.util.List;

import jp.co.selletor.tjetservice.TjetLog;

public final class TjetSendHistory extends TjetHistory {

    /**
	 * コンストラクタ
	 */
	public TjetSendHistory(Context context) {
        // No peer name is given at construction, so destination stays null until setPeerDeviceName
        // is called before adding.
        super(context, null);
		TjetLog.i("TjetSendHistory","TjetSendHistory()");
	}
    
    /**
	 * アイテムの追加処理
	 * 
	 * @param transferFileInfo 転送ファイル情報
	 * @see jp.co.selletor.tjetservice.custom.history.ITjetHistory#add(jp.co.selletor.tjetservice.custom.history.ITjetTransferFileInfo,jp.co.selletor.tjetservice.custom.history.ITjetHistory.TRANSFER_STAT)
	 */
    public boolean add(ITjetTransferFileInfo transferFileInfo, TRANSFER_STAT staus) {
		TjetLog.i("TjetSendHistory","add() itjetTransferFileInfo=" + transferFileInfo + " transferResult=" + staus);
		// As with receiving, staus rather than the entry's stored status sets the status column.
		return super.add(transferFileInfo, staus, direction.DIRECTION_OUTBOUND);
    }
    
	/**
	 * 転送ファイルをまとめて履歴に追加する
	 * 
	 * @param transferFileInfoList 転送ファイル情報リスト
	 * @return 成否
	 */
	public boolean add(List<ITjetTransferFileInfo> transferFileInfoList) {
		TjetLog.i("TjetSendHistory","add()");
		// On this batch path, each row takes its status from its own entry.
		return super.add(transferFileInfoList, direction.DIRECTION_OUTBOUND);
	}
}
