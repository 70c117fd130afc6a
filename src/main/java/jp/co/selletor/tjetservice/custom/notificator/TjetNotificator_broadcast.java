/*
 * Turns transfer events into system broadcasts. Each public method builds an Intent with a fixed
 * action string and extras keyed by sessionId, so listeners can tell sessions apart, then either
 * sends it at once or posts it to a Handler to be sent later. Progress, wait-start and close
 * events are sent synchronously. Completion and authentication events are always delayed, and
 * errors are delayed only when the adapter check reports it attached and the code is not one of
 * three listed values. No state is kept between calls, so the methods can be called in any order;
 * each delayed call creates its own Handler on the calling thread.
 */
package jp.co.selletor.tjetservice.custom.notificator;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.ITjetServiceAccessor;
import jp.co.selletor.tjetservice.custom.Preferences;
import jp.co.selletor.tjetservice.custom.TjetServiceAccessor;

//ブロードキャスト送信
public class TjetNotificator_broadcast {
	
	/**
	 * Publishes NOTIFY_PROGRESS with function 1 while send progress is shown. A null obj is logged
	 * and ends the call with no broadcast. The extras are read from obj at call time, so the
	 * broadcast carries a snapshot: sendBytes 4096 of fileSize 10000 on file 2 of 3 goes out as
	 * transferBytes=4096, fileSize=10000, currentCount=2, totalCount=3.
	 */
	public void sendProgress(Context context, int sessionId, TransferObject obj, long sendBytes, int currentCount, int totalCount) {
		//送信プログレス表示中に呼び出される
		//引数（画像、動画ファイルの各要素）をブロードキャストで通知する。
		TjetLog.i("TjetNotificator_broadcast:sendProgress", "start");
		if (obj == null) {
			TjetLog.e("TjetNotificator_activity:sendProgress", "object is null");
			return;
		}
		
		// receiveProgress uses the same action, so receivers must read the function extra (1 here)
		// to tell sending from receiving.
		Intent intent = new Intent("jp.co.selletor.tjet.intent.action.NOTIFY_PROGRESS");
		intent.putExtra("sessionId", sessionId);	//転送時のID

		intent.putExtra("function", 1);	//送信中
		intent.putExtra("peerDeviceName", obj.getPeerDeviceName()); //通信相手の端末名
		intent.putExtra("URI", obj.getUri().toString()); //送信元のURI
		intent.putExtra("mimeType", obj.getMimeType());//送信ファイルのMime,TYPE
		intent.putExtra("fileSize", obj.getFileSize());//送信しようとするファイルサイズ
		intent.putExtra("transferBytes", sendBytes);//送信済みファイルのサイズ
		intent.putExtra("fileName", obj.getFileName());//送信しようとするファイル名
		
		intent.putExtra("currentCount", currentCount); //現在のファイル個数
		intent.putExtra("totalCount", totalCount); //全体のデータの数

		// The broadcast is sent before the log lines, so the logs below only echo what has already
		// gone out.
		context.sendBroadcast(intent);
		
		TjetLog.i("TjetNotificator_broadcast:sendProgress", "putExtra sessionId=" + sessionId);
        TjetLog.i("TjetNotificator_broadcast:sendProgress", "putExtra function=1");	//1:送信中 2:受信中
        TjetLog.i("TjetNotificator_broadcast:sendProgress", "putExtra peerDeviceName=" + obj.getPeerDeviceName()); //通信相手の端末名
        TjetLog.i("TjetNotificator_broadcast:sendProgress", "putExtra uri=" + obj.getUri().toString()); //送信元のURI
        TjetLog.i("TjetNotificator_broadcast:sendProgress", "putExtra mimeType=" + obj.getMimeType());//送信ファイルのMime,TYPE
        TjetLog.i("TjetNotificator_broadcast:sendProgress", "putExtra fileSize=" + obj.getFileSize());//送信しようとするファイルサイズ
        TjetLog.i("TjetNotificator_broadcast:sendProgress", "putExtra transferBytes=" + sendBytes);//送信済みファイルのサイズ
        TjetLog.i("TjetNotificator_broadcast:sendProgress", "putExtra fileName=" + obj.getFileName());//送信しようとするファイル名
        
        TjetLog.i("TjetNotificator_broadcast:sendProgress", "putExtra currentCount=" + currentCount); //現在のファイル個数
        TjetLog.i("TjetNotificator_broadcast:sendProgress", "putExtra totalCount=" + totalCount); //全体のデータの数

		TjetLog.i("TjetNotificator_broadcast:sendProgress", "end");
	}

