/*
 * Wraps the static JET_request calls behind IJetCtrlRequest and forwards native events to one
 * IJetCtrlEvent listener. Requests run on the caller's thread. startupSys, stopSys, createInst and
 * appCreateInst turn JET_requestException into TjetServiceException; every other request only logs
 * failures. Events reach JetCtrlCallback.cbkFunc, which posts them as Messages to a HandlerThread
 * built in startupSys, so startupSys must run before any event arrives. JetCtrlHandler then calls
 * handleEvent on that thread, which converts the event data and calls the matching listener
 * method. The volatile suspend flag is written both on the handler thread and by removeInst, and
 * is read through isSuspend.
 */
package jp.co.selletor.tjetservice.state;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import jp.co.selletor.transferjet.jetctrl.JET_devInfo;
import jp.co.selletor.transferjet.jetctrl.JET_event;
import jp.co.selletor.transferjet.jetctrl.JET_eventCbk;
import jp.co.selletor.transferjet.jetctrl.JET_eventException;
import jp.co.selletor.transferjet.jetctrl.JET_request;
import jp.co.selletor.transferjet.jetctrl.JET_requestException;
import jp.co.selletor.transferjet.jetctrl.JET_service;

/**
 * JET_requestを直接呼び出すクラス。<br>
 * JET_eventCbkで受けたイベントはIJetCtrlEventを実装したクラスへ通知される。
 */
public class JetCtrl implements IJetCtrlRequest {

    private final String CLASSNAME = getClass().getSimpleName();
    /**
     * Name given to each HandlerThread created by startupSys.
     */
    private static final String THREADTAG = "JetCtrlHandlerThread";

    /**
     * This one callback object is passed to JET_ctrlCreateInst and JET_appCreateInst. Its handler
     * is replaced on each startupSys.
     */
    private JetCtrlCallback ctrlCbk;
    /**
     * Recreated on every startupSys and quit by stopSys or by a failed startup; null until
     * startupSys first runs.
     */
    private HandlerThread handlerThread;

    /**
     * Every listener call is made on handlerThread, never on the thread that issued the request.
     */
    private IJetCtrlEvent outEvent;

    /** サスペンド状態、RESUME状態フラグ */
    private volatile boolean suspend = false;
    /** OS SUSPENDの受け入れ状態フラグ trueの場合、サスペンド状態への遷移を許可する。 */
    private volatile boolean enableSuspend = false;

    /**
     * コンストラクタ
     *
     * @param evt
     *            イベントの通知先
     */
    public JetCtrl(IJetCtrlEvent evt) {
        this.outEvent = evt;
        this.ctrlCbk = new JetCtrlCallback();

        // enableSuspend keeps its default of false, so OS suspend results are ignored until
        // enableSuspend(true) is called.
        this.suspend = false;
    }

