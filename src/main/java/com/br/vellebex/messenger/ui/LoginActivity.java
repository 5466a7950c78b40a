package com.br.vellebex.messenger.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.br.vellebex.messenger.R;
import com.br.vellebex.messenger.model.Usuario;
import com.br.vellebex.messenger.util.Conectividade;
import com.br.vellebex.messenger.util.Configuracao;
import com.br.vellebex.messenger.util.ExibirAlertDialog;
import com.br.vellebex.messenger.util.ExibirToast;
import com.br.vellebex.messenger.util.JSONParser;
import com.br.vellebex.messenger.util.SerializarDados;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen that checks the fields, posts the credentials, stores the returned user in the
 * cache and sdcard folders, then opens TabHostActivity.
 */
public class LoginActivity extends Activity{

	private EditText edtEmail;
	private EditText edtSenha;

	private Button btnEntrar;
	private TextView txtEsqueciEmail;
	private TextView txtEsqueciSenha;
	private TextView txtEnderecoSite;

	//Instanciando classes
	public Configuracao config = new Configuracao();

	private ProgressDialog pDialog;
	private Handler handler = new Handler();

	// JSON Parser
	JSONParser jsonParser = new JSONParser();
	/**
	 * Holds the last usuario array received, and each task replaces it.
	 */
	JSONArray usuario = null;

	//Instanciando o caminho e o arquivo serializado
	File usuarioSerializado = new File("data/data/com.br.vellebex.messenger/cache/", "usuario");

	//Usuário validado pelo servidor nesta tentativa de login
	Usuario usuarioValidado = null;

	/**Método chamado quando a activity inicia*/
	protected void onCreate(Bundle savedInstanceState) {
		//Chamada para o método da superclasse
		super.onCreate(savedInstanceState);
		//Setando o layout/tela a ser utilizado
		setContentView(R.layout.tela_login);
		
		// Above Gingerbread, permitAll lets this thread do disk and network work without
		// StrictMode flagging it.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD){
		    StrictMode.ThreadPolicy policy = 
		    new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}

		//Mapeando os componentes com o xml		
		edtEmail = (EditText) findViewById(R.id.edtLogin_email);
		// Alpha 200 out of 255 leaves the field background about 78% opaque.
		edtEmail.getBackground().setAlpha(200);//transparencia
		edtSenha = (EditText) findViewById(R.id.edtLogin_senha);
		edtSenha.getBackground().setAlpha(200);//transparencia
		txtEsqueciEmail = (TextView) findViewById(R.id.txtLogin_esqueciMeuEmail);
		txtEsqueciSenha = (TextView) findViewById(R.id.txtLogin_esqueciMinhaSenha);
		txtEnderecoSite = (TextView) findViewById(R.id.txtLogin_enderecoSite);
		btnEntrar = (Button) findViewById(R.id.btnLogin_entrar);

		btnEntrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only an empty field is rejected, so spaces pass; email is checked first, so one
				// error shows at a time.
				if(edtEmail.getText().toString().equals("")){
					edtEmail.setError("Informe o email.");
					edtEmail.requestFocus();	
				}else if(edtSenha.getText().toString().equals("")){
					edtSenha.setError("Informe a senha.");
					edtSenha.requestFocus();
				}else{

					//Chamada para o método que verifica a conectividade na internet
					Boolean conexao = new Conectividade(LoginActivity.this).verificaConexaoInternet();
					//Verificando se a conexão é válida/verdadeira
					if(conexao){
						//Chamando a classe para obter dados a partir do servidor
						new ValidarUsuarioOnline().execute();

					}else{
						//Instanciando a classe que exibe uma mensagem para o usuário
						new ExibirAlertDialog().exibirMensagem(LoginActivity.this, "Atenção", "Sem conexão de rede, verifique sua conexão.");
					}
				}
			}
		});

		txtEsqueciEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Chamada para o método que abre uma URL determinada
				openBrowser(LoginActivity.this, "www.site.example/lembrete-app.php");
			}
		});

		txtEsqueciSenha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Chamada para o método que abre uma URL determinada
				openBrowser(LoginActivity.this, "www.site.example/lembrete-app.php");
			}
		});

		txtEnderecoSite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Chamada para o método que abre uma URL determinada	
				openBrowser(LoginActivity.this, txtEnderecoSite.getText().toString());
			}
		});
	}

	/**Método que recebe por parâmetro a URL e abre-a em um navegador*/
	public static void openBrowser(final Context context, String url){
		//Verificando se a URL não contém os tipos listados abaixo para adicioná-lo
		if (!url.startsWith("http://") && !url.startsWith("https://")){
			//Concatenando
			url = "http://" + url;
		}
		//Instânciando um novo Inten
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		//Chamada para o novo Inten, iniciando a Activity
		context.startActivity(browserIntent);
	}

	/**Método que exibe uma mensagem de falha e fecha a activity ao confirmar*/
	public void exibirMensagemFalhaConexao (String titulo, String msg){    	
		//Exibe a mensagem ao usuário
		AlertDialog.Builder mensagem = new AlertDialog.Builder(this);
		mensagem.setTitle(titulo);
		mensagem.setMessage(msg);
		//Definindo acesso dos botões
		mensagem.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
			// Confirming closes the login screen, not only the dialog.
			public void onClick(DialogInterface dialog, int id) {
				//Chamada para o método que fecha a activity
				finish();
			}
		});
		//Método que exibe a mensagem ao usuário
		mensagem.show();
	}

	/**Método chamado para dar andamento a aplicação*/
	public void entraNaAplicacao(){
		//Instanciando a activity
		Intent myIntent = new Intent(this, TabHostActivity.class);
		//Setando qual tela que será iniciada
		myIntent.putExtra("local", 0); 
		//Chamada para o método
		startActivity(myIntent);
		//Chamada para o método que fecha a activity
		finish();
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker; the
	 * String result is always null and unused.
	 */
	class ValidarUsuarioOnline extends AsyncTask<String, String, String> {

		/**
		 * Antes de iniciar a tread, mostra a barra de progresso
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("Validando usuário...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so only onPostExecute closes the spinner once the request ends.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {    	
					try {	
						// Preparar parâmetros
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// The credentials are posted as form fields named email and senha.
						params.add(new BasicNameValuePair("email", edtEmail.getText().toString()));
						params.add(new BasicNameValuePair("senha", edtSenha.getText().toString()));

						//Buscando os dados do usuário na base de dados remota
						JSONObject json = jsonParser.makeHttpRequest("http://servidor.example/adm-user/dbcon/efetuar_login.php", "POST", params);

						// Registrando o recebimento da resposta sem expor os dados do usuário
						Log.i("wchat", "Resposta de login recebida");

						//Verificando o resultado obtido do servidor
						int success = json.getInt("success");

						//Verificando se a resposta foi efetuada com sucesso
						if (success == 1) {
							//Obtendo os dados do usuário logado
							usuario = json.getJSONArray("usuario");
							// Each entry overwrites usuarioValidado and both files, so the last
							// entry wins; an empty array leaves usuarioValidado null, so
							// onPostExecute does not enter the app.
							for (int i = 0; i < usuario.length(); i++) {
								//Obtendo o registro especificado
								JSONObject c = usuario.getJSONObject(i);

								// Obtendo a resposta
								int id_usuario = c.getInt("id");
								// All keys are read before anything is stored, so a missing key
								// throws JSONException and that entry is never written.
								String nome_cli = c.getString("nome_cli");
								String user_cli = c.getString("user_cli");
								String log = c.getString("log");
								String pass = c.getString("pass");
								String email_cli = c.getString("email_cli");
								String status = c.getString("status");
								String responsavel = c.getString("responsavel");
								String user_adicional = c.getString("user_adicional");
								String senha_atendimento = c.getString("senha_atendimento");
								String user_master = c.getString("user_master");

								//Obtendo os dados do usuário através da classe modelo
								usuarioValidado = new Usuario();
								usuarioValidado.setNid(id_usuario);
								usuarioValidado.setNome_cli(nome_cli);
								usuarioValidado.setUser_cli(user_cli);
								usuarioValidado.setLog(log);
								usuarioValidado.setPass(pass);
								usuarioValidado.setEmail_cli(email_cli);
								usuarioValidado.setStatus(status);
								usuarioValidado.setResponsavel(responsavel);
								usuarioValidado.setUser_adicional(user_adicional);
								usuarioValidado.setSenhaAtendimento(senha_atendimento);
								usuarioValidado.setUser_master(user_master);

								//Instanciando a classe que realiza a serialização de objetos
								SerializarDados dados = new SerializarDados();
								//Chamada para o método que realiza a serialização de objetos
								//e armazena na memória interna
								dados.gravarDadosemArquivo("data/data/com.br.vellebex.messenger/cache/", "usuario", usuarioValidado);

								//Chamada para o método que realiza a serialização de objetos
								//e armazena na memória externa, legível por outros apps: sem a senha
								usuarioValidado.setPass(null);
								// Order matters here: the cache copy above was written with the
								// password, and from this point usuarioValidado itself holds a
								// null password.
								SerializarDados dadosSdcard = new SerializarDados();
								dadosSdcard.gravarDadosemArquivo("mnt/sdcard/WChat/", "usuario", usuarioValidado);
							}
						}else{
							//Envia um post para a thread principal
							handler.post(new Runnable() {    	 
								// This runs on the main thread; removing both files means rejected
								// credentials leave no stored user from an earlier login.
								public void run() {
									//Instanciando a classe que remove o arquivo serializado
									SerializarDados dados = new SerializarDados();
									//Chamada para o método que remove o arquivo serializado da memória interna
									dados.removerArquivosSerializados("data/data/com.br.vellebex.messenger/cache/", "usuario");

									//Instanciando a classe que remove o arquivo serializado
									SerializarDados dadosSdcard = new SerializarDados();
									//Chamada para o método que remove o arquivo serializado da memória externa
									dadosSdcard.removerArquivosSerializados("mnt/sdcard/WChat/", "usuario");

									//exibindo uma mensagem ao usuário
									new ExibirToast().exibirMensagemToastCentralizadoLongo(LoginActivity.this, "Dados inválidos ou Usuário não Cadastrado.");
								}
							});   
						}
					} catch (JSONException | NullPointerException e) {
						// A malformed reply or a missing key ends up here; the alert is posted
						// because this code runs off the main thread.
						e.printStackTrace();
						//Envia um post para a thread principal
						handler.post(new Runnable() {    	 
							public void run() {
								//exibindo uma mensagem ao usuário
								new ExibirAlertDialog().exibirMensagem(LoginActivity.this, "Atenção", "Falha na comunicação com o servidor, tente novamente mais tarde !");
							}
						});
					}

			return null;
		}

		/**
		 * Depois de concluir busca em segundo plano, entra na aplicação se o usuário foi validado
		 * **/
		protected void onPostExecute(String file_url) {
			//Fecha a barra de progresso
			pDialog.dismiss();
			//Buscando o arquivo serializado de usuário
			runOnUiThread(new Runnable() {
				// onPostExecute already runs on the main thread, so this runs at once; entry needs
				// both the cache file and a validated user, otherwise the login screen stays.
				public void run() {
					//Verificando se o arquivo existe e se recebeu dados do servidor
					if(usuarioSerializado.exists() && usuarioValidado!=null){
						//Chamada para o método que irá entrar na aplicação propriamente dita
						entraNaAplicacao();
					}
				}
			});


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
