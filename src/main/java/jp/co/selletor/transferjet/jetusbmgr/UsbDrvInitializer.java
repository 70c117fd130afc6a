/*
 * Tracks whether a USB adapter matching a table of vendor/product ID pairs is present, permitted
 * and set up, and reports the outcome to a DriverReadyListener. setupDriver stores the context,
 * listener and ID table, registers a receiver for permission, attach, detach and screen on/off
 * broadcasts, then dispatches a setup event. dispatchEvent turns each event into work: it first
 * recomputes the adapter state with getState from the system device list and the mSetuped flag,
 * then sets up the CnlUSBDrvManager singleton, asks for permission or calls a listener method.
 * setupDriver must run before any other call, because getState reads mContext and validId;
 * releaseDriver unregisters the receiver and drops the listener.
 */
package jp.co.selletor.transferjet.jetusbmgr;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import jp.co.selletor.transferjet.common.ITransferJetDrv;
import jp.co.selletor.transferjet.jetctrl.JET_requestException;
import jp.co.selletor.transferjet.jetobex.JETOBEX_requestException;
import jp.co.selletor.transferjet.jetusbdrv.CnlLog;

/**
 * USBドライバ初期化クラス.
 *
 * USBドライバの準備完了を管理する
 */
public class UsbDrvInitializer implements ITransferJetDrv {
    /**
     * Log tag taken from the runtime class name.
     */
    private final String CLASSNAME = getClass().getSimpleName();

    /**
     * Action of the broadcast that UsbManager sends back after a permission request made in
     * getState; the receiver maps it to EV_GRANT.
     */
    private static final String ADPT_PERMISSION = "jp.co.selletor.transferjet.jetusbmgr.UsbDrvInitializer.USE_PERMISSION";
    private static final String ADPT_ATTACHED = "jp.co.selletor.transferjet.jetusbmgr.UsbDrvInitializer.ATTACH";
    private static final int ADPT_VENDOR_ID = 0x0930;
    private static final int ADPT_PRODUCT_ID = 0x1048;
    /**
     * Single pair {vendor, product} used when setupDriver is called without an ID table.
     */
    private static final int[][] DEFAULT_ID = { { ADPT_VENDOR_ID,
            ADPT_PRODUCT_ID } };
    /**
     * ID table from setupDriver; each row is read as {vendor, product}, and getState dereferences
     * it, so it must be set before any event is dispatched.
     */
    private int[][] validId = null;


    private Context mContext = null;
    private DriverReadyListener mListener = null;
    private State mState = State.ST_UNCONNECT;
    /**
     * True only after CnlUSBDrvManager.setup returned without throwing; getState uses it to tell
     * ST_NOT_SETUP from ST_CONNECTED, and it is cleared on setup and on detach.
     */
    private boolean mSetuped = false;

