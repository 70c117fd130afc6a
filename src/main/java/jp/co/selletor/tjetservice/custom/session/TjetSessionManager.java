/*
 * Holds the state shared by a session manager: its id, the Context, an ordered list of file
 * entries and the index mIndex into that list, which subclasses advance. It reports the total
 * count and 1-based progress, and trims history batches to their last 50 entries.
 */
package jp.co.selletor.tjetservice.custom.session;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.history.ITjetTransferFileInfo;

abstract class TjetSessionManager implements ITjetSessionManager {
    private final String TAG = this.getClass().getSimpleName();
    private int mSessionId = -1;
    protected Context mContext = null;
    protected ArrayList<TjetTransferFileStat> mList = null;
    /**
     * -1 means there is no current entry yet.
     */
    protected int mIndex = -1;

    /**
     * Constructor
     */
    TjetSessionManager(int sessionId, Context context){
        // set sessionId
        mSessionId = sessionId;
        // set Context
        mContext = context;

        // create mList
        mList = new ArrayList<TjetTransferFileStat>();
    }

    @Override
    public int getSessionId(){
        return mSessionId;
    }

    @Override
    public int getTotalCount(){
        return mList.size();
    }

    @Override
    public int getCurrentIndex(){
        // Gives a 1-based position: 0 before any add, and 3 after two of three files are completed
        // (mIndex 2).
        return mIndex + 1;
    }

    // keep only the last 50 entries
    protected List<ITjetTransferFileInfo> genWriteHistoryList(ArrayList<ITjetTransferFileInfo> iTjetTransferFileInfoList) {
        // For example, size 70 gives subList(20, 70) and size 0 gives an empty list; the result is
        // a view backed by the caller's list.
        int endIndex = iTjetTransferFileInfoList.size();
        int startIndex = endIndex - 50;
        if (startIndex < 0) {
            startIndex = 0;
        }
        TjetLog.i(TAG, "add() subList( " + startIndex + ", " + endIndex + " )");
        return iTjetTransferFileInfoList.subList(startIndex, endIndex);
    }
}
