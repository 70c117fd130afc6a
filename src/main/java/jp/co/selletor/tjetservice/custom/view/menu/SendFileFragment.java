/*
 * Base fragment for the file lists, which shares one sort setting and checked-item toggling across
 * subclasses. setDefaultStatus loads the sort key and order from preferences, and the list reads
 * them through getSortKey and getSortOrder. putCurrentStatus writes them back as codes 1 to 4.
 * Clicking an item flips its checked state and refreshes the list, the checked count in the title
 * and the action-bar items.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.content.Context;

import jp.co.selletor.tjetservice.custom.view.common.Preferences;
import jp.co.selletor.transferjetutility.R;

/**
 * ファイルを管理しているフラグメント
 *
 */
public abstract  class SendFileFragment extends FileListViewFragment {
    /**
     * These fields are static, so every instance of every subclass shares one sort setting, and a
     * change made through one fragment affects the others.
     */
    protected static SortOrder sortOrder;
    protected static String sortKey;

    @Override
    protected SortOrder getSortOrder() {
        return sortOrder;
    }

    @Override
    protected String getSortKey() {
        return sortKey;
    }

    /**
     * アクションバータイトルの設定
     */
    @Override
    protected void setActionBarTitle() {
        String key = getItemKey();
        int count = SendFileItemBase.getCheckedCount(key);
        ((AbstractFragmentActivity) getActivity()).setActionBarTitle(R.id.file_title_view,
                R.string.TOP_ITEM_FILE, count);
    }

    @Override
    protected void setDefaultStatus(Context ctx) {
        // ソート条件をSharedPreferencesから取得
        Preferences pref = new Preferences();
        int sort = pref.getPreference_SETTING_TEMP_FILESEND_SORT(ctx);

        // Code 1 is the default: it gives date_modified in ascending order, as does any value
        // outside 1 to 4.
        switch (sort) {
        case 1:
            sortKey = "date_modified";
            sortOrder = SortOrder.ASC;
        break;
        case 2:
            sortKey = "date_modified";
            sortOrder = SortOrder.DESC;
        break;
        case 3:
            sortKey = "_data";
            sortOrder = SortOrder.ASC;
        break;
        case 4:
            sortKey = "_data";
            sortOrder = SortOrder.DESC;
        break;
        default: // 値が取得できなかった場合デフォルト値
            sortKey = "date_modified";
            sortOrder = SortOrder.ASC;
        break;
        }

    }

    // 現在のソート条件をSharedPreferencesに保存する
    protected void putCurrentStatus(Context ctx) {
        int sort;
        // This maps the setting back to the same codes setDefaultStatus reads. For example, _data
        // with DESC is saved as 4. Any other combination, including unset fields, is saved as 1.
        if ("date_modified".equals(sortKey) && SortOrder.ASC.equals(sortOrder)) {
            sort = 1;
        } else if ("date_modified".equals(sortKey) && SortOrder.DESC.equals(sortOrder)) {
            sort = 2;
        } else if ("_data".equals(sortKey) && SortOrder.ASC.equals(sortOrder)) {
            sort = 3;
        } else if ("_data".equals(sortKey) && SortOrder.DESC.equals(sortOrder)) {
            sort = 4;
        } else { // 該当なし
            sort = 1;
        }

        Preferences pref = new Preferences();
        pref.putSettingPreference_SETTING_TEMP_FILESEND_SORT(ctx, sort);
    }

    @Override
    protected void onItemClick(FileListViewItem clickingItem) {
        // The list is refreshed after the toggle so the row shows its new check state. The title
        // then recounts the checked items through SendFileItemBase.
        boolean isChecked = clickingItem.getChecked();
        clickingItem.setChecked(!isChecked);
        adapter.notifyDataSetChanged();
        setActionBarTitle();
        AbstractFragmentActivity.invalidateActionBarItem(getActivity());
    }

}
