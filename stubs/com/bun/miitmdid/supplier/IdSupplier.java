/*
 * Stand-in for the MSA device-id SDK (OAID), which is not served here. This device offers no OAID:
 * the listener hears that it is not supported, with an empty id.
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
