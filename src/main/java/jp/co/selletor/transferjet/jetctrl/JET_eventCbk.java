/*
 * Declares a single-method callback contract that receives one JET_event object per call.
 */
package jp.co.selletor.transferjet.jetctrl;

public interface JET_eventCbk {

	public void cbkFunc (JET_event eventProc);
}
