/*
 * Declares the storage contract that MensagemController calls through, filled by the object from
 * RepositorioMensagemSQlite.getInstance. Its operations match IMensagemController one for one, so
 * adding an operation here means adding it to both interfaces, the controller and the facade.
 */
package com.br.vellebex.messenger.repositorio;

import android.database.sqlite.SQLiteDatabase;

import com.br.vellebex.messenger.model.Mensagem;

import java.util.ArrayList;

public interface IRepositorioMensagem {

    void inserirMensagem(Mensagem mensagem);
    ArrayList<Mensagem> listaMensagens(String user_cli);
    ArrayList<Mensagem> listaMensagensNaoLida(String user_cli);
    ArrayList<Mensagem> listaMensagens_porData(String user_cli, String dataInicio, String dataFinal);
    ArrayList<Mensagem> listaMensagens_porFiltro(String user_cli, String dataInicio, String dataFinal, String nome, String contato, String tipo);
    int getMensagensNaoLida(String user_cli);
    int getMensagensLida(String user_cli);
    void atualizarMensagemParaLida(int idmensagem);
    void atualizarMensagemParaInadimplente(String user_cli);

    void deletarMensagens();
    void deletarMensagem(int idmensagem);

    void OpenDB(SQLiteDatabase db);
    void closeConnection();

}
