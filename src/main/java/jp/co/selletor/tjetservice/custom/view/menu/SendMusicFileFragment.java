/*
 * Builds the music send screen. It reads the saved sort order and grouping from preferences,
 * queries the external audio MediaStore into track items, then sorts them, interleaves header rows
 * and hands the result to a new SendMusicFileAdapter. Tapping a track toggles it, tapping a header
 * toggles every track under it, long-pressing a header switches grouping between album and artist,
 * and the menu dialog switches ascending and descending. Each grouping or order change rebuilds
 * the adapter from the retained track list, refreshes the action-bar title from SendFileItemBase's
 * checked count and saves the state back to preferences. Pending thumbnail tasks are cancelled in
 * onDestroy.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.view.common.Preferences;
import jp.co.selletor.transferjetutility.R;

/**
 * 送信音楽ファイル画面のフランクメントクラス.<br>
 */
public class SendMusicFileFragment extends SendFileAbstractFragment {
    private static final String TAG = SendMusicFileFragment.class.getSimpleName();
    private Context context;
    /**
     * Raw tracks without headers, loaded in onCreateView; every initListView re-sorts this list in
     * place and derives a new header-interleaved list from it.
     */
    private List<SendFileItemBase> items;
    /**
     * Read from preferences before the first load, and written back by putCurrentStatus after
     * every change.
     */
    private SortOrder sortOrder;
    private SendMusicFileItem.MomentType momentType;

    private enum SortOrder {
        ASC, DESC,
    }

    /**
     * コンストラクタ.<br>
     */
    public SendMusicFileFragment() {
        TjetLog.d(TAG, "インスタンス生成");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance and its fields survive activity recreation, but onCreateView still
        // re-reads preferences and reloads the tracks.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_send_music_file, container, false);
        // The application context is kept for the adapter, item creation and preferences.
        context = getActivity().getApplicationContext();

        // Must run before getItems, because momentType is passed into the header info of each
        // track.
        setDefaultStatus(context);

        items = getItems(context, momentType);
        initListView(rootView);
        setActionBarTitle();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels the thumbnail loads queued by the adapters before the fragment goes away.
        AsyncTaskManager.cancel();
        super.onDestroy();
    }

    @Override
    public void onInitActionBarItem(View view) {
        // The send icon shows its enabled image only when at least one track is checked.
        boolean checked = (SendFileItemBase.getCheckedCount() > 0) ? true : false;
        SendFileItemBase.isCheckedAll();
        ImageView viewSendFile = (ImageView) view.findViewById(R.id.send_file_button);
        viewSendFile.setImageResource(checked ? R.drawable.ic_actbr_send_true : R.drawable.ic_actbr_send_false);
        ImageView viewSelectAll = (ImageView) view.findViewById(R.id.select_all_button);
        viewSelectAll.setImageResource(R.drawable.ic_actbr_all_select_toggle);
    }

    @Override
    public boolean onClickActionBarItem(OnActionBarEventListener.EventCode code, View view) {
        // Computed before acting, so select-all works as a toggle: with 3 of 10 tracks checked a
        // press clears all of them, and with none checked it checks all 10.
        boolean checked = (SendFileItemBase.getCheckedCount() > 0) ? true : false;
        ListView list = (ListView) getView().findViewById(R.id.listview);
        SendFileAdapterBase adapter = (SendFileAdapterBase) list.getAdapter();
        switch(view.getId()) {
        case R.id.send_file_button:
            if (checked) {
                send();
            }
            break;
        case R.id.select_all_button:
            if (checked) {
                adapter.setCheckedAll(false);
            } else {
                adapter.setCheckedAll(true);
            }
            break;
        case R.id.menu_button:
            showMenuDialog(view);
            break;
        }
        // The action bar is redrawn after any button, since checks or sorting may have changed.
        AbstractFragmentActivity.invalidateActionBarItem(getActivity());
        return false;
    }

