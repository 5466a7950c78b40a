/*
 * Exercises the login screen end to end: a valid login saves the user to both the cache and the
 * external folder and opens the tabs. An empty field, a wrong password, no network, an unreachable
 * server and an incomplete server answer each stop before any screen starts. enter opens a login
 * screen and submits the two fields; outcomes are read from saved files, field errors, toasts,
 * alert dialogs and the next started activity.
 */
package com.br.vellebex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.widget.EditText;

import com.br.vellebex.messenger.model.Usuario;
import com.br.vellebex.messenger.ui.LoginActivity;
import com.br.vellebex.messenger.ui.TabHostActivity;
import com.br.vellebex.messenger.util.SerializarDados;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

public class LoginTest extends DeviceTest {

	/**
	 * Returns the screen so callers can read its field errors or whether it is finishing.
	 */
	private LoginActivity enter(String email, String senha) throws Exception {
		LoginActivity login = Device.openLogin();
		Device.enter(login, email, senha);
		return login;
	}

	@Test
	public void seededUserIsSavedInBothPlacesAndOpensTheTabs() throws Exception {
		// a wifi-only tablet: on wifi, with no mobile network at all
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		// Wi-Fi is reported connected and the mobile entry removed, so the login must go through
		// on a device with no mobile network.
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Device.backgroundThreads();
		LoginActivity login = enter(EMAIL, SENHA);

		// None of the login's requests may carry the main-thread mark or a password in its URL.
		assertRequestsWellMade();
		// Both copies must hold user id 1, the same client and master names and the attendance
		// password; only the password field differs between them.
		for (String folder : new String[] { Device.CACHE, Device.SDCARD }) {
			Usuario saved = (Usuario) new SerializarDados().restauraDadosemArquivo(folder, "usuario");
			assertEquals(1, saved.getNid());
			assertEquals("lojacentral", saved.getUser_cli());
			assertEquals("lojacentral", saved.getUser_master());
			assertEquals("4321", saved.getSenhaAtendimento());
			// the shared external copy, readable by other apps, has no password
			assertEquals(folder.equals(Device.CACHE) ? SENHA : null, saved.getPass());
		}
		// The tabs open on tab 0 through the local extra, and the login screen finishes so it is
		// not left behind them.
		Intent tabs = nextStarted();
		assertEquals(TabHostActivity.class.getName(), tabs.getComponent().getClassName());
		assertEquals(0, tabs.getIntExtra("local", -1));
		assertTrue(login.isFinishing());
	}

	@Test
	public void emptyFieldsAreMarkedAndNothingIsSent() throws Exception {
		LoginActivity login = enter("", SENHA);
		assertEquals("Informe o email.", ((EditText) login.findViewById(R.id.edtLogin_email)).getError().toString());

		// Second attempt with the email filled but no password; the checks after it cover both
		// attempts, since neither may save a user or start a screen.
		login = enter(EMAIL, "");
		assertEquals("Informe a senha.", ((EditText) login.findViewById(R.id.edtLogin_senha)).getError().toString());
		assertFalse(new File(Device.CACHE, "usuario").exists());
		assertNull(nextStarted());
	}

	@Test
	public void wrongPasswordIsRefusedWithAToast() throws Exception {
		enter(EMAIL, "errada");

		assertEquals("Dados inválidos ou Usuário não Cadastrado.", toast());
		assertFalse(new File(Device.CACHE, "usuario").exists());
		assertNull(nextStarted());
	}

	@Test
	public void withoutNetworkTheUserIsWarned() throws Exception {
		// Having no network gives its own alert, not the communication-failure alert that an
		// unreachable server gets.
		Device.offline();
		enter(EMAIL, SENHA);
		assertEquals("Sem conexão de rede, verifique sua conexão.", alert());
		assertNull(nextStarted());
	}

	@Test
	public void unreachableServerIsACommunicationFailure() throws Exception {
		// With the server shut down the failure must come out as a communication failure, not as a
		// missing network.
		Device.shutdown();
		enter(EMAIL, SENHA);
		assertEquals("Falha na comunicação com o servidor, tente novamente mais tarde !", alert());
		assertNull(nextStarted());
	}

	@Test
	public void anIncompleteAnswerIsAFailureEvenWithAnEarlierUserSaved() throws Exception {
		// A user is already saved from this first login, so the refusal below shows that the
		// earlier saved user does not stand in for a bad answer.
		Device.logIn(EMAIL, SENHA);
		// The answer claims success, but its user entry holds only an id and none of the other
		// fields the app saves.
		Device.serverAnswering("{\"success\":1,\"usuario\":[{\"id\":1}]}");

		Device.enter(Device.start(LoginActivity.class, null), EMAIL, SENHA);

		assertEquals("Falha na comunicação com o servidor, tente novamente mais tarde !", alert());
		assertNull(nextStarted());
	}

	@Test
	public void linksOpenTheBrowser() throws Exception {
		LoginActivity login = Device.openLogin();
		// The forgotten-email and forgotten-password links share one address; the site link opens
		// the site's root.
		int[] links = { R.id.txtLogin_esqueciMeuEmail, R.id.txtLogin_esqueciMinhaSenha, R.id.txtLogin_enderecoSite };
		String[] urls = { "http://www.site.example/lembrete-app.php", "http://www.site.example/lembrete-app.php", "http://www.site.example" };
		for (int i = 0; i < links.length; i++) {
			click(login, links[i]);
			Intent browser = nextStarted();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(urls[i], browser.getDataString());
		}
	}
}
