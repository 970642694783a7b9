package com.beldano.sdk.util.xxeta;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * XXTEA (corrected Block TEA), decryption only, for the keys the server config carries.
 * Convention: key = UTF-8 bytes zero-padded/cut to 16, ciphertext = Base64 of little-endian
 * 32-bit words, and the last decrypted word holds the plaintext's byte length (no padding scheme).
 */
public class XXTeaUtil {

    private static final int DELTA = 0x9E3779B9;

    /**
     * @return the UTF-8 plaintext, or "" when the text is not such a ciphertext for this key
     */
    public static String decryptBase64StringToString(String data, String key) {
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            if (bytes.length < 8 || bytes.length % 4 != 0) {
                return "";
            }
            byte[] keyBytes = new byte[16];
            byte[] rawKey = key.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(rawKey, 0, keyBytes, 0, Math.min(rawKey.length, 16));

            int[] v = decrypt(toIntArray(bytes), toIntArray(keyBytes));
            int n = bytes.length;
            int length = v[v.length - 1];
            if (length < n - 7 || length > n - 4) {
                return "";
            }
            byte[] plain = new byte[length];
            for (int i = 0; i < length; i++) {
                plain[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
            }
            return new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static int[] decrypt(int[] v, int[] k) {
        int n = v.length - 1;
        int rounds = 6 + 52 / (n + 1);
        int sum = rounds * DELTA;
        int y = v[0];
        int z;
        while (sum != 0) {
            int e = (sum >>> 2) & 3;
            int p;
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n];
            y = v[0] -= mx(sum, y, z, p, e, k);
            sum -= DELTA;
        }
        return v;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] toIntArray(byte[] bytes) {
        int[] result = new int[bytes.length >>> 2];
        for (int i = 0; i < bytes.length; i++) {
            result[i >>> 2] |= (bytes[i] & 0xff) << ((i & 3) << 3);
        }
        return result;
    }
}