	/**
	 * Mirror of sendProgress for the receiving side: same action and extra keys, but function 2,
	 * and URI and fileName describe where the data is being saved. A null obj likewise ends the
	 * call without broadcasting.
	 */
	public void receiveProgress(Context context, int sessionId, TransferObject obj, long recieveBytes, int currentCount, int totalCount) {
		//受信プログレス表示中の受信データをブロードキャストで通知する。
		TjetLog.i("TjetNotificator_broadcast:receiveProgress", "start");
		if (obj == null) {
			TjetLog.e("TjetNotificator_activity:sendProgress", "object is null");
			return;
		}
		
		Intent intent = new Intent("jp.co.selletor.tjet.intent.action.NOTIFY_PROGRESS");
		intent.putExtra("sessionId", sessionId);	//転送時のID

		intent.putExtra("function", 2);	// 受信中
		intent.putExtra("peerDeviceName", obj.getPeerDeviceName()); //通信相手の端末名
		intent.putExtra("URI", obj.getUri().toString()); //受信先のURI
		intent.putExtra("mimeType", obj.getMimeType());//受信したファイルのMime,TYPE
		intent.putExtra("fileSize", obj.getFileSize());//受信しようとするファイルサイズ
		intent.putExtra("transferBytes", recieveBytes);//受信済みファイルのサイズ
		intent.putExtra("fileName", obj.getFileName());//保存ファイル名
		
		intent.putExtra("currentCount", currentCount); //現在のファイル個数
		intent.putExtra("totalCount", totalCount); //全体のデータの数

		context.sendBroadcast(intent);
		
		TjetLog.i("TjetNotificator_broadcast:receiveProgress", "putExtra sessionId=" + sessionId);
        TjetLog.i("TjetNotificator_broadcast:receiveProgress", "putExtra function=2");	//1:送信中 2:受信中
        TjetLog.i("TjetNotificator_broadcast:receiveProgress", "putExtra peerDeviceName=" + obj.getPeerDeviceName()); //通信相手の端末名
        TjetLog.i("TjetNotificator_broadcast:receiveProgress", "putExtra uri=" + obj.getUri().toString()); //受信先のURI
        TjetLog.i("TjetNotificator_broadcast:receiveProgress", "putExtra mimeType=" + obj.getMimeType());//受信したファイルのMime,TYPE
        TjetLog.i("TjetNotificator_broadcast:receiveProgress", "putExtra fileSize=" + obj.getFileSize());//受信しようとするファイルサイズ
        TjetLog.i("TjetNotificator_broadcast:receiveProgress", "putExtra transferBytes=" + recieveBytes);//受信済みファイルのサイズ
        TjetLog.i("TjetNotificator_broadcast:receiveProgress", "putExtra fileName=" + obj.getFileName());//保存ファイル名
        
        TjetLog.i("TjetNotificator_broadcast:receiveProgress", "putExtra currentCount=" + currentCount); //現在のファイル個数
        TjetLog.i("TjetNotificator_broadcast:receiveProgress", "putExtra totalCount=" + totalCount); //全体のデータの数

		TjetLog.i("TjetNotificator_broadcast:receiveProgress", "end");
	}
	
