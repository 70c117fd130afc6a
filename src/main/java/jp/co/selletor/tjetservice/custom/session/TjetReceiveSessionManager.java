/*
 * Tracks the files received in one session and records the outcome of each in a receive history.
 * addTransferFileInfo appends each incoming file to the inherited list and advances the inherited
 * index. completeTransfer then finalizes the entry at that index: it writes a history record, and
 * it deletes the file if the transfer failed. release closes the session in a fixed order. It
 * records each unrecorded entry from the current index onward as incomplete and deletes its file,
 * writes those records, asks the media scanner to index the successfully received files unless the
 * intent option preference selects TOL mode, and finally clears the list and releases the history.
 */
package jp.co.selletor.tjetservice.custom.session;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.Preferences;
import jp.co.selletor.tjetservice.custom.history.ITjetHistory;
import jp.co.selletor.tjetservice.custom.history.ITjetTransferFileInfo;
import jp.co.selletor.tjetservice.custom.history.TjetReceiveHistory;

/* Receive session manager */
public class TjetReceiveSessionManager extends TjetSessionManager implements
        ITjetReceiveSessionManager
{
    private final String TAG = this.getClass().getSimpleName();
    /* Receive history object */
    private ITjetHistory mTjetReceiveHistory = null;

    /**
     * Constructor
     * @param sessionId Session ID
     * @param context Context
     * @param peerDevName Name of the other device
     */
    public TjetReceiveSessionManager(int sessionId, Context context,
            String peerDevName)
    {
        super(sessionId, context);
        TjetLog.i(TAG, "TjetReceiveSessionManager() sessionId=" + sessionId
                + " peerDeviceName=" + peerDevName);

        // One history object per session, tied to the peer device name, receives every record this
        // manager writes and is released at the end of release.
        mTjetReceiveHistory = new TjetReceiveHistory(context, peerDevName);
    }

    @Override
    public boolean completeTransfer(Uri mediaUri, boolean isSuccess) {
        TjetLog.i(TAG, "completeTransfer Uri=" + mediaUri + " transferResult="
                + isSuccess);
        boolean result = false;
        final ArrayList<ITjetTransferFileInfo> iTjetTransferFileInfoList =
                new ArrayList<ITjetTransferFileInfo>();
        List<ITjetTransferFileInfo> hisotryList;
        // Works on the entry at mIndex, so it relies on mIndex pointing at the file most recently
        // passed to addTransferFileInfo.
        TjetTransferFileStat xferStat = mList.get(mIndex);
        ITjetTransferFileInfo iXferFileInfo = xferStat.getTransferFileInfo();
        // Only a successful transfer stores the media URI and keeps the file. A failed one is
        // marked STATUS_INCOMPLETED and its file is deleted from storage.
        if (isSuccess) {
            iXferFileInfo.set(mediaUri);
            iXferFileInfo.set(ITjetHistory.TRANSFER_STAT.STATUS_COMPLETED);
            iTjetTransferFileInfoList.add(iXferFileInfo);
            xferStat.updateStat(
                TjetTransferFileStat.TransferStat.TRANSFER_COMPLETED_SUCCESS, true
            );
        } else {
            iXferFileInfo.set(ITjetHistory.TRANSFER_STAT.STATUS_INCOMPLETED);
            iTjetTransferFileInfoList.add(iXferFileInfo);
            xferStat.updateStat(
                TjetTransferFileStat.TransferStat.TRANSFER_COMPLETED_FALE, true
            );
            deleteFile(iXferFileInfo);
        }

        // Unlike in release, an empty list here counts as failure, so the method returns true only
        // when history.add accepts a non-empty list.
        hisotryList = genWriteHistoryList(iTjetTransferFileInfoList);
        if (hisotryList.size() != 0) {
            if (mTjetReceiveHistory.add(hisotryList)) {
                result = true;
            } else {
                TjetLog.e(TAG, "ERROR: ReceiveHistory add failed. " + hisotryList);
            }
        } else {
            TjetLog.e(TAG, "ERROR: ReceiveHistory add no list. " + hisotryList);
        }

        return result;
    }

    @Override
    public boolean addTransferFileInfo(String filePath, String mimeType, long size) {
        TjetLog.i(TAG, "addTransferFileInfo filePath=" + filePath + " mimeType=" + mimeType
            + " totalBytes=" + size);
        // Each new entry starts in TRANSFER_NOTSTART with a false history flag, and it is appended
        // to the end of the list.
        TjetTransferFileStat xferStat = new TjetTransferFileStat(filePath, mimeType, size);
        xferStat.updateStat(
            TjetTransferFileStat.TransferStat.TRANSFER_NOTSTART, false
        );

        mList.add(xferStat);
        // The index moves on every add, so completeTransfer finalizes whichever file was added
        // last.
        mIndex++;
        return true;
    }

    @Override
    public boolean release() {
        TjetLog.i(TAG, "release");
        boolean result = false;
        final ArrayList<ITjetTransferFileInfo> iTjetTransferFileInfoList =
                new ArrayList<ITjetTransferFileInfo>();
        List<ITjetTransferFileInfo> hisotryList;

        // Only entries at or after mIndex are examined. Those not yet added to the history are
        // recorded as incomplete and have their files deleted, while recorded ones are skipped.
        if(!mList.isEmpty()){
            while(mIndex < mList.size()){
                TjetTransferFileStat xferStat = mList.get(mIndex);
                if(!xferStat.isAddHistory()){
                    ITjetTransferFileInfo iXferFileInfo = xferStat.getTransferFileInfo();
                    iXferFileInfo.set(ITjetHistory.TRANSFER_STAT.STATUS_INCOMPLETED);
                    iTjetTransferFileInfoList.add(iXferFileInfo);
                    xferStat.updateStat(
                        TjetTransferFileStat.TransferStat.TRANSFER_COMPLETED_FALE, true
                    );

                    deleteFile(iXferFileInfo);
                }
                mIndex++;
            }
        }
        // With nothing left to record, the release still counts as successful.
        hisotryList = genWriteHistoryList(iTjetTransferFileInfoList);
        if (hisotryList.size() != 0) {
            if (mTjetReceiveHistory.add(hisotryList)) {
                result = true;
            } else {
                TjetLog.e(TAG, "ERROR: ReceiveHistory add failed. " + hisotryList);
            }
        } else {
            result = true;
            TjetLog.i(TAG, "no list.");
        }
        mIndex=-1;
        // intent option mode 2 is TOL mode
        boolean isTolMode = 2 ==
                new Preferences().getPreference_INTENTOPT_MODE(mContext);
        // The media scan reads completed entries from mList, so it has to run before mList.clear
        // below.
        if (isTolMode == false) {
            scanStorage(null);
        } else {   // TOL mode ON
            TjetLog.i(TAG, "Skip MediaScan on TOL Mode");
        }

        // After this the list is empty and the history object has been released; nothing here
        // recreates it.
        mList.clear();
        mTjetReceiveHistory.release();
        return result;
    }

    // Delete file
    private void deleteFile(ITjetTransferFileInfo iTjetTransferFileInfo) {
        TjetLog.i(TAG, "deleteFile");
        // The stored file name is used as a filesystem path, and a file that no longer exists is
        // skipped without error.
        String filePath = iTjetTransferFileInfo.getFileName();
        if (filePath == null) {
            TjetLog.w(TAG, "deleteFile filepath = null");
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                TjetLog.i(TAG, "delete file=" + filePath);
                file.delete();
            }
        }
    }

    /**
     * Callback passed to scanFile; it only logs each path once the scanner finishes with it.
     */
    MediaScannerConnection.OnScanCompletedListener mScanCompletedListener =
        new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                TjetLog.d(TAG, "MediaScan completed: scanPath=" + path);
            }};

    /**
    * Media Scanner 収集処理
    * @param scanPath ファイルパス
    */
    private void scanStorage(String scanPath) {
        TjetLog.d(TAG, "MediaScan filePath=" + scanPath);

        String[] filePaths;
        // A given path is scanned on its own. With null, the file names of all entries in
        // STATUS_COMPLETED are gathered, and nothing is scanned if the list is empty or no entry
        // completed.
        if (scanPath != null) {
            filePaths = new String[]{scanPath};

        } else {
            if (mList.size() <= 0) {
                return;
            }
            ArrayList<String> filePathsList = new ArrayList<String>();
            for (int i = 0; i < mList.size(); i++) {
                TjetTransferFileStat xferStat = mList.get(i);
                ITjetTransferFileInfo iXferFileInfo = xferStat.getTransferFileInfo();
                if (iXferFileInfo.getTransferStat() ==
                    ITjetHistory.TRANSFER_STAT.STATUS_COMPLETED) {

                    filePathsList.add(iXferFileInfo.getFileName());
                    TjetLog.d(TAG, "add filePath=" + iXferFileInfo.getFileName());
                }
            }
            if (filePathsList.size() <= 0) {
                return;
            }
            filePaths = filePathsList.toArray(new String[filePathsList.size()]);
        }

        scanStorageExcute(filePaths);
    }

    /**
     * Media Scanner 実行処理
     * @param scanPaths ファイルパスのリスト
     */
    private void scanStorageExcute(String[] scanPaths) {
        // A null first path skips the scan. The null MIME type argument lets the scanner infer
        // each file's type from its extension.
        if (scanPaths[0] != null)
        {
            TjetLog.d(TAG, "MediaScan Excute");
            MediaScannerConnection.scanFile(mContext, scanPaths, null,
                                            mScanCompletedListener);
        }
    }
}
