/*
 * Serializable holder for a single String value, sid_gcm, with a plain getter and setter.
 */
package com.br.vellebex.messenger.model;

import java.io.Serializable;

public class GCM implements Serializable {
    private String sid_gcm;

    public String getSid_gcm() {
        return sid_gcm;
    }

    public void setSid_gcm(String sid_gcm) {
        this.sid_gcm = sid_gcm;
    }
}
