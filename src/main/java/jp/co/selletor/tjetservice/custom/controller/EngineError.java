package jp.co.selletor.tjetservice.custom.controller;

/**
 * This class defines Error value by engine.
 */
public class EngineError {
    /**
     * Constants only; the private constructor stops instantiation. Values are bytes to match
     * onError(byte, String). The controller states map only some codes and send the rest to their
     * default branch. JET_SUCCESS also reaches onError and returns without action.
     */
    private EngineError() {
    }

    /** Success (No error). */
    public static final byte JET_SUCCESS = 0;
    /** Internal protocol error or something else. */
    public static final byte JET_ERR_SYSTEM = 1;
    /** Operation timed out. */
    public static final byte JET_ERR_TIMEOUT = 2;
    /** Operation invalid. */
    public static final byte JET_ERR_CONFLICT = 3;
    /** Unexpected error in authentication process. */
    public static final byte JET_ERR_AUTH_FAILED = 4;
    /** Remote device rejected to connect. */
    public static final byte JET_ERR_CONNECT_REJECTED = 5;
    /** cancelCurrentOperation() was called. */
    public static final byte JET_ERR_CANCELED = 6;
    /** Operation aborted internally. */
    public static final byte JET_ERR_ABORTED = 7;
    /** File or folder not found. */
    public static final byte JET_ERR_OBJECT_NOT_FOUND = 8;
    /** Storage full. */
    public static final byte JET_ERR_STORAGE_FULL = 9;
    /** File save fail */
    public static final byte JET_ERR_SAVE_FAILED = 10;
    /** Operation invalid. */
    public static final byte JET_ERR_INVALID_MODE = 11;
    /** Remote device denied to receive. */
    public static final byte JET_ERR_RECEIVE_REJECTED = 12;
    /** Device not found. */
    public static final byte JET_ERR_DEVICE_NOT_FOUND = 13;
    /** Device removed. (USB disconnect) */
    public static final byte JET_ERR_DEVICE_REMOVED = 14;
    /** Device not permitted. */
    public static final byte JET_ERR_DEVICE_NOT_PERMITED = 15;
    /** Cannot use the file. */
    public static final byte JET_ERR_FILE_NOT_SUPPORTED = 16;
    /** Authentication failed by self. */
    public static final byte JET_ERR_AUTH_BY_SELF = 17;
}
