/*
 * Robolectric tests of the actions on a message row: adding the sender as a contact, copying the
 * message or greeting, forwarding to another attendant, and deleting. The helpers build a row from
 * the list's adapter, click a view inside it and drain the main looper before checking toasts,
 * dialogs, the clipboard or started intents. The at helper changes the default time zone so that
 * an action runs at a chosen local hour.
 */
package com.br.vellebex.messenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.Spinner;

import com.br.vellebex.messenger.ui.MenuPrincipalActivity;

import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ActionsTest extends DeviceTest {

	/**
	 * getView gets a null convertView, so every call builds a new row that is not attached to the
	 * list.
	 */
	private static View row(MenuPrincipalActivity screen, int position) {
		return list(screen).getAdapter().getView(position, null, list(screen));
	}

	private static void act(View row, int action) {
		row.findViewById(action).performClick();
		// Draining the main looper lets dialogs, toasts and posted list updates appear before the
		// test asserts.
		Device.idle();
	}

	private static String clipboard() {
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// Throws if nothing was copied, because the primary clip is then null.
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	private static void greeting(String text) throws Exception {
		// The relative path resolves against the device folder.
		FileWriter file = new FileWriter(Device.SDCARD + "mensagem_saudacao.txt");
		file.write(text + "\n");
		file.close();
	}

	/** Runs the action with the device's clock showing the given local time of day. */
	private static void at(int hour, View row, int action) {
		TimeZone saved = TimeZone.getDefault();
		// The current UTC minute of the day, from 0 to 1439.
		int utcMinutes = (int) (System.currentTimeMillis() / 60000 % 1440);
		// The offset puts local time at half past the requested hour, and floorMod keeps it
		// between 0 and 1439. For hour 9 at 22:00 UTC (1320): 540 + 30 - 1320 = -750, which
		// floorMod turns into 690.
		int offset = Math.floorMod(hour * 60 + 30 - utcMinutes, 1440);
		// Offsets above 720 are folded to negative values, so the zone stays within ±12 hours;
		// 900, for example, becomes -540.
		TimeZone.setDefault(new SimpleTimeZone((offset > 720 ? offset - 1440 : offset) * 60000, "device"));
		try {
			act(row, action);
		} finally {
			// Restored in finally, so a failing action can't shift the clock for later tests.
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void addedContactIsWrittenThroughContactsContract() throws Exception {
		MenuPrincipalActivity screen = openMessages();
		View row = row(screen, 0);
		// Opens the row's extra panel, which holds the contact and copy actions.
		act(row, R.id.imgLst_mensagens_maisMenos);
		assertEquals(View.VISIBLE, row.findViewById(R.id.linearLayoutLst_mais).getVisibility());

		act(row, R.id.linearLayoutLst_addContato);
		assertEquals("Deseja adicionar o contato na sua agenda ?", alert());
		press(DialogInterface.BUTTON_POSITIVE);

		List<ContentProviderOperation> ops = shadowOf(screen.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
		// A result as if the first insert had created raw contact 7, so that back references
		// resolve to 7.
		ContentProviderResult[] rawContact = { new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/7")) };
		assertEquals(3, ops.size());
		// The saved name gets " (WChat)" appended to the sender's name.
		assertEquals("João Santos (WChat)", ops.get(1).resolveValueBackReferences(rawContact, 1).getAsString(StructuredName.DISPLAY_NAME));
		assertEquals("+5521966665555", ops.get(2).resolveValueBackReferences(rawContact, 1).getAsString(Phone.NUMBER));
		assertEquals(7L, (long) ops.get(2).resolveValueBackReferences(rawContact, 1).getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
		assertEquals("Contato Adicionado.", toast());
	}

	@Test
	public void copiesGoToTheClipboardUntilTheContactIsSaved() throws Exception {
		MenuPrincipalActivity screen = openMessages();
		greeting("Seja bem-vindo!");
		View row = row(screen, 0);

		// With the contact not yet saved, both copy actions go to the clipboard.
		act(row, R.id.linearLayoutLst_copiarMensagem);
		assertEquals("Ainda têm o produto em estoque?", clipboard());
		assertEquals("Mensagem Copiada.", toast());

		act(row, R.id.linearLayoutLst_copiarMensagemSaudacao);
		assertEquals("Seja bem-vindo!", clipboard());
		assertEquals("Mensagem de Saudação Copiada.", toast());
	}

	@Test
	public void onceTheContactIsSavedCopiesGoToWhatsAppWithTheGreetingOfTheHour() throws Exception {
		// Registering the package makes the app treat WhatsApp as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage("com.whatsapp");
		MenuPrincipalActivity screen = openMessages();
		greeting("Seja bem-vindo!");
		View row = row(screen, 0);
		act(row, R.id.linearLayoutLst_addContato);
		press(DialogInterface.BUTTON_POSITIVE);

		act(row, R.id.linearLayoutLst_copiarMensagem);
		Intent send = nextStarted();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.whatsapp", send.getPackage());
		assertEquals("Ainda têm o produto em estoque?", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Arrays.asList(104), listed(screen));

		// Hours 9, 14 and 21 fall into the morning, afternoon and evening greetings.
		String[][] greetings = { { "9", "Bom dia" }, { "14", "Boa tarde" }, { "21", "Boa noite" } };
		for (String[] greeting : greetings) {
			at(Integer.parseInt(greeting[0]), row, R.id.linearLayoutLst_copiarMensagemSaudacao);
			// The greeting line leaves out the " (WChat)" suffix, then a newline comes before the
			// file's text.
			assertEquals(greeting[1] + " João Santos ! \nSeja bem-vindo!", nextStarted().getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void forwardingRemovesTheMessageHereAndTheServerHandsItToTheOtherAttendant() throws Exception {
		MenuPrincipalActivity screen = openMessages();
		// Requests noted from here on come from background threads, unless the app makes them on
		// the main thread.
		Device.backgroundThreads();

		act(row(screen, 0), R.id.linearLayoutLst_reenviarMensagem);
		press(DialogInterface.BUTTON_POSITIVE);
		// Confirming before an attendant is picked only gives this warning and leaves the dialog
		// open.
		assertEquals("Selecione um atendente.", toast());

		Spinner attendants = (Spinner) dialog().findViewById(R.id.spinUsuarios);
		assertEquals(3, attendants.getCount());
		// Item 2 of the three, with no selection animation.
		attendants.setSelection(2, false);
		assertEquals("Bruno Lima", attendants.getSelectedItem());
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals("Mensagem reenviada com sucesso.", toast());
		assertRequestsWellMade();
		assertEquals(Arrays.asList(103, 102, 101), listed(screen));
		// Asks the server as the chosen attendant, to check that message 104 was handed over to
		// them.
		JSONObject handed = Device.server("consultar_novas_mensagens", "GET", "user_cli", "bruno.lojacentral", "status", "0", "hora", "10:00");
		assertEquals(104, handed.getJSONArray("mensagem").getJSONObject(0).getInt("id"));
	}

	@Test
	public void deleteRemovesTheConfirmedMessage() throws Exception {
		MenuPrincipalActivity screen = openMessages();

		// Row 1 is message 103, since the list starts as 104, 103, 102, 101.
		act(row(screen, 1), R.id.linearLayoutLst_excluirMensagem);
		assertEquals("Deseja excluir essa mensagem ?", alert());
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals(Arrays.asList(104, 102, 101), listed(screen));
		// The unanswered-message counter drops from 4 to 3.
		assertEquals("3 Mensagem(ns) não atendida(s).", text(screen, R.id.txtPrincipal_totalMensagem));
	}
}
