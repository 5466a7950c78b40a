/*
 * Checks that the tab screen builds four tabs and opens on the index given in the local extra,
 * with tab 3 showing the info screen and tab 0 the messages count.
 */
package com.br.vellebex.messenger;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.br.vellebex.messenger.ui.TabHostActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TabsTest extends DeviceTest {

	@Test
	public void fourTabsOpenOnTheTabOfTheLocalExtra() throws Exception {
		Device.logIn(EMAIL, SENHA);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabHostActivity.class).putExtra("local", 3);

		TabHost host = Device.start(TabHostActivity.class, intent).getTabHost();

		assertEquals(4, host.getTabWidget().getTabCount());
		assertEquals(3, host.getCurrentTab());
		assertEquals("lojacentral", ((TextView) host.getCurrentView().findViewById(R.id.txtInfo_usuario)).getText().toString());
		// Switching to tab 0 loads the messages screen with the four seeded unanswered messages.
		host.setCurrentTab(0);
		assertEquals("4 Mensagem(ns) não atendida(s).", ((TextView) host.getCurrentView().findViewById(R.id.txtPrincipal_totalMensagem)).getText().toString());
	}
}
