/*
 * Stands in for the peer phone at the other end of the radio link, and for the event thread
 * of the native libraries android-ctrl and android-obex that brings its answers to the app.
 */
package jp.co.selletor.stubs;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.rules.TemporaryFolder;

import jp.co.selletor.tjetservice.state.C;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.transferjet.jetctrl.JET_event;
import jp.co.selletor.transferjet.jetctrl.JET_eventCbk;
import jp.co.selletor.transferjet.jetctrl.JET_types;
import jp.co.selletor.transferjet.jetctrl.ShadowJET_request;
import jp.co.selletor.transferjet.jetobex.JETOBEX_event;
import jp.co.selletor.transferjet.jetobex.JETOBEX_eventCbk;
import jp.co.selletor.transferjet.jetobex.JETOBEX_objInfo;
import jp.co.selletor.transferjet.jetobex.JETOBEX_types;

/**
 * The other phone. The shadows of JET_request and JETOBEX_request hand it the requests the other
 * side answers; it answers each on its own thread, never from inside the request, and sends the
 * next event only once the app's handler thread has handled the last one.
 * <ul>
 * <li>The app sends (control instance made in mode 2): the peer takes the link, the authentication,
 * the OBEX connect and each object, and writes each object's bytes to {@code peer.inbox} under the
 * object's name.</li>
 * <li>The app waits (mode 0): the peer connects, asks for authentication, makes each GET request of
 * {@code peer.get}, keeping what it is sent in {@code peer.inbox}, pushes each file of
 * {@code peer.push}, then disconnects and releases the link. It comes once, until {@link #reset()}.</li>
 * </ul>
 * Settings, system properties read when the peer is made: {@code peer.inbox} (default
 * target/peer/inbox), {@code peer.push} (no default), {@code peer.get} (comma-separated GET requests,
 * each an object name if it has a dot, such as telecom/pb/0.vcf, else an object type, such as
 * x-obex/capability or x-tol/content_id; no default: without it or pushes the peer never comes while
 * the app waits), {@code peer.name} (default Peer), {@code peer.uid} (16 hex digits),
 * {@code peer.authAccept} (default true) and {@code peer.chunkDelay} (ms the link takes for each
 * chunk the app receives, default 0).
 * <p>
 * Every event leaves through {@link #ctrl}, {@link #app} or {@link #obex}, the place for a setting
 * that fails a step with a result code. A GET from the peer is an OBJINFO_RECEIVED with request
 * RECEIVE_OBJECT offered by {@link #pushNext} before any PUT; the app's answer arrives through
 * {@link #obexSetObjInfo} and {@link #obexSendObjData} and lands in the inbox, or a response
 * refuses it.
 */
public final class Peer {

	private static Peer peer;

	/** Setting peer.fail: the OBEX result the peer ends each object exchange with; any but 0 fails it. */
	private final int fail = Integer.parseInt(System.getProperty("peer.fail", "0"));
	private final File inbox = new File(System.getProperty("peer.inbox", "target/peer/inbox"));
	private final String push = System.getProperty("peer.push");
	private final String get = System.getProperty("peer.get", "");
	private final String name = System.getProperty("peer.name", "Peer");
	private final byte[] uid = hex(System.getProperty("peer.uid", "0123456789abcdef"));
	private final boolean authAccept = Boolean.parseBoolean(System.getProperty("peer.authAccept", "true"));
	private final long chunkDelay = Long.getLong("peer.chunkDelay", 0);

	private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	private final Thread thread = new Thread(this::run, "Peer");

	// Touched on the peer thread only.
	private JET_eventCbk appCbk;
	private JET_eventCbk ctrlCbk;
	private JETOBEX_eventCbk obexCbk;
	private byte[] ownDevInfo;
	private final Map<Byte, byte[]> servParams = new HashMap<Byte, byte[]>();
	private boolean appSends;
	private boolean linked;
	private boolean serviceOn;
	private boolean pushed;
	private byte srm;
	private final Deque<File> toPush = new ArrayDeque<File>();
	private final Deque<String> toGet = new ArrayDeque<String>();
	private String getting;
	private OutputStream out;
	private InputStream in;
	private long left;
	private boolean disconnecting;

