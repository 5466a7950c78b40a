/*
 * Shows the user's WhatsApp messages in a list, backed by the local SQLite database
 * "gestao_whats", and keeps that database in sync with the server. onCreate restores the logged-in
 * Usuario from a serialized file and shows the unread list from the database first. It then starts
 * ConsultarNovasMensagens, which logs in again, rewrites the user files, checks the account's
 * status, downloads new messages and queues their inserts on the main thread before reloading the
 * list. Every database access opens the Facade singleton on a fresh handle in the shared db field
 * and closes it right after. bcliqueParaAbrirWhatsApp records whether the "atendidas" view is
 * showing, which decides whether onResume and onActivityResult reload the unread list. The row
 * adapter opens WhatsApp, marks messages read, copies text, saves contacts, forwards messages to
 * another attendant and deletes messages.
 */
package com.br.vellebex.messenger.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.br.vellebex.messenger.R;
import com.br.vellebex.messenger.fachada.Facade;
import com.br.vellebex.messenger.model.GCM;
import com.br.vellebex.messenger.model.Mensagem;
import com.br.vellebex.messenger.model.Usuario;
import com.br.vellebex.messenger.util.Conectividade;
import com.br.vellebex.messenger.util.Configuracao;
import com.br.vellebex.messenger.util.ContactHelper;
import com.br.vellebex.messenger.util.ExibirAlertDialog;
import com.br.vellebex.messenger.util.ExibirToast;
import com.br.vellebex.messenger.util.JSONParser;
import com.br.vellebex.messenger.util.SerializarDados;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener only for the two date fields, which
 * getCalendarioDialog registers. Every other button gets its own anonymous listener.
 */
public class MenuPrincipalActivity extends ListActivity implements OnClickListener{
	
	private TextView txtTotalMensagem;
	private ImageButton btnPesquisar;
	private LinearLayout linearFiltroData;
	private EditText edtnome, edtnumero, edtdataInicio, edtdataFinal;
	/**
	 * Built once in getCalendarioDialog and shown from onClick. Each picker writes its chosen date
	 * into its own EditText.
	 */
	public DatePickerDialog dataInicialDatePickerDialog, dataFinalDatePickerDialog;
	/**
	 * Created in onCreate with the pattern dd/MM/yyyy. Both date pickers use it to format the text
	 * shown in the filter fields.
	 */
	public SimpleDateFormat dateFormatter;
	private Button btnConsultar, btnAtendidas, btnNaoAtendidas;
	public SwipeRefreshLayout mSwipeRefreshLayout;
	public Configuracao config = new Configuracao();
	/**
	 * Serialized Usuario in the app cache directory. onCreate reads it first, and
	 * ConsultarNovasMensagens rewrites it after each successful login or deletes it when the login
	 * fails.
	 */
	public File usuario = new File("data/data/com.br.vellebex.messenger/cache/", "usuario");
	/**
	 * Copy of the user record on external storage. onCreate reads it only when the cache file is
	 * absent. It is written after the password field has been set to null.
	 */
	public File usuarioNaMemoriaInterna = new File("mnt/sdcard/WChat/", "usuario");
	public Usuario usuarioLogado = new Usuario();
	/**
	 * Shared by ReenviarMensagem, ConsultarAtendentes and ConsultarNovasMensagens. Each
	 * onPreExecute replaces it, so a dismiss closes whichever dialog was created last.
	 */
	public ProgressDialog pDialog = null;
	/**
	 * Created while the activity is constructed on the main thread. Runnables posted from
	 * doInBackground therefore run on the UI thread, in the order they were posted.
	 */
	public Handler handler = new Handler();
	public JSONParser jsonParser = new JSONParser();
	public JSONParser jsonParserGCM = new JSONParser();
	/**
	 * Holds the last "mensagem" array received by ConsultarNovasMensagens. Inside its loop the
	 * name is shadowed by a local String of the same name.
	 */
	public JSONArray mensagem = null;
	public ArrayList<Mensagem> lstMensagens = new ArrayList<Mensagem>();
	/**
	 * Both flags are reset in onPreExecute and set to true by Runnables that doInBackground posts.
	 * onPostExecute reads them to decide which alert to show, if any.
	 */
	public Boolean retorno_nao_ha_mensagens_novas = false;
	public Boolean retorno_user_cli_inadimplente = false;
	public File gcm = new File("data/data/com.br.vellebex.messenger/cache/", "gcm");
	/**
	 * Reassigned on every database use with a new openOrCreateDatabase handle, which is then
	 * passed to Facade.openDB before any query.
	 */
	public SQLiteDatabase db = null;
	private Spinner spinnerAtendentes;
	public Locale myLocale = new Locale("pt", "PT");
	public JSONArray validacaoUsuario = null;
	public ArrayList<String> lstOpcoes = new ArrayList<String>();
	/**
	 * The device values are filled by validaVersaoApp and the server values by
	 * ConsultarNovasMensagens. In this class they are only logged.
	 */
	public int version_code_equipamento = 0;
	public String version_name_equipamento = "";
	public int version_code_servidor = 0;
	public String version_name_servidor = "";
	/**
	 * Starts false for every new instance, and AtualizarUltimoAcesso sets it to true when the
	 * server answers success 1.
	 */
	public Boolean atualizado_ultimo_acesso = false;
	/**
	 * Id of the message whose sender was last saved as a contact. For that row only, the copy
	 * actions open WhatsApp directly instead of putting text on the clipboard.
	 */
	public int idMensagemContatoSalvo = 0;
	/**
	 * Cleared and refilled by ConsultarAtendentes. It is the source of the spinner names and of
	 * the name-to-user_cli lookup used when a message is forwarded.
	 */
	public ArrayList<Usuario> lstAtendentes = new ArrayList<Usuario>();
	/**
	 * Set by the row's forward action before ConsultarAtendentes starts. ReenviarMensagem later
	 * reads it as the id of the message to forward and then delete locally.
	 */
	public int nid_mensagem = 0;
	/**
	 * True while the "atendidas" list is showing. onResume and onActivityResult then skip
	 * reloading the unread list, so returning from WhatsApp keeps the answered view.
	 */
	public Boolean bcliqueParaAbrirWhatsApp = false;
	/**
	 * Set to the text passed to abrirWhatsAppComTextoCopiadoSaudacao. The greeting line is
	 * prepended to it just before it is sent.
	 */
	public String mensagemCopiadoSaudacao = "";

