/*
 * Shows the device's images and videos in a grid under date headers and lets the user pick files
 * to send. onCreateView first restores the sort order and grouping unit from preferences, then
 * queries MediaStore, then builds the grid, and getItems depends on sortOrder already being set.
 * Each rebuild passes the item list through convertItems, which sorts it, inserts a header per day
 * or month and clears every check. Selection counts live in static state on SendFileItemBase, and
 * the title, the select-all and send buttons and header clicks all read them. Menu choices and
 * header long-presses rebuild the grid and write the new settings back to preferences.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.view.common.Preferences;
import jp.co.selletor.transferjetutility.R;

public class SendMediaFileFragment extends SendFileAbstractFragment {
    /** TAG. */
    private static final String TAG = SendMediaFileFragment.class.getSimpleName();

    /** 表示順. */
    private enum SortOrder {
        /**
         * ASC lists the oldest modification time first and DESC the newest first; DESC is used
         * when the stored preference is neither 1 nor 2.
         */
        ASC,
        DESC,
        ;

    };
    /** ソート文字列のASC. */
    private static final String STRING_SORT_ORDER_ASC = "ASC";
    /** ソート文字列のDESC. */
    private static final String STRING_SORT_PODER_DESC = "DESC";

    /** 表示単位. */
    private enum MomentType {
        /**
         * DAY groups items under year/month/day headers and MONTH under year/month headers; a long
         * press on any header switches between the two.
         */
        DAY,
        MONTH,
        ;
    }
    /** 日付フォーマット(年月日の意味). */
    private static final String STRING_MOMENT_YEAR_MONTH_DAY = "yyyy / MM / dd";
    /** 日付フォーマット(年月の意味). */
    private static final String STRING_MOMENT_YEAR_MONTH = "yyyy / MM";

    /** コンテキスト. */
    private Context context = null;
    /** 表示順. */
    private SortOrder sortOrder = null;
    /** 表示単位. */
    private MomentType momentType = null;
    /** リストアイテム. */
    private List<SendFileItemBase> items = null;

    /**
     * コンストラクタ.
     */
    public SendMediaFileFragment() {
        TjetLog.d(TAG, "インスタンス生成");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so items, sortOrder and momentType
        // survive, although onCreateView reloads all three each time it runs.
        setRetainInstance(true);
    }

    /*
     * 画面生成.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int id = R.layout.fragment_send_media_file;
        View rootView = inflater.inflate(id, container, false);

        // The application context, not the activity, goes into the field, so it stays valid while
        // the retained fragment outlives an activity; it is used for preferences, the query and
        // the adapter.
        context = getActivity().getApplicationContext();

        // 初期化
        setDefaultStatus(context);
        // Must run after setDefaultStatus, because getItems builds the query's ORDER BY direction
        // from sortOrder.
        items = getItems(context);
        initGridView(rootView);
        setActionBarTitle();

        return rootView;
    }

    /*
     * スレッド削除.
     */
    @Override
    public void onDestroy() {
        AsyncTaskManager.cancel();
        super.onDestroy();
    }

    /*
     * アクションバー初期化時.
     */
    @Override
    public void onInitActionBarItem(View view) {

        // The send icon shows its active drawable only while at least one item is checked; the
        // select-all button always keeps its toggle drawable.
        boolean selected = SendFileItemBase.getCheckedCount() > 0;
        SendFileItemBase.isCheckedAll();

        ImageView viewSendFile = (ImageView) view.findViewById(R.id.send_file_button);
        int id = selected ? R.drawable.ic_actbr_send_true : R.drawable.ic_actbr_send_false;
        viewSendFile.setImageResource(id);

        ImageView viewSelectAll = (ImageView) view.findViewById(R.id.select_all_button);
        id = R.drawable.ic_actbr_all_select_toggle;
        viewSelectAll.setImageResource(id);
    }

    /*
     * アクションバーのクリック.
     */
    @Override
    public boolean onClickActionBarItem(OnActionBarEventListener.EventCode code, View view) {

        // Selection is read before acting, so select-all works as a toggle: with any item checked
        // it clears everything, with none it checks everything. Send does nothing while nothing is
        // checked.
        boolean selected = SendFileItemBase.getCheckedCount() > 0;

        GridView list = (GridView) getView().findViewById(R.id.gridview);
        SendFileAdapterBase adapter = (SendFileAdapterBase) list.getAdapter();

        int resId = view.getId();
        switch (resId) {
        case R.id.menu_button:
            showMenuDialog(view);
            break;
        case R.id.select_all_button:
            if (selected) {
                adapter.setCheckedAll(false);
            } else {
                adapter.setCheckedAll(true);
            }
            break;
        case R.id.send_file_button:
            if (selected) {
                send();
            }
            break;
        default:
            break;
        }

        // The title count and action-bar icons are refreshed after every click, whichever button
        // it was.
        setActionBarTitle();
        AbstractFragmentActivity.invalidateActionBarItem(getActivity());

        return false;
    }

    /**
     * メニューダイアログを表示します.
     * @param rootView ルートビュー
     */
    @SuppressLint("RtlHardcoded")
    private void showMenuDialog(View rootView) {

        Activity activity = getActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.menu_send_media_file, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        // The window attributes are read after show(), and the dialog is then moved to the
        // top-right corner, offset downward by the action bar view's measured height.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) getResources().getDimension(R.dimen.menu_sort_width);
        params.y = ((AbstractFragmentActivity) activity).getActionBarView().getMeasuredHeight();
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        dialog.getWindow().setAttributes(params);

        final RadioButton radioAsc = (RadioButton) layout.findViewById(R.id.radioAsc);
        final RadioButton radioDesc = (RadioButton) layout.findViewById(R.id.radioDesc);

        // The two radio buttons are unchecked by hand, each clearing the other. Picking the
        // current order only closes the dialog; a new order rebuilds the grid from the in-memory
        // list without a new query, updates the title and saves the setting.
        radioAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioDesc.setChecked(false);
                dialog.dismiss();
                if (!SortOrder.ASC.equals(sortOrder)) {
                    sortOrder = SortOrder.ASC;
                    initGridView(getView());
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
                    initGridView(getView());
                    setActionBarTitle();
                    putCurrentStatus(context);
                }
            }
        });

        // The initial marks follow the current order; setChecked does not fire the click listeners
        // attached above, so nothing is rebuilt here.
        radioAsc.setChecked(SortOrder.ASC.equals(sortOrder));
        radioDesc.setChecked(SortOrder.DESC.equals(sortOrder));
    }

    @Override
    public List<Uri> getUriList() {
        // Finds the grid through the activity and returns whatever the adapter reports as checked.
        GridView view = (GridView) getActivity().findViewById(R.id.gridview);
        SendFileAdapterBase adapter = (SendFileAdapterBase) view.getAdapter();
        return adapter.getCheckedItem();
    }

    /**
     * グリッドビューを初期化.
     * @param rootView ルートビュー
     */
    private void initGridView(View rootView) {
        View textEmpty = rootView.findViewById(R.id.textviewEmpty);

        // The empty-state text is shown only when the query found no image or video rows.
        if (items.size() > 0) {
            textEmpty.setVisibility(View.GONE);
        } else {
            textEmpty.setVisibility(View.VISIBLE);
        }

        // convertItems reorders items in place and returns a new list with headers added; it also
        // unchecks every item, so any rebuild, including a sort or grouping change, drops the
        // current selection.
        List<SendFileItemBase> itemsList = convertItems(context, items, momentType, sortOrder);
        ListAdapter adapter = new SendMediaFileAdapter(context, itemsList);

        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int imageViewWidth = (int) getResources().getDimension(R.dimen.send_media_file_image_width);
        GridView grid = (GridView) rootView.findViewById(R.id.gridview);
        int gridPaddingLeft = grid.getPaddingLeft();
        int gridPaddingRight = grid.getPaddingRight();
        width = width - gridPaddingLeft - gridPaddingRight;
        int horizontalSpacing = (int) getResources().getDimension(R.dimen.send_media_file_image_horizontal_spacing);
        // Columns are the number of whole image widths that fit in the width left after padding;
        // if the gaps between them would overflow, one column is dropped. Example: 920 px usable,
        // 300 px images, 20 px spacing gives 920/300 = 3, then 3*300 + 3*20 - 20 = 940 > 920, so 2
        // columns.
        int numColumns = width / imageViewWidth;
        int widthWithSpacing = imageViewWidth * numColumns + horizontalSpacing * numColumns - horizontalSpacing;
        if (width < widthWithSpacing) {
            numColumns = numColumns - 1;
        }

        // GridViewにアダプタを追加、イベント登録
        grid.setNumColumns(numColumns);
        grid.setAdapter(adapter);
        // Listeners are registered again on every rebuild, replacing the previous ones on the same
        // grid.
        initGridEventListener(grid);
    }

    /**
     * グリッドビューにイベントリスナーを登録.
     * @param grid GridView.
     */
    private void initGridEventListener(GridView grid) {

        // アイテム部分をクリックした場合
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SendFileAdapterBase adapter = (SendFileAdapterBase) parent.getAdapter();
                SendFileItemBase item = adapter.getItem(position);

                // A header click toggles its whole group: if any item under this header's key is
                // checked, the group is unchecked, otherwise it is checked. The key is the
                // formatted date that convertItems also stores on each item.
                if (((SectionGridItem) item).isHeader()) {
                    String key = ((SendMediaFileItem) item).getKey().toString();

                    boolean selected = SendFileItemBase.getCheckedCount(key) > 0;
                    adapter.setCheckedByKey(key, !selected);
                } else if (((SectionGridItem) item).isItem()) {
                    // An item click toggles the check box through the row's ViewHolder tag, then
                    // notifies the adapter so the rows redraw.
                    SendMediaFileAdapter.ViewHolder holder = (SendMediaFileAdapter.ViewHolder) view.getTag();
                    holder.toggleCheckBox();
                    adapter.notifyDataSetChanged();

                    TjetLog.d(TAG, "selected item : uri=" + item.getUri().toString());
                }
            }
        });

        // ヘッダー部分を長押しした場合
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean ret = false;

                SendFileAdapterBase adapter = (SendFileAdapterBase) parent.getAdapter();
                SendFileItemBase item = adapter.getItem(position);
                // Only headers react; returning false for an item leaves the long press
                // unconsumed.
                if (!((SectionGridItem) item).isHeader()) {
                    return ret;
                }

                // DAY becomes MONTH and any other value becomes DAY. The grid is then rebuilt with
                // the new header format and the choice is saved.
                momentType = MomentType.DAY.equals(momentType) ? MomentType.MONTH : MomentType.DAY;
                initGridView(getView());
                setActionBarTitle();
                AbstractFragmentActivity.invalidateActionBarItem(getActivity());

                putCurrentStatus(context);
                ret = true;

                return ret;
            }
        });
    }

    /**
     * リストアイテムを年/月/日で分類.
     * @param context コンテキスト
     * @param items リストアイテム
     * @param momentType 分類単位
     * @param order ソート順
     * @return 日付ヘッダ付きのリストアイテム
     */
    private List<SendFileItemBase> convertItems(Context context, List<SendFileItemBase> items, MomentType momentType, SortOrder order) {
        // sortListItem sorts the caller's list in place, so the fragment's items field ends up in
        // this order.
        List<SendFileItemBase> sortedItem = sortListItem(items, order);
        String format = getMomentFormat(momentType);

        // Uses the system locale from Resources.getSystem() and the default time zone of Calendar,
        // so header labels follow the device settings.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        Calendar calendar = Calendar.getInstance();

        // 分割
        List<SendFileItemBase> itemsResult = new ArrayList<SendFileItemBase>();
        String momentOld = null;
        for (SendFileItemBase item : sortedItem) {
            long newDt = ((SendMediaFileItem) item).getModified();
            // DATE_MODIFIED counts seconds, so it is multiplied by 1000 to give the milliseconds
            // Calendar expects.
            calendar.setTimeInMillis(newDt * 1000L);
            Date newDate = calendar.getTime();
            String momentNow = sdf.format(newDate);
            // Because the list is sorted by time, equal labels sit next to each other, so
            // comparing with the previous label is enough. Labels A, A, B give header A, item,
            // item, header B, item.
            if (!momentNow.equals(momentOld)) {
                itemsResult.add(new SendMediaFileItem(context, momentNow));
                momentOld = momentNow;
            }
            item.setChecked(false);
            // Items get the same key as their header so that header clicks and
            // getCheckedCount(key) can find the group.
            item.setKey(momentNow);
            itemsResult.add(item);

        }

        return itemsResult;
    }

    /**
     * 画像・動画ファイル一覧をリストで取得.
     * @param context コンテキスト
     * @return ファイル一覧
     */
    private List<SendFileItemBase> getItems(Context context) {
        // チェックボックスリスナー登録
        SendFileItemBase.init();
        // One listener is shared by every item and refreshes the title and action-bar icons
        // whenever a check changes.
        SendFileItemBase.OnCheckedChangeListener listener = new SendFileItemBase.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean selected) {
                setActionBarTitle();
                AbstractFragmentActivity.invalidateActionBarItem(getActivity());
            }
        };

        List<SendFileItemBase> items = new ArrayList<SendFileItemBase>();
        String order = getSortOrder();
        // Only rows whose media type is image or video are returned; the null projection fetches
        // every column, which the SendMediaFileItem constructor reads by name.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE +  "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String column = MediaStore.Files.FileColumns.DATE_MODIFIED;
        Cursor cursor = resolver.query(uri, null, selection, null, column + " " + order);
        if (cursor != null) {
            for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
                SendFileItemBase item = new SendMediaFileItem(context, null, cursor);
                Uri u = item.getUri();
                // The item constructor leaves Uri.EMPTY for media types other than image or video,
                // and such rows are dropped here.
                if (!Uri.EMPTY.equals(u)) {
                    item.setOnCheckedChangeListener(listener);
                    items.add(item);
                }
            }
            cursor.close();
        }

        return items;
    }

    /**
     * SQL文のorder by用の文字列を取得.
     * @return ASC(昇順) | DESC(降順)
     */
    private String getSortOrder() {
        // Any value other than ASC, null included, gives DESC.
        return (SortOrder.ASC == sortOrder) ? STRING_SORT_ORDER_ASC : STRING_SORT_PODER_DESC;
    }

    /**
     * 表示単位からフォーマット文字列を取得.
     * @param momentType 表示単位
     * @return フォーマット文字列
     */
    private String getMomentFormat(MomentType momentType) {
        // Any value other than DAY, null included, gives the year/month pattern.
        return MomentType.DAY == momentType ? STRING_MOMENT_YEAR_MONTH_DAY : STRING_MOMENT_YEAR_MONTH;
    }

    /**
     * アクションバーのタイトルを設定.
     */
    private void setActionBarTitle() {

        // The title shows the global checked count held by SendFileItemBase, not a count for this
        // grid alone.
        int count = SendFileItemBase.getCheckedCount();
        ((AbstractFragmentActivity) getActivity()).setActionBarTitle(R.id.file_title_view, R.string.TOP_ITEM_MEDIA, count);
    }

    /**
     * リストアイテムをソート.
     * @param items リストアイテム
     * @param order ソート順
     * @return リストアイテム
     */
    private List<SendFileItemBase> sortListItem(List<SendFileItemBase> items, final SortOrder order) {

        // Sorts by the modification time in seconds, ascending or descending. Collections.sort is
        // stable, so files with equal times keep their query order.
        Collections.sort(items, new Comparator<SendFileItemBase>() {
            @Override
            public int compare(SendFileItemBase lhs, SendFileItemBase rhs) {
                Long itemL = ((SendMediaFileItem) lhs).getModified();
                Long itemR = ((SendMediaFileItem) rhs).getModified();
                int result;
                if (SortOrder.ASC == order) {
                    result = itemL.compareTo(itemR);
                } else {
                    result = itemR.compareTo(itemL);
                }
                return result;
            }
        });

        return items;
    }

    /** 初期状態設定. */
    private void setDefaultStatus(Context context) {
        Preferences pref = new Preferences();
        // Stored values map 1 to ASC and 2 to DESC for sort, and 1 to DAY and 2 to MONTH for
        // category; any other value, an unset one included, falls back to DESC and DAY.
        int sort = pref.getPreference_SETTING_TEMP_MEDIASEND_SORT(context);
        int category = pref.getPreference_SETTING_TEMP_MEDIASEND_CATEGORY(context);
        switch (sort) {
        case 1:
            sortOrder = SortOrder.ASC;
            break;
        case 2:
            sortOrder = SortOrder.DESC;
            break;
        default:
            sortOrder = SortOrder.DESC;
            break;
        }
        switch (category) {
        case 1:
            momentType = MomentType.DAY;
            break;
        case 2:
            momentType = MomentType.MONTH;
            break;
        default:
            momentType = MomentType.DAY;
            break;
        }
    }

    /** 現在の状態を保持. */
    private void putCurrentStatus(Context context) {
        int sort;
        int category;
        // This is the reverse of the mapping in setDefaultStatus; a null field is saved as the
        // default, 2 for sort and 1 for category.
        if (SortOrder.ASC.equals(sortOrder)) {
            sort = 1;
        } else if (SortOrder.DESC.equals(sortOrder)) {
            sort = 2;
        } else {
            sort = 2;
        }

        if (MomentType.DAY.equals(momentType)) {
            category = 1;
        } else if (MomentType.MONTH.equals(momentType)) {
            category = 2;
        } else {
            category = 1;
        }

        Preferences pref = new Preferences();
        pref.putSettingPreference_SETTING_TEMP_MEDIASEND_SORT(context, sort);
        pref.putSettingPreference_SETTING_TEMP_MEDIASEND_CATEGORY(context, category);
    }
}
