/*
 * Stands in for the parts of Android's activity manager that Robolectric only records: it runs the
 * services the app starts or stops (a started service is bound to from then on), launches the
 * activities it starts as one task (the one on top leaves with onUserLeaveHint unless the start says
 * FLAG_ACTIVITY_NO_USER_ACTION, pauses, and stops under an opaque one; a singleTop or singleTask
 * activity already there gets the intent instead), destroys those that finish and resumes the one
 * below. It begins as plugging the dongle in does: UsbLaunchActivity starts the
 * service.
 */
package jp.co.selletor.stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.hardware.usb.UsbManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

import jp.co.selletor.tjetservice.custom.UsbLaunchActivity;

public final class Host {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final List<Entry> stack = new ArrayList<Entry>();
	/** Every activity launched, the latest first. */
	private final List<Entry> launched = new ArrayList<Entry>();
	private int startId;
	private long clock = System.currentTimeMillis();

	/** Plugs the dongle in; the app's own attach handler starts its service. */
	public Host() {
		Dongle.attach(app);
		start(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setClass(app, UsbLaunchActivity.class));
	}

	/** Starts an activity as the launcher or another app would, and lets the app settle. */
	public <T extends Activity> T start(Intent intent) {
		app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		step();
		for (Entry e : launched) {
			if (e.activity.getComponentName().equals(intent.getComponent())) {
				@SuppressWarnings("unchecked")
				T activity = (T) e.activity;
				return activity;
			}
		}
		return null;
	}

	/** The activity on top of the task, or null. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	/** The running service of that class, or null. */
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> s = services.get(cls.getName());
		return (s == null) ? null : cls.cast(s.get());
	}

	/** Runs the main looper and the app's threads for ms of real time, carrying out what the app asks for. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
			sleep();
		} while (System.currentTimeMillis() < end);
		step();
	}

	/** Runs as run does until the condition holds or ms have passed; returns the condition. */
	public boolean until(Callable<Boolean> condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		step();
		while (!condition.call() && System.currentTimeMillis() < end) {
			sleep();
			step();
		}
		return condition.call();
	}

	/** Ends every activity and service, as taking the app down does. */
	public void close() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			stack.get(i).destroy();
		}
		stack.clear();
		for (String name : new ArrayList<String>(services.keySet())) {
			stopService(name);
		}
	}

	private void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// The main looper's clock follows real time, as the app's own threads do, but by 20 ms at most
		// a turn: step() then runs what fell due in order, even when this thread was held up, as a
		// device's main thread would have.
		long by = Math.min(System.currentTimeMillis() - clock, 20);
		ShadowSystemClock.advanceBy(Duration.ofMillis(by));
		clock += by;
	}

	/** Runs the main looper one message at a time, carrying out what the app asks for before each. */
	private void step() {
		boolean again = true;
		while (again) {
			again = false;
			Intent intent;
			while ((intent = shadowApp.getNextStartedService()) != null) {
				startService(intent);
				again = true;
			}
			while ((intent = shadowApp.getNextStoppedService()) != null) {
				stopService(intent.getComponent().getClassName());
				again = true;
			}
			for (String name : new ArrayList<String>(services.keySet())) {
				if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
					stopService(name);
					again = true;
				}
			}
			List<Intent> started = new ArrayList<Intent>();
			while ((intent = shadowApp.getNextStartedActivity()) != null) {
				started.add(0, intent); // Robolectric hands back the latest first
			}
			for (Intent i : started) {
				launch(i);
				again = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).activity.isFinishing()) {
					stack.remove(i).destroy();
					if (i == stack.size() && i > 0) {
						stack.get(i - 1).resume();
					}
					again = true;
				}
			}
			// A message runs only once all that was asked for is carried out and no start came meanwhile.
			if (!again) {
				if (shadowApp.peekNextStartedActivity() != null) {
					again = true;
				} else if (!shadowOf(getMainLooper()).isIdle()) {
					shadowOf(getMainLooper()).runOneTask();
					again = true;
				}
			}
		}
	}

	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> s = services.get(name);
		if (s == null) {
			s = Robolectric.buildService(classOf(name).asSubclass(Service.class), intent).create();
			services.put(name, s);
			shadowApp.setComponentNameAndServiceForBindService(intent.getComponent(), s.get().onBind(intent));
			listServices();
		}
		s.get().onStartCommand(intent, 0, ++startId); // not startCommand, which runs the main looper after
	}

	private void stopService(String name) {
		ServiceController<? extends Service> s = services.remove(name);
		if (s != null) {
			s.destroy();
			listServices();
		}
	}

	/** What ActivityManager.getRunningServices reports. */
	private void listServices() {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app.getPackageName(), name);
			info.started = true;
			running.add(info);
		}
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(running);
	}

	private void launch(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			// An implicit start (a viewer for a file): only the app's own activities run here.
			ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
			if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
				return;
			}
			component = new ComponentName(app, target.activityInfo.name);
		}
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		int mode = launchMode(component);
		for (int i = stack.size() - 1; i >= 0 && mode != ActivityInfo.LAUNCH_MULTIPLE; i--) {
			if (stack.get(i).activity.getComponentName().equals(component)) {
				if (i < stack.size() - 1 && mode == ActivityInfo.LAUNCH_SINGLE_TOP) {
					break;
				}
				// singleTop on top, or singleTask anywhere: the ones above it go, it gets the intent.
				while (stack.size() - 1 > i) {
					stack.remove(stack.size() - 1).destroy();
				}
				stack.get(i).pause(); // Android pauses a resumed activity for its new intent
				stack.get(i).controller.newIntent(intent);
				stack.get(i).resume();
				return;
			}
		}
		if (below != null) {
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_USER_ACTION) == 0) {
				below.controller.userLeaving();
			}
			below.pause();
		}
		Entry next = new Entry(Robolectric.buildActivity(
				classOf(component.getClassName()).asSubclass(Activity.class), intent));
		stack.add(next);
		launched.add(0, next);
		next.controller.setup();
		next.resumed = true;
		if (below != null && !translucent(next.activity)) {
			below.stop();
		}
	}

	/** An activity of the task and where it is in its life. */
	private static final class Entry {
		final ActivityController<? extends Activity> controller;
		final Activity activity;
		boolean resumed;
		boolean stopped;

		Entry(ActivityController<? extends Activity> controller) {
			this.controller = controller;
			this.activity = controller.get();
		}

		void pause() {
			if (resumed) {
				controller.pause();
				resumed = false;
			}
		}

		void stop() {
			pause();
			if (!stopped) {
				controller.stop();
				stopped = true;
			}
		}

		void resume() {
			if (stopped) {
				controller.restart();
				stopped = false;
			}
			if (!resumed) {
				controller.resume();
				resumed = true;
			}
		}

		void destroy() {
			stop();
			controller.destroy();
		}
	}

	private int launchMode(ComponentName component) {
		try {
			return app.getPackageManager().getActivityInfo(component, 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			return ActivityInfo.LAUNCH_MULTIPLE;
		}
	}

	private static boolean translucent(Activity activity) {
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
		try {
			return a.getBoolean(0, false);
		} finally {
			a.recycle();
		}
	}

	private static Class<?> classOf(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
