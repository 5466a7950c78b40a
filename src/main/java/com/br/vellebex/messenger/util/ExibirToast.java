/*
 * Shows short or long toasts, either at the default position or centred vertically. It extends
 * Activity, but each method uses only the Context passed into the call.
 */
package com.br.vellebex.messenger.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ExibirToast extends Activity{

	
	
	public void exibirMensagemToastCentralizado(Context nomeActivity, String mensagem){
		Toast toast = Toast.makeText(nomeActivity, mensagem, Toast.LENGTH_SHORT);
		// CENTER_VERTICAL with zero offsets places the toast at the middle of the screen's height.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}
	
	public void exibirMensagemToastCentralizadoLongo(Context nomeActivity, String mensagem){
		Toast toast = Toast.makeText(nomeActivity, mensagem, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}
	
	public void exibirMensagemToast(Context nomeActivity, String mensagem){
		Toast toast = Toast.makeText(nomeActivity, mensagem, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void exibirMensagemToastLongo(Context nomeActivity, String mensagem){
		Toast toast = Toast.makeText(nomeActivity, mensagem, Toast.LENGTH_LONG);
		toast.show();
	}
}
