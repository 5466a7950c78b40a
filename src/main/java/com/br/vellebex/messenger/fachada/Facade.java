/*
 * Offers one entry point to message storage: a lazily created shared object whose methods forward
 * to the controller, which in turn forwards to the repository. Building the first Facade therefore
 * also builds the controller and fetches the repository. Arguments and results pass through
 * untouched, so a database handle given to openDB reaches the repository's OpenDB, and
 * closeConnection travels the same chain.
 */
package com.br.vellebex.messenger.fachada;

import android.database.sqlite.SQLiteDatabase;

import com.br.vellebex.messenger.controller.IMensagemController;
import com.br.vellebex.messenger.controller.MensagemController;
import com.br.vellebex.messenger.model.Mensagem;

import java.util.ArrayList;

public class Facade {
    /**
     * Obtained from MensagemController.getInstance in the constructor, so it is the same
     * controller that any other getInstance caller receives.
     */
    private IMensagemController controllerMensagem;
    private static Facade instance;

    private Facade() {
        this.controllerMensagem = MensagemController.getInstance();
    }

    /**
     * Returns the object held in the static field, creating it only when that field is still null.
     */
    public static Facade getInstance() {
        if (instance == null)
            instance = new Facade();

        return instance;
    }

    /**
     * Named in lower camel case here but forwards to the controller's OpenDB.
     */
    public void openDB(SQLiteDatabase db) {
        this.controllerMensagem.OpenDB(db);
    }

    public void closeConnection() {
        this.controllerMensagem.closeConnection();
    }

    public void inserirMensagem(Mensagem mensagem) {
        controllerMensagem.inserirMensagem(mensagem);
    }

    public ArrayList<Mensagem> listaMensagens(String user_cli) {
        return controllerMensagem.listaMensagens(user_cli);
    }

    public ArrayList<Mensagem> listaMensagensNaoLida(String user_cli) {
        return controllerMensagem.listaMensagensNaoLida(user_cli);
    }

    public ArrayList<Mensagem> listaMensagens_porData(String user_cli, String dataInicio, String dataFinal) {
        return controllerMensagem.listaMensagens_porData(user_cli, dataInicio, dataFinal);
    }

    public ArrayList<Mensagem> listaMensagens_porFiltro(String user_cli, String dataInicio, String dataFinal, String nome, String contato, String tipo) {
        return controllerMensagem.listaMensagens_porFiltro(user_cli, dataInicio, dataFinal, nome, contato, tipo);
    }

    public int getMensagensNaoLida(String user_cli) {
        return controllerMensagem.getMensagensNaoLida(user_cli);
    }

    public int getMensagensLida(String user_cli) {
        return controllerMensagem.getMensagensLida(user_cli);
    }

    public void atualizarMensagemParaLida(int idMensagem) {
        controllerMensagem.atualizarMensagemParaLida(idMensagem);
    }

    public void atualizarMensagemParaInadimplente(String user_cli) {
        controllerMensagem.atualizarMensagemParaInadimplente(user_cli);
    }

    public void deletarMensagens() {
        controllerMensagem.deletarMensagens();
    }

    public void deletarMensagem(int idMensagem) {
        controllerMensagem.deletarMensagem(idMensagem);
    }
}