    /**
     * The lint suppression covers the Handler subclass built here; JetCtrlHandler reaches this
     * object only through a WeakReference.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void startupSys() throws TjetServiceException {
        try {
            TjetLog.i(CLASSNAME, "JET_startupSys() start.");
            // Quits the looper from an earlier startup, so repeated startupSys calls do not leave
            // old threads running.
            if (handlerThread != null) {
                handlerThread.quit();
            }
            handlerThread = new HandlerThread(THREADTAG);
            handlerThread.start();
            TjetLog.d(CLASSNAME, "handlerThread start.");
            // The handler must exist before the native system starts; cbkFunc dereferences it and
            // would throw NullPointerException if it were still null.
            ctrlCbk.setHandler(new JetCtrlHandler(handlerThread.getLooper(), this));
            JET_request.JET_startupSys();
            TjetLog.i(CLASSNAME, "JET_startupSys() end.");
        } catch (JET_requestException e) {
            // Stops the thread that was just started, so a failed startup does not leave it
            // running. The callback still points at this handler, so later sendMessage calls
            // return false.
            handlerThread.quit();
            throw new TjetServiceException("JET_startupSys() failed. status=" + e.getStatus(), e);
        }
    }

    @Override
    public void stopSys() throws TjetServiceException {
        try {
            TjetLog.i(CLASSNAME, "JET_stopSys() start.");
            JET_request.JET_stopSys();
            TjetLog.i(CLASSNAME, "JET_stopSys() end.");
        } catch (JET_requestException e) {
            throw new TjetServiceException("JET_stopSys() failed. status=" + e.getStatus(), e);
        } finally {
            // Called whether or not JET_stopSys returns normally, also after a failed startupSys
            // has quit the thread. Looper.quit discards messages still queued, so events not yet
            // handled are dropped. Requires a prior startupSys, since handlerThread is set only there.
            handlerThread.quit();
            TjetLog.d(CLASSNAME, "handlerThread shutdown.");
        }
    }

    @Override
    public void release() {
        try {
            TjetLog.i(CLASSNAME, "JET_release() start.");
            // Unlike stopSys, a failure here is only logged and the method returns normally.
            JET_request.JET_release();
            TjetLog.i(CLASSNAME, "JET_release() end.");
        } catch (JET_requestException e) {
            TjetLog.e(CLASSNAME, "JET_release() failed. status=" + e.getStatus(), e);
        }
    }

    @Override
    public void createInst(byte ctrlID, byte defaultMode, TjetDevInfo devInfo) throws TjetServiceException {
        try {
            // A null devInfo is only logged: no instance is created and the caller sees no
            // exception. appCreateInst behaves the same way.
            if (devInfo != null) {
                JET_devInfo jetDevInfo = toJET_devInfo(devInfo);

                TjetLog.i(CLASSNAME, "JET_ctrlCreateInst() start. ctrlId=" + ctrlID + ", defaultMode=" + defaultMode);
                // Passing ctrlCbk routes this instance's events through the handler thread.
                JET_request.JET_ctrlCreateInst(ctrlID, defaultMode, jetDevInfo, ctrlCbk);
                TjetLog.i(CLASSNAME, "JET_ctrlCreateInst() end.");
            } else {
                TjetLog.e(CLASSNAME, "createInst() devInfo == null.");
            }
        } catch (JET_requestException e) {
            throw new TjetServiceException("JET_ctrlCreateInst() failed. status=" + e.getStatus(), e);
        }
    }

    @Override
    public void removeInst(byte ctrlID) {
        try {
            TjetLog.i(CLASSNAME, "JET_ctrlRemoveInst() start. ctrlId=" + ctrlID);
            JET_request.JET_ctrlRemoveInst(ctrlID);
            // suspend is cleared only when the removal succeeds; if it throws, the flag keeps its
            // previous value.
            this.suspend = false;
            TjetLog.i(CLASSNAME, "JET_ctrlRemoveInst() end.: set suspend=false.");
        } catch (JET_requestException e) {
            TjetLog.e(CLASSNAME, "JET_ctrlRemoveInst() failed. status=" + e.getStatus(), e);
        }
    }

    @Override
    public void devAuth(byte ctrlID, byte authResult) {
        // From here on, each request method catches JET_requestException, logs its status and
        // returns normally.
        try {
            TjetLog.i(CLASSNAME, "JET_ctrlDevAuth() start. ctrlId=" + ctrlID + ",authResult=" + authResult);
            JET_request.JET_ctrlDevAuth(ctrlID, authResult);
            TjetLog.i(CLASSNAME, "JET_ctrlDevAuth() end.");
        } catch (JET_requestException e) {
            TjetLog.e(CLASSNAME, "JET_ctrlDevAuth() failed. status=" + e.getStatus(), e);
        }
    }

    @Override
    public void selectServ(byte ctrlID, byte servNumber) {
        try {
            TjetLog.i(CLASSNAME, "JET_ctrlSelectServ() start. ctrlId=" + ctrlID + ",servNum=" + servNumber);
            JET_request.JET_ctrlSelectServ(ctrlID, servNumber);
            TjetLog.i(CLASSNAME, "JET_ctrlSelectServ() end.");
        } catch (JET_requestException e) {
            TjetLog.e(CLASSNAME, "JET_ctrlSelectServ() failed. status=" + e.getStatus(), e);
        }
    }

    @Override
    public void appCreateInst(byte appID, TjetDevInfo devInfo) throws TjetServiceException {
        try {
            if (devInfo != null) {
                TjetLog.i(CLASSNAME, "JET_appCreateInst() start. appId=" + appID);
                JET_devInfo jetDevInfo = toJET_devInfo(devInfo);
                JET_request.JET_appCreateInst(appID, jetDevInfo, ctrlCbk);
                TjetLog.i(CLASSNAME, "JET_appCreateInst() end.");
            } else {
                TjetLog.e(CLASSNAME, "appCreateInst() devInfo == null.");
            }
        } catch (JET_requestException e) {

            throw new TjetServiceException("JET_appCreateInst() failed. status=" + e.getStatus(), e);
        }
    }

    @Override
    public void appRemoveInst(byte appID) {
        try {
            TjetLog.i(CLASSNAME, "JET_appRemoveInst() start. appId=" + appID);
            JET_request.JET_appRemoveInst(appID);
            TjetLog.i(CLASSNAME, "JET_appRemoveInst() end.");
        } catch (JET_requestException e) {
            TjetLog.e(CLASSNAME, "JET_appRemoveInst() failed. status=" + e.getStatus(), e);
        }
    }

    @Override
    public void appAddServParam(byte appID, byte servID, JET_service servParam) {
        try {
            // A null servParam, like a failed request, is only logged, so callers get no exception
            // from this method.
            if (servParam != null) {
                TjetLog.i(CLASSNAME, "JET_appAddServParam() start. appId=" + appID + ",servId=" + servID);

                JET_request.JET_appAddServParam(appID, servID, servParam);
                TjetLog.i(CLASSNAME, "JET_appAddServParam() end.");
            } else {
                TjetLog.e(CLASSNAME, "appAddServParam() service == null.");
            }
        } catch (JET_requestException e) {
            TjetLog.e(CLASSNAME, "JET_appAddServParam() failed. status=" + e.getStatus(), e);
        }
    }

    @Override
    public void appDelServParam(byte appID, byte servID) {
        try {
            TjetLog.i(CLASSNAME, "JET_appDelServParam() start. appId=" + appID + ",servId=" + servID);
            JET_request.JET_appDelServParam(appID, servID);
            TjetLog.i(CLASSNAME, "JET_appDelServParam() end.");
        } catch (JET_requestException e) {
            TjetLog.e(CLASSNAME, "JET_appDelServParam() failed. status=" + e.getStatus(), e);
        }
    }

    @Override
    public void appGetUse(byte appID) {
        try {
            TjetLog.i(CLASSNAME, "JET_appGetUse() start. appId=" + appID);
            JET_request.JET_appGetUse(appID);
            TjetLog.i(CLASSNAME, "JET_appGetUse() end.");
        } catch (JET_requestException e) {
            TjetLog.e(CLASSNAME, "JET_appGetUse() failed. status=" + e.getStatus(), e);
        }
    }

    @Override
    public void appReleaseUse(byte appID) {
        try {
            TjetLog.i(CLASSNAME, "JET_appReleaseUse() start. appId=" + appID);
            JET_request.JET_appReleaseUse(appID);
            TjetLog.i(CLASSNAME, "JET_appReleaseUse() end.");
        } catch (JET_requestException e) {
            TjetLog.e(CLASSNAME, "JET_appReleaseUse() failed. status=" + e.getStatus(), e);
        }
    }

    @Override
    public void appStartService(byte appID, byte ch) {
        try {
            TjetLog.i(CLASSNAME, "JET_appStartService() start. appId=" + appID + ",servId=" + ch);
            JET_request.JET_appStartService(appID, ch);
            TjetLog.i(CLASSNAME, "JET_appStartService() end.");
        } catch (JET_requestException e) {
            TjetLog.e(CLASSNAME, "JET_appStartService() failed. status=" + e.getStatus(), e);
        }
    }

    @Override
    public void appStopService(byte ch) {
        try {
            TjetLog.i(CLASSNAME, "JET_appStopService() start. appId=" + ch);
            JET_request.JET_appStopService(ch);
            TjetLog.i(CLASSNAME, "JET_appStopService() end.");
        } catch (JET_requestException e) {
            TjetLog.e(CLASSNAME, "JET_appStopService() failed. status=" + e.getStatus(), e);
        }
    }

    @Override
    public void appAbort(byte ch) {
        try {
            TjetLog.i(CLASSNAME, "JET_appAbort() start. appId=" + ch);
            JET_request.JET_appAbort(ch);
            TjetLog.i(CLASSNAME, "JET_appAbort() end.");
        } catch (JET_requestException e) {
            TjetLog.e(CLASSNAME, "JET_appAbort() failed. status=" + e.getStatus(), e);
        }
    }

    /**
     * JET_eventのデータをJetCtrlEventParamに変換する。
     *
     * @param evt
     *            変換元イベント
     * @return JET_eventのデータを持つJetCtrlEventParam
     */
    private static JetCtrlEventParam toJetCtrlEventParam(JET_event evt) {

        // eventCode is read only for the log line below. The code itself reaches handleEvent
        // separately through Message.what.
        byte category = evt.getCategory();
        byte cid = evt.getIndex();
        byte primitiveType = evt.getTypePrimitive();
        byte eventCode = evt.getTypeCode();
        byte result = evt.getResult();

        // For a byte, %02x prints the two's-complement value: a result of -96 logs as 0xa0, and
        // -95 as 0xa1.
        TjetLog.i("JetCtrl", "category=" + category + ",index=" + cid + ",primitive Type=" + primitiveType + ", eventCode=" + eventCode + ", result=0x"
                + String.format("%02x", result) + ".");

        // The param keeps category, index, primitive type and result. setSuspendState later reads
        // the result from it.
        return new JetCtrlEventParam(category, cid, primitiveType, result);
    }

