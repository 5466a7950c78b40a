/*
 * Opens the app's SQLite database through SQLiteOpenHelper, creates the WHATS message table on
 * first open and stamps the schema version. Each callback stores the handle it receives in db.
 * getDb therefore returns the handle from the last onCreate or onUpgrade call, or null if neither
 * has run.
 */
package com.br.vellebex.messenger.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CriarDb extends SQLiteOpenHelper{

	public Context ctx;
	public SQLiteDatabase db;
	public int nnewVersion;
	public String sscript;
	
	
	public String spath,sname;
	
	
	/**
	 * IF NOT EXISTS lets this statement run again on an existing database without error; every
	 * column except ID holds text.
	 */
	public String tabela_whats = "CREATE TABLE IF NOT EXISTS WHATS " +
			"(ID INTEGER PRIMARY KEY   AUTOINCREMENT," +
			"USER_CLI VARCHAR(250)," +
			"NUMERO VARCHAR(50)," +
			"MENSAGEM VARCHAR(500)," +
			"NOME VARCHAR(250)," +
			"DATA VARCHAR(10)," +
			"HORA VARCHAR(10)," +
			"STATUS VARCHAR(2)," +
			"INADIMPLENTE VARCHAR(3));";
	
	
	
	
	public CriarDb(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {		
		super(context, name, factory, version);
		// Kept so that onCreate can stamp this same version onto a newly created database.
		nnewVersion = version;
	}
	


	public int getNnewVersion() {
		return nnewVersion;
	}


	public void setNnewVersion(int nnewVersion) {
		this.nnewVersion = nnewVersion;
	}
	
	




	public SQLiteDatabase getDb() {
		return db;
	}




	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}




	public String getSscript() {
		return sscript;
	}




	public void setSscript(String sscript) {
		this.sscript = sscript;
	}




	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			this.db = db;			
			this.db.execSQL(tabela_whats);
			// SQLiteOpenHelper also sets this version after onCreate returns, so the value written
			// here is the same one.
			this.db.setVersion(nnewVersion);
			Log.i("wchat", "banco criado " + db.getVersion());
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		
	}




	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			this.db = db;			
			// Upgrades change no tables; only the stored version moves to newVersion.
			nnewVersion = newVersion;
			this.db.setVersion(nnewVersion);
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		
	}

}
