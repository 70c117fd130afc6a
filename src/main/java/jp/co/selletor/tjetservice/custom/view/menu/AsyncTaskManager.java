/*
 * Runs queued work items one at a time on AsyncTask workers from a process-wide singleton. Each
 * item goes to the single registered listener, and each finished item is reported back on the UI
 * thread. request adds an item and starts a worker only when none is running. The worker drains
 * the request queue newest-first, drops any items queued for cancel, and leaves the task list once
 * the queue is empty, so the next request starts a new worker. LOCK_EXECUTE guards the task list
 * across that hand-off, and LOCK_LISTENER guards every listener call against the listener being
 * replaced; a throwable in the worker is posted to a handler that logs it and returns to the top
 * menu.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import jp.co.selletor.tjetservice.TjetLog;

public class AsyncTaskManager {

	private static final String TAG = AsyncTaskManager.class.getSimpleName();

	/**
	 * Pause in milliseconds between two items on the worker thread.
	 */
	private static final long BACKGROUND_INTERVAL = 100;

	private final static AsyncTaskManager INSTANCE = new AsyncTaskManager();

	private BlockingDeque<AsyncTaskEventItem> queueRequest;

	/**
	 * Items to drop from queueRequest; the worker applies these before it processes each item.
	 */
	private BlockingDeque<AsyncTaskEventItem> queueCancel;

	private List<AsyncTask<Void, AsyncTaskEventItem, Void>> tasks;

	private Object LOCK_EXECUTE = new Object();

	private Object LOCK_LISTENER = new Object();


	private AsyncTaskManager() {

		this.queueRequest = new LinkedBlockingDeque<AsyncTaskEventItem>();
		this.queueCancel  = new LinkedBlockingDeque<AsyncTaskEventItem>();
		this.tasks      = new ArrayList<AsyncTask<Void, AsyncTaskEventItem, Void>>();
	}

	public static void request(final AsyncTaskEventItem param) {
		INSTANCE.push(param);
	}

	public static void cancel() {
		INSTANCE.cancelAllTask();
	}

	public static void cancel(final AsyncTaskEventItem param) {
		INSTANCE.remove(param);
	}

	private void push(final AsyncTaskEventItem param) {

		// The task-list check runs under the same lock as the worker's final poll. An item added
		// here is therefore either taken by the running worker or starts a new one.
		synchronized (LOCK_EXECUTE) {

			this.queueRequest.add(param);

			if (0 == this.tasks.size()) {
				this.execute();
			}
		}
	}

	private void remove(final AsyncTaskEventItem param) {
		this.queueCancel.add(param);
	}


	/**
	 * Cancels with mayInterruptIfRunning false, so a listener call already in progress finishes;
	 * the worker then sees isCancelled and stops after that item.
	 */
	private void cancelAllTask() {

		synchronized (LOCK_EXECUTE) {
			for (final AsyncTask<Void, AsyncTaskEventItem, Void> task : this.tasks) {
				task.cancel(false);
			}

			this.tasks.clear();
			this.queueRequest.clear();
			this.queueCancel.clear();
		}
	}


	private void execute() {

		final AsyncTask<Void, AsyncTaskEventItem, Void> task = new AsyncTask<Void, AsyncTaskEventItem, Void>() {

			// The handler is created while the task is constructed, so it binds to the looper of
			// the thread that called request.
			AsyncTaskExceptionHandler handler = new AsyncTaskExceptionHandler();

			@Override
			protected void onPreExecute() {

				TjetLog.d(TAG, "task initialize [" + this.hashCode() + "]");
				super.onPreExecute();
				
				synchronized (LOCK_LISTENER) {
					if (null != listener) {
						listener.onPreExecute();
					}
				}

			}

			@Override
			protected Void doInBackground(final Void... params) {

				try {

					AsyncTaskEventItem item = null;
					// pollLast takes the most recent request first: requests A, B, C queued in
					// that order are handled C, B, A.
					item = AsyncTaskManager.this.queueRequest.pollLast();

					while (null != item && !this.isCancelled()) {

						// Each cancel is applied to the pending requests once and then dropped, so
						// the cancel queue holds no loader after this pass.
						for(final AsyncTaskEventItem i : AsyncTaskManager.this.queueCancel) {
							AsyncTaskManager.this.queueCancel.remove(i);
							// Only items still in the queue are removed; the item already polled
							// in this pass still runs.
							final boolean f = AsyncTaskManager.this.queueRequest.remove(i);
							if (f) {
								TjetLog.d(TAG, "cancel [" + i.toString() + "]");
							}
						}

						synchronized (LOCK_LISTENER) {
							if (null != listener) {

								// The listener runs on the worker thread while holding
								// LOCK_LISTENER, so setAsyncTaskEventListener blocks until the
								// current item finishes.
								final Object result = listener.onExecute(item);


								item.setResult(result);
							}
						}

						// Delivers the item to onProgressUpdate on the UI thread, where the
						// listener's onUpdate sees the result stored just above.
						this.publishProgress(item);


						synchronized (LOCK_EXECUTE) {
							// When nothing is left, the worker leaves the task list inside the
							// lock that push also uses. The next push then sees an empty list and
							// starts a new worker.
							item = this.isCancelled() ? null : AsyncTaskManager.this.queueRequest.pollLast();
							if (null == item) {
								AsyncTaskManager.this.tasks.remove(this);
							}
						}

						try {
							Thread.sleep(AsyncTaskManager.BACKGROUND_INTERVAL);
						} catch (InterruptedException e) {
						}

					}
				} catch (Throwable t) {
					// The failed worker leaves the task list so that a later request can start a
					// fresh one.
					synchronized (LOCK_EXECUTE) {
						AsyncTaskManager.this.tasks.remove(this);
					}
					final Message msg = new Message();
					msg.obj = t;
					// The message is sent from a new thread, but the handler still processes it on
					// its own looper.
					new Thread(new Runnable() {
						@Override
						public void run() {
							handler.sendMessage(msg);
						}
					}).start();
				}


				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {

				TjetLog.d(TAG, "task terminate [" + this.hashCode() + "]");
				super.onPostExecute(result);

				if (!this.isCancelled()) {

					synchronized (LOCK_LISTENER) {
						if (null != listener) {
							listener.onPostExecute();
						}
					}
				}
			}

			@Override
			protected void onProgressUpdate(final AsyncTaskEventItem... values) {

				final AsyncTaskEventItem item = values[0];

				super.onProgressUpdate(values);

				synchronized (LOCK_LISTENER) {
					if (null != listener) {
						listener.onUpdate(item);
					}
				}
			}

			@Override
			protected void onCancelled() {

				TjetLog.d(TAG, "task cancelled [" + this.hashCode() + "]");
				super.onCancelled();

				synchronized (LOCK_LISTENER) {
					if (null != listener) {
						listener.onCancelled();
					}
				}
			}
		};

		this.tasks.add(task);


		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}



	/**
	 * Unit of work passed to the listener; setResult receives whatever onExecute returned.
	 */
	public interface AsyncTaskEventItem {
		public void setResult(Object result);

	}


	private static class AsyncTaskExceptionHandler extends Handler {

		@Override
		public void handleMessage(final Message msg) {

			String bugInformation = "no message";
			if (msg.obj instanceof Throwable) {
				final Throwable throwable = (Throwable)msg.obj;
				bugInformation = throwable.getMessage();
				((Throwable)msg.obj).printStackTrace();
			}
			
			TjetLog.d(TAG, "ERROR : async task exception [" + bugInformation + "]");


			// After an unexpected throwable the whole flow is abandoned and the app returns to the
			// top menu.
			SendFileUtility.returnTopMenu();
		}
	}


	public interface AsyncTaskEventListener {
		public void onPreExecute();
		public Object onExecute(AsyncTaskEventItem param);
		public void onPostExecute();
		public void onUpdate(AsyncTaskEventItem param);
		public void onCancelled();
	}

	/**
	 * One listener serves the whole process; each call to the setter replaces the previous one.
	 */
	private AsyncTaskEventListener listener;

	public static void setAsyncTaskEventListener(final AsyncTaskEventListener listener) {

		synchronized (INSTANCE.LOCK_LISTENER) {
			INSTANCE.listener = listener;
		}
	}
}