	/**
	 * Publishes NOTIFY_COMPLETED when a send, a receive or a cancelled transfer ends. The caller's
	 * function value is passed through unchanged. totalCount is filled from currentCount, so
	 * ending after 3 items reports currentCount=3 and totalCount=3. It must run on a thread with a
	 * Looper, because new Handler() with no arguments binds to the current thread's Looper and
	 * throws otherwise.
	 */
	public void progressComplete(Context context, int sessionId, int function, TransferObject obj, long sendBytes, int currentCount) {
		//送信、受信、受信中止、送信中止時のプログレス終了時にブロードキャストで通知する。
		TjetLog.i("TjetNotificator_broadcast:progressComplete", "start");
		if (obj == null) {
			TjetLog.e("TjetNotificator_activity:sendProgress", "object is null");
			return;
		}
		
		Intent intent = new Intent("jp.co.selletor.tjet.intent.action.NOTIFY_COMPLETED");
		intent.putExtra("sessionId", sessionId);	//転送時のID

		intent.putExtra("function", function);//送信、受信、受信中止、送信中止の函数
		intent.putExtra("peerDeviceName", obj.getPeerDeviceName()); //通信相手の端末名
		intent.putExtra("URI", obj.getUri().toString()); //URI
		intent.putExtra("mimeType", obj.getMimeType()); //mimetype
		intent.putExtra("fileSize", obj.getFileSize()); //filesize
		intent.putExtra("transferBytes", sendBytes);
		intent.putExtra("fileName", obj.getFileName()); //filename
		
		intent.putExtra("currentCount", currentCount);//現在送信した件数
		intent.putExtra("totalCount", currentCount);

		//0.2s遅延してブロードキャストを送信する
		Handler mHandler = new Handler();
		TjetDelayBroadcastTask task = new TjetDelayBroadcastTask();
		task.setBroadcastIntent(context, intent);
		// The task is given the context and intent and runs on the Handler's thread after 200 ms,
		// so the completion broadcast leaves after this method has already returned and logged.
		mHandler.postDelayed(task, 200);	//TODO:遅延の値、変更すること
		
		TjetLog.i("TjetNotificator_broadcast:progressComplete", "putExtra sessionId=" + sessionId);
        TjetLog.i("TjetNotificator_broadcast:progressComplete", "putExtra function=" + function);
        TjetLog.i("TjetNotificator_broadcast:progressComplete", "putExtra peerDeviceName=" + obj.getPeerDeviceName()); //通信相手の端末名
        TjetLog.i("TjetNotificator_broadcast:progressComplete", "putExtra uri=" + obj.getUri().toString()); //URI
        TjetLog.i("TjetNotificator_broadcast:progressComplete", "putExtra mimeType=" + obj.getMimeType()); //mimetype
        TjetLog.i("TjetNotificator_broadcast:progressComplete", "putExtra fileSize=" + obj.getFileSize()); //filesize
        TjetLog.i("TjetNotificator_broadcast:progressComplete", "putExtra transferBytes=" + sendBytes);
        TjetLog.i("TjetNotificator_broadcast:progressComplete", "putExtra fileName=" + obj.getFileName()); //filename
        
        TjetLog.i("TjetNotificator_broadcast:progressComplete", "putExtra currentCount=" + currentCount);//現在送信した件数

		TjetLog.i("TjetNotificator_broadcast:progressComplete", "end");
	}
	
	/**
	 * Announces, with NOTIFY_WAITSTART, that a transfer is being waited for. Unlike the other
	 * events it carries no file data, only sessionId, function and mode. The mode is read from
	 * Preferences on every call, so a change to the stored mode shows up in the next wait-start
	 * broadcast, which is sent synchronously.
	 */
	public void progressWaitStart(Context context, int sessionId, int function) {
		//Transfer開始の待ち受け
		TjetLog.i("TjetNotificator_broadcast:WaitStart", "start");
		Intent intent = new Intent("jp.co.selletor.tjet.intent.action.NOTIFY_WAITSTART");
		intent.putExtra("sessionId", sessionId);	//転送時のID
		
		intent.putExtra("function", function);//送信、受信、受信中止、送信中止の函数

		
		//モードの指定追加
		Preferences preference = new Preferences();
		int mode = preference.getPreference_INTENTOPT_MODE(context);	//送信、受信、送受信モードの取得。	

		intent.putExtra("mode", mode); //モード

		context.sendBroadcast(intent);

		TjetLog.i("TjetNotificator_broadcast:progressComplete", "putExtra sessionId=" + sessionId);
        TjetLog.i("TjetNotificator_broadcast:progressComplete", "putExtra function=" + function);//待ち受け開始した機能
		
		TjetLog.i("TjetNotificator_broadcast:progressComplete", "end");
	}
	
