/*
 * Declares the message operations the controller layer offers: inserting, listing by user_cli with
 * optional date and field filters, two counts, two updates, two deletes, and opening and closing
 * the database handle. MensagemController implements it, and Facade holds its controller through
 * this type.
 */
package com.br.vellebex.messenger.controller;

import android.database.sqlite.SQLiteDatabase;

import com.br.vellebex.messenger.model.Mensagem;

import java.util.ArrayList;

public interface IMensagemController {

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
