/*
 * Keeps an ordered list of outgoing files for one send session and records each file's outcome in
 * a send history. addTransferFileInfo turns each Uri into a TjetTransferFileStat, finding its name
 * and size through the ContentResolver, the file path or a placeholder, and points mIndex at the
 * first entry. startTransfer and completeTransfer then act on the entry at mIndex, and
 * completeTransfer writes one history record and moves mIndex on. release writes records for every
 * remaining entry not yet in history, empties the list, resets the index and releases the history
 * object.
 */
package jp.co.selletor.tjetservice.custom.session;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.history.ITjetHistory;
import jp.co.selletor.tjetservice.custom.history.ITjetTransferFileInfo;
import jp.co.selletor.tjetservice.custom.history.TjetSendHistory;

public class TjetSendSessionManager extends TjetSessionManager implements ITjetSendSessionManager {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Placeholder name for a Uri that is null or empty, or whose name and size can't be found;
     * such entries get size 0.
     */
    private static final String ANY_NAME = "anyname";
    /**
     * Created in the constructor, written by completeTransfer and release, and released at the end
     * of release, so release ends its use.
     */
    private ITjetHistory mTjetSendHistory = null;
    /**
     * Constructor
     */
    public TjetSendSessionManager(int sessionId, Context context) {
        // call super class
        super(sessionId, context);

        // create TjetSendHistory
        mTjetSendHistory = new TjetSendHistory(context);
    }

    @Override
    public boolean addTransferFileInfo(ArrayList<Uri> uriList) {
        TjetLog.i(TAG, "addTransferFileInfo uriList=" + uriList);

        // add uriList
        for (Uri uri : uriList ) {
            // Every Uri yields exactly one entry, even when it can't be resolved, so duplicates in
            // uriList become separate entries.
            TjetTransferFileStat xferStat = createTjetTransferFileStat(uri);
            // The history flag starts false, so release will record this entry if completeTransfer
            // never runs for it.
            xferStat.updateStat(TjetTransferFileStat.TransferStat.TRANSFER_NOTSTART, false);
            mList.add(xferStat);
        }

        // mIndex is reset to 0 whenever the list is non-empty, not only on the first call. For
        // example, calls with 2 and then 3 Uris give 5 entries with mIndex at 0.
        if (!mList.isEmpty()) {
            mIndex = 0;
        }

        // Returns true in every case.
        return true;
    }

    @Override
    public boolean completeTransfer(String fileName, boolean transferResult) {
        TjetLog.i(TAG, "completeTransfer fileName=" + fileName + " transferResult=" + transferResult);
        boolean result = false;

        // Covers a call before addTransferFileInfo (mIndex -1) or after the last entry; it returns
        // false and mIndex stays unchanged.
        if (mIndex < 0 || mList.size() <= mIndex) {
            TjetLog.e(TAG, "ArrayIndexOutOfBounds size=" + mList.size() + ",mIndex=" + mIndex + " !");
            result = false;
        } else {
            ArrayList<ITjetTransferFileInfo> iTjetTransferFileInfoList = new ArrayList<ITjetTransferFileInfo>();
            TjetTransferFileStat xferStat = mList.get(mIndex);
            ITjetTransferFileInfo iXferFileInfo = xferStat.getTransferFileInfo();

            if (transferResult) {
                // On success the name reported by the caller replaces the one found when the entry
                // was added.
                iXferFileInfo.set(fileName);
                iXferFileInfo.set(ITjetHistory.TRANSFER_STAT.STATUS_COMPLETED);
                iTjetTransferFileInfoList.add(iXferFileInfo);
                xferStat.updateStat(TjetTransferFileStat.TransferStat.TRANSFER_COMPLETED_SUCCESS, true);
            } else {
                // A failure before startTransfer is recorded as not transferred, a failure after
                // it as incompleted; both end as TRANSFER_COMPLETED_FALE with the history flag
                // set.
                if (xferStat.getStat() == TjetTransferFileStat.TransferStat.TRANSFER_NOTSTART) {
                    iXferFileInfo.set(ITjetHistory.TRANSFER_STAT.STATUS_NOT_TRANSFER);
                } else {
                    iXferFileInfo.set(ITjetHistory.TRANSFER_STAT.STATUS_INCOMPLETED);
                }
                iTjetTransferFileInfoList.add(iXferFileInfo);
                xferStat.updateStat(TjetTransferFileStat.TransferStat.TRANSFER_COMPLETED_FALE, true);
            }

            // add history
            List<ITjetTransferFileInfo> hisotryList = genWriteHistoryList(iTjetTransferFileInfoList);
            // The list holds exactly one entry here, so the 50-entry trim returns it whole.
            if( hisotryList.size() != 0 ){
                if( mTjetSendHistory.add(hisotryList) ){
                    // Add SendHistory success
                    result = true;
                } else {
                    TjetLog.e(TAG, "ERROR: SendHistory add failed. " + hisotryList);
                }
            }else{
                TjetLog.e(TAG, "ERROR: SendHistory add no list. " + hisotryList);
            }
            // mIndex moves on even when the history write fails, and the entry's flag is already
            // true, so release will not write it again.
            mIndex++;

            if (!result) {
                TjetLog.e(TAG, "SendHistory add failed ! " + iXferFileInfo.getFileName());
            }
        }

        return result;
    }