	/** The one peer; made with the settings of the moment on first use. */
	public static synchronized Peer get() {
		if (peer == null) {
			peer = new Peer();
			peer.thread.setDaemon(true);
			peer.thread.start();
		}
		return peer;
	}

	/** Drops the peer; the next request makes a new one, with the settings of that moment. */
	public static synchronized void reset() {
		if (peer != null) {
			peer.thread.interrupt();
			peer = null;
		}
	}

	/**
	 * For a test, a temporary folder that also holds a fresh peer's own inbox and push folders
	 * (settings peer.inbox and peer.push); after the test every peer setting is cleared and the peer dropped.
	 */
	public static final class Folders extends TemporaryFolder {
		public File inbox;
		public File push;

		@Override
		protected void before() throws Throwable {
			super.before();
			inbox = newFolder("inbox");
			push = newFolder("push");
			System.setProperty("peer.inbox", inbox.getPath());
			System.setProperty("peer.push", push.getPath());
			reset();
		}

		@Override
		protected void after() {
			System.getProperties().stringPropertyNames().stream().filter(n -> n.startsWith("peer.")).forEach(System::clearProperty);
			reset();
			super.after();
		}
	}

	private void run() {
		try {
			while (true) {
				queue.take().run();
			}
		} catch (InterruptedException e) {
			// reset()
		}
	}

	/** Runs a step on the peer thread; the request returns 0 at once. */
	private int later(Runnable step) {
		queue.add(step);
		return 0;
	}

	// ---- requests of JET_request

	public int appCreateInst(byte[] devInfo, JET_eventCbk cbk) {
		return later(() -> {
			appCbk = cbk;
			ownDevInfo = devInfo;
		});
	}

	public int appAddServParam(byte servID, byte[] param) {
		return later(() -> servParams.put(servID, param));
	}

	public int ctrlCreateInst(byte mode, byte[] devInfo, JET_eventCbk cbk) {
		return later(() -> {
			ctrlCbk = cbk;
			ownDevInfo = devInfo;
			appSends = mode != 0;
			File[] files = (push == null) ? null : new File(push).listFiles(File::isFile);
			if (!appSends && !pushed && (files != null && files.length > 0 || !get.isEmpty())) {
				if (files != null) {
					Arrays.sort(files);
					toPush.addAll(Arrays.asList(files));
				}
				if (!get.isEmpty()) {
					toGet.addAll(Arrays.asList(get.split(",")));
				}
				pushed = true;
				link(JET_event.JET_LOW_PRIORITY);
			}
		});
	}

	public int ctrlRemoveInst() {
		return later(() -> {
			ctrlCbk = null;
			linked = false;
		});
	}

	public int appStartService(byte servID) {
		return later(() -> {
			if (!linked) {
				link(JET_event.JET_HIGH_PRIORITY);
			} else {
				startService(servID);
			}
		});
	}

	public int ctrlDevAuth(byte result) {
		return later(() -> {
			if (result != 0 || !authAccept) {
				ctrl(JET_event.JET_CBK_SUBTYPE_EVT_AUTH_COMP, (result != 0) ? JET_types.JET_AUTH_IN_OWN_SIDE_FAILURE : JET_types.JET_AUTH_IN_PEER_FAILURE, null); // refused by the app, by the peer
				if (!appSends) {
					unlink(JET_event.JET_ORIGIN_BY_PEER); // the pushing peer gives up the link
				}
			} else {
				ctrl(JET_event.JET_CBK_SUBTYPE_EVT_AUTH_COMP, 0, null);
				if (appSends) {
					startService(C.SERVICEID_OBEXCLIENT);
				} else {
					app(JET_event.JET_CBK_SUBTYPE_EVT_WAIT_START_AS_LOW, 0, servParams.get(IJetCtrlRequest.JET_START_SERVICE_LOW));
				}
			}
		});
	}

