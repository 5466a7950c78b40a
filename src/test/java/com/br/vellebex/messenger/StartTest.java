/*
 * Checks the splash screen: a first start creates the external folder and the WHATS table and
 * moves to login after about a second, while a saved user sends it to the messages tab instead.
 */
package com.br.vellebex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.br.vellebex.messenger.ui.LoginActivity;
import com.br.vellebex.messenger.ui.SplashAberturaActivity;
import com.br.vellebex.messenger.ui.TabHostActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;

public class StartTest extends DeviceTest {

	@Test
	public void firstStartCreatesTableAndFolderThenOpensLogin() throws Exception {
		SplashAberturaActivity splash = Device.start(SplashAberturaActivity.class, null);

		assertTrue(new File(Device.SDCARD).isDirectory());
		SQLiteDatabase db = splash.openOrCreateDatabase("gestao_whats", Activity.MODE_PRIVATE, null);
		Cursor table = db.rawQuery("SELECT name FROM sqlite_master WHERE name = 'WHATS'", null);
		assertEquals(1, table.getCount());
		table.close();

		// At 900 ms nothing has started, and 100 ms more, one second in all, starts login, so the
		// delay lies between 900 ms and 1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(null, nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(LoginActivity.class, Device.follow().getClass());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void savedUserOpensTheMessagesTab() throws Exception {
		Device.logIn(EMAIL, SENHA);
		// With the cache copy deleted, only the external copy is left for the splash to find the
		// saved user.
		new File(Device.CACHE, "usuario").delete();

		Device.start(SplashAberturaActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Intent next = nextStarted();
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("local", -1));
	}
}
