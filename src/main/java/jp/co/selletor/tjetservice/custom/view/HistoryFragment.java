/*
 * Shared base for the receive and send history tabs: it lists history rows from
 * HistoryShare.CONTENT_URI, newest first, filtered by the direction value a subclass supplies, and
 * offers a menu item that clears that direction. onActivityCreated builds the adapter, hides the
 * list and starts loader 0; onCreateLoader builds the query; onLoadFinished swaps in the cursor,
 * shows the list and invalidates the menu, which makes onPrepareOptionsMenu re-count rows to show
 * or hide the clear item. Clearing asks HistoryActivity.showDialog for a confirmation, and the
 * positive answer returns through notifyDialogPositive, which deletes the rows.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.view.common.HistoryItemAdapter;
import jp.co.selletor.tjetservice.custom.view.common.HistoryShare;
import jp.co.selletor.transferjetutility.R;

/** 送受信履歴フラグメント共通化 */
public abstract class HistoryFragment
extends ListFragment
implements LoaderManager.LoaderCallbacks<Cursor>
{
    /** 履歴更新間隔[ms] */
    protected final long UPDATE_DELAY_MS =2000;
    
    /** 履歴アダプター */
    protected HistoryItemAdapter mAdapter;

    /** 履歴表示の更新準備 */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        // The adapter starts with a null cursor; rows appear only once the loader delivers one.
        super.onActivityCreated(savedInstanceState);

        // 空リスト通知メッセージ設定
        setEmptyText(getString(R.string.HISTORY_LIST_EMPTY));

        // アダプタの設定
        mAdapter = new HistoryItemAdapter(getActivity(), R.layout.item_history, null, true);

        // リストの表示設定
        setListAdapter(mAdapter);
        // The list stays hidden until the first load finishes and onLoadFinished shows it.
        setListShown(false);

        // ローダ初期化
        getLoaderManager().initLoader(0, null, this);
    }
    
    /** 送受信ファイルリスト列挙の非同期化 */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) 
    {
        // Only loader 0 is started, so id is always 0 here.
        TjetLog.i(getLogTag(), ".onCreateLoader(id=" +id +")+");

        // カーソル列挙
        CursorLoader cl = new CursorLoader(getActivity(),
            HistoryShare.CONTENT_URI,
            HistoryShare.PROJECTION,
            "direction = " + getDirection(),
            null,
            "timestamp DESC");
        // Reloads triggered by content changes arrive at most once every 2000 ms.
        cl.setUpdateThrottle(UPDATE_DELAY_MS);

        TjetLog.i(getLogTag(), ".onCreateLoader()-");
        return cl;
    }

    /** 送受信ファイルリスト列挙の完了 */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        TjetLog.i(getLogTag(), ".onLoadFinished()+");

        // Logged before the swap, so this is the previous cursor's count, 0 on the first load.
        TjetLog.i(getLogTag(), ".onLoadFinished() count is " + mAdapter.getCount());
        // カーソル更新
        mAdapter.swapCursor(data);

        // 一覧表示
        setListShown(true);

        // メニュー項目更新
        getFragmentManager().invalidateOptionsMenu();

        TjetLog.i(getLogTag(), ".onLoadFinished()-");
    }

    /** 送受信ファイルリスト列挙の解除 */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        TjetLog.i(getLogTag(), ".onLoaderReset()+");
        // カーソル開放
        mAdapter.swapCursor(null);

        TjetLog.i(getLogTag(), ".onLoaderReset()-");
    }

    /* (非 Javadoc)
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        TjetLog.i(getLogTag(), ".onCreate()+");
        super.onCreate(savedInstanceState);
        // オプションメニュー有効化
        setHasOptionsMenu(true);
        
        TjetLog.i(getLogTag(), ".onCreate()-");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
    {
        TjetLog.i(getLogTag(), ".onCreateOptionsMenu()+");
        // メニュー構築
        inflater.inflate(R.menu.menu_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
        TjetLog.i(getLogTag(), ".onCreateOptionsMenu()-");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        
        // A separate query of only _id decides the clear item's visibility; the cursor is closed
        // in finally whatever happens.
        Cursor cur =null;
        try
        {
            // DBからレコード列挙
            cur = getActivity().getContentResolver().query(
                HistoryShare.CONTENT_URI,
                new String[]{"_id"},
                "direction=?",
                new String[]{String.valueOf(getDirection())},
                null);

            // カウント取得
            // 0より大きい場合、状態を有効化
            boolean result =(cur.getCount() >0) ? true : false;

            // オプションメニュー項目更新.
            menu.findItem(R.id.MENU_CLEAR_LIST).setVisible(result);
        }
        catch (Exception e)
        {
            // A null cursor or a missing menu item ends up here, and the clear item keeps its
            // previous visibility.
            TjetLog.e(getLogTag(), "ERROR", e);
        }
        finally
        {
            if (cur !=null)
            {
                cur.close();
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        TjetLog.i(getLogTag(), ".onOptionsItemSelected()+");
        boolean result =true;

        switch (item.getItemId())
        {
            // Assumes the host is HistoryActivity; the dialog's answer comes back through
            // notifyDialogPositive.
            case R.id.MENU_CLEAR_LIST:// リストクリア
                ((HistoryActivity)getActivity()).showDialog("remove_dialog", HistoryActivity.STYLE_REMOVE_RECORD);
                break;

            default:
                // Unknown items fall through to the default handling.
                result =super.onOptionsItemSelected(item);
        }
        TjetLog.i(getLogTag(), ".onOptionsItemSelected()-");
        return result;
    }

    /**
     * ダイアログ選択通知を受信します。
     */
    public void notifyDialogPositive(int style)
    {
        switch (style)
        {
        // Deletes every history row of this tab's direction; the other direction's rows remain.
        case HistoryActivity.STYLE_REMOVE_RECORD:
            // リスト消去
            getActivity().getContentResolver().delete(HistoryShare.CONTENT_URI, "direction = " + getDirection(), null);
            break;
        // The can't-open notice needs no action on confirm.
        case HistoryActivity.STYLE_CAN_NOT_OPEN:
            break;
        default:
            break;
        }
    }

    /**
     * ダイアログ取消通知を受信します。
     */
    public void notifyDialogNegative(int style)
    {
        // do nothing
    }

    /** ログ表示タグ取得 */
    protected abstract String getLogTag();
    
    /** 送受信履歴の方向取得 */
    protected abstract int getDirection();
}
