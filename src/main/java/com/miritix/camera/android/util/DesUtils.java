/*
 * Decrypts DES-encrypted text: decrypt decodes the input with EncodingUtils, runs desDecrypt with
 * a key made from the key string's bytes, and reads the output as UTF-8. On any failure, decrypt
 * prints the stack trace and returns the input unchanged, as it does for null or empty input.
 */
package com.miritix.camera.android.util;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import lombok.SneakyThrows;

public class DesUtils {

    public static String decrypt(String src, String key) {
        String strDe;
        if (src != null && src.length() > 0) {
            try {
                strDe = new String(desDecrypt(EncodingUtils.decode(src), key), "utf-8");
                return strDe;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return src;
    }

    @SneakyThrows
    public static byte[] desDecrypt
            (byte[] src, String key) {
        SecretKey securekey = null;
        // 用户数据输出缓存
        byte[] data = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] rawKeyData = key.getBytes();
            // DESKeySpec takes the first 8 key bytes and throws when there are fewer; getBytes
            // uses the platform default charset.
            DESKeySpec dks = new DESKeySpec(rawKeyData);
            securekey = keyFactory.generateSecret(dks);
            // 加密对象
            Cipher cipher = Cipher.getInstance("DES");
            // 初始化,设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE, securekey);
            // 执行解密操作
            data = cipher.doFinal(src);
        } catch (Exception e) {
            // Rethrows; @SneakyThrows lets the checked exceptions pass without a throws clause,
            // and decrypt catches them.
            throw e;
        } finally {
            out.close();
        }
        return data;
    }

}
