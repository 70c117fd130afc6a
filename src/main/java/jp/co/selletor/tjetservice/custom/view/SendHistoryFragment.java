/*
 * Configures HistoryFragment with direction 0 and its own class name as the log tag.
 */
package jp.co.selletor.tjetservice.custom.view;

public class SendHistoryFragment extends HistoryFragment {
	private final String TAG = getClass().getSimpleName();
	@Override
	protected String getLogTag() {
		return TAG;
	}

	@Override
	protected int getDirection() {
		return 0;
	}

}
