/*
 * Runnable that sends a broadcast stored earlier through setBroadcastIntent.
 */
package jp.co.selletor.tjetservice.custom.notificator;

import android.content.Context;
import android.content.Intent;

import jp.co.selletor.tjetservice.TjetLog;

public class TjetDelayBroadcastTask implements Runnable  {
	private final String TAG = getClass().getSimpleName();
	Context context = null;
	Intent broadcastIntent = null;

	public void setBroadcastIntent(Context _context, Intent _intent) {
		TjetLog.i(TAG, "setBroadcastIntent broadcastIntent = " + _intent);
        
		this.context = _context;
		this.broadcastIntent = _intent;
	}

	/** 設定されたブロードキャストを送信 */
	public void run()   {
		// setBroadcastIntent must come first; if either value is still null, run only logs an
		// error and sends nothing. Running again resends the same intent.
		if(context != null && broadcastIntent != null) {
			context.sendBroadcast(broadcastIntent);		
			TjetLog.i(TAG, "send broadcast = " + broadcastIntent);
		}else{
			TjetLog.e(TAG, "context is " + context +", broadcastIntent is " + broadcastIntent );
		}
	}

}
