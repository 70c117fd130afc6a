package jp.co.selletor.stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.co.selletor.tjetservice.TjetService;
import jp.co.selletor.tjetservice.custom.UsbLaunchActivity;
import jp.co.selletor.tjetservice.custom.usbupdate.USBUpdateConfirmActivity;
import jp.co.selletor.tjetservice.custom.usbupdate.USBUpdateProgressActivity;
import jp.co.selletor.tjetservice.custom.view.AbstractAuthenticationFragment;
import jp.co.selletor.tjetservice.custom.view.ReceivedActivity;
import jp.co.selletor.tjetservice.custom.view.SendWaitingActivity;
import jp.co.selletor.tjetservice.custom.view.SentActivity;
import jp.co.selletor.tjetservice.custom.view.common.Preferences;
import jp.co.selletor.tjetservice.custom.view.menu.AbstractFragmentActivity;
import jp.co.selletor.tjetservice.custom.view.menu.TopMenuActivity;
import jp.co.selletor.tjetservice.custom.view.menu.TopMenuAuthFragment;
import jp.co.selletor.transferjetutility.R;

/**
 * Starts the app in Robolectric (the README's start command, {@code mvn -B test -Dtest=Start}):
 * launches the top menu, lets the main looper and the app's threads run, prints the texts on screen
 * and saves a picture of it to target/screen.png. With {@code -Dstorage=folder} that folder's files
 * are on storage; with {@code -Dsend=media}, {@code music} or {@code file} the user then opens that
 * picker, selects all, sends, approves the peer, and the peer's folder is listed. Without it but
 * with {@code -Dpeer.push=folder} the peer pushes that folder's files to the waiting top menu: each
 * screen is printed as it comes, the peer approved, and the receive folder listed. With
 * {@code -Dopen=folder}, {@code setting} or {@code info} the user then opens that screen.
 * Not a test: its name is outside surefire's test patterns, so {@code mvn test} leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// What is on storage: a copy of the folder -Dstorage names, indexed by the media store.
		if (System.getProperty("storage") != null) {
			copy(new File(System.getProperty("storage")).toPath(), Environment.getExternalStorageDirectory().toPath());
		}
		MediaStoreStub.install();
		// The adapter is plugged in: Android launches UsbLaunchActivity, which starts TjetService;
		// the host hands the app's requests to the service and launches the screens it asks for.
		Host host = new Host();
		Activity top = host.start(new Intent(app, TopMenuActivity.class));
		host.run(1500);
		printTexts(top);
		String send = System.getProperty("send");
		if (send == null) {
			savePicture(top, new File("target/screen.png"));
			// -Dpeer.push: the peer comes to the waiting top menu and pushes that folder's files.
			if (System.getProperty("peer.push") != null) {
				receive(host);
			}
			// -Dopen=folder, setting or info: the user opens the received folder, the settings, or About
			// from the settings.
			String open = System.getProperty("open");
			if (open != null) {
				host.top().findViewById("folder".equals(open) ? R.id.button_open_received_file : R.id.button_setting).performClick();
				host.run(1000);
				if ("info".equals(open)) {
					tap(host.top().getWindow().getDecorView(), host.top().getString(R.string.SETTING_ITEM_INFO));
					host.run(1000);
				}
				printTexts(host.top());
				savePicture(host.top(), new File("target/screen.png"));
			}
			return;
		}
		// -Dsend=media, music or file: the user opens that picker, selects all it lists and sends.
		top.findViewById("music".equals(send) ? R.id.button_send_music_file
				: "file".equals(send) ? R.id.button_send_file : R.id.button_send_media_file).performClick();
		host.run(1000);
		AbstractFragmentActivity picker = (AbstractFragmentActivity) host.top();
		picker.getActionBarView().findViewById(R.id.select_all_button).performClick();
		host.run(500);
		printTexts(picker);
		savePicture(picker, new File("target/screen.png"));
		picker.getActionBarView().findViewById(R.id.send_file_button).performClick();
		// The user approves the peer the searching screen names, then reads the result.
		if (host.until(() -> host.top() instanceof SendWaitingActivity && button(DialogInterface.BUTTON_POSITIVE) != null, 10000)) {
			printDialog(host.top());
			button(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		host.until(() -> host.top() instanceof SentActivity, 20000);
		host.run(500);
		printDialog(host.top());
		System.out.println("---- the peer's folder " + new File(System.getProperty("peer.inbox", "target/peer/inbox")).getAbsolutePath() + " ----");
		String[] landed = new File(System.getProperty("peer.inbox", "target/peer/inbox")).list();
		for (String name : (landed == null) ? new String[0] : landed) {
			System.out.println(name);
		}
		host.close();
	}

	/**
	 * Runs until a receive has ended and the top menu is back (a minute at most), printing each
	 * screen as it comes and approving the peer; lastly lists the receive folder.
	 */
	private static void receive(Host host) throws Exception {
		String shown = "";
		boolean received = false;
		for (int i = 0; i < 600 && !(received && host.top() instanceof TopMenuActivity); i++) {
			host.run(100);
			Activity top = host.top();
			Dialog d = ShadowDialog.getLatestDialog();
			boolean dialog = d != null && d.isShowing();
			String now = top.getClass().getSimpleName()
					+ (dialog ? shadowOf((AlertDialog) d).getTitle() + "" + shadowOf((AlertDialog) d).getMessage() : "");
			if (!now.equals(shown)) {
				shown = now;
				if (dialog) {
					printDialog(top);
				} else {
					printTexts(top);
				}
				Fragment auth = top.getFragmentManager().findFragmentByTag(top.getClass().getSimpleName());
				if (dialog && (auth instanceof TopMenuAuthFragment || auth instanceof AbstractAuthenticationFragment)) {
					System.out.println("> " + button(DialogInterface.BUTTON_POSITIVE).getText());
					button(DialogInterface.BUTTON_POSITIVE).performClick();
				}
			}
			received |= top instanceof ReceivedActivity;
		}
		File folder = Environment.getExternalStoragePublicDirectory(new Preferences().getPreference_INTENTOPT_SAVEFOLDER(host.top()));
		System.out.println("---- receive folder " + folder + " ----");
		for (File f : folder.listFiles()) {
			File pushed = new File(System.getProperty("peer.push"), f.getName());
			boolean same = pushed.isFile() && Arrays.equals(Files.readAllBytes(pushed.toPath()), Files.readAllBytes(f.toPath()));
			System.out.println(f.getName() + ", " + f.length() + " bytes" + (same ? ", the same as the peer's" : ""));
		}
	}

	/** Copies a folder's tree into another folder. */
	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** Clicks the shown view under root whose text is text. */
	private static boolean tap(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (tap(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** A shown button of the dialog shown last, or null. */
	private static Button button(int which) {
		Dialog d = ShadowDialog.getLatestDialog();
		Button b = (d instanceof AlertDialog && d.isShowing()) ? ((AlertDialog) d).getButton(which) : null;
		return (b != null && b.getVisibility() == View.VISIBLE) ? b : null;
	}

	/** Prints the texts of the dialog a dialog screen shows. */
	private static void printDialog(Activity activity) {
		System.out.println("---- " + (activity == null ? "" : activity.getClass().getSimpleName()) + " ----");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			printTexts(d.getWindow().getDecorView());
		}
	}

	/**
	 * The firmware update ({@code -Dtest=Start#update}): an adapter of product 0x0A0C with older firmware
	 * (dongle.fwVersion) is plugged in, the service offers the image in assets/fw, the user accepts, and once
	 * the adapter has restarted with it the service started again reports the new version.
	 */
	@Test
	public void update() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Dongle.attach(app, 0x0A0C);
		Robolectric.buildActivity(UsbLaunchActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).create();
		ServiceController<TjetService> service = Robolectric.buildService(TjetService.class, shadowOf(app).getNextStartedService()).create();
		Intent offer = shadowOf(app).getNextStartedActivity();
		if (offer == null) {
			System.out.println("no update offered");
			service.destroy();
			return;
		}
		Robolectric.buildActivity(USBUpdateConfirmActivity.class, offer).setup();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("---- USBUpdateConfirmActivity ----");
		printTexts(confirm.getWindow().getDecorView());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		Robolectric.buildActivity(USBUpdateProgressActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		System.out.println("---- USBUpdateProgressActivity ----");
		printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// The adapter restarts with the new firmware and leaves the bus for a moment, which ends the service.
		while (!shadowOf(service.get()).isStoppedBySelf()) {
			run(100);
		}
		service.destroy();
		Robolectric.buildActivity(UsbLaunchActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).create();
		service = Robolectric.buildService(TjetService.class, shadowOf(app).getNextStartedService()).create();
		service.withIntent(new Intent("jp.co.selletor.tjet.intent.action.GET_FW_VERSION_REQ")).startCommand(0, 1);
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("jp.co.selletor.tjet.intent.action.GET_FW_VERSION_RSP".equals(sent.getAction())) {
				System.out.println("adapter firmware: " + sent.getStringExtra("fwVersion"));
			}
		}
		service.destroy();
	}

	/** Runs the main looper for ms, in real time too, so delayed messages and the app's own threads both get their turn. */
	public static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Prints the text of every shown TextView or Button in the activity's window, action bar included. */
	public static void printTexts(Activity activity) {
		System.out.println("---- " + activity.getClass().getSimpleName() + " ----");
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void savePicture(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getAbsolutePath());
	}
}
