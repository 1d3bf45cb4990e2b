// Stand-in for the device OAID service's (MSA) identifier holder.
package com.bun.miitmdid.interfaces;

public class IdSupplier {
    private final String oaid;

    public IdSupplier(String oaid) {
        this.oaid = oaid;
    }

    public String getOAID() {
        return oaid;
    }
}
