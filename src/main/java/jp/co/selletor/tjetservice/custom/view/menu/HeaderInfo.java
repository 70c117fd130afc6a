package jp.co.selletor.tjetservice.custom.view.menu;

/**
 * ヘッダー項目を表す情報として適用するインターフェース
 */
public interface HeaderInfo<T> extends Comparable<HeaderInfo<T>> {
	/**
	 * ヘッダー情報の内容に対応した年月タイプを取得
	 * @return 要素タイプで示す任意の時間軸単位
	 */
	T getMomentType();

	/**
	 * ヘッダーから開始日時文字列を作成
	 * @return 引数のタイプで示す文字列条件の開始日
	 */
	String getMomentString();

	/**
	 * 指定のタイプで示す文字列を取得
	 * @return 引数のタイプで示す文字列
	 */
	String getMomentString(T type);

	/**
	 * ヘッダー情報の内容に対応したヘッダー情報を生成する。
	 * @return 要素タイプで示す任意の時間軸単位に対応したヘッダー情報
	 */
	HeaderInfo<T> createHeaderByHeaderInfo();

	/**
	 * インスタンスから指定された要素タイプのヘッダー情報を生成する。
	 * @return 要素タイプで示す任意の時間軸単位に対応したヘッダー情報
	 */
	HeaderInfo<T> createHeaderInfoByMomentType(T type);
}
