package com.br.vellebex.messenger.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.br.vellebex.messenger.R;
import com.br.vellebex.messenger.util.Configuracao;
import com.br.vellebex.messenger.util.SerializarDados;

/**
 * Transparent screen that shows a logout spinner, deletes the serialized usuario file from the
 * cache and sdcard folders on a worker thread, then closes itself.
 */
public class EncerraAplicativoActivity extends Activity {
	private ProgressDialog dialog;
	//Instanciando classes
	public Configuracao config = new Configuracao();
	private Handler handler = new Handler();

	/**Método chamado quando a activity inicia*/
	protected void onCreate(Bundle saveInstanceState) {
		//Removendo o título da tela
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//Chamada para o método da superclasse
		super.onCreate(saveInstanceState);
		//Setando o layout/tela a ser utilizado
		setContentView(R.layout.tela_transparente);

		//transparencia da activity
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		//Chamada para o método que exibe a mensagem de efetuando Logout...
		exibirMensagemProgressDialog("", "Efetuando Logout...");

		//Chamada para o método que executa a tarefa de limpeza de cache
		inicioProgressDialogo();
	}
	
	/**Método que executara a remoção dos arquivos de Cache existentes*/
	private void inicioProgressDialogo() {    
		//Thread que remove os arquivos em segundo plano
		new Thread() {
			public void run() {
				try {
					// The one-second pause comes before any removal, so the spinner stays up at
					// least that long.
					sleep(1000);
					//Removendo arquivos da memória interna
					//Instanciando classe
					SerializarDados dados = new SerializarDados();
					//Chamada para o método de remoção do usuario logado na memória interna
					dados.removerArquivosSerializados("data/data/com.br.vellebex.messenger/cache/", "usuario");

					//Removendo arquivos da memória externa
					//Instanciando classe
					SerializarDados dadosSdcard = new SerializarDados();
					//Chamada para o método de remoção do usuario logado na memória externa
					dadosSdcard.removerArquivosSerializados("mnt/sdcard/WChat/", "usuario");
				} catch (InterruptedException e) {
					// After either caught exception the thread still reaches fimProgressDialogo,
					// so the screen closes even when removal stopped part way; a failure on the
					// first path skips the second one.
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				//Chamada para o método que fecha a mensagem de efetuando Logout...
				fimProgressDialogo();
			}
		}.start();
	}
	
	/**Método chamado para fechar a mensagem de efetuando Logout e destruir a activity*/
	private void fimProgressDialogo() {    	
		// The worker thread cannot touch the dialog or finish the activity, so this is posted to
		// the handler, which belongs to the main thread that built this activity.
		handler.post(new Runnable() {
			public void run() {
				//Método que fecha a mensagem de efetuando Logout...
				dialog.dismiss();
				//Chamada para o método que fecha a activity
				finish();
			}
		});
	}
	
	/**Método que cria e exibe a mensagem de progresso*/
	public void exibirMensagemProgressDialog (String titulo, String msg){   	
		//Instanciando a mensagem de progresso
		dialog = new ProgressDialog(this);
		//Determinando o estilo da barra de progresso
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//Definindo o titulo
		dialog.setTitle(titulo);
		//Definindo qual a mensagem a ser exibida
		dialog.setMessage(msg);
		//Chamada para o método que exibe a barra de progresso
		dialog.show();
	}
	
	/**Método que efetivamente sai da aplicação abrindo a tela inicial do dispositivo*/
	public void chamaSairDaAplicacao(){
		// Launching the home intent sends the user to the launcher, and finish then removes this
		// screen.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		//Finalizando a atividade
		finish();
	}
	
	/**Método da Activity que é chamado antes de surgir*/
	protected void onStart(){
		super.onStart();
	}
	/**Método que roda logo após o onStart*/
	protected void onResume(){
		super.onResume();
	}
	/**Método chamado quando ele é reiniciado*/
	protected void onRestart(){
		super.onRestart();
	}
	/**Método chamado quando a Activity perde o foco/sai da frente do usuário*/
	protected void onPause(){
		super.onPause();
	}
	/**Método chamado quando a Activity está em segundo plano*/
	protected void onStop(){
		super.onStop();
	}
	/**Método chamado para destruir/fechar a Activity*/
	protected void onDestroy(){
		//A janela da mensagem sai com a activity (dispensá-la de novo depois não tem efeito)
		dialog.dismiss();
		super.onDestroy();
		finish();
	}
}
