/*
 * Shows the receive folder as a file list and answers the base list fragment's questions: which
 * folder to open, how to display its path, which item key to use and how to sort. Sort state lives
 * in the fields sortKey and sortOrder. setDefaultStatus loads it from a stored code from 1 to 4,
 * the popup from showMenuDialog changes it, and putCurrentStatus writes the code back. A tap on an
 * item opens it through an ACTION_VIEW intent, but only when a MIME type is known and some
 * installed activity accepts the intent.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.io.File;
import java.util.List;
import java.util.Locale;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.view.common.Preferences;
import jp.co.selletor.transferjetutility.R;

/**
 * 保存フォルダー一覧を表示する<br>
 *
 */
public class ReceiveFolderViewerFlagment extends FileListViewFragment {
    /** ログ出力用タグ */
    private static final String TAG = ReceiveFolderViewerFlagment.class.getSimpleName();

    /** ソートキー */
    private String sortKey;

    /** ソート順 */
    private SortOrder sortOrder;

    /**
     * フォルダ表示初期設定<br>
     * @param context コンテキスト
     * @return 表示フォルダ
     */
    @Override
    protected String getDefaultFolderPath(Context context) {
        // The context is needed for the preference read, so a null context fails here with an
        // explicit message instead of failing later inside Preferences.
        if (context == null) {
            throw new NullPointerException("context is null.");
        }

        Preferences pref = new Preferences();
        // The stored save-folder value is passed as the type argument of
        // getExternalStoragePublicDirectory, so it resolves to a child of the external storage
        // root; a value of "Recv" gives "<external root>/Recv".
        String path = pref.getPreference_INTENTOPT_SAVEFOLDER(context);
        File saveDir = Environment.getExternalStoragePublicDirectory(path);

        // mkdirs also creates any missing parents. If it fails, for example because a plain file
        // already has that name, only an error is logged and the path is still returned.
        if (!saveDir.exists() || !saveDir.isDirectory()) {
            if (!saveDir.mkdirs()) {
                TjetLog.e(TAG, "receive folder create error.");
            }
        }

        return saveDir.getPath();
    }

    /**
     * アクションバーのタイトル設定<br>
     */
    @Override
    protected void setActionBarTitle() {
        String key = getItemKey();
        // Counts the checked items stored under this fragment's key "RECEIVE"; that count is
        // passed with the title string resource to the activity's action bar.
        int count = SendFileItemBase.getCheckedCount(key);
        ((AbstractFragmentActivity) getActivity()).setActionBarTitle(R.id.file_title_view,
                R.string.TOP_ITEM_RECEIVE_FOLDER, count);
    }

    /**
     * パス表示<br>
     * @param path パス
     * @return 表示パス
     */
    @Override
    protected String getDisplayFolderPath(String path) {
        String displayFolderPath;
        // The default folder is recomputed on every call, including the existence check and
        // mkdirs, through the context inherited from the base class.
        String defaultPath = getDefaultFolderPath(context);
        // Both paths are lowercased with Locale.ROOT so the match doesn't change with the device
        // language. When the path is the folder root, it is shown as "/".
        if (defaultPath.toLowerCase(Locale.ROOT).equals(path.toLowerCase(Locale.ROOT))) {
            displayFolderPath = "/";
        } else {
            displayFolderPath = path.replaceFirst(".*\\/", "");
        }
        return displayFolderPath;
    }

    /**
     * アクションバーの表示<br>
     *
     * @param view ヘッダー
     */
    @Override
    public void onInitActionBarItem(View view) {
        // メニューボタンのアイコン設定
        ImageView image = (ImageView) view.findViewById(R.id.menu_button);
        image.setImageResource(R.drawable.ic_menu);
    }

