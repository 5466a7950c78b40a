/*
 * Shows a modal dialog with a title, a message and a single OK button whose null listener just
 * closes it.
 */
package com.br.vellebex.messenger.util;

import android.app.AlertDialog;
import android.content.Context;

public class ExibirAlertDialog {


	public void exibirMensagem(Context nomeActivity, String titulo, 
			String texto) {
		AlertDialog.Builder mensagem = new AlertDialog.Builder(nomeActivity);
		mensagem.setTitle(titulo);
		mensagem.setMessage(texto);
		mensagem.setPositiveButton("OK",null);
		mensagem.show();
	}
}
