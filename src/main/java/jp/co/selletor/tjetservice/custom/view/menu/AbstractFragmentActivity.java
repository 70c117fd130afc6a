/*
 * Base activity for the menu screens. It registers itself with SendFileUtility for its lifetime
 * and installs an inflated custom action bar view. Action bar clicks and item initialization go
 * first to the fragment returned by getFragment, and this class applies its own defaults only when
 * the fragment does not handle them. initActionBar must run before getActionBarView,
 * setActionBarTitle or invalidateActionBarItem, because the action bar view stays null until then.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.transferjetutility.R;

public abstract class AbstractFragmentActivity extends FragmentActivity implements OnActionBarEventListener {

	private static final String TAG = AbstractFragmentActivity.class.getSimpleName();

	/**
	 * Stays null until initActionBar inflates the custom layout; onCreate resets it.
	 */
	private View actionBarView;

	@Override
	protected void onCreate(final Bundle arg0) {
		super.onCreate(arg0);
		TjetLog.d(TAG, "onCreate()");

		SendFileUtility.setCurrentActivity(this);

		this.actionBarView = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TjetLog.d(TAG, "onDestroy()");

		SendFileUtility.resetCurrentActivity();
	}

	protected void initActionBar(final int resource_id) {
		this.getActionBar().setDisplayShowCustomEnabled(true);
		this.getActionBar().setDisplayShowTitleEnabled(false);

		final LayoutInflater inflater = LayoutInflater.from(this);
		this.actionBarView = inflater.inflate(resource_id, (ViewGroup) null);
		this.getActionBar().setCustomView(this.actionBarView);
	}

	public View getActionBarView() {
		return this.actionBarView;
	}

	/**
	 * Picks the title text from param: 0 uses message_id, 1 uses MSG_SELECT_NUM, and any other
	 * value (3, for example) is formatted into MSG_SELECT_NUMS. title_id must name a TextView
	 * inside the inflated action bar view.
	 */
	public void setActionBarTitle(final int title_id, final int message_id, final int param) {

		String message;
		if (0 == param) {
			message = this.getResources().getString(message_id);
		} else {
			if (1 == param) {
				message = this.getResources().getString(R.string.MSG_SELECT_NUM);

			} else {
				message = this.getResources().getString(R.string.MSG_SELECT_NUMS, param);
			}

		}

		final TextView textView = (TextView)this.actionBarView.findViewById(title_id);
		textView.setText(message);

	}

	/**
	 * Each of these click handlers forwards to onClickActionBarItem with its own event code, so
	 * the fragment gets the first chance to handle the click.
	 */
	public void onClick_Top_Return(final View v) {
		this.onClickActionBarItem(EventCode.TOP, v);
	}

	public void onClick_Menu(final View v) {
		this.onClickActionBarItem(EventCode.MENU, v);
	}

	public void onClick_SelectAll(final View v) {
		this.onClickActionBarItem(EventCode.SELECT_ALL, v);
	}

	public void onClick_SendFile(final View v) {
		this.onClickActionBarItem(EventCode.SEND_FILE, v);
	}

	public static void invalidateActionBarItem(final FragmentActivity activity) {
		// Throws ClassCastException if the activity passed in is not an AbstractFragmentActivity.
		final View view = ((AbstractFragmentActivity)activity).getActionBarView();
		((AbstractFragmentActivity)activity).onInitActionBarItem(view);
	}


	@Override
	public void onInitActionBarItem(final View view) {
		// A null fragment, or one that does not implement the listener, leaves the action bar
		// items untouched.
		final Fragment fragment =  this.getFragment();
		if (fragment != null) {
			if (fragment instanceof OnActionBarEventListener) {
				((OnActionBarEventListener)fragment).onInitActionBarItem(view);
			}
		}
	}


	/**
	 * Returns true on every path. When the fragment does not claim the event, only TOP has a
	 * default action, which returns to the top menu through SendFileUtility.
	 */
	@Override
	public boolean onClickActionBarItem(final EventCode eventCode, final View view) {

		boolean isHaite = false;
		final Fragment fragment =  this.getFragment();
		if (fragment != null) {
			if (fragment instanceof OnActionBarEventListener) {
				isHaite = ((OnActionBarEventListener)fragment).onClickActionBarItem(eventCode, view);
				if (isHaite) {
					return true;
				}
			}
		}


		if (EventCode.TOP.equals(eventCode)) {
			SendFileUtility.returnTopMenu();
			return true;
		}


		return true;
	}



	/**
	 * Back always opens TopMenuActivity and finishes this activity, instead of returning to
	 * whatever screen came before.
	 */
	@Override
	public void onBackPressed() {
		TjetLog.d(TAG, "onBackPressed()");

		final Intent prev = new Intent(this, TopMenuActivity.class);
		this.startActivity(prev);

		this.finish();
	}

	/**
	 * May return null; both listener methods then skip the fragment dispatch.
	 */
	public abstract Fragment getFragment();

}
