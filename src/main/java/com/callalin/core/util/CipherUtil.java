package com.callalin.core.util;

import com.callalin.core_ktx.core.networking.NXPCryptoType;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Enciphers request bodies. NONE leaves the bytes as they are; COMMON uses a key shared by all
 * users and PRIVATE one derived from the user's number (key), both AES-128-CBC with the key's
 * SHA-256 halves as key and IV.
 */
public final class CipherUtil {
    private static final String COMMON_KEY_SEED = "callalin-sdk-common";

    private CipherUtil() {
    }

    public static byte[] encrypt(byte[] data, NXPCryptoType cryptoType, long key) {
        return run(Cipher.ENCRYPT_MODE, data, cryptoType, key);
    }

    public static byte[] decrypt(byte[] data, NXPCryptoType cryptoType, long key) {
        return run(Cipher.DECRYPT_MODE, data, cryptoType, key);
    }

    private static byte[] run(int mode, byte[] data, NXPCryptoType cryptoType, long key) {
        if (data == null || cryptoType == null || cryptoType == NXPCryptoType.NONE) {
            return data;
        }
        try {
            byte[] seed = cryptoType == NXPCryptoType.COMMON
                    ? COMMON_KEY_SEED.getBytes(StandardCharsets.UTF_8)
                    : ByteBuffer.allocate(Long.BYTES).putLong(key).array();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
