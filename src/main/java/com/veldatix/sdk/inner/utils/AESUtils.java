package com.veldatix.sdk.inner.utils;

import android.os.Build;

import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    public static String encrypt(String key, String pwd)
            throws Exception {
        return bytesToHex(aesEncrypt(generateAesKey(key.getBytes()), pwd.getBytes()));
    }

    private static void appendHexByte(StringBuffer buf, byte b) {
        final String hexChars = "0123456789ABCDEF";
        buf.append(hexChars.charAt((b >> 4) & 0x0f)).append(
                hexChars.charAt(b & 0x0f));
    }

    /**
     * 生成AES需要的密码
     * @param key
     * @return
     */
    private static byte[] generateAesKey(byte[] key) throws Exception{
        // 1.构造密钥生成器，指定为AES算法,不区分大小写
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");

        /**
         *  android 4.2之前和4.2之后要分别进行处理
         */
        SecureRandom random = null;

        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion > Build.VERSION_CODES.M) {//7.0以上
            random = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
        } else if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            random = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            random = SecureRandom.getInstance("SHA1PRNG");
        }

        // 3.初始化此密钥生成器，使其具有确定的密钥大小
        // 密钥长度为 128
        random.setSeed(key);
        keyGenerator.init(128, random);
        // 4.生成一个密钥
        SecretKey secretKey = keyGenerator.generateKey();
        return secretKey.getEncoded();
    }


    /**
     * 加密
     * @param key   生成的AES密钥
     * @param src
     * @return
     */
    private static byte[] aesEncrypt(byte[] key, byte[] src) throws Exception{
        // 5.根据字节数组生成AES密钥
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        // 6.根据指定算法AES自成密码器
        Cipher cipher = Cipher.getInstance("AES");// 创建密码器

        // "AES" is ECB, which takes no IV: providers that refuse one would fail here.
        // 7.初始化密码器，第一个参数为加密(Encrypt_mode)或者解密(Decrypt_mode)操作，第二个参数为使用的KEY
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(src);
    }

    /**
     * 解密
     * @param key
     * @param pwd
     * @return
     * @throws Exception
     */
    public static String decrypt(String key, String pwd)
            throws Exception {
        byte[] bytes = aesDecrypt(generateAesKey(key.getBytes()), hexToBytes(pwd));
        return new String(bytes);
    }

    /**
     * 2进制转为16进制
     * @param bArray
     * @return
     */
    private static String bytesToHex(byte[] bArray) {
        if (bArray == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer(bArray.length * 2);

        for (int i = 0; i < bArray.length; i++) {
            appendHexByte(sb, bArray[i]);
        }

        return sb.toString();

    }

    /**
     * 16进制转为2进制
     * @param str
     * @return
     */
    private static byte[] hexToBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = Integer.valueOf(str.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return bytes;
    }

    /**
     * 解密
     * @param key   生成的AES密钥
     * @param src
     * @return
     */
    private static byte[] aesDecrypt(byte[] key, byte[] src) throws Exception{
        // 5.根据字节数组生成AES密钥
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        // 6.根据指定算法AES自成密码器
        Cipher cipher = Cipher.getInstance("AES");// 创建密码器

        // "AES" is ECB, which takes no IV: providers that refuse one would fail here.
        // 7.初始化密码器，第一个参数为加密(Encrypt_mode)或者解密(Decrypt_mode)操作，第二个参数为使用的KEY
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return cipher.doFinal(src);
    }


    public static class CryptoProvider extends Provider {
        /**
         * Creates a Provider and puts parameters
         */
        public CryptoProvider() {
            super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA " +
                    "signature)");
            put("SecureRandom.SHA1PRNG",
                    "org.apache.harmony.security.provider.crypto"+
                            ".SHA1PRNG_SecureRandomImpl");
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }
}
