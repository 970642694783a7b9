/*
 * Stand-in for the MSA device-id SDK (OAID), which is not served here. This device offers no OAID:
 * the listener hears that it is not supported, with an empty id.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.content.ContextKeeper;
import com.bun.miitmdid.supplier.IdSupplier;

public class MdidSdkHelper {

    public static void InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        ContextKeeper.setApplicationContext(context.getApplicationContext());
        listener.OnSupport(false, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String getOAID() {
                return "";
            }
        });
    }
}
