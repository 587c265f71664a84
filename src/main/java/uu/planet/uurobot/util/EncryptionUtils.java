/*
 * Encrypts strings with AES-CBC through one shared instance. Each call draws a fresh random IV, so
 * the same text encrypts differently every time.
 */
package uu.planet.uurobot.util;

import android.content.Context;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 缓存加密: AES/CBC, 随机IV放在密文之前, 结果Base64
 */
public class EncryptionUtils {

	private static EncryptionUtils mInstance;

	public static synchronized EncryptionUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new EncryptionUtils();
		}
		return mInstance;
	}

	/**
	 * @param key 16个字符的密钥
	 */
	public String encrypt(String key, String plain) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The key's UTF-8 bytes form the AES key, so 16 ASCII characters give AES-128. Byte
		// lengths other than 16, 24 or 32 make init throw.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
		byte[] data = cipher.doFinal(plain.getBytes("UTF-8"));
		// The layout is the 16-byte IV followed by the ciphertext. PKCS5 pads to whole blocks, so
		// a 5-byte text gives 16 + 16 = 32 bytes, which is 44 Base64 characters without line
		// breaks.
		byte[] result = new byte[iv.length + data.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(data, 0, result, iv.length, data.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}
}
