/*
 * Shows the receive-complete screen, can preview the received content and play a sound, and can
 * restart waiting for the next receive. State is held in static fields shared by all instances and
 * reset in onCreate. The first onResume builds the completion fragment, shows it or schedules a
 * delayed finish, and starts preview and sound. When continuous receive is on, each onResume
 * either waits until the user returns from a preview (isSuspend set by onPause) or schedules,
 * after 700 ms, a return to waiting and a finish. Pending delayed work is removed when the user
 * leaves or the activity is destroyed.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.ITjetServiceAccessor;
import jp.co.selletor.tjetservice.custom.TjetServiceAccessor;
import jp.co.selletor.tjetservice.custom.view.common.Preferences;
import jp.co.selletor.tjetservice.custom.view.common.TransferJetSound;

/**
 * 受信完了表示画面
 *
 * @see Activity
 */
public class ReceivedActivity extends AbstractDialogActivity {
	
	private static final String TAG = ReceivedActivity.class.getSimpleName();

	private static final String COMPLETE_TAG = "CompleteDialog";
	private static final String KEY_FRAGMENT = "fragment";

	/**
	 * These fields are static, so they outlive one instance; onCreate clears them for each new
	 * screen.
	 */
	private static boolean isOpenContentResult = false;
	private static boolean isSuspend = false;
	private static Handler mHandler = null;
	private static Runnable mRunnable = null;
	/**
	 * Delays are in milliseconds: 700 before restarting the wait, and 1000 before closing in
	 * top-menu mode.
	 */
	private static final int SOUND_END_DELAY_TIME = 700;
	private static final int TOPMENU_CLOSE_DELAY_TIME = 1000;

	private AbstractProgressFragment _fragment;
	private final Context context = this;
	TransferJetSound mSound = null;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the saved fragment so onResume does not build and show a second one.
		if(null!=getFragmentManager().getFragment(savedInstanceState, KEY_FRAGMENT)){
			_fragment = (AbstractProgressFragment)getFragmentManager().getFragment(savedInstanceState, KEY_FRAGMENT);
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Only the first resume of an instance builds the dialog and runs preview and sound. Later
		// resumes, such as returning from the previewer, skip this block.
		if(_fragment == null) {

			Intent intent = getIntent();
			
			// プログレスダイアログを表示
			_fragment = ReceivedProgressFragment.newInstance(intent.getExtras());
			// With continuous receive on, no dialog is shown here; the block at the end of
			// onResume closes the screen instead.
			if (!_intentOpt_preferences.getPreference_INTENTOPT_RECEIVECONTINUE(context)) {					// 連続受信無しが指定されているとき
				TjetLog.i(TAG, "Received Activity Show");
			// モードが無音以外の場合
			if(_intentOpt_preferences.getPreference_INTENTOPT_MODE(context) != Preferences.INTENTOPT_MODE_TOPMENU) {
				_fragment.show(getFragmentManager(), COMPLETE_TAG);
			}else {
				// In top-menu mode the screen closes by itself after 1000 ms instead of showing
				// the dialog.
				mHandler = new Handler();
				mRunnable = new Runnable(){
					public void run() {
						TjetLog.i(TAG, "Delay-finish");
						ReceivedActivity.this.finish();
					}
				};
				mHandler.postDelayed(mRunnable, TOPMENU_CLOSE_DELAY_TIME);
			}
			}

			//自動プレビュー
			String FILEPATH = intent.getStringExtra("fileName");
			String uriString = intent.getStringExtra("URI");
			Uri ContentUri = null;
			// The URI extra is used when present and non-empty. Otherwise a file URI is built from
			// the fileName path.
			if (uriString != null && !uriString.equalsIgnoreCase("")) {
				ContentUri = Uri.parse(uriString);
			}else {
				ContentUri = Uri.parse("file://"+FILEPATH);
			}
			String mimeString = intent.getStringExtra("mimeType");
			TjetLog.d(TAG, "URI=\"" + ContentUri + "\", MIME=\"" + mimeString + "\"");

			if(canOpenContent(ContentUri, mimeString)) {
				if (_intentOpt_preferences.getPreference_INTENTOPT_AUTOPREVIEW(ReceivedActivity.this)) {
					// The result is kept so a later onResume knows whether the user went off to a
					// previewer.
					isOpenContentResult = openContent(ContentUri, mimeString);
				}
			}
			
			// 着信音を鳴らす.
			if (_intentOpt_preferences.getPreference_INTENTOPT_SOUND(ReceivedActivity.this)) {
				mSound = new TransferJetSound(this, 1);
			}
		}
		if (_intentOpt_preferences.getPreference_INTENTOPT_RECEIVECONTINUE(context)) {// 連続受信有りが指定されているとき
			// On the first resume isSuspend is still false from onCreate. Only after onPause, such
			// as while the previewer is in front, does the next resume restart waiting and finish.
			if (isOpenContentResult) {// 自動プレビュー時
				TjetLog.i(TAG, " play-content");
				if (isSuspend) {// 再開時、
					TjetLog.i(TAG, " execute active() finish() returned from the automatic preview");
					ITjetServiceAccessor accessor = new TjetServiceAccessor();
					// TransferJetが「on」になっている場合のみ、Receiveを開始する.
					if (accessor.isTransferJetAdapterAttached(context) == true) {
						TjetLog.i(TAG, "Start Raceive-Wait");
						active();
					}
					finish();
				}
			} else {
				// Without a preview, the screen closes after 700 ms, restarting the wait first if
				// the adapter is attached.
				mHandler = new Handler();
				mRunnable = new Runnable(){
					public void run() {
						TjetLog.i(TAG, "Delay-finish");
						ITjetServiceAccessor accessor = new TjetServiceAccessor();
						// TransferJetが「on」になっている場合のみ、Receiveを開始する.
						if (accessor.isTransferJetAdapterAttached(ReceivedActivity.this) == true) {
							TjetLog.i(TAG, "Start Raceive-Wait");
							active();
						}
						finish();
					}
				};
				mHandler.postDelayed(mRunnable, SOUND_END_DELAY_TIME);
			}
		}// 連続受信有りが指定されているとき、ここまで
	}

