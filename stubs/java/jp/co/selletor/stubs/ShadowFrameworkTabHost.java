/*
 * Stands in for Robolectric's own shadows of TabHost and TabHost.TabSpec, whose addTab keeps the tab
 * specs but never puts their indicator views into the TabWidget. Registered in
 * robolectric.properties in their place, they implement nothing, so the framework's TabHost runs as
 * on a device.
 */
package jp.co.selletor.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowFrameworkTabHost extends ShadowViewGroup {

	/** Leaves TabHost.TabSpec to the framework too. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowFrameworkTabSpec {
	}
}
