package jp.co.selletor.tjetservice.custom.history;

import java.util.List;

/**
 * Implementations map these values to the stored status column: STATUS_NOT_TRANSFER 0,
 * STATUS_COMPLETED 1, STATUS_INCOMPLETED 2. Any other value also stores 0.
 */
public interface ITjetHistory {

	//転送ステータス
	enum TRANSFER_STAT {
		STATUS_NOT_TRANSFER,	/** 未転送 */
		STATUS_COMPLETED,		/** 完了 */
		STATUS_INCOMPLETED		/** 未完了*/
	}

	/**
	 * 転送ファイル単体で履歴に追加する
	 * 
	 * @param transferFileInfo 転送ファイル情報
	 * @param transferResult   転送結果（成功or失敗）
	 * @return 成否
	 */
	public boolean add(ITjetTransferFileInfo transferFileInfo ,TRANSFER_STAT transferResult);

	/**
	 * 転送ファイルをまとめて履歴に追加する
	 * 
	 * @param transferFileInfoList 転送ファイル情報リスト
	 * @return 成否
	 */
	public boolean add(List<ITjetTransferFileInfo> transferFileInfoList);

	/**
	 * 履歴に表示する相手先デバイス名を設定する
	 * 
	 * @param perDeviceName 相手先デバイス名 
	 * @return 前回設定した相手先デバイス名、初回はnullが返る
	 */
	public String setPeerDeviceName(String perDeviceName);

	/** リソースの解放 */
	public boolean release();
}
