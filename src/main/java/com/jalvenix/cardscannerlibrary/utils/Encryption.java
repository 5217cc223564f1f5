/*
 * Re-encrypts a card data block. decode AES-decrypts the buffer with a fixed key and accepts it
 * only when its first four bytes, read little-endian, are reached by findKey's iteration from
 * SessionKey. It then overwrites bytes 0–6 with the card number and encrypts the block again. It
 * returns null when decryption, the check or encryption fails. String2Bytes separately parses
 * space-separated hex text.
 */
package com.jalvenix.cardscannerlibrary.utils;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

    /**
     * Reads two hex digits per byte and skips spaces after each pair, so "0A 1b" gives {0x0A,
     * 0x1B}. The result array is cut to the bytes actually parsed, and odd-length or
     * space-prefixed text throws.
     */
    public static byte[] String2Bytes(String str) {
        byte[] bres = new byte[str.length()];
        int lengte =0;
        while (str.length()>0) {
            String str1;
            str1=str.substring(0,2);
            bres[lengte] = (byte) Integer.parseInt(str1,16);
            str=str.substring(2,str.length());
            while (str.startsWith(" ")) {
                str=str.substring(1,str.length());
            }
            lengte++;
        }
        byte[] result = new byte[lengte];
        System.arraycopy(bres, 0, result, 0, lengte);
        return result;
    }

    /**
     * Each step grows j by bits 17–18 and k by bits 20–23 of ai, then sets i = i*j + k with int
     * wraparound. Returns 0 on a match, otherwise the last i. Example: ai=0 gives 23, then 322, so
     * sign 322 matches at iteration 1.
     */
    public static int findKey(int ai, int sign, int rep)
    {
        int i = ai;
        int j = 13;
        int k = 23;
        for(int l = 0; l < rep; l++)
        {
            j += ai >> 17 & 3;
            k += ai >> 20 & 0xf;
            i = i * j + k;
            if(i == sign)
            {
                System.out.println("Found UnitID at iteration " + l);
                return 0;
            }
        }

        return i;
    }

    public static boolean CheckSessionKey(int SessionKey, byte buf[])
    {
        // Little-endian: buf {0x42, 0x01, 0, 0} gives 322.
        int trailing =  (buf[3] & 0xFF) << 24 |
                (buf[2] & 0xFF) << 16 |
                (buf[1] & 0xFF) << 8 |
                (buf[0] & 0xFF) << 0;
        return findKey(SessionKey, trailing, 60) == 0;
    }

    public static byte[] AddCardNumber(byte[] buf, byte[] CardNumber)
    {
        // Copies in place and returns the same array; both arrays need at least seven bytes.
        for(int i = 0; i < 7; i++)
            buf[i] = CardNumber[i];

        return buf;
    }

    public static byte[] decode(int SessionKey, byte buffer[], byte[] CardNumber) {
        Log.d("ENCRYPTION", ByteUtils.bytesToHex(buffer));
        byte[] decrypted = null;
        String key = "YOUR_AES_KEY_16B";
        // The key bytes use the platform default charset; AES requires 16, 24 or 32 of them,
        // otherwise init throws InvalidKeyException.
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), 0, key.getBytes().length, "AES");
        try {
            // NoPadding needs a buffer length that is a multiple of 16; otherwise decryption
            // fails, decrypted stays null and the method returns null.
            Cipher cipher1 = Cipher.getInstance("AES/ECB/NoPadding");
            cipher1.init(Cipher.DECRYPT_MODE, secretKey);
            decrypted = cipher1.doFinal(buffer);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        byte[] encrypted = null;
        Log.d("ENCRYPTION", "Decrypted from TBS2");
        // The null check short-circuits, so a failed decryption also leads to the "AES key wrong"
        // branch.
        if (decrypted != null && CheckSessionKey(SessionKey, decrypted)) {
            AddCardNumber(decrypted, CardNumber);
            Log.d("ENCRYPTION", "Added cardnumber");
            try {
                Log.d("ENCRYPTION", "Encrypting data before sending to TBS2");
                Cipher cipher1 = Cipher.getInstance("AES/ECB/NoPadding");
                cipher1.init(Cipher.ENCRYPT_MODE, secretKey);
                // If encryption throws, encrypted stays null and null is returned.
                encrypted = cipher1.doFinal(decrypted);
                Log.d("ENCRYPTION", "Encrypted " + ByteUtils.bytesToHex(encrypted));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("ENCRYPTION", "AES key wrong");
        }
        return encrypted;
    }
}