    private static JET_devInfo toJET_devInfo(TjetDevInfo devinfo) {
        // Both converters map null to null and copy the same five fields in the same order. The
        // two types spell the ID getters differently (getVendorId versus getVendorID).
        return (devinfo != null) ? new JET_devInfo(devinfo.getVendorId(), devinfo.getProductClass(), devinfo.getProductId(), devinfo.getVendorName(), devinfo.getProductName())
                : null;
    }

    private static TjetDevInfo toTjetdevInfo(JET_devInfo devinfo) {
        return (devinfo != null) ? new TjetDevInfo(devinfo.getVendorID(), devinfo.getProductClass(), devinfo.getProductID(), devinfo.getVendorName(), devinfo.getProductName()) : null;
    }

    /**
     * JET_eventのデータをIJetCtrlEventに従い変換し、出イベントとして通知する。
     *
     * @param eventCode
     *            イベントコード
     * @param evt
     *            JET_event
     */
    private synchronized void handleEvent(byte eventCode, JET_event evt) {
        // Codes 1 through 13 each map to one evt method. Any other code is only logged and never
        // reaches the listener. The method holds the instance lock while the listener runs.
        switch (eventCode) {
        case 1: // EVT_CONNECT
            evtConnect(evt);
            break;

        case 2: // EVT_AUTH_START
            evtAuthStart(evt);
            break;

        case 3: // EVT_AUTH_COMP
            evtAuthComp(evt);
            break;

        case 4: // EVT_SELECT_SERVICE
            evtSelectService(evt);
            break;

        case 5: // EVT_WAIT_START_AS_HIGH
            evtWaitStartAsHigh(evt);
            break;

        case 6: // EVT_WAIT_START_AS_LOW
            evtWaitStartAsLow(evt);
            break;

        case 7: // EVT_WAIT_STOP
            evtWaitStop(evt);
            break;

        case 8: // EVT_SERVICE_START
            evtServiceStart(evt);
            break;

        case 9: // EVT_SERVICE_STOP
            evtServiceStop(evt);
            break;

        case 10: // EVT_ABORT
            evtAbort(evt);
            break;

        case 11: // EVT_RELEASE
            evtRelease(evt);
            break;

        case 12: // EVT_PENDING
            evtPending(evt);
            break;

        case 13: // EVT_ERROR
            evtError(evt);
            break;

        default:
            //
            // 未知のコールバック通知
            //
            TjetLog.w(CLASSNAME, "unknown eventcode=" + eventCode);
            break;
        }
    }