    @SuppressLint("RtlHardcoded")
    private void showMenuDialog(View rootView) {
        final Activity activity = getActivity();
        final LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = factory.inflate(R.layout.menu_send_music_file, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        // The window attributes are adjusted after show, placing the dialog at the top right just
        // below the action bar, with a fixed width from resources.
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) getResources().getDimension(R.dimen.menu_sort_width);
        // The vertical offset equals the action bar's measured height, so the dialog does not
        // cover it.
        params.y = ((AbstractFragmentActivity) activity).getActionBarView().getMeasuredHeight();
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        dialog.getWindow().setAttributes(params);

        final RadioButton radioAsc = (RadioButton) layout.findViewById(R.id.radioAsc);
        final RadioButton radioDesc = (RadioButton) layout.findViewById(R.id.radioDesc);
        radioAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the other button by hand, keeping the two choices exclusive.
                radioDesc.setChecked(false);
                dialog.dismiss();
                // The list is rebuilt only when the order actually changes; picking the current
                // order just closes the dialog.
                if (!SortOrder.ASC.equals(sortOrder)) {
                    sortOrder = SortOrder.ASC;
                    // Rebuilding unchecks every track, because sortListItem resets checks.
                    initListView(getView());
                    setActionBarTitle();
                    putCurrentStatus(context);
                }
            }
        });
        radioDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioAsc.setChecked(false);
                dialog.dismiss();
                if (!SortOrder.DESC.equals(sortOrder)) {
                    sortOrder = SortOrder.DESC;
                    initListView(getView());
                    setActionBarTitle();
                    putCurrentStatus(context);
                }
            }
        });
        // The initial state is set after the listeners are attached; setChecked does not fire an
        // OnClickListener, so this does not trigger a rebuild.
        radioAsc.setChecked(SortOrder.ASC.equals(sortOrder));
        radioDesc.setChecked(SortOrder.DESC.equals(sortOrder));
    }

    @Override
    public List<Uri> getUriList() {
        // Finds the list through the activity's view tree rather than this fragment's root view.
        ListView list = (ListView) getActivity().findViewById(R.id.listview);
        SendFileAdapterBase adapter = (SendFileAdapterBase) list.getAdapter();
        return adapter.getCheckedItem();
    }

    /**
     * リスト表示を初期化する.<br>
     *
     * @param rootView ルートビュー
     */
    private void initListView(View rootView) {
        View textEmpty = rootView.findViewById(R.id.textviewEmpty);
        // The empty message depends on the raw track count, before any headers are added.
        if (items.size() > 0) {
            textEmpty.setVisibility(View.GONE);
        } else {
            textEmpty.setVisibility(View.VISIBLE);
        }
        List<SendFileItemBase> itemsList = convertItems(context, items, momentType, sortOrder);
        // A new adapter is created on every rebuild, and its constructor registers its own task
        // listener.
        ListAdapter adapter = new SendMusicFileAdapter(context, itemsList, momentType);
        ListView list = (ListView) rootView.findViewById(R.id.listview);
        list.setAdapter(adapter);
        // Listeners are attached again on every rebuild, after the new adapter is set.
        initListEventListener(list);
    }

    /**
     * リストイベントリスナーを設定する.<br>
     *
     * @param list リストオブジェクト
     */
    private void initListEventListener(ListView list) {
        // ヘッダーとアイテムのクリックイベント処理
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SendFileAdapterBase adapter = (SendFileAdapterBase) adapterView.getAdapter();
                SendFileItemBase item = adapter.getItem(position);
                if (((SendMusicFileItem)item).isHeader()) {
                    SendMusicFileItem.SendMusicHeaderInfo key = (SendMusicFileItem.SendMusicHeaderInfo) item.getKey();
                    // Uses the static per-key checked count: if any track under this header is
                    // checked, all of them are unchecked; otherwise all are checked.
                    boolean checked = (SendFileItemBase.getCheckedCount(key) > 0) ? true : false;
                    adapter.setCheckedByKey(key, !checked);
                }
                else if(((SendMusicFileItem)item).isItem()) {
                    // The holder comes from the tapped row's tag, so the toggle affects the item
                    // bound to that row.
                    SendMusicFileAdapter.ViewHolder holder = (SendMusicFileAdapter.ViewHolder) view.getTag();
                    holder.toggleCheckBox();
                    // Redraws the list so the check image reflects the new state.
                    adapter.notifyDataSetChanged();
                    TjetLog.d(TAG, "selected item : uri=" + item.getUri().toString());
                }
            }
        });
        // ヘッダーのロングクリックイベント処理
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                SendFileAdapterBase adapter = (SendFileAdapterBase) adapterView.getAdapter();
                SendFileItemBase item = adapter.getItem(position);
                boolean ret = false;
                // Only a header long press is consumed (returns true); on a track it returns
                // false, so normal handling continues.
                if(((SendMusicFileItem)item).isHeader()) {
                    // Flips ALBUM to ARTIST and anything else to ALBUM.
                    momentType = (SendMusicFileItem.MomentType.ALBUM.equals(momentType))
                            ? SendMusicFileItem.MomentType.ARTIST : SendMusicFileItem.MomentType.ALBUM;
                    initListView(getView());
                    setActionBarTitle();
                    AbstractFragmentActivity.invalidateActionBarItem(getActivity());
                    putCurrentStatus(context);
                    ret = true;
                }
                return ret;
            }
        });
    }

    /**
     * リストアイテムをソート・加工する.<br>
     *
     * @param context コンテキストオブジェクト
     * @param items リストアイテム
     * @param type ソート種別
     * @param order ソート順
     * @return リストアイテムのリスト
     */
    private List<SendFileItemBase> convertItems(Context context, List<SendFileItemBase> items,
            SendMusicFileItem.MomentType type, SortOrder order) {
        // Sorts the raw list in place and returns that same list.
        List<SendFileItemBase> sortedItem = sortListItem(items, type, order);
        List<SendFileItemBase> itemsResult = new ArrayList<SendFileItemBase>();
        // Starts as null, so the first track always gets a header.
        String momentOld = null;
        String momentNow;
        for (SendFileItemBase item:sortedItem) {
            SendMusicFileItem.SendMusicHeaderInfo header = (SendMusicFileItem.SendMusicHeaderInfo) item.getKey();
            momentNow = header.getMomentString();
            // A header is inserted whenever the moment string changes. For sorted moments A, A, B
            // the result is H(A), a1, a2, H(B), b1.
            if (!momentNow.equals(momentOld)) {
                TjetLog.d(TAG, "momentType=" + type + ", old=" + momentOld + ", now=" + momentNow);
                // The header row is built from the header info of the first track in its group.
                HeaderInfo<SendMusicFileItem.MomentType> headerKey = header.createHeaderByHeaderInfo();
                itemsResult.add(new SendMusicFileItem(context, headerKey));
                momentOld = momentNow;
            }
            itemsResult.add(item);
        }
        return itemsResult;
    }

    /**
     * リストアイテム一覧を取得する.<br>
     *
     * @param context コンテキストオブジェクト
     * @param type ソート種別
     * @return リストアイテムのリスト
     */
    private List<SendFileItemBase> getItems(Context context, SendMusicFileItem.MomentType type) {
        // Called before any item of this load is created or given the shared listener.
        SendFileItemBase.init();

        // A single listener shared by all tracks keeps the title count and the action bar in step
        // with every check change.
        SendFileItemBase.OnCheckedChangeListener listener = new SendFileItemBase.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                setActionBarTitle();
                AbstractFragmentActivity.invalidateActionBarItem(getActivity());
            }
        };

        List<SendFileItemBase> items = new ArrayList<SendFileItemBase>();
        // A null selection returns every row of the external audio table.
        String selection = null; // 選択条件を設定する
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // 端末内に保存されているオーディオを取得する
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            boolean isEof = cursor.moveToFirst();
            long id = 0;
            while (isEof) {
                // A 1-based running number in cursor order, later used as the sort tie-breaker; it
                // advances even for rows that are skipped.
                ++id;
                HeaderInfo<SendMusicFileItem.MomentType> key = SendMusicFileItem.getHeaderInfo(id, cursor, type);
                SendFileItemBase item = new SendMusicFileItem(context, key, cursor);
                Uri itemUri = item.getUri();
                // URI 空文字チェック
                if (!Uri.EMPTY.equals(itemUri)) {
                    // チェック状態を返送するためにリスナーを先にセットする
                    item.setOnCheckedChangeListener(listener);
                    items.add(item);
                }
                isEof = cursor.moveToNext();
            }
            // Closed after the loop; if the query returns null, an empty list is returned.
            cursor.close();
        }
        return items;
    }

    /**
     * アクションバータイトルを設定する.<br>
     */
    private void setActionBarTitle() {
        // The count comes from SendFileItemBase's static counter, shared by all tracks.
        int count = SendFileItemBase.getCheckedCount();
        ((AbstractFragmentActivity) getActivity()).setActionBarTitle(
                R.id.file_title_view, R.string.TOP_ITEM_MUSIC, count);
    }

    /**
     * リストアイテムをソートする.<br>
     *
     * @param items リストアイテム
     * @param type ソート種別
     * @param order ソート順
     * @return ソート済みリストアイテムのリスト
     */
    private List<SendFileItemBase> sortListItem(List<SendFileItemBase> items, SendMusicFileItem.MomentType type, SortOrder order) {
        // Each rebuild unchecks every track and re-keys it for the current grouping, so the keys
        // compared below match the type.
        for (SendFileItemBase item:items) {
            item.setChecked(false);
            item.setKey(type);
        }
        Collections.sort(items, new Comparator<SendFileItemBase>() {
            @Override
            public int compare(SendFileItemBase lhs, SendFileItemBase rhs) {
                SendMusicFileItem.SendMusicHeaderInfo itemL = (SendMusicFileItem.SendMusicHeaderInfo) lhs.getKey();
                SendMusicFileItem.SendMusicHeaderInfo itemR = (SendMusicFileItem.SendMusicHeaderInfo) rhs.getKey();
                int result;
                // For DESC the operands are swapped, which reverses the order of the keys.
                if (SortOrder.ASC == order) {
                    result = itemL.compareTo(itemR);
                } else {
                    result = itemR.compareTo(itemL);
                }
                // Ties are broken by ascending id in both orders, so tracks with equal keys keep
                // their query order: ids 3 and 7 stay 3 before 7 even in DESC.
                if (result == 0) {
                    result = itemL.getId().compareTo(itemR.getId());
                }
                return result;
            }
        });

        return items;
    }

    /**
     * 保存されているソート条件をプリファレンスから読み取って現在のソート条件を
     * フィールド変数に設定する.<br>
     *
     * @param context コンテキストオブジェクト
     */
    private void setDefaultStatus(Context context) {
        Preferences pref = new Preferences();

        // Stored value 1 means ASC and 2 means DESC; any other value falls back to ASC.
        int sort = pref.getPreference_SETTING_TEMP_MUSICSEND_SORT(context);
        switch (sort) {
        case 1:
            sortOrder = SortOrder.ASC;
            break;
        case 2:
            sortOrder = SortOrder.DESC;
            break;
        default:
            sortOrder = SortOrder.ASC;
            break;
        }

        // Stored value 1 means ALBUM and 2 means ARTIST; any other value falls back to ARTIST.
        int category = pref.getPreference_SETTING_TEMP_MUSICSEND_CATEGORY(context);
        switch (category) {
        case 1:
            momentType = SendMusicFileItem.MomentType.ALBUM;
            break;
        case 2:
            momentType = SendMusicFileItem.MomentType.ARTIST;
            break;
        default:
            momentType = SendMusicFileItem.MomentType.ARTIST;
            break;
        }
    }

    /**
     * 現在のソート操作の状態をプリファレンスに保存する.<br>
     *
     * @param context コンテキストオブジェクト
     */
    private void putCurrentStatus(Context context) {
        // The reverse of the mapping in setDefaultStatus, except that a null sortOrder is stored
        // as 2.
        int sort;
        if (SortOrder.ASC.equals(sortOrder)) {
            sort = 1;
        } else if (SortOrder.DESC.equals(sortOrder)) {
            sort = 2;
        } else {
            sort = 2;
        }
        int category;
        // ALBUM is stored as 1; ARTIST and a null momentType are both stored as 2.
        if (SendMusicFileItem.MomentType.ALBUM.equals(momentType)) {
            category = 1;
        } else if (SendMusicFileItem.MomentType.ARTIST.equals(momentType)) {
            category = 2;
        } else {
            category = 2;
        }
        Preferences pref = new Preferences();
        pref.putSettingPreference_SETTING_TEMP_MUSICSEND_SORT(context, sort);
        pref.putSettingPreference_SETTING_TEMP_MUSICSEND_CATEGORY(context, category);
    }
}