	@Override
	protected void onPause(){
		super.onPause();
		isSuspend = true;
		TjetLog.i(TAG, "isSuspend="+isSuspend);
	}

	@Override
	protected void onUserLeaveHint() {
		TjetLog.i(TAG,  "start mHandler="+mHandler+" mRunnable="+mRunnable);
		// Dropping the pending runnable stops a screen the user has left from finishing and
		// restarting the wait later.
		if (mHandler != null) {
			// 後処理の削除.
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
			mHandler = null;
		}
		TjetLog.i(TAG,  "end mHandler="+mHandler+" mRunnable="+mRunnable);
		/* Home押下時 */
		super.onUserLeaveHint();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		//ReceivedProgressFragmentが表示されていればフラグメントを保存
		if(null!=getFragmentManager().findFragmentByTag(COMPLETE_TAG)){
			getFragmentManager().putFragment(outState, KEY_FRAGMENT, _fragment);
		}
		
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	protected void onReceiveProgress(Intent intent) {
		// 本アクティビティでは何もしない
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	protected void onReceiveComplete(Intent intent) {
		// 本アクティビティでは何もしない
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	protected void onReceiveError(Intent intent) {
		// 本アクティビティでは何もしない
	}
	
	/**
	 * @{inheritDoc}
	 */
	@Override
	protected void onReceiveCancelled(Intent intent) {
		// 本アクティビティでは何もしない
	}
	
	@Override
	protected void onReceiveAuthentication(Intent intent) {
		// 本アクティビティでは何もしない
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the shared static state so nothing from an earlier instance leaks into this one.
		isOpenContentResult = false;
		isSuspend = false;
		mHandler = null;
		mRunnable = null;
		TjetLog.i(TAG, " isOpenContentResult=" + isOpenContentResult + " isSuspend=" + isSuspend
				+ " mHandler=" + mHandler + " mRunnable=" + mRunnable);
	}

	@Override
	protected void onDestroy() {
		TjetLog.i(TAG,  "start mHandler="+mHandler+" mRunnable="+mRunnable);
		if (mHandler != null) {
			// 後処理の削除.
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
			mHandler = null;
		}
		TjetLog.i(TAG,  "end mHandler="+mHandler+" mRunnable="+mRunnable);

		// Releases the sound player created in onResume and clears the reference.
		if (mSound != null) {
			mSound.release();
			mSound = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onIndClose(Intent intent) {
		super.onIndClose(intent);
		// A close indication ends the screen through the same path as the back key.
		onBackPressed();
	}

}