    /**
     * JET_CBK_SUBTYPE_EVT_CONNECTの出イベント処理を実施する。
     *
     * @param evt
     *            JET_event
     */
    private void evtConnect(JET_event evt) {
        try {
            JetCtrlEventParam pram = toJetCtrlEventParam(evt);

            // When the result is non-zero, priority and version stay 0 and the listener is still
            // called. If a getter throws JET_eventException, the event is logged and not
            // forwarded.
            byte priority = 0;
            byte pclcVersion = 0;
            // 結果 0 は成功
            if (evt.getResult() == 0) {
                priority = evt.getPriority();
                pclcVersion = evt.getPclcVersion();
            }
            TjetLog.i(CLASSNAME, "JET_CBK_SUBTYPE_EVT_CONNECT, priority=" + priority + ", PCLC ver.=" + pclcVersion + ".");
            outEvent.evtCnlConnect(pram, priority, pclcVersion);
        } catch (JET_eventException e) {
            TjetLog.e(CLASSNAME, "evtConnect(): failed to getPriority() or getPclcVersion(), status=" + e.getStatus(), e);
        }
    }

    /**
     * JET_CBK_SUBTYPE_EVT_AUTH_STARTの出イベント処理を実施する。
     *
     * @param evt
     *            JET_event
     */
    private void evtAuthStart(JET_event evt) {
        try {
            JetCtrlEventParam pram = toJetCtrlEventParam(evt);

            // UID
            byte[] targetUid = { 0 };
            // TjetDevInfo
            TjetDevInfo targetDeviceInfo = null;
            if (evt.getResult() == 0 && evt.getCategory() == 1) {

                targetUid = evt.getTargetUID();
                targetDeviceInfo = toTjetdevInfo(evt.getTargetDevInfo());
            }
            TjetLog.i(CLASSNAME, "JET_CBK_SUBTYPE_EVT_AUTH_START.");
            outEvent.evtAuthStart(pram, targetUid, targetDeviceInfo);
        } catch (JET_eventException e) {
            TjetLog.e(CLASSNAME, "evtAuthStart(): failed to getTargetUID() or getTargetDevInfo(), status=" + e.getStatus(), e);
        }
    }

