/*
 * Shows one folder's contents as a checkable list built from the platform media store, lets the
 * user step into subfolders and back up toward a root path, and hands the checked files' URIs to a
 * send listener. folderPath is the shared state: item clicks, the home button and the back key
 * change it, then reflesh() re-lists it through setListItem, getContentDataId, getContentItemList
 * and addListItem, and refreshes the action bar. Subclasses supply the root path, display text,
 * sort key and order, item key and the file-click action. setDefaultStatus and
 * getDefaultFolderPath run inside onCreateView before the first listing, so subclasses must be
 * ready by then.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.transferjetutility.R;

/**
 * 送信対象項目を選択するためのフラグメント画面の基底クラス
 */
public abstract class FileListViewFragment extends SendFileAbstractFragment {

    /** ログ用TAG名 */
    private static final String TAG = FileListViewFragment.class.getSimpleName();

    /** メディアDB検索用のキー */
    protected static final String MEDIA_STORE_PARENT_ID = "0";

    /** リスト項目用キー(内部ストレージ) */
    protected static final String ITEM_KEY_INTERNAL = "INTERNAL";

    /** リスト項目用キー(SDカード) */
    protected static final String ITEM_KEY_SD = "SD";

    /** リスト項目用キー(受信フォルダ) */
    protected static final String ITEM_KEY_RECEIVE = "RECEIVE";

    /** root文字列のリプレースメント */
    protected static final String ROOT_PATH_REPLACEMENT_STRING = "/";

    /** View */
    protected View rootView;

    /** Application Context */
    protected Context context = null;

    /** 送信開始要求リスナ */
    private OnSendListener onSendListener = null;

    /** ListViewのコントロール */
    protected ListView listView;

    /** ListViewの項目 */
    protected ArrayList<SendFileItemBase> lstItem = null;

    /** ListViewAdapter */
    protected FileListViewAdapter adapter = null;

    /** 現在のフォルダパス */
    protected String folderPath;

    /** 本クラスを継承したクラス */
    private String inheritedClass;

    /** フォルダ名表示用TextView */
    protected TextView textFolderNameView;

    /** ルートパス */
    protected String defaultFolderPath;

    /**
     * Order matters here: context must be set before setDefaultStatus and setHomePath,
     * textFolderNameView and lstItem must exist before setListItem writes to them, and the adapter
     * is built on the already filled lstItem.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 画面定義
        rootView = inflater.inflate(R.layout.fragment_file_list_view, container, false);
        // The application context is kept for content-resolver queries and is passed on to every
        // list item.
        context = getActivity().getApplicationContext();

        // 初期設定
        setDefaultStatus(context);
        // Runs on every view creation, so after a rotation the retained fragment starts again at
        // the root folder.
        setHomePath();

        // HOMEボタンの動作設定
        ImageButton button = (ImageButton) rootView.findViewById(R.id.home_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press climbs one folder level, not straight to the root; at the root it
                // does nothing.
                goBackFolder();
            }
        });

        // フォルダ名表示テキストビューの取得
        textFolderNameView = (TextView)rootView.findViewById(R.id.textfoldernameview);

        // ListViewの初期設定
        lstItem = new ArrayList<SendFileItemBase>();
        // Needs textFolderNameView found just above, because setListItem writes the display path
        // into it.
        setListItem();

        // クラス情報の設定
        inheritedClass = getActivity().getClass().getSimpleName();

        // ListViewの取得
        adapter = new FileListViewAdapter(context, lstItem, inheritedClass);
        // The adapter holds the same lstItem list, so later clear and add calls in setListItem are
        // what it shows.
        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setEmptyView(rootView.findViewById(R.id.emptytextfoldernameview));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isExistsItem is three-valued: null when the path is gone from disk, TRUE for an
                // existing file, FALSE for an existing directory.
                FileListViewItem item = (FileListViewItem)adapter.getItem(position);
                Boolean result = item.isExistsItem();
                if (result == null){
                	// 対象のアイテムが存在しない
                    SendFileUtility.returnTopMenu();
                } else if (Boolean.TRUE.equals(result)){
                	// ファイル選択時の処理
                	FileListViewFragment.this.onItemClick(item);
                } else {
                	// フォルダ移動
                	folderPath = item.getFileName();
                	// A directory item's file name is its full path, so it becomes the new current
                	// folder as is.
                	reflesh();
                }
            }
        });

        // バックイベントの取得
        rootView.setFocusableInTouchMode(true);
        // The root view must hold focus to get key events; without it the back key never reaches
        // the listener below.
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ){
                // Only ACTION_DOWN is handled so one press climbs one level instead of two.
                if( (event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_BACK) ){
                    // Returns true to consume the back key while below the root; at the root it
                    // returns false and normal back handling continues.
                    return goBackFolder();
                } else {
                	return false;
                }
            }
        } );

        setActionBarTitle();

        return rootView;
    }

    /**
     * 1つ前のフォルダへ遷移する
     * (本メソッドが呼ばれる時点でfolderPathにはNullが設定されていない前提とする)
     * @return true:OK false:ホーム画面のためNG
     */
    private boolean goBackFolder(){

    	boolean rtnFlg = false;

        // Compared ignoring case, like the media store queries; the paths must match exactly
        // otherwise. Example: root "/storage/emulated/0" and folderPath
        // "/storage/emulated/0/DCIM/Camera" give the last "/" before "Camera", so folderPath
        // becomes "/storage/emulated/0/DCIM".
        if (!folderPath.toLowerCase(Locale.ROOT).equals(defaultFolderPath.toLowerCase(Locale.ROOT))) {
        	String parentDir = folderPath;
        	int endPathIdx = parentDir.lastIndexOf(ROOT_PATH_REPLACEMENT_STRING);
        	folderPath = parentDir.substring(0,endPathIdx);
        	reflesh();
        	rtnFlg = true;
        }
        return rtnFlg;
    }

