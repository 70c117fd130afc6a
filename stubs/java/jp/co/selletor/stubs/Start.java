package jp.co.selletor.stubs;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.co.selletor.tjetservice.custom.view.AbstractAuthenticationFragment;
import jp.co.selletor.tjetservice.custom.view.ReceivedActivity;
import jp.co.selletor.tjetservice.custom.view.common.Preferences;
import jp.co.selletor.tjetservice.custom.view.menu.TopMenuActivity;
import jp.co.selletor.tjetservice.custom.view.menu.TopMenuAuthFragment;

/**
 * Starts the app in Robolectric (the README's start command, {@code mvn -B test -Dtest=Start}):
 * plugs in the dongle, launches the top menu, lets the main looper and the app's threads run
 * ({@link Host}), prints the texts on screen and saves a picture of it to target/screen.png.
 * Given a folder for the peer to push ({@code -Dpeer.push=...}, see {@link Peer}), it goes on
 * through the receive, printing each screen.
 * Not a test: its name is outside surefire's test patterns, so {@code mvn test} leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The adapter is plugged in: Android launches UsbLaunchActivity, which starts TjetService.
		Host host = new Host();
		Activity top = host.start(new Intent(RuntimeEnvironment.getApplication(), TopMenuActivity.class));
		host.run(1500);
		printTexts(top);
		savePicture(top, new File("target/screen.png"));
		if (System.getProperty("peer.push") != null) {
			receive(host);
		}
		host.close();
	}

	/**
	 * Runs until a receive has ended and the top menu is back (a minute at most), printing each
	 * screen as it comes, answering the approval with OK, and lastly the receive folder.
	 */
	private static void receive(Host host) throws Exception {
		String shown = "";
		boolean received = false;
		for (int i = 0; i < 600 && !(received && host.top() instanceof TopMenuActivity); i++) {
			host.run(100);
			Activity top = host.top();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog = (dialog != null && dialog.isShowing()) ? dialog : null;
			String now = top.getClass().getSimpleName() + ((dialog == null) ? ""
					: " " + shadowOf((AlertDialog) dialog).getTitle() + shadowOf((AlertDialog) dialog).getMessage());
			if (!now.equals(shown)) {
				shown = now;
				printTexts(top);
				if (dialog != null) {
					printTexts(dialog.getWindow().getDecorView());
				}
				Fragment auth = top.getFragmentManager().findFragmentByTag(top.getClass().getSimpleName());
				if (dialog != null && (auth instanceof TopMenuAuthFragment || auth instanceof AbstractAuthenticationFragment)) {
					Button ok = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
					System.out.println("> " + ok.getText());
					ok.performClick();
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
