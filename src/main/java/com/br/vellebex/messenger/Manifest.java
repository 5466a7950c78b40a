package com.br.vellebex.messenger;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Holds the custom C2D_MESSAGE permission name that the manifest declares for receiving GCM
     * messages.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.br.vellebex.messenger.permission.C2D_MESSAGE";
    }
}