    /**
     * ホームパスの設定
     */
    private void setHomePath(){

    	// Both fields start equal, so the first listing is the root and goBackFolder treats it as
    	// the top.
    	defaultFolderPath = getDefaultFolderPath(context);
    	folderPath = defaultFolderPath;
    }

    @Override
    public void onDestroy() {
        // Calls AsyncTaskManager.cancel() before the fragment is torn down.
        AsyncTaskManager.cancel();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //デバイスの回転があっても状態を維持するよう設定
        setRetainInstance(true);
    }

    @Override
    public boolean onClickActionBarItem(OnActionBarEventListener.EventCode eventCode, View view) {

        // 選択済み項目の有無
        String key = getItemKey();
        // Any checked item under this fragment's key counts, whether or not it is in the current
        // folder.
        boolean isItemSelected = false;
        if (SendFileItemBase.getCheckedCount(key) > 0){
        	isItemSelected = true;
        }

        // メニュー押下時の処理
        switch (view.getId()) {

            // メニューボタン
            case R.id.menu_button:
            	showMenuDialog();
                break;

            // すべて選択ボタン
            case R.id.select_all_button:
            	// Toggle rule: if anything is checked the button clears all, and only when nothing
            	// is checked does it check all.
            	if (isItemSelected){
            		selectAllItems(false);
            	} else {
            		selectAllItems(true);
            	}
                break;

            // 送信ボタン
            case R.id.send_file_button:
            	// Send is ignored while nothing is checked.
            	if (isItemSelected){
            		send();
            	}
                break;

            default:
                break;
        }

        // Title and action bar are refreshed after every button, so counts shown match the new
        // check state; the method always returns false.
        setActionBarTitle();
        AbstractFragmentActivity.invalidateActionBarItem(getActivity());

        return false;
    }

    /**
     * 項目選択ボタンを全選択または全選択解除する。
     * @param isAllCheck true:全選択 / false:全選択解除
     */
    public void selectAllItems(boolean isAllCheck){
        // 項目をすべて選択または解除にする
        final int count = adapter.getCount();
        // Only existing files are checked or unchecked; folders are skipped. The first missing
        // item stops the loop and returns to the top menu.
        for (int i = 0; i < count; ++i) {
            FileListViewItem item = (FileListViewItem)adapter.getItem(i);
          Boolean result = item.isExistsItem();
            if (result == null){
            	// 対象のアイテムが存在しない
                SendFileUtility.returnTopMenu();
                return;
            }
            if (Boolean.TRUE.equals(result)) {
                item.setChecked(isAllCheck);
            }
        }
        // Redraws rows so the new check marks appear.
        adapter.notifyDataSetChanged();
    }
    /**
     * フォルダの情報を更新する。
     */
    protected void reflesh(){
    	// The folder is checked on disk first; a missing or non-directory path goes to the top
    	// menu and leaves the list as it was.
    	final File cf = new File(folderPath);
		if (!cf.exists()){
	    	// 対象のアイテムが存在しない
			SendFileUtility.returnTopMenu();
		} else if (!cf.isDirectory()){
	    	// 対象のアイテムが存在しない
			SendFileUtility.returnTopMenu();
		} else {
			lstItem.clear();
		    setListItem();
		    // Setting the adapter again makes the ListView rebuild its rows from the refilled
		    // lstItem.
		    listView.setAdapter(adapter);
		    setActionBarTitle();
		    AbstractFragmentActivity.invalidateActionBarItem(getActivity());
		}
    }