    /**
     * Maps each registered broadcast to an event; screen on/off are handled here directly, outside
     * the synchronized dispatchEvent, and resume or suspend the manager whatever the adapter state
     * is.
     */
    private BroadcastReceiver mReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(CLASSNAME, "onReceive [" + action + "]");
            if (ADPT_PERMISSION.equals(action)) {
                dispatchEvent(Event.EV_GRANT);
            } else if (ADPT_ATTACHED.equals(action)) {
                dispatchEvent(Event.EV_ATTACH);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                dispatchEvent(Event.EV_DETACH);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                CnlLog.trace("drvResume");
                CnlUSBDrvManager.getInstance().resume();
                mListener.drvResume();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                CnlLog.trace("drvSuspend");
                CnlUSBDrvManager.getInstance().suspend();
                mListener.drvSuspend();
            }
        }
    };

    @Override
    public void setupDriver(Context context, DriverReadyListener listener) {
        // Delegates with DEFAULT_ID, so only the built-in adapter pair is matched.
        setupDriver(context, listener, DEFAULT_ID);
    }

    @Override
    public void setupDriver(Context context, DriverReadyListener listener, int[][] id) {
        CnlLog.trace("setupDriver");
        Log.d(CLASSNAME, "setupDriver");
        mContext = context;
        mListener = listener;
        validId = id;

        // One filter covers all five actions so a single receiver drives every state change.
        IntentFilter filterPermission = new IntentFilter(ADPT_PERMISSION);
        filterPermission.addAction(ADPT_ATTACHED);
        filterPermission.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filterPermission.addAction(Intent.ACTION_SCREEN_ON);
        filterPermission.addAction(Intent.ACTION_SCREEN_OFF);
        // From API 33 the receiver is registered as not exported; the permission intent built in
        // getState is package-scoped, so it still arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReciver, filterPermission, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReciver, filterPermission);
        }

        // Cleared before the setup event so a permitted adapter is seen as ST_NOT_SETUP and the
        // manager is set up again rather than reported ready.
        mSetuped = false;

        dispatchEvent(Event.EV_SETUP);
    }

    @Override
    public void releaseDriver(Context context) {
        CnlLog.trace("releaseDriver");
        Log.d(CLASSNAME, "releaseDriver");

        // Dispatched before the context is cleared, since dispatchEvent calls getState, which
        // needs mContext.
        dispatchEvent(Event.EV_RELEASE);

        if (mContext != null) {
            mContext.unregisterReceiver(mReciver);
            mContext = null;
        }
        mListener = null;
    }


    @Override
    public void requestPermission(Context context) {
        Log.d(CLASSNAME, "requestPermission");
        // Same outcomes as the setup event: permission is requested only when the adapter is
        // present but not yet granted.
        dispatchEvent(Event.EV_REQUEST_PERMISSION);
    }

    /**
     * Serializes events from the caller and the receiver; every failure, including one thrown by
     * setup, ends in drvSysError rather than propagating.
     */
    private synchronized void dispatchEvent(Event ev) {
        try {
            // State is always recomputed from the live device list, so the stored mState never
            // carries a stale value into a decision.
            mState = getState(false);
            if (ev == Event.EV_SETUP) {
                switch (mState) {
                case ST_CONNECTED:
                    Log.d(CLASSNAME, "drvReady");
                    CnlLog.trace("drvReady");
                    mListener.drvReady();
                    break;
                case ST_NOT_SETUP:
                    // The flag is set only after setup returns; if setup throws, mSetuped stays
                    // false and the next event tries setup again.
                    CnlUSBDrvManager.getInstance().setup(
                            (UsbManager) mContext.getSystemService(Context.USB_SERVICE),
                                    validId);
                    mSetuped = true;
                    Log.d(CLASSNAME, "drvReady");
                    CnlLog.trace("drvReady");
                    mListener.drvReady();
                    break;
                case ST_NOT_GRANTED:
                    // Issues the permission request; the listener hears nothing now, and the
                    // user's answer comes back later as EV_GRANT.
                    getState(true);
                    break;
                case ST_UNCONNECT:
                    CnlLog.trace("drvNotFound");
                    mListener.drvNotFound();
                    break;
                default:
                    Log.e(CLASSNAME, "unknown state.");
                    CnlLog.trace("drvSysError");
                    mListener.drvSysError();
                    break;
                }
            } else if (ev == Event.EV_TIMEOUT) {
                // On timeout only a missing or still unpermitted adapter is reported as not found;
                // other states stay silent.
                switch (mState) {
                case ST_UNCONNECT:
                case ST_NOT_GRANTED:
                    Log.d(CLASSNAME, "drvNotFound");
                    CnlLog.trace("drvNotFound");
                    mListener.drvNotFound();
                    break;
                default:
                    break;
                }
            } else if (ev == Event.EV_REQUEST_PERMISSION) {
                switch (mState) {
                case ST_CONNECTED:
                    Log.d(CLASSNAME, "drvReady");
                    CnlLog.trace("drvReady");
                    mListener.drvReady();
                    break;
                case ST_NOT_SETUP:
                    CnlUSBDrvManager.getInstance().setup(
                            (UsbManager) mContext.getSystemService(Context.USB_SERVICE),
                                    validId);
                    mSetuped = true;
                    Log.d(CLASSNAME, "drvReady");
                    CnlLog.trace("drvReady");
                    mListener.drvReady();
                    break;
                case ST_NOT_GRANTED:
                    getState(true);
                    break;
                case ST_UNCONNECT:
                    Log.d(CLASSNAME, "drvNotFound");
                    CnlLog.trace("drvNotFound");
                    mListener.drvNotFound();
                    break;
                default:
                    Log.e(CLASSNAME, "unknown state.");
                    CnlLog.trace("drvSysError");
                    mListener.drvSysError();
                    break;
                }
            } else if (ev == Event.EV_RELEASE) {
                // no action
            } else if (ev == Event.EV_ATTACH) {
                // An attach never requests permission: a present but unpermitted adapter is
                // reported as not found, and a connected or absent one is ignored.
                switch (mState) {
                case ST_CONNECTED:
                    break;
                case ST_NOT_SETUP:
                    CnlUSBDrvManager.getInstance().setup(
                            (UsbManager) mContext.getSystemService(Context.USB_SERVICE),
                                    validId);
                    mSetuped = true;
                    Log.d(CLASSNAME, "drvReady");
                    CnlLog.trace("drvReady");
                    mListener.drvReady();
                    break;
                case ST_NOT_GRANTED:
                    Log.d(CLASSNAME, "drvNotFound");
                    CnlLog.trace("drvNotFound");
                    mListener.drvNotFound();
                    break;
                case ST_UNCONNECT:
                    break;
                default:
                    Log.e(CLASSNAME, "unknown state.");
                    CnlLog.trace("drvSysError");
                    mListener.drvSysError();
                    break;
                }
            } else if (ev == Event.EV_DETACH) {
                // Any detach broadcast tears down the driver and reports removal without checking
                // which device left or the current state.
                CnlUSBDrvManager.getInstance().destroyDrv();
                mSetuped = false;
                CnlLog.trace("drvRemoved");
                Log.d(CLASSNAME, "drvRemoved");
                mListener.drvRemoved();
            } else if (ev == Event.EV_GRANT) {
                // After the permission reply the state is read again, so a still missing
                // permission is reported as denial; the intent's own extras are not examined.
                switch (mState) {
                case ST_CONNECTED:
                    Log.d(CLASSNAME, "drvReady");
                    CnlLog.trace("drvReady");
                    mListener.drvReady();
                    break;
                case ST_NOT_SETUP:
                    CnlUSBDrvManager.getInstance().setup(
                            (UsbManager) mContext.getSystemService(Context.USB_SERVICE),
                            validId);
                    mSetuped = true;
                    Log.d(CLASSNAME, "drvReady");
                    CnlLog.trace("drvReady");
                    mListener.drvReady();
                    break;
                case ST_NOT_GRANTED:
                    Log.d(CLASSNAME, "drvDenied");
                    CnlLog.trace("drvDenied");
                    mListener.drvDenied();
                    break;
                case ST_UNCONNECT:
                    Log.d(CLASSNAME, "drvNotFound");
                    CnlLog.trace("drvNotFound");
                    mListener.drvNotFound();
                    break;
                default:
                    Log.e(CLASSNAME, "unknown state.");
                    CnlLog.trace("drvSysError");
                    mListener.drvSysError();
                    break;
                }
            } else {
                Log.e(CLASSNAME, "unknown event.");
                CnlLog.trace("drvSysError");
                mListener.drvSysError();
            }
        } catch (JET_requestException e) {
            Log.e(CLASSNAME, "CnlUSBDrvManager setup ERROR", e);
            CnlLog.trace("drvSysError");
            mListener.drvSysError();
        } catch (JETOBEX_requestException e) {
            Log.e(CLASSNAME, "CnlUSBDrvManager setup ERROR", e);
            CnlLog.trace("drvSysError");
            mListener.drvSysError();
        } catch (Exception e) {
            Log.e(CLASSNAME, "unknown ERROR", e);
            CnlLog.trace("drvSysError");
            mListener.drvSysError();
        }
    }


    /**
     * Returns the state of the first attached device whose IDs match a validId row; when
     * withPermission is true and that device lacks permission, it also asks UsbManager for it.
     */
    private State getState(boolean withPermission) {
        State stat = State.ST_UNCONNECT;
        UsbManager umng = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        boolean founded = false;
        // USBデバイスの列挙
        HashMap<String, UsbDevice> devlist = umng.getDeviceList();
        Iterator<UsbDevice> iter = devlist.values().iterator();
        UsbDevice udev = null;
        while (iter.hasNext()) {
            udev = iter.next();
            // 接続されたUSBデバイスIDを取得
            int vid = udev.getVendorId();
            int pid = udev.getProductId();

            // 検出対象とのチェック
            for (int i = 0; i < validId.length; i++) {
                // Rows with fewer than two entries are skipped; for example, a device with vendor
                // 0x0930 and product 0x1048 matches the DEFAULT_ID row {0x0930, 0x1048}.
                if ((validId[i].length >= 2) && (vid == validId[i][0]) &&
                        (pid == validId[i][1])) {
                    founded = true;
                    break;
                }
            }

            // 検出対象が見つかったら終了
            if (founded) {
                break;
            }
        }
        // Both loops break as soon as a row matches, so udev here is the matching device.
        if (founded) {
            // 接続されたUSBデバイスの許可を確認
            if (!umng.hasPermission(udev)) {
                // 許可を求める
                stat = State.ST_NOT_GRANTED;
                if (withPermission) {
                	Intent permIntent = new Intent(ADPT_PERMISSION);
                	permIntent.setPackage(mContext.getPackageName());
                	// From API 31 a mutability flag is mandatory; a mutable intent lets the system
                	// add the device and grant result extras to the broadcast.
                	int piFlags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0;
                	PendingIntent pint = PendingIntent.getBroadcast(mContext, 0, permIntent, piFlags);
                    umng.requestPermission(udev,
                            pint);
                    Log.d(CLASSNAME, "call requestPermission");
                }
            } else {
                // Permission is held, so only mSetuped decides between needing setup and being
                // connected.
                if (mSetuped == false) {
                    stat = State.ST_NOT_SETUP;
                } else {
                    stat = State.ST_CONNECTED;
                }
            }
        } else {
            stat = State.ST_UNCONNECT;
        }

        return stat;
    }

    private enum State {
        ST_UNCONNECT,   // 未接続
        ST_NOT_GRANTED, // 未許可（要求を出すので許可/拒否待ち）
        ST_NOT_SETUP,   // 準備未完
        ST_CONNECTED    // 接続完
    }

    private enum Event {
        EV_SETUP,
        EV_RELEASE,
        EV_TIMEOUT,
        EV_REQUEST_PERMISSION,
        EV_ATTACH,
        EV_DETACH,
        EV_GRANT
    }
}
