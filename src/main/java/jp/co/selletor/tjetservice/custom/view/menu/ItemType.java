package jp.co.selletor.tjetservice.custom.view.menu;

/**
 * リスト表示アイテムの種類指定
 */
public enum ItemType {
	/** リスト内タグ内項目 */
	HEADER,
	/** リスト内ファイル名項目 */
	ITEM,
	/** リスト内項目空タグ(タグを表示しない場合使用) */
	HEADER_EMPTY,
	/** リスト内ファイル空項目(ファイル名を表示しない場合使用) */
	ITEM_EMPTY,
}