    /**
     * ファイル一覧を取得する。
     */
    private void setListItem(){

    	String key = getItemKey();
    	// Called with the key before new items are built, because each FileListViewItem
    	// constructor adds to that key's item count.
    	SendFileItemBase.init(key);
        // Given only to file items, so each check change updates the title and action bar.
        SendFileItemBase.OnCheckedChangeListener onCheckedChangeListener = new SendFileItemBase.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                setActionBarTitle();
                AbstractFragmentActivity.invalidateActionBarItem(getActivity());
            }
        };

        //カレントディレクトリからファイルリスト取得
        TjetLog.d(TAG, "current dir=" + folderPath);

        // カレントフォルダのパスの表示文字列を取得
        String displayPath = getDisplayFolderPath(folderPath);
        textFolderNameView.setText(displayPath);

        lstItem.clear();
        // Queries the files table of the "external" volume.
        Uri uri = MediaStore.Files.getContentUri("external");
        // Falls back to "0" when the folder itself has no media store row.
        String parentID = getContentDataId(uri, folderPath);
        String sortKey = getSortKey();
        SortOrder order = getSortOrder();
        // Uses the enum constant name as the SQL keyword; e.g. sort key "_display_name" with DESC
        // gives "lower(_display_name) DESC", so the constants must stay ASC and DESC.
        String sort = "lower(" + sortKey + ") " + order.name();
        // Matches rows whose parent column is the folder's id and whose path starts, ignoring
        // case, with folderPath; e.g. "/sdcard/DCIM" is bound as "/sdcard/DCIM%".
        String where = MediaStore.Files.FileColumns.PARENT + "=" + parentID
                    + " AND " + "lower(" + MediaStore.Files.FileColumns.DATA + ") "
                    + "like lower(?)";
        String[] whereArgs = new String[] {folderPath + "%"};

        Log.d(TAG,where);

        List<FileListViewItem> listData = getContentItemList(uri, where, whereArgs, sort, key);
        // The LIKE prefix can also match deeper or sibling paths, so addListItem keeps only direct
        // children.
        addListItem(folderPath, listData, onCheckedChangeListener, false);

    }
    /**
     * IDを取得する
     * @param uri ソースのURI
     * @param path 検索パス
     * @return IDパス文字列
     */
	protected String getContentDataId(Uri uri, String path){

    	// Returned unchanged when no row matches the path.
    	String retVal = MEDIA_STORE_PARENT_ID;

        // 検索条件
        String where = "lower(" + MediaStore.Files.FileColumns.DATA + ") = lower(?)";
        String[] whereArgs = new String[] {path};

        //　検索実行
    	Cursor cursor = context.getContentResolver().query(uri, null, where, whereArgs, null);

    	// An exact, case-insensitive match on the data column; if several rows match, the first
    	// row's _ID is used.
    	if (0 < cursor.getCount()){

    		// IDの取得
    		cursor.moveToFirst();
    		retVal = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
    	}

    	cursor.close();
    	return retVal;
    }

    /**
     * メディアDBからMediaFileListItem型配列を作成する
     * @param uri メディアDBのリソースURI
     * @param where 条件
     * @param whereArgs 条件の引数
     * @param sort ソートの昇順降順指定
     * @param itemKey リスト項目用キー
     */
    private List<FileListViewItem> getContentItemList(Uri uri, String where, String[] whereArgs, String sort, Object itemKey){

    	// Rows whose item URI equals Uri.EMPTY are left out.
    	List<FileListViewItem> retList = new ArrayList<FileListViewItem>();

    	// 検索実行
    	Cursor cursor = context.getContentResolver().query(uri, null, where, whereArgs, sort);

	// 格納
		cursor.moveToFirst();
        // Each item reads the cursor's current row in its constructor, so it must be built before
        // moveToNext.
        for(int i = 0; i < cursor.getCount(); i++){

        	// リスト追加
			FileListViewItem item = new FileListViewItem(context, itemKey, cursor);
			Uri getUri = item.getUri();
			if(!Uri.EMPTY.equals(getUri)){
				// メディアのURIがある場合のみ追加する
				retList.add(item);
			}

        	// 次の項目へ
        	cursor.moveToNext();
        }

    	cursor.close();
    	return retList;
    }

    /**
     * フォルダ、ファイルのリストを作成し、リスト項目を追加する。
     * @param dirPath 対象フォルダのパス
     * @param items メディアDBから取得したアイテムコレクション
     * @param onCheckedChangeListener チェック状態変更時のコールバック
     * @param withBackArrow 未使用
     */
    private void addListItem(String dirPath, List<FileListViewItem> items, SendFileItemBase.OnCheckedChangeListener onCheckedChangeListener, boolean withBackArrow)
    {
        // Folders go first, then files, each keeping the query's sort order.
        final List<FileListViewItem> arrayDir = new ArrayList<FileListViewItem>();
        final List<FileListViewItem> arrayFiles = new ArrayList<FileListViewItem>();

        for (FileListViewItem item : items) {
			String itemDir = item.getFileName();
			String curDir = null;
			// The parent is everything before the last "/"; e.g. "/sdcard/DCIM/a.jpg" gives
			// "/sdcard/DCIM", and a path with no "/" gives "".
			int lastStringIdx = itemDir.lastIndexOf(ROOT_PATH_REPLACEMENT_STRING);
			if (lastStringIdx == -1){
				curDir = "";
			} else {
				curDir = itemDir.substring(0,lastStringIdx);
			}
        	if (dirPath.toLowerCase(Locale.ROOT).equals(
        			curDir.toLowerCase(Locale.ROOT))) {
        		// Folder state comes from the filesystem, not from the media store row.
        		if(true == item.isDirectory()){
        			arrayDir.add(item);
        		} else {
                    item.setOnCheckedChangeListener(onCheckedChangeListener);
                    arrayFiles.add(item);
        		}
        	}
        }

    	// Appended to lstItem, which setListItem has already cleared.
    	lstItem.addAll(arrayDir);
    	lstItem.addAll(arrayFiles);

    }

    @Override
    protected void send() {
        // Without a listener the checked URIs are not gathered and nothing is sent.
        if (onSendListener != null) {
            List<Uri> uriList = getUriList();
            onSendListener.OnSend(uriList);
        }
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    /**
     * Public way to re-list the current folder; it returns to the top menu if that folder no
     * longer exists.
     */
    public void setCurrentFlagment() {
    	//カレントディレクトリからファイルリスト取得
        reflesh();
    }

    /**
     * マルチ送信用のファイルUriを受け取るインタフェース
     */
    public interface OnSendListener {
        public void OnSend(List<Uri> uriList);
    }

    /**
     * ソート順
     */
    public static enum SortOrder {
        ASC, DESC,
    }

    /**
     * マルチ送信アダプタからの送信アイテム取得用
     */
    @Override
    public List<Uri> getUriList() {
    	// Which items count as checked is decided by the adapter.
    	return adapter.getCheckedItem();
    }

    /**
     * ソートが変更になった際に通知されるリスナ
     */
    public interface SortKeyChangeListener {
        /**
         * ソートが変更になった際に通知されるコールバック
         * @param sortKey ソートキー
         * @param order ソート順
         */
        void sortKeyChanged(String sortKey, SortOrder order);
    }

    /**
     * デフォルトのステータスを設定する
     * @param context Application Context
     */
    protected abstract void setDefaultStatus(Context context);

    /**
     * ルートフォルダのパスを取得する。
     * ※ 本パスの末尾に"/"は付与しないように実装すること。
     * @param context Application Context
     * @return ルートフォルダのパス
     */
    protected abstract String getDefaultFolderPath(Context context);

    /**
     * 画面表示用にフォルダパスを変換する
     * @param folderPath フォルダパス
     * @return 画面表示用に変換された文字列
     */
    protected abstract String getDisplayFolderPath(String folderPath);

    /**
     * 画面表示用のメニューダイアログを表示する
     */
    protected abstract void showMenuDialog();

    /**
     * フラグメントのタイトル文字列を設定する
     */
    protected abstract void setActionBarTitle();

    /**
     * ソート項目を取得する
     */
    protected abstract String getSortKey();

    /**
     * ソート順序を取得する
     */
    protected abstract SortOrder getSortOrder();

    /**
     * リスト項目の識別キーを取得する。
     */
    protected abstract String getItemKey();

    /**
     * リスト項目のファイルがクリックされたときの動作を実施する。
     */
    protected abstract void onItemClick(FileListViewItem item);
}
