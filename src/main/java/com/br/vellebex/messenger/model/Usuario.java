/*
 * Serializable data holder for one user record, with an int nid and seventeen String fields, each
 * exposed through a plain getter and setter pair. Setters store the value as given with no
 * validation or trimming, so fields stay null, or 0 for nid, until set, and nothing enforces
 * consistency between fields. The class has no constructor, equals or hashCode, so two instances
 * with equal values remain distinct in comparisons and hash-based collections.
 */
package com.br.vellebex.messenger.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it and stops earlier serialized instances from being read back.
 */
public class Usuario implements Serializable {

    /**
     * Primitive int, so an unset record reads as 0 rather than null.
     */
    private int nid;
    private String nome_cli;
    private String user_cli;
    private String log;
    private String pass;
    private String email_cli;
    private String status;
    private String responsavel;
    private String user_adicional;
    private String msg_whats;
    private String msg_whats2;
    /**
     * Held as Strings like liga_desliga, aberto, fechado and silenciar; the class does not
     * interpret them, so any encoding comes from whatever code writes them.
     */
    private String liga_desliga;
    private String aberto;
    private String fechado;
    private String agencia;
    private String silenciar;
    private String senhaAtendimento;
    //USER_MASTER
    private String user_master;
    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public String getNome_cli() {
        return nome_cli;
    }

    public void setNome_cli(String nome_cli) {
        this.nome_cli = nome_cli;
    }

    public String getUser_cli() {
        return user_cli;
    }

    public void setUser_cli(String user_cli) {
        this.user_cli = user_cli;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getEmail_cli() {
        return email_cli;
    }

    public void setEmail_cli(String email_cli) {
        this.email_cli = email_cli;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResponsavel() {
        return responsavel;
    }

    public void setResponsavel(String responsavel) {
        this.responsavel = responsavel;
    }

    public String getUser_adicional() {
        return user_adicional;
    }

    public void setUser_adicional(String user_adicional) {
        this.user_adicional = user_adicional;
    }

    public String getMsg_whats() {
        return msg_whats;
    }

    public void setMsg_whats(String msg_whats) {
        this.msg_whats = msg_whats;
    }

    public String getMsg_whats2() {
        return msg_whats2;
    }

    public void setMsg_whats2(String msg_whats2) {
        this.msg_whats2 = msg_whats2;
    }

    public String getLiga_desliga() {
        return liga_desliga;
    }

    public void setLiga_desliga(String liga_desliga) {
        this.liga_desliga = liga_desliga;
    }

    public String getAberto() {
        return aberto;
    }

    public void setAberto(String aberto) {
        this.aberto = aberto;
    }

    public String getFechado() {
        return fechado;
    }

    public void setFechado(String fechado) {
        this.fechado = fechado;
    }

    public String getAgencia() {
        return agencia;
    }

    public void setAgencia(String agencia) {
        this.agencia = agencia;
    }

    public String getSilenciar() {
        return silenciar;
    }

    public void setSilenciar(String silenciar) {
        this.silenciar = silenciar;
    }

    public String getSenhaAtendimento() {
        return senhaAtendimento;
    }

    public void setSenhaAtendimento(String senhaAtendimento) {
        this.senhaAtendimento = senhaAtendimento;
    }

    public String getUser_master() {
        return user_master;
    }

    public void setUser_master(String user_master) {
        this.user_master = user_master;
    }
}
