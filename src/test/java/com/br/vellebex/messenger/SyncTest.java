/*
 * Covers the messages screen's sync with the server: the first sync stores and lists the seeded
 * messages, a pull-to-refresh either reports nothing new or lists a forwarded message, a suspended
 * account marks every stored message, and a login the server now refuses removes the saved user
 * and logs out. pullDown sends a down, move and up gesture to the refresh view, then idles the
 * main looper so the sync result reaches the screen.
 */
package com.br.vellebex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.br.vellebex.messenger.model.Mensagem;
import com.br.vellebex.messenger.model.Usuario;
import com.br.vellebex.messenger.ui.EncerraAplicativoActivity;
import com.br.vellebex.messenger.ui.MenuPrincipalActivity;
import com.br.vellebex.messenger.util.SerializarDados;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class SyncTest extends DeviceTest {

	private static void pullDown(View view) {
		long now = SystemClock.uptimeMillis();
		// Every event uses x 50 while y runs 10, 150, 300, a 290-pixel drag downward, all stamped
		// with the same time.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 150 }, { MotionEvent.ACTION_UP, 300 } }) {
			MotionEvent event = MotionEvent.obtain(now, now, step[0], 50, step[1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		Device.idle();
	}

	@Test
	public void newMessagesAreStoredAndListedThenAPullFindsNoneNew() throws Exception {
		Device.logIn(EMAIL, SENHA);
		Device.backgroundThreads();
		MenuPrincipalActivity screen = Device.start(MenuPrincipalActivity.class, null);
		assertRequestsWellMade();

		// The four seeded messages are listed newest id first.
		assertEquals(Arrays.asList(104, 103, 102, 101), listed(screen));
		Mensagem newest = (Mensagem) list(screen).getAdapter().getItem(0);
		assertEquals("02/11/2016", newest.getData());
		assertEquals("João Santos", newest.getNome_r());
		assertEquals("NAO", newest.getInadimplente());
		assertEquals("4 Mensagem(ns) não atendida(s).", text(screen, R.id.txtPrincipal_totalMensagem));
		assertTrue(screen.atualizado_ultimo_acesso);
		assertEquals(1, screen.version_code_servidor);
		// The external copy written at login holds no password.
		assertNull(((Usuario) new SerializarDados().restauraDadosemArquivo(Device.SDCARD, "usuario")).getPass());

		pullDown(screen.findViewById(R.id.swipeToRefresh));
		assertEquals("Não há mensagens novas !", alert());
		// The refresh leaves the same four rows in the list.
		assertEquals(4, list(screen).getAdapter().getCount());
		press(android.content.DialogInterface.BUTTON_POSITIVE);

		// another attendant forwards a message here: the next pull lists it and has no "none new" to say
		Device.server("atualizar_mensagem_reenvio", "POST", "user_cli", "lojacentral", "id", "201");
		pullDown(screen.findViewById(R.id.swipeToRefresh));
		// alert gives null once the latest dialog is not showing, so the press above closed it and
		// no new alert came.
		assertNull(alert());
		assertEquals(Arrays.asList(201, 104, 103, 102, 101), listed(screen));
	}

	@Test
	public void suspendedServiceMarksEveryStoredMessage() throws Exception {
		// A second seeded account, whose service is suspended.
		Device.logIn("contato@padariasol.example", "segredo3");
		Mensagem stored = new Mensagem();
		stored.setId(201);
		stored.setUser_cli("padariasol");
		stored.setData("10/04/2017");
		stored.setStatus("0");
		stored.setNumero("21955554444");
		stored.setInadimplente("NAO");
		// Stored locally as NAO before the screen opens, so the switch to SIM below comes from the
		// suspension.
		store().inserirMensagem(stored);

		MenuPrincipalActivity screen = Device.start(MenuPrincipalActivity.class, null);

		assertEquals("Serviço suspenso.", alert());
		assertEquals("SIM", ((Mensagem) list(screen).getAdapter().getItem(0)).getInadimplente());
		press(android.content.DialogInterface.BUTTON_POSITIVE);
		// The row view is built straight from the adapter so the click and its phone text can be
		// checked.
		View row = list(screen).getAdapter().getView(0, null, list(screen));
		list(screen).performItemClick(row, 0, 0);
		assertEquals("Serviço suspenso.", alert());
		// A suspended row shows an empty phone number.
		assertEquals("", ((android.widget.TextView) row.findViewById(R.id.txtLst_mensagens_telefone)).getText().toString());
	}

	@Test
	public void refusedReLoginRemovesTheSavedUserAndLogsOut() throws Exception {
		Device.logIn(EMAIL, SENHA);
		// Changing the password on the server makes the saved credentials fail when the screen
		// signs in again.
		Device.server("atualizar_configuracao_senha", "POST", "id", "1", "user_cli", "lojacentral", "pass", "trocada");

		Device.start(MenuPrincipalActivity.class, null);

		assertFalse(new File(Device.CACHE, "usuario").exists());
		assertFalse(new File(Device.SDCARD, "usuario").exists());
		assertEquals(EncerraAplicativoActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