    /**
     * ソートメニュー表示<br>
     *
     */
    @SuppressLint("RtlHardcoded")
    @Override
    protected void showMenuDialog() {
        Activity activity = getActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, any layout params on the inflated root are dropped; the dialog width
        // is set below from a dimension resource.
        View layout = inflater.inflate(R.layout.menu_received_file, null);
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The popup takes its width from R.dimen.menu_sort_width. It is shifted down by the
        // measured action bar height and pinned to the right and top, so it sits just under the
        // action bar at the right edge.
        params.width = (int) getResources().getDimension(R.dimen.menu_sort_width);
        params.y = ((AbstractFragmentActivity) activity).getActionBarView().getMeasuredHeight();
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        dialog.getWindow().setAttributes(params);

        // The four buttons act as a radio group by hand: each listener unchecks the other three
        // before it does anything else.
        final RadioButton radioDateAsc = (RadioButton) layout.findViewById(R.id.radioDateAsc);
        final RadioButton radioDateDesc = (RadioButton) layout.findViewById(R.id.radioDateDesc);
        final RadioButton radioNameAsc = (RadioButton) layout.findViewById(R.id.radioNameAsc);
        final RadioButton radioNameDesc = (RadioButton) layout.findViewById(R.id.radioNameDesc);

        // Every listener follows the same order: close the dialog, then, only if the choice
        // differs from the current state, set the fields, reload the list, update the title count
        // and save the code. Picking the option that is already active just closes the dialog.
        radioDateAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 日付降順
                radioDateDesc.setChecked(false);
                // 名前昇順
                radioNameAsc.setChecked(false);
                // 名前降順
                radioNameDesc.setChecked(false);
                dialog.dismiss();
                if (!"date_modified".equals(sortKey)
                        || !SortOrder.ASC.equals(sortOrder)) {
                    sortKey = "date_modified";
                    // "date_modified" and "_data" are the only two keys this class uses, and they
                    // reach the base class through getSortKey. They match the MediaStore column
                    // names for modification date and file path, so the name sort orders by the
                    // full path.
                    sortOrder = SortOrder.ASC;
                    // 再描画
                    reflesh();

                    // アクションバーに項目数を表示
                    setActionBarTitle();
                    // 現在の状態を保存
                    putCurrentStatus(context);
                }
            }
        });
        // Date descending uses the same change check as above, with SortOrder.DESC.
        radioDateDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 日付昇順
                radioDateAsc.setChecked(false);
                // 名前昇順
                radioNameAsc.setChecked(false);
                // 名前降順
                radioNameDesc.setChecked(false);
                dialog.dismiss();
                if (!"date_modified".equals(sortKey)
                        || !SortOrder.DESC.equals(sortOrder)) {
                    sortKey = "date_modified";
                    sortOrder = SortOrder.DESC;
                    // 再描画
                    reflesh();

                    // アクションバーに項目数を表示
                    setActionBarTitle();
                    // 現在の状態を保存
                    putCurrentStatus(context);
                }
            }
        });
        // Name ascending switches the key to "_data"; the date buttons are unchecked along with
        // name descending.
        radioNameAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 日付昇順
                radioDateAsc.setChecked(false);
                // 日付降順
                radioDateDesc.setChecked(false);
                // 名前降順
                radioNameDesc.setChecked(false);
                dialog.dismiss();
                if (!"_data".equals(sortKey)
                        || !SortOrder.ASC.equals(sortOrder)) {
                    sortKey = "_data";
                    sortOrder = SortOrder.ASC;
                    // 再描画
                    reflesh();

                    // アクションバーに項目数を表示
                    setActionBarTitle();
                    // 現在の状態を保存
                    putCurrentStatus(context);
                }
            }
        });
        // Name descending, the last of the four mirrored listeners.
        radioNameDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 日付昇順
                radioDateAsc.setChecked(false);
                // 日付降順
                radioDateDesc.setChecked(false);
                // 名前昇順
                radioNameAsc.setChecked(false);
                dialog.dismiss();
                if (!"_data".equals(sortKey)
                        || !SortOrder.DESC.equals(sortOrder)) {
                    sortKey = "_data";
                    sortOrder = SortOrder.DESC;
                    // 再描画
                    reflesh();

                    // アクションバーに項目数を表示
                    setActionBarTitle();
                    // 現在の状態を保存
                    putCurrentStatus(context);
                }
            }
        });

        // 現在の状態をチェック
        radioDateAsc.setChecked("date_modified".equals(sortKey)
                && SortOrder.ASC.equals(sortOrder));
        // The check marks are set from the current fields after the listeners are attached.
        // setChecked does not fire an OnClickListener, so this step triggers no reload.
        radioDateDesc.setChecked("date_modified".equals(sortKey)
                && SortOrder.DESC.equals(sortOrder));
        radioNameAsc.setChecked("_data".equals(sortKey)
                && SortOrder.ASC.equals(sortOrder));
        radioNameDesc.setChecked("_data".equals(sortKey)
                && SortOrder.DESC.equals(sortOrder));
    }

    /**
     * @return アイテムキー
     */
    @Override
    protected String getItemKey() {
        // The same key is passed to SendFileItemBase.getCheckedCount when the title is built, so
        // both must stay equal.
        return "RECEIVE";
    }

    /**
     * @return ソート順
     */
    @Override
    protected SortOrder getSortOrder() {
        // Stays null until setDefaultStatus has run.
        return sortOrder;
    }

    /**
     * @return ソートキー
     */
    @Override
    protected String getSortKey() {
        return sortKey;
    }

    /**
     * ソート、ソート順情報を初期化<br>
     * 
     * @param context コンテキスト
     */
    @Override
    protected void setDefaultStatus(Context context) {

        Preferences pref = new Preferences();
        // Maps the stored code to key and order: 1 is date ascending, 2 date descending, 3 name
        // ascending, 4 name descending. putCurrentStatus keeps the reverse mapping, so both
        // switches must change together.
        int sort = pref.getPreference_SETTING_TEMP_RECEIVED_SORT(context);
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
            // Any other code, such as 0 or a value never written, falls back to date descending,
            // the same state as code 2.
            default:
                sortKey = "date_modified";
                sortOrder = SortOrder.DESC;
                break;
        }
    }

    /**
     * 現在の状態を保存<br>
     * 
     * @param context コンテキスト
     */
    private void putCurrentStatus(Context context) {
        // 該当なしの場合は日付降順
        int sort = 2;
        // Reverse of setDefaultStatus. A pair that matches none of the four cases, such as a null
        // key, keeps the initial value 2.
        if ("date_modified".equals(sortKey)
                && SortOrder.ASC.equals(sortOrder)) {
            sort = 1;
        } else if ("date_modified".equals(sortKey)
                && SortOrder.DESC.equals(sortOrder)) {
            sort = 2;
        } else
        if ("_data".equals(sortKey)
                && SortOrder.ASC.equals(sortOrder)) {
            sort = 3;
        } else if ("_data".equals(sortKey)
                && SortOrder.DESC.equals(sortOrder)) {
            sort = 4;
        }
        Preferences pref = new Preferences();
        // Stored so the next setDefaultStatus call restores this sort order.
        pref.putSettingPreference_SETTING_TEMP_RECEIVED_SORT(context, sort);
    }

    /**
     * リストタップ<br>
     * @param item ファイルリストアイテム 
     */
    @Override
    protected void onItemClick(FileListViewItem item) {
        // A null MIME type means the file can't be opened, so the tap only logs an error.
        String mime = item.getMimeType(item.getFileName());
        // 再生対象ではないので、処理しない
        if (mime == null) {
            TjetLog.e(TAG, "Can not play mime error");

        } else {

            // 再生
            PackageManager pm = context.getPackageManager();
            String filename = item.getFileName();
            // The file name goes through SendFileUtility.fileNameToUriEncode before Uri.parse, and
            // the result serves as the intent's data.
            String encodedFileName = SendFileUtility.fileNameToUriEncode(filename);
            Uri uri = Uri.parse(encodedFileName);

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            // setDataAndType is used because calling setType alone would clear the data URI that
            // the constructor set.
            intent.setDataAndType(uri, mime);
            // Without a matching activity, startActivity would throw ActivityNotFoundException, so
            // an empty query result makes the tap do nothing, without a log entry.
            List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
            // 本体に再生するアプリが無い場合は再生不可。
            if (apps != null && apps.size() != 0) {
                try {
                    // Any other launch failure is caught and only logged with the URI.
                    startActivity(intent);
                } catch (Exception e) {
                    TjetLog.e(TAG, "Can not play " + uri);
                }
            }
        }
    }
}
