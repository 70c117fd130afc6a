package jp.co.selletor.tjetservice.custom.session;

import android.net.Uri;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.history.ITjetTransferFileInfo;
import jp.co.selletor.tjetservice.custom.history.TjetTransferFileInfo;

/**
 * Pairs a file's transfer info with its transfer state and with whether it has already been
 * written to history.
 */
public class TjetTransferFileStat {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * New entries start as TRANSFER_NOTSTART and not yet in history; startTransfer accepts only
     * this state.
     */
    TransferStat mTransferStat = TransferStat.TRANSFER_NOTSTART;
    boolean mAddHistory = false;
    ITjetTransferFileInfo mFileInfo = null;

    /**
     * TransferStat: represents status of transfer.
     */
    public enum TransferStat {
        // Before starting transfer
        TRANSFER_NOTSTART,
        // Transfer started
        TARNSFER_STARTED,
        // Transfer completed and success
        TRANSFER_COMPLETED_SUCCESS,
        // Transfer completed and fail
        TRANSFER_COMPLETED_FALE
    };

    /**
     * Constructor
     */
    public TjetTransferFileStat (Uri uri, String fileName, long totalBytes) {
        mFileInfo = new TjetTransferFileInfo(uri, fileName, totalBytes);
    }

    public TjetTransferFileStat(String filePath, String mimeType, long totalBytes) {
        mFileInfo = new TjetTransferFileInfo(filePath, mimeType, totalBytes);
    }

    /**
     * Get latest TransferStat
     *
     * @return TransferStat
     */
    public TransferStat getStat() {
        return mTransferStat;
    }

    /**
     * Get TjetTransferFileInfo
     *
     * @return ITjetTransferFileInfo
     */
    public ITjetTransferFileInfo getTransferFileInfo() {
        return mFileInfo;
    }

    /**
     * Check if add transfer file info to history.<br>
     * If added, it returns true. Otherwise, it returns false.
     *
     * @return true when added.
     *         otherwise false.
     */
    public boolean isAddHistory() {
        return mAddHistory;
    }

    /**
     * Change TransferStat.
     * If add history, it sets true.
     *
     * @param transferStat Represents latest TransferStat.
     * @param addHistory Represents whether transfer file info is added or not.
     */
    public void updateStat(TransferStat transferStat, boolean addHistory) {
        // Both fields are overwritten together, so passing false clears an earlier history mark.
        // Callers pass true only once the info has been handed to history.
        mTransferStat = transferStat;
        mAddHistory = addHistory;
        TjetLog.i(TAG, "updateStat(),transferStat:"+transferStat+",addHistory:"+addHistory);
        TjetLog.i(TAG, "updateStat() FileInfo:fileName("+mFileInfo.getFileName()+")");
    }
}
