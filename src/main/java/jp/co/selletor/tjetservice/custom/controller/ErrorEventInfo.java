package jp.co.selletor.tjetservice.custom.controller;

/**
 * エラー通知用のデータクラス
 * onError()からのコールバック引数をカプセル化する
 */
public class ErrorEventInfo {
	byte code;
	String message;

	/**
	 * コンストラクタ
	 * @param code エラーコード
	 * @param message エラーメッセージ
	 */
	ErrorEventInfo(byte code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * エラーコードを返す
	 * @return エラーコード
	 */
	public byte getCode() {
		return code;
	}

	/**
	 * エラーメッセージを返す
	 * @return エラーメッセージ
	 */
	public String getMessage() {
		return message;
	}
}