    /**
     * JET_CBK_SUBTYPE_EVT_AUTH_COMPの出イベント処理を実施する。
     *
     * @param evt
     *            JET_event
     */
    private void evtAuthComp(JET_event evt) {
        // No extra data is read, so this event is always forwarded.
        JetCtrlEventParam pram = toJetCtrlEventParam(evt);
        TjetLog.i(CLASSNAME, "JET_CBK_SUBTYPE_EVT_AUTH_COMP.");
        outEvent.evtAuthComp(pram);
    }

    /**
     * JET_CBK_SUBTYPE_EVT_SELECT_SERVICEの出イベント処理を実施する。
     *
     * @param evt
     *            JET_event
     */
    private void evtSelectService(JET_event evt) {
        try {
            JetCtrlEventParam pram = toJetCtrlEventParam(evt);

            // servInfo stays null on a non-zero result, so listeners must accept null. On success
            // the array length equals the reported count; for example, 3 gives entries at indexes
            // 0, 1 and 2.
            IJetCtrlEvent.ServiceInfo[] servInfo = null;
            if (evt.getResult() == 0) {
                byte available_service_num = evt.getAvailableServiceNum();
                servInfo = new IJetCtrlEvent.ServiceInfo[available_service_num];

                // i is a byte to match the getters' index type. Because the bound is also a byte,
                // i reaches at most 127 and cannot wrap.
                for (byte i = 0; i < available_service_num; i++) {
                    byte appId = evt.getAvailableAppId(i);
                    byte servId = evt.getAvailableServId(i);
                    TjetDevInfo devInfo = toTjetdevInfo(evt.getAvailableServDevInfo(i));
                    JET_service service = evt.getAvailableServ(i);
                    servInfo[i] = new IJetCtrlEvent.ServiceInfo(appId, servId, devInfo, service);
                    TjetLog.i(CLASSNAME, "Service " + i + ":appId=" + appId + "serveId=" + servId);
                }
            }
            TjetLog.i(CLASSNAME, "JET_CBK_SUBTYPE_EVT_SELECT_SERVICE.");
            outEvent.evtSelectService(pram, servInfo);
        } catch (JET_eventException e) {
            TjetLog.e(CLASSNAME, "evtSelectService(): failed to getAvailableAppId() or getAvailableServId() or getAvailableServ(), status=" + e.getStatus(), e);
        }
    }

