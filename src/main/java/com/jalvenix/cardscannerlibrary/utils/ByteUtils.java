package com.jalvenix.cardscannerlibrary.utils;

public class ByteUtils {
    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Compares two byte arrays in constant time, as to thwart timing attacks.
     *
     * @param a first byte array
     * @param b second byte array
     * @return true if a equals b
     */
    public static boolean isEqual(byte[] a, byte[] b) {
        if (a.length != b.length) {
            return false;
        }
        byte c = 0;
        for (int i = 0; i < a.length; i++) {
            c |= a[i] ^ b[i];
        }
        return c == 0;
    }

    /**
     * Compares two byte arrays in constant time, as to thwart timing attacks.
     *
     * @param a first byte array
     * @param b second byte array
     * @param length how many bytes to compare
     * @return true if a equals b
     */
    public static boolean isEqual(byte[] a, byte[] b, int length) {

        if (a.length < length || b.length < length) {
            return false;
        }
        byte c = 0;
        for (int i = 0; i < length; i++) {
            c |= a[i] ^ b[i];
        }
        return c == 0;
    }

    public static byte[] stringToHex(String input, int len) {
        byte[] bytes = new byte[len];
        byte b;
        if (input != null) {
            input = input.toUpperCase();
            String chars = "0123456789ABCDEF";
            int pos = 0;
            int bcount = 0;
            int bmax = input.length();
            while (pos < input.length()) {
                b = (byte) (chars.indexOf(input.charAt(pos)));
                b = (byte) Math.max(b, 0);
                if (pos < bmax - 1)
                    b = (byte) (b * 16 + Math.max(chars.indexOf(input.charAt(pos + 1)), 0));
                else
                    b = (byte) (b * 16);
                bytes[bcount] = b;
                pos = pos + 2;
                bcount++;
            }
        }
        return bytes;
    }

    public static int intValue(byte[] x) {
        int loops = x.length - 1;
        int retval = 0;
        for (int i = loops, pos = 0; i >= 0; i--) {
            retval += (x[i] & 0xFF) << pos;
            pos = pos + 8;
        }
        return retval;
    }
}
