/*
 * Stand-in for the com.dcproxy host framework, which is not served here and not rebuilt: only what
 * the channel plug-in (com.prilelor.AiWan) calls. The host (the example or a test) fills it in.
 */
package com.dcproxy.framework.util;

import java.util.HashMap;
import java.util.Map;

/** The host's settings, e.g. "Game_Type", "JYSL_GAME_PKG"; the host fills them with setData. */
public class PlatformConfig {
    private static final PlatformConfig INSTANCE = new PlatformConfig();

    private final Map<String, String> data = new HashMap<>();

    public static PlatformConfig getInstance() {
        return INSTANCE;
    }

    public String getData(String key, String def) {
        String value = data.get(key);
        return value == null ? def : value;
    }

    public void setData(String key, String value) {
        data.put(key, value);
    }
}
