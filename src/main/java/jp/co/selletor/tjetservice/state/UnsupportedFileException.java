/*
 * Unchecked exception with no message or cause, thrown to report an unsupported file.
 */
package jp.co.selletor.tjetservice.state;

/**
 * サポートされていないファイルを通知する例外クラスです。
 */
public class UnsupportedFileException extends RuntimeException {

	private static final long serialVersionUID = -2352024915885077855L;

	/**
	 * コンストラクタ
	 */
	public UnsupportedFileException() {
		// EMPTY
	}
}
