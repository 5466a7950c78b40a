/*
 * Plain serializable bean with one getter and setter per field and no checks, so any value,
 * including null strings, is kept exactly as set.
 */
package com.br.vellebex.messenger.model;

import java.io.Serializable;

/**
 * One message of the WHATS table; also serialized alone to hold the notification counter.
 */
public class Mensagem implements Serializable {
    /**
     * Whole-number key of the message; the tests tell rows apart by it.
     */
    private int id;
    private String user_cli;
    private String numero;
    private String mensagem;
    private String nome_r;
    private String data;
    private String hora;
    /**
     * Held as a string, not a number; AnswerTest expects "-1" once a message has been answered.
     */
    private String status;
    private String inadimplente;
    /**
     * Stays 0 until set, because int fields default to 0. Serializing the object writes the
     * message fields along with it.
     */
    private int countNotificacao;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_cli() {
        return user_cli;
    }

    public void setUser_cli(String user_cli) {
        this.user_cli = user_cli;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getNome_r() {
        return nome_r;
    }

    public void setNome_r(String nome_r) {
        this.nome_r = nome_r;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInadimplente() {
        return inadimplente;
    }

    public void setInadimplente(String inadimplente) {
        this.inadimplente = inadimplente;
    }

    public int getCountNotificacao() {
        return countNotificacao;
    }

    public void setCountNotificacao(int countNotificacao) {
        this.countNotificacao = countNotificacao;
    }
}
