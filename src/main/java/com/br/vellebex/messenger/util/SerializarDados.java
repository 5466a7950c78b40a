/*
 * Saves, loads and deletes single Java-serialized objects. Each file path is the directory string
 * and the file name joined with no separator, so the directory must end in a slash. Writing
 * catches and prints its own errors, while reading passes them to the caller.
 */
package com.br.vellebex.messenger.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializarDados {
	
	public Object obj;
	public String snomeArquivo, spath;
	
	
	
	public void gravarDadosemArquivo(String caminho, String nomeArquivo, Object objeto ){
		// Opening the stream replaces any existing file of the same name.
		try (FileOutputStream output = new FileOutputStream(caminho + nomeArquivo)) {
			ObjectOutputStream objoutput = new ObjectOutputStream(output);
			objoutput.writeObject(objeto);
			objoutput.close();
			Log.i("wchat", "arquivo " + nomeArquivo + " criado com sucesso");
		} catch (Exception e) {
			e.printStackTrace();
			//Sem gravação completa não fica arquivo: quem confere se ele existe não o toma por salvo
			new File(caminho + nomeArquivo).delete();
		}

	}

	public Object restauraDadosemArquivo(String caminho,String nomeArquivo) throws IOException, FileNotFoundException,ClassNotFoundException {

		// The object read is also kept in the field obj, and the caller must cast the returned
		// value to the type that was written.
		try (FileInputStream input = new FileInputStream(caminho+	nomeArquivo)) {
			ObjectInputStream objInput = new ObjectInputStream(input);
			obj = objInput.readObject();
			objInput.close();
		}
		Log.i("wchat", "arquivo " + nomeArquivo + " restaurado com sucesso");
		return obj;

	}
	
	
	/**
	 * A missing file is skipped without error or log.
	 */
	public void removerArquivosSerializados(String caminho, String nomeArquivo) {
		
			File arquivo = new File(caminho+nomeArquivo); 
			if (arquivo.exists()){
				arquivo.delete();
				Log.i("wchat", "arquivo " + nomeArquivo + " deletado com sucesso");
			}

		
}
	

	
}
