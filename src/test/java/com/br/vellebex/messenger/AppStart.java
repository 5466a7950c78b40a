/*
 * Boots a fresh device, starts the manifest's launcher activity and keeps following the activities
 * the app starts. Each pass prints the screen and walks its tabs if it has any. It then lets two
 * seconds of main-looper time pass and runs any started services before it asks for the next
 * activity. If the login screen starts nothing and credentials were given, they are typed in once.
 * At the end it reports the device folder, the saved files and the WHATS table, and it shuts the
 * server down even when something failed.
 */
package com.br.vellebex.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.br.vellebex.messenger.ui.LoginActivity;
import com.br.vellebex.messenger.ui.TabHostActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test (run it with mvn test -Dtest=AppStart): a freshly installed app's launcher
 * activity, as the manifest declares it, under Robolectric in the device folder and against the chat
 * server stand-in. It prints each screen that the app reaches and follows each activity that the app
 * starts; given -Dlogin.email and -Dlogin.senha, it types them into the login screen and enters.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Device.boot();
		try {
			String pkg = RuntimeEnvironment.getApplication().getPackageName();
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
			// Throws when no launcher activity matches; if several match, the first one is used.
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
			// Setting the class name makes the intent explicit, as a launcher's intent would be.
			launcher.setClassName(pkg, info.activityInfo.name);
			Activity screen = Device.start(Device.activity(info.activityInfo.name), launcher);
			String email = System.getProperty("login.email");
			// The loop ends when a screen starts no further activity.
			while (screen != null) {
				print(screen);
				if (screen instanceof TabHostActivity) {
					runTabs((TabHostActivity) screen);
				}
				// Two seconds of main-looper time let delayed work, such as a splash timer, run.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				// Services run before follow, so any activity they start is picked up too.
				Device.runStartedServices();
				Activity next = Device.follow();
				// Login is typed only when the login screen started nothing by itself.
				if (next == null && screen instanceof LoginActivity && email != null) {
					System.out.println("-- typing the e-mail and password, pressing Entrar");
					Device.enter(screen, email, System.getProperty("login.senha"));
					// Clearing the e-mail means the credentials are typed at most once, so a
					// rejected login can't cause a loop.
					email = null;
					next = Device.follow();
					// A failed login leaves the same screen, so it is printed again to show the
					// resulting dialog or toast.
					if (next == null) {
						print(screen);
					}
				}
				screen = next;
			}
			File database = RuntimeEnvironment.getApplication().getDatabasePath("gestao_whats");
			// Opening read-only throws if the app never created its database.
			Cursor table = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY)
					.rawQuery("SELECT name FROM sqlite_master WHERE name = 'WHATS'", null);
			System.out.println("== no further screen. Device folder " + new File(".").getAbsoluteFile().getParent() + ": "
					+ Device.SDCARD + (new File(Device.SDCARD).isDirectory() ? " present" : " missing")
					+ ", saved user " + new File(Device.CACHE, "usuario").exists() + ", GCM registration " + new File(Device.CACHE, "gcm").exists()
					+ "; table WHATS " + (table.getCount() == 1 ? "present" : "missing") + " in " + database + "; chat server log: chat-server.log");
			table.close();
		} finally {
			// Runs even on failure, so the chat server process doesn't outlive the run.
			Device.shutdown();
		}
	}

	/** Each tab in turn, from the one that the app opened with. */
	private void runTabs(TabHostActivity tabs) {
		TabHost host = tabs.getTabHost();
		// The walk starts from the tab the app opened with and wraps around; with 3 tabs and tab 1
		// first, the order is 1, 2, 0.
		int first = host.getCurrentTab();
		for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
			int tab = (first + i) % host.getTabWidget().getTabCount();
			host.setCurrentTab(tab);
			// Idling lets the newly selected tab's activity build its views before they are
			// printed.
			Device.idle();
			System.out.println("-- tab " + tab + " of " + host.getTabWidget().getTabCount());
			print(host.getCurrentView());
		}
	}

	private void print(Activity screen) {
		System.out.println("== screen " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private void print(View screen) {
		printViews(screen, "   ");
		// This is the latest dialog and toast of the whole app, so an old one can show up again
		// under later screens.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private void printViews(View view, String indent) {
		// Views that are not visible, along with their whole subtrees, are left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A view with no id (a negative value) is printed with an empty name.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String kind = view instanceof EditText ? "field" : view instanceof Button ? "button" : "text";
			// A text view with neither text nor hint is skipped.
			if (text.getText().length() > 0 || text.getHint() != null) {
				// Text is printed in quotes and a hint in parentheses, so the two can be told
				// apart.
				String shown = text.getText().length() > 0 ? "\"" + text.getText() + "\"" : "(" + text.getHint() + ")";
				System.out.println(indent + kind + " " + id + ": " + shown);
			}
		} else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			// Rows come from the adapter rather than from the child views, so every row is
			// printed, including ones not laid out.
			System.out.println(indent + "list " + id + ": " + list.getAdapter().getCount() + " row(s)");
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				printViews(list.getAdapter().getView(i, null, (ViewGroup) list), indent + "   ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printViews(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
