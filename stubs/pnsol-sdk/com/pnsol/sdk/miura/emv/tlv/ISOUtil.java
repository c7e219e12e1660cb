// Stand-in for the card-reader SDK's ISOUtil, used because the real SDK is not available.
package com.pnsol.sdk.miura.emv.tlv;

public final class ISOUtil {
    private ISOUtil() {
    }

    /** Converts a hex string (two characters per byte) to bytes. */
    public static byte[] hex2byte(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex string must have an even length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Not a hex digit at position " + (2 * i));
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
