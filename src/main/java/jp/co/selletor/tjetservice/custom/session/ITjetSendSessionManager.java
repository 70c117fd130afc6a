package jp.co.selletor.tjetservice.custom.session;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Send side of a session: the whole file list is added at once as URIs, each file is started with
 * startTransfer, and completion is reported by URI string rather than by Uri.
 */
public interface ITjetSendSessionManager extends ITjetSessionManager {

    /**
     * Add transport file information
     * @param uris File URI list
     * @return success / failure
     */
    boolean addTransferFileInfo(final ArrayList<Uri> uris);

    /**
     * Start transfer of a file
     * @param uri File URI of send
     * @param fileSize file size of send
     * @param fileName file name of send
     * @return Success / failure
     */
    boolean startTransfer(String uri, long fileSize, String fileName);

    /**
     * The transmission completion processing
     * @param mediaUri Send completed URI
     * @param isSuccess whether the success? (OK = true if, NG = false)
     * @return Success / failure
     * @see jp.co.selletor.tjetservice.custom.history.ITjetHistory#TRANSFER_STAT
     */
    boolean completeTransfer(String mediaUri, boolean isSuccess);

}
