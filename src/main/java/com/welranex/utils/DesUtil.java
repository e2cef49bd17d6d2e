/*
 * Encrypts and decrypts strings with DES, using Base64 as the text form of the ciphertext. Each
 * encrypt overload and payencrypt differs only in the key string it passes to the private
 * byte-level encrypt. Each call builds a fresh key and Cipher, so no state is shared between
 * calls.
 */
package com.welranex.utils;

import com.alipay.sdk.pay.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {

	private static final String DES = "DES"; // DES 加密算法
	/**
	 * DESKeySpec needs at least 8 key bytes and uses only the first 8, so keys must meet that
	 * length.
	 */
	private static final String ENC = "ENC_KEY_PLACEHOLDER"; // 加密的密码
	private static final String PAY = "PAY_KEY_PLACEHOLDER"; // 加密的密码

	/**
	 * 加密
	 * 
	 * @param str
	 * @return
	 * @throws Exception
	 */
	public static String encrypt(String str) throws Exception {
		// getBytes here uses the platform default charset, while doWork and decrypt use UTF-8.
		byte[] bt = encrypt(str.getBytes(), ENC.getBytes());
		return Base64.encode(bt);
	}

	/**
	 * The parameter ENC shadows the constant, so the caller's key is used.
	 */
	public static String encrypt(String str, String ENC) throws Exception {
		byte[] bt = encrypt(str.getBytes(), ENC.getBytes());
		return Base64.encode(bt);
	}

	public static String payencrypt(String str) throws Exception {
		byte[] bt = encrypt(str.getBytes(), PAY.getBytes());
		return Base64.encode(bt);
	}

	/**
	 * 加密
	 * 
	 * @param data
	 * @param key
	 * @return
	 * @throws Exception
	 */
	private static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		// 生成一个可信任的随机数源
		SecureRandom sr = new SecureRandom();

		// 从原始密钥数据创建DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(key);

		// 创建一个密钥工厂,然后用它把DESKeySpec转换成
		// 一个SecretKey对象
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
		SecretKey securekey = keyFactory.generateSecret(dks);

		// Cipher对象实际完成加密操作
		Cipher cipher = Cipher.getInstance(DES);

		// 用密钥初始化Cipher对象
		cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

		return cipher.doFinal(data);
	}

	/**
	 * 解密
	 * 
	 * @param buf
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String decrypt(byte[] buf, String key) throws Exception {
		// DES算法要求有一个可信任的随机数源
		SecureRandom sr = new SecureRandom();
		// 从原始密匙数据创建一个DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(key.getBytes());
		// 创建一个密匙工厂，然后用它把DESKeySpec对象转换成
		// 一个SecretKey对象
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
		SecretKey securekey = keyFactory.generateSecret(dks);
		// Cipher对象实际完成解密操作
		Cipher cipher = Cipher.getInstance(DES);
		// 用密匙初始化Cipher对象
		cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
		// Input must be raw cipher bytes, so Base64 output from encrypt has to be decoded first;
		// the plaintext is read as UTF-8.
		return new String(cipher.doFinal(buf), "UTF-8");

	}

	/**
	 * @param input
	 *            要加密或解密的字符串
	 * @param key
	 *            密钥
	 * @param mode
	 *            指定操作为加密或者解密（0为加密，其他为解密）
	 */
	public static String doWork(String input, String key, int mode) {
		String output = null;
		try {
			// 数据来源
			SecureRandom random = new SecureRandom();

			// 创建des规范的秘钥
			DESKeySpec desKey = new DESKeySpec(key.getBytes());

			// 构造器，用于产生秘密密钥
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = factory.generateSecret(desKey);

			// cipher加密或者解密
			Cipher cipher = Cipher.getInstance("DES");

			// 初始化，制定操作为加密或者解密，指定密钥
			if (mode == 0) {
				cipher.init(Cipher.ENCRYPT_MODE, secretKey, random);
				byte[] intBf = cipher.doFinal(input.getBytes("UTF-8"));
				output = Base64.encode(intBf);
			} else {
				byte[] data = Base64.decode(input);
				cipher.init(Cipher.DECRYPT_MODE, secretKey, random);
				byte[] intBf = cipher.doFinal(data);
				output = new String(intBf, "UTF-8");
			}
		} catch (Exception e) {
			// On any failure output stays null. For example, a 3-byte key such as "abc" makes
			// DESKeySpec throw, and doWork then returns null.
			e.printStackTrace();
		}
		return output;
	}
}
