/*
 * Holds app-wide constants (storage paths, JSON tag names, server endpoint URLs, the push sender
 * id and the SQLite database name) plus small helpers for folders, the keyboard, the device id,
 * current date and time strings and the launcher badge count. The badge count lives in a
 * serialized Mensagem in the cache file "count_notificacao", which is read and written through
 * SerializarDados. adicionaCountNotificacao and atualizaCountNotificacao keep that file and the
 * ShortcutBadger badge in step. They delete the file and clear the badge once a stored count would
 * not be positive.
 */
package com.br.vellebex.messenger.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.br.vellebex.messenger.model.Mensagem;
import com.br.vellebex.shortcutbadger.ShortcutBadger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Configuracao {

	/**
	 * This names the same folder as sMNT_PASTA_MEMORIA_INTERNA without the trailing slash; both
	 * paths are relative, so File resolves them against the process working directory.
	 */
	String sPASTA_MEMORIA_INTERNA = "mnt/sdcard/WChat";
	
	public final String sMNT_PASTA_MEMORIA_INTERNA = "mnt/sdcard/WChat/";
	
	/**
	 * The trailing slash is needed because SerializarDados joins the directory and the file name
	 * by plain string concatenation.
	 */
	public final String sARMAZENAMENTO_ARQUIVO_LOCAL = "data/data/com.br.vellebex.messenger/cache/";
	
	public final String TAG_SUCCESS = "success";
	public final String TAG_USUARIO = "usuario";
	public final String TAG_MENSAGEM = "mensagem";
	public final String TAG_RELATORIO = "relatorio";
	public final String TAG_APP = "app";
	
	public final String MENSAGEM_SAUDACAOTXT = "mensagem_saudacao.txt";
	
	/**
	 * This is the base address that each per-action URL below extends with its own script name.
	 */
	public final String URL = "http://www.chat-server.example/adm-user/dbcon/";
	public final String sURL_EFETUAR_LOGIN = "http://www.chat-server.example/adm-user/dbcon/efetuar_login.php";
	public final String sURL_VALIDAR_USUARIO = "http://www.chat-server.example/adm-user/dbcon/validar_usuario.php";
	public final String sURL_VALIDAR_USER_CLI = "http://www.chat-server.example/adm-user/dbcon/validar_user_cli.php";
	public final String sURL_CADASTRAR_DISPOSITIVO_GCM = "http://www.chat-server.example/adm-user/dbcon/cadastrar_dispositivo_gcm.php";
	public final String sURL_CONSULTAR_NOVAS_MENSAGENS = "http://www.chat-server.example/adm-user/dbcon/consultar_novas_mensagens.php";
	public final String sURL_CONSULTAR_CONFIGURACOES = "http://www.chat-server.example/adm-user/dbcon/consultar_configuracoes.php";
	public final String sURL_ATUALIZAR_MENSAGEM_BOAS_VINDAS = "http://www.chat-server.example/adm-user/dbcon/atualizar_configuracao_mensagem.php";
	public final String sURL_ATUALIZAR_FUNCIONAMENTO = "http://www.chat-server.example/adm-user/dbcon/atualizar_configuracao_funcionamento.php";
	public final String sURL_ATUALIZAR_SENHA = "http://www.chat-server.example/adm-user/dbcon/atualizar_configuracao_senha.php";
	public final String sURL_ATUALIZAR_SILENCIAR = "http://www.chat-server.example/adm-user/dbcon/atualizar_configuracao_silenciar.php";
	public final String sURL_DELETAR_ID_GCM = "http://www.chat-server.example/adm-user/dbcon/deletar_id_gcm.php";
	public final String sURL_CONSULTAR_RELATORIO_MENSAGENS = "http://www.chat-server.example/adm-user/dbcon/consultar_relatorio_mensagens.php";
	public final String sURL_CONSULTAR_VERSAO_APP = "http://www.chat-server.example/adm-user/dbcon/consultar_versao_app.php";
	public final String sURL_ATUALIZAR_ULTIMO_ACESSO = "http://www.chat-server.example/adm-user/dbcon/atualizar_ultimo_acesso.php";
	public final String sURL_CONSULTAR_ATENDENTES = "http://www.chat-server.example/adm-user/dbcon/consultar_atendentes.php";
	public final String sURL_ATUALIZAR_MENSAGEM_REENVIO = "http://www.chat-server.example/adm-user/dbcon/atualizar_mensagem_reenvio.php";
	
	
	public final String sSENDER_ID = "YOUR_GCM_SENDER_ID";
	
	
	public final String sBANCO_SQLITE = "gestao_whats";
	
	
	
	/**
	 * mkdir creates only the last path element, so the parent directory must already exist.
	 */
	public void criaPastaNaMemoriaInterna(){
	  
		File pastaNaMemoriaInterna = new File(sPASTA_MEMORIA_INTERNA);
       
		if(!pastaNaMemoriaInterna.exists()){
            pastaNaMemoriaInterna.mkdir();
        }
		
   }
	
	
	
	public void fechaTecladoAndroid(Context c, EditText edtDoTeclado) {
		InputMethodManager akeyb = (InputMethodManager) c.getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// HIDE_NOT_ALWAYS hides the keyboard unless it was originally shown with SHOW_FORCED.
		akeyb.hideSoftInputFromWindow(edtDoTeclado.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}
	
	
	
	
	/**
	 * Returns the telephony device id, or Build.SERIAL when the telephony service reports no id.
	 */
	public String getImeiSerial_Dispositivo(Context c){
		TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		String serial = telephonyManager.getDeviceId();

		if (serial == null){
		    serial = Build.SERIAL;
		}
		return serial;
	}
	
	
	
	/**
	 * Formats the current day as a two-digit day, a two-digit month and a four-digit year joined
	 * by hyphens, in the default time zone.
	 */
	public String getDataAtual() {
	    SimpleDateFormat datahora = new SimpleDateFormat("dd-MM-yyyy");
	    Date data = new Date();
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(data);
	    Date data_atual = cal.getTime();
	    String data_formatada = datahora.format(data_atual);
	    return data_formatada;
	}
	
	
	/**
	 * Gives the current time on a 24-hour clock with seconds, for example 14:05:09.
	 */
	public String getHoraAtual() {
	    SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss");
	    Calendar cal = Calendar.getInstance();
	    Date data_atual = cal.getTime();
	    String data_formatada = hora.format(data_atual);
	    return data_formatada;
	}
	
	
	/**
	 * Gives only hours and minutes (HH:mm), without seconds.
	 */
	public String getHoraAtual_Minuto_E_Segundos() {
     SimpleDateFormat hora = new SimpleDateFormat("HH:mm");
     Calendar cal = Calendar.getInstance();
     Date data_atual = cal.getTime();
     String data_formatada = hora.format(data_atual);
     return data_formatada;
	}
	
	
	
	/**
	 * Any tipoAtualizacao other than "Adicionar" decrements. When the file exists, the stored
	 * count goes up or down by one; a result above zero is saved and shown on the badge, while
	 * zero or less deletes the file and clears the badge. For example, a stored 1 that is
	 * decremented becomes 0, which removes the file and the badge. With no file, only "Adicionar"
	 * acts and starts the count at 1; a decrement does nothing.
	 */
	public void adicionaCountNotificacao(Context c, String tipoAtualizacao){
		try {
			File count_notificacao = new File(sARMAZENAMENTO_ARQUIVO_LOCAL, "count_notificacao");		
			if(count_notificacao.exists()){
				// The new count is built from this stored value and placed in a fresh Mensagem
				// that carries only the count.
				Mensagem countMsg = (Mensagem) new SerializarDados().restauraDadosemArquivo(sARMAZENAMENTO_ARQUIVO_LOCAL, "count_notificacao");
				Mensagem count = new Mensagem();
				if(tipoAtualizacao.equals("Adicionar")){
					count.setCountNotificacao(countMsg.getCountNotificacao() + 1);
				}else{
					count.setCountNotificacao(countMsg.getCountNotificacao() - 1);
				}
				if(count.getCountNotificacao() > 0){
					new SerializarDados().gravarDadosemArquivo(sARMAZENAMENTO_ARQUIVO_LOCAL, "count_notificacao", count);
					ShortcutBadger.applyCount(c, count.getCountNotificacao());
				}else{
					new SerializarDados().removerArquivosSerializados(sARMAZENAMENTO_ARQUIVO_LOCAL, "count_notificacao");
					this.removeCountNotificacao(c);
				}
			}else if(tipoAtualizacao.equals("Adicionar")){
				Mensagem count = new Mensagem();
				count.setCountNotificacao(1);
				new SerializarDados().gravarDadosemArquivo(sARMAZENAMENTO_ARQUIVO_LOCAL, "count_notificacao", count);
				ShortcutBadger.applyCount(c, count.getCountNotificacao());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Sets the count to valorForm instead of adjusting it. If the file exists, a value of zero or
	 * less deletes the file and clears the badge. With no file, the value is written and applied
	 * as given, even when it is zero or negative.
	 */
	public void atualizaCountNotificacao(Context c, int valorForm){
		try {
			File count_notificacao = new File(sARMAZENAMENTO_ARQUIVO_LOCAL, "count_notificacao");		
			if(count_notificacao.exists()){	
				Mensagem mensagem = (Mensagem) new SerializarDados().restauraDadosemArquivo(sARMAZENAMENTO_ARQUIVO_LOCAL, "count_notificacao");
				Mensagem count = new Mensagem();			
					count.setCountNotificacao(valorForm);
				if(count.getCountNotificacao() > 0){
					new SerializarDados().gravarDadosemArquivo(sARMAZENAMENTO_ARQUIVO_LOCAL, "count_notificacao", count);
					ShortcutBadger.applyCount(c, count.getCountNotificacao());
				}else{
					new SerializarDados().removerArquivosSerializados(sARMAZENAMENTO_ARQUIVO_LOCAL, "count_notificacao");
					this.removeCountNotificacao(c);
				}
			}else{
				Mensagem count = new Mensagem();
				count.setCountNotificacao(valorForm);
				new SerializarDados().gravarDadosemArquivo(sARMAZENAMENTO_ARQUIVO_LOCAL, "count_notificacao", count);
				ShortcutBadger.applyCount(c, count.getCountNotificacao());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Clears only the launcher badge and leaves the count file in place; callers delete that file
	 * separately.
	 */
	public void removeCountNotificacao(Context c){
		ShortcutBadger.removeCount(c);
	}
	
}
