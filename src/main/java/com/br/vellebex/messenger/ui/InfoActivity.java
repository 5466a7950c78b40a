package com.br.vellebex.messenger.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.br.vellebex.messenger.R;
import com.br.vellebex.messenger.model.Usuario;
import com.br.vellebex.messenger.util.Configuracao;
import com.br.vellebex.messenger.util.SerializarDados;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Fills the info fields from the serialized user file and shows the package version name.
 */
public class InfoActivity extends Activity{

	private TextView txtUsuario;
	private TextView txtTelefone;
	private TextView txtEmail;
	private TextView txtSenhaAtendimento;
	private TextView txtVersao;

	//Instanciando classes
	public Configuracao config = new Configuracao();
	
	//Instanciando o caminho e o arquivo serializado
	public File usuario = new File("data/data/com.br.vellebex.messenger/cache/", "usuario");
	public File usuarioNaMemoriaInterna = new File("mnt/sdcard/WChat/", "usuario");

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tela_info);

		//Mapeando os componentes com o xml		
		txtUsuario = (TextView) findViewById(R.id.txtInfo_usuario);
		txtTelefone = (TextView) findViewById(R.id.txtInfo_telefone);
		txtEmail = (TextView) findViewById(R.id.txtInfo_email);
		txtSenhaAtendimento = (TextView) findViewById(R.id.txtInfo_senhaAtendimento);
		txtVersao = (TextView) findViewById(R.id.txtInfo_versao);

		// The cache copy wins: the sdcard copy below is read only when the cache file is absent,
		// so at most one copy fills the fields.
		if(usuario.exists()){
			// If the file cannot be read, the error is only printed and the fields keep their
			// layout text.
			try {
				//Instanciando a classe que deserializa o arquivo
				SerializarDados dados = new SerializarDados();
				//Chamada para o método que faz a recuperação dos dados do usuario logado
				Usuario usu = (Usuario) dados.restauraDadosemArquivo("data/data/com.br.vellebex.messenger/cache/", "usuario");

				//Setando as informações obtidas nos campos respectivos do SISTEMA
				txtUsuario.setText("" + usu.getUser_cli());
				// Concatenating with "" turns a null getter result into the text "null" instead of
				// throwing.
				txtTelefone.setText("" + usu.getLog());
				txtEmail.setText("" + usu.getEmail_cli());
				txtSenhaAtendimento.setText("" + usu.getSenhaAtendimento());

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if(usuarioNaMemoriaInterna.exists() && !usuario.exists()){
			try {
				//Instanciando a classe que deserializa o arquivo
				SerializarDados dados = new SerializarDados();
				//Chamada para o método que faz a recuperação dos dados do usuario logado
				Usuario usu = (Usuario) dados.restauraDadosemArquivo("mnt/sdcard/WChat/", "usuario");

				//Setando as informações obtidas nos campos respectivos do SISTEMA
				txtUsuario.setText("" + usu.getUser_cli());
				txtTelefone.setText("" + usu.getLog());
				txtEmail.setText("" + usu.getEmail_cli());
				txtSenhaAtendimento.setText("" + usu.getSenhaAtendimento());

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Flags 0 asks for the basic package data; a versionName of 1.2 is shown as "Versão: 1.2".
		PackageInfo pinfo;
		try {
			//Pegando as informações do pacote
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			//Pegando a versão da aplicação
			String versionName = pinfo.versionName;
			//Setando a versão da aplicação
			txtVersao.setText("Versão: "+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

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
		super.onDestroy();
		finish();
	}
}
