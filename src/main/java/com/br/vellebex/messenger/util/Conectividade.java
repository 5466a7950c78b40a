/*
 * Takes one snapshot of whether Wi-Fi and mobile data are connected, then answers connectivity
 * questions from it. The constructor queries ConnectivityManager once. It stores the results in
 * bconnecWifi and bconnec3G and derives bconectado and a status message msg from them. The
 * verifica methods only read the stored flags. A later network change is seen only by a new
 * instance, or after the setters overwrite the flags.
 */
package com.br.vellebex.messenger.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

public class Conectividade extends Activity {
	
	public Context c;
	public boolean bconectado;
	public boolean bconnecWifi;
	public boolean bconnec3G;
	public String msg;
	
	public Conectividade(Context c) {
		this.c = c;
		c.getSystemService(Context.CONNECTIVITY_SERVICE);	
		// This must run in the constructor, because every verifica method reads the flags it sets;
		// the Wi-Fi type is passed first and the mobile type second.
		this.setStatusRede(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE);
	}
	
	
	
	/**
	 * Returns true when at least one of Wi-Fi or mobile is connected, so it matches bconectado
	 * unless a setter has changed the flags since construction.
	 */
	public boolean verificaConexaoInternet() {   
		boolean validadorConexaoInternet = false;	
	    try {
			if((this.getBconnecWifi() == false) && (this.getBconnec3G() == false)){
				validadorConexaoInternet = false;
			}else{
				validadorConexaoInternet = true;
			}
		} catch (NullPointerException e) {
		}
		
		return validadorConexaoInternet;
	}
	
	
	
	/**
	 * The four branches reduce to returning the Wi-Fi flag: Wi-Fi true with 3G false gives true,
	 * and Wi-Fi false with 3G true gives false.
	 */
	public boolean verificaConexaoWifi() {   
		boolean validadorConexao = false;	
	    try {
	    	if((this.getBconnecWifi() == false) && (this.getBconnec3G() == false)){
				validadorConexao = false;
			}
			if((this.getBconnecWifi() == true) && (this.getBconnec3G() == true)){
				validadorConexao = true;
			}
			if((this.getBconnecWifi() == false) && (this.getBconnec3G() == true)){
				validadorConexao = false;
			}
			if((this.getBconnecWifi() == true) && (this.getBconnec3G() == false)){
				validadorConexao = true;
			}
		} catch (NullPointerException e) {
		}
		
		return validadorConexao;
	}
	
	
	
	/**
	 * Returns false only when both flags are false; any connected link gives true, the same result
	 * as verificaConexaoInternet.
	 */
	public boolean verificaConexaoWifi_E_3G() {   
		boolean validadorConexao = false;	
	    try {
	    	if((this.getBconnecWifi() == false) && (this.getBconnec3G() == false)){
				validadorConexao = false;
			}
			if((this.getBconnecWifi() == true) && (this.getBconnec3G() == true)){
				validadorConexao = true;
			}
			if((this.getBconnecWifi() == false) && (this.getBconnec3G() == true)){
				validadorConexao = true;
			}
			if((this.getBconnecWifi() == true) && (this.getBconnec3G() == false)){
				validadorConexao = true;
			}
		} catch (NullPointerException e) {
		}
		
		return validadorConexao;
	}
	
	

	private void setStatusRede(int typeWifi, int typeMobile ){
		ConnectivityManager connMgr = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		//Um aparelho sem rádio móvel (ou sem wifi) não tem NetworkInfo desse tipo
		this.bconnecWifi = connMgr.getNetworkInfo(typeWifi) != null && connMgr.getNetworkInfo(typeWifi).isConnected();
		this.bconnec3G = connMgr.getNetworkInfo(typeMobile) != null && connMgr.getNetworkInfo(typeMobile).isConnected();
		
		// This is a default that one of the two branches below always overwrites.
		setMsg("Conectado");
		if((bconnecWifi == false) && (bconnec3G == false)){
			this.setMsg("Sem conexão de rede, verifique sua conexão");
			this.setBconectado(false);
		}else{
				this.setMsg("Conectado");
				this.setBconectado(true);
		}
		
	}
	
	
	public void setBconectado(boolean bconectado) {
		this.bconectado = bconectado;
	}

	public boolean getBconectado() {
		return this.bconectado;
	}
	
		
	public boolean getBconnecWifi() {
		return bconnecWifi;
	}
	
	
	public void setBconnecWifi(boolean bconnecWifi) {
		this.bconnecWifi = bconnecWifi;
	}
	
	
	public boolean getBconnec3G() {
		return bconnec3G;
	}
	
	
	public void setBconnec3G(boolean bconnec3g) {
		this.bconnec3G = bconnec3g;
	}
	
		
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	
	public String getMsg() {
		return this.msg;
	}
	
	
}