    @Override
    public boolean release() {
        TjetLog.i(TAG, "release");
        boolean result = false;
        ArrayList<ITjetTransferFileInfo> iTjetTransferFileInfoList = new ArrayList<ITjetTransferFileInfo>();

        if (!mList.isEmpty()) {
            // add not transfer file to SendHistory
            while (mIndex < mList.size()) {
                TjetTransferFileStat xferStat = mList.get(mIndex);
                if (xferStat.isAddHistory() == false) {
                    ITjetTransferFileInfo iXferFileInfo = xferStat.getTransferFileInfo();
                    // Entries not yet started keep their stat and only gain the history flag;
                    // started ones are marked TRANSFER_COMPLETED_FALE.
                    if (xferStat.getStat() == TjetTransferFileStat.TransferStat.TRANSFER_NOTSTART) {
                        iXferFileInfo.set(ITjetHistory.TRANSFER_STAT.STATUS_NOT_TRANSFER);
                        iTjetTransferFileInfoList.add(iXferFileInfo);
                        xferStat.updateStat(xferStat.getStat(), true);
                    } else {
                        iXferFileInfo.set(ITjetHistory.TRANSFER_STAT.STATUS_INCOMPLETED);
                        iTjetTransferFileInfoList.add(iXferFileInfo);
                        xferStat.updateStat(TjetTransferFileStat.TransferStat.TRANSFER_COMPLETED_FALE, true);
                    }
                }
                mIndex++;
            }
        }

        // add history
        List<ITjetTransferFileInfo> hisotryList = genWriteHistoryList(iTjetTransferFileInfoList);
        // genWriteHistoryList keeps only the last 50 entries; for example, 70 unfinished files
        // means entries 20 to 69 are written.
        if( hisotryList.size() != 0 ){
            if (mTjetSendHistory.add(hisotryList)) {
                // Add SendHistory success
                result = true;
            } else {
                TjetLog.e(TAG, "ERROR: SendHistory add failed. " + hisotryList);
            }
        }else{
            // Having nothing to write counts as success.
            result = true;
            TjetLog.i(TAG, "no list.");
        }


        // After this reset getTotalCount and getCurrentIndex both return 0.
        mIndex = -1;
        mList.clear();

        mTjetSendHistory.release();


        return result;
    }

    @Override
    public boolean startTransfer(String fileName, long totalBytes,String peerDeviceName){
        TjetLog.i(TAG, "startTransfer fileName=" + fileName + " totalBytes=" + totalBytes+ " peerDeviceName=" + peerDeviceName);
        boolean result = false;



        // Needs mIndex to point at an entry set up by addTransferFileInfo and not yet passed by
        // completeTransfer; an index out of range makes ArrayList.get throw
        // IndexOutOfBoundsException.
        TjetTransferFileStat xferStat = mList.get(mIndex);
        // Only a not-started entry can start, so a second call for the same entry logs an error
        // and returns false.
        if (xferStat.getStat() == TjetTransferFileStat.TransferStat.TRANSFER_NOTSTART) {
            xferStat.getTransferFileInfo().set(fileName);
            xferStat.getTransferFileInfo().set(totalBytes);
            xferStat.updateStat(TjetTransferFileStat.TransferStat.TARNSFER_STARTED, false);
            // The peer name is stored on the shared history object, so the most recent start sets
            // it.
            mTjetSendHistory.setPeerDeviceName(peerDeviceName);
            result = true;
        }else{
            TjetLog.e( TAG,"Invalid stat"+xferStat.getStat());
        }

        return result;
    }

