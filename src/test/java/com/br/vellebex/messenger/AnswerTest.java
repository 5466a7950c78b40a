/*
 * Robolectric tests of tapping a message. With WhatsApp installed, the tap opens the conversation
 * and the message moves to answered, which updates the counter and the badge. With both apps
 * installed the user chooses one, and with neither the user gets a warning. install registers
 * packages before the screen opens.
 */
package com.br.vellebex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.br.vellebex.messenger.model.Mensagem;
import com.br.vellebex.messenger.ui.MenuPrincipalActivity;
import com.br.vellebex.shortcutbadger.ShortcutBadger;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AnswerTest extends DeviceTest {

	private static void tap(MenuPrincipalActivity screen, int position) {
		View row = list(screen).getAdapter().getView(position, null, list(screen));
		// The row's position is also used as its id.
		list(screen).performItemClick(row, position, position);
		Device.idle();
	}

	private static void install(String... packages) {
		for (String name : packages) {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(name);
		}
	}

	@Test
	public void tapOpensTheWhatsAppConversationAndMovesItToAnswered() throws Exception {
		install("com.whatsapp");
		MenuPrincipalActivity screen = openMessages();

		tap(screen, 1);

		Intent chat = nextStarted();
		assertEquals("com.whatsapp/com.whatsapp.Conversation", chat.getComponent().flattenToString());
		// The prefilled text greets the sender by name.
		assertEquals("Olá Carlos Pereira", chat.getStringExtra(Intent.EXTRA_TEXT));
		// The jid is the number's digits followed by the WhatsApp suffix.
		assertEquals("5521988887777@s.whatsapp.net", chat.getStringExtra("jid"));
		assertEquals(Arrays.asList(103), listed(screen));
		assertEquals("-1", ((Mensagem) list(screen).getAdapter().getItem(0)).getStatus());
		// Both the saved counter and the badge broadcast carry the 3 messages left unanswered.
		assertEquals(3, counter());
		Intent badge = lastBroadcast();
		assertEquals(ShortcutBadger.ACTION_BADGE_COUNT_UPDATE, badge.getAction());
		assertEquals(3, badge.getIntExtra("badge_count", -1));
	}

	@Test
	public void withBothAppsTheUserPicksWhatsAppBusiness() throws Exception {
		install("com.whatsapp", "com.whatsapp.w4b");
		MenuPrincipalActivity screen = openMessages();

		tap(screen, 0);
		assertEquals("Selecione o app desejado.", alert());
		// The negative button is the one that picks WhatsApp Business.
		press(DialogInterface.BUTTON_NEGATIVE);

		assertEquals("com.whatsapp.w4b", nextStarted().getComponent().getPackageName());
		assertEquals(Arrays.asList(104), listed(screen));
	}

	@Test
	public void withoutWhatsAppTheUserIsWarned() throws Exception {
		MenuPrincipalActivity screen = openMessages();

		tap(screen, 0);

		assertEquals("O WhatsApp não está instalado neste dispositivo.", alert());
		assertNull(nextStarted());
		// The list still holds all four messages, because nothing was answered.
		assertEquals(4, listed(screen).size());
	}
}