    /**
     * JET_CBK_SUBTYPE_EVT_WAIT_START_AS_HIGHの出イベント処理を実施する。
     *
     * @param evt
     *            JET_event
     */
    private void evtWaitStartAsHigh(JET_event evt) {
        try {
            JetCtrlEventParam pram = toJetCtrlEventParam(evt);

            // The service is passed as null when the result is non-zero; the same holds for the
            // low-priority wait and for service start.
            JET_service service = null;
            if (evt.getResult() == 0) {
                service = evt.getService();
            }
            TjetLog.i(CLASSNAME, "JET_CBK_SUBTYPE_EVT_WAIT_START_AS_HIGH.");
            outEvent.evtWaitStartAsHigh(pram, service);
        } catch (JET_eventException e) {
            TjetLog.e(CLASSNAME, "evtWaitStartAsHigh(): failed to getService(), status=" + e.getStatus(), e);
        }

    }

    /**
     * JET_CBK_SUBTYPE_EVT_WAIT_START_AS_LOWの出イベント処理を実施する。
     *
     * @param evt
     *            JET_event
     */
    private void evtWaitStartAsLow(JET_event evt) {
        try {
            JetCtrlEventParam pram = toJetCtrlEventParam(evt);

            JET_service service = null;
            if (evt.getResult() == 0) {
                service = evt.getService();
            }
            TjetLog.i(CLASSNAME, "JET_CBK_SUBTYPE_EVT_WAIT_START_AS_LOW.");
            outEvent.evtWaitStartAsLow(pram, service);
        } catch (JET_eventException e) {
            TjetLog.e(CLASSNAME, "evtWaitStartAsLow(): failed to getService(), status=" + e.getStatus(), e);
        }
    }

    /**
     * JET_CBK_SUBTYPE_EVT_WAIT_STOPの出イベント処理を実施する。
     *
     * @param evt
     *            JET_event
     */
    private void evtWaitStop(JET_event evt) {
        // No extra data is read, so this event is always forwarded.
        JetCtrlEventParam pram = toJetCtrlEventParam(evt);
        TjetLog.i(CLASSNAME, "JET_CBK_SUBTYPE_EVT_WAIT_STOP.");
        outEvent.evtWaitStop(pram);
    }

    /**
     * JET_CBK_SUBTYPE_EVT_SERVICE_STARTの出イベント処理を実施する。
     *
     * @param evt
     *            JET_event
     */
    private void evtServiceStart(JET_event evt) {
        try {
            JetCtrlEventParam pram = toJetCtrlEventParam(evt);

            JET_service service = null;
            if (evt.getResult() == 0) {
                service = evt.getService();
            }

            TjetLog.i(CLASSNAME, "JET_CBK_SUBTYPE_EVT_SERVICE_START.");

            // The suspend flag is updated before the listener is called, so a listener that calls
            // isSuspend already sees the new value.
            setSuspendState(pram);

            outEvent.evtServiceStart(pram, service);
        } catch (JET_eventException e) {
            TjetLog.e(CLASSNAME, "evtServiceStart(): failed to getService(), status=" + e.getStatus(), e);
        }
    }

