package jp.co.selletor.transferjet.jetctrl;

import jp.co.selletor.transferjet.jetusbdrv.CnlUSBDrv;

/**
 * This class is used to request the TransferJet control server for various processing.
 * The requests are handled by native methods.
 */
public class JET_request {
	/**
	 * These are the defaultMode values accepted by JET_ctrlCreateInst.
	 */
	public final static byte JET_DEFAULT_REACTIVE = 0;
	public final static byte JET_DEFAULT_FLEXIBLE = 1;
	public final static byte JET_DEFAULT_PROACTIVE = 2;

  /**
	 * Initialize variables.
	 */
	private JET_request() {
		// It is completely closed not to create examples.
	}

	/* public method */
  /**
   * Call Native method
   * @throws Exception JET_requestException
   */
	public static void JET_startupSys() throws JET_requestException {
	        // call native method
	        int retval = JET_nativeStartupSys();
		// Every wrapper treats a native return of 0 as success. Any other value is thrown as a
		// JET_requestException carrying that code.
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
	}

  /**
   * Call Native method
   * @throws Exception JET_requestException
   */
	public static void JET_stopSys() throws JET_requestException {
        	// call native method
		int retval = JET_nativeStopSys();
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
	}

	/**
	 * call native method
	 *
	 * @throws Exception JET_requestException
	 */
	public static void JET_release() throws JET_requestException {
	        // call native method
	        int retval = JET_nativeRelease();
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
	}

	/**
	 * Call a method.
	 *
	 * @param devObj System class
	 * @throws Exception JET_requestException
	 */
	public static void JET_setup(CnlUSBDrv devObj) throws JET_requestException {
	        // call native method
        	int ret = JET_nativeSetup(devObj);
		// The driver object is handed to the native side as is. The wrapper adds only the
		// return-code check.
		if (ret != 0) {
			throw new JET_requestException(ret);
		}
	}

	/**
	 * Call a native method.
	 *
	 * @param ctrlID The control ID 
	 * @param defaultMode JET_DEFAULT_REACTIVE : Reactive Mode<br/> JET_DEFAULT_FLEXIBLE : Flexible Mode<br/> JET_DEFAULT_PROACTIVE : Proactive Mode
	 * @param origin The device info
	 * @param eventCbk The event callback
	 * @throws Exception JET_requestException
	 */
	public static void JET_ctrlCreateInst(byte ctrlID, byte defaultMode, JET_devInfo origin, JET_eventCbk eventCbk) throws JET_requestException {
	        // call native method
	        int retval = JET_nativeCtrlCreateInstWithBuf(ctrlID, defaultMode, origin.createDevInfoBuf(), eventCbk);
		// origin is serialised to a fresh 520-byte buffer before the call. A null origin or a null
		// name fails with NullPointerException before anything reaches native code.
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
	}

	/**
	 * Delete a control entity.
	 *
	 * @param ctrlID The control ID
	 * @throws Exception JET_requestException
	 */
	public static void JET_ctrlRemoveInst(byte ctrlID) throws JET_requestException {
		// call native method
		int retval = JET_nativeCtrlRemoveInst(ctrlID);
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
	}

	/**
	 * Authenticate a peer device.
	 *
	 * @param ctrlID Control Instance ID
	 * @param result Result of the authentication
	 * @throws Exception JET_requestException
	 */
	public static void JET_ctrlDevAuth(byte ctrlID, byte result) throws JET_requestException {
	        // call native method
	        int retval = JET_nativeCtrlDevAuth(ctrlID, result);
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
	}

	/**
	 * Select a service.
	 *
	 * @param ctrlID The control ID
	 * @param servID the service ID
	 * @throws Exception JET_requestException
	 */
	public static void JET_ctrlSelectServ(byte ctrlID, byte servID) throws JET_requestException {
		// call native method
		int retval = JET_nativeCtrlSelectServ(ctrlID, servID);
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
	}

