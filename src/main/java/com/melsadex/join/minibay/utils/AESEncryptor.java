/*
 * Turns a text and a seed into a hex string and back. encrypt draws a fresh IV, encrypts with a
 * key derived from the seed and hex-encodes IV plus ciphertext. decrypt undoes those steps in
 * reverse, and key, toHex and fromHex are the shared helpers that keep both directions in step.
 */
package com.melsadex.join.minibay.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES text encryption for values kept in preferences: AES/CBC/PKCS5Padding, the key is the first
 * 16 bytes of SHA-256(seed), a random 16-byte IV precedes the ciphertext, all as lower-case hex.
 */
public class AESEncryptor {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int BLOCK = 16;

	/**
	 * Encrypts the UTF-8 text; returns hex of IV + ciphertext.
	 */
	public static String encrypt(String seed, String clear) throws Exception {
		byte[] iv = new byte[BLOCK];
		// A new IV per call means encrypting the same text twice gives different hex, and both
		// still decrypt.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(seed), new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(clear.getBytes(UTF8));
		// For a 5-byte text, PKCS5 pads to one 16-byte block, so out is 32 bytes and the result is
		// 64 hex characters.
		byte[] out = new byte[BLOCK + enc.length];
		System.arraycopy(iv, 0, out, 0, BLOCK);
		System.arraycopy(enc, 0, out, BLOCK, enc.length);
		return toHex(out);
	}

	/**
	 * Reverses encrypt.
	 */
	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] data = fromHex(encrypted);
		// At least the IV plus one padded block, that is 32 bytes or 64 hex characters, is needed.
		if (data.length < 2 * BLOCK) {
			throw new IllegalArgumentException("ciphertext too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key(seed), new IvParameterSpec(Arrays.copyOfRange(data, 0, BLOCK)));
		// Decryption starts after the IV; a wrong seed or altered data shows up as an exception
		// from doFinal or as wrong text.
		return new String(cipher.doFinal(data, BLOCK, data.length - BLOCK), UTF8);
	}

	private static SecretKeySpec key(String seed) throws Exception {
		// The same seed always yields the same key, so decrypt must be given exactly the seed used
		// by encrypt.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(UTF8));
		return new SecretKeySpec(Arrays.copyOf(hash, BLOCK), "AES");
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0x0f drops sign extension, so byte -1 becomes "ff", not a negative
			// digit.
			sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
			sb.append(Character.forDigit(b & 0x0f, 16));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			// Character.digit returns -1 for non-hex characters and accepts upper-case A to F as
			// well as lower-case.
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex");
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
