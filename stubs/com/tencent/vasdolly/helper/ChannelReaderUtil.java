/*
 * Stand-in for the VasDolly channel reader, which is not served here. The real one reads a
 * channel written into the APK; no APK here carries one, so it answers null.
 */
package com.tencent.vasdolly.helper;

import android.content.Context;

public class ChannelReaderUtil {

    public static String getChannel(Context context) {
        return null;
    }
}
