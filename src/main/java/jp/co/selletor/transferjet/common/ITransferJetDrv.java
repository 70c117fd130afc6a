package jp.co.selletor.transferjet.common;

import android.content.Context;

/**
 * This interface defines USB Driver.
 */
public interface ITransferJetDrv {

	/**
	 * Setup the usb driver.
	 *
	 * <p>This setups the driver
	 * and notify the driver results to listener.</p>
	 *
	 * @param context Context in which the usb driver is linked
	 * @param listener Listener that notifies results.
	 */
	public void setupDriver(Context context, DriverReadyListener listener);

	/**
	 * Setup the usb driver.
	 *
	 * <p>This setups the driver
	 * and notify the driver results to listener.</p>
	 *
	 * @param context context Context in which the usb driver is linked
	 * @param listener listener Listener that notifies results.
	 * @param idTable productID/vendorID table
	 */
	public void setupDriver(Context context, DriverReadyListener listener, int[][] idTable);

	/**
	 * Release the usb driver.
	 *
	 * @param context Context in which the usb driver is linked
	 */
	public void releaseDriver(Context context);

	/**
	 * Received a request of permission
	 * for the connected USB devices.
	 *
	 * @param context context in which the usb driver is linked
	 */
	public void requestPermission(Context context);

	/**
	 * Callback Interface.
	 * The driver results are notified to the listener.
	 */
	public interface DriverReadyListener {
		/**
		 * The USB Device is successfully setup.
		 */
		public void drvReady();
		/**
		 * The user's permission is denied.
		 */
		public void drvDenied();
		/**
		 * No USB Device is found.
		 */
		public void drvNotFound();
		/**
		 * The USB Device is removed.
		 */
		public void drvRemoved();
		/**
		 * The driver is started from suspending.
		 */
		public void drvResume();
		/**
		 * The driver is suspended.
		 */
		public void drvSuspend();
		/**
		 * System Error is detected.
		 */
		public void drvSysError();
	}
}
