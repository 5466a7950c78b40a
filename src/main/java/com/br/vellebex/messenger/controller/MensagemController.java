/*
 * Implements the controller contract by forwarding each call, with the same arguments and return
 * value, to a repository obtained once from RepositorioMensagemSQlite. It adds no checks, caching
 * or translation of its own, so null or empty inputs and any exceptions pass between caller and
 * repository unchanged. The instance is shared through a static field, so every caller of
 * getInstance works against the same repository reference.
 */
package com.br.vellebex.messenger.controller;

import android.database.sqlite.SQLiteDatabase;

import com.br.vellebex.messenger.model.Mensagem;
import com.br.vellebex.messenger.repositorio.IRepositorioMensagem;
import com.br.vellebex.messenger.repositorio.RepositorioMensagemSQlite;

import java.util.ArrayList;

public class MensagemController implements IMensagemController {
    /**
     * Set once in the constructor and never reassigned; all thirteen interface methods delegate to
     * it.
     */
    private IRepositorioMensagem repositorioMensagem;
    /**
     * Static holder of the shared instance, typed as the interface so callers see only the
     * contract.
     */
    private static IMensagemController iMensagem;

    /**
     * Private, so instances come only from getInstance.
     */
    private MensagemController(){
        repositorioMensagem = RepositorioMensagemSQlite.getInstance();

    }

    /**
     * Creates the controller on the first call, which also fetches the repository instance; later
     * calls return the object already held in iMensagem.
     */
    public static IMensagemController getInstance(){
        if (iMensagem == null)
            iMensagem = new MensagemController();

        return iMensagem;
    }

    @Override
    public void inserirMensagem(Mensagem mensagem) {
        this.repositorioMensagem.inserirMensagem(mensagem);
    }

    @Override
    public ArrayList<Mensagem> listaMensagens(String user_cli) {
        return this.repositorioMensagem.listaMensagens(user_cli);
    }

    @Override
    public ArrayList<Mensagem> listaMensagensNaoLida(String user_cli) {
        return this.repositorioMensagem.listaMensagensNaoLida(user_cli);
    }

    @Override
    public ArrayList<Mensagem> listaMensagens_porData(String user_cli, String dataInicio, String dataFinal) {
        return  this.repositorioMensagem.listaMensagens_porData(user_cli, dataInicio, dataFinal);
    }

    @Override
    public ArrayList<Mensagem> listaMensagens_porFiltro(String user_cli, String dataInicio, String dataFinal, String nome, String contato, String tipo) {
        return  this.repositorioMensagem.listaMensagens_porFiltro(user_cli, dataInicio, dataFinal, nome, contato, tipo);
    }

    @Override
    public int getMensagensNaoLida(String user_cli) {
        return this.repositorioMensagem.getMensagensNaoLida(user_cli);
    }

    @Override
    public int getMensagensLida(String user_cli) {
        return this.repositorioMensagem.getMensagensLida(user_cli);
    }

    @Override
    public void atualizarMensagemParaLida(int idmensagem) {
        this.repositorioMensagem.atualizarMensagemParaLida(idmensagem);
    }

    @Override
    public void atualizarMensagemParaInadimplente(String user_cli) {
        this.repositorioMensagem.atualizarMensagemParaInadimplente(user_cli);
    }

    @Override
    public void deletarMensagens() {
        this.repositorioMensagem.deletarMensagens();
    }

    @Override
    public void deletarMensagem(int idmensagem) {
        this.repositorioMensagem.deletarMensagem(idmensagem);
    }

    @Override
    public void OpenDB(SQLiteDatabase db) {
        this.repositorioMensagem.OpenDB(db);
    }

    @Override
    public void closeConnection() {
        this.repositorioMensagem.closeConnection();
    }
}