	/**
	 * Create a TransferJet application.
	 *
	 * @param appID The application ID
	 * @param origin The device info
	 * @param eventCbk The event callback
	 * @throws Exception JET_requestException
	 */
	public static void JET_appCreateInst(byte appID, JET_devInfo origin, JET_eventCbk eventCbk) throws JET_requestException {
	        // call native method
		int retval = JET_nativeAppCreateInstWithBuf(appID, origin.createDevInfoBuf(), eventCbk);
		// This uses the same 520-byte devInfo serialisation as JET_ctrlCreateInst, with the same
		// null rules.
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
	}

	/**
	 * Delete an application entity.
	 *
	 * @param appID The application ID
	 * @throws Exception JET_requestException
	 */
	public static void JET_appRemoveInst(byte appID) throws JET_requestException {
        	// call native method
        	int retval = JET_nativeAppRemoveInst(appID);
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
	}

	/**
	 * Register the service parameter (which includes information such as a service ID and protocol extension data), which you wish to provide, to an application.
	 *
	 * @param appID The application ID
	 * @param servID The service ID
	 * @param servPram The service param
	 * @throws Exception JET_requestException
	 */
	public static void JET_appAddServParam(byte appID, byte servID, JET_service servPram) throws JET_requestException {
		// call native method
		int retval = JET_nativeAppAddServParamWithBuf(appID, servID, servPram.createServParamBuf(), servPram.getExtension());
		// The fixed parameter buffer and the protocol extension go to native code as two separate
		// arrays.
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
	}

	/**
	 * Delete the service parameter (which includes information such as a service ID and protocol extension data), which you wish to stop providing, from an application.
	 *
	 * @param appID The application ID
	 * @param servID The service ID
	 * @throws Exception JET_requestException
	 */
	public static void JET_appDelServParam(byte appID, byte servID) throws JET_requestException {
		// call native method
		int retval = JET_nativeAppDelServParam(appID, servID);
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
	}

	/**
	 * Change the priority level for an application to be high.
	 *
	 * @param appID The application ID
	 * @throws Exception JET_requestException
	 */
	public static void JET_appGetUse(byte appID) throws JET_requestException {
		// call native method
		int retval = JET_nativeAppGetUse(appID);
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
	}

	/**
	 * Request the release of use for an application.
	 *
	 * @param appID The application ID
	 * @throws Exception JET_requestException
	 */
	public static void JET_appReleaseUse(byte appID) throws JET_requestException {
		// call native method
		int retval = JET_nativeAppReleaseUse(appID);
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
	}

	/**
	 * start service.
	 *
	 * @param appID The application ID
	 * @param servID The service ID
	 * @throws Exception JET_requestException
	 */
	public static void JET_appStartService(byte appID, byte servID) throws JET_requestException {
		// call native method
		int retval = JET_nativeAppStartService(appID, servID);
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
	}

	/**
	 * Stop service.
	 *
	 * @param appID The application ID
	 * @throws Exception JET_requestException
	 */
	public static void JET_appStopService(byte appID) throws JET_requestException {
		// call native method
		int retval = JET_nativeAppStopService(appID);
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
	}

	/**
	 * abort process.
	 *
	 * @param appID The application ID
	 * @throws Exception JET_requestException
	 */
	public static void JET_appAbort(byte appID) throws JET_requestException {
		// call native method
		int retval = JET_nativeAppAbort(appID);
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
	}
	
	/**
	 * Set the keep alive timer value and the awake period value.
	 *
	 * @param keepAliveTime The keep alive time
	 * @param dormentPeriod The dormant period
	 * @param awakePeriod The awake period
	 * @throws Exception JET_requestException
	 */
	public static void JET_powerSave(short keepAliveTime, byte dormentPeriod, byte awakePeriod) throws JET_requestException {
		// call native method
		int retval = JET_nativePowerSave(keepAliveTime, dormentPeriod, awakePeriod);
		// The three timing values are passed unchanged. No range check is made on this side.
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
		
	}
	
	/**
	 * Get the UID (Unique ID) that is assigned to the device.
	 *
	 * @param ownUID The buffer that receives the UID
	 * @throws Exception JET_requestException
	 */
	public static void JET_getOwnUid(byte[] ownUID) throws JET_requestException {
		// call native method
		int retval = JET_nativeGetOwnUid(ownUID);
		// The result comes back through the caller's array. This wrapper neither allocates it nor
		// checks its size, so the caller must supply it.
		if (retval != 0) {
			throw new JET_requestException(retval);
		}
	}