	/**
	 * Order matters here: the views are bound before getCalendarioDialog registers listeners on
	 * the date fields, and the user is restored before any task or query reads usuarioLogado. The
	 * local list is shown before the network refresh starts.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tela_principal);
		
		// Allows every operation on this thread under StrictMode, so disk or network work done on
		// the UI thread is neither flagged nor blocked on versions newer than Gingerbread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		
		dateFormatter = new SimpleDateFormat("dd/MM/yyyy", myLocale);
		
		txtTotalMensagem = (TextView)findViewById(R.id.txtPrincipal_totalMensagem); 
		btnPesquisar = (ImageButton)findViewById(R.id.imgBtnPrincipal_pesquisar);
		linearFiltroData = (LinearLayout)findViewById(R.id.linerLayoutPrincipal_filtroData);
		edtnome = (EditText)findViewById(R.id.edtPrincipal_nome);
		edtnumero = (EditText)findViewById(R.id.edtPrincipal_numero);
		edtdataInicio = (EditText)findViewById(R.id.edtPrincipal_dataInicio);
		edtdataFinal = (EditText)findViewById(R.id.edtPrincipal_dataFinal);
		mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeToRefresh);
		btnConsultar = (Button)findViewById(R.id.btnPrincipal_consultar);
		btnAtendidas = (Button)findViewById(R.id.btnPrincipal_atendidas);
		btnNaoAtendidas = (Button)findViewById(R.id.btnPrincipal_naoAtendidas);
		
		// With no input type the soft keyboard does not open. These fields are filled only through
		// the date pickers that onClick shows.
		edtdataInicio.setInputType(InputType.TYPE_NULL);
		edtdataFinal.setInputType(InputType.TYPE_NULL);
		
		// Must run after edtdataInicio and edtdataFinal have been found, because it registers this
		// activity as their click listener.
		getCalendarioDialog();
		
		// Starts collapsed, with a zero-size layout so it takes no room. btnPesquisar toggles it
		// between this state and MATCH_PARENT by WRAP_CONTENT.
		linearFiltroData.setVisibility(View.INVISIBLE);
		linearFiltroData.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		
		// The refresh spinner is stopped right after the task starts, because
		// ConsultarNovasMensagens runs asynchronously and shows its own progress dialog.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshListView();
				mSwipeRefreshLayout.setRefreshing(false);
			}
		});
		
		// If restoring fails, the exception is only printed and usuarioLogado keeps the empty
		// Usuario it was created with.
		if(usuario.exists()){
			try {
				SerializarDados dados = new SerializarDados();
				usuarioLogado = (Usuario)dados.restauraDadosemArquivo("data/data/com.br.vellebex.messenger/cache/","usuario");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// The external copy is used only as a fallback when the cache file is missing. When both
		// files exist, the cache file wins.
		if(usuarioNaMemoriaInterna.exists() && !usuario.exists()){
			try {
				SerializarDados dados = new SerializarDados();
				usuarioLogado = (Usuario)dados.restauraDadosemArquivo("mnt/sdcard/WChat/","usuario");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Device registration runs only when a gcm file is present and the connectivity check
		// passes. Otherwise nothing is sent.
		if(gcm.exists()){
			Boolean conexao = new Conectividade(this).verificaConexaoInternet();
			if (conexao == true) {
				new CadastrarDispositivoGCM().execute();
			}
		}
		
		if(atualizado_ultimo_acesso == false){
			Boolean conexao = new Conectividade(this).verificaConexaoInternet();
			if (conexao == true) {
				new AtualizarUltimoAcesso().execute();
			}
		}
		
		// Collapsing the filter panel also clears all four fields, so a later Consultar press does
		// not reuse values the user can no longer see.
		btnPesquisar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(linearFiltroData.getVisibility()==View.VISIBLE){
					Log.i("wchatlog", "NO IF");
					linearFiltroData.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
					linearFiltroData.setVisibility(View.INVISIBLE);
					edtnome.setText("");
					edtnumero.setText("");
					edtdataInicio.setText("");
					edtdataFinal.setText("");
				}
				else {
					linearFiltroData.setVisibility(View.VISIBLE);
					linearFiltroData.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
		});
		
		// Resets both status buttons to their unselected icons and clears the answered flag,
		// because a custom filter is neither of the two fixed views.
		btnConsultar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				bcliqueParaAbrirWhatsApp = false;
				btnAtendidas.setBackgroundResource(R.drawable.icone_atendidas);
				btnNaoAtendidas.setBackgroundResource(R.drawable.icone_nao_atendidas);
				
				String nome = "";
				String numero = "";
				String status = "";
				String dataInicio = "";
				String dataFinal = "";
				
				// The dates must be given as a pair. If exactly one is filled, an alert is shown
				// and no query runs. If neither is filled, both are passed as empty strings.
				if(edtdataInicio.getText().length() > 0 && edtdataFinal.getText().length()<=0){
					new ExibirAlertDialog().exibirMensagem(MenuPrincipalActivity.this, "Atenção", "Informe o período de data correto.");
				}
				else if(edtdataInicio.getText().length() <= 0 && edtdataFinal.getText().length()> 0){
					new ExibirAlertDialog().exibirMensagem(MenuPrincipalActivity.this, "Atenção", "Informe o período de data correto.");
				}
				else {
					if(edtnome.getText().length() > 0){
						nome = edtnome.getText().toString();
					}
					if(edtnumero.getText().length() > 0){
						numero = edtnumero.getText().toString();
					}
					if(edtdataInicio.getText().length() > 0 && edtdataFinal.getText().length()> 0){
						dataInicio = edtdataInicio.getText().toString();
						dataFinal = edtdataFinal.getText().toString();
					}
					
					// The search reads from the local database only. Blank criteria, including
					// status, reach listaMensagens_porFiltro as empty strings.
					db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
					Facade.getInstance().openDB(db);
					
					ArrayList<Mensagem> lstMensagensData = Facade.getInstance().listaMensagens_porFiltro(usuarioLogado.getUser_cli(), dataInicio, dataFinal, nome, numero, status);
					setListAdapter(new MensagensAdapter(MenuPrincipalActivity.this, lstMensagensData));
					
					Facade.getInstance().closeConnection();
					
					// An empty result still replaces the adapter, so the list goes blank and the
					// toast explains why.
					if(lstMensagensData.size() ==0){
						new ExibirToast().exibirMensagemToastCentralizado(MenuPrincipalActivity.this, "Mensagens não encontras para o filtro informado !");
					}
					
					config.fechaTecladoAndroid(MenuPrincipalActivity.this, edtnome);
				}
			}
        });
		
		// The initial selection matches the unread list that carregaMensagensBDLocal and
		// ConsultarNovasMensagens load at startup.
		btnNaoAtendidas.setBackgroundResource(R.drawable.icone_nao_atendidas_selecionado);
		// Shows the local list filtered only by status "0". The flag is set to false so onResume
		// keeps reloading the unread list.
		btnNaoAtendidas.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				bcliqueParaAbrirWhatsApp = false;
				btnNaoAtendidas.setBackgroundResource(R.drawable.icone_nao_atendidas_selecionado);
				btnAtendidas.setBackgroundResource(R.drawable.icone_atendidas);
				
				String nome = "";
				String numero = "";
				String status = "0";
				String dataInicio = "";
				String dataFinal = "";
					
				db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
				Facade.getInstance().openDB(db);
				
				ArrayList<Mensagem> lstMensagensData = Facade.getInstance().listaMensagens_porFiltro(usuarioLogado.getUser_cli(), dataInicio, dataFinal, nome, numero, status);
				setListAdapter(new MensagensAdapter(MenuPrincipalActivity.this, lstMensagensData));
									
				Facade.getInstance().closeConnection();
					
				config.fechaTecladoAndroid(MenuPrincipalActivity.this, edtnome);
			}
        });
		
		// Shows the local list filtered only by status "-1". Setting the flag to true stops
		// onResume and onActivityResult from replacing this view with the unread list.
		btnAtendidas.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				bcliqueParaAbrirWhatsApp = true;
				btnAtendidas.setBackgroundResource(R.drawable.icone_atendidas_selecionado);
				btnNaoAtendidas.setBackgroundResource(R.drawable.icone_nao_atendidas);
				
				String nome = "";
				String numero = "";
				String status = "-1";
				String dataInicio = "";
				String dataFinal = "";
					
				db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
				Facade.getInstance().openDB(db);
				
				ArrayList<Mensagem> lstMensagensData = Facade.getInstance().listaMensagens_porFiltro(usuarioLogado.getUser_cli(), dataInicio, dataFinal, nome, numero, status);
				setListAdapter(new MensagensAdapter(MenuPrincipalActivity.this, lstMensagensData));
							
				Facade.getInstance().closeConnection();
					
				config.fechaTecladoAndroid(MenuPrincipalActivity.this, edtnome);
			}
        });
		
		// The database contents appear at once. The network task started below later replaces the
		// adapter with the refreshed list.
		carregaMensagensBDLocal();
		
		// Without a connection, the screen keeps the local list and shows an alert instead of
		// starting the server sync.
		Boolean conexao = new Conectividade(this).verificaConexaoInternet();
		if (conexao == false) {
			new ExibirAlertDialog().exibirMensagem(MenuPrincipalActivity.this, "Atenção", "Sem conexão de rede, verifique sua conexão.");
		}
		else{
			new ConsultarNovasMensagens().execute();
		}
	}
	
	/**
	 * Called from swipe-to-refresh. It behaves like the end of onCreate: an alert when offline,
	 * otherwise a new ConsultarNovasMensagens.
	 */
	public void refreshListView(){
		Boolean conexao = new Conectividade(this).verificaConexaoInternet();
		if (conexao == false) {
			new ExibirAlertDialog().exibirMensagem(MenuPrincipalActivity.this, "Atenção", "Sem conexão de rede, verifique sua conexão.");
		}
		else{
			new ConsultarNovasMensagens().execute();
		}
	}
	
	/**
	 * Posted to the handler, so it runs after onCreate returns. Any exception is printed and the
	 * previous list stays in place. It replaces lstMensagens, rebinds the adapter and updates both
	 * the counter text and the notification count.
	 */
	public void carregaMensagensBDLocal(){
		handler.post(new Runnable(){
			public void run(){
				try{
					db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
					Facade.getInstance().openDB(db);
					
					lstMensagens = Facade.getInstance().listaMensagensNaoLida(usuarioLogado.getUser_cli());
					
					setListAdapter(new MensagensAdapter(MenuPrincipalActivity.this, lstMensagens));
					int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
					txtTotalMensagem.setText(totalMensagensNaoLida +" Mensagem(ns) não atendida(s).");
					
					Facade.getInstance().closeConnection();
					
					config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
				}
		    	catch(Exception e){
		    		e.printStackTrace();
		    	}
			}
		});
	}
	
	/**
	 * Only the two date fields reach this listener. Clicks on any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v == edtdataInicio) {
			dataInicialDatePickerDialog.show();
		} else if (v == edtdataFinal) {
			dataFinalDatePickerDialog.show();
		}
	}
	
	/**
	 * Both pickers open on the current date, taken once when they are built. DatePicker months are
	 * zero-based like Calendar's, so picking day 5 of month index 2 formats as "05/03/" followed
	 * by the four-digit year.
	 */
	@SuppressLint("SimpleDateFormat")
	public void getCalendarioDialog(){
		edtdataInicio.setOnClickListener(this);
		Calendar newCalendar = Calendar.getInstance();
		dataInicialDatePickerDialog = new DatePickerDialog(this, new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				newDate.set(year, monthOfYear, dayOfMonth);
				String data = dateFormatter.format(newDate.getTime());
				edtdataInicio.setText(data);
			}
		}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		
		
