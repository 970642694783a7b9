/*
 * Stand-in for the MSA device-id SDK (OAID), which is not served here. This device offers no OAID:
 * the listener hears that it is not supported, with an empty id.
 */
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
