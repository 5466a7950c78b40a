/*
 * Shows a "more" screen whose statistics button lets the user pick a year, then fetches a
 * per-month message count report for the logged-in user off the UI thread and draws it as a bar
 * chart. onCreate restores the serialized user, whose user_cli value is sent with the query. The
 * chosen year lives in sano, which the spinner listener writes and the background task reads. The
 * task fills three parallel arrays (month number, count, label) and sets validadorRelatorio.
 * onPostExecute swaps the menu layout for the chart layout only when that flag is true, and
 * onPause swaps them back.
 */
package com.br.vellebex.messenger.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.br.vellebex.messenger.R;
import com.br.vellebex.messenger.model.Usuario;
import com.br.vellebex.messenger.util.Conectividade;
import com.br.vellebex.messenger.util.Configuracao;
import com.br.vellebex.messenger.util.ExibirAlertDialog;
import com.br.vellebex.messenger.util.ExibirToast;
import com.br.vellebex.messenger.util.JSONParser;
import com.br.vellebex.messenger.util.SerializarDados;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaisActivity extends Activity {

	// Chamar a classe Configuracao
	public Configuracao config = new Configuracao();

	// O path do arquivo com o usuario serializado
	public File usuario = new File(
			"data/data/com.br.vellebex.messenger/cache/", "usuario");

	// O path do arquivo com o usuario serializado na memória interna do
	// celular
	public File usuarioNaMemoriaInterna = new File(
			"mnt/sdcard/WChat/", "usuario");
	/**
	 * Replaced in onCreate when a serialized user file loads; if none loads, the report query
	 * reads user_cli from this empty instance.
	 */
	public Usuario usuarioLogado = new Usuario();

	/**
	 * Chart view built by exibeRelatorioBarras and replaced on every successful report.
	 */
	private View graficoBarras; // Objeto que carregar o grafico
	private Button btnEstatisticas;
	private LinearLayout linearMais;
	private LinearLayout linearRelatorioBarras;
	/**
	 * Created with the activity on the main thread, so runnables posted from doInBackground run on
	 * the UI thread, where the alert dialogs have to be shown.
	 */
	private Handler handler = new Handler();
	private ProgressDialog pDialog;

	/**
	 * Parallel arrays, each as long as the report array: index i holds the month number, message
	 * count and three-letter label of the i-th entry, in the order the server sent them.
	 */
	int[] numero_do_mes;
	int[] qtd_por_mes;
	String[] nome_meses;

	JSONParser jsonParser = new JSONParser();
	JSONArray jsonRelatorio = null;

	/**
	 * Year sent as the "ano" parameter and shown in the series title; the spinner listener
	 * overwrites it with the last selected spinner text.
	 */
	String sano = "2017";
	/**
	 * Becomes true only after at least one report entry is parsed in the current query, and
	 * onPostExecute draws the chart only then.
	 */
	public Boolean validadorRelatorio = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tela_mais);

		linearMais = (LinearLayout) findViewById(R.id.linerLayoutMais_mais);

		btnEstatisticas = (Button) findViewById(R.id.btnMais_estatisticas);

		// LinearLayout que irá receber o relatório em barras
		linearRelatorioBarras = (LinearLayout) findViewById(R.id.linerLayoutMais_relatorioGraficoBarras);

		// The cache copy takes precedence, because the second block reads the sdcard copy only
		// when the cache file is absent; any read failure is only logged and usuarioLogado keeps
		// its empty default.
		if (usuario.exists()) {
			try {
				SerializarDados dados = new SerializarDados();
				usuarioLogado = (Usuario) dados.restauraDadosemArquivo(
						"data/data/com.br.vellebex.messenger/cache/", "usuario");

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		if (usuarioNaMemoriaInterna.exists() && !usuario.exists()) {
			try {
				SerializarDados dados = new SerializarDados();
				usuarioLogado = (Usuario) dados.restauraDadosemArquivo(
						"mnt/sdcard/WChat/", "usuario");

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		btnEstatisticas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exibirCaixaDialogoInput_Ano();

			}
		});

	}

	/**
	 * Builds a non-cancelable dialog with a year spinner. Consultar starts the report query only
	 * when a real year is selected and the network is up; otherwise it shows a message, and for
	 * the placeholder entry it reopens the dialog.
	 */
	public void exibirCaixaDialogoInput_Ano() {
		String stitulo = "Ano";

		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.input_dialog_relatorio_estatiscas,
				null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setView(promptsView);

		final Spinner spinnerAno = (Spinner) promptsView
				.findViewById(R.id.spinAno);

		// Cria o ArrayList que terá os dados onde serão exibidos no spinner
		ArrayList<String> lstSpinAnos = new ArrayList<String>();

		// Placeholder entry; the positive button compares the current selection against this exact
		// text.
		lstSpinAnos.add("Selecione");
		lstSpinAnos.add("2017");
		lstSpinAnos.add("2018");

		// Cria um ArrayAdapter usando o ArrayList anterior e um spinner
		// já criado no XML
		final ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, lstSpinAnos);

		adaptador
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAno.setAdapter(adaptador);
		spinnerAno.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
									   int position, long id) {

				// Also fires for the initial selection, so sano can briefly hold the placeholder
				// text; the positive button checks the spinner itself before it starts any query.
				sano = parent.getSelectedItem().toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		alertDialogBuilder
				.setTitle(stitulo)
				.setCancelable(false)
				.setPositiveButton("Consultar",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								if (!spinnerAno.getSelectedItem().toString()
										.equals("Selecione")) {
									Conectividade con = new Conectividade(
											MaisActivity.this);

									// Checked on each press, so a connection lost after the dialog
									// opened still stops the query and shows the alert instead.
									Boolean conexao = con.verificaConexaoInternet();

									if (conexao) {
										new ConsultarRelatorioMensagens()
												.execute();

									} else {
										new ExibirAlertDialog()
												.exibirMensagem(
														MaisActivity.this,
														"Atenção",
														"Sem conexão de rede, verifique sua conexão.");

									}

								} else {
									ExibirToast toast = new ExibirToast();
									toast.exibirMensagemToastCentralizado(
											MaisActivity.this,
											"Selecione o ano.");

									// The pressed button has already closed this dialog, so
									// reopening it keeps asking until a year or Cancelar is
									// chosen.
									exibirCaixaDialogoInput_Ano();
								}

							}
						})
				.setNegativeButton("Cancelar",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	// Abre uma conversa do WhatsApp com o número informado
	public void abrirWhatsApp() {
		String toNumber = "552100000-0000";
		// Checks for the package first, because launching an explicit component of an absent app
		// would throw ActivityNotFoundException.
		boolean isWhatsappInstalled = whatsappInstalledOrNot("com.whatsapp");
		if (isWhatsappInstalled) {

			Intent sendIntent = new Intent("android.intent.action.MAIN");
			sendIntent.setComponent(new ComponentName("com.whatsapp",
					"com.whatsapp.Conversation"));
			// The "jid" extra is the number with separators removed by PhoneNumberUtils, plus the
			// chat domain suffix; for example "12-34" becomes "1234" before the suffix is
			// appended.
			sendIntent.putExtra("jid", PhoneNumberUtils
					.stripSeparators(toNumber) + "@s.whatsapp.net");// phone
																	// number
																	// without
																	// "+"
																	// prefix

			startActivity(sendIntent);
		} else {
			ExibirToast toast = new ExibirToast();
			toast.exibirMensagemToastCentralizado(MaisActivity.this,
					"O WhatsApp não está instalado neste dispositivo.");
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * exception maps to false.
	 */
	private boolean whatsappInstalledOrNot(String uri) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
	
		return app_installed;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
	 * thread. Results pass through the activity's fields, not the return value.
	 */
	class ConsultarRelatorioMensagens extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cada consulta vale por si: só um relatório recebido agora é exibido
			validadorRelatorio = false;
			// Non-cancelable, so the user waits for the reply; onPostExecute dismisses it whatever
			// the outcome.
			pDialog = new ProgressDialog(MaisActivity.this);
			pDialog.setMessage("Carregando Relatório...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Consultando o arquivo JSON Atualizando parâmetros na thread
		 * */
		@Override
		protected String doInBackground(String... args) {

					// Construir parametros para consulta
					try {
						// The server receives the user's user_cli and the selected year as GET
						// parameters.
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("user_cli",
								usuarioLogado.getUser_cli()));
						params.add(new BasicNameValuePair("ano", sano));

						// Enviar uma requisicao HTTP com o metodo GET e
						// os parametros

						JSONObject json = jsonParser.makeHttpRequest(
								"http://www.wchat-admin.example/adm-user/dbcon/consultar_relatorio_mensagens.php", "GET",
								params);

						// Verificar se o resultado é positivo ou negativo
						if (json.getInt("success") == 1) {
							// Caso ache um relatório, o
							// conteúdo será colocado no jsonRelatorio
							jsonRelatorio = json
									.getJSONArray("relatorio");

							// All three arrays are sized from the same length so that index i
							// stays aligned across them.
							numero_do_mes = new int[jsonRelatorio.length()];
							qtd_por_mes = new int[jsonRelatorio.length()];
							nome_meses = new String[jsonRelatorio.length()];
							for (int i = 0; i < jsonRelatorio.length(); i++) {
								JSONObject jsonObject = jsonRelatorio
										.getJSONObject(i);

								int mes = jsonObject.getInt("mes");
								int qtd_mensagens = jsonObject
										.getInt("qtd_mensagens");

								numero_do_mes[i] = mes;
								qtd_por_mes[i] = qtd_mensagens;

								// Month numbers 1 to 12 map to Portuguese abbreviations; any other
								// value leaves nome_meses[i] null.
								if (mes == 1) {
									nome_meses[i] = "Jan";
								}
								if (mes == 2) {
									nome_meses[i] = "Fev";
								}
								if (mes == 3) {
									nome_meses[i] = "Mar";
								}
								if (mes == 4) {
									nome_meses[i] = "Abr";
								}
								if (mes == 5) {
									nome_meses[i] = "Mai";
								}
								if (mes == 6) {
									nome_meses[i] = "Jun";
								}
								if (mes == 7) {
									nome_meses[i] = "Jul";
								}
								if (mes == 8) {
									nome_meses[i] = "Ago";
								}
								if (mes == 9) {
									nome_meses[i] = "Set";
								}
								if (mes == 10) {
									nome_meses[i] = "Out";
								}
								if (mes == 11) {
									nome_meses[i] = "Nov";
								}
								if (mes == 12) {
									nome_meses[i] = "Dez";
								}
								// Set inside the loop, so a successful reply with an empty array
								// leaves the flag false and shows neither chart nor alert.
								validadorRelatorio = true;

							}

						} else {

							// Any success value other than 1 shows the no-data alert, posted to
							// the main thread because this code runs on the worker.
							handler.post(new Runnable() {
								@Override
								public void run() {

									new ExibirAlertDialog()
											.exibirMensagem(
													MaisActivity.this,
													"Atenção",
													"Não há dados para exibir o relatório.");
								}
							});

						}
					} catch (JSONException | NullPointerException e1) {
						// A null reply makes getInt throw NullPointerException, and that case gets
						// the same failure alert as malformed JSON.
						e1.printStackTrace();

						handler.post(new Runnable() {
							@Override
							public void run() {

								new ExibirAlertDialog()
										.exibirMensagem(
												MaisActivity.this,
												"Atenção",
												"Falha na comunicação com o servidor, tente novamente mais tarde !");
							}
						});

					}

			// The return value is unused; onPostExecute works only from the activity fields.
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Caso o relatório retorne um resultado positivo.
			if (validadorRelatorio) {
				// Sizing the menu to 0x0 as well as hiding it frees its space, because INVISIBLE
				// alone still reserves it; the chart container then takes the full width.
				linearMais.setVisibility(View.INVISIBLE);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						0, 0);
				linearMais.setLayoutParams(params1);

				exibeRelatorioBarras();

				linearRelatorioBarras.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				linearRelatorioBarras.setLayoutParams(params2);
			}

		}
	}

	private void exibeRelatorioBarras() {
		try {

			// Bars sit at x equal to the array index, not the month number. If the server returns
			// months 3 and 5, they appear at x 0 and 1 and carry the text labels "Mar" and "Mai"
			// added below.
			XYSeries mensagensSeries = new XYSeries("Ano " + sano);

			for (int i = 0; i < numero_do_mes.length; i++) {

				mensagensSeries.add(i, qtd_por_mes[i]);

			}

			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			dataset.addSeries(mensagensSeries);

			XYSeriesRenderer barrasRenderer = new XYSeriesRenderer();
			barrasRenderer.setColor(Color.parseColor("#66cc99"));
			barrasRenderer.setFillPoints(true);
			barrasRenderer.setDisplayChartValues(true);
			barrasRenderer.setChartValuesTextSize(18);

			XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
			// Zero numeric x labels, so only the text labels from addXTextLabel appear under the
			// bars.
			renderer.setXLabels(0);
			renderer.setScale(1.0f);
			renderer.setChartTitleTextSize(28f);
			renderer.setAxisTitleTextSize(24);
			renderer.setLabelsTextSize(17);

			renderer.setZoomButtonsVisible(false);
			renderer.setPanEnabled(false, false);
			renderer.setClickEnabled(false);
			renderer.setZoomEnabled(false, false);
			renderer.setShowGridY(true);
			renderer.setShowGridX(true);
			renderer.setFitLegend(true);
			renderer.setShowGrid(true);
			renderer.setZoomEnabled(false);
			renderer.setExternalZoomEnabled(false);
			renderer.setAntialiasing(true);
			renderer.setInScroll(false);
			renderer.setLegendHeight(30);
			renderer.setXLabelsAlign(Paint.Align.CENTER);
			renderer.setYLabelsAlign(Paint.Align.LEFT);
			renderer.setTextTypeface("sans_serif", Typeface.NORMAL);
			// The y axis is fixed at 0 to 2000 with about 10 labels, whatever the data holds. The
			// x range from -0.5 to 11 leaves half a bar of room before index 0.
			renderer.setYLabels(10);
			renderer.setYAxisMin(0);
			renderer.setYAxisMax(2000);
			renderer.setXAxisMin(-0.5);
			renderer.setXAxisMax(11);

			renderer.setBarSpacing(0.2);
			renderer.setBackgroundColor(Color.TRANSPARENT);
			renderer.setMarginsColor(getResources().getColor(
					android.R.color.transparent));
			renderer.setApplyBackgroundColor(true);

			// This later call replaces the 1.0f scale set above.
			renderer.setScale(2f);

			renderer.setPointSize(4f);
			renderer.setMargins(new int[] { 10, 10, 10, 10 });

			// Each bar index i gets its month abbreviation as label, so labels follow the server's
			// order, not calendar positions.
			for (int i = 0; i < numero_do_mes.length; i++) {

				renderer.addXTextLabel(i, nome_meses[i]);
				renderer.setXLabelsPadding(10);

			}

			renderer.addSeriesRenderer(barrasRenderer);

			// Same layout as linearRelatorioBarras, looked up again by id.
			LinearLayout chartContainer = (LinearLayout) findViewById(R.id.linerLayoutMais_relatorioGraficoBarras);

			// Clears the previous chart, so repeated queries replace it and charts never stack.
			chartContainer.removeAllViews();

			graficoBarras = ChartFactory
					.getBarChartView(this, dataset, renderer,
							BarChart.Type.DEFAULT);

			chartContainer.addView(graficoBarras);

		} catch (Exception e) {
			// Any failure while building the chart is only logged.
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.i("wchatlog", "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i("wchatlog", "onResume");
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		Log.i("wchatlog", "onRestart");
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.i("wchatlog", "onPause");

		// Restores the menu (visible, full width, 15-pixel margins) and collapses the chart
		// container to 0x0, so returning to this tab shows the menu again; the old chart view
		// stays in the container until the next report clears it.
		linearMais.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params3.setMargins(15, 15, 15, 15);
		linearMais.setLayoutParams(params3);

		linearRelatorioBarras.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0, 0);
		linearRelatorioBarras.setLayoutParams(params4);

	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.i("wchatlog", "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		finish();

		Log.i("wchatlog", "onDestroy");
	}
}
