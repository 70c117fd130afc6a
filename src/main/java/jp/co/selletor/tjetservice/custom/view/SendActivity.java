/*
 * Accepts share intents for one or many items, plus a custom top-objects send action, and forwards
 * the send to a background service. onCreate registers a receiver for completion, error and
 * service-destroy broadcasts, then asks the accessor for the current state. The answer arrives in
 * onNotifyState, which rejects the request while a transfer is active. Otherwise it stores the
 * intent's options, builds a service intent and starts the service. The activity stays open to
 * watch broadcasts only when the start succeeded and either the screen-off preference is off or
 * the action is the top-objects one; in every other case it finishes.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.ITjetServiceAccessor;
import jp.co.selletor.tjetservice.custom.ITjetServiceAccessor.State;
import jp.co.selletor.tjetservice.custom.TjetServiceAccessor;
import jp.co.selletor.tjetservice.custom.view.common.Preferences;
import jp.co.selletor.transferjetutility.R;

/**
 * Activity to catch SEND and SEND_MULTIPLE
 *
 */
public class SendActivity extends Activity implements
		UtilDialogFragment.UtilOnClickListener,
		ITjetServiceAccessor.StateCallback {

	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Default used when an error broadcast has no errType extra; it falls into the default branch
	 * of onReceiveError, which finishes.
	 */
	private static final int INVALID_ERR_CODE = -1;

	// Invoke TJetServiceAccessor
	private ITjetServiceAccessor mAccessor = new TjetServiceAccessor();

	/**
	 * Registered in onCreate and unregistered in onDestroy; it dispatches to the private handlers
	 * below.
	 */
	private TjetServiceBroadcastReceiver mReceiver = null;

	/**
	 * Receives the state requested through mAccessor.getState in onCreate, with this activity
	 * passed as the callback.
	 */
	@Override
	public void onNotifyState(State state) {
		Intent intent = getIntent();
		String action = getIntent().getAction();

		Preferences pref = new Preferences();

		TjetLog.i(TAG, "onNotifyState state=" + state);

		// Options from the incoming intent are stored only when no transfer is active, so a
		// rejected duplicate request leaves the stored options unchanged.
		if (!State.ACTIVE.equals(state))
			pref.putPreference(this, getIntent());

		TjetLog.i(TAG, "Send started by intent [" + action + "]\n");
		if (action.equals(Intent.ACTION_SEND)) {
			if (StartErrCheck(state))
				if (onMain(intent, state)) {
					// StartErrCheck has already ruled out ACTIVE here, so whether the activity
					// stays open depends only on the screen-off preference.
					if ((!State.ACTIVE.equals(state))
							&& (!pref.getPreference_INTENTOPT_SCREEN_OFF(this))) {
						toast(" Activity Keep");
						return;
					}
				}
		} else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
			if (StartErrCheck(state))
				if (onMain(intent, state)) {
					if ((!State.ACTIVE.equals(state))
							&& (!pref.getPreference_INTENTOPT_SCREEN_OFF(this))) {
						toast(" Activity Keep");
						return;
					}
				}
		} else if (action
				.equals("jp.co.selletor.tjet.intent.action.SEND_OBJECTS_TOP")) {
			if (StartErrCheck(state))
				if (onSendObjectTop(intent, state)) {
					toast(" Activity Keep");
					return;
				}
		}
		// Reached on a duplicate request, a failed start, screen-off preference on, or an
		// unrecognised action.
		toast(state.toString() + " to Finish");
		finish();
	}

	private boolean onSendObjectTop(Intent intent, State state) {
		boolean ret = true;

		// All extras of the incoming intent are relayed unchanged under the same action, unlike
		// sendObjects, which builds its own option extras.
		Intent intent_Service = new Intent();
		intent_Service.putExtras(intent);
		intent_Service.setAction("jp.co.selletor.tjet.intent.action.SEND_OBJECTS_TOP");
		intent_Service.setClassName("jp.co.selletor.transferjetutility",
				"jp.co.selletor.tjetservice.TjetService");

		try {
			startService(intent_Service);
		} catch (Exception e) {
			TjetLog.e(TAG, "startService Exception e=" + e);
			ret = false;
			toast("Service Security Err!!");
		}

		return ret;
	}

	/**
	 * Returns true only for a non-ACTIVE state; for ACTIVE it shows a long toast about a
	 * duplicated send and returns false.
	 */
	public boolean StartErrCheck(State state) {
		boolean ret = false;

		if (State.ACTIVE.equals(state)) {
			Toast.makeText(this, R.string.ERROR_MSG_SENDING_DUPLICATED,
					Toast.LENGTH_LONG).show();
		} else
			ret = true;
		return ret;
	}

	public boolean onMain(Intent intent, State state) {
		boolean ret;

		ret = startSending(intent);

		return ret;
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	/**
	 * Start sending.
	 *
	 * @param intent
	 *            Intend to start.
	 * @return true : Successful Nomal ending.
	 */
	private boolean startSending(Intent intent) {
		String action = intent.getAction();
		boolean ret = false;
		// Any action other than SEND and SEND_MULTIPLE returns false without starting the service;
		// onClickPositive can pass such an intent.
		if (action.equals(Intent.ACTION_SEND)) {
			ret = send(intent);
		} else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
			ret = sendMultiple(intent);
		}

		return ret;
	}

	/**
	 * Processing at the time of ACTION_SEND.
	 *
	 * @param intent
	 *            Intend to start.
	 * @return true : Successful Nomal ending.
	 */
	private boolean send(Intent intent) {
		ArrayList<Parcelable> uris = new ArrayList<Parcelable>();

		// A stream extra takes precedence over text, and text is parsed as a URI. If neither extra
		// is present, an empty list is still sent to the service.
		if ((Object) intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
			uris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));
		} else if ((Object) intent.getCharSequenceExtra(Intent.EXTRA_TEXT) != null) {
			uris.add(Uri.parse(intent.getCharSequenceExtra(Intent.EXTRA_TEXT)
					.toString()));
		}

		return sendObjects(uris);
	}

	/**
	 * Processing at the time of ACTION_SEND_MULTIPLE.
	 *
	 * @param intent
	 *            Intend to start.
	 * @return true : Successful Nomal ending.
	 */
	private boolean sendMultiple(Intent intent) {

		ArrayList<Parcelable> uris = new ArrayList<Parcelable>();

		if (intent
				.getParcelableArrayListExtra(Intent.EXTRA_STREAM) != null) {
			// The intent's list replaces the empty one; otherwise each text item is parsed into a
			// URI in its original order.
			uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		} else if (intent
				.getCharSequenceArrayListExtra(Intent.EXTRA_TEXT) != null) {
			for (CharSequence tempobj : intent
					.getCharSequenceArrayListExtra(Intent.EXTRA_TEXT)) {
				uris.add(Uri.parse(tempobj.toString()));
			}
		}

		return sendObjects(uris);
	}

	/**
	 * Invoke continuation watch in the service.
	 *
	 * @param uris
	 *            List of uri.
	 * @return true : Successful Nomal ending.
	 */
	private boolean sendObjects(ArrayList<Parcelable> uris) {
		Intent intent = new Intent();
		boolean ret = true;

		Preferences pref = new Preferences();
		// The service intent names its package and class explicitly, and every option is read
		// fresh from Preferences on each send.
		intent.setClassName("jp.co.selletor.transferjetutility",
				"jp.co.selletor.tjetservice.TjetService");
		intent.setAction("jp.co.selletor.tjet.intent.action.SEND_OBJECTS");
		// The service reads the URI list under the "objects" key; the option extras use "opt_"
		// keys.
		intent.putParcelableArrayListExtra("objects",
				uris);
		intent.putExtra("opt_Mode",
				pref.getPreference_INTENTOPT_MODE(this));

		intent.putExtra("opt_ScreenOff",
				pref.getPreference_INTENTOPT_SCREEN_OFF(this));

		intent.putExtra("opt_AutoAuth",
				pref.getPreference_INTENTOPT_AUTOAUTH(this));
		intent.putExtra("opt_TransferBackground",
				pref.getPreference_INTENTOPT_TRANSFER_BACKGROUND(this));
		intent.putExtra("opt_TransferNotification",
				pref.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(this));
		intent.putExtra(
				"opt_ReceiveWaitTimeOut",
				pref.getPreference_INTENTOPT_RECEIVEWAIT_TIMEOUT(this));
		intent.putExtra("opt_SendWaitTimeOut",
				pref.getPreference_INTENTOPT_SENDWAIT_TIMEOUT(this));
		intent.putExtra("opt_AuthTimeOut",
				pref.getPreference_INTENTOPT_AUTH_TIMEOUT(this));

		intent.putExtra("opt_ReceiveWaitWakeLock",
				pref.getPreference_INTENTOPT_RECEIVE_WAIT_WAKELOCK(this));
		intent.putExtra("opt_SendWaitWakeLock",
				pref.getPreference_INTENTOPT_SEND_WAIT_WAKELOCK(this));

		intent.putExtra(
				"opt_WaitScreenOnlyDisp",
				pref.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this));

		intent.putExtra(
				"opt_ProductID",
				pref.getPreference_INTENTOPT_PRODUCT_ID(this));
		intent.putExtra(
				"opt_ProductName",
				pref.getPreference_INTENTOPT_PRODUCT_NAME(this));
		intent.putExtra(
				"opt_ProductClass",
				pref.getPreference_INTENTOPT_PRODUCT_CLASS(this));
		intent.putExtra(
				"opt_VendorID",
				pref.getPreference_INTENTOPT_VENDOR_ID(this));
		intent.putExtra(
				"opt_VendorName",
				pref.getPreference_INTENTOPT_VENDOR_NAME(this));

		// These debug lines re-read each preference rather than logging the values already put on
		// the intent.
		TjetLog.d(
				TAG,
				"intent option:KEY_INTENTOPT_MODE="
						+ pref.getPreference_INTENTOPT_MODE(this));

		TjetLog.d(
				TAG,
				"intent option:KEY_INTENTOPT_SCREEN_OFF="
						+ pref.getPreference_INTENTOPT_SCREEN_OFF(this));

		TjetLog.d(
				TAG,
				"intent option:KEY_INTENTOPT_AUTOAUTH="
						+ pref.getPreference_INTENTOPT_AUTOAUTH(this));
		TjetLog.d(
				TAG,
				"intent option:KEY_INTENTOPT_TRANSFER_BACKGROUND="
						+ pref.getPreference_INTENTOPT_TRANSFER_BACKGROUND(this));
		TjetLog.d(
				TAG,
				"intent option:KEY_INTENTOPT_TRANSFER_NOTIFICATION="
						+ pref.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(this));
		TjetLog.d(
				TAG,
				"intent option:KEY_INTENTOPT_RECEIVEWAIT_TIMEOUT="
						+ pref.getPreference_INTENTOPT_RECEIVEWAIT_TIMEOUT(this));
		TjetLog.d(
				TAG,
				"intent option:KEY_INTENTOPT_SENDWAIT_TIMEOUT="
						+ pref.getPreference_INTENTOPT_SENDWAIT_TIMEOUT(this));
		TjetLog.d(
				TAG,
				"intent option:KEY_INTENTOPT_AUTH_TIMEOUT="
						+ pref.getPreference_INTENTOPT_AUTH_TIMEOUT(this));

		TjetLog.d(
				TAG,
				"intent option:KEY_INTENTOPT_RECEIVE_WAIT_WAKELOCK="
						+ pref.getPreference_INTENTOPT_RECEIVE_WAIT_WAKELOCK(this));
		TjetLog.d(
				TAG,
				"intent option:KEY_INTENTOPT_SEND_WAIT_WAKELOCK="
						+ pref.getPreference_INTENTOPT_SEND_WAIT_WAKELOCK(this));

		TjetLog.d(
				TAG,
				"intent option:KEY_INTENTOPT_WAIT_SCREEN_ONLY_DISP="
						+ pref.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this));

		TjetLog.d(
				TAG,
				"intent option:KEY_INTENTOPT_PRODUCT_ID="
						+ pref.getPreference_INTENTOPT_PRODUCT_ID(this));
		TjetLog.d(
				TAG,
				"intent option:KEY_INTENTOPT_PRODUCT_NAME="
						+ pref.getPreference_INTENTOPT_PRODUCT_NAME(this));
		TjetLog.d(
				TAG,
				"intent option:KEY_INTENTOPT_PRODUCT_CLASS="
						+ pref.getPreference_INTENTOPT_PRODUCT_CLASS(this));
		TjetLog.d(
				TAG,
				"intent option:KEY_INTENTOPT_VENDOR_ID="
						+ pref.getPreference_INTENTOPT_VENDOR_ID(this));
		TjetLog.d(
				TAG,
				"intent option:KEY_INTENTOPT_VENDOR_NAME="
						+ pref.getPreference_INTENTOPT_VENDOR_NAME(this));

		try {
			// On failure the method returns false after logging; the caller then finishes the
			// activity.
			startService(intent);
		} catch (Exception e) {
			TjetLog.e( TAG, "startService Exception e=" + e);
			ret = false;
			toast("Service Security Err!!");
		}

		return ret;
	}

	@Override
	public void onClickPositive(int id) {
		// Positive resends the original intent and finishes whatever the send result is.
		startSending(getIntent());
		finish();
	}

	@Override
	public void onClickNeutral(int id) {
	}

	@Override
	public void onClickNegative(int id) {
		finish();
	}

	@Override
	public void onCancel(int id) {
		// Dialog cancellation is treated like a back press.
		onBackPressed();
	}

	/**
	 * Handles screen operations that occur during an error occurred.
	 *
	 * @param intent
	 *            intent
	 */
	private void onReceiveError(Intent intent) {
		// A missing errType yields -1, which reaches the default branch.
		int errType = intent.getIntExtra(
				"errType", INVALID_ERR_CODE);

		// Codes 266, 267 and 268 are only logged and keep the activity open; any other code
		// finishes it.
		switch (errType) {
			case 266:
				toast("catch the NOTIFY_ERROR Ignore");
				break;
			case 267:
				toast("catch the NOTIFY_ERROR Ignore");
				break;
			case 268:
				toast("catch the NOTIFY_ERROR Ignore");
				break;
			default:
				toast("catch the NOTIFY_ERROR to Finish");
				finish();
				break;
		}
	}

	/**
	 * Handles screen operations that occur during a finished.
	 *
	 * @param intent
	 *            intent
	 */
	private void onReceiveComplete(Intent intent) {
		toast("catch the NOTIFY_COMPLETE...");
		// Completion ends the activity's watch.
		finish();
	}

	private void onIndServiceDestroy(Intent intent) {
		toast("catch the IND_SERVICE_DESTROY...");
		// The service-destroy notice also ends the activity.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Intercept with BroadcastReceiver.
		// TjetServiceの通信状態を受信
		IntentFilter filter = new IntentFilter();
		// These three actions match those dispatched in TjetServiceBroadcastReceiver.onReceive.
		filter.addAction("jp.co.selletor.tjet.intent.action.NOTIFY_COMPLETED");
		filter.addAction("jp.co.selletor.tjet.intent.action.NOTIFY_ERR");
		filter.addAction("jp.co.selletor.tjet.intent.action.IND_SERVICE_DESTROY");
		mReceiver = new TjetServiceBroadcastReceiver();
		// The receiver is registered before getState, so it is already in place when onNotifyState
		// starts a send.
		registerReceiver(mReceiver, filter);

		// getState()の結果を反映する Activityのみで有効。
		if (!mAccessor.getState(this, this)) {
			// When the state request cannot be made, the activity finishes at once.
			toast("Service Security Err!!");
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate; the references are then cleared.
		unregisterReceiver(mReceiver);
		mReceiver = null;
		mAccessor = null;
		super.onDestroy();
		toast("onDestroy...");
	}

	/* Only writes the text to the debug log; no toast is shown. */
	private void toast(String body) {
		String TAG = getClass().getSimpleName();
		TjetLog.d(TAG, body);
	}

	/**
	 * BroadcastReceiver to receive Intent from TjetService.
	 */
	private class TjetServiceBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Receivers registered without a handler run on the main thread, so the handlers can call
		 * finish() directly.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("jp.co.selletor.tjet.intent.action.NOTIFY_COMPLETED"
					.equals(action)) {
				onReceiveComplete(intent);
			} else if ("jp.co.selletor.tjet.intent.action.NOTIFY_ERR".equals(action)) {
				onReceiveError(intent);
			} else if ("jp.co.selletor.tjet.intent.action.IND_SERVICE_DESTROY"
					.equals(action)) {
				onIndServiceDestroy(intent);
			} else {
				// Any other action is only logged.
				TjetLog.d(getClass().getSimpleName(),
						"Catch a unknown action");
			}
		}
	}

}
