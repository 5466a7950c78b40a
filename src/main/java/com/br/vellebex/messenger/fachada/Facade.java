package com.br.vellebex.messenger.fachada;

import android.database.sqlite.SQLiteDatabase;

import com.br.vellebex.messenger.controller.IMensagemController;
import com.br.vellebex.messenger.controller.MensagemController;
import com.br.vellebex.messenger.model.Mensagem;

import java.util.ArrayList;

/**
 * Single entry point for message storage; every method delegates to the MensagemController
 * singleton with no extra logic.
 */
public class Facade {
    /**
     * Despite its name, this field always holds the MensagemController singleton.
     */
    private IMensagemController controllerAbastecimento;
    private static Facade instance;

    /**
     * Private so all callers share one Facade and, through it, one controller and one repository.
     */
    private Facade() {
        this.controllerAbastecimento = MensagemController.getInstance();
    }

    /**
     * Lazy creation without locking; concurrent first calls may create more than one Facade.
     */
    public static Facade getInstance() {
        if (instance == null)
            instance = new Facade();

        return instance;
    }

    /**
     * Must run before any read or write below, since the repository works on the database passed
     * here.
     */
    public void openDB(SQLiteDatabase db) {
        this.controllerAbastecimento.OpenDB(db);
    }

    /**
     * After this, further calls need a new openDB before they touch the database.
     */
    public void closeConnection() {
        this.controllerAbastecimento.closeConnection();
    }

    public void inserirMensagem(Mensagem mensagem) {
        controllerAbastecimento.inserirMensagem(mensagem);
    }

    public ArrayList<Mensagem> listaMensagens(String user_cli) {
        return controllerAbastecimento.listaMensagens(user_cli);
    }

    public ArrayList<Mensagem> listaMensagensNaoLida(String user_cli) {
        return controllerAbastecimento.listaMensagensNaoLida(user_cli);
    }

    public ArrayList<Mensagem> listaMensagens_porData(String user_cli, String dataInicio, String dataFinal) {
        return controllerAbastecimento.listaMensagens_porData(user_cli, dataInicio, dataFinal);
    }

    public ArrayList<Mensagem> listaMensagens_porFiltro(String user_cli, String dataInicio, String dataFinal, String nome, String contato, String tipo) {
        return controllerAbastecimento.listaMensagens_porFiltro(user_cli, dataInicio, dataFinal, nome, contato, tipo);
    }

    public int getMensagensNaoLida(String user_cli) {
        return controllerAbastecimento.getMensagensNaoLida(user_cli);
    }

    public int getMensagensLida(String user_cli) {
        return controllerAbastecimento.getMensagensLida(user_cli);
    }

    public void atualizarMensagemParaLida(int idMensagem) {
        controllerAbastecimento.atualizarMensagemParaLida(idMensagem);
    }

    public void atualizarMensagemParaInadimplente(String user_cli) {
        controllerAbastecimento.atualizarMensagemParaInadimplente(user_cli);
    }

    /**
     * Takes no user argument, unlike the list methods, which are scoped by user_cli.
     */
    public void deletarMensagens() {
        controllerAbastecimento.deletarMensagens();
    }

    public void deletarMensagem(int idMensagem) {
        controllerAbastecimento.deletarMensagem(idMensagem);
    }
}