	/**
	 * Publishes NOTIFY_ERR with function fixed at 0 and the caller's errType. Unlike the progress
	 * methods, a null object does not stop the call. The broadcast still goes out with sessionId,
	 * function and errType, plus the last-received mimeType, fileName and Uri when objlast is
	 * given. object and objlast are checked separately, so either, both or neither file block may
	 * be present.
	 */
	public void transferError(Context context, int sessionId, int errType, TransferObject object, TransferObject objlast) {
		//アプリ側に転送エラーを通知する。
		TjetLog.i("TjetNotificator_broadcast:transferError", "start");
		if (object == null) {
			TjetLog.e("TjetNotificator_activity:sendProgress", "object is null");
		}

		Intent intent = new Intent("jp.co.selletor.tjet.intent.action.NOTIFY_ERR");
		intent.putExtra("sessionId", sessionId);	//転送時のID

		intent.putExtra("function", 0);//エラーは正常に転送できなかった状態
		if (object != null) {
			intent.putExtra("peerDeviceName", object.getPeerDeviceName()); //通信相手の端末名
			intent.putExtra("URI", object.getUri().toString()); //URI
			intent.putExtra("mimeType", object.getMimeType()); //mimetype
			intent.putExtra("fileSize", object.getFileSize()); //filesize
			intent.putExtra("fileName", object.getFileName()); //filename
		}
		
		intent.putExtra("errType", errType); //エラー種類

		if(objlast != null) {
			//最後に受信したファイル情報
			intent.putExtra("lastReceivedMimeType", objlast.getMimeType());
			intent.putExtra("lastReceivedFileName", objlast.getFileName());
			// Stores the getUri() value as returned, whereas the URI extra above stores its
			// toString() form.
			intent.putExtra("lastReceivedUri", objlast.getUri());
		}

		TjetLog.i("TjetNotificator_broadcast:transferError", "putExtra sessionId=" + sessionId);
        TjetLog.i("TjetNotificator_broadcast:transferError", "putExtra function=0");	//0:エラー発生時
		if(object != null) {
	        TjetLog.i("TjetNotificator_broadcast:transferError", "putExtra peerDeviceName=" + object.getPeerDeviceName()); //通信相手の端末名
	        TjetLog.i("TjetNotificator_broadcast:transferError", "putExtra uri=" + object.getUri().toString()); //URI
	        TjetLog.i("TjetNotificator_broadcast:transferError", "putExtra mimeType=" + object.getMimeType()); //mimetype
	        TjetLog.i("TjetNotificator_broadcast:transferError", "putExtra fileSize=" + object.getFileSize()); //filesize
	        TjetLog.i("TjetNotificator_broadcast:transferError", "putExtra fileName=" + object.getFileName()); //filename
		}
        TjetLog.i("TjetNotificator_broadcast:transferError", "putExtra errType=" + errType); //エラー種類

		if(objlast != null) {
			TjetLog.i("TjetNotificator_broadcast:transferError", "putExtra lastReceivemimeType=" + objlast.getMimeType());
			TjetLog.i("TjetNotificator_broadcast:transferError", "putExtra lastReceivefileName=" + objlast.getFileName());
			TjetLog.i("TjetNotificator_broadcast:transferError", "putExtra lastReceiveuri=" + objlast.getUri());
		}

		// These three errType values (258, 261, 515) are broadcast immediately whatever the
		// adapter state. For example, errType 261 skips the adapter check, while errType 100 goes
		// to the else branch.
		if((errType == 258)||
		   (errType == 261)||
		   (errType == 515)){
			//これらのエラーは即時に送信する
			TjetLog.i("TjetNotificator_broadcast:transferError", "synchronous broadcast");
			context.sendBroadcast(intent);
		} else {
			//USBアダプタが外されている場合は即時、接続されている場合は遅延して送信する
			ITjetServiceAccessor tjetService_SP = new TjetServiceAccessor();
			// A new accessor is created for each error, and its answer picks between sending now
			// and the 200 ms delayed path. With the adapter attached, the error reaches listeners
			// only after this method returns.
			boolean ret_usb = tjetService_SP.isTransferJetAdapterAttached(context);
			if(!ret_usb) {
				TjetLog.i("TjetNotificator_broadcast:transferError", "synchronous broadcast(USB removed)");
				context.sendBroadcast(intent);
			} else {
				TjetLog.i("TjetNotificator_broadcast:transferError", "asynchronous broadcast(USB attached)");
				Handler mHandler = new Handler();
				TjetDelayBroadcastTask task = new TjetDelayBroadcastTask();
				task.setBroadcastIntent(context, intent);
				mHandler.postDelayed(task, 200);	//TODO:遅延の値、変更すること
			}
		}

		TjetLog.i("TjetNotificator_broadcast:transferError", "end");
	}
	
	/**
	 * Sends IND_CLOSE synchronously with only sessionId. No TransferObject is read, so unlike the
	 * progress methods there is no null case to handle.
	 */
	public void disMiss(Context context, int sessionId) {
		TjetLog.i("TjetNotificator_broadcast:disMiss", "start");
		
		Intent intent = new Intent("jp.co.selletor.tjet.intent.action.IND_CLOSE");	//閉じるためのブロードキャスト送信
		intent.putExtra("sessionId", sessionId); //転送時のID

		TjetLog.i("TjetNotificator_broadcast:disMiss", "putExtra sessionId=" + sessionId);
		
		context.sendBroadcast(intent);
		
		TjetLog.i("TjetNotificator_broadcast:disMiss", "end");

		
	}
	
