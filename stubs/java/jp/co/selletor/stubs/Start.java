package jp.co.selletor.stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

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
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.selletor.tjetservice.TjetService;
import jp.co.selletor.tjetservice.custom.UsbLaunchActivity;
import jp.co.selletor.tjetservice.custom.usbupdate.USBUpdateConfirmActivity;
import jp.co.selletor.tjetservice.custom.usbupdate.USBUpdateProgressActivity;
import jp.co.selletor.tjetservice.custom.view.menu.TopMenuActivity;

/**
 * Starts the app in Robolectric (the README's start command, {@code mvn -B test -Dtest=Start}):
 * launches the top menu, lets the main looper and the app's threads run, prints the texts on screen
 * and saves a picture of it to target/screen.png.
 * Not a test: its name is outside surefire's test patterns, so {@code mvn test} leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The adapter is plugged in: Android launches UsbLaunchActivity, which starts TjetService.
		Application app = RuntimeEnvironment.getApplication();
		Dongle.attach(app);
		Robolectric.buildActivity(UsbLaunchActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).create();
		ServiceController<TjetService> service = Robolectric.buildService(TjetService.class, shadowOf(app).getNextStartedService()).create();
		Activity top = Robolectric.buildActivity(TopMenuActivity.class).setup().get();
		// Android hands the top menu's requests (wait to receive, firmware version) to the service.
		for (int t = 0; t < 15; t++) {
			run(100);
			for (Intent request; (request = shadowOf(app).getNextStartedService()) != null; ) {
				service.withIntent(request).startCommand(0, t);
			}
		}
		printTexts(top);
		savePicture(top, new File("target/screen.png"));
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