    /**
     * JET_CBK_SUBTYPE_EVT_SERVICE_STOPの出イベント処理を実施する。
     *
     * @param evt
     *            JET_event
     */
    private void evtServiceStop(JET_event evt) {
        JetCtrlEventParam pram = toJetCtrlEventParam(evt);
        TjetLog.i(CLASSNAME, "JET_CBK_SUBTYPE_EVT_SERVICE_STOP.");

        // A stop event can carry the OS suspend or resume result too. It updates the flag before
        // the listener runs, just as service start does.
        setSuspendState(pram);

        outEvent.evtServiceStop(pram);
    }

    /**
     * JET_CBK_SUBTYPE_EVT_ABORTの出イベント処理を実施する。
     *
     * @param evt
     *            JET_event
     */
    private void evtAbort(JET_event evt) {
        try {
            JetCtrlEventParam pram = toJetCtrlEventParam(evt);
            // origin and servStop are 0 when the result is non-zero. evtRelease follows the same
            // rule.
            byte origin = 0;
            byte servStop = 0;
            if (evt.getResult() == 0) {
                origin = evt.getOrigin();
                servStop = evt.getServiceStopped();
            }
            TjetLog.i(CLASSNAME, "JET_CBK_SUBTYPE_EVT_ABORT. origin=" + origin + ", stoppped=" + servStop);
            outEvent.evtAbort(pram, origin, servStop);
        } catch (JET_eventException e) {
            TjetLog.e(CLASSNAME, "evtAbort(): failed to getOrigin() or getServiceStopped(), status=" + e.getStatus(), e);
        }
    }

    /**
     * JET_CBK_SUBTYPE_EVT_RELEASEの出イベント処理を実施する。
     *
     * @param evt
     *            JET_event
     */
    private void evtRelease(JET_event evt) {
        try {
            JetCtrlEventParam pram = toJetCtrlEventParam(evt);
            byte origin = 0;
            byte servStop = 0;
            if (evt.getResult() == 0) {
                origin = evt.getOrigin();
                servStop = evt.getServiceStopped();
            }
            TjetLog.i(CLASSNAME, "JET_CBK_SUBTYPE_EVT_RELEASE. origin=" + origin + ", stoppped=" + servStop);
            outEvent.evtRelease(pram, origin, servStop);
        } catch (JET_eventException e) {
            TjetLog.e(CLASSNAME, "evtRelease(): failed to getOrigin() or getServiceStopped(), status=" + e.getStatus(), e);
        }
    }

    /**
     * JET_CBK_SUBTYPE_EVT_PENDINGの出イベント処理を実施する。
     *
     * @param evt
     *            JET_event
     */
    private void evtPending(JET_event evt) {
        try {
            JetCtrlEventParam pram = toJetCtrlEventParam(evt);
            // A non-zero result forwards a pending period of 0.
            byte pendingPeriod = 0;
            if (evt.getResult() == 0) {
                pendingPeriod = evt.getPendingPeriod();
            }
            TjetLog.i(CLASSNAME, "JET_CBK_SUBTYPE_EVT_PENDING. pending period=" + pendingPeriod);
            outEvent.evtPending(pram, pendingPeriod);
        } catch (JET_eventException e) {
            TjetLog.e(CLASSNAME, "evtPending(): failed to getPendingPeriod(), status=" + e.getStatus(), e);
        }
    }

    /**
     * JET_CBK_SUBTYPE_EVT_ERRORの出イベント処理を実施する。
     *
     * @param evt
     *            JET_event
     */
    private void evtError(JET_event evt) {
        JetCtrlEventParam pram = toJetCtrlEventParam(evt);
        TjetLog.i(CLASSNAME, "JET_CBK_SUBTYPE_EVT_ERROR.");

        // Error events update the suspend flag as well, so a suspend reported through an error
        // still counts when enabled.
        setSuspendState(pram);

        outEvent.evtError(pram);
    }

