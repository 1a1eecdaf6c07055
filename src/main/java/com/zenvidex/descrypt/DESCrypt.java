/*
 * Encrypts and decrypts strings with DES, carrying the ciphertext as an uppercase hex string. Both
 * directions build the key from the first eight bytes of the key string's default-charset
 * encoding. Both return null instead of throwing on any failure, including a key shorter than
 * eight bytes or malformed hex.
 */
package com.zenvidex.descrypt;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESCrypt {
	/**
	 * 加密字串
	 */
	public final static String encrypt(String sSrc, String sKey) {
		try {
			// DES算法要求有一个可信任的随机数源
			SecureRandom sr = new SecureRandom();

			// 从原始密匙数据创建DESKeySpec对象
			DESKeySpec dks = new DESKeySpec(sKey.getBytes());

			// 创建一个密匙工厂，然后用它把DESKeySpec转换成
			// 一个SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);

			// Cipher对象实际完成加密操作
			Cipher cipher = Cipher.getInstance("DES");

			// 用密匙初始化Cipher对象
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);

			// 现在，获取数据并加密
			// 正式执行加密操作
			return byte2hex(cipher.doFinal(sSrc.getBytes()));

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 解密字串
	 */
	public final static String decrypt(String sSrc, String sKey) {
		try {
			// DES算法要求有一个可信任的随机数源
			SecureRandom sr = new SecureRandom();

			// 从原始密匙数据创建DESKeySpec对象
			DESKeySpec dks = new DESKeySpec(sKey.getBytes());

			// 创建一个密匙工厂，然后用它把DESKeySpec转换成
			// 一个SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);

			// Cipher对象实际完成解密操作
			Cipher cipher = Cipher.getInstance("DES");

			// 用密匙初始化Cipher对象
			cipher.init(Cipher.DECRYPT_MODE, key, sr);

			// 现在，获取数据并解密
			// 正式执行解密操作
			byte[] buf1 = hex2byte(sSrc.getBytes());
			return new String(cipher.doFinal(buf1));

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 將byte陣列轉成hex字串(1byte-->2 字元)
	 */
	public static String byte2hex(byte[] b) {
		String hs = "", strTmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF keeps negative bytes unsigned: byte -1 gives "ff" rather than
			// "ffffffff", and byte 10 gives "a", which is padded below to "0a".
			strTmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (strTmp.length() == 1) {
				hs = hs + "0" + strTmp;
			} else {
				hs = hs + strTmp;
			}
		}
		return hs.toUpperCase();
	}

	/**
	 * 將16進位資料轉換為二進位
	 */
	public static byte[] hex2byte(byte[] b) {
		if ((b.length % 2) != 0) {
			throw new IllegalArgumentException("IllegalArgument");
		}
		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);
			// Each two-character pair parses as 0 to 255, and the cast wraps high values, so "FF"
			// becomes byte -1.
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}
}