	public int ctrlSelectServ() {
		return later(() -> startService(C.SERVICEID_OBEXCLIENT));
	}

	public int release() {
		return later(() -> unlink(JET_event.JET_ORIGIN_BY_INTENT));
	}

	public int appStopService() {
		return later(() -> {
			if (serviceOn) {
				serviceOn = false;
				app(JET_event.JET_CBK_SUBTYPE_EVT_SERVICE_STOP, 0, null);
			}
		});
	}

	// ---- requests of JETOBEX_request

	public int obexStart(byte srmParam, JETOBEX_eventCbk cbk) {
		return later(() -> {
			obexCbk = cbk;
			srm = srmParam;
			if (!appSends) {
				obex(JETOBEX_event.JETOBEX_EVENT_CONNECT_RECEIVED, 0, null);
			}
		});
	}

	public int obexConnect() {
		return later(this::connected);
	}

	public int obexAccept() {
		return later(() -> {
			connected();
			pushNext();
		});
	}

	public int obexSetObjInfo(byte[] objInfo) {
		return later(() -> {
			JETOBEX_objInfo info = new JETOBEX_objInfo(objInfo);
			try {
				inbox.mkdirs();
				String got = (info.getName() != null) ? info.getName() : getting; // a content id has no name
				out = new FileOutputStream(new File(inbox, new File(got).getName()));
				left = info.getSize();
				obex(JETOBEX_event.JETOBEX_EVENT_SET_OBJINFO_COMPLETED, 0, objInfo);
			} catch (IOException e) {
				obex(JETOBEX_event.JETOBEX_EVENT_SET_OBJINFO_COMPLETED, JETOBEX_types.JETOBEX_ERR_SYSTEM, objInfo);
			}
		});
	}

	public int obexSendObjData(int len, byte[] data) {
		return later(() -> {
			try {
				out.write(data, 0, len);
				left -= len;
				obex(JETOBEX_event.JETOBEX_EVENT_SEND_COMPLETED, 0, len, data);
				if (left <= 0) {
					out.close();
					obex(JETOBEX_event.JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED, 0, null);
					if (getting != null) {
						getting = null;
						pushNext();
					}
				}
			} catch (IOException e) {
				obex(JETOBEX_event.JETOBEX_EVENT_SEND_COMPLETED, JETOBEX_types.JETOBEX_ERR_SYSTEM, len, data);
			}
		});
	}

	public int obexReceiveObjData(int len, byte[] data) {
		return later(() -> {
			try {
				Thread.sleep(chunkDelay);
				int n = in.readNBytes(data, 0, len);
				left -= n;
				obex(JETOBEX_event.JETOBEX_EVENT_RECEIVE_COMPLETED, 0, n, data);
				if (left <= 0) {
					in.close();
					obex(JETOBEX_event.JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED, 0, null);
					pushNext();
				}
			} catch (IOException e) {
				obex(JETOBEX_event.JETOBEX_EVENT_RECEIVE_COMPLETED, JETOBEX_types.JETOBEX_ERR_SYSTEM, 0, data);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt(); // reset()
			}
		});
	}

	public int obexDisconnect() {
		return later(() -> obex(JETOBEX_event.JETOBEX_EVENT_DISCONNECT_COMPLETED, 0, null));
	}

	public int obexResponse(byte opCode) {
		return later(() -> {
			if (disconnecting && opCode == JETOBEX_types.JETOBEX_RESP_SUCCESS) {
				disconnecting = false;
				obex(JETOBEX_event.JETOBEX_EVENT_DISCONNECT_COMPLETED, 0, null);
				unlink(JET_event.JET_ORIGIN_BY_PEER);
			} else if (getting != null) { // the GET is refused
				getting = null;
				pushNext();
			}
		});
	}

	// ---- the peer's steps

