package jp.co.selletor.tjetservice.custom.session;

import android.net.Uri;

/**
 * Receive side of a session: each incoming file is added by name and later completed with its
 * media Uri, whereas the send side completes by URI string.
 */
public interface ITjetReceiveSessionManager extends ITjetSessionManager {

    /**
     * Add transport file information
     * @param fileName file name
     * @param mineType mime type
     * @param fileSize file size
     * @return success / failure
     */
    boolean addTransferFileInfo(String fileName, String mineType, long fileSize);

    /**
     * The transmission completion processing
     * @param mediaUri media URI
     * @param isSuccess whether the success? (OK = true if, NG = false)
     * @return success / failure
     * @see jp.co.selletor.tjetservice.custom.history.ITjetHistory#TRANSFER_STAT
     */
    boolean completeTransfer(Uri mediaUri, boolean isSuccess);

}
