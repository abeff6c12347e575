/*
 * RSA helper for talking to the SDK backend. Both directions load the embedded X.509 public key,
 * run RSA/ECB/PKCS1Padding chunk by chunk through doFinal, and carry ciphertext as Base64. encrypt
 * splits UTF-8 text into chunks of key length minus 11 bytes; decrypt splits the decoded bytes
 * into chunks of exactly the key length and joins the plaintext. Errors propagate to the caller as
 * exceptions.
 */
package com.syroro.mangosdk.security;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 与SDK后台通信使用的RSA加解密工具。
 * 请求用SDK后台的公钥加密，后台用私钥加密的响应用公钥解密；数据超过一个RSA块时分块处理，
 * 密文以Base64传输。
 *
 */
public class FtxRSA {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * PKCS#1 v1.5填充占用的字节数。
     */
    private static final int PADDING_LENGTH = 11;
    /**
     * SDK后台的公钥（X.509编码，Base64）。
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnmZVWq8iyc2AozMvZNQhLv8WfX84K78l"
            + "hdHyRx8ywLDxab7EzKc6yymc83rp4aEQ8RHYYm/n3/C3feENJKWF14G0JSuNayTcduXrIUzY8P4z"
            + "Kl+OUfqYm0My8OZG1ABYkV2KMnS/oU9OWT4OFrdDyiOoYAV4ovuwrhHkBWkcKTTjzUoURjXM5Naa"
            + "zkx+fcknm+VK6W25JkJbYg8qbhQTFf1vxCq2eI/4Uu5hB82UBofWCQfgmAgQqdF3gkrBnJTkXpIu"
            + "44oG/lqfWgwLUjy2+n0D8322zCkwPxXG68db9oTtFRtTmp9nJkxu0r+eDWFto8pHiMDtQ70yL9AO"
            + "bcaqNwIDAQAB";

    /**
     * 用公钥加密。
     * @param data 明文。
     * @return 返回密文的Base64字符串。
     */
    public static String encrypt(String data) throws Exception {
        RSAPublicKey key = getPublicKey();
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Each plaintext chunk leaves 11 bytes for padding. With a 1024-bit modulus the key length
        // would be 128, so a 300-byte input goes as 117, 117 and 66 bytes and yields 3 × 128 = 384
        // ciphertext bytes.
        byte[] result = doFinal(cipher, data.getBytes("utf-8"), getKeyLength(key) - PADDING_LENGTH);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * 用公钥解密SDK后台以私钥加密的数据。
     * @param data 密文的Base64字符串。
     * @return 返回明文。
     */
    public static String decrypt(String data) throws Exception {
        RSAPublicKey key = getPublicKey();
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Each ciphertext block is one full key length, so a decoded length that is not a multiple
        // of it leaves a short last chunk, which doFinal rejects.
        byte[] result = doFinal(cipher, Base64.decode(data, Base64.DEFAULT), getKeyLength(key));
        return new String(result, "utf-8");
    }

    private static RSAPublicKey getPublicKey() throws Exception {
        byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
    }

    private static int getKeyLength(RSAPublicKey key) {
        // Rounds bits up to whole bytes: 1024 bits give 128 and 1025 bits give 129.
        return (key.getModulus().bitLength() + 7) / 8;
    }

    /**
     * 按块大小分段加解密，并拼接结果。
     */
    private static byte[] doFinal(Cipher cipher, byte[] data, int blockSize) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty data skips the loop and gives an empty array.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
