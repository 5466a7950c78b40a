/*
 * Tests the settings screen: the notification on/off switch kept on the server, the greeting saved
 * to a text file in the external folder, deleting every stored message, the password change with
 * its field checks, and logout. Server state is set and read straight through Device.server, so
 * each test checks both what the screen shows and what the server ends up holding. openSettings
 * logs the seeded master user in before starting the screen.
 */
package com.br.vellebex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.br.vellebex.messenger.ui.ConfiguracoesActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

public class SettingsTest extends DeviceTest {

	private static ConfiguracoesActivity openSettings() throws Exception {
		Device.logIn(EMAIL, SENHA);
		Device.backgroundThreads();
		return Device.start(ConfiguracoesActivity.class, null);
	}

	/**
	 * Reads the master user's current silenciar value, as a string, from the first user entry of
	 * the server's settings query.
	 */
	private static String silenciarOnServer() throws Exception {
		JSONObject settings = Device.server("consultar_configuracoes", "GET", "user_cli", "lojacentral");
		return settings.getJSONArray("usuario").getJSONObject(0).getString("silenciar");
	}

	@Test
	public void notificationStateComesFromTheServerAndIsTurnedOnAndOffThere() throws Exception {
		// Forces silenciar to 0 before the screen opens, so it starts in the notifications-off
		// state.
		Device.server("atualizar_configuracao_silenciar", "POST", "id", "1", "user_cli", "lojacentral", "silenciar", "0");
		ConfiguracoesActivity screen = openSettings();
		assertRequestsWellMade();
		// the master user (user_adicional -1) has no business-hours section
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.linerLayoutConfiguracoes_horarioFuncionamento).getVisibility());
		ImageView alerta = (ImageView) screen.findViewById(R.id.imgConfiguracoes_alertaNotificacoes);
		assertEquals("Ativar Notificações", text(screen, R.id.txtConfiguracoes_silenciarNotificacoes));
		// With silenciar at 0 the label offers to turn notifications on and the icon shows the
		// switched-off alert.
		assertEquals(R.drawable.icone_alerta_desligado, shadowOf(alerta.getDrawable()).getCreatedFromResId());

		click(screen, R.id.txtConfiguracoes_silenciarNotificacoes);
		assertEquals("Deseja ativar as notificações no aplicativo ?", alert());
		press(DialogInterface.BUTTON_POSITIVE);
		// Confirming stores -1 on the server and the label flips to offer turning notifications
		// off.
		assertEquals("-1", silenciarOnServer());
		assertEquals("Desativar Notificações", text(screen, R.id.txtConfiguracoes_silenciarNotificacoes));

		click(screen, R.id.txtConfiguracoes_silenciarNotificacoes);
		press(DialogInterface.BUTTON_POSITIVE);
		// Confirming the second prompt writes 0 back and brings the switched-off icon back.
		assertEquals("0", silenciarOnServer());
		assertEquals(R.drawable.icone_alerta_desligado, shadowOf(alerta.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void greetingIsSavedAndReadBackAndAnEmptyOneIsRefused() throws Exception {
		ConfiguracoesActivity screen = openSettings();
		click(screen, R.id.txtConfiguracoes_editarMensagensSaudacao);
		type(screen, R.id.edtConfiguracoes_msg_de_saudacao, "Olá, seja bem-vindo!");
		click(screen, R.id.btnConfiguracoes_salvarMensagemSaudacao);

		assertEquals("Mensagem de saudação salva com sucesso.", toast());
		// The file holds the text plus a trailing newline, read as UTF-8 so the accented letters
		// compare correctly.
		File saved = new File(Device.SDCARD, "mensagem_saudacao.txt");
		assertEquals("Olá, seja bem-vindo!\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		// A newly started screen loads the greeting without the trailing newline.
		ConfiguracoesActivity again = Device.start(ConfiguracoesActivity.class, null);
		assertEquals("Olá, seja bem-vindo!", text(again, R.id.edtConfiguracoes_msg_de_saudacao));

		type(again, R.id.edtConfiguracoes_msg_de_saudacao, "");
		click(again, R.id.btnConfiguracoes_salvarMensagemSaudacao);
		assertEquals("Informe a mensagem.", alert());
	}

	@Test
	public void deleteAllEmptiesTheTableAndSaysSoWhenEmpty() throws Exception {
		// openMessages runs the first sync, so there are stored messages to delete.
		openMessages();
		ConfiguracoesActivity screen = Device.start(ConfiguracoesActivity.class, null);

		click(screen, R.id.txtConfiguracoes_excluirTodasMensagens);
		assertEquals("Deseja excluir as mensagens ?", alert());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Mensagens excluídas com sucesso.", toast());
		// The local store is checked directly for the master user's rows.
		assertEquals(0, store().listaMensagens("lojacentral").size());

		// A second delete on the now empty table is answered with its own toast.
		click(screen, R.id.txtConfiguracoes_excluirTodasMensagens);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Não há mensagens para excluir.", toast());
	}

	@Test
	public void passwordChangeChecksItsFieldsThenChangesItAndLogsOut() throws Exception {
		ConfiguracoesActivity screen = openSettings();
		// Each row is current password, new password, confirmation and the expected alert,
		// covering a wrong current password, an empty new password and a mismatched confirmation.
		String[][] refused = {
				{ "errada", "nova123", "nova123", "A senha atual informada não confere." },
				{ SENHA, "", "nova123", "Informe as mensagens." },
				{ SENHA, "nova123", "nova456", "As senhas não conferem." } };
		for (String[] attempt : refused) {
			type(screen, R.id.edtConfiguracoes_senhaAtual, attempt[0]);
			type(screen, R.id.edtConfiguracoes_novaSenha, attempt[1]);
			type(screen, R.id.edtConfiguracoes_confirmacaoSenha, attempt[2]);
			click(screen, R.id.btnConfiguracoes_salvarSenha);
			assertEquals(attempt[3], alert());
			press(DialogInterface.BUTTON_POSITIVE);
		}
		// After the three refusals the old password still logs in on the server, so none of them
		// changed it.
		assertEquals(1, Device.server("efetuar_login", "GET", "email", EMAIL, "senha", SENHA).getInt("success"));

		// Only the new password and its confirmation are retyped; the current password field still
		// holds the correct one from the last refused row.
		type(screen, R.id.edtConfiguracoes_confirmacaoSenha, "nova123");
		type(screen, R.id.edtConfiguracoes_novaSenha, "nova123");
		click(screen, R.id.btnConfiguracoes_salvarSenha);

		assertEquals("Senha atualizada com sucesso.", toast());
		assertEquals(1, Device.server("efetuar_login", "GET", "email", EMAIL, "senha", "nova123").getInt("success"));
		// A successful change also removes both saved user copies and closes the screen, so the
		// user must log in again.
		assertFalse(new File(Device.CACHE, "usuario").exists());
		assertFalse(new File(Device.SDCARD, "usuario").exists());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void logoutRemovesTheDeviceOnTheServerAndTheSavedUser() throws Exception {
		ConfiguracoesActivity screen = openSettings();
		// Registers this device on the server first so logout has a registration to remove.
		Device.server("cadastrar_dispositivo_gcm", "POST", "user_cli", "lojacentral", "imei", Device.IMEI, "id_gcm", "id", "v_android", "15", "ap_modelo", "robolectric");

		click(screen, R.id.txtConfiguracoes_logout);
		assertEquals("Deseja sair do aplicativo ?", alert());
		press(DialogInterface.BUTTON_POSITIVE);

		// A delete for the same IMEI now reports success 0, showing logout already removed it.
		assertEquals(0, Device.server("deletar_id_gcm", "POST", "imei", Device.IMEI).getInt("success"));
		assertFalse(new File(Device.CACHE, "usuario").exists());
		assertFalse(new File(Device.SDCARD, "usuario").exists());
		assertTrue(screen.isFinishing());
	}
}
