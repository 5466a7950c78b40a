/*
 * Checks that the info screen shows the logged-in user's saved name, phone, email, attendance
 * password and app version, and that a newly started info screen still shows the user after the
 * cache copy of the saved user is deleted.
 */
package com.br.vellebex.messenger;

import static org.junit.Assert.assertEquals;

import com.br.vellebex.messenger.ui.InfoActivity;

import java.io.File;

import org.junit.Test;

public class InfoTest extends DeviceTest {

	@Test
	public void showsTheSavedUserAndTheAppVersion() throws Exception {
		Device.logIn(EMAIL, SENHA);
		InfoActivity info = Device.start(InfoActivity.class, null);

		assertEquals("lojacentral", text(info, R.id.txtInfo_usuario));
		assertEquals("2133334444", text(info, R.id.txtInfo_telefone));
		assertEquals(EMAIL, text(info, R.id.txtInfo_email));
		assertEquals("4321", text(info, R.id.txtInfo_senhaAtendimento));
		assertEquals("Versão: 1.0", text(info, R.id.txtInfo_versao));

		new File(Device.CACHE, "usuario").delete();
		assertEquals("lojacentral", text(Device.start(InfoActivity.class, null), R.id.txtInfo_usuario));
	}
}
