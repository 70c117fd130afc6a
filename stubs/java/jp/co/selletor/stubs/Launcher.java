package jp.co.selletor.stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Stands in for Android's activity manager, which Robolectric lacks: Robolectric only records the
 * activities and services the app starts, and this starts them. Services get each start command;
 * activities of the app run in one task, the one below paused while another is on top and resumed
 * when that one finishes. An activity on top whose manifest launch mode is singleTop or singleTask
 * gets a new intent instead of a second instance. Intents for other apps are printed and dropped.
 */
public final class Launcher {

	private final android.app.Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> task = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private int startId;

	/** Starts an activity as the app would, and returns the activity then on top. */
	public Activity start(Intent intent) {
		startActivity(intent);
		return top();
	}

	/** The activity on top of the task, or null. */
	public Activity top() {
		return task.isEmpty() ? null : task.get(task.size() - 1).get();
	}

	/** The running service of that class, or null. */
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls.getName());
		return (c == null) ? null : cls.cast(c.get());
	}

	/**
	 * Runs the main looper for ms, in real time too so that the app's own threads get their turn,
	 * starting what the app asks for after every message.
	 */
	public void run(long ms) throws InterruptedException {
		ShadowLooper looper = shadowOf(getMainLooper());
		for (long t = 0; t < ms; t += 10) {
			Thread.sleep(10);
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			settle();
			while (!looper.isIdle()) {
				looper.runOneTask();
				settle();
			}
		}
	}

	/** Ends every activity and service. */
	public void stop() {
		while (!task.isEmpty()) {
			task.remove(task.size() - 1).pause().stop().destroy();
		}
		for (ServiceController<? extends Service> c : services.values()) {
			c.destroy();
		}
		services.clear();
	}

	private void settle() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			startService(intent);
		}
		List<Intent> started = new ArrayList<Intent>();
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			started.add(0, intent); // Robolectric hands back the latest first
		}
		for (Intent i : started) {
			startActivity(i);
		}
		for (int i = task.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = task.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = i == task.size() - 1;
				task.remove(i);
				(wasTop ? c.pause() : c).stop().destroy();
				if (wasTop && !task.isEmpty()) {
					task.get(task.size() - 1).resume();
				}
			}
		}
		for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
			if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
				services.remove(e.getKey()).destroy();
			}
		}
	}

	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> c = services.get(name);
		if (c == null) {
			c = Robolectric.buildService(load(name, Service.class), intent).create();
			services.put(name, c);
		} else {
			c.withIntent(intent);
		}
		c.startCommand(0, ++startId);
	}

	private void startActivity(Intent intent) {
		if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
			System.out.println("(to another app: " + intent + ")");
			return;
		}
		String name = intent.getComponent().getClassName();
		Activity top = top();
		if (top != null && top.getClass().getName().equals(name) && singleTop(intent)) {
			task.get(task.size() - 1).pause().newIntent(intent).resume();
			return;
		}
		if (top != null) {
			task.get(task.size() - 1).pause();
		}
		task.add(Robolectric.buildActivity(load(name, Activity.class), intent).setup());
	}

	private boolean singleTop(Intent intent) {
		try {
			int mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
			return mode == ActivityInfo.LAUNCH_SINGLE_TOP || mode == ActivityInfo.LAUNCH_SINGLE_TASK;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static <T> Class<? extends T> load(String name, Class<T> base) {
		try {
			return Class.forName(name).asSubclass(base);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(name, e);
		}
	}
}