    /**
     * Required for TransferJet Lib
     */
    static {
        // The library loads once, when the class is initialised, before any request method can
        // run. If it cannot be found, class initialisation fails with UnsatisfiedLinkError and no
        // request is possible.
        System.loadLibrary("android-ctrl");
    }

	/* native method */
    /**
     * Native method
     * @return Int
     */
	private static native int JET_nativeStartupSys();

    /**
     * Native method
     * @return Int
     */
	private static native int JET_nativeStopSys();

	/**
	 * native method
	 * @return Int
	 */
	private static native int JET_nativeSetup(CnlUSBDrv devObj);

	/**
	 * 
	 * @return Int
	 */
	private static native int JET_nativeRelease();

	/**
	 * 
	 * @param ctrlID The control ID	
	 * @param defaultMode The default mode
	 * @param devInfoBuf The data buffer of device info
	 * @param eventCbk The event callback
	 * @return Int
	 */
	private static native int JET_nativeCtrlCreateInstWithBuf(byte ctrlID, byte defaultMode, byte[] devInfoBuf, JET_eventCbk eventCbk);
	
	/**
	 * 
	 * @param ctrlID The control ID
	 * @return Int
	 */
	private static native int JET_nativeCtrlRemoveInst(byte ctrlID);
	
	/**
	 * 
	 * @param ctrlID The control ID
	 * @param servNum The service number 
	 * @return Int
	 */
	private static native int JET_nativeCtrlSelectServ(byte ctrlID, byte servNum);

	/**
	 * 
	 * @param ctrlID The control ID
	 * @param authResult The authentication result 
	 * @return Int
	 */
	private static native int JET_nativeCtrlDevAuth(byte ctrlID, byte authResult);

	/**
	 * 
	 * @param appID The application Id
	 * @param devInfoBuf The data buffer of device info
	 * @param eventCbk The event callback
	 * @return Int
	 */
	private static native int JET_nativeAppCreateInstWithBuf(byte appID, byte[] devInfoBuf, JET_eventCbk eventCbk);
	
	/**
	 * 
	 * @param appID The application ID	
	 * @return Int
	 */
	private static native int JET_nativeAppRemoveInst(byte appID);
	

	/**
	 * 
	 * @param appID The application ID
	 * @param servID The service ID
	 * @param servParamBuf The data buffer of service parameter
	 * @param extension The service parameter extension
	 * @return Int
	 */
	private static native int JET_nativeAppAddServParamWithBuf(byte appID, byte servID, byte[] servParamBuf, byte[] extension);

	/**
	 * 
	 * @param appID The application ID
	 * @param servID The service ID
	 * @return Int
	 */
	private static native int JET_nativeAppDelServParam(byte appID, byte servID);
	
	/**
	 * 
	 * @param appID The application ID
	 * @return Int
	 */
	private static native int JET_nativeAppGetUse(byte appID);

	/**
	 * 
	 * @param appID The application ID
	 * @return Int
	 */
	private static native int JET_nativeAppReleaseUse(byte appID);

	/**
	 * 
	 * @param appID The application ID
	 * @param servID The service ID
	 * @return Int
	 */
	private static native int JET_nativeAppStartService(byte appID, byte servID);

	/**
	 * 
	 * @param appID The application ID
	 * @return Int
	 */
	private static native int JET_nativeAppStopService(byte appID);

	/**
	 * 
	 * @param appID The application ID
	 * @return Int
	 */
	private static native int JET_nativeAppAbort(byte appID);

	/**
	 * 
	 * @param keepAliveTime The keep alive time
	 * @param dormantPeriod The dormant period
	 * @param awakePeriod The awake period
	 * @return Int
	 */
	private static native int JET_nativePowerSave(short keepAliveTime, byte dormantPeriod, byte awakePeriod);
	
	/**
	 * 
	 * @param ownUid The UID of current device (UID : Unique ID)
	 * @return Int
	 */
	private static native int JET_nativeGetOwnUid(byte[] ownUid);
	
}
