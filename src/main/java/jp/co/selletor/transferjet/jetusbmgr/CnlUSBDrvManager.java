/*
 * Keeps one lazily built CnlUSBDrv in a single shared instance and passes it to both the JET and
 * JETOBEX request layers. Callers run setup before suspend or resume have any effect, and
 * destroyDrv drops the driver so the next setup builds a fresh one.
 */
package jp.co.selletor.transferjet.jetusbmgr;

import android.annotation.TargetApi;
import android.hardware.usb.UsbManager;
import android.os.Build;

import jp.co.selletor.transferjet.jetctrl.JET_request;
import jp.co.selletor.transferjet.jetctrl.JET_requestException;
import jp.co.selletor.transferjet.jetobex.JETOBEX_request;
import jp.co.selletor.transferjet.jetobex.JETOBEX_requestException;
import jp.co.selletor.transferjet.jetusbdrv.CnlUSBDrv;

/**
 * Simple Singleton USB Management class.
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class CnlUSBDrvManager {
    private static CnlUSBDrvManager ins = null;

    private CnlUSBDrv               drv = null;

    private CnlUSBDrvManager() {
    }

    static public CnlUSBDrvManager getInstance() {
        if (ins == null) {
            ins = new CnlUSBDrvManager();
        }

        return ins;
    }

    /**
     * usbMgr and validIds are used only when no driver exists, but both request layers are rebound
     * on every call.
     */
    public void setup(UsbManager usbMgr, int[][] validIds) throws JET_requestException, JETOBEX_requestException {
        if (ins.drv == null) {
            ins.drv = new CnlUSBDrv(usbMgr, validIds);
        }
        JET_request.JET_setup(ins.drv);
        JETOBEX_request.JETOBEX_setup(ins.drv);

        return ;
    }

    public void suspend(){
        if (ins.drv != null) {
            ins.drv.onSuspend();
        }
    }

    public void resume(){
        if (ins.drv != null) {
            ins.drv.onResume();
        }
    }


    /**
     * Afterwards suspend and resume do nothing until setup runs again.
     */
    public void destroyDrv() {
        ins.drv = null;
    }
}
