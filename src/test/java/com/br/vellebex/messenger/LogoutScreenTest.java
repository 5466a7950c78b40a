/*
 * Checks that the logout screen shows its progress dialog, deletes the saved user from both the
 * cache and the external folder, then hides the dialog and finishes.
 */
package com.br.vellebex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.br.vellebex.messenger.ui.EncerraAplicativoActivity;

import java.io.File;

import org.junit.Test;

public class LogoutScreenTest extends DeviceTest {

	@Test
	public void removesBothSavedUserFilesAndCloses() throws Exception {
		Device.logIn(EMAIL, SENHA);
		EncerraAplicativoActivity screen = Device.start(EncerraAplicativoActivity.class, null);
		File saved = new File(Device.CACHE, "usuario");
		File copy = new File(Device.SDCARD, "usuario");
		assertTrue(saved.exists() && copy.exists());
		assertEquals("Efetuando Logout...", String.valueOf(shadowOf(dialog()).getMessage()));

		// The dialog may stay up for a while, so the test polls up to 50 times at 100 ms, about
		// five seconds in all, idling the main looper between looks so posted work can run.
		for (int waited = 0; dialog().isShowing() && waited < 50; waited++) {
			Thread.sleep(100);
			Device.idle();
		}

		assertFalse(saved.exists());
		assertFalse(copy.exists());
		assertFalse(dialog().isShowing());
		assertTrue(screen.isFinishing());
	}
}
