/*
 * Stand-in for the com.dcproxy host framework, which is not served here and not rebuilt: only what
 * the channel plug-in (com.prilelor.AiWan) calls. The host (the example or a test) fills it in.
 */
package com.dcproxy.framework.plugin;

import com.dcproxy.framework.bean.DcPayParam;

public interface IPayPlugin {
    void pay(DcPayParam payParam);
}