	/**
	 * Asks listeners to confirm authentication via AUTH_CHECK with sessionId, function, uuid, peer
	 * name, vendorId and productId. The values are passed through unchecked, so null strings
	 * become null extras. Delivery is posted 500 ms later, longer than the 200 ms used for
	 * completion and errors, and it needs a Looper on the calling thread.
	 */
	public void authNotify(Context context, int sessionId, int function, String check_uuid, String useDeviceName, int vendorId, short product) {
		//認証確認要求時のブロードキャスト通知
		TjetLog.i("TjetNotificator_broadcast:authCheck", "start");
		
		Intent intent = new Intent("jp.co.selletor.tjet.intent.action.AUTH_CHECK");

		intent.putExtra("sessionId", sessionId);	//転送時のID
		
		intent.putExtra("function", function);	// 送信、受信
		intent.putExtra("uuid", check_uuid); //uuid
		intent.putExtra("peerDeviceName", useDeviceName); //通信相手の端末名
		intent.putExtra("vendorId", vendorId); //vendorId
		// product is a short, so productId is stored as a short extra and must be read back as a
		// short.
		intent.putExtra("productId", product); //productId

		//0.5s遅延してブロードキャストを送信する
		Handler mHandler = new Handler();
		TjetDelayBroadcastTask task = new TjetDelayBroadcastTask();
		task.setBroadcastIntent(context, intent);
		mHandler.postDelayed(task, 500);	//TODO:遅延の値、変更すること

		TjetLog.i("TjetNotificator_broadcast:authCheck", "putExtra sessionId=" + sessionId);
		TjetLog.i("TjetNotificator_broadcast:authCheck", "putExtra function=" + function);	// 送信、受信
		TjetLog.i("TjetNotificator_broadcast:authCheck", "putExtra uuid=" + check_uuid); //uuid
		TjetLog.i("TjetNotificator_broadcast:authCheck", "putExtra peerDeviceName=" + useDeviceName); //通信相手の端末名
		TjetLog.i("TjetNotificator_broadcast:authCheck", "putExtra vendorId=" + vendorId); //vendorId
		TjetLog.i("TjetNotificator_broadcast:authCheck", "putExtra productId=" + product); //productId

		TjetLog.i("TjetNotificator_broadcast:authCheck", "end");
	}
	
	/**
	 * Same extras and 500 ms delay as authNotify; only the action differs (AUTH_CHECK_LOCAL), so a
	 * listener chooses which request it handles by the action it registers for.
	 */
	public void authNotifyLocal(Context context, int sessionId, int function, String check_uuid, String useDeviceName, int vendorId, short product) {
		//認証確認要求時のブロードキャスト通知
		TjetLog.i("TjetNotificator_broadcast:authCheckLocal", "start");
		
		Intent intent = new Intent("jp.co.selletor.tjet.intent.action.AUTH_CHECK_LOCAL");

		intent.putExtra("sessionId", sessionId);	//転送時のID
		
		intent.putExtra("function", function);	// 送信、受信
		intent.putExtra("uuid", check_uuid); //uuid
		intent.putExtra("peerDeviceName", useDeviceName); //通信相手の端末名
		intent.putExtra("vendorId", vendorId); //vendorId
		intent.putExtra("productId", product); //productId

		Handler mHandler = new Handler();
		TjetDelayBroadcastTask task = new TjetDelayBroadcastTask();
		task.setBroadcastIntent(context, intent);
		mHandler.postDelayed(task, 500);	//TODO:遅延の値、変更すること

		TjetLog.i("TjetNotificator_broadcast:authCheck", "putExtra sessionId=" + sessionId);
		TjetLog.i("TjetNotificator_broadcast:authCheck", "putExtra function=" + function);	// 送信、受信
		TjetLog.i("TjetNotificator_broadcast:authCheck", "putExtra uuid=" + check_uuid); //uuid
		TjetLog.i("TjetNotificator_broadcast:authCheck", "putExtra peerDeviceName=" + useDeviceName); //通信相手の端末名
		TjetLog.i("TjetNotificator_broadcast:authCheck", "putExtra vendorId=" + vendorId); //vendorId
		TjetLog.i("TjetNotificator_broadcast:authCheck", "putExtra productId=" + product); //productId

		TjetLog.i("TjetNotificator_broadcast:authCheck", "end");
	}


};
