/*
 * Stand-in for the Aliyun one-key (carrier number) login SDK, which is not served here. A device
 * here has no carrier network, so every token request fails and the caller falls back to its
 * other login dialogs.
 */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/** Fills the custom part of the login page. The page never opens here. */
public abstract class AbstractPnsViewDelegate {
    /** The page's custom view, set when the page opens. */
    View rootView;

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }
}