    /**
     * OS SUSPENDの受け入れ状態を設定する（OS SUSPEND/RESUMEのうち、OS SUSPENDのみ） SUSPEND状態は以下のイベントを受けたときに内部でセットされる。<br>
     * 1)evtServiceStart() 2)evtServiceStop() 3)evtError()
     *
     * @param enable
     *            OS SUSPENDの受け入れ状態<br>
     *            true - OS SUSPENDを受け入れる<br>
     *            false - OS SUSPENDを受け入れない
     */
    @Override
    public void enableSuspend(boolean enable) {
        // This only affects later OS suspend results. Disabling does not clear a suspend flag that
        // is already set; a resume result or removeInst does.
        this.enableSuspend = enable;
        if (this.enableSuspend) {
            TjetLog.i(CLASSNAME, "Suspend Enabled.");
        } else {
            TjetLog.i(CLASSNAME, "Suspend Disabled.");
        }
    }

    /**
     * SUSPEND中かどうかの状態を返す。
     *
     * @return true - SUSPEND中<br>
     *         false - Not SUSPEND
     */
    @Override
    public boolean isSuspend() {
        // volatile makes the latest write visible here, whether it came from the handler thread or
        // from removeInst.
        return this.suspend;
    }

    /**
     * 通知されたイベントの内容に応じて、内部のSUSPEND/RESUME状態をセットする。
     *
     * @param evtParam
     *            イベントパラメータ
     */
    private void setSuspendState(JetCtrlEventParam evtParam) {
        // The result byte serves as the suspend or resume marker. For example, a service stop with
        // result -96 sets suspend only while enabled, and -95 clears it whether or not suspend is
        // enabled. Any other result leaves the flag unchanged.
        byte eventType = evtParam.getResult();

        switch (eventType) {
        case -96: // JET_OS_SUSPEND
            if (this.enableSuspend) {
                this.suspend = true;
                TjetLog.i(CLASSNAME, "*** JET_OS_SUSPEND : set suspend=true.");
            } else {
                TjetLog.i(CLASSNAME, "*** JET_OS_SUSPEND : but suspend is now Disabled.");
            }
            break;

        case -95: // JET_OS_RESUME
            this.suspend = false;
            TjetLog.i(CLASSNAME, "*** JET_OS_RESUME : set suspend=false.");
            break;

        default:
            // do nothing.
            break;
        }
    }

    /**
     * A static nested class, so it holds no reference to JetCtrl; its only path to the outer
     * object is the handler's weak reference.
     */
    static class JetCtrlCallback implements JET_eventCbk {

        private final String CLASSNAME = getClass().getSimpleName();

        private JetCtrlHandler handler;

        void setHandler(JetCtrlHandler handler) {
            // Called from startupSys on each startup; there is no synchronization, so the new
            // handler should be set before events can arrive.
            this.handler = handler;
        }

        @Override
        public void cbkFunc(JET_event evt) {
            Message msg = new Message();
            // The byte type code widens to int and handleMessage narrows it back, so negative
            // codes return unchanged.
            msg.what = evt.getTypeCode();
            msg.obj = evt;
            // Returns false once the looper has quit, for example after stopSys or a failed
            // startup. The event is then lost, and only this log line records it.
            boolean result = handler.sendMessage(msg);
            TjetLog.i(CLASSNAME, "cbkFunc() type=" + msg.what + ", sendMessage result=" + result);
        }

    }

    /** ハンドラ */
    private static class JetCtrlHandler extends Handler {
        /**
         * The weak reference keeps a queued message from holding JetCtrl in memory. If JetCtrl has
         * been collected, handleMessage drops the event.
         */
        WeakReference<JetCtrl> ref;

        JetCtrlHandler(Looper looper, JetCtrl outer) {
            super(looper);
            ref = new WeakReference<JetCtrl>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            JetCtrl outer = ref.get();
            if (outer != null) {
                // obj is always the JET_event put there by cbkFunc, the only sender to this
                // handler.
                outer.handleEvent((byte) msg.what, (JET_event) msg.obj);
            }
        }

    }
}
