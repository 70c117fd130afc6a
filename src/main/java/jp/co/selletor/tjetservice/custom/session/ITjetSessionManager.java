package jp.co.selletor.tjetservice.custom.session;

/**
 * Operations shared by the send and receive managers. release() ends the session, and the count
 * and index accessors describe its files.
 */
public interface ITjetSessionManager {

    /**
     * Release the session manager
     * @return Success / failure
     */
    boolean release();

    /**
     * Get total number of files
     * @return transfer numbers
     */
    int getTotalCount();

    /**
     * Gets the index of the current file
     * @return Index
     */
    int getCurrentIndex();

    /**
     * Get session ID
     * @return session ID
     */
    int getSessionId();

}