    /**
     * private method
     */
    // [TransferFileStat] (Create)
    private TjetTransferFileStat createTjetTransferFileStat(Uri uri) {
        TjetTransferFileStat result = null;

        // Order of lookup: placeholder for a null or empty Uri, then a ContentResolver query, then
        // the path of a file-scheme Uri, and finally a placeholder that keeps the Uri.
        if (uri == null || uri.toString() == "") {
            result = new TjetTransferFileStat(Uri.parse(""), ANY_NAME, 0);
        } else {
            Cursor cursor = null;
            try {
                // Any exception from the query is logged and leaves cursor null, so the
                // file-scheme fallback still applies.
                cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            }catch(Exception e){
                TjetLog.e(TAG, "createTjetTransferFileStat(): Exception by "+uri.toString());
            }

            if (cursor != null) {//From ContentResolver
                TjetLog.i(TAG, "createTjetTransferFileStat(): From ContentResolver");
                try {
                    // A cursor with no rows leaves result null and skips the file-scheme branch,
                    // giving the placeholder below.
                    if (cursor.moveToFirst()) {
                        result = cursorToTjetTransferFileStat(cursor, uri);
                    }
                } finally {
                    cursor.close();
                }
            } else if ("file".equals(uri.getScheme())) {//From file extension
                TjetLog.i(TAG, "createTjetTransferFileStat(): From file extention");
                result = pathToTjetTransferFileStat(uri);
            }
            if (result == null) {
                result = new TjetTransferFileStat(uri, ANY_NAME, 0);
            }
        }

        return result;
    }

    private TjetTransferFileStat cursorToTjetTransferFileStat(Cursor cursor, Uri uri) {
        String fileName;
        long totalBytes;

        try {
            // Takes the DATA path and reads the size from the file on disk. A missing file gives
            // length 0. If reading DATA throws IllegalStateException, or the path is null, the
            // DISPLAY_NAME and SIZE columns are used instead.
            fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            File fl = new File(fileName);
            totalBytes = fl.length();
        } catch (IllegalStateException | NullPointerException e) {
            TjetLog.e(TAG, "cursorToTjetTransferFileStat() IllegalStateException:", e);
            fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            totalBytes = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
        }
        TjetLog.i(TAG, "cursorToTjetTransferFileStat(): fileName=" + fileName + " size=" + totalBytes);

        return new TjetTransferFileStat(uri, fileName, totalBytes);
    }

    private TjetTransferFileStat pathToTjetTransferFileStat(Uri uri) {
        TjetTransferFileStat result = null;
        // If getPath throws, fileName keeps this initial value for the size-0 fallback.
        String fileName = "";
        try {
            // Get file name
            fileName = uri.getPath();
            TjetLog.i(TAG, "createTjetTransferFileStat():fileName=" + fileName);
            // Get file size
            AssetFileDescriptor desc = mContext.getContentResolver().openAssetFileDescriptor(uri, "r");
            // AssetFileDescriptor.getLength returns UNKNOWN_LENGTH (-1) when the provider can't
            // give a size, and that value is stored as it is.
            long length = desc.getLength();
            desc.close();
            // create TjetTransferFileStat
            result = new TjetTransferFileStat(uri, fileName, length);
        } catch (FileNotFoundException e) {
            // can't open file
            TjetLog.e(TAG, "createTjetTransferFileStat():fileName=" + fileName + "open failed.");
        } catch  (IOException e) {
            TjetLog.e(TAG, "createTjetTransferFileStat():IOException:" + e);
        } catch (Exception e) {
            TjetLog.e(TAG, "createTjetTransferFileStat():Exception:"+ e);
        }

        // Any failure above still yields an entry with the path name and size 0.
        if (result == null) {
            // size unknown
            result = new TjetTransferFileStat(uri, fileName, 0);
        }
        return result;
    }
}
