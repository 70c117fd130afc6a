/*
 * Starts the service jp.co.selletor.tjetservice.TjetService when the system launches this activity
 * for a USB device attachment, then finishes at once; any other action is logged and ignored.
 */
package jp.co.selletor.tjetservice.custom;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.transferjetutility.R;

/**
 * USB Attach Launch Activity
 */
public class UsbLaunchActivity extends Activity  {
	private final String CLASSNAME = this.getClass().getSimpleName();

	/**
	 * Same text as TJET_SERVICE_PKG and TJET_SERVICE_CLASS in TjetServiceConstants, so both places
	 * must change together.
	 */
	private static final String EXECUTE_ACTION_PACKAGE = "jp.co.selletor.transferjetutility";	// ACTION Package Name
	private static final String EXECUTE_ACTION_CLASS   = "jp.co.selletor.tjetservice.TjetService";	// ACTION Class Name

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);

		Intent intent = getIntent();
		TjetLog.i(CLASSNAME, "receive intet=" + intent);

		String action = intent.getAction();
		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
			startTjetService();
		} else {
			TjetLog.w(CLASSNAME, "this is not ACTION_USB_DEVICE_ATTACHED. ignore.");
		}

		// Called on both branches, so the activity ends after handling its one intent.
		finish();
	}

	private void startTjetService() {
		TjetLog.d(CLASSNAME,"start TjetService:pkg="
				+ EXECUTE_ACTION_PACKAGE
				+ " class="
				+ EXECUTE_ACTION_CLASS);
		Intent intent = new Intent();
		intent.setClassName(EXECUTE_ACTION_PACKAGE, EXECUTE_ACTION_CLASS);
		// An explicit component intent: the service is started, not bound.
		startService(intent);
	}

	@Override
	protected void onDestroy() {
		TjetLog.d(CLASSNAME, "onDestroy");
		super.onDestroy();
	}
}