	private void link(byte priority) {
		linked = true;
		ctrl(JET_event.JET_CBK_SUBTYPE_EVT_CONNECT, 0, new byte[] { priority, 1 });
		byte[] auth = Arrays.copyOf(uid, 8 + 520);
		System.arraycopy(ShadowJET_request.devInfo(ownDevInfo, name), 0, auth, 8, 520);
		ctrl(JET_event.JET_CBK_SUBTYPE_EVT_AUTH_START, 0, auth);
	}

	private void unlink(byte origin) {
		if (linked) {
			linked = false;
			ctrl(JET_event.JET_CBK_SUBTYPE_EVT_RELEASE, 0, new byte[] { origin, (byte) (serviceOn ? 1 : 0) });
			if (serviceOn) {
				app(JET_event.JET_CBK_SUBTYPE_EVT_WAIT_STOP, 0, null);
			}
		}
	}

	private void startService(byte servID) {
		serviceOn = true;
		app(JET_event.JET_CBK_SUBTYPE_EVT_SERVICE_START, 0, servParams.get(servID));
	}

	private void connected() {
		obex(JETOBEX_event.JETOBEX_EVENT_CONNECT_COMPLETED, 0, new byte[] { (byte) 0xFF, (byte) 0xFF, 0, srm });
	}

	/** Makes the next GET request, else offers the next file of the push folder, else disconnects. */
	private void pushNext() {
		getting = toGet.poll();
		if (getting != null) {
			JETOBEX_objInfo info = new JETOBEX_objInfo();
			info.setRequest(JETOBEX_objInfo.RECEIVE_OBJECT);
			if (getting.contains(".")) {
				info.setName(getting);
			} else {
				info.setType(getting);
			}
			obex(JETOBEX_event.JETOBEX_EVENT_OBJINFO_RECEIVED, 0, info.createObjInfoBuf());
			return;
		}
		File file = toPush.poll();
		if (file == null) {
			disconnecting = true;
			obex(JETOBEX_event.JETOBEX_EVENT_DISCONNECT_RECEIVED, 0, null);
			return;
		}
		JETOBEX_objInfo info = new JETOBEX_objInfo();
		info.setRequest(JETOBEX_objInfo.SEND_OBJECT);
		info.setSize(file.length());
		info.setName(file.getName());
		String type = URLConnection.guessContentTypeFromName(file.getName());
		info.setType(type == null ? "application/octet-stream" : type);
		try {
			in = new FileInputStream(file);
			left = file.length();
			obex(JETOBEX_event.JETOBEX_EVENT_OBJINFO_RECEIVED, 0, info.createObjInfoBuf());
		} catch (IOException e) {
			pushNext();
		}
	}

	// ---- events

	private void ctrl(byte code, int result, byte[] data) {
		ctrlCbk.cbkFunc(ShadowJET_request.event(JET_event.JET_CBK_CAT_CTRL_INST, code, (byte) result, data));
		drain("JetCtrlHandlerThread");
	}

	private void app(byte code, int result, byte[] data) {
		appCbk.cbkFunc(ShadowJET_request.event(JET_event.JET_CBK_CAT_APP_INST, code, (byte) result, data));
		drain("JetCtrlHandlerThread");
	}

	private void obex(byte type, int result, byte[] data) {
		obex(type, result, (data == null) ? 0 : data.length, data);
	}

	private void obex(byte type, int result, int length, byte[] data) {
		if (type == JETOBEX_event.JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED && result == 0) {
			result = fail;
		}
		obexCbk.cbkFunc(new JETOBEX_event(type, (byte) result, length, 0, data));
		drain("JetObexHandlerThread");
	}

	/** Waits until the app's handler thread of that name has handled everything posted to it. */
	private static void drain(String threadName) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof HandlerThread && t.isAlive() && threadName.equals(t.getName())) {
				Looper looper = ((HandlerThread) t).getLooper();
				CountDownLatch done = new CountDownLatch(1);
				if (looper != null && new Handler(looper).post(done::countDown)) {
					// The app may quit that looper meanwhile, dropping what is queued on it.
					try {
						while (!done.await(10, TimeUnit.MILLISECONDS) && t.isAlive()) {
						}
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8 && 2 * i + 2 <= s.length(); i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
