package com.br.vellebex.messenger;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.br.vellebex.messenger.fachada.Facade;
import com.br.vellebex.messenger.model.Mensagem;
import com.br.vellebex.messenger.ui.MenuPrincipalActivity;
import com.br.vellebex.messenger.util.SerializarDados;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Each test on a freshly installed app, with the chat server stand-in fresh from its seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {

	/**
	 * Credentials of the seeded master user. The filter, sync, tab and stats tests expect the
	 * messages seeded for this account.
	 */
	protected static final String EMAIL = "atendimento@lojacentral.example";
	protected static final String SENHA = "segredo1";

	@Before
	public void bootDevice() throws Exception {
		Device.boot();
	}

	@After
	public void shutdownDevice() throws Exception {
		Device.shutdown();
	}

	/**
	 * Robolectric keeps the latest dialog even after it is dismissed, so callers check isShowing
	 * where it matters.
	 */
	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String alert() {
		AlertDialog dialog = dialog();
		// Null when no dialog was ever shown and also when the latest one is closed, so a
		// dismissed alert never counts as showing.
		return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
	}

	/**
	 * Throws a NullPointerException if no dialog has been shown yet.
	 */
	protected static void press(int button) {
		dialog().getButton(button).performClick();
		Device.idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Device.idle();
	}

	/**
	 * Sets the text only, without the Device.idle() call that click and press make. Typed text
	 * takes effect when a button is clicked.
	 */
	protected static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	/** The notification counter that the app keeps in its cache folder. */
	protected static int counter() throws Exception {
		// The counter is kept inside the serialized Mensagem in the "count_notificacao" file.
		return ((Mensagem) new SerializarDados().restauraDadosemArquivo(Device.CACHE, "count_notificacao")).getCountNotificacao();
	}

	/** The app's requests since the last look: none made on the main thread, none with a password in its URL. */
	protected static void assertRequestsWellMade() {
		for (String request : Device.requests()) {
			assertFalse(request, request.startsWith("main ") || request.contains("senha=") || request.contains("pass="));
		}
	}

	/**
	 * Throws IndexOutOfBoundsException when the app has sent no broadcast.
	 */
	protected static Intent lastBroadcast() {
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return broadcasts.get(broadcasts.size() - 1);
	}

	/** The app's local message store, opened as its screens open it. */
	protected static Facade store() {
		// Opens "gestao_whats" again on every call and hands it to the shared Facade instance.
		Facade.getInstance().openDB(RuntimeEnvironment.getApplication().openOrCreateDatabase("gestao_whats", Activity.MODE_PRIVATE, null));
		return Facade.getInstance();
	}

	protected static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The ids of the messages that the screen lists, in their order. */
	protected static List<Integer> listed(Activity activity) {
		List<Integer> ids = new ArrayList<Integer>();
		// Keeps adapter order, so assertions on the result check the screen's ordering as well as
		// its contents.
		for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
			ids.add(((Mensagem) list(activity).getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	/** The seeded master user's messages screen, after its first sync. */
	protected static MenuPrincipalActivity openMessages() throws Exception {
		Device.logIn(EMAIL, SENHA);
		return Device.start(MenuPrincipalActivity.class, null);
	}
}
