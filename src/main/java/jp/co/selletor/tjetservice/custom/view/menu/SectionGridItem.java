package jp.co.selletor.tjetservice.custom.view.menu;

/**
 * セクショングリッド項目 インターフェース
 */
public interface SectionGridItem {
    /**
     * @return 項目種別
     */
    ItemType getType();

    /**
     * @return ヘッダーか否か
     */
    boolean isHeader();

    /**
     * @return ヘッダー空文字か否か
     */
    boolean isHeaderEmpty();

    /**
     * @return アイテムか否か
     */
    boolean isItem();

    /**
     * @return アイテム空文字か否か
     */
    boolean isItemEmpty();
}
