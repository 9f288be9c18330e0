/*
 * XORs bytes with a repeating key; encodeToBase64 then Base64-encodes the result, while
 * xorToString turns it into a String using the platform charset. XOR with the same key twice
 * restores the original bytes.
 */
package com.zenlafen.iptv.util;

import android.util.Base64;

public class XorCipher {

    public static String encodeToBase64(String data, String secret) {
        byte[] b64String = Base64.encode(xor(data.getBytes(),secret.getBytes()), Base64.DEFAULT);
        return new String(b64String,0,b64String.length);
    }

    public static String xorToString(byte[] data, String secret) {
        byte xorBytes[] = xor(data,secret.getBytes());
        String decrypted = new String(xorBytes);
        return decrypted;
    }

    /**
     * The key index wraps around through the modulo, so 5 data bytes with a 2-byte key use key
     * bytes 0,1,0,1,0; the key must be non-empty.
     */
    private static byte[] xor(byte[] data, byte secretBytes[]) {
        byte encoded[] = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            encoded[i] = (byte) (data[i] ^ secretBytes[i % secretBytes.length]);
        }
        return encoded;
    }
}
