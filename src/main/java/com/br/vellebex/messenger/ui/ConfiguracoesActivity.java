/*
 * A settings screen. It restores the logged-in user from a serialized file, shows collapsible
 * panels for the greeting message and the password change, and hides the opening-hours panel
 * depending on a user field. Each resume starts ConsultarConfiguracoes, which loads the
 * server-side settings into usuarioConfiguracoes; the notification label and the current-password
 * check both read that object. Server updates run in AsyncTasks that share pDialog and post view
 * changes through handler. Logging out, and a successful password change, delete both serialized
 * user files and finish the activity.
 */
package com.br.vellebex.messenger.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.br.vellebex.messenger.R;
import com.br.vellebex.messenger.fachada.Facade;
import com.br.vellebex.messenger.model.Mensagem;
import com.br.vellebex.messenger.model.Usuario;
import com.br.vellebex.messenger.util.Conectividade;
import com.br.vellebex.messenger.util.Configuracao;
import com.br.vellebex.messenger.util.ExibirAlertDialog;
import com.br.vellebex.messenger.util.ExibirToast;
import com.br.vellebex.messenger.util.JSONParser;
import com.br.vellebex.messenger.util.SerializarDados;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguracoesActivity extends Activity {
	
	//atributos de mensagem de saudacao
	public Configuracao config = new Configuracao();
	private TextView txtTituloEditarMensagensSaudacao;
	private ImageButton imgBtnEditarMensagensSaudacao;
	private EditText edtMensagemSaudacao;
	private Button btnSalvarMensagemSaudacao;
	
	//atributos de alertar notificacao
	private TextView txtTituloSilenciarNotificacao;
	private ImageView imgAlertaNotificao;
	
	//atributos de excluir todas as mensagens
	private TextView txtTituloExcluirTodasMensagens;
	
	//atributos de alterar senha
	private TextView txtTituloAlterarSenha;
	private ImageButton imgBtnAlterarSenha;
	private EditText edtSenhaAtual;
	private EditText edtNovaSenha;
	private EditText edtConfirmarSenha;
	private Button btnSalvarSenha;
	
	//atributos de sair do App
	private TextView txtTituloLogout;
		
	//atributos de layout
	private LinearLayout linearEditarMensagensSaudacao;
	private LinearLayout linearAlterarSenha;
	private LinearLayout linearHorarioFuncionamento;
	private LinearLayout linearFuncionamento;
	
	
	/**
	 * Shared by every AsyncTask below. Each onPreExecute replaces it with a new dialog, and each
	 * onPostExecute dismisses whatever dialog the field holds at that moment.
	 */
	private ProgressDialog pDialog;
	/**
	 * Built when the activity is constructed on the main thread, so the Runnables that background
	 * tasks post here run on the UI thread where views may be touched.
	 */
	private Handler handler = new Handler();
	JSONParser jsonParser = new JSONParser();
	JSONArray jsonArray = null;
	/**
	 * Holds the "usuario" array from the last successful ConsultarConfiguracoes response; only its
	 * first element is read.
	 */
	JSONArray jsonUsuarioConfiguracoes = null;
	
	/**
	 * Primary location of the serialized user. onCreate reads it first, and logout or a password
	 * change deletes it.
	 */
	public File usuario = new File("data/data/com.br.vellebex.messenger/cache/","usuario");
	/**
	 * Fallback copy of the serialized user. It is read only when the cache file is absent, and it
	 * is deleted together with the primary file.
	 */
	public File usuarioNaMemoriaInterna = new File("mnt/sdcard/WChat/","usuario");
	/**
	 * The user restored from disk in onCreate. Its Nid and User_cli identify the account in every
	 * server request. If neither file exists or restoring fails, it stays a freshly constructed
	 * Usuario.
	 */
	Usuario usuarioLogado = new Usuario();
	/**
	 * Server-side settings, filled by ConsultarConfiguracoes. The current-password check compares
	 * against its Pass, and the notification toggle keeps its Silenciar in step after a successful
	 * update.
	 */
	Usuario usuarioConfiguracoes = new Usuario();
	
	/**
	 * Set to true only after a successful ConsultarConfiguracoes run; onResume uses it to redraw
	 * the notification label from usuarioConfiguracoes.
	 */
	public Boolean configuracoes_consultada = false;
	public String liga_desliga = "";
	/**
	 * Written in AtualizarSilenciar.doInBackground and read later by the Runnable it posts, so it
	 * must keep the value that was sent until the UI update runs.
	 */
	public String silenciar = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tela_configuracoes);

		// Allowing all operations on the main thread lets the click handlers below write files and
		// open the SQLite database directly on the UI thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		 }
		
		// The cache copy takes priority. If both files exist, only this one is read, because the
		// next block requires the cache file to be missing.
		if (usuario.exists()){
			try{
				SerializarDados dados = new SerializarDados();
				usuarioLogado = (Usuario)dados.restauraDadosemArquivo("data/data/com.br.vellebex.messenger/cache/", "usuario");
			} catch (FileNotFoundException e) {		
				e.printStackTrace();
			} catch (ClassNotFoundException e) {			
				e.printStackTrace();
			} catch (IOException e) {				
				e.printStackTrace();
			}
		}
		
		// Fallback restore from the external copy, attempted only when the cache file does not
		// exist. A failed restore keeps the previous usuarioLogado.
		if (usuarioNaMemoriaInterna.exists() && !usuario.exists()){
			try{
				SerializarDados dados = new SerializarDados();
				usuarioLogado = (Usuario)dados.restauraDadosemArquivo("mnt/sdcard/WChat/", "usuario");
			} catch (FileNotFoundException e) {		
				e.printStackTrace();
			} catch (ClassNotFoundException e) {			
				e.printStackTrace();
			} catch (IOException e) {				
				e.printStackTrace();
			}
		}
		
		//vetores de mensagem de saudacao
		txtTituloEditarMensagensSaudacao = (TextView) findViewById(R.id.txtConfiguracoes_editarMensagensSaudacao);
		imgBtnEditarMensagensSaudacao = (ImageButton) findViewById(R.id.imgBtnConfiguracoes_editarMensagensSaudacao);
		edtMensagemSaudacao = (EditText) findViewById(R.id.edtConfiguracoes_msg_de_saudacao);
		// Pre-fills the editor with the saved greeting, or with an empty string if no file exists
		// yet.
		edtMensagemSaudacao.setText(carregaMensagemSaudacao());
		btnSalvarMensagemSaudacao = (Button) findViewById(R.id.btnConfiguracoes_salvarMensagemSaudacao);
		
		//vetores de alertar notificacao
		txtTituloSilenciarNotificacao = (TextView) findViewById(R.id.txtConfiguracoes_silenciarNotificacoes);
		imgAlertaNotificao = (ImageView) findViewById(R.id.imgConfiguracoes_alertaNotificacoes);
		
		//vetores de excluir todas as mensagens
		txtTituloExcluirTodasMensagens = (TextView) findViewById(R.id.txtConfiguracoes_excluirTodasMensagens);
		
		//vetores de horario funcionamento
		linearHorarioFuncionamento = (LinearLayout) findViewById(R.id.linerLayoutConfiguracoes_horarioFuncionamento);
		// The opening-hours panel is collapsed when User_adicional is exactly "-1" and expanded
		// otherwise. Any exception, for example a null User_adicional, is printed and leaves the
		// panel as the layout defines it.
		try {
			if (usuarioLogado.getUser_adicional().equals("-1")){
				linearHorarioFuncionamento.setVisibility(View.INVISIBLE);
				// Invisible alone would still reserve space; zero-size LayoutParams also remove
				// the panel's height from the parent layout. The same pairing is used for every
				// collapse in this class.
				linearHorarioFuncionamento.setLayoutParams(new LinearLayout.LayoutParams(0,0));
			} else {
				linearHorarioFuncionamento.setVisibility(View.VISIBLE);
				linearHorarioFuncionamento.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}			
		}catch (Exception e) {
			e.printStackTrace();
		}	
		
		//vetores de alterar senha
		txtTituloAlterarSenha = (TextView) findViewById(R.id.txtConfiguracoes_alterarSenha);
		imgBtnAlterarSenha = (ImageButton) findViewById(R.id.imgBtnConfiguracoes_alterarSenha);
		edtSenhaAtual = (EditText) findViewById(R.id.edtConfiguracoes_senhaAtual);
		edtNovaSenha = (EditText) findViewById(R.id.edtConfiguracoes_novaSenha);
		edtConfirmarSenha = (EditText) findViewById(R.id.edtConfiguracoes_confirmacaoSenha);
		btnSalvarSenha = (Button) findViewById(R.id.btnConfiguracoes_salvarSenha);
		
		//vetores de Sair do App
		txtTituloLogout = (TextView) findViewById(R.id.txtConfiguracoes_logout);
		
		// Both editable panels start collapsed. The toggle handlers below test getVisibility() to
		// decide whether to expand or collapse, so this initial INVISIBLE state sets the first tap
		// to expand.
		linearEditarMensagensSaudacao = (LinearLayout) findViewById(R.id.linerLayoutConfiguracoes_editarMensagensSaudacao);
		linearEditarMensagensSaudacao.setVisibility(View.INVISIBLE);
		linearEditarMensagensSaudacao.setLayoutParams(new LinearLayout.LayoutParams(0,0));
		
		linearAlterarSenha = (LinearLayout) findViewById(R.id.linerLayoutConfiguracoes_alterarSenha); 
		linearAlterarSenha.setVisibility(View.INVISIBLE);
		linearAlterarSenha.setLayoutParams(new LinearLayout.LayoutParams(0,0));
			
		//funcoes de mensagem de saudacao
		txtTituloEditarMensagensSaudacao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (linearEditarMensagensSaudacao.getVisibility() == View.VISIBLE){
					linearEditarMensagensSaudacao.setVisibility(View.INVISIBLE);
					linearEditarMensagensSaudacao.setLayoutParams(new LinearLayout.LayoutParams(0,0));
					imgBtnEditarMensagensSaudacao.setVisibility(View.INVISIBLE);
				}else{
					linearEditarMensagensSaudacao.setVisibility(View.VISIBLE);
					linearEditarMensagensSaudacao.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					imgBtnEditarMensagensSaudacao.setVisibility(View.VISIBLE);
				}
	        }
	    });	
		
		imgBtnEditarMensagensSaudacao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (linearEditarMensagensSaudacao.getVisibility() == View.VISIBLE){
					linearEditarMensagensSaudacao.setVisibility(View.INVISIBLE);
					linearEditarMensagensSaudacao.setLayoutParams(new LinearLayout.LayoutParams(0,0));
					imgBtnEditarMensagensSaudacao.setVisibility(View.INVISIBLE);
				}else{
					linearEditarMensagensSaudacao.setVisibility(View.VISIBLE);
					linearEditarMensagensSaudacao.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					imgBtnEditarMensagensSaudacao.setVisibility(View.VISIBLE);
				}
	        }
	    });	
		
		// Saving requires a network connection even though the greeting is stored only in a local
		// file. An empty editor is rejected before any file is touched.
		btnSalvarMensagemSaudacao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Boolean conexao = new Conectividade(ConfiguracoesActivity.this).verificaConexaoInternet();
				if (conexao){
					if (edtMensagemSaudacao.getText().toString().equals("")){
						new ExibirAlertDialog().exibirMensagem(ConfiguracoesActivity.this, "Atenção", "Informe a mensagem.");
					} else {
						File diretorio = new File("mnt/sdcard/WChat/");
						File arquivo = new File(diretorio, "mensagem_saudacao.txt");
						
						try {
							// createNewFile does nothing if the file already exists. It throws
							// IOException if the directory is missing; that is caught below, so no
							// toast appears and the panel stays open.
							arquivo.createNewFile();
							// append=false replaces the whole previous greeting instead of adding
							// to it.
							FileWriter fileWriter = new FileWriter(arquivo, false);
							PrintWriter printWritter = new PrintWriter(fileWriter);
							
							// println adds a trailing line break. carregaMensagemSaudacao drops it
							// on reload: text "A\nB" is written as "A\nB\n" and read back as
							// "A\nB".
							printWritter.println("" + edtMensagemSaudacao.getText().toString());
							
							printWritter.flush();	
							printWritter.close();
							
							new ExibirToast().exibirMensagemToastCentralizado(ConfiguracoesActivity.this,"Mensagem de saudação salva com sucesso.");
							
							linearEditarMensagensSaudacao.setVisibility(View.INVISIBLE);
							linearEditarMensagensSaudacao.setLayoutParams(new LinearLayout.LayoutParams(0,0));
							imgBtnEditarMensagensSaudacao.setVisibility(View.INVISIBLE);
							
							// Reloading from the file makes the editor show exactly what was
							// persisted, including the line-joining rules of
							// carregaMensagemSaudacao.
							edtMensagemSaudacao.setText(carregaMensagemSaudacao());
							
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
			    } else {
				    new ExibirAlertDialog().exibirMensagem(ConfiguracoesActivity.this, "Atenção", "Sem conexão de rede, verifique sua conexão.");
				}	
	        }
	    });	
		
		//funcoes de alerta notificacao
		txtTituloSilenciarNotificacao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mensagem;
				
				// The prompt is chosen from the current label text. AtualizarSilenciar reads the
				// same label again to decide which value to send, so the label is the single
				// source of the current state.
				if (txtTituloSilenciarNotificacao.getText().toString().equals("Desativar Notificações")){
					mensagem = "Deseja desativar as notificações no aplicativo ?";
				} else {
					mensagem = "Deseja ativar as notificações no aplicativo ?";
				}
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConfiguracoesActivity.this);
				alertDialogBuilder.setTitle("Atenção");
				alertDialogBuilder.setMessage(mensagem);
				
				alertDialogBuilder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
					    new AtualizarSilenciar().execute();
						
					}
				  });

				alertDialogBuilder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {													
					}
				});
	
				alertDialogBuilder.show();
			}
		});
		
		//funcoes de excluir todas as mensagens
		txtTituloExcluirTodasMensagens.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConfiguracoesActivity.this);
				alertDialogBuilder.setTitle("Atenção");
				alertDialogBuilder.setMessage("Deseja excluir as mensagens ?");
				
				alertDialogBuilder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
							
						// Opens or creates the local database and hands it to the Facade
						// singleton. The message list for the user's User_cli only decides whether
						// there is anything to delete; deletarMensagens itself receives no user
						// argument.
						SQLiteDatabase db = ConfiguracoesActivity.this.openOrCreateDatabase("gestao_whats", Context.MODE_PRIVATE,null);
		            	Facade.getInstance().openDB(db);
		            	ArrayList<Mensagem> lstMensagens = Facade.getInstance().listaMensagens(usuarioLogado.getUser_cli());
		            	if (lstMensagens.size() > 0){
		            		Facade.getInstance().deletarMensagens();
		            		// The connection is closed in both branches, so the Facade is not left
		            		// holding the database after either outcome.
		            		Facade.getInstance().closeConnection();
		            		
		            		new ExibirToast().exibirMensagemToastCentralizado(ConfiguracoesActivity.this,"Mensagens excluídas com sucesso.");
		            	}else{		            		
		            		Facade.getInstance().closeConnection();
		            		new ExibirToast().exibirMensagemToastCentralizado(ConfiguracoesActivity.this,"Não há mensagens para excluir.");
		            	}

							
					}
				  });
				
				alertDialogBuilder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {												
						
					}
				});
				
				alertDialogBuilder.show();
			}
		});
		
		//funcoes de alterar senha
		txtTituloAlterarSenha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (linearAlterarSenha.getVisibility() == View.VISIBLE){
					linearAlterarSenha.setVisibility(View.INVISIBLE);
					linearAlterarSenha.setLayoutParams(new LinearLayout.LayoutParams(0,0));
					imgBtnAlterarSenha.setVisibility(View.INVISIBLE);
				}else{
					linearAlterarSenha.setVisibility(View.VISIBLE);
					linearAlterarSenha.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					imgBtnAlterarSenha.setVisibility(View.VISIBLE);
				}
	        }
	    });	
		
		imgBtnAlterarSenha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (linearAlterarSenha.getVisibility() == View.VISIBLE){
					linearAlterarSenha.setVisibility(View.INVISIBLE);
					linearAlterarSenha.setLayoutParams(new LinearLayout.LayoutParams(0,0));
					imgBtnAlterarSenha.setVisibility(View.INVISIBLE);
				}else{
					linearAlterarSenha.setVisibility(View.VISIBLE);
					linearAlterarSenha.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					imgBtnAlterarSenha.setVisibility(View.VISIBLE);
				}
	    	}
	    });	
		
		// Checks run in a fixed order and the first failure wins. The current password must equal
		// usuarioConfiguracoes.getPass(), both new fields must be non-empty, and they must match.
		// For example, a correct current password with "abc" and "abd" reaches the third check and
		// reports the mismatch.
		btnSalvarSenha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Boolean conexao = new Conectividade(ConfiguracoesActivity.this).verificaConexaoInternet();
				if (conexao){
					// usuarioConfiguracoes gets its password only from a successful
					// ConsultarConfiguracoes run or a previous successful change, so before the
					// first query completes this compares against whatever a new Usuario holds.
					if (!edtSenhaAtual.getText().toString().equals(usuarioConfiguracoes.getPass())){
						new ExibirAlertDialog().exibirMensagem(ConfiguracoesActivity.this, "Atenção", "A senha atual informada não confere.");
					} else if (edtNovaSenha.getText().toString().equals("") || edtConfirmarSenha.getText().toString().equals("")){
						new ExibirAlertDialog().exibirMensagem(ConfiguracoesActivity.this, "Atenção", "Informe as mensagens.");
					} else if (!edtNovaSenha.getText().toString().equals(edtConfirmarSenha.getText().toString())){
						new ExibirAlertDialog().exibirMensagem(ConfiguracoesActivity.this, "Atenção", "As senhas não conferem.");
					}else{
						new AtualizarSenha().execute();
					}
					
			    } else {
				    new ExibirAlertDialog().exibirMensagem(ConfiguracoesActivity.this, "Atenção", "Sem conexão de rede, verifique sua conexão.");
				}	
	        }
	    });	
		
		//funcoes de logout
		txtTituloLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConfiguracoesActivity.this);
				alertDialogBuilder.setTitle("Atenção");
				alertDialogBuilder.setMessage("Deseja sair do aplicativo ?");
				
				alertDialogBuilder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Boolean conexao = new Conectividade(ConfiguracoesActivity.this).verificaConexaoInternet();
						// When online, Deletar_ID_GCM clears the local user files after its
						// request. When offline, the files are cleared and the activity finishes
						// right away without contacting the server.
						if (conexao){
						   new Deletar_ID_GCM().execute();
						} else {
							SerializarDados dados = new SerializarDados();
							dados.removerArquivosSerializados("data/data/com.br.vellebex.messenger/cache/","usuario");
							
							SerializarDados dados1 = new SerializarDados();
							dados1.removerArquivosSerializados("mnt/sdcard/WChat/", "usuario");
							
							ConfiguracoesActivity.this.finish();
						}	
					}
				  });
				
				alertDialogBuilder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {												
						
					}
				});
				
				alertDialogBuilder.show();
	        }
	    });	
	}
	
	/**
	 * Returns the greeting file's lines joined with "\n", or "" if the file is missing or cannot
	 * be read. Because the first non-empty line starts the result, leading empty lines are
	 * dropped: lines "", "x" yield "x".
	 */
	public String carregaMensagemSaudacao() {
		File mensagem_saudacao = new File("mnt/sdcard/WChat/"+"mensagem_saudacao.txt");
		String mensagem = "";
		
		if (mensagem_saudacao.exists()){
			
		   try {
			// Reads through a second path string built the same way as the File checked above;
			// both must stay in sync with the directory used when saving.
			Scanner in = new Scanner(new FileReader("mnt/sdcard/WChat/"+"mensagem_saudacao.txt"));
			
			while(in.hasNextLine()){
				if (mensagem.equals("")){
				    mensagem = in.nextLine();
				} else {
					mensagem += "\n" + in.nextLine();
				}				   
			}
			in.close();
		   } catch (Exception e) {
			   e.printStackTrace();
		   } 
		}
		
		return mensagem;
		
	}
	
	/**
	 * Sends the new password to the server and, on success, forces a fresh login by deleting the
	 * serialized user and finishing. The caller must already have validated the fields, since this
	 * task re-reads edtNovaSenha without checking it.
	 */
	class AtualizarSenha extends AsyncTask<String, String, String> {
		 
     	/**
          * Antes de iniciar a thread exibir a progress dialog.
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
     	   pDialog = new ProgressDialog(ConfiguracoesActivity.this);
    	   pDialog.setMessage("Salvando Senha...");
    	   pDialog.setIndeterminate(false);
    	   pDialog.setCancelable(true);
    	   pDialog.show();
        }
 
        /**
         * Atualiza a senha no servidor
         * */
        protected String doInBackground(String... args) {
		    
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// The request identifies the account with the restored usuarioLogado, not with
			// usuarioConfiguracoes.
			params.add(new BasicNameValuePair("id", String.valueOf(usuarioLogado.getNid())));
			params.add(new BasicNameValuePair("user_cli", usuarioLogado.getUser_cli()));
			params.add(new BasicNameValuePair("pass", edtNovaSenha.getText().toString()));
			
			// Envia a nova senha ao servidor
			JSONObject json = jsonParser.makeHttpRequest("http://www.servidor-exemplo.example/adm-user/dbcon/atualizar_configuracao_senha.php", "POST", params);
			
			try {
				
				// Checando o resultado da requisicao
				if (json.getInt("success") == 1) {
					// muda para a thread principal
					handler.post( new Runnable(){
						public void run(){
							
							new ExibirToast().exibirMensagemToastCentralizado(ConfiguracoesActivity.this,"Senha atualizada com sucesso.");
							
					        linearAlterarSenha.setVisibility(View.INVISIBLE);
							linearAlterarSenha.setLayoutParams(new LinearLayout.LayoutParams(0,0));
							imgBtnAlterarSenha.setVisibility(View.INVISIBLE);
							
							// Keeps the in-memory copy in step with the server before the activity
							// finishes, so the current-password check would accept the new value.
							usuarioConfiguracoes.setPass(edtNovaSenha.getText().toString());
							
							edtNovaSenha.setText("");
							edtConfirmarSenha.setText("");
							
							SerializarDados dados = new SerializarDados();
							// Deleting both serialized copies means the next launch finds no
							// stored user.
							dados.removerArquivosSerializados("data/data/com.br.vellebex.messenger/cache/","usuario");
							
							SerializarDados dados1 = new SerializarDados();
							dados1.removerArquivosSerializados("mnt/sdcard/WChat/", "usuario");
							
							ConfiguracoesActivity.this.finish();
			            } 
					});
					
				}else {
					handler.post( new Runnable(){
						public void run(){
							new ExibirAlertDialog().exibirMensagem(ConfiguracoesActivity.this, "Atenção", "Falha ao atualizar a senha.");
			            }
					});
				} 
                
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
				handler.post( new Runnable(){
	    			public void run(){
	    				new ExibirAlertDialog().exibirMensagem(ConfiguracoesActivity.this, "Atenção", "Falha na comunicação com o servidor, tente novamente mais tarde !");
	            	}
	    		});
		    }
 
            return null;
        }
 
        /**
         * Apos terminar a thread dismiss a progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
     	   pDialog.dismiss();
        }
     
     }
		
     /**
      * Flips the notification setting on the server. The value is derived from the label:
      * "Desativar Notificações" sends "0", any other label sends "-1". On success the label and
      * icon switch to the opposite state.
      */
     class AtualizarSilenciar extends AsyncTask<String, String, String> {
 		 
     	/**
          * Antes de iniciar a thread exibir a progress dialog.
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
     	   pDialog = new ProgressDialog(ConfiguracoesActivity.this);
    	   pDialog.setMessage("Atualizando Ativa/Desativar Notificação...");
    	   pDialog.setIndeterminate(false);
    	   pDialog.setCancelable(true);
    	   pDialog.show();
        }
 
        /**
         * Atualiza no servidor a opcao de silenciar notificacoes
         * */
        protected String doInBackground(String... args) {
			
		    silenciar = "";
			// The label is read on the background thread. It is not changed until the server
			// confirms, so repeated taps before completion send the same value.
			if (txtTituloSilenciarNotificacao.getText().toString().equals("Desativar Notificações")){
				silenciar = "0";
			} else {
				silenciar = "-1";
			}
			
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("id", String.valueOf(usuarioLogado.getNid())));
			params.add(new BasicNameValuePair("user_cli", usuarioLogado.getUser_cli()));
			params.add(new BasicNameValuePair("silenciar", silenciar));
			
			// Envia a nova opcao de notificacao ao servidor
			JSONObject json = jsonParser.makeHttpRequest("http://www.servidor-exemplo.example/adm-user/dbcon/atualizar_configuracao_silenciar.php", "POST", params);
			
			try {
				
				// Checando o resultado da requisicao
				if (json.getInt("success") == 1) {
					// muda para a thread principal
					handler.post( new Runnable(){
						public void run(){
							
							new ExibirToast().exibirMensagemToastCentralizado(ConfiguracoesActivity.this,"Notificação atualizada com sucesso.");
							
							// Mirrors the rule ConsultarConfiguracoes and onResume use: "-1" shows
							// the icone_alerta_ligado image with the "Desativar Notificações"
							// label, and any other value shows the other pair. After sending "0"
							// from the "Desativar" label, the screen therefore shows "Ativar
							// Notificações".
							if (silenciar.equals("-1")){
								imgAlertaNotificao.setImageResource(R.drawable.icone_alerta_ligado);
								txtTituloSilenciarNotificacao.setText("Desativar Notificações");
							} else {
								imgAlertaNotificao.setImageResource(R.drawable.icone_alerta_desligado);
								txtTituloSilenciarNotificacao.setText("Ativar Notificações");
							}
							
							usuarioConfiguracoes.setSilenciar(silenciar);
							
			            } 
					});
					
				}else {
					handler.post( new Runnable(){
						public void run(){
							new ExibirAlertDialog().exibirMensagem(ConfiguracoesActivity.this, "Atenção", "Falha ao atualizar a notificação.");
			            }
					});
				} 
                
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
				handler.post( new Runnable(){
	    			public void run(){
	    				new ExibirAlertDialog().exibirMensagem(ConfiguracoesActivity.this, "Atenção", "Falha na comunicação com o servidor, tente novamente mais tarde !");
	            	}
	    		});
		    }
 
            return null;
        }
 
        /**
         * Apos terminar a thread dismiss a progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
     	   pDialog.dismiss();
        }
     
     }
     
     /**
      * Removes the device's registration on the server during logout. The server result is only
      * logged; local logout happens in onPostExecute whatever the outcome.
      */
     class Deletar_ID_GCM extends AsyncTask<String, String, String> {
 		 
     	/**
          * Antes de iniciar a thread exibir a progress dialog.
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
     	   pDialog = new ProgressDialog(ConfiguracoesActivity.this);
    	   pDialog.setMessage("Efetuando Logout...");
    	   pDialog.setIndeterminate(false);
    	   pDialog.setCancelable(true);
    	   pDialog.show();
        }
 
        /**
         * Remove do servidor o registro do dispositivo
         * */
        protected String doInBackground(String... args) {
		    
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// The device identifier comes from the Configuracao helper for this activity; the
			// request carries no user identifier.
			params.add(new BasicNameValuePair("imei", config.getImeiSerial_Dispositivo(ConfiguracoesActivity.this)));
			
			// Solicita a remocao do registro do dispositivo
			JSONObject json = jsonParser.makeHttpRequest("http://www.servidor-exemplo.example/adm-user/dbcon/deletar_id_gcm.php", "POST", params);
			
			// Both branches log the same text, and JSON or null-response errors are only printed,
			// so nothing here can stop the logout.
			try {
				
				// Checando o resultado da requisicao
				if (json.getInt("success") == 1) {
					Log.i("ConfigLog", "IMEI DELETADO");
					
				} else {
					Log.i("ConfigLog", "IMEI DELETADO");
				} 
                
			} catch (JSONException e) {
				e.printStackTrace();
				
			} catch (NullPointerException e) {
				e.printStackTrace();
				
			}
 
            return null;
        }
 
        /**
         * Apos terminar a thread dismiss a progress dialog e remove o usuario salvo
         * **/
        protected void onPostExecute(String file_url) {
        	
        	// onPostExecute already runs on the UI thread; posting through handler delays the work
        	// by one message-queue turn. It then dismisses the dialog, deletes both user files and
        	// finishes.
        	handler.post( new Runnable(){
    			public void run(){
    				pDialog.dismiss();
    				
    				SerializarDados dados = new SerializarDados();
    				dados.removerArquivosSerializados("data/data/com.br.vellebex.messenger/cache/","usuario");
    				
    				SerializarDados dados1 = new SerializarDados();
    				dados1.removerArquivosSerializados("mnt/sdcard/WChat/", "usuario");
    				
    				ConfiguracoesActivity.this.finish();
            	}
    		});
        	
        }
     
     }
     
     /**
      * Loads the server-side settings for the user's User_cli into usuarioConfiguracoes and
      * updates the notification label and icon. Its dialog cannot be cancelled, so the screen is
      * blocked until the request returns.
      */
     class ConsultarConfiguracoes extends AsyncTask<String, String, String> {

	   		 
	   		      	/**
	   		           * Antes de iniciar a thread exibir a progress dialog.
	   		          * */
	   		         @Override
	   		         protected void onPreExecute() {
	   		             super.onPreExecute();
	   		      	   pDialog = new ProgressDialog(ConfiguracoesActivity.this);
	   		     	   pDialog.setMessage("Carregando Configurações...");
	   		     	   pDialog.setIndeterminate(false);
	   		     	   // Unlike the update tasks, this dialog cannot be dismissed by the user, so
	   		     	   // the password check and the toggle cannot be used while settings are
	   		     	   // loading.
	   		     	   pDialog.setCancelable(false);
	   		     	   pDialog.show();
	   		         }
	   		  
	   		         /**
	   		          * Consulta as configuracoes do usuario no servidor
	   		          * */
	   		         protected String doInBackground(String... args) {
	   		 		    
	   		                	try {	   		                		
	   		                		// Building Parameters
	   		            			List<NameValuePair> params = new ArrayList<NameValuePair>();
	   		            			params.add(new BasicNameValuePair("user_cli", usuarioLogado.getUser_cli()));
	   		            			
	   		            			// Obtendo JSON com as configuracoes do usuario
	   		            			JSONObject json = jsonParser.makeHttpRequest("http://www.servidor-exemplo.example/adm-user/dbcon/consultar_configuracoes.php", "GET", params);
	   		            			
	   		                		// Checando o resultado da requisicao
	   		            			int success = json.getInt("success");
	   		                		
	   		            			// Any value other than 1 shows the suspended-settings dialog
	   		            			// and leaves both usuarioConfiguracoes and
	   		            			// configuracoes_consultada unchanged.
	   		            			if (success == 1) {
	   		            				
	   		            				// encontrou configurações
	   		            				jsonUsuarioConfiguracoes = json.getJSONArray("usuario");
	   		
	   		            				// Only the first record of the "usuario" array is used. An
	   		            				// empty array throws JSONException and leads to the
	   		            				// communication-failure dialog.
	   		            				JSONObject c = jsonUsuarioConfiguracoes.getJSONObject(0);
	   		            				
	   		            				// All keys are read before any setter runs. A single
	   		            				// missing key throws before usuarioConfiguracoes is
	   		            				// touched, so the object is never left half-updated.
	   		            				int id_usuario = c.getInt("id");
	   		            				String nome_cli = c.getString("nome_cli");
	   		            				String user_cli = c.getString("user_cli");
	   		            				String log = c.getString("log");
	   		            				String senha = c.getString("pass");
	   		            				String email_cli = c.getString("email_cli");
	   		            				String status = c.getString("status");
	   		            				String responsavel = c.getString("responsavel");
	   		            				String msg_whats = c.getString("msg_whats");
	   		            				String msg_whats2 = c.getString("msg_whats2");
	   		            				String l_desl = c.getString("liga_desliga");
	   		                			String abe = c.getString("aberto");
	   		                			String fec = c.getString("fechado");
	   		                			String age = c.getString("agencia");
	   		                			String silencio = c.getString("silenciar");
	   		                			String senha_atendimento = c.getString("senha_atendimento");
	   		                			String user_master = c.getString("user_master");
	   		                			
	   		            				// botando os dados para as variaveis especificas
	   		            				usuarioConfiguracoes.setNid(id_usuario);	   		            				    
	   		            				usuarioConfiguracoes.setNome_cli(nome_cli);
	   		            				usuarioConfiguracoes.setUser_cli(user_cli);
	   		               				usuarioConfiguracoes.setLog(log);
	   		               				usuarioConfiguracoes.setPass(senha);
	   		            				usuarioConfiguracoes.setEmail_cli(email_cli);
	   		            				usuarioConfiguracoes.setStatus(status);
	   		            				usuarioConfiguracoes.setResponsavel(responsavel);
	   		            				usuarioConfiguracoes.setMsg_whats(msg_whats);
	   		            				usuarioConfiguracoes.setMsg_whats2(msg_whats2);
	   		            		 	    usuarioConfiguracoes.setLiga_desliga(l_desl);
	   		            		 	    usuarioConfiguracoes.setAberto(abe);
	   		            		 	    usuarioConfiguracoes.setFechado(fec);
	   		            		 	    usuarioConfiguracoes.setAgencia(age);
	   		            		 	    usuarioConfiguracoes.setSilenciar(silencio);
	   		            		 	    usuarioConfiguracoes.setSenhaAtendimento(senha_atendimento);
	   		            		 	    usuarioConfiguracoes.setUser_master(user_master);
	   		            				
	   		            		        // views só na thread principal
	   		            		        handler.post( new Runnable(){
	   		            		        	// View changes are posted to the UI thread because
	   		            		        	// doInBackground runs on a worker thread. The captured
	   		            		        	// silencio decides which label and icon to show.
	   		            		        	public void run(){
	   		            		        		if (silencio.equals("-1")){
	   		            		        			imgAlertaNotificao.setImageResource(R.drawable.icone_alerta_ligado);
	   		            		        			txtTituloSilenciarNotificacao.setText("Desativar Notificações");
	   		            		        		} else {
	   		            		        			imgAlertaNotificao.setImageResource(R.drawable.icone_alerta_desligado);
	   		            		        			txtTituloSilenciarNotificacao.setText("Ativar Notificações");
	   		            		        		}
	   		            		        	}
	   		            		        });
	   		            				
	   		            				// Set only after every field has been copied, so onResume
	   		            				// can rely on usuarioConfiguracoes.getSilenciar() being
	   		            				// non-missing when the flag is true.
	   		            				configuracoes_consultada = true;
	   		            				
	   		            			} else {
	   		            				handler.post( new Runnable(){
	   		    		            		public void run(){
	   		    		            			new ExibirAlertDialog().exibirMensagem(ConfiguracoesActivity.this, "Atenção", "Configurações suspensas.");
	   		    		    	            }
	   		                			});
	   		            			}	   		            				
	   		            		} catch (JSONException | NullPointerException e) {
	   		            			e.printStackTrace();
	   		            			handler.post( new Runnable(){
	   		            				public void run(){
	   		            					new ExibirAlertDialog().exibirMensagem(ConfiguracoesActivity.this, "Atenção", "Falha na comunicação com o servidor, tente novamente mais tarde !");
	   		                			}                    		
	   		                		});
	   		    		        }
	   		            
	   		 		    return null;
	   		 			
	   		         }
	   		  
	   		         /**
	   		          * Apos terminar a thread dismiss a progress dialog
	   		          * **/
	   		         protected void onPostExecute(String file_url) {
	   		 			// dismiss the dialog once done
	   		 			pDialog.dismiss();
	   		         }
	   		  
	   		      }  
     
     /**
      * Builds a dialog with the given title and text whose single OK button finishes the activity.
      */
     public void exibirMensagemFalhaConexao(String titulo,String texto){
    	//cria o gerador do AlertDialog
    	AlertDialog.Builder mensagem = new AlertDialog.Builder(ConfiguracoesActivity.this);
    	
        //define o titulo
        mensagem.setTitle(titulo);
        //define a mensagem
        mensagem.setMessage(texto);
        
        //define um botão como positivo
        mensagem.setPositiveButton("OK", new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface arg0, int arg1){
        		 ConfiguracoesActivity.this.finish();
            }
        });
        
        mensagem.show();
        
     }
	 
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {		
		super.onResume();
		
		// Settings are fetched again on every resume when online. Offline, only a warning is shown
		// and usuarioConfiguracoes keeps its previous values.
		Boolean conexao = new Conectividade(ConfiguracoesActivity.this).verificaConexaoInternet();
		if (!conexao){
		   new ExibirAlertDialog().exibirMensagem(ConfiguracoesActivity.this, "Atenção", "Sem conexão de rede, verifique sua conexão.");
		} else {
		   new ConsultarConfiguracoes().execute();
		}
		
		// The task started just above runs asynchronously, so this block uses the result of an
		// earlier successful query. On the first resume the flag is still false, and the label is
		// set later by the task's posted Runnable.
		if (configuracoes_consultada){
			if (usuarioConfiguracoes.getSilenciar().equals("-1")){
				imgAlertaNotificao.setImageResource(R.drawable.icone_alerta_ligado);
				txtTituloSilenciarNotificacao.setText("Desativar Notificações");
			} else {
				imgAlertaNotificao.setImageResource(R.drawable.icone_alerta_desligado);
				txtTituloSilenciarNotificacao.setText("Ativar Notificações");
			}
		}
		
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
		this.finish();
	}

}
