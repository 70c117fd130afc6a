package jp.co.selletor.tjetservice.custom.notificator;

/**
 * Notification operations keyed by job position. Each enum selects the send or receive variant of
 * a start, progress or completion notice.
 */
public interface ITjetNotificator{

	public enum StartNotifyType {
		SEND_WAIT,
		RECEIVE_WAIT
	};
	/**
	 * progressNotify takes read and total bytes as int, so sizes above Integer.MAX_VALUE do not
	 * fit. completedNotify's total is a long.
	 */
	public enum ProgressNotifyType {
		SEND_PROGRESS,
		RECEIVE_PROGRESS
	};
	public enum CompletedNotifyType {
		SEND_COMPLETE,
		RECEIVE_COMPLETE
	};
	/**
	 * Passed to setActiveStateNotify.
	 */
	public enum ActiveType {
		INACTIVE,
		ACTIVE
	};
	
	/**
	  *  開始通知表示
	  *
	  * @param type 通知種別
	  * @param jobPosition ジョブ番号
	  * @param dLna DLNA表示フラグ
	  */
	public void startNotify(StartNotifyType type, int jobPosition, boolean dLna);

	/**
	 * 進捗通知表示
	 *
	 * @param type 通知種別
	 * @param jobPosition ジョブ番号
	 * @param transferObject 転送オブジェクト
	 * @param readBytes 送信/受信済みデータ(単位：Byte)
	 * @param totalBytes 全データ(単位：Byte)
	 */
	public void progressNotify(ProgressNotifyType type, int jobPosition, TransferObject transferObject, long fileNo, int readBytes, int totalBytes);

	/**
	 * 完了通知
	  *
	  * @param type 通知種別
	  * @param jobPosition ジョブ番号
	  * @param transferObject 転送オブジェクト
	  * @param totalBytes 送信/受信したデータの合計(単位：Byte)
	  */
	public void completedNotify(CompletedNotifyType type, int jobPosition, TransferObject transferObject, long totalBytes, int successCount, int errorCount);

	/**
	  *  アクティブ状態に設定する
	  *
	  * @param type アクティブ種別
	  */
	public void setActiveStateNotify(ActiveType type);
	
	/**
	 * 転送エラー表示
	 * 
	 * @param errorCode エラーコード 
	 * @param jobPosition ジョブ番号
	 */
	public void transferErrorNotify(int errorCode, int jobPosition, TransferObject mTransferObject, TransferObject currentTransferObject);

	/**
	 * 起動エラー表示
	 * 
	 * @param errorCode エラーコード 
	 * @param staus Boolean　エラーステータス
	 * @param jobPosition ジョブ番号
	 */
	public void startupErrorNotify(int errorCode, boolean staus, int jobPosition);
	
	/**
	 * 通知消去処理
	 * @param jobPosition ジョブ番号
	 */
	public void disMiss(int jobPosition);
	
	/**
	 * 各種リソースを破棄する
	 */
	public void release();
	
	/**
	 * 接続更新通知を行う
	 * 
	 * @param authType 認証タイプ
	 * @param jobPosition ジョブ番号
	 * @param host IPアドレス
	 * @param username ユーザー名
	 * @param port ポート番号
	 * @param dir ディレクトリ
	 */
	public void authNotify(int authType, int jobPosition, String host, String username, int port, short dir);
}
