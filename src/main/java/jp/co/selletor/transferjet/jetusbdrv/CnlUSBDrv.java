package jp.co.selletor.transferjet.jetusbdrv;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CnlUSBDrv {

	private static final String TAG = "CnlUSBDrv";

	private static final int TJET_USB_ADAPTOR_VID = 0x0930;		/* Vendor ID */
	private static final int TJET_USB_ADAPTOR_DS_PID = 0x0A0C;	/* Product ID */
	private static final int TJET_USB_ADAPTOR_SS_PID = 0x0A0E;	/* Product ID */
	private static final int JET_USB_ADAPTOR_VID     = 0x0930;
	private static final int JET_USB_ADAPTOR_PID     = 0x1048;
	private static final int TJET_MICRO_USB_ADAPTOR_DS_PID = 0x0A0D; /* Product ID */
	private static final int TJET_MICRO_USB_ADAPTOR_SS_PID = 0x0A0F; /* Product ID */

	/**
	 *  Valid Vendor ID and Product ID
	 */
	private static final int[][] DEFAULT_ID = {
		{JET_USB_ADAPTOR_VID,JET_USB_ADAPTOR_PID},
		{TJET_USB_ADAPTOR_VID,TJET_USB_ADAPTOR_DS_PID},
		{TJET_USB_ADAPTOR_VID,TJET_USB_ADAPTOR_SS_PID},
		{TJET_USB_ADAPTOR_VID,TJET_MICRO_USB_ADAPTOR_DS_PID},
		{TJET_USB_ADAPTOR_VID,TJET_MICRO_USB_ADAPTOR_SS_PID}
	};

    /**
	 * USB TimeOut definition
	 */
	private static final int CTRL_TIMEOUT			= 3000; // 3sec
	private static final int BULK_TIMEOUT			= 0;    // blocking
	private static final int WAIT_TIMEOUT			= 1000; // 1sec

	/**
	 * Size definition
	 */
	private static final int BULK_LIMIT 			= 16384;
	private static final int CTRL_BUFSIZE			= 64;
	private static final int INTR_BUFSIZE 			= 64;

	/**
	 * Queue capacity
	 */
	private static final int TX_QUEUE_CAP			= 5;
	private static final int RX_QUEUE_CAP			= 5;
	private static final int EVENT_QUEUE_CAP		= 7;
	private static final int THREAD_QUEUE_CAP       = 2;

	/**
	 * Role definition
	 */
	private static final int ROLE_NONE 				= 0;
	private static final int ROLE_SEARCH 			= 1;
	private static final int ROLE_INITIATOR 		= 2;
	private static final int ROLE_RESPONDER 		= 3;

	/**
	 * State definition
	 */
	private static final int STATE_NOT_READY 		= 0;
	private static final int STATE_AVAILABLE 		= 1;
	private static final int STATE_IN_USE 			= 2;
	private static final int STATE_CLOSING			= 3;

	private static final int CURRENT_NONE       = 0;
	private static final int CURRENT_CONNECT    = 1;
	private static final int CURRENT_ACCEPT     = 2;

	/**
	 * Debug(for Tester) definition
	 */
	private final static boolean FOR_TESTER = false;		/* default setting. */

	/**
	 * Members
	 */
	private UsbManager mgr;				// USB manager

	private UsbDevice dev;				// Detected device
	private UsbInterface intf;			// CNL interface
	private UsbDeviceConnection connection;	// USB connection
	private UsbEndpoint epIntIn;		// Interrupt In endpoint
	private UsbEndpoint epBulkOut;		// BULK Out endpoint
	private UsbEndpoint epBulkIn;		// BULK In endpoint
	private UsbRequest urbIntIn;		// Interrupt In URB

	private int[][] validIds;

	private int ctrlState;				// Control state
	private int adptState;				// Adapter state

	private ArrayBlockingQueue<CnlDataReq> txQueue;		// Data TX queue
	private ArrayBlockingQueue<CnlDataReq> rx0Queue;	// Data RX Profile0 queue
	private ArrayBlockingQueue<CnlDataReq> rx1Queue;	// Data RX Profile1 queue
	private ArrayBlockingQueue<CnlEvt> eventQueueCtrl;	// Event queue for CTRL
	private ArrayBlockingQueue<CnlEvt> eventQueueAdpt;	// Event queue for ADPT
	private ArrayBlockingQueue<CnlDataReq> txThreadQueue;
	private ArrayBlockingQueue<CnlDataReq> rxThreadQueue;

	private Object stateLock;
	private Object ctrlLock;
	private Object eventLock;
	private Object txLock;
	private Object rxLock;
	private Object waitConnectLock; // lock object for adjust order of event and ConnectInd

	private byte[] ctrlBuf;
	private byte[] intrBuf;
	private byte[] tuid;
	private byte[] rxHeaderBuf;
	private byte[] rxLocalBuf;
	private byte[] txHeaderBuf;
	private byte[] txLocalBuf;

	private RxCache rxCache;
	private CnlDataReq currTxReq;

	private boolean needDisableComp;
	private boolean isConnected;
	private boolean deviceRemoved;

	private CompThread compThread;
	private TxThread txThread;
	private RxThread rxThread;
	private CnlDataReq rxHeaderReq;
	private CnlDataReq termReq;

	boolean waitingConnectInd;
	CnlEvt pendingConnectIndEvt; // event for saving temporary

	Semaphore waitErrorDetailSem; // wait semaphore for error detail
	int errorDetail; // error detail

	Semaphore waitCtrlCompSem; // Completion of control transfer notified semaphore

	int currentRequest;
	int role;

	/*
	 *  Class initializer
	 *  Load native library
	 */
	static {
		// Needed by native_reset_device and native_clear_halt. A missing library fails class
		// initialization.
		System.loadLibrary("android-localusblib");
	}

	/**
	 * Constructor
	 * @param usbMgr			UsbManager
	 * @param ids				valid IDs(identifiers of VendorID and ProductID)
	 */
	public CnlUSBDrv(UsbManager usbMgr, int[][] ids) {

		/* Initialize members */
		mgr = null;

		dev = null;
		intf = null;
		connection = null;
		epIntIn = null;
		epBulkOut = null;
		epBulkIn = null;
		urbIntIn = null;

		validIds = null;

		ctrlState = STATE_NOT_READY;
		adptState = STATE_NOT_READY;

		txQueue = null;
		rx0Queue = null;
		rx1Queue = null;
		eventQueueCtrl = null;
		eventQueueAdpt = null;

		txThreadQueue = null;
		rxThreadQueue = null;

		stateLock = null;
		ctrlLock = null;
		eventLock = null;
		txLock = null;
		rxLock = null;
		waitConnectLock = null;

		ctrlBuf = null;
		intrBuf = null;
		tuid = null;
		rxHeaderBuf = null;
		rxLocalBuf = null;
		txHeaderBuf = null;
		txLocalBuf = null;

		rxCache = null;
		needDisableComp = false;
		isConnected = false;
		deviceRemoved = false;

		compThread = null;
		txThread = null;
		rxThread = null;
		rxHeaderReq = null;
		termReq = null;

		waitingConnectInd = false;
		pendingConnectIndEvt = null;

		waitErrorDetailSem = null;
		errorDetail = 0;

		waitCtrlCompSem = null;

		currentRequest = CURRENT_NONE;
		role = ROLE_NONE;

		mgr = usbMgr;

		stateLock = new Object();

		/* setup valid ID array*/
		validIds = new int[ids.length][2];
		// A row with fewer than two values becomes {0, 0} instead of being dropped.
		for(int i=0; i<ids.length; i++) {
			if(ids[i].length<2) {
				validIds[i][0] = 0;
				validIds[i][1] = 0;
			}
			else {
				validIds[i][0] = ids[i][0];
				validIds[i][1] = ids[i][1];
			}
			CnlLog.i(TAG, "registered valid IDs VID="+validIds[i][0]+",PID="+validIds[i][1]);
		}
	}

	/**
	 * Constructor(use default IDs)
	 * @param usbMgr			UsbManager
	 */
	public CnlUSBDrv(UsbManager usbMgr) {
		this(usbMgr, DEFAULT_ID);
	}

	/**
	 * Destructor
	 */
	@Override
	protected void finalize() {
		releaseResources();
		stateLock = null;
		mgr = null;
	}

    /**
     * get min value.
     * @param x a value
     * @param y a value
     * @return min value
     */
    private int MIN(int x, int y) {
        return (x<=y)? x : y;
    }

	/**
	 * Setup driver internal resources
	 */
	private void setupResources() {
		ctrlBuf = new byte[CTRL_BUFSIZE];
		intrBuf = new byte[INTR_BUFSIZE];
		tuid = new byte[8];
		rxHeaderBuf = new byte[13];
		rxLocalBuf = new byte[BULK_LIMIT];
		txHeaderBuf = new byte[13];
		txLocalBuf = new byte[BULK_LIMIT];
		rxCache = new RxCache();
		ctrlLock = new Object();
		eventLock = new Object();
		txLock = new Object();
		rxLock = new Object();
		waitConnectLock = new Object();
		waitErrorDetailSem = new Semaphore(0);
		waitCtrlCompSem = new Semaphore(0);

		Arrays.fill(ctrlBuf, (byte)0x00);
		Arrays.fill(intrBuf, (byte)0x00);
		Arrays.fill(tuid, (byte)0x00);
		Arrays.fill(rxHeaderBuf, (byte)0x00);
		Arrays.fill(txHeaderBuf, (byte)0x00);
	}

	/*
	 * Release driver internal resources
	 */
	private void releaseResources() {
		ctrlBuf = null;
		intrBuf = null;
		tuid = null;
		rxHeaderBuf = null;
		rxLocalBuf = null;
		txHeaderBuf = null;
		txLocalBuf = null;
		rxCache = null;
		ctrlLock = null;
		eventLock = null;
		txLock = null;
		rxLock = null;
		waitConnectLock = null;
		waitErrorDetailSem = null;
		waitCtrlCompSem = null;
	}

	/**
	 * Detect the TJet USB Adaptor
	 * @return true is found or false
	 */
	private boolean detectDevice() {

		// The first listed device with a registered VID/PID wins. If permission for it is missing,
		// the search ends with false without checking other devices. The device's last interface
		// is used.
		boolean result = false;
		HashMap<String,UsbDevice> devlist = mgr.getDeviceList();
		Iterator<UsbDevice> iter = devlist.values().iterator();

		while ( iter.hasNext() ) {

			final UsbDevice udev = iter.next();
			final int vid = udev.getVendorId();
			final int pid = udev.getProductId();
			boolean found = false;
			CnlLog.i(TAG, "Check : Device["+udev.toString()+"],VID["+vid+"],PID["+pid+"]");

			/* Is it valid device ? */
			for(int i=0; i<validIds.length; i++) {
				if((validIds[i][0]==vid) && (validIds[i][1]==pid)) {
					found = true;
					break;
				}
			}

			if(found) {
				CnlLog.i(TAG, "found TJet USB Adaptor device!!");
				if( mgr.hasPermission(udev) ) {
					dev = udev;
					intf = udev.getInterface(udev.getInterfaceCount()-1);
					result = true;
				}
				else {
					CnlLog.w(TAG, "permission is not granted.");
				}
				return result;
			}
		}

		if(!result) {
			CnlLog.w(TAG, "not found TJet USB Adaptor device");
		}
		return result;
	}

	/**
	 * Set up USB endpoint
	 */
	private void setupEndpoint() {

		for(int i=0; i< intf.getEndpointCount(); i++) {

			final UsbEndpoint ep = intf.getEndpoint(i);

			switch( ep.getType() ) {
				case UsbConstants.USB_ENDPOINT_XFER_BULK:   /* BULK */
					if( ep.getDirection()==UsbConstants.USB_DIR_IN ) {
						CnlLog.i(TAG, "Bulk In endponit found("+ep.toString()+")");
						epBulkIn = ep;
					}
					else {
						CnlLog.i(TAG, "Bulk Out endponit found("+ep.toString()+")");
						epBulkOut = ep;
					}
					break;
				case UsbConstants.USB_ENDPOINT_XFER_INT:    /* INTERRUPT */
					CnlLog.i(TAG, "InterruptIn endponit found("+ep.toString()+")");
					epIntIn = ep;
					break;
				default:    /* CONTROL or ISOCHRONOUS */
					CnlLog.e(TAG, "unsupported endpoint is detected??");
					break;
			}
		}
	}

	/**
	 * Release USB endpoint
	 */
	private void releaseEndpoint() {
		epBulkOut = null;
		epBulkIn = null;
		epIntIn = null;
	}

	/**
	 * Set up USB Request Block(URB)
	 */
	private void setupUrb() {

		urbIntIn = new UsbRequest();    /* Interrupt In */
		urbIntIn.initialize(connection, epIntIn);
	}

	/**
	 * Release URB
	 */
	private void releaseUrb() {

		urbIntIn.close();
		urbIntIn = null;
	}

	/**
	 * Set up data/event queues
	 */
	private void setupQueues() {

		txQueue = new ArrayBlockingQueue<CnlDataReq>(TX_QUEUE_CAP);         /* Data TX */
		rx0Queue = new ArrayBlockingQueue<CnlDataReq>(RX_QUEUE_CAP);        /* Data RX Profile0 */
		rx1Queue = new ArrayBlockingQueue<CnlDataReq>(RX_QUEUE_CAP);        /* Data RX Profile1 */
		eventQueueCtrl = new ArrayBlockingQueue<CnlEvt>(EVENT_QUEUE_CAP);   /* Event queue for CTRL */
		eventQueueAdpt = new ArrayBlockingQueue<CnlEvt>(EVENT_QUEUE_CAP);   /* Event queue for ADPT */

		txThreadQueue = new ArrayBlockingQueue<CnlDataReq>(THREAD_QUEUE_CAP);
		rxThreadQueue = new ArrayBlockingQueue<CnlDataReq>(THREAD_QUEUE_CAP);
	}

	/**
	 * Release data/event queues
	 */
	private void releaseQueues() {

		txQueue.clear();
		rx0Queue.clear();
		rx1Queue.clear();
		eventQueueCtrl.clear();
		eventQueueAdpt.clear();

		txThreadQueue.clear();
		rxThreadQueue.clear();

		txQueue = null;
		rx0Queue = null;
		rx1Queue = null;
		eventQueueCtrl = null;
		eventQueueAdpt = null;

		txThreadQueue = null;
		rxThreadQueue = null;
	}

	/**
	 * Setup device object(URB/Queue/threads)
	 * @return 0 is success or minus value(ERROR)
	 */
	private int setupDevice(){
		// Returns -11 if no usable device is found, -1 if opening or claiming fails, and 0 once
		// the threads run. claimInterface without force fails while another holder has the
		// interface, and the half-open state is then rolled back.
		int result = -1;

		if( !detectDevice() ) {
			CnlLog.w(TAG, "TJet USB Adaptor is not found.");
			result = -11;
		}
		else {
			CnlLog.i(TAG, "TJet USB Adaptor is found, start setup");
			/* Allocate USB */
			connection = mgr.openDevice(dev);

			if(connection==null) {
				CnlLog.e(TAG, "openDevice failed");
			}
			else if( !connection.claimInterface(intf, false) ) {
				CnlLog.e(TAG, "USB Adaptor is already used by another application." );
				connection.close();
				connection = null;
				intf = null;
				dev = null;
			}
			else {
				/* Set up driver object */
				setupResources();
				setupEndpoint();
				setupUrb();
				setupQueues();

				// Threads start only after the URB, queues, buffers and locks exist, since each
				// thread uses them at once.
				compThread = new CompThread();
				compThread.start();

				txThread = new TxThread();
				txThread.setPriority(Thread.MAX_PRIORITY);
				txThread.start();

				rxThread = new RxThread();
				rxThread.setPriority(Thread.MAX_PRIORITY);
				rxThread.start();

				rxHeaderReq = new CnlDataReq();
				termReq = new CnlDataReq();
				result = 0;

			}
		}
		return result;
	}

	/**
	 * Release device object
	 */
	private void releaseDevice() {
		// Worker threads must have stopped first. The interrupt request is closed before the
		// connection it was initialized on.
		compThread = null;
		txThread = null;
		rxThread = null;
		rxHeaderReq = null;
		termReq = null;
		releaseQueues();
		releaseUrb();
		releaseEndpoint();
		releaseResources();
		connection.releaseInterface(intf);
		connection.close();
		intf = null;
		dev = null;
		connection = null;
	}

	/**
	 * Handled USB detached
	 */
	private void deviceRemovedHandler() {
		/* Abort to clean up thread */
		try {
			// termReq makes each worker thread return. join runs only after a successful offer,
			// because a full thread queue means the thread would never see termReq. CompThread has
			// already exited, since deviceRemoved is set only on its way out.
			CnlLog.i(TAG, "--- terminate threads ---");
			if(txThreadQueue.offer(termReq)) {
				txThread.join();
			}
			if(rxThreadQueue.offer(termReq)) {
				rxThread.join();
			}
			compThread.join();
			CnlLog.i(TAG, "--- terminate threads completed ---");
		}
		catch(InterruptedException e) {
			CnlLog.e(TAG, "--- join threads interrupted ---");
		}

		releaseDevice();
		deviceRemoved = false;
	}

	/**
	 * Ready to receive ConnectInd
	 */
	private void readyRecvConnectInd() {
		// Handshake with notifyConnectInd under waitConnectLock. Whichever side comes second
		// delivers the ConnectInd event to eventQueueCtrl, so it is never queued before connect or
		// waitconnect. If that queue is full, the parked event is kept for the next call.
		synchronized(waitConnectLock){   // exclusive with notifyConnectInd
			if(pendingConnectIndEvt!=null) {
				if(!eventQueueCtrl.offer(pendingConnectIndEvt)) {
					CnlLog.e(TAG, "ready recv ConnectInd failed.");
				}
				else {
					pendingConnectIndEvt = null;
				}
			}
			else {
				waitingConnectInd = true;
			}
		}
	}

	/**
	 * Notify ConnectIdn
	 * @param evt
	 */
	private void notifyConnectInd(CnlEvt evt) {
		// With nobody waiting, the event is parked, and a newer ConnectInd replaces an unread
		// parked one. On queue overflow waitingConnectInd stays set.
		synchronized(waitConnectLock){   // exclusive with readyRecvConnectInd
			if(waitingConnectInd) {
				if(!eventQueueCtrl.offer(evt)) {
					CnlLog.e(TAG, "notify ConnectInd fialed.");
				}
				else {
					waitingConnectInd = false;
				}
			}
			else {
				pendingConnectIndEvt = evt;
			}
		}
	}

	/**
	 * Reset ConnectInd
	 */
	private void resetConnectInd() {
		synchronized(waitConnectLock){
			waitingConnectInd = false;
			pendingConnectIndEvt = null;
		}
	}

	/**
	 * Wait until notifyErrorDetail is invoked or timeout
	 * @return error detail or nagative value.
	 */
	private int waitErrorDetail() {
		// Permits accumulate, so a notifyErrorDetail with no waiter makes the next wait return at
		// once with that detail. A timeout is only logged; the stored detail is still returned and
		// reset to 0. Returns -1 only when interrupted. CompThread posts -11 when the device goes
		// away.
		int err;

		try {
			if( !waitErrorDetailSem.tryAcquire(WAIT_TIMEOUT, TimeUnit.MILLISECONDS) ) {
				CnlLog.e(TAG, "wait error detail timeouted!!");
			}
		}
		catch( InterruptedException e ) {
			CnlLog.e(TAG, "waiting ErrorDetail interrupted");
			return -1;
		}
		err = errorDetail;
		errorDetail = 0;

		return err;
	}

	/**
	 * Notify error detail to wait thread
	 * @param error: error detail
	 */
	private void notifyErrorDetail(int error) {
		errorDetail = error;
		waitErrorDetailSem.release();
	}

	/**
	 * Wait until notifyCtrlCompletion is invoked or timeout
	 */
	private void waitCtrlCompletion() {

		// Released by events 128 and 129 and by CompThread when the device goes away. A timeout or
		// interrupt is only logged.
		try {
			if( !waitCtrlCompSem.tryAcquire(WAIT_TIMEOUT, TimeUnit.MILLISECONDS) ) {
				CnlLog.e(TAG, "wait control completion timeouted!!");
			}
		}
		catch( InterruptedException e ) {
			CnlLog.e(TAG, "waiting CtrlCompletion interrupted");
		}
	}

	/**
	 * Notify completion of control request handling to wait thread
	 */
	private void notifyCtrlCompletion() {
		waitCtrlCompSem.release();
	}

	/**
	 * Convert CNL State
	 * Upper nibble is the main state, lower nibble is the sub state;
	 * each is mapped to a bit of the API state.
	 * @param status	status code.
	 * @return			CNL state.
	 */
	private int convertCnlState(byte status) {
        // Example: status 0x72 gives main 7 -> 0x40 and sub 2 -> 0x02, returned as 0x4002. Sub
        // state is mapped only for main 7 and 8. An unknown main gives 0.
        byte main = (byte)((status >> 4) & 0x0F);
        byte sub = (byte)(status & 0x0F);
        int mainState = 0;
        int subState = 0;

        switch ( main ) {
            case 0x01:
                mainState = 0x01;
                break;
            case 0x02:
                mainState = 0x02;
                break;
            case 0x03:
                mainState = 0x04;
                break;
            case 0x04:
                mainState = 0x08;
                break;
            case 0x05:
                mainState = 0x10;
                break;
            case 0x06:
                mainState = 0x20;
                break;
            case 0x07:
                mainState = 0x40;
                switch ( sub ) {
                    case 0x00:
                        subState = 0x01;
                        break;
                    case 0x01:
                        subState = 0x04;
                        break;
                    case 0x02:
                        subState = 0x02;
                        break;
                    default:
                        break;
                }
                break;
            case 0x08:
                mainState = 0x80;
                switch ( sub ) {
                    case 0x00:
                        subState = 0x01;
                        break;
                    case 0x01:
                        subState = 0x04;
                        break;
                    case 0x02:
                        subState = 0x02;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return ((mainState & 0xFF) << 8) | (subState & 0xFF);
	}

	/**
	 * Execute control command
	 * @param cmd
	 * @return 0 is success or minus value(ERROR)
	 */
	private int execCtrlCmd(int cmd) {
		// ctrlBuf carries both the outgoing payload and the reply, so callers fill it before this
		// call and read it after. Only command IDs 0..9 are accepted (-3 otherwise). A negative
		// controlTransfer result gives -7. wIndex is the claimed interface's ID.
		int result = 0;

		/* command check */
		if( (cmd<0) || (9<cmd) ) {
			CnlLog.w(TAG, "Unsupported control command ID["+cmd+"]");
			result = -3;
		}
		else {
			final int bmRequestType = CnlCtrlReq.getRequestType(cmd);
			final int bRequest = CnlCtrlReq.getRequest(cmd);
			final int wValue = CnlCtrlReq.getValue(cmd);
			final int wIndex = intf.getId();
			final int wLength = CnlCtrlReq.getLength(cmd);

			CnlDebug.dumpCtrlRequest(bmRequestType, bRequest, wValue, wIndex, wLength);
			
			synchronized(ctrlLock) {
				int ret = connection.controlTransfer(bmRequestType, bRequest, wValue, wIndex, ctrlBuf, wLength, CTRL_TIMEOUT);
				if( ret<0 ) {
					CnlLog.w(TAG, "controlTransfer failed returns"+ret);
					result = -7;
				}
			}
		}
		return result;
	}

	/**
	 * Fill CNL Header
	 * @param buf Header data buffer
	 * @param req Data request
	 */
	private void fillCnlHeader(byte[] buf, CnlDataReq req) {

		// Builds the 13-byte CNL header: 4-byte signature, control byte, three zero bytes, then a
		// 32-bit little-endian length. Byte 12 is never written here and keeps its zero. Example:
		// length 0x12345 gives bytes 8..11 = 45 23 01 00.
		req.getRequestId();
		final long length = req.getLength();
		final int pid = req.getProfileId();
		final int frag = req.getFragment();
		// Fragment goes in bit 7 and profile ID in the low bits, so fragment 1 with profile 1
		// gives 0x81. postCheckRecvHeader reads back only bit 7 and bit 0.
		final byte ziphdr_control = (byte)((frag << 7) | pid);
		int offset = 0;

		System.arraycopy(TjbcTypes.CNL_SIGNATURE, 0, buf, offset, 4); offset+=4;
		buf[offset++]= ziphdr_control;
		buf[offset++]= (byte)0x00;
		buf[offset++]= (byte)0x00;
		buf[offset++]= (byte)0x00;
		buf[offset++]= (byte)(length  & 0x000000FF);
		buf[offset++]= (byte)((length >> 8 ) & 0x000000FF);
		buf[offset++]= (byte)((length >> 16) & 0x000000FF);
		buf[offset++]= (byte)((length >> 24) & 0x000000FF);

		CnlDebug.dumpCnlDataHeader(buf);
	}

	/**
	 * Abort data transfer
	 * @param ep Endpoint to be aborted
	 * @return 0 is success otherwise returns negative value(error).
	 */
	private int abortDataTransfer(UsbEndpoint ep){
		// Standard request 0x03 (SET_FEATURE) with feature selector 0 (ENDPOINT_HALT), sent to the
		// endpoint address. The endpoint stalls and a pending bulkTransfer on it fails. clearHalt
		// must follow before the endpoint can be used again.
		synchronized(ctrlLock) {
			/* standard request, host to device, recipient endpoint */
			return connection.controlTransfer(UsbConstants.USB_TYPE_STANDARD | UsbConstants.USB_DIR_OUT | 0x02, 0x03, 0x00, ep.getAddress(), null, 0, CTRL_TIMEOUT);
		}
	}

	/**
	 * Reset USB device(kernel) through Native I/F
	 * @return 0 is success otherwise returns negative value(error).
	 */
	private int nativeResetDevice(){
		final int fd = connection.getFileDescriptor();

		synchronized(ctrlLock){
			final int ret = native_reset_device(fd);
			CnlLog.i(TAG, "native_reset_device("+fd+") returns "+ret);
			return ret;
		}
	}

	/**
	 * Clear Halt endpoint through Native I/F
	 * @param ep Endpoint
	 * @return 0 is success otherwise returns negative value(error).
	 */
	private int nativeClearHalt(UsbEndpoint ep){
		final int fd = connection.getFileDescriptor();

		synchronized(ctrlLock){
			final int ret = native_clear_halt(fd, ep.getAddress());
			CnlLog.i(TAG, "native_clear_halt("+fd+","+ep.getAddress()+") returns "+ret);
			return ret;
		}
	}

	/**
	 * Clear halt USB endpoint
	 * @param ep Endpoint
	 * @return always 0
	 */
	private int clearHalt(UsbEndpoint ep){
		nativeClearHalt(ep);
		return 0;
	}

	/**
	 * Handle Data Completion
	 * @param req
	 * @param status
	 */
	private void completeDataRequest(CnlDataReq req, int status) {

		// The event goes to the CTRL queue for id 1 and to the ADPT queue otherwise. On overflow
		// the event is dropped, but the request is still completed. completeCancel runs only if a
		// canceller marked the request 2, which releases the thread blocked in waitCancel. State 3
		// is set last.
		req.setStatus(status);
		CnlEvt event = new CnlEvt(req);

		CnlDebug.dumpCompletedRequest(req);

		ArrayBlockingQueue<CnlEvt> q = (req.getId()==1) ? eventQueueCtrl : eventQueueAdpt;
		if( !q.offer(event) ){
			CnlLog.e(TAG, "event queue overflow data comp!");
		}
		if( req.getState()==2 ) {   /* cancel requested */
			req.completeCancel();
		}
		req.setState(3);    /* completed */
	}

	/**
	 * Cancel data request(server function of "cancel")
	 * @param q				Data queue
	 * @param ep			USB Endpoint
	 * @param lockObj		Lock
	 * @param requestId		Request ID
	 * @return TRUE is success otherwise returns FALSE.
	 */
	private boolean cancelDataRequest(ArrayBlockingQueue<CnlDataReq> q, UsbEndpoint ep, Object lockObj, long requestId) {

		// Cancels the first request in q with requestId. Returns true when found, even if it had
		// already completed. A request never handed to a thread is removed and completed with
		// status 2 at once. An active one (state 1) is marked 2; for bulk OUT its transfer is also
		// halted. The caller then blocks in waitCancel until the worker's completeDataRequest
		// calls completeCancel, and the halt is cleared last.
		boolean result = false;

		Iterator<CnlDataReq> iter = q.iterator();

		/* abort only BULK OUT */
		final boolean abort = (ep==epBulkOut)? true : false;

		while( iter.hasNext() ) {
			final CnlDataReq req = iter.next();
			synchronized(lockObj) {
				if(req.getRequestId()==requestId) {

					CnlLog.i(TAG, "found cancel target---"+req);
					/* if already completed then exit */
					if(req.getState()==3) {
						result = true;
						break;
					}

					/* if not started, cancel immediately */
					if(req.getState()!=1) {
						q.remove(req);
						completeDataRequest(req, 2);
						result = true;
						break;
					}
					/* kick cancellation to TX/RX thread */
					req.setState(2);
				}
				else {
					continue;
				}

				if(abort) {
					abortDataTransfer(ep);
				}
			}

			// Waits outside lockObj because the worker needs that lock in its post-check to
			// complete the request.
			CnlLog.i(TAG, "wait for completion of cancel.");
			req.waitCancel();

			if(abort) {
				clearHalt(ep);
			}
			result = true;
			break;
		}
		if( !result ) {
			CnlLog.w(TAG, "not found cancel request");
		}
		return result;
	}

	/**
	 * Purge all data request(by FW error)
	 * @param q				Data queue
	 * @param lockObj		Lock
	 * @param status		Status code
	 */
	private void purgeDataQueue(ArrayBlockingQueue<CnlDataReq> q, Object lockObj, int status) {

		// Same state rules as cancelDataRequest, applied to every request. Idle ones are completed
		// with status; for active ones it waits until their thread completes them. Requests
		// already in state 3 are skipped.
		Iterator<CnlDataReq> iter = q.iterator();

		while( iter.hasNext() ) {
			final CnlDataReq req = iter.next();
			synchronized(lockObj) {
				/* if already completed then skip */
				if(req.getState()==3) {
					continue;
				}
				/* if not started, cancel immediately */
				if(req.getState()!=1) {
					q.remove(req);
					completeDataRequest(req, status);
					continue;
				}
				/* kick cancellation to TX/RX thread */
				req.setState(2);
			}

			CnlLog.i(TAG, "wait for completion of cancel");
			req.waitCancel();
		}
	}

	/**
	 * Purge all data request
	 * @param status		Status code
	 */
	private void purgeAllDataRequest(int status) {
		purgeDataQueue(txQueue, txLock, status);
		purgeDataQueue(rx0Queue, rxLock, status);
		purgeDataQueue(rx1Queue, rxLock, status);
	}

	/**
	 * Start data transfer(server fuction of senddata)
	 * @param req
	 * @return 0 is success otherwise returns negative value(error).
	 */
	private int syncSend(CnlDataReq req) {
		// Only the head of txQueue is handed to TxThread, and only while the thread queue is
		// empty. Later requests wait in txQueue in state 0. preCheckSendData or postCheckSendData
		// hands them over one at a time as each previous one completes. A full txQueue (5) gives
		// -5. The caller holds txLock.
		int result = 0;

		if(!txQueue.offer(req)) {
			CnlLog.w(TAG, "TX queue is full, return err.");
			result = -5;
		}
		else {
			if((req == txQueue.peek()) && (txThreadQueue.size()==0)) {
				if(!txThreadQueue.offer(req)) {
					CnlLog.e(TAG, "TX Thread Queue is full, return err.");
					txQueue.remove(req);
					result = -5;
				}
				else {
					req.setState(1);
				}
			}
		}

		return result;
	}

	/**
	 * Execute synchronized data send(PHYSICAL PART)
	 * @param len	size for data send
	 * @param buf	data buffer
	 * @return 0 is success otherwise returns negative value(error).
	 */
	private int execSyncSend(int len, byte[] buf) {
		// Sends len bytes of buf in chunks of at most BULK_LIMIT. The first chunk goes from buf
		// itself; later chunks are copied into txLocalBuf first, because bulkTransfer sends from
		// index 0. Example: len 20000 gives 16384 from buf, then 3616 through txLocalBuf. A short
		// or failed chunk stops with -7.
		int result = 0;
		int ret = 0;
		int pos = 0;
		int remain = len;

		do {
			byte[] lbuf;
			final int size = MIN(remain, BULK_LIMIT);

			if(pos==0) {
				lbuf = buf;
			}
			else {
				lbuf = txLocalBuf;
				System.arraycopy(buf, pos, lbuf, 0, size);
			}

			// BULK_TIMEOUT 0 blocks until the transfer ends. releaseReset and cancel unblock it by
			// halting the endpoint with abortDataTransfer.
			ret = connection.bulkTransfer(epBulkOut, lbuf, size, BULK_TIMEOUT);
			if( ret!=size ) {
				CnlLog.w(TAG, "TxThread send bulk body returns "+ret+"(size="+size+")");
				result = -7;
				break;
			}
			pos += ret;
			remain -= ret;
		} while(remain>0);

		return result;
	}

	/**
	 * Execute synchronized send CNL Header
	 * @param req	Data
	 * @return 0 is success otherwise returns negative value(error).
	 */
	private int execSyncSendHeader(CnlDataReq req) {
		fillCnlHeader(txHeaderBuf, req);
		return execSyncSend(13, txHeaderBuf);
	}

	/**
	 * Execute synchronized send BODY
	 * @param req	Data request
	 * @return 0 is success otherwise returns negative value(error).
	 */
	private int execSyncSendBody(CnlDataReq req) {
		return execSyncSend((int)req.getLength(), req.getBuffer());
	}

	/**
	 * Pre check on send data(USB Adaptor status etc)
	 * @param req
	 * @return 0 is success otherwise returns negative value(error).
	 */
	private int preCheckSendData(CnlDataReq req) {

		// On failure the request is completed here (-10 for link down, 2 for cancelled) and the
		// next head is kicked; without that kick the TX chain would stall. Returns 0 only when the
		// send may go ahead.
		synchronized(txLock) {

			int result = 0;

			if( !isConnected ) {
				CnlLog.w(TAG, "send pre-check failed : LINKDOWN");
				result = -10;
			}
			else if( req.getState()!=1 ) {
				CnlLog.w(TAG, "send pre-check failed : CANCELLED");
				result = 2;
			}
			else {
				return 0;
			}

			txQueue.remove(req);
			completeDataRequest(req, result);

			if( txQueue.size()>0 ) {
				if( !txThreadQueue.offer( txQueue.peek() ) ) {
					CnlLog.e(TAG, "kick TxThreadQueue fialed.??");
				}
				txQueue.peek().setState(1);
			}

			return result;
		}
	}

	/**
	 * Post check on send data(USB Adaptor status etc)
	 * @param req		Data request
	 * @param result
	 * @return 0 is success otherwise returns negative value(error).
	 */
	private int postCheckSendData(CnlDataReq req, int result) {

		// Always completes req, with link down or a cancel overriding result. Then hands the next
		// head of txQueue to TxThread.
		synchronized(txLock) {

			int status;

			if( !isConnected ) {
				CnlLog.w(TAG, "send post-check failed : LINKDOWN");
				status = -10;
			}
			else if( req.getState()!=1 ) {
				CnlLog.w(TAG, "send post-check failed : CANCELLED");
				status = 2;
			}
			else {
				status = result;
			}

			txQueue.remove(req);
			completeDataRequest(req, status);

			if( txQueue.size()>0 ) {
				if( !txThreadQueue.offer( txQueue.peek() ) ) {
					CnlLog.e(TAG, "kick TxThreadQueue fialed.??");
				}
				txQueue.peek().setState(1);
			}
			return status;
		}
	}

	/**
	 * Start data receiving(the server function of "recvdata")
	 * @param req
	 * @return 0 is success otherwise returns negative value(error).
	 */
	private int syncRecv(CnlDataReq req) {

		// If a header for this profile is already parsed (rxCache state 2) and no earlier request
		// waits on this profile, the body receive starts now. Otherwise the request waits to be
		// kicked by postCheckRecvHeader or postCheckRecvBody. The caller holds rxLock.
		int result = 0;
		boolean doRecvBody = false;
		final int pid = req.getProfileId();
		final ArrayBlockingQueue<CnlDataReq> q = ( pid==0 )? rx0Queue: rx1Queue;

		/* check rx body is ready */
		if( (rxCache.getState()==2) && (rxCache.getProfileId()==pid) ) {
			if( q.size()==0 ) {
				CnlLog.i(TAG, "body is ready, do receive.");
				doRecvBody = true;
			}
		}

		/* append CnlDataReq into Profile queue */
		if(!q.offer(req)) {
			CnlLog.w(TAG, "RX queue is full, return err.");
			result = -5;
		}
		else {
			/* call RxThread */
			if(doRecvBody) {
				if(!rxThreadQueue.offer(req)) {
					CnlLog.e(TAG, "kick RxThread failed??");
					q.remove(req);
					result = -5;
				}
				else {
					req.setState(1);
				}
			}
		}
		return result;
	}

	/**
	 * Execute synchronized data receive(the physical part)
	 * @param len	size for receive
	 * @param pos	offset for write to buffer
	 * @param buf	data buffer
	 * @return 0 is success otherwise returns negative value(error).
	 */
	private int execSyncRecv(int len, int pos, byte[] buf) {
		// Reads len bytes into buf from offset pos, in chunks of at most BULK_LIMIT. This
		// bulkTransfer overload writes from index 0, so only a chunk starting at offset 0 goes
		// straight into buf. Later chunks land in rxLocalBuf and are copied to pos. Example: len
		// 40000, pos 0 gives chunks of 16384 direct, then 16384 and 7232 through rxLocalBuf. A
		// short or failed chunk stops with -7 and is not retried.
		int result = 0;
		int remain = len;

		// do-while, so a len of 0 still issues one zero-length transfer.
		do {
			byte[] lbuf;
			final int size = MIN(remain, BULK_LIMIT);

			if(pos==0) {
				lbuf = buf;     /* direct receive to buffer */
			}
			else {
				lbuf = rxLocalBuf;  /* indirect received */
			}

			final int ret = connection.bulkTransfer(epBulkIn, lbuf, size, BULK_TIMEOUT);

			if( ret!=size ) {
				CnlLog.w(TAG, "execSyncRecv bulkTransfer returns "+ret+"(size="+size+")");
				result = -7;
				break;
			}

			if(pos>0) {
				System.arraycopy(lbuf, 0, buf, pos, size);
			}

			pos += ret;
			remain -= ret;
		} while(remain>0);

		return result;
	}

	/**
	 * Execute synchronized receive CNL Header
	 * This method work into RxThread
	 * @return 0 is success otherwise returns negative value(error).
	 */
	private int execSyncRecvHeader() {
		return execSyncRecv(13, 0, rxHeaderBuf);
	}

	/**
	 * Execute synchronized receive body
	 * This method work into RxThread
	 * @param req	Data request
	 * @return 0 is success otherwise returns negative value(error).
	 */
	private int execSyncRecvBody(CnlDataReq req) {
		// Receives min(request remaining, header remaining) at offset actLength, so partial
		// receives append. Example: length 1000, actLength 600, hardware remainder 800 puts 400
		// bytes into buffer[600..999].
		final int swRemain = (int)req.getLength() - (int)req.getActLength();
		final int hwRemain = rxCache.getHwRemain();
		final int len = MIN(swRemain, hwRemain);
		return execSyncRecv(len, (int)req.getActLength(), req.getBuffer());
	}

	/**
	 * Pre check before receive header
	 * This method work into RxThread
	 * @return 0 is success otherwise returns negative value(error).
	 */
	private int preCheckRecvHeader() {
		int result = 0;

		synchronized(rxLock) {
			if( !isConnected ) {
				CnlLog.w(TAG, "recv header pre-check failed : LINKDOWN");
				result = -10;
			}
			return result;
		}
	}

	/**
	 * Post chec after receive header(parse header)
	 * This method work into RxThread
	 * @param result
	 * @return 0 is success otherwise returns negative value(error).
	 */
	private int postCheckRecvHeader(int result) {
		byte[] sig = new byte[4];
		byte[] buf = rxHeaderBuf;

		// A failed header read, a signature mismatch (-8) or link down returns without queueing
		// further RX work. Receiving then stays idle until a connect event queues rxHeaderReq
		// again.
		if(result==0) {
			/* parse CNL Header */
			System.arraycopy(buf, 0, sig, 0, sig.length);
			if( !Arrays.equals(sig, TjbcTypes.CNL_SIGNATURE)) {
				CnlLog.e(TAG, "signature mismatch...");
				result = -8;
			}
			else {
				// buf[4] is a signed byte. The shift and mask below keep only bit 7 and bit 0, so
				// sign extension has no effect.
				final int ziphdr_control = (buf[4]);
				final int fragment = (ziphdr_control>>7) & 0x01;
				final int profileId = (ziphdr_control & 0x01);
				// Little-endian length from bytes 8..11. Each byte is masked after its shift to
				// drop sign extension. Example: 00 40 00 00 gives 16384.
				final long datalen = ((buf[8]<<0) & 0x000000FF) | ((buf[9]<<8) & 0x0000FF00) | ((buf[10]<<16) & 0x00FF0000) | ((buf[11]<<24) & 0xFF000000);

				CnlLog.i(TAG, "Parsed header is[len:"+datalen+",pid:"+profileId+"frag:"+fragment+"]");

				synchronized(rxLock) {
					if( !isConnected ) {
						CnlLog.w(TAG, "recv header post-check failed : LINKDOWN");
						result = -10;
					}
					else {
						/* body is waiting for a receive request */
						rxCache.set(2, (int)datalen, fragment, profileId);

						// rxCache now describes the pending body, and postCheckRecvBody counts its
						// hardware remainder down.
						final ArrayBlockingQueue<CnlDataReq> q = (profileId==0)? rx0Queue : rx1Queue;

						/* if rx queue is empty then do nothing */
						if(q.size()==0) {
							CnlLog.i(TAG, "rx request is not ready do nothing..");
						}
						/* kick rx body */
						else {
							CnlLog.i(TAG, "rx request is already queued, start receiveing.");
							final CnlDataReq req = q.peek();
							if(!rxThreadQueue.offer(req)) {
								CnlLog.e(TAG, "kick RxThreadQueue failed??");
								q.remove(req);
								result = -5;

								completeDataRequest(req, result);
							}
							else {
								req.setState(1);
								rxCache.setState(3);    /* receiving body */
							}
						}
						return result;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Pre check before receive body
	 * This method work into RxThread
	 * @param req	Data
	 * @return 0 is success otherwise returns negative value(error).
	 */
	private int preCheckRecvBody(CnlDataReq req) {

		// Mirrors preCheckSendData. A request that may not proceed is completed here, and the next
		// request of its profile is kicked so RX does not stall.
		synchronized(rxLock) {

			int status;

			if( !isConnected ) {
				CnlLog.w(TAG, "recv body pre-check failed : LINKDOWN");
				status = -10;
			}
			else if( req.getState()!=1 ) {
				CnlLog.w(TAG, "recv bofy pre-check failed : CANCELLED");
				status = 2;
			}
			else {
				return 0;
			}

			/* do completed CnlDataReq */
			final int pid = req.getProfileId();
			final ArrayBlockingQueue<CnlDataReq> q = (pid==0)? rx0Queue : rx1Queue;
			q.remove(req);
			completeDataRequest(req, status);

			/* kick next queued request to RxThread */
			if(q.size()>0) {
				final CnlDataReq queuedReq = q.peek();
				if(!rxThreadQueue.offer(queuedReq)) {
					CnlLog.e(TAG, "kick RxThreadQueue fialed.??");
				}
				queuedReq.setState(1);
			}
			return status;
		}
	}

	/**
	 * Post check after recive BODY
	 * This method work into RxThread
	 * @param req2
	 * @param result
	 * @return 0 is success otherwise returns negative value(error).
	 */
	private int postCheckRecvBody(CnlDataReq req2, int result) {
		boolean needComp = false;
		boolean needRecvHeader = false;

		synchronized(rxLock) {

			final int swRemain = (int)req2.getLength() - (int)req2.getActLength();
			final int hwRemain = rxCache.getHwRemain();
			int frag = rxCache.getFragment();
			final int pid = req2.getProfileId();
			final ArrayBlockingQueue<CnlDataReq> q = (pid==0)? rx0Queue: rx1Queue;

			if(result==0) {
				// Bytes just read are min(request remaining, header remaining), the same amount
				// execSyncRecvBody asked for. Example: request length 1000, actLength 0, header
				// length 600. Then recvd is 600, the request still needs 400, and the header has 0
				// left.
				final int recvd = MIN(swRemain, hwRemain);
				final int swNewRemain = swRemain - recvd;
				final int hwNewRemain = hwRemain - recvd;

				req2.setActLength(req2.getActLength()+recvd);
				rxCache.setHwRemain(hwNewRemain);

				/* decide after process */
				if ((hwNewRemain == 0) && (swNewRemain == 0)) {
					/* SW Req complete, need recv next header */
					needComp = true;
					needRecvHeader = true;
				}
				else if ((hwNewRemain == 0) && (swNewRemain > 0)) {
					/* SW Req is not complete*/
					if (frag == 0) {
						/* SW Req complete and recv header  */
						needComp = true;
					} else {
						/* continue receive */
						needComp = false;
					}
					/* clear HW Cache and recv next header */
					needRecvHeader = true;
				}
				else if ((hwNewRemain > 0) && (swNewRemain == 0)) {
					/* SW Req completed but remain data exist, maybe fragmented data */
					/* do not receive next header, only set frag */
					needComp = true;
					needRecvHeader = false;
					frag = 1;
				}
				else {
					/* maybe unreachable patterns */
					CnlLog.e(TAG, "maybe unreachable pattern---.");
					needComp = false;
					needRecvHeader = false;
				}
			}

			int status;

			// Link down or a cancel overrides the transfer result and always completes the
			// request, even one that would have continued.
			if( !isConnected ) {
				CnlLog.w(TAG, "recv body post-check failed : LINKDOWN");
				status = -10;
				needComp = true;            /* it is removed from q */
			}
			else if( req2.getState()!=1 ) {
				CnlLog.w(TAG, "recv body post-check failed : CANCELLED");
				status = 2;
				needComp = true;    /* it is removed from q */
			}
			else {
				status = result;
				if(status!=0) {
					needComp = true;
				}
			}

			// Completing removes the request from its queue. Otherwise its state goes back to 0,
			// so a later kick (setState(1)) and the cancel and purge checks treat it as not
			// started.
			if(needComp) {
				CnlLog.i(TAG, "one RX request completed.");
				q.remove(req2);
				req2.setFragment(frag);
				completeDataRequest(req2, status);
			}
			else {
				req2.setState(0);
			}

			// Exactly one follow-up is queued to RxThread: either the next header read or the next
			// body receive. Header and body reads therefore never overlap.
			if(needRecvHeader) {
				CnlLog.i(TAG, "need to receive next CNL header");
				if(!rxThreadQueue.offer(rxHeaderReq)) {
					CnlLog.e(TAG, "kick RxThreadQueue failed??");
				}
				rxCache.setState(1);    /* receiving header */
			}
			else {
				if(q.size()>0) {
					final CnlDataReq req3 = q.peek();
					if(!rxThreadQueue.offer(req3)) {
						CnlLog.e(TAG, "kick RxThreadQueue failed??");
						q.remove(req3);
						completeDataRequest(req3, -5);
					}
					req3.setState(1);
					rxCache.setState(3);    /* receiving body */
				}
				else {
					// No request is waiting. The parsed header stays in rxCache in state 2 until
					// syncRecv for this profile starts the body.
					rxCache.setState(2);    /* body is waiting for a receive request */
				}
			}
		}
		return 0;
	}

	/**
	 * Handle USB specific event
	 * @param compUrb  UsbRequest
	 */
	private void handleCompleteUrb(UsbRequest compUrb) {

		if( compUrb.getEndpoint()==epIntIn ) {
			CnlLog.i(TAG, "Interrupt request completed, create event");
			handleIntInCompletion(compUrb);
		}
		else {
			CnlLog.e(TAG, "unknown UsbRequest completed.");
		}
	}

	/**
	 * Handle USB specific event
	 * @param urb UsbRequest
	 */
	private void handleIntInCompletion(UsbRequest urb){

		// intrBuf was filled by the interrupt request. CompThread resubmits it only after this
		// returns, so it is not overwritten while being parsed.
		boolean connected = false;
		boolean released = false;
		boolean needCompCtrl = false;
		CnlEvt event = new CnlEvt(intrBuf);

		CnlDebug.dumpEventDataHeader(intrBuf);
		CnlDebug.dumpEvent(event);
		/* filter Event for inside use */
		convertCnlEvt(event);

		// Events reaching eventQueueCtrl are error indications with index 255 (others go to
		// waitErrorDetail) and types 3, 4 and 5. ConnectInd goes through the connect handshake.
		// Types 128, 129 and unknown types are consumed here. convertCnlEvt has already run, so
		// this switch sees any change it made.
		switch( event.getType() ) {
			case 1:     /* error indication */
				if( event.getIndexId()!=255 ) {
					errorDetail = event.getStatus();
					notifyErrorDetail(errorDetail);
					event = null;
				}
				break;
			case 2:     /* CNL Connect Indication */
				System.arraycopy(event.getTargetUid(), 0, tuid, 0, 8);
				notifyConnectInd(event);
				event = null;
				break;
			case 3:     /* keep the notified target UID */
				System.arraycopy(event.getTargetUid(), 0, tuid, 0, 8);
				break;
			case 4:     /* CNL Accept Confirm */
				CnlLog.i(TAG, "Event is ACCEPT_CNF, set isConnected true");
				connected = true;
				break;
			case 5:     /* CNL Release */
				released = true;
				break;
			case 128:   /* CNL Connect Comp */
				CnlLog.i(TAG, "Event is CONNECT_COMP, set isConnected true");
				needCompCtrl = true;
				connected = true;
				event = null;
				break;
			case 129:   /* control request completed */
				needCompCtrl = true;
				event = null;
				break;
			default:
				CnlLog.w(TAG, "event["+CnlTypes.eventToString(event.getType())+"] is ignored");
				event = null;
				break;
		}

		// State changes happen under eventLock before the event is queued. A reader of a release
		// event therefore finds requests already purged with -10 and isConnected false. On
		// connect, isConnected is set before rxHeaderReq is queued, so preCheckRecvHeader passes.
		synchronized( eventLock ) {
			if( released ) {
				releaseReset();
			}
			if( connected ) {
				isConnected = true;

				synchronized(rxLock) {
					/* post read request for receive CNL header */
					if(!rxThreadQueue.offer(rxHeaderReq)) {
						CnlLog.e(TAG, "kick RxThread failed??");
					}
					rxCache.setState(1);    /* receiving header */
				}
			}
			if( needCompCtrl ) {
				notifyCtrlCompletion();
			}
			if( (event!=null) && !eventQueueCtrl.offer(event) ) {
				CnlLog.e(TAG, "event queue overflow.");
			}
		}
	}

	/**
	 * Convert received Events into the release indication reason
	 * @param event event object
	 */
	private void convertCnlEvt(CnlEvt event) {

		switch(event.getType()) {
			case 130:
				event.setCnlReleaseInd(2);
				break;
			case 131:
				// Event 131 gets a different release reason depending on whether a connect request
				// is outstanding. currentRequest is cleared either way.
				if(currentRequest==CURRENT_CONNECT) {
					event.setCnlReleaseInd(1);
				}
				else {
					event.setCnlReleaseInd(2);
				}
				currentRequest=CURRENT_NONE;
				break;
			case 133:
				event.setCnlReleaseInd(3);
				break;
			default:
				break;
		}
	}

	/**
	 * Reset process(by CNL release)
	 */
	private void releaseReset() {

		// isConnected is cleared first, so every pre- and post-check in TxThread and RxThread
		// fails with -10. The bulk endpoints are halted before purging so blocked bulkTransfer
		// calls return and active requests can complete. Halts are cleared only after the purge.
		// This runs on CompThread for a release event, and on caller threads from close and
		// release.
		isConnected = false;

		/* Notify BULK Endpoint reset by abort */
		abortDataTransfer(epBulkOut);
		abortDataTransfer(epBulkIn);

		purgeAllDataRequest(-10);

		/* clear halt */
		clearHalt(epBulkOut);
		clearHalt(epBulkIn);

		rxCache.reset();
		resetConnectInd();

		currentRequest=CURRENT_NONE;
		role = ROLE_SEARCH;
	}

	/**
	 * Clear Request for Adaptor
	 * @param q			Data queue
	 * @param id		Request ID
	 */
	private void clearRequest(ArrayBlockingQueue<CnlDataReq> q, int id) {

		// Removes the adapter's requests without completion events. Removing during iteration is
		// allowed because ArrayBlockingQueue iterators are weakly consistent.
		Iterator<CnlDataReq> iter = q.iterator();

		while( iter.hasNext() ) {
			final CnlDataReq req = iter.next();
			if(req.getId()==id) {
				q.remove(req);
				CnlLog.i(TAG, "request cleared["+req.getBuffer()+"]");
			}
		}
	}

	/**
	 * Clear resources for ADPT
	 */
	private void clearAdptResource() {
		clearRequest(txQueue, 2);
		clearRequest(rx1Queue, 2);
		eventQueueAdpt.clear();
	}

	/**
	 * convert byte array to int
	 * @param status	status code
	 * @param offset	start offset position of the array
	 * @return			converted int value
	 */
	private int statusArrayToInt(byte[] status, int offset)
	{
		int ret = 0;
		ret |= ((status[offset] << 0) & 0x000000FF);
		ret |= ((status[offset + 1] << 8) & 0x0000FF00);
		ret |= ((status[offset + 2] << 16) & 0x00FF0000);
		ret |= ((status[offset + 3] << 24) & 0xFF000000);
		CnlLog.i(TAG, String.format("converted [%02x %02x %02x %02x] to %d",
				status[offset], status[offset + 1],
				status[offset + 2], status[offset + 3], ret));
		return ret;
	}

	/**
	 * Open CNL device driver.
	 * @param id			CTRL or ADPT ID.
	 * @return				0 is success otherwise returns negative value(error).
	 */
	public int openDrv(int id) {
		int result = 0;

		if( (id!=1) && (id!=2) ) {
			CnlLog.w(TAG, "invalid id.");
			result = -3;
		}
		else {
			synchronized(stateLock) {
				if (id == 1) {
					CnlLog.i(TAG, "open driver for control side");
					switch (ctrlState) {
						case STATE_AVAILABLE:
							// A device that went away while closed is torn down and detected
							// again.
							if (!deviceRemoved) {
								CnlLog.i(TAG, "already detected device,only change state.");
								ctrlState = STATE_IN_USE;
							} else {
								CnlLog.w(TAG, "device is removed when in close.");
								deviceRemovedHandler();
								result = setupDevice();
								if (result == 0) {
									ctrlState = STATE_IN_USE;
								} else {
									ctrlState = STATE_NOT_READY;
								}
								CnlLog.trace("openDrv(AVAILABLE)", id, result);
							}
							break;
						case STATE_NOT_READY:
							result = setupDevice();
							if (result == 0) {
								ctrlState = STATE_IN_USE;
							} else {
								ctrlState = STATE_NOT_READY;
							}
							CnlLog.trace("openDrv(NOT_READY)", id, result);
							break;
						case STATE_IN_USE:
							CnlLog.w(TAG, "control arleady opened.");
							result = -2;
							break;
						default:
							CnlLog.e(TAG, "unknown control side state." + ctrlState);
							result = -2;
							break;
					}
				} else {
					CnlLog.i(TAG, "open driver for adapter side.");
					/* Check control side state */
					switch (adptState) {
						case STATE_AVAILABLE:
							CnlLog.i(TAG, "open adapter: ADPT[AVAILABLE -> IN_USE]");
							// The adapter side can open only from AVAILABLE, which only enableport
							// sets.
							adptState = STATE_IN_USE;
							CnlLog.trace("openDrv(AVAILABLE)", id, 0);
							break;
						case STATE_CLOSING:
						case STATE_IN_USE:
						case STATE_NOT_READY:
							CnlLog.w(TAG, "adapter is invalid state " + adptState);
							result = -2;
							break;
						default:
							CnlLog.e(TAG, "unknown adapter side state." + adptState);
							result = -2;
							break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Close CNL device driver.
	 * @param id			CTRL or ADPT ID.
	 * @return				0 is success otherwise returns negative value(error).
	 */
	public int closeDrv(int id) {
		int result = 0;

		if( (id!=1) && (id!=2) ) {
			CnlLog.w(TAG, "invalid id.");
			result = -3;
		}
		else {
			synchronized(stateLock) {
				if( id==1 ) {
					CnlLog.i(TAG, "close driver for control side");
					/* check control driver state */
					switch(ctrlState) {
						case STATE_AVAILABLE:
						case STATE_NOT_READY:
							CnlLog.i(TAG, "driver is closed or not opened, do nothing.");
							result = 0;
							break;
						case STATE_IN_USE:
							// close() sends the close request while the device is still set up.
							// Queues are cleared afterwards, and the adapter side drops to
							// NOT_READY.
							close(id);
							txQueue.clear();
							rx0Queue.clear();
							rx1Queue.clear();
							eventQueueCtrl.clear();
							eventQueueAdpt.clear();
							ctrlState = STATE_AVAILABLE;
							adptState = STATE_NOT_READY;
							/* When the driver is closed, clean up the detached device */
							if( deviceRemoved ) {
								deviceRemovedHandler();
								// NOT_READY makes the next openDrv run setupDevice again.
								ctrlState = STATE_NOT_READY;
							}
							result = 0;
							CnlLog.trace("closeDrv(IN_USE)", id, result);
							break;
						default:
							CnlLog.e(TAG, "unknown control side state."+ctrlState);
							break;
					}
				}
				else {
					CnlLog.i(TAG, "close driver for adapter side");
					switch(adptState) {
						case STATE_AVAILABLE:
						case STATE_NOT_READY:
							CnlLog.i(TAG, "adapter is closed or not opened, do nothing.");
							result = 0;
							break;
						case STATE_IN_USE:
							clearAdptResource();
							CnlLog.i(TAG, "adapter is closed : ADPT[IN_USE -> AVAILABLE]");
							result = 0;
							// Completion owed from disableport. If posting fails, -1 is returned
							// with the state still IN_USE and the flag set, so a later close tries
							// again.
							if( needDisableComp ) {
								CnlEvt evt = new CnlEvt(10);
								if( !eventQueueCtrl.offer(evt) ) {
									result = -1;
									break;
								}
								needDisableComp = false;
							}
							adptState = STATE_AVAILABLE;
							CnlLog.trace("closeDrv(IN_USE)", id, result);
							break;
						case STATE_CLOSING:
							clearAdptResource();
							CnlLog.i(TAG, "adapter is closed : ADPT[CLOSING -> NOT_READY]");
							result = 0;
							CnlLog.trace("closeDrv(CLOSING)", id, result);
							adptState = STATE_NOT_READY;
							break;
						default:
							CnlLog.e(TAG, "unknown adapter side state."+adptState);
							break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Initialize process.
	 * @param id			Only accept CtrlIf
	 * @param ownUid		Output parameter.
	 * @return				0 is success otherwise returns negative value(error).
	 */
	public int init(int id, byte[] ownUid) {

		int result = -3;
		if ( ctrlState != STATE_IN_USE ) {
			CnlLog.w(TAG, "Driver is not ready.");
			result = -2;
		}
		else if ( id != 1 ) {
			CnlLog.w(TAG, "invalid ID for this method");
		}
		else if( (ownUid==null) || (ownUid.length<8) ) {
			CnlLog.w(TAG, "invalid TargetUID.");
		}
		else if( deviceRemoved ) {
			CnlLog.w(TAG, "USB Adaptor is removed, should call closeDrv.");
			result = -11;
		}
		else {
			/* Send SetCNLInitRequest */
			result = execCtrlCmd(0);
			if(result!=0) {
				CnlLog.w(TAG, "SetCNLInitRequest failed, wait error indication");
				result = waitErrorDetail();
			}
			else {
				/* Send GetOwnUID */
				result = execCtrlCmd(8);
				if(result!=0) {
					CnlLog.w(TAG, "GetOwnUID failed.");
				}
				else {
					// The GetOwnUID reply is the first 8 bytes of ctrlBuf.
					System.arraycopy(ctrlBuf, 0, ownUid, 0, 8);
					role = ROLE_SEARCH;
					CnlLog.trace("init", id, result);
				}
			}
		}
		return result;
	}

	/**
	 * Close process.
	 * @param id            Only accept CtrlIf
	 * @return                0 is success otherwise returns negative value(error).
	 */
	public int close(int id) {

		int result = -3;
		if ( ctrlState != STATE_IN_USE ) {
			CnlLog.w(TAG, "Driver is not ready.");
			result = -2;
		}
		else if ( id != 1 ) {
			CnlLog.w(TAG, "invalid ID for this method");
		}
		else if( deviceRemoved ) {
			CnlLog.w(TAG, "USB Adaptor is removed, should call closeDrv.");
			result = -11;
		}
		else {
			/* Send SetCNLCloseRequest */
			result = execCtrlCmd(1);
			if(result!=0) {
				CnlLog.w(TAG, "SetCNLCloseRequest failed, wait error indication");
				result = waitErrorDetail();
			}
			/* reset resources immediately */
			if( result==0 ) {
				// releaseReset halts and purges only after the firmware accepted the close.
				releaseReset();
				role = ROLE_NONE;
			}
			// The device is reset even when the close request failed.
			nativeResetDevice();
			CnlLog.trace("close", id, result);
		}
		return result;
	}

	/**
	 * Start to Connect. Cnfirmation Event will notify.
	 * @param id            Only accept CtrlIf
	 * @param targetSpecified        only 1(TUID specified mode) is accepted.
	 * @param targetUid        Target UID or Don't use UID.
	 * @param pclParam        PCL Parameter
	 * @return                0 is success otherwise returns negative value(error).
	 */
	public int connect(int id, int targetSpecified, byte[] targetUid, byte[] pclParam) {

		int result = -3;
		if ( ctrlState != STATE_IN_USE ) {
			CnlLog.w(TAG, "Driver is not ready.");
			result = -2;
		}
		else if ( id != 1 ) {
			CnlLog.w(TAG, "invalid ID for this method");
		}
		else if ( targetSpecified != 1 ) {
			CnlLog.w(TAG, "invalid specified param.");
		}
		else if( (targetUid==null) || (targetUid.length<8) ) {
			CnlLog.w(TAG, "invalid TargetUID.");
		}
		else if( (pclParam==null) || pclParam.length<20 ) {
			CnlLog.w(TAG, "invalid TargetUID.");
		}
		else if( deviceRemoved ) {
			CnlLog.w(TAG, "USB Adaptor is removed, should call closeDrv.");
			result = -11;
		}
		else {
			/* Copy Target UID and PCL Param */
			Arrays.fill(ctrlBuf, 0, 8, (byte)0x00);    /* no use TUID */
			// Payload is 8 bytes at offset 0 (zeroed here) plus 20 PCL bytes at offset 8. These 28
			// bytes fit in the 64-byte ctrlBuf.
			System.arraycopy(pclParam, 0, ctrlBuf, 8, 20);

			/* Send SetCNLConnectRequest */
			currentRequest=CURRENT_CONNECT;
			result = execCtrlCmd( 2 );
			if(result!=0) {
				CnlLog.w(TAG, "SetCNLConnectRequest failed, wait error indication");
				result = waitErrorDetail();
			}
			/* if OK then ready recv ConnectInd/Confirm */
			else {
				// Only a successfully sent request arms ConnectInd delivery.
				readyRecvConnectInd();
				role = ROLE_INITIATOR;
			}
			CnlLog.trace("connect", id, result);
		}
		return result;
	}

	/**
	 * WaitConnect. Indication Event will notify.
	 * @param id            Only accept CtrlIf
	 * @return                0 is success otherwise returns negative value(error).
	 */
	public int waitconnect(int id) {

		int result = -2;

		if ( ctrlState != STATE_IN_USE ) {
			CnlLog.w(TAG, "Driver is not ready.");
		}
		else if ( id != 1 ) {
			CnlLog.w(TAG, "invalid ID for this method");
			result = -3;
		}
		else if( deviceRemoved ) {
			CnlLog.w(TAG, "USB Adaptor is removed, should call closeDrv.");
			result = -11;
		}
		else {
			/* check current state */
			getstate(id);
			// Only ROLE_SEARCH allows waiting; init and releaseReset set it.
			if( role!=ROLE_SEARCH ) {
				CnlLog.w(TAG, "invalid state for waitconnect");
			}
			else {
				readyRecvConnectInd();
				result = 0;
				CnlLog.trace("waitconnect", id, result);
			}
		}
		return result;
	}

	/**
	 * Accept Request. Confirm send.
	 * @param id            Only accept CtrlIf
	 * @param targetUid        Target UID or Don't use UID.
	 * @param pclParam        PCL Parameter
	 * @return                0 is success otherwise returns negative value(error).
	 */
	public int accept(int id, byte[] targetUid, byte[] pclParam) {
		int result = -3;
		if ( ctrlState != STATE_IN_USE ) {
			CnlLog.w(TAG, "Driver is not ready.");
			result = -2;
		}
		else if ( id != 1 ) {
			CnlLog.w(TAG, "invalid ID for this method");
		}
		else if( (targetUid==null) || (targetUid.length<8) ) {
			CnlLog.w(TAG, "invalid TargetUID.");
		}
		else if( (pclParam==null) || (pclParam.length<20) ) {
			CnlLog.w(TAG, "invalid TargetUID.");
		}
		else if( deviceRemoved ) {
			CnlLog.w(TAG, "USB Adaptor is removed, should call closeDrv.");
			result = -11;
		}
		else {
			/* Copy Target UID and PCL Param */
			System.arraycopy(targetUid, 0, ctrlBuf, 0, 8);
			System.arraycopy(pclParam, 0, ctrlBuf, 8, 20);

			currentRequest=CURRENT_ACCEPT;
			result = execCtrlCmd( 3 );
			if(result!=0) {
				CnlLog.w(TAG, "SetCNLAcceptRequest failed, wait error indication");
				result = waitErrorDetail();
			}

			/* if OK then set role */
			else {
				role = ROLE_RESPONDER;
			}

			CnlLog.trace("accept", id, result);
		}
		return result;
	}

	/* Wrapper method for default value */
	public int accept(int id, byte[] pclParam) {
		/* tuid has latested TUID which is received event */
		return accept(id, tuid, pclParam);
	}

	/**
	 * Accept ACK
	 * @param id            Only accept CtrlIf
	 * @param targetUid        Target UID
	 * @return                0 is success otherwise returns negative value(error).
	 */
	public int confirm(int id, byte[] targetUid) {

		int result = -3;
		if ( ctrlState != STATE_IN_USE ) {
			CnlLog.w(TAG, "Driver is not ready.");
			result = -2;
		}
		else if ( id != 1 ) {
			CnlLog.w(TAG, "invalid ID for this method");
		}
		else if( (targetUid==null) || (targetUid.length<8) ) {
			CnlLog.w(TAG, "invalid TargetUID.");
		}
		else if( deviceRemoved ) {
			CnlLog.w(TAG, "USB Adaptor is removed, should call closeDrv.");
			result = -11;
		}
		else {
			/* Copy Target UID */
			System.arraycopy(targetUid, 0, ctrlBuf, 0, 8);


			/* Send accept confirmation */
			result = execCtrlCmd( 4 );
			if(result!=0) {
				CnlLog.w(TAG, "SetCNLAcceptResponse failed, wait error indication");
				result = waitErrorDetail();
			}
			else {
				// On success, returns after the control-complete event or the 1 s timeout.
				waitCtrlCompletion();
			}

			CnlLog.trace("confirm", id, result);
		}
		return result;
	}

	/* Wrapper method for default value */
	public int confirm(int id) {
		/* tuid has latest TUID which is received event */
		return confirm(id, tuid);
	}

	/**
	 * Release Request. Release Confirmation will notify.
	 * @param id            Only accept CtrlIf
	 * @param pclParam    PCL Parameter
	 * @return                0 is success otherwise returns negative value(error).
	 */
	public int release(int id, byte[] pclParam) {
		int result = -3;
		if ( ctrlState != STATE_IN_USE ) {
			CnlLog.w(TAG, "Driver is not ready.");
			result = -2;
		}
		else if ( id != 1 ) {
			CnlLog.w(TAG, "invalid ID for this method");
		}
		else if( (pclParam==null) || (pclParam.length<20) ) {
			CnlLog.w(TAG, "invalid TargetUID.");
		}
		else if( deviceRemoved ) {
			CnlLog.w(TAG, "USB Adaptor is removed, should call closeDrv.");
			result = -11;
		}
		else {
			/* copy */
			System.arraycopy(pclParam, 0, ctrlBuf, 0, 20);

			/* send */
			result = execCtrlCmd( 5 );
			if( result!=0 ) {
				CnlLog.w(TAG, "SetCNLReleaseRequest failed, wait error indication");
				result = waitErrorDetail();
			}
			else {
				waitCtrlCompletion();
			}

			/* reset resources immediately */
			if( result==0 ) {
				releaseReset();
			}

			CnlLog.trace("release", id, result);
		}
		return result;
	}

	/**
	 * Powersave Request.
	 * @param id        				Only accept CtrlIf
	 * @param dormantPeriod        Dormant Time
	 * @param awakePeriod        	Access Interval
	 * @param keepAlive        	Keep Alive Time
	 * @return                		0 is success otherwise returns negative value(error).
	 */
	public int powersave(int id, int dormantPeriod, int awakePeriod, int keepAlive) {
		int result = -3;
		if ( ctrlState != STATE_IN_USE ) {
			CnlLog.w(TAG, "Driver is not ready.");
			result = -2;
		}
		else if ( id != 1 ) {
			CnlLog.w(TAG, "invalid ID for this method");
		}
		else if( (dormantPeriod<1) || (dormantPeriod>200) ) {
			CnlLog.w(TAG, "invalid dormantPeriod");
		}
		else if( (awakePeriod<0) || (awakePeriod>255) ) {
			CnlLog.w(TAG, "invalid awakePeriod");
		}
		else if( (keepAlive<1) || (keepAlive>1000) ) {
			CnlLog.w(TAG, "invalid keepAlive");
		}
		else if( deviceRemoved ) {
			CnlLog.w(TAG, "USB Adaptor is removed, should call closeDrv.");
			result = -11;
		}
		else {
			// Example: keepAlive 1000 is stored big-endian as 0x03, 0xE8 in bytes 2-3. The range
			// checks above keep each field within its bytes.
			ctrlBuf[0] = (byte)dormantPeriod;
			ctrlBuf[1] = (byte)awakePeriod;
			ctrlBuf[2] = (byte)(keepAlive >>> 8);
			ctrlBuf[3] = (byte)(keepAlive);

			/* send */
			result = execCtrlCmd( 6 );
			if(result!=0) {
				CnlLog.w(TAG, "SetCNLPowersaveRequest failed, wait error indication");
				result = waitErrorDetail();
			}

			CnlLog.trace("powersave", id, result);
		}
		return result;
	}

	/**
	 * Wake Request.
	 * @param id            Only accept CtrlIf
	 * @return                0 is success otherwise returns negative value(error).
	 */
	public int wake(int id) {
		int result = -3;
		if ( ctrlState != STATE_IN_USE ) {
			CnlLog.w(TAG, "Driver is not ready.");
			result = -2;
		}
		else if ( id != 1 ) {
			CnlLog.w(TAG, "invalid ID for this method");
		}
		else if( deviceRemoved ) {
			CnlLog.w(TAG, "USB Adaptor is removed, should call closeDrv.");
			result = -11;
		}
		else {
			/* send */
			result = execCtrlCmd( 7 );
			if(result!=0) {
				CnlLog.w(TAG, "SetCNLWakeRequest failed, wait error indication");
				result = waitErrorDetail();
			}

			CnlLog.trace("wake", id, result);
		}
		return result;
	}

	/**
	 * Cancel.
	 * @param id            Either CtrlIf or ADptIf
	 * @param requestId    RequestID of target.
	 * @return                0 is success otherwise returns negative value(error).
	 */
	public int cancel(int id, long requestId) {
		int result = -2;

		if( (id==1) && (ctrlState!=STATE_IN_USE) ) {
			CnlLog.w(TAG, "Controller is not ready.");
			result = -2;
		}
		else if( (id==2) && (adptState!=STATE_IN_USE) ) {
			CnlLog.w(TAG, "Adapter is not ready.");
			result = -2;
		}
		else if( (id!=1) && (id!=2) ) {
			CnlLog.w(TAG, "invalid id.");
			result = -3;
		}
		else {
			// Searched in order TX, RX profile 0, RX profile 1, whatever id was given. Returns -4
			// if requestId is in none of them.
			if( cancelDataRequest(txQueue, epBulkOut, txLock, requestId) ) {
				CnlLog.i(TAG, "Cancel success(txQueue)");
				result = 0;
				CnlLog.trace("cancel", id, result);
			}
			else if( cancelDataRequest(rx0Queue, epBulkIn, rxLock, requestId) ) {
				CnlLog.i(TAG, "Cancel success(rx0Queue)");
				result = 0;
				CnlLog.trace("cancel", id, result);
			}
			else if( cancelDataRequest(rx1Queue, epBulkIn, rxLock, requestId) ) {
				CnlLog.i(TAG, "Cancel success(rx1Queue)");
				result = 0;
				CnlLog.trace("cancel", id, result);
			}
			else {
				CnlLog.trace("cancel", id, -4);
				result = -4;
			}
		}
		return result;
	}

	public int getstats(int id, int size, byte[] stats) {
		return -1;
	}

	/**
	 * Get current CNL state.
	 * @param id            Only accept CtrlIf
	 * @return                CNL state or negative value(error).
	 */
	public int getstate(int id) {
		int result = -3;
		if ( ctrlState != STATE_IN_USE ) {
			CnlLog.w(TAG, "Driver is not ready.");
			result = -2;
		}
		else if ( id != 1 ) {
			CnlLog.w(TAG, "invalid ID for this method");
		}
		else if( deviceRemoved ) {
			CnlLog.w(TAG, "USB Adaptor is removed, should call closeDrv.");
			result = -11;
		}
		else {
			/* send GetCNLState */
			result = execCtrlCmd( 9 );
			if(result!=0) {
				CnlLog.w(TAG, "GetCNLState failed, wait error indication");
			}
			else {
				/* convert FW State Code to API State */
				result = convertCnlState(ctrlBuf[0]);
			}
		}
		return result;
	}

	/**
	 * Get an event from the queue.
	 * @param id            Either CtrlIf or AdptIf
	 * @return                CnlEvt is success or null
	 */
	public CnlEvt getevent(int id) {

		CnlEvt event = null;

		if( (id==1) && (ctrlState!=STATE_IN_USE ) ) {
			CnlLog.w(TAG, "Driver is not ready.");
		}
		else if( (id==2) && (adptState!=STATE_IN_USE) ) {
			CnlLog.w(TAG, "Driver is not ready.");
		}
		else if( (id==1) || (id==2) ) {
			/* wait event from queue */
			try {
				// Blocks with no timeout. stopevent wakes it with a type 0 event, which is
				// returned as null.
				event = (id==1)? eventQueueCtrl.take() : eventQueueAdpt.take();
			}
			catch( InterruptedException e ) {
				CnlLog.e(TAG, "wait event interrupted.");
				event = null;
				return null;
			}
			synchronized( eventLock ) {
				if (event != null) {
					/* an event of type 0 is posted by stopevent */
					if( event.getType()==0 ) {
						event = null;
					}
				}
				CnlLog.trace("getevent", id, event);
			}
		}
		else {
			CnlLog.w(TAG, "invalid id.");
		}
		return event;
	}

	/**
	 * Stop getevent. Event(0) generate.
	 * @param id            Either CnlIf or AdptIf
	 * @return                0 is success otherwise returns negative value(error).
	 */
	public int stopevent(int id) {
		int result = -2;
		if( (id==1) && (ctrlState!=STATE_IN_USE) ) {
			CnlLog.w(TAG, "Driver is not ready.");
			result = -2;
		}
		else if( (id==2) && (adptState!=STATE_IN_USE) && (adptState!=STATE_CLOSING) ) {
			CnlLog.w(TAG, "Driver is not ready.");
			result = -2;
		}
		else if( (id==1) || (id==2) ) {
			CnlEvt evt = new CnlEvt(0);
			if( id==1 ) {
				if( ctrlState==STATE_IN_USE ) {
					if( !eventQueueCtrl.offer(evt) ) {
						return -1;
					}
				}
				else {
					CnlLog.i(TAG, "CTRL is not in use, do nothing.");
				}
			}
			else {
				if( (adptState==STATE_IN_USE) || (adptState==STATE_CLOSING) ) {
					if( !eventQueueAdpt.offer(evt) ) {
						return -1;
					}
				}
				else {
					CnlLog.i(TAG, "ADPT is not in use, do nothing.");
				}
			}
			CnlLog.trace("stopevent", id, 0);
			result = 0;
		}
		else {
			CnlLog.w(TAG, "invalid id.");
			result = -3;
		}
		return result;
	}

	/**
	 * Send data.
	 * @param id            Either CtrlIf or AdptIf
	 * @param length        Length
	 * @param buffer        Buffer which is set by a caller, not copied into.
	 * @param fragment        Fragment flag
	 * @param sync
	 * @param profileId Profile ID
	 * @param requestId
	 * @return                0 is success otherwise returns negative value(error).
	 */
	public int senddata(int id, long length, byte[] buffer, int fragment, int sync, int profileId, long requestId) {
		int result;
		if( (id==1) && (ctrlState!=STATE_IN_USE)) {
			CnlLog.w(TAG, "Controller is not ready.");
			result = -2;
		}
		else if( (id==2) && (adptState!=STATE_IN_USE)) {
			CnlLog.w(TAG, "Adapter is not ready.");
			result = -2;
		}
		else if( (id!=1) && (id!=2) ) {
			CnlLog.w(TAG, "invalid id.");
			result = -3;
		}
		else if( deviceRemoved ){
			CnlLog.w(TAG, "USB Adaptor is removed, should call closeDrv.");
			result = -11;
		}
		else {
			/* Append SendDataRequest to Queue */
			final CnlDataReq req = new CnlDataReq(id, 0, length, buffer, fragment, sync, profileId, requestId);
			if( !req.checkParam() ) {
				CnlLog.w(TAG, "senddata bad parameter.");
				result = -3;
			}
			else {
				// isConnected is checked and the request enqueued under txLock, the same lock the
				// TX checks use. buffer is not copied and must stay intact until the completion
				// event.
				synchronized(txLock){
					if( !isConnected ) {
						return -10;
					}
					result = syncSend(req);
				}
				CnlLog.trace("senddata", id, req, result);
			}
		}
		return result;
	}

	/**
	 * Recv data.
	 * @param id            Either CtrlIf or AdptIf
	 * @param length        Length
	 * @param buffer        Buffer which is set by a caller, not copied into.
	 * @param fragment        Fragment flag
	 * @param sync
	 * @param profileId Profile ID
	 * @param requestId
	 * @return                0 is success otherwise returns negative value(error).
	 */
	public int recvdata(int id, long length, byte[] buffer, int fragment, int sync, int profileId, long requestId)  {

		int result;

		if( (id==1) && (ctrlState!=STATE_IN_USE)) {
			CnlLog.w(TAG, "Controller is not ready.");
			result = -2;
		}
		else if( (id==2) && (adptState!=STATE_IN_USE)) {
			CnlLog.w(TAG, "Adapter is not ready.");
			result = -2;
		}
		else if( (id!=1) && (id!=2) ) {
			CnlLog.w(TAG, "invalid id.");
			result = -3;
		}
		else if( deviceRemoved ){
			CnlLog.w(TAG, "USB Adaptor is removed, should call closeDrv.");
			result = -11;
		}
		else {
			/* Append RecvDataRequest to Queue */
			final CnlDataReq req = new CnlDataReq(id, 1, length, buffer, fragment, sync, profileId, requestId);
			if( !req.checkParam() ) {
				CnlLog.w(TAG, "recvdata bad parameter.");
				result = -3;
			}
			else {
				// As in senddata, but under rxLock. buffer is written in place until the
				// completion event.
				synchronized(rxLock){
					if( !isConnected ) {
						return -10;
					}
					result = syncRecv(req);
				}
				CnlLog.trace("recvdata", id, req, result);
			}
		}

		return result;
	}

	/**
	 * Enable port for ADPT
	 * @param id            Only accept CtrlIf
	 * @return                0 is success otherwise returns negative value(error).
	 */
	public int enableport(int id) {
		int result = 0;

		synchronized(stateLock) {
			if (ctrlState != STATE_IN_USE) {
				CnlLog.w(TAG, "Driver is not ready.");
				return -2;
			} else if (id != 1) {
				CnlLog.w(TAG, "invalid ID for this method");
				return -3;
			} else {
				switch (adptState) {
					case STATE_AVAILABLE:
						CnlLog.i(TAG, "enable port but already enabled? : ADPT[AVAILABLE]");
						break;
					case STATE_CLOSING:
						CnlLog.i(TAG, "enable port used? : ADPT[CLOSING]");
						break;
					case STATE_IN_USE:
						CnlLog.i(TAG, "enable port used? : ADPT[IN_USE]");
						break;
					case STATE_NOT_READY:
						CnlLog.i(TAG, "enable port : ADPT[NOT_READY -> AVAILABLE]");
						// Only NOT_READY moves to AVAILABLE; other states are logged and left as
						// they are.
						adptState = STATE_AVAILABLE;
						break;
				}
			}
		}
		CnlLog.trace("enableport", id, result);
		return result;
	}

	/**
	 * Disable port for ADPT
	 * @param id            Only accept CtrlIf
	 * @return                0 is success otherwise returns negative value(error).
	 */
	public int disableport(int id) {
		int result = 0;
		synchronized(stateLock) {
			if ( ctrlState != STATE_IN_USE ) {
				CnlLog.w(TAG, "Driver is not ready.");
				return -2;
			}
			else if ( id != 1 ) {
				CnlLog.w(TAG, "invalid ID for this method");
				return -3;
			}
			else {
				switch( adptState ) {
					case STATE_AVAILABLE: {
						CnlLog.i(TAG, "disable port : ADPT[AVAILABLE -> NOT_READY]");
						CnlEvt evt = new CnlEvt(10);
						if (!eventQueueCtrl.offer(evt)) {
							return -1;
						}
						adptState = STATE_NOT_READY;
					}
					break;
					case STATE_IN_USE: {
						// An open adapter is told first through its own queue (event 9). Event 10
						// on the control queue follows from disablecomp or closeDrv.
						CnlEvt evt = new CnlEvt(9);
						CnlLog.i(TAG, "notify adapter port is disabled");
						if (!eventQueueAdpt.offer(evt)) {
							return -1;
						}
						needDisableComp = true;
					}
					break;
					case STATE_NOT_READY:
						CnlLog.i(TAG, "disable port but already not ready?: ADPT[NOT_READY]");
						break;
					default:
						break;
				}
			}
		}
		CnlLog.trace("disableport", id, result);
		return result;
	}

	/**
	 * Disable port for ADPT(CLOSING state)
	 * @param id            Only accept AdptIf
	 * @return                0 is success otherwise returns negative value(error).
	 */
	public int disablecomp(int id) {
		int result = 0;

		synchronized(stateLock) {
			if ( id != 2 ) {
				CnlLog.w(TAG, "invalid ID for this method");
				return -3;
			}
			else {
				switch( adptState ) {
					case STATE_IN_USE: {
						// Posting event 10 here clears needDisableComp, so closeDrv does not post
						// it a second time.
						CnlEvt evt = new CnlEvt(10);
						if (!eventQueueCtrl.offer(evt)) {
							return -1;
						}
						CnlLog.i(TAG, "disable port : ADPT[IN_USE -> CLOSING]");
						needDisableComp = false;
						adptState = STATE_CLOSING;
					}
					break;
					default:
						break;
				}
			}
		}

		CnlLog.trace("disablecomp", id, result);
		return result;
	}

	/**
	 * Called on suspend
	 */
	public void onSuspend() {

		CnlLog.w(TAG, "onSuspend called");
		close(1);
	}

	/**
	 * Called on resume
	 */
	public void onResume() {

		CnlLog.w(TAG, "onResume called");
		// Endpoints are null until setupDevice has run, hence the checks. Halts are cleared only
		// after both endpoints were aborted.
		if(epBulkOut!=null) {
			abortDataTransfer(epBulkOut);
		}
		if(epBulkIn!=null) {
			abortDataTransfer(epBulkIn);
		}

		if(epBulkOut!=null) {
			clearHalt(epBulkOut);
		}
		if(epBulkIn!=null) {
			clearHalt(epBulkIn);
		}
	}

	/**
	 * Thread to receive/handle USB COMPLETIONS
	 */
	private class CompThread extends Thread {
		@Override
		public void run() {
			CnlLog.i(TAG, "USB Request Completion Handler thread started");

			// intrBuf is wrapped so the interrupt completion lands where handleIntInCompletion
			// reads it.
			if( !urbIntIn.queue(ByteBuffer.wrap(intrBuf), INTR_BUFSIZE) ) {
				CnlLog.e(TAG, "Submit Interrupt In failed(maybe already used). exit thread.");
				return;
			}

			do {
				// Blocks for any completed request on the connection; only urbIntIn is ever
				// queued.
				UsbRequest compUrb = connection.requestWait();

				// A null here, or a failed resubmit, means the device is gone. deviceRemoved is
				// set under stateLock, and both semaphores are released. Callers blocked in
				// waitErrorDetail (getting -11) or waitCtrlCompletion then return.
				if( compUrb==null ) {
					CnlLog.e(TAG, "requestWait returns null exit thread.");
					synchronized(stateLock) {
						deviceRemoved = true;
					}
					notifyErrorDetail(-11);
					notifyCtrlCompletion();
					return;
				}
				else {
					handleCompleteUrb(compUrb);
				}
			} while( urbIntIn.queue(ByteBuffer.wrap(intrBuf), INTR_BUFSIZE) );

			CnlLog.w(TAG, "Submit Interrupt In failed(device is removed). exit thread.");
			synchronized(stateLock) {
				deviceRemoved = true;
			}
			notifyErrorDetail(-11);
			notifyCtrlCompletion();
		}
	}

	/**
	 * Thread to execute send data
	 */
	private class TxThread extends Thread {
		@Override
		public void run() {
			CnlLog.i(TAG, "Data TX thread started");
			int result;

			while(true) {
				CnlDataReq req;
				try {
					req = txThreadQueue.take();
				}
				catch( InterruptedException e) {
					CnlLog.e(TAG, "txQueue take caught InterruptedException.");
					return;
				}
				// termReq is the stop signal from deviceRemovedHandler.
				if( (req==null) || (req==termReq) ) {
					CnlLog.w(TAG, "TxQueue empty or Terminated");
					return;
				}
				if(preCheckSendData(req)==0) {

					/* Write CNL Header */
					result = execSyncSendHeader(req);
					if(result!=0) {
						CnlLog.w(TAG, "send CNL header failed");
					}
					else {
						/* Write CNL Body */
						result = execSyncSendBody(req);
						if(result!=0) {
							CnlLog.w(TAG, "send CNL body failed");
						}
						else {
							/* no care the case of (actLength>length) */
							req.setActLength(req.getLength());
							result = 0;
						}
					}
					postCheckSendData(req, result);
				}
			}
		}
	}

	/**
	 * Thread to handle receive data
	 */
	private class RxThread extends Thread {
		@Override
		public void run() {
			CnlLog.i(TAG, "Data RX thread started");

			while(true) {
				CnlDataReq req;
				int result;

				try {
					req = rxThreadQueue.take();
				}
				catch( InterruptedException e) {
					CnlLog.e(TAG, "rxThreadQueue take caught InterruptedException.");
					return;
				}
				if( (req==null) || (req==termReq) ) {
					CnlLog.w(TAG, "RxQueue empty or terminate");
					return;
				}
				// rxHeaderReq marks a header read; any other request is a body receive into that
				// request's buffer.
				if( req==rxHeaderReq ) {
					if(preCheckRecvHeader()==0) {
						/* recv CNL header */
						result = execSyncRecvHeader();
						if( result!=0 ) {
							CnlLog.w(TAG, "execSyncRecvHeader failed.");
						}

						/* parse header and decide next action */
						postCheckRecvHeader(result);
					}
					continue;
				}
				else {
					if(preCheckRecvBody(req)==0) {
						/* recv CNL body */
						result =  execSyncRecvBody(req);
						if( result!=0 ) {
							CnlLog.w(TAG, "execSyncRecvHeader failed.");
						}
						/* decide next action */
						postCheckRecvBody(req, result);
					}
				}
			}
		}
	}

	/*
     *	Native method
     */
	private static native int native_reset_device(int descriptor);
	private static native int native_clear_halt(int descriptor, int endpoint_num);
}