		edtdataFinal.setOnClickListener(this);
		dataFinalDatePickerDialog = new DatePickerDialog(this, new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				newDate.set(year, monthOfYear, dayOfMonth);
				String data = dateFormatter.format(newDate.getTime());
				edtdataFinal.setText(data);
			}
		}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Builds a dialog whose spinner has a placeholder at index 0, followed by each attendant's
	 * nome_cli in list order. The id_mensagem argument is used only to reopen this dialog.
	 * ReenviarMensagem reads the message id from nid_mensagem.
	 */
	public void exibirCaixaDialogoInput_Usuarios(final int id_mensagem) {

		String stitulo = "Atendente(s)";
		
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.input_dialog, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);
		
		// The field is reassigned each time the dialog is built. ReenviarMensagem reads the
		// selection from whichever spinner was created last.
		spinnerAtendentes = (Spinner) promptsView.findViewById(R.id.spinUsuarios);
		
		ArrayList<String> lstSpinAtendentes = new ArrayList<String>();
		
		lstSpinAtendentes.add("Selecione um atendente");
		for (int i = 0; i < lstAtendentes.size(); i++) {
			lstSpinAtendentes.add(lstAtendentes.get(i).getNome_cli());
		}
		
		ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lstSpinAtendentes);

		adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAtendentes.setAdapter(adaptador);
		
		spinnerAtendentes.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				parent.getSelectedItem().toString();
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Not cancelable, so only Enviar or Cancelar closes the dialog.
		alertDialogBuilder.setTitle(stitulo).setCancelable(false).setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				// Choosing the placeholder shows a toast and builds a new dialog, so the user
				// cannot forward without picking an attendant.
				if(spinnerAtendentes.getSelectedItem().toString().equals("Selecione um atendente")){
					new ExibirToast().exibirMensagemToastCentralizado(MenuPrincipalActivity.this, "Selecione um atendente.");
					exibirCaixaDialogoInput_Usuarios(id_mensagem);
				}
				else{
					Boolean conexao = new Conectividade(MenuPrincipalActivity.this).verificaConexaoInternet();
					if (conexao == true) {
						new ReenviarMensagem().execute();
					}else{
						new ExibirAlertDialog().exibirMensagem(MenuPrincipalActivity.this, "Atenção", "Sem conexão de rede, verifique sua conexão.");
					}
				}
			}
		}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Forwards the message to the chosen attendant's user_cli on the server. Only when the server
	 * answers success 1 does it delete the message locally and rebuild the unread list and
	 * counters.
	 */
	class ReenviarMensagem extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MenuPrincipalActivity.this);
			pDialog.setMessage("Reenviando Mensagem...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {
			
			// The spinner text is mapped back to a user_cli. The placeholder or an unknown name
			// yields an empty string.
			String user_cli_reenvio = getAtendenteSelecionado(spinnerAtendentes.getSelectedItem().toString());
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("user_cli", user_cli_reenvio));
			params.add(new BasicNameValuePair("id", nid_mensagem+""));
			
			JSONObject json = jsonParser.makeHttpRequest("http://www.servidor-wchat.example/adm-user/dbcon/atualizar_mensagem_reenvio.php", "POST", params);
			
			try {
				// A null response from makeHttpRequest makes this call throw NullPointerException,
				// which the catch below turns into the communication-failure alert.
				boolean success = json.getInt("success") == 1;
				if (success) {
					//Reenviou a mensagem com sucesso e deleta a mensagem excluindo do BD Local
					handler.post(new Runnable() {
						public void run() {
							new ExibirToast().exibirMensagemToastCentralizado(MenuPrincipalActivity.this, "Mensagem reenviada com sucesso.");
							
							// The database work runs inside this posted Runnable on the main
							// thread. It deletes by nid_mensagem, not by the dialog's argument.
							db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
							Facade.getInstance().openDB(db);
							
							Facade.getInstance().deletarMensagem(nid_mensagem);
							
							lstMensagens = Facade.getInstance().listaMensagensNaoLida(usuarioLogado.getUser_cli());
							
							int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
							txtTotalMensagem.setText(totalMensagensNaoLida +" Mensagem(ns) não atendida(s).");
							
							setListAdapter(new MensagensAdapter(MenuPrincipalActivity.this, lstMensagens));
							
							Facade.getInstance().closeConnection();
							
							config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
						}
					});
				} else {
					handler.post(new Runnable() {
						public void run() {
							new ExibirAlertDialog().exibirMensagem(MenuPrincipalActivity.this, "Atenção", "Falha ao reenviar a mensagem.");
						}
					});
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					public void run() {
						new ExibirAlertDialog().exibirMensagem(MenuPrincipalActivity.this, "Atenção", "Falha na comunicação com o servidor, tente novamente mais tarde !");
					}
				});
			}
			return null;
		}
		/**
		 * The dismiss targets the shared pDialog field, which this task's onPreExecute set, unless
		 * another task has replaced it since.
		 */
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
		}
	}
	
	/**
	 * Linear search that returns the user_cli of the first attendant whose nome_cli equals the
	 * given name exactly. With duplicate names the first one wins, and with no match the result is
	 * an empty string.
	 */
	public String getAtendenteSelecionado(String nome){
		String user_cli = "";
		for (int i = 0; i < lstAtendentes.size(); i++) {
			if(nome.equals(lstAtendentes.get(i).getNome_cli())){
				user_cli = lstAtendentes.get(i).getUser_cli();
				break;
			}
		}
		return user_cli;
	}
	
	/**
	 * Joins the greeting file's lines with "\n", so lines "A" and "B" become "A\nB". A missing
	 * file or a read error yields the text gathered so far, which is an empty string when nothing
	 * was read.
	 */
	public String carregaMensagemSaudacao(){
		
		String mensagem = "";
		
		File mensagemSaudacao = new File("mnt/sdcard/WChat/"+"mensagem_saudacao.txt");
		
		if(mensagemSaudacao.exists()){
			try{
				Scanner in = new Scanner(new FileReader("mnt/sdcard/WChat/"+"mensagem_saudacao.txt"));
				
				while (in.hasNextLine()){
					// While the text is still empty a line replaces it instead of being appended.
					// Leading blank lines are therefore dropped: lines "", "Oi" give "Oi" with no
					// leading newline.
					if(mensagem.equals("")){
						mensagem = in.nextLine();
					}else{
						mensagem = mensagem+"\n"+in.nextLine();
					}
	            }
				in.close();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		
		return mensagem;
	}
	
	/**
	 * Items come from whichever adapter is currently set, so this works the same for the unread,
	 * answered and filtered lists.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		Mensagem msg = (Mensagem) getListAdapter().getItem(position);
		
		// Messages flagged "SIM" for inadimplente cannot be opened. Every other message opens
		// WhatsApp with "Olá " followed by the sender's name as the text.
		if(msg.getInadimplente().equals("SIM")){
			new ExibirAlertDialog().exibirMensagem(MenuPrincipalActivity.this, "Atenção", "Serviço suspenso.");
		}else{
			abrirWhatsApp(msg.getId(), msg.getNumero(), "Olá "+msg.getNome_r());
		}
	}
	
	/**
	 * The alert cannot be dismissed except through OK, which then runs validaVersaoApp.
	 */
	public void exibirMensagem(String titulo, String texto) {
		
		AlertDialog.Builder mensagem = new AlertDialog.Builder(MenuPrincipalActivity.this);
		mensagem.setTitle(titulo);
		mensagem.setMessage(texto);
		mensagem.setCancelable(false);
		mensagem.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				validaVersaoApp();
			}
		});
		mensagem.show();
	}
	
	/**
	 * Reads the installed versionCode and versionName into the device fields and logs them next to
	 * the server code. A NameNotFoundException leaves the previous values in place.
	 */
	public void validaVersaoApp(){
		
		try{
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version_code_equipamento = pinfo.versionCode;
			version_name_equipamento = pinfo.versionName;
			
			Log.i("wchatlog", "version_code_servidor= "+version_code_servidor);
			Log.i("wchatlog", "version_code_equipamento= "+version_code_equipamento);
		}catch(NameNotFoundException e1){
			e1.printStackTrace();
		}
	}
	
	/**
	 * Used as the versao_app parameter by AtualizarUltimoAcesso. If the package lookup fails the
	 * result is an empty string.
	 */
	public String getVersionName(){
		String versao = "";
		try{
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versao = pinfo.versionName;
		}catch(NameNotFoundException e){
			e.printStackTrace();
		}
		return versao;
	}
	
	/**
	 * Chooses the target app from what is installed. With both apps the user picks in a dialog;
	 * with one the launch is immediate; with neither an alert is shown. Every launch first marks
	 * the message read and refreshes the notification count, then switches the list to the
	 * answered view.
	 */
	public void abrirWhatsApp(final int idMensagem, String numeroTelefone, final String mensagem) {
		
		final String numeroWhats = "55"+numeroTelefone;
		
		Boolean isWhatsappInstalled = whatsappInstalledOrNot("com.whatsapp");
		Boolean isWhatsappBusinessInstalled = whatsappInstalledOrNot("com.whatsapp.w4b");
		
		// The positive and negative buttons run the same steps and differ only in the package name
		// given to the Conversation component.
		if(isWhatsappInstalled && isWhatsappBusinessInstalled){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Atenção");
			alertDialogBuilder.setMessage("Selecione o app desejado.");
		
			alertDialogBuilder.setPositiveButton("WhatsApp",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
				
					// The message is marked read before WhatsApp opens. If the launch then fails,
					// the message stays read.
					db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
					Facade.getInstance().openDB(db);
					Facade.getInstance().atualizarMensagemParaLida(idMensagem);
					int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
					config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
					Facade.getInstance().closeConnection();
					
					Intent sendIntent = new Intent(Intent.ACTION_MAIN);
					sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
					sendIntent.putExtra(Intent.EXTRA_TEXT, mensagem);
					sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(numeroWhats)+"@s.whatsapp.net");
					// Request code 1 makes onActivityResult run when the user returns, which
					// recomputes the unread count.
					startActivityForResult(sendIntent,1);
					
					botaoAtendidas();
				}
			});
			
			alertDialogBuilder.setNegativeButton("WhatsApp Business",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
				
					db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
					Facade.getInstance().openDB(db);
					Facade.getInstance().atualizarMensagemParaLida(idMensagem);
					int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
					config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
					Facade.getInstance().closeConnection();
					
					Intent sendIntent = new Intent(Intent.ACTION_MAIN);
					sendIntent.setComponent(new ComponentName("com.whatsapp.w4b", "com.whatsapp.Conversation"));
					sendIntent.putExtra(Intent.EXTRA_TEXT, mensagem);
					sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(numeroWhats)+"@s.whatsapp.net");
					startActivityForResult(sendIntent,1);
					
					botaoAtendidas();
				}
			});
			
			alertDialogBuilder.show();
		}
		else if(isWhatsappInstalled && !isWhatsappBusinessInstalled){
			// Same steps as the dialog buttons, run without asking, because only the standard app
			// is installed.
			db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
			Facade.getInstance().openDB(db);
			Facade.getInstance().atualizarMensagemParaLida(idMensagem);
			int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
			config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
			Facade.getInstance().closeConnection();
			
			Intent sendIntent = new Intent(Intent.ACTION_MAIN);
			sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
			sendIntent.putExtra(Intent.EXTRA_TEXT, mensagem);
			sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(numeroWhats)+"@s.whatsapp.net");
			startActivityForResult(sendIntent,1);
			
			botaoAtendidas();
		}
		else if(!isWhatsappInstalled && isWhatsappBusinessInstalled){
			db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
			Facade.getInstance().openDB(db);
			Facade.getInstance().atualizarMensagemParaLida(idMensagem);
			int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
			config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
			Facade.getInstance().closeConnection();
			
			Intent sendIntent = new Intent(Intent.ACTION_MAIN);
			sendIntent.setComponent(new ComponentName("com.whatsapp.w4b", "com.whatsapp.Conversation"));
			sendIntent.putExtra(Intent.EXTRA_TEXT, mensagem);
			sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(numeroWhats)+"@s.whatsapp.net");
			startActivityForResult(sendIntent,1);
			
			botaoAtendidas();
		}
		else{
			// Neither package is present, so the database is not touched and the message stays
			// unread.
			new ExibirAlertDialog().exibirMensagem(MenuPrincipalActivity.this, "Atenção", "O WhatsApp não está instalado neste dispositivo.");
		}
	}
	
	/**
	 * Like abrirWhatsApp, but sends the text with ACTION_SEND and text/plain restricted to one
	 * package by setPackage. startActivity is used here, so onActivityResult is not triggered and
	 * botaoAtendidas does the refresh.
	 */
	public void abrirWhatsAppComTextoCopiado(final int idMensagem, String numeroTelefone, final String mensagem) {
		
		final String numeroWhats = "55"+numeroTelefone;
		
		Boolean isWhatsappInstalled = whatsappInstalledOrNot("com.whatsapp");
		Boolean isWhatsappBusinessInstalled = whatsappInstalledOrNot("com.whatsapp.w4b");
		
		if(isWhatsappInstalled && isWhatsappBusinessInstalled){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Atenção");
			alertDialogBuilder.setMessage("Selecione o app desejado.");
		
			alertDialogBuilder.setPositiveButton("WhatsApp",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					
					db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
					Facade.getInstance().openDB(db);
					Facade.getInstance().atualizarMensagemParaLida(idMensagem);
					int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
					config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
					Facade.getInstance().closeConnection();
					
					Intent sendIntent = new Intent(Intent.ACTION_MAIN);
		            // setAction replaces the ACTION_MAIN passed to the constructor, so the intent
		            // is sent as ACTION_SEND.
		            sendIntent.setAction(Intent.ACTION_SEND);
		            sendIntent.setType("text/plain");
		            sendIntent.putExtra(Intent.EXTRA_TEXT, mensagem);
		            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(numeroWhats)+"@s.whatsapp.net");
		            sendIntent.setPackage("com.whatsapp");
		            startActivity(sendIntent);
		            
		            botaoAtendidas();
				}
			});
			
			alertDialogBuilder.setNegativeButton("WhatsApp Business",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
				
					db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
					Facade.getInstance().openDB(db);
					Facade.getInstance().atualizarMensagemParaLida(idMensagem);
					int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
					config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
					Facade.getInstance().closeConnection();
					
					Intent sendIntent = new Intent(Intent.ACTION_MAIN);
		            sendIntent.setAction(Intent.ACTION_SEND);
		            sendIntent.setType("text/plain");
		            sendIntent.putExtra(Intent.EXTRA_TEXT, mensagem);
		            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(numeroWhats)+"@s.whatsapp.net");
		            sendIntent.setPackage("com.whatsapp.w4b");
		            startActivity(sendIntent);
		            
					botaoAtendidas();
				}
			});
			
			alertDialogBuilder.show();
		}
		else if(isWhatsappInstalled && !isWhatsappBusinessInstalled){
			db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
			Facade.getInstance().openDB(db);
			Facade.getInstance().atualizarMensagemParaLida(idMensagem);
			int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
			config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
			Facade.getInstance().closeConnection();
			
			Intent sendIntent = new Intent(Intent.ACTION_MAIN);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, mensagem);
            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(numeroWhats)+"@s.whatsapp.net");
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
            
			botaoAtendidas();
		}
		else if(!isWhatsappInstalled && isWhatsappBusinessInstalled){
			db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
			Facade.getInstance().openDB(db);
			Facade.getInstance().atualizarMensagemParaLida(idMensagem);
			int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
			config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
			Facade.getInstance().closeConnection();
			
			Intent sendIntent = new Intent(Intent.ACTION_MAIN);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, mensagem);
            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(numeroWhats)+"@s.whatsapp.net");
            sendIntent.setPackage("com.whatsapp.w4b");
            startActivity(sendIntent);
            
			botaoAtendidas();
		}
		else{
			new ExibirAlertDialog().exibirMensagem(MenuPrincipalActivity.this, "Atenção", "O WhatsApp não está instalado neste dispositivo.");
		}
	}
	
	/**
	 * Works like abrirWhatsAppComTextoCopiado, but prepends a greeting with the contact's name,
	 * chosen from the hour when the user acts, to the text stored in mensagemCopiadoSaudacao.
	 */
	public void abrirWhatsAppComTextoCopiadoSaudacao(final int idMensagem, String numeroTelefone, final String nome, final String mensagem) {
		
		final String numeroWhats = "55"+numeroTelefone;
		
		// Stored in a field because the dialog listeners run later. A second call before the user
		// picks an app replaces the text those listeners will send.
		mensagemCopiadoSaudacao = mensagem;
		
		Boolean isWhatsappInstalled = whatsappInstalledOrNot("com.whatsapp");
		Boolean isWhatsappBusinessInstalled = whatsappInstalledOrNot("com.whatsapp.w4b");
		
		if(isWhatsappInstalled && isWhatsappBusinessInstalled){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Atenção");
			alertDialogBuilder.setMessage("Selecione o app desejado.");
		
			alertDialogBuilder.setPositiveButton("WhatsApp",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					
					db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
					Facade.getInstance().openDB(db);
					Facade.getInstance().atualizarMensagemParaLida(idMensagem);
					int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
					config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
					Facade.getInstance().closeConnection();
					
					Calendar c = Calendar.getInstance();
					int hora = c.get(Calendar.HOUR_OF_DAY);
					
					// hora is 0 to 23. Hours 7 to 11 give "Bom dia", 12 to 17 give "Boa tarde",
					// and 0 to 6 or 18 to 23 fall to "Boa noite". Hour 6 is excluded by the strict
					// "> 6".
					if(hora > 6 && hora < 12){
						mensagemCopiadoSaudacao = "Bom dia "+nome+" ! "+"\n"+mensagemCopiadoSaudacao;
					}
					else if(hora >= 12 && hora < 18){
						mensagemCopiadoSaudacao = "Boa tarde "+nome+" ! "+"\n"+mensagemCopiadoSaudacao;
					}
					else{
						mensagemCopiadoSaudacao = "Boa noite "+nome+" ! "+"\n"+mensagemCopiadoSaudacao;
					}
					
					Intent sendIntent = new Intent(Intent.ACTION_MAIN);
		            sendIntent.setAction(Intent.ACTION_SEND);
		            sendIntent.setType("text/plain");
		            sendIntent.putExtra(Intent.EXTRA_TEXT, mensagemCopiadoSaudacao);
		            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(numeroWhats)+"@s.whatsapp.net");
		            sendIntent.setPackage("com.whatsapp");
		            startActivity(sendIntent);
					
		            botaoAtendidas();
				}
			});
			
			alertDialogBuilder.setNegativeButton("WhatsApp Business",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					
					db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
					Facade.getInstance().openDB(db);
					Facade.getInstance().atualizarMensagemParaLida(idMensagem);
					int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
					config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
					Facade.getInstance().closeConnection();
					
					Calendar c = Calendar.getInstance();
					int hora = c.get(Calendar.HOUR_OF_DAY);
					
					if(hora > 6 && hora < 12){
						mensagemCopiadoSaudacao = "Bom dia "+nome+" ! "+"\n"+mensagemCopiadoSaudacao;
					}
					else if(hora >= 12 && hora < 18){
						mensagemCopiadoSaudacao = "Boa tarde "+nome+" ! "+"\n"+mensagemCopiadoSaudacao;
					}
					else{
						mensagemCopiadoSaudacao = "Boa noite "+nome+" ! "+"\n"+mensagemCopiadoSaudacao;
					}
					
					Intent sendIntent = new Intent(Intent.ACTION_MAIN);
		            sendIntent.setAction(Intent.ACTION_SEND);
		            sendIntent.setType("text/plain");
		            sendIntent.putExtra(Intent.EXTRA_TEXT, mensagemCopiadoSaudacao);
		            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(numeroWhats)+"@s.whatsapp.net");
		            sendIntent.setPackage("com.whatsapp.w4b");
		            startActivity(sendIntent);
		            
					botaoAtendidas();
				}
			});
			
			alertDialogBuilder.show();
		}
		else if(isWhatsappInstalled && !isWhatsappBusinessInstalled){
			db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
			Facade.getInstance().openDB(db);
			Facade.getInstance().atualizarMensagemParaLida(idMensagem);
			int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
			config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
			Facade.getInstance().closeConnection();
			
			Calendar c = Calendar.getInstance();
			int hora = c.get(Calendar.HOUR_OF_DAY);
			
			if(hora > 6 && hora < 12){
				mensagemCopiadoSaudacao = "Bom dia "+nome+" ! "+"\n"+mensagemCopiadoSaudacao;
			}
			else if(hora >= 12 && hora < 18){
				mensagemCopiadoSaudacao = "Boa tarde "+nome+" ! "+"\n"+mensagemCopiadoSaudacao;
			}
			else{
				mensagemCopiadoSaudacao = "Boa noite "+nome+" ! "+"\n"+mensagemCopiadoSaudacao;
			}
					
			Intent sendIntent = new Intent(Intent.ACTION_MAIN);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, mensagemCopiadoSaudacao);
            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(numeroWhats)+"@s.whatsapp.net");
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
            
			botaoAtendidas();
		}
		else if(!isWhatsappInstalled && isWhatsappBusinessInstalled){
			db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
			Facade.getInstance().openDB(db);
			Facade.getInstance().atualizarMensagemParaLida(idMensagem);
			int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
			config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
			Facade.getInstance().closeConnection();
			
			Calendar c = Calendar.getInstance();
			int hora = c.get(Calendar.HOUR_OF_DAY);
			
			if(hora > 6 && hora < 12){
				mensagemCopiadoSaudacao = "Bom dia "+nome+" ! "+"\n"+mensagemCopiadoSaudacao;
			}
			else if(hora >= 12 && hora < 18){
				mensagemCopiadoSaudacao = "Boa tarde "+nome+" ! "+"\n"+mensagemCopiadoSaudacao;
			}
			else{
				mensagemCopiadoSaudacao = "Boa noite "+nome+" ! "+"\n"+mensagemCopiadoSaudacao;
			}
			
			Intent sendIntent = new Intent(Intent.ACTION_MAIN);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, mensagemCopiadoSaudacao);
            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(numeroWhats)+"@s.whatsapp.net");
            sendIntent.setPackage("com.whatsapp.w4b");
            startActivity(sendIntent);
            
			botaoAtendidas();
		}
		else{
			new ExibirAlertDialog().exibirMensagem(MenuPrincipalActivity.this, "Atenção", "O WhatsApp não está instalado neste dispositivo.");
		}
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, so any
	 * successful lookup means installed.
	 */
	private Boolean whatsappInstalledOrNot(String uri) {
	    PackageManager pm = getPackageManager();
	    Boolean app_installed = false;
	    try {
	        pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed;
	}
	
	/**
	 * Repeats the "atendidas" button's steps after a WhatsApp launch. The flag it sets keeps
	 * onResume from restoring the unread list when the user comes back.
	 */
	public void botaoAtendidas(){
		
		bcliqueParaAbrirWhatsApp = true;
		btnAtendidas.setBackgroundResource(R.drawable.icone_atendidas_selecionado);
		btnNaoAtendidas.setBackgroundResource(R.drawable.icone_nao_atendidas);
		
		String nome = "";
		String numero = "";
		String status = "-1";
		String dataInicio = "";
		String dataFinal = "";
			
		db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
		Facade.getInstance().openDB(db);
		
		ArrayList<Mensagem> lstMensagensData = Facade.getInstance().listaMensagens_porFiltro(usuarioLogado.getUser_cli(), dataInicio, dataFinal, nome, numero, status);
		setListAdapter(new MensagensAdapter(MenuPrincipalActivity.this, lstMensagensData));
							
		Facade.getInstance().closeConnection();
			
		config.fechaTecladoAndroid(MenuPrincipalActivity.this, edtnome);
	}
	
	/**
	 * Holds the list it is given, so getCount and getItem reflect that list. Callers rebind by
	 * creating a new adapter instead of notifying this one.
	 */
	public class MensagensAdapter extends BaseAdapter{
		
    	private Context context;
		private ArrayList<Mensagem> lista;
	    /**
	     * These fields shadow the activity's config and db. In the row listeners, "db =" and
	     * "config." refer to the adapter's own copies.
	     */
	    public Configuracao config = new Configuracao();
	    public SQLiteDatabase db;
	    public String sjunta = "";
	    
		public MensagensAdapter(Context context, ArrayList<Mensagem> lista){
			this.context = context;
			this.lista = lista;
		}
		
		public int getCount(){
			return lista.size();
		}

		public Object getItem(int position){
			return lista.get(position);
		}

		/**
		 * Returns the position as the id, not the message id. Code that needs the message id reads
		 * it from getItem.
		 */
		public long getItemId(int position){
			return position;
		}

		/**
		 * Inflates a new row on every call and ignores convertView. Each row's listeners therefore
		 * capture only that row's message and views.
		 */
		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parent){
			Mensagem msg = lista.get(position);
			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	View view = inflater.inflate(R.layout.lista_mensagens, null);
	    	
	    	LinearLayout linearLstMensagens = (LinearLayout)view.findViewById(R.id.linearLayoutLst_mensagens);
	    	
	    	// Alpha 170 out of 255 lets the list background show through each row.
	    	linearLstMensagens.getBackground().setAlpha(170);
	    	
			TextView data  = (TextView) view.findViewById(R.id.txtLst_mensagens_data);
			TextView hora  = (TextView) view.findViewById(R.id.txtLst_mensagens_hora);
			TextView nome = (TextView) view.findViewById(R.id.txtLst_mensagens_nome);
			TextView telefone  = (TextView) view.findViewById(R.id.txtLst_mensagens_telefone);
			TextView mensagem  = (TextView) view.findViewById(R.id.txtLst_mensagens_mensagem);
			ImageView imgMensagem  = (ImageView) view.findViewById(R.id.imgLst_mensagens_mensagem);
			ImageView imgMaisMenos  = (ImageView) view.findViewById(R.id.imgLst_mensagens_maisMenos);
			
			final LinearLayout linearMais = (LinearLayout)view.findViewById(R.id.linearLayoutLst_mais);
			
			linearMais.getBackground().setAlpha(190);
			
			// The action panel starts collapsed with a zero-size layout. imgMaisMenos toggles it
			// and swaps the plus and minus icons.
			linearMais.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			linearMais.setVisibility(View.INVISIBLE);
			
			LinearLayout linearAddContato = (LinearLayout)view.findViewById(R.id.linearLayoutLst_addContato);
			LinearLayout linearCopiarMensagem = (LinearLayout)view.findViewById(R.id.linearLayoutLst_copiarMensagem);
			LinearLayout linearCopiarMensagemSaudacao = (LinearLayout)view.findViewById(R.id.linearLayoutLst_copiarMensagemSaudacao);
			LinearLayout linearReenviarMensagem = (LinearLayout)view.findViewById(R.id.linearLayoutLst_reenviarMensagem);
			LinearLayout linearExcluirMensagem = (LinearLayout)view.findViewById(R.id.linearLayoutLst_excluirMensagem);
			
			// Dates stored with hyphens are shown with slashes. Dates already converted by
			// ConsultarNovasMensagens pass through unchanged.
			data.setText(""+msg.getData().replace("-", "/"));
			hora.setText(""+msg.getHora());
			nome.setText(""+msg.getNome_r());
				
			// Flagged messages hide the phone number. onListItemClick also refuses to open them.
			if(msg.getInadimplente().equals("SIM")){
				telefone.setText("");
			}
			else{
				telefone.setText(""+msg.getNumero());
			}
				
			mensagem.setText(""+msg.getMensagem());
		
			if (msg.getStatus().equals("-1")) {//Mensagem LIDA PARA NAO FICAR DESTACADO
				imgMensagem.setImageResource(R.drawable.icone_mensagem_lida);
			} 
			
			imgMaisMenos.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(linearMais.getVisibility()==View.VISIBLE){
						linearMais.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
						linearMais.setVisibility(View.INVISIBLE);
						imgMaisMenos.setImageResource(R.drawable.icone_sinal_mais);
					}
					else{
						linearMais.setVisibility(View.VISIBLE);
						linearMais.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						imgMaisMenos.setImageResource(R.drawable.icone_sinal_menos);
					}
				}
			});
			
			// On confirmation, deletes any contact with the "+55" number and then inserts it under
			// the sender's name plus " (WChat)", so repeating this does not create duplicates. It
			// also records the message id that unlocks direct WhatsApp opening for this row.
			linearAddContato.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setTitle("Atenção");
					alertDialogBuilder.setMessage("Deseja adicionar o contato na sua agenda ?");
					alertDialogBuilder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							ContactHelper helper = new ContactHelper();
							helper.deleteContact(getContentResolver(), "+55"+msg.getNumero());
							
							helper = new ContactHelper();
							helper.insertContact(getContentResolver(),msg.getNome_r()+" (WChat)", "+55"+msg.getNumero());
							
							new ExibirToast().exibirMensagemToast(MenuPrincipalActivity.this, "Contato Adicionado.");
							
							// Only one id is kept. Saving a contact from another row moves direct
							// opening to that row.
							idMensagemContatoSalvo = msg.getId();
						}
					});
					alertDialogBuilder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			});
			
			linearCopiarMensagem.setOnClickListener(new OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					
					// After the contact has been saved, the message opens in WhatsApp with its own
					// text. Otherwise the text is copied to the clipboard.
					if(idMensagemContatoSalvo == msg.getId()){
						abrirWhatsAppComTextoCopiado(msg.getId(), msg.getNumero(), msg.getMensagem());
					}
					else{
						// Versions before Honeycomb have only the text ClipboardManager. From
						// Honeycomb on, the ClipData API is used, with an empty label.
						if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB){
						    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) 
						    		getSystemService(Context.CLIPBOARD_SERVICE); 
						    clipboard.setText(msg.getMensagem());
						    
						    new ExibirToast().exibirMensagemToast(MenuPrincipalActivity.this, "Mensagem Copiada.");
						}
						else{
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) 
							        getSystemService(Context.CLIPBOARD_SERVICE); 
							    android.content.ClipData clip = android.content.ClipData.newPlainText("", msg.getMensagem());
							    clipboard.setPrimaryClip(clip);
							    
							    new ExibirToast().exibirMensagemToast(MenuPrincipalActivity.this, "Mensagem Copiada.");
						}
					}
				}
			});
			
			linearCopiarMensagemSaudacao.setOnClickListener(new OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					
					// Reads the greeting file again on every press, so edits to it take effect
					// without restarting the screen.
					if(idMensagemContatoSalvo == msg.getId()){
						abrirWhatsAppComTextoCopiadoSaudacao(msg.getId(), msg.getNumero(), msg.getNome_r(), carregaMensagemSaudacao());
					}
					else{
						if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB){
						    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) 
						    		getSystemService(Context.CLIPBOARD_SERVICE); 
						    clipboard.setText(carregaMensagemSaudacao());
						    
						    new ExibirToast().exibirMensagemToast(MenuPrincipalActivity.this, "Mensagem de Saudação Copiada.");
						}
						else{
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) 
							        getSystemService(Context.CLIPBOARD_SERVICE); 
							    android.content.ClipData clip = android.content.ClipData.newPlainText("", carregaMensagemSaudacao());
							    clipboard.setPrimaryClip(clip);
							    
							    new ExibirToast().exibirMensagemToast(MenuPrincipalActivity.this, "Mensagem de Saudação Copiada.");
						}
					}
				}
			});
			
			// Stores the id first, because ConsultarAtendentes opens the attendant dialog in
			// onPostExecute and ReenviarMensagem reads nid_mensagem.
			linearReenviarMensagem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					nid_mensagem = msg.getId();
					Boolean conexao = new Conectividade(MenuPrincipalActivity.this).verificaConexaoInternet();
					if (conexao == true) {
						new ConsultarAtendentes().execute();
					}else{
						new ExibirAlertDialog().exibirMensagem(MenuPrincipalActivity.this, "Atenção", "Sem conexão de rede, verifique sua conexão.");
					}
				}
			});
			
			// After deletion, the list is rebuilt as the unread list whatever view was showing,
			// and the counters and notification count are recomputed.
			linearExcluirMensagem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setTitle("Atenção");
					alertDialogBuilder.setMessage("Deseja excluir essa mensagem ?");
					alertDialogBuilder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							db = context.openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
							Facade.getInstance().openDB(db);
							
							Facade.getInstance().deletarMensagem(msg.getId());
							
							lstMensagens = Facade.getInstance().listaMensagensNaoLida(usuarioLogado.getUser_cli());
							
							int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
							txtTotalMensagem.setText(totalMensagensNaoLida +" Mensagem(ns) não atendida(s).");
							
							setListAdapter(new MensagensAdapter(MenuPrincipalActivity.this, lstMensagens));
							Facade.getInstance().closeConnection();
							
							config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
						}
					});
					alertDialogBuilder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			});
			
			return view;
		}
	}
	
    /**
     * After returning from a WhatsApp Conversation launched with request code 1, the unread list
     * is rebuilt only when the answered view is not showing. The count and notification badge are
     * recomputed in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	handler.post(new Runnable(){
			public void run(){
    	    	try{
    	    		if(bcliqueParaAbrirWhatsApp == false){
		    	    	db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
		    	    	Facade.getInstance().openDB(db);
		        		
		        		lstMensagens = Facade.getInstance().listaMensagensNaoLida(usuarioLogado.getUser_cli());
		        		
		        		int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
		        		txtTotalMensagem.setText(totalMensagensNaoLida +" Mensagem(ns) não atendida(s).");
		        		
		        		setListAdapter(new MensagensAdapter(MenuPrincipalActivity.this, lstMensagens));
		        		Facade.getInstance().closeConnection();
	    				
		        		config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
	    			}
	    			
	    			// Runs whether or not the flag is set, so the unread count stays current even
	    			// while the answered list is displayed.
	    			db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
				    Facade.getInstance().openDB(db);
			    		
		    		int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
					txtTotalMensagem.setText(totalMensagensNaoLida +" Mensagem(ns) não atendida(s).");
					
					Facade.getInstance().closeConnection();
					
					config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
		    		
		    	}
		    	catch(Exception e){
		    		e.printStackTrace();
		    	}
			}
    	});
    }
	
	/**
	 * NEW_TASK together with CLEAR_TASK removes the current task before EncerraAplicativoActivity
	 * starts. This activity also finishes itself.
	 */
	public void chamaEncerraAplicativo() {
		Intent i = new Intent(this, EncerraAplicativoActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Also runs right after onCreate, so at startup the unread list is loaded both here and by
	 * carregaMensagensBDLocal, through separate handler posts.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		handler.post(new Runnable(){
			public void run(){
		    	try{
		    		if(bcliqueParaAbrirWhatsApp == false){
		        		db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
		        		Facade.getInstance().openDB(db);
			    		
			    		lstMensagens = Facade.getInstance().listaMensagensNaoLida(usuarioLogado.getUser_cli());
			    		
			    		int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
						txtTotalMensagem.setText(totalMensagensNaoLida +" Mensagem(ns) não atendida(s).");
			    		
			    		setListAdapter(new MensagensAdapter(MenuPrincipalActivity.this, lstMensagens));
			    		Facade.getInstance().closeConnection();
						
			    		config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
						
			    		// Runs only when the unread list was reloaded. With the answered view
			    		// showing, the version check is skipped.
			    		validaVersaoApp();
		    		}
		    		
					db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
					Facade.getInstance().openDB(db);
						
					int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
					txtTotalMensagem.setText(totalMensagensNaoLida +" Mensagem(ns) não atendida(s).");
					
					Facade.getInstance().closeConnection();
					
					config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
					
		    	}
		    	catch(Exception e){
		    		e.printStackTrace();
		    	}
			}
		});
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
	
	/**
	 * Reports the user's app version and the current login date and time to the server. Every
	 * failure is printed and leaves atualizado_ultimo_acesso false.
	 */
	class AtualizarUltimoAcesso extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("user_cli", usuarioLogado.getUser_cli()));
			params.add(new BasicNameValuePair("versao_app", getVersionName()));
			params.add(new BasicNameValuePair("data_login", config.getDataAtual()));
			params.add(new BasicNameValuePair("hora_login", config.getHoraAtual()));
			
			JSONObject jsonAcesso = jsonParserGCM.makeHttpRequest("http://www.servidor-wchat.example/adm-user/dbcon/atualizar_ultimo_acesso.php", "POST", params);
			try {
				boolean success = jsonAcesso.getInt("success") == 1;
				Log.i("wchatlog", ""+jsonAcesso.toString());
				if (success) {
					atualizado_ultimo_acesso = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}catch (RuntimeException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String file_url) {
		}
	}
	
	/**
	 * Sends the stored GCM id with the IMEI, the Android release and the manufacturer and model to
	 * the server. If the gcm file cannot be read, the empty GCM created above supplies the id.
	 */
	class CadastrarDispositivoGCM extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... args) {
			GCM gcm = new GCM();
			try {
				SerializarDados dados = new SerializarDados();
				gcm = (GCM)dados.restauraDadosemArquivo("data/data/com.br.vellebex.messenger/cache/", "gcm");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("user_cli", usuarioLogado.getUser_cli()));
			params.add(new BasicNameValuePair("imei", config.getImeiSerial_Dispositivo(MenuPrincipalActivity.this)));
			params.add(new BasicNameValuePair("id_gcm", gcm.getSid_gcm()));
			params.add(new BasicNameValuePair("v_android", android.os.Build.VERSION.RELEASE));
			params.add(new BasicNameValuePair("ap_modelo", android.os.Build.MANUFACTURER+" "+android.os.Build.MODEL));
			
			Log.i("wchatlog", "TESTE = "+android.os.Build.MANUFACTURER+" "+android.os.Build.MODEL);
			
			JSONObject jsonGCM = jsonParserGCM.makeHttpRequest("http://www.servidor-wchat.example/adm-user/dbcon/cadastrar_dispositivo_gcm.php", "POST", params);
			try {
				jsonGCM.getInt("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}catch (RuntimeException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String file_url) {
		}
	}
	
	/**
	 * Loads every attendant under the user's user_master into lstAtendentes. The dialog is shown
	 * only if at least one was parsed.
	 */
	class ConsultarAtendentes extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MenuPrincipalActivity.this);
			pDialog.setMessage("Consultar Atendentes...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {
					try {
						// Clearing before the request means a failed or empty response leaves the
						// list empty, so onPostExecute opens no dialog.
						lstAtendentes.clear();
						
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("user_master", usuarioLogado.getUser_master()));
					
						JSONObject json = jsonParser.makeHttpRequest("http://www.servidor-wchat.example/adm-user/dbcon/consultar_atendentes.php", "GET", params);
						// Every field is read with getInt or getString, so a missing key throws
						// JSONException. That abandons the rest of the array, keeps the attendants
						// already added and shows the failure alert.
						boolean success = json.getInt("success") == 1;
						if(success) {
							
							JSONArray jsonAtendentes = json.getJSONArray("usuario");
							
							for (int i = 0; i < jsonAtendentes.length(); i++) {
								JSONObject jsonAtendente = jsonAtendentes.getJSONObject(i);
								
								int id_usuario = jsonAtendente.getInt("id");
								String nome_cli  = jsonAtendente.getString("nome_cli");
								String user_cli  = jsonAtendente.getString("user_cli");
								String log  = jsonAtendente.getString("log");
								String pass  = jsonAtendente.getString("pass");
								String email_cli  = jsonAtendente.getString("email_cli");
								String status  = jsonAtendente.getString("status");
								String responsavel  = jsonAtendente.getString("responsavel");
								String user_adicional  = jsonAtendente.getString("user_adicional");
								String senha_atendimento  = jsonAtendente.getString("senha_atendimento");
								String user_master = jsonAtendente.getString("user_master");
								
								Usuario usuarioAtendente = new Usuario();
								
								usuarioAtendente.setNid(id_usuario);
								usuarioAtendente.setNome_cli(nome_cli);
								usuarioAtendente.setUser_cli(user_cli);
								usuarioAtendente.setLog(log);
								usuarioAtendente.setPass(pass);
								usuarioAtendente.setEmail_cli(email_cli);
								usuarioAtendente.setStatus(status);
								usuarioAtendente.setResponsavel(responsavel);
								usuarioAtendente.setUser_adicional(user_adicional);
								usuarioAtendente.setSenhaAtendimento(senha_atendimento);
								usuarioAtendente.setUser_master(user_master);
								
								lstAtendentes.add(usuarioAtendente);
							}
						} else {
							handler.post(new Runnable() {
								public void run() {
									new ExibirAlertDialog().exibirMensagem(MenuPrincipalActivity.this, "Atenção", "Atendente(s) não encontrado(s).");
								}
							});
						}
					} catch (JSONException | NullPointerException e) {
						e.printStackTrace();
						handler.post(new Runnable() {
							public void run() {
								new ExibirAlertDialog().exibirMensagem(MenuPrincipalActivity.this, "Atenção", "Falha na comunicação com o servidor, tente novamente mais tarde !");
							}
						});
					}
			return null;
		}
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if(lstAtendentes.size() > 0){
				exibirCaixaDialogoInput_Usuarios(nid_mensagem);
			}
		}
	}
	
	/**
	 * Runs a chain of requests: app version, a new login with the stored email and password, an
	 * account status check, and then new messages. Database writes are posted to the main thread.
	 * The two top branches run the same chain; the second runs when the version query does not
	 * answer success 1 and leaves the server version fields untouched.
	 */
	class ConsultarNovasMensagens extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MenuPrincipalActivity.this);
			pDialog.setMessage("Consultando Mensagens...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			// Reset before any request so that flags from an earlier run cannot trigger alerts for
			// this one.
			retorno_nao_ha_mensagens_novas = false;
			retorno_user_cli_inadimplente = false;
		}
		@Override
		protected String doInBackground(String... args) {
					try {
						
						List<NameValuePair> paramsVersaoApp = new ArrayList<NameValuePair>();
						JSONObject jsonVersaoApp = jsonParser.makeHttpRequest("http://www.servidor-wchat.example/adm-user/dbcon/consultar_versao_app.php", "GET", paramsVersaoApp);
						
						Log.i("wchatlog", "VERSAO APP= "+jsonVersaoApp.toString());
						
						int successVersaoApp = jsonVersaoApp.getInt("success");
						if (successVersaoApp == 1) {
							JSONArray app = jsonVersaoApp.getJSONArray("app");
							// Only the first element of the "app" array is read. An empty array
							// throws JSONException and ends the chain with the failure alert.
							JSONObject appVersao = app.getJSONObject(0);
							version_code_servidor = appVersao.getInt("version_code");
							version_name_servidor = appVersao.getString("version_name");
							
							List<NameValuePair> paramsUsuario = new ArrayList<NameValuePair>();
							paramsUsuario.add(new BasicNameValuePair("email", usuarioLogado.getEmail_cli()));
							paramsUsuario.add(new BasicNameValuePair("senha", usuarioLogado.getPass()));
							
							JSONObject jsonUsuario = jsonParser.makeHttpRequest("http://www.servidor-wchat.example/adm-user/dbcon/efetuar_login.php", "POST", paramsUsuario);
								
							// Only the result code is logged; the response carries the user's credentials
							Log.i("wchatlog 111", "success= "+jsonUsuario.optInt("success"));
							
							int successUsuarioEfetuarLogin = jsonUsuario.getInt("success");
							// A login that does not answer success 1 deletes both user files and
							// ends the app, through the else branch below.
							if (successUsuarioEfetuarLogin == 1) {
							
								JSONArray usuario = jsonUsuario.getJSONArray("usuario");
								JSONObject usuValidado = usuario.getJSONObject(0);
								
								int id_usuario = usuValidado.getInt("id");
								String nome_cli  = usuValidado.getString("nome_cli");
								String user_cliUsuario  = usuValidado.getString("user_cli");
								String log  = usuValidado.getString("log");
								String pass  = usuValidado.getString("pass");
								String email_cli  = usuValidado.getString("email_cli");
								String statusUsuario  = usuValidado.getString("status");
								String responsavel  = usuValidado.getString("responsavel");
								String user_adicional  = usuValidado.getString("user_adicional");
								String senha_atendimento  = usuValidado.getString("senha_atendimento");
								String user_master = usuValidado.getString("user_master");
								
								Usuario usuarioValidado = new Usuario();
								
								usuarioValidado.setNome_cli(nome_cli);
								usuarioValidado.setNid(id_usuario);
								usuarioValidado.setUser_cli(user_cliUsuario);
								usuarioValidado.setLog(log);
								usuarioValidado.setPass(pass);
								usuarioValidado.setEmail_cli(email_cli);
								usuarioValidado.setStatus(statusUsuario);
								usuarioValidado.setResponsavel(responsavel);
								usuarioValidado.setUser_adicional(user_adicional);
								usuarioValidado.setSenhaAtendimento(senha_atendimento);
								usuarioValidado.setUser_master(user_master);
								
								SerializarDados dados = new SerializarDados();
								dados.gravarDadosemArquivo("data/data/com.br.vellebex.messenger/cache/", "usuario", usuarioValidado);
								
								// a cópia na memória externa, legível por outros apps, vai sem a senha
								usuarioValidado.setPass(null);
								SerializarDados dados2 = new SerializarDados();
								dados2.gravarDadosemArquivo("mnt/sdcard/WChat/", "usuario", usuarioValidado);						
								
								List<NameValuePair> paramsInadimplente = new ArrayList<NameValuePair>();
								// The status check and the message query use usuarioLogado, which
								// this task does not replace. The record just written is read only
								// when a later onCreate restores the file.
								paramsInadimplente.add(new BasicNameValuePair("user_cli", usuarioLogado.getUser_cli()));
							
								JSONObject jsonInadimplente = jsonParserGCM.makeHttpRequest("http://www.servidor-wchat.example/adm-user/dbcon/validar_user_cli.php", "GET", paramsInadimplente);
	
								int successInadimplente = jsonInadimplente.getInt("success");
								// Success 1 passes "NAO" to the local inadimplente update and goes
								// on to download. Any other value passes "SIM" and sets
								// retorno_user_cli_inadimplente, and no messages are fetched.
								if (successInadimplente == 1) {
									
									// o banco local é usado só na thread principal, como nas demais telas
									handler.post(new Runnable() {
										public void run() {
											db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
											Facade.getInstance().openDB(db);
											Facade.getInstance().atualizarMensagemParaInadimplente("NAO");
											Facade.getInstance().closeConnection();
										}
									});
									
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									
									params.add(new BasicNameValuePair("user_cli", usuarioLogado.getUser_cli()));
									params.add(new BasicNameValuePair("status", "0"));
									// The current hour, minute and second go along with user_cli
									// and status "0" in the message query.
									params.add(new BasicNameValuePair("hora", config.getHoraAtual_Minuto_E_Segundos()));
									
									JSONObject json = jsonParser.makeHttpRequest("http://www.servidor-wchat.example/adm-user/dbcon/consultar_novas_mensagens.php", "GET", params);
									
									boolean success = json.getInt("success") == 1;
									if (success) {
										mensagem = json.getJSONArray("mensagem");
										DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
										for (int i = 0; i < mensagem.length(); i++) {
											JSONObject jsonMensagem = mensagem.getJSONObject(i);
								
											int id  = jsonMensagem.getInt("id");
											String user_cli  = jsonMensagem.getString("user_cli");
											String dataFormatada  = jsonMensagem.getString("data");
											// The server date is turned from year-month-day with
											// hyphens into day/month/year. If parsing fails, the
											// slash-separated year-first text is stored as is.
											dataFormatada = dataFormatada.replace("-", "/");
											String hora  = jsonMensagem.getString("hora");
											String nome  = jsonMensagem.getString("nome_r");
											String telefone  = jsonMensagem.getString("numero");
											String mensagem = jsonMensagem.getString("mensagem");
											String status  = jsonMensagem.getString("status");
											
											Date data;
											
											try{
												data = df.parse(dataFormatada);
												DateFormat df1 = new SimpleDateFormat("dd/MM/yyyy");
												dataFormatada = df1.format(data);
											}catch(Exception e){
												e.printStackTrace();
											}
													
											final Mensagem msg = new Mensagem();
											
											msg.setId(id);
											msg.setUser_cli(user_cli);
											msg.setData(dataFormatada);
											msg.setHora(hora);
											msg.setNome_r(nome);
											msg.setNumero(telefone);
											msg.setMensagem(mensagem);
											msg.setStatus(status);
											msg.setInadimplente("NAO");//Inadimplente = NAO
											
											// Each message gets its own posted insert, each with a
											// fresh database handle. All of them run before the
											// Runnable that onPostExecute posts later.
											handler.post(new Runnable() {
												public void run() {
													db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
													Facade.getInstance().openDB(db);
													Facade.getInstance().inserirMensagem(msg);
													Facade.getInstance().closeConnection();
												}
											});
										}
									}
									else{
										// An answer other than success 1 is treated as "no new
										// messages". The flag is set on the main thread so
										// onPostExecute sees it.
										handler.post(new Runnable() {
											public void run() {
												retorno_nao_ha_mensagens_novas = true;
											}
										});
									}
								}
								else{
									handler.post(new Runnable() {
										public void run() {
											db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
											Facade.getInstance().openDB(db);
											Facade.getInstance().atualizarMensagemParaInadimplente("SIM");
											Facade.getInstance().closeConnection();
											retorno_user_cli_inadimplente = true;
										}
									});
								}
							}
							else{
								// Both user files are removed before the app ends, so the next
								// start has no user to restore from either location.
								Log.i("wchatlog", "exclui 1");
								SerializarDados dados = new SerializarDados();
								dados.removerArquivosSerializados("data/data/com.br.vellebex.messenger/cache/", "usuario");
								
								SerializarDados dados2 = new SerializarDados();
								dados2.removerArquivosSerializados("mnt/sdcard/WChat/", "usuario");
								
								chamaEncerraAplicativo();
							}
						}else{
							
							// Same login, persistence, status check and download as the branch
							// above, reached when the version query does not return success 1.
							List<NameValuePair> paramsUsuario = new ArrayList<NameValuePair>();
							paramsUsuario.add(new BasicNameValuePair("email", usuarioLogado.getEmail_cli()));
							paramsUsuario.add(new BasicNameValuePair("senha", usuarioLogado.getPass()));
							
							JSONObject jsonUsuario = jsonParser.makeHttpRequest("http://www.servidor-wchat.example/adm-user/dbcon/efetuar_login.php", "POST", paramsUsuario);
								
							// Only the result code is logged; the response carries the user's credentials
							Log.i("wchatlog 222", "success= "+jsonUsuario.optInt("success"));
							
							int successUsuario = jsonUsuario.getInt("success");
							if (successUsuario == 1) {
							
								JSONArray usuario = jsonUsuario.getJSONArray("usuario");
								JSONObject usuValidado = usuario.getJSONObject(0);
								
								int id_usuario = usuValidado.getInt("id");
								String nome_cli  = usuValidado.getString("nome_cli");
								String user_cliUsuario  = usuValidado.getString("user_cli");
								String log  = usuValidado.getString("log");
								String pass  = usuValidado.getString("pass");
								String email_cli  = usuValidado.getString("email_cli");
								String statusUsuario  = usuValidado.getString("status");
								String responsavel  = usuValidado.getString("responsavel");
								String user_adicional  = usuValidado.getString("user_adicional");
								String senha_atendimento  = usuValidado.getString("senha_atendimento");
								String user_master = usuValidado.getString("user_master");
								
								Usuario usuarioValidado = new Usuario();
								
								usuarioValidado.setNid(id_usuario);
								usuarioValidado.setNome_cli(nome_cli);
								usuarioValidado.setUser_cli(user_cliUsuario);
								usuarioValidado.setLog(log);
								usuarioValidado.setPass(pass);
								usuarioValidado.setEmail_cli(email_cli);
								usuarioValidado.setStatus(statusUsuario);
								usuarioValidado.setResponsavel(responsavel);
								usuarioValidado.setUser_adicional(user_adicional);
								usuarioValidado.setSenhaAtendimento(senha_atendimento);
								usuarioValidado.setUser_master(user_master);
								
								SerializarDados dados = new SerializarDados();
								dados.gravarDadosemArquivo("data/data/com.br.vellebex.messenger/cache/", "usuario", usuarioValidado);
								
								// a cópia na memória externa, legível por outros apps, vai sem a senha
								usuarioValidado.setPass(null);
								SerializarDados dados2 = new SerializarDados();
								dados2.gravarDadosemArquivo("mnt/sdcard/WChat/", "usuario", usuarioValidado);						
								
								List<NameValuePair> paramsInadimplente = new ArrayList<NameValuePair>();
								paramsInadimplente.add(new BasicNameValuePair("user_cli", usuarioLogado.getUser_cli()));
							
								JSONObject jsonInadimplente = jsonParserGCM.makeHttpRequest("http://www.servidor-wchat.example/adm-user/dbcon/validar_user_cli.php", "GET", paramsInadimplente);
	
								int successInadimplente = jsonInadimplente.getInt("success");
								if (successInadimplente == 1) {
									
									// o banco local é usado só na thread principal, como nas demais telas
									handler.post(new Runnable() {
										public void run() {
											db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
											Facade.getInstance().openDB(db);
											Facade.getInstance().atualizarMensagemParaInadimplente("NAO");
											Facade.getInstance().closeConnection();
										}
									});
									
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									
									params.add(new BasicNameValuePair("user_cli", usuarioLogado.getUser_cli()));
									params.add(new BasicNameValuePair("status", "0"));
									params.add(new BasicNameValuePair("hora", config.getHoraAtual_Minuto_E_Segundos()));
									
									JSONObject json = jsonParser.makeHttpRequest("http://www.servidor-wchat.example/adm-user/dbcon/consultar_novas_mensagens.php", "GET", params);
									
									boolean success = json.getInt("success") == 1;
									if (success) {
										mensagem = json.getJSONArray("mensagem");
										DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
										for (int i = 0; i < mensagem.length(); i++) {
											JSONObject jsonMensagem = mensagem.getJSONObject(i);
								
											int id  = jsonMensagem.getInt("id");
											String user_cli  = jsonMensagem.getString("user_cli");
											String dataFormatada  = jsonMensagem.getString("data");
											dataFormatada = dataFormatada.replace("-", "/");
											String hora  = jsonMensagem.getString("hora");
											String nome  = jsonMensagem.getString("nome_r");
											String telefone  = jsonMensagem.getString("numero");
											String mensagem = jsonMensagem.getString("mensagem");
											String status  = jsonMensagem.getString("status");
											
											Date data;
											
											try{
												data = df.parse(dataFormatada);
												DateFormat df1 = new SimpleDateFormat("dd/MM/yyyy");
												dataFormatada = df1.format(data);
											}catch(Exception e){
												e.printStackTrace();
											}
													
											final Mensagem msg = new Mensagem();
											
											msg.setId(id);
											msg.setUser_cli(user_cli);
											msg.setData(dataFormatada);
											msg.setHora(hora);
											msg.setNome_r(nome);
											msg.setNumero(telefone);
											msg.setMensagem(mensagem);
											msg.setStatus(status);
											msg.setInadimplente("NAO");//Inadimplente = NAO
											
											handler.post(new Runnable() {
												public void run() {
													db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
													Facade.getInstance().openDB(db);
													Facade.getInstance().inserirMensagem(msg);
													Facade.getInstance().closeConnection();
												}
											});
										}
									}
									else{
										handler.post(new Runnable() {
											public void run() {
												retorno_nao_ha_mensagens_novas = true;
											}
										});
									}
								}
								else{
									handler.post(new Runnable() {
										public void run() {
											db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
											Facade.getInstance().openDB(db);
											Facade.getInstance().atualizarMensagemParaInadimplente("SIM");
											Facade.getInstance().closeConnection();
											retorno_user_cli_inadimplente = true;
										}
									});
								}
							}
							else{
								Log.i("wchatlog", "exclui 2");
								SerializarDados dados = new SerializarDados();
								dados.removerArquivosSerializados("data/data/com.br.vellebex.messenger/cache/", "usuario");
								
								SerializarDados dados2 = new SerializarDados();
								dados2.removerArquivosSerializados("mnt/sdcard/WChat/", "usuario");
								
								chamaEncerraAplicativo();
							}
						}
						
					} catch (JSONException | NullPointerException e) {
						// Null responses arrive here as NullPointerException and show the failure
						// alert. Other RuntimeExceptions are printed with no message to the user.
						e.printStackTrace();
						handler.post(new Runnable() {
							public void run() {
								new ExibirAlertDialog().exibirMensagem(MenuPrincipalActivity.this, "Atenção", "Falha na comunicação com o servidor, tente novamente mais tarde !");
							}
						});
					}catch (RuntimeException e) {
						e.printStackTrace();
					}
			return null;
		}
		/**
		 * Posts its work to the handler instead of running it directly. That puts it after the
		 * insert and flag Runnables that doInBackground queued, so the reloaded list includes the
		 * new messages.
		 */
		@Override
		protected void onPostExecute(String file_url) {
			handler.post(new Runnable(){
				public void run(){
			    	try{
			    		pDialog.dismiss();
						
			    		// A completed sync always returns to the unread view, whatever filter or
			    		// status button was active before.
			    		bcliqueParaAbrirWhatsApp = false;
						btnNaoAtendidas.setBackgroundResource(R.drawable.icone_nao_atendidas_selecionado);
						btnAtendidas.setBackgroundResource(R.drawable.icone_atendidas);
						
			    		db = openOrCreateDatabase("gestao_whats", android.content.Context.MODE_PRIVATE, null);
			    		Facade.getInstance().openDB(db);
			    		
			    		lstMensagens = Facade.getInstance().listaMensagensNaoLida(usuarioLogado.getUser_cli());
			    		
			    		setListAdapter(new MensagensAdapter(MenuPrincipalActivity.this, lstMensagens));
			    		
			    		int totalMensagensNaoLida = Facade.getInstance().getMensagensNaoLida(usuarioLogado.getUser_cli());
						txtTotalMensagem.setText(totalMensagensNaoLida +" Mensagem(ns) não atendida(s).");
						
			    		Facade.getInstance().closeConnection();
			    		
						// Both alerts can appear together. Each one's OK runs validaVersaoApp, and
						// when neither flag is set it runs directly.
						if(retorno_nao_ha_mensagens_novas == true){
							exibirMensagem("Atenção", "Não há mensagens novas !");
						}
						if(retorno_user_cli_inadimplente == true){
							exibirMensagem("Atenção", "Serviço suspenso.");
						}
						if(retorno_nao_ha_mensagens_novas == false && retorno_user_cli_inadimplente == false){
							validaVersaoApp();
						}
						
						config.atualizaCountNotificacao(MenuPrincipalActivity.this, totalMensagensNaoLida);
		    		}
		    		catch(RuntimeException e){
		    			e.printStackTrace();
		    		}
		    	}
	    	});
		}
	}
}
