package jp.co.selletor.tjetservice.custom.controller;

/**
 * 認可要求のレスポンスデータクラス
 */
public class AuthResponseInfo {
	// レスポンス
	boolean response;

	/**
	 * コンストラクタ
	 * @param response レスポンス
	 */
	AuthResponseInfo(boolean response) {
		// Fixed at construction; this class has no setter.
		this.response = response;
	}

	/**
	 * レスポンス情報を取得する
	 * @return true : レスポンス＝OK(認証成功)
	 * 　　　 false: レスポンス＝NG(認証キャンセル)
	 */
	public boolean getResponse() {
		return response;
	}
}
