package jp.co.selletor.tjetservice.state;

/**
 * TjetService内で使用するエクセプションクラス.
 * 
 */
public class TjetServiceException extends RuntimeException {

	/** シリアライズ用固有ID. */
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ.
	 */
	public TjetServiceException() {
		super();
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param detailMessage エラー用詳細メッセージ
	 * @param throwable 原因となった例外
	 */
	public TjetServiceException(String detailMessage, Throwable throwable) {
		// Unchecked, so it can leave any method without a throws clause; this form keeps the cause
		// in the stack trace.
		super(detailMessage, throwable);
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param detailMessage エラー用詳細メッセージ
	 */
	public TjetServiceException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param throwable 原因となった例外
	 */
	public TjetServiceException(Throwable throwable) {
		super(throwable);
	}
}
