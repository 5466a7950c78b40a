package com.br.vellebex.messenger.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.br.vellebex.messenger.R;
import com.br.vellebex.messenger.util.Configuracao;
import com.br.vellebex.messenger.util.CriarDb;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;

/**
 * Opening screen. It creates the storage folder and database, registers GCM, then routes after
 * splashWaitingTime.
 */
public class SplashAberturaActivity extends Activity {

	/**
	 * Milliseconds, as passed to postDelayed.
	 */
	int splashWaitingTime = 1000;

	// Chamar a classe Configuracao
	public Configuracao config = new Configuracao();

	public File gcm = new File("data/data/com.br.vellebex.messenger/cache/", "gcm");

	// O path do arquivo com o usuario serializado
	public File usuario = new File("data/data/com.br.vellebex.messenger/cache/","usuario");

	// O path do arquivo com o usuario serializado na memória interna do
	// celular
	public File usuarioNaMemoriaInterna = new File("mnt/sdcard/WChat/", "usuario");


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tela_abertura);
		
		config.criaPastaNaMemoriaInterna();
		criaBancoSQLite();
		registraGCM();

		splashAbertura();

	}

	public void criaBancoSQLite() {

		SQLiteDatabase bancoWhats = openOrCreateDatabase("gestao_whats",
				MODE_PRIVATE, null);

		if (bancoWhats != null) {

			try {
				// Cria as tabelas enquanto o banco ainda estiver vazio
				if (calculaTamanhoDB(bancoWhats) <= (8 * 1024 + 4 * 1024)) {

					CriarDb criarDB = new CriarDb(SplashAberturaActivity.this, "gestao_whats",
							null, 3);

					criarDB.setDb(bancoWhats);
					criarDB.onCreate(bancoWhats);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached even when table creation threw, since the catch only logs.
			bancoWhats.close();
		}
	}

	public Long calculaTamanhoDB(SQLiteDatabase bancoWhats) {

		// O caminho do arquivo é extraído do toString() do banco
		File file = new File(bancoWhats.toString().substring(16,
				bancoWhats.toString().length()));
		Log.i("wchatlog",
				"DB = "
						+ bancoWhats.toString().substring(16,
								bancoWhats.toString().length()));
		long dbSize = file.length();

		return dbSize;
	}

	/**
	 * The gcm file acts as a marker. Registration is attempted only while it does not exist.
	 */
	public void registraGCM() {
		// Funcao para registrar o servico GCM para o aparelho em questão

		if (!gcm.exists()) { // Caso o arquivo NÃO exista

			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			// Registra o aparelho no servidor Google
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");

		}
	}

	public void splashAbertura() {

		// Aguarda o tempo de espera (splashWaitingTime)
		// e abre a tela seguinte
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				// Verificar se não existe o usuário serializado
				if (!usuario.exists() && !usuarioNaMemoriaInterna.exists()) {

					// Chama a tela do Login
					Intent intent = new Intent(SplashAberturaActivity.this,
							LoginActivity.class);

					SplashAberturaActivity.this.finish();
					SplashAberturaActivity.this.startActivity(intent);

				}

				// Verificar se já exite o usuário serializado
				// Também verifica se já existe o usuário na memória
				// interna
				else if (usuario.exists() || usuarioNaMemoriaInterna.exists()) {

					Intent myIntent = new Intent(SplashAberturaActivity.this,TabHostActivity.class);
					// "local" = 0 makes TabHostActivity.direcionar open the first tab.
					myIntent.putExtra("local", 0);
					startActivity(myIntent);
					finish();

				}

				// Animação para fechar a tela
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

			}

		}, splashWaitingTime);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

			}
		}, splashWaitingTime);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		finish();
	}
}
