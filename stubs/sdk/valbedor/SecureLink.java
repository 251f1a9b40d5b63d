package valbedor;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the payment SDK's SecureLink (the SDK itself is not available): RSA signatures
 * with a PrivateKey, as hex text. The signed value is the PKCS#1 v1.5 block
 * {@code 00 01 FF..FF 00 DigestInfo(SHA-1(data as UTF-8))}, as long as the modulus (128 bytes for
 * a 1024-bit key, giving 256 hex characters).
 */
public class SecureLink
{
	/** DER prefix of a DigestInfo holding a SHA-1 hash. */
	private static final byte[] SHA1_DIGEST_INFO = { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a,
			0x05, 0x00, 0x04, 0x14 };

	private PrivateKey key;

	public SecureLink(PrivateKey key)
	{
		this.key = key;
	}

	/**
	 * Signs data with the private part of the key through RSAEncrypt. Returns the signature as
	 * lower-case hex, left-padded to twice the modulus length (256 characters for a 1024-bit key),
	 * or null when RSAEncrypt fails.
	 */
	public String Sign(String data)
	{
		int length = modulusLength();
		String signature = new RSAEncrypt(key).EncryptMessage(paddedDigest(data, length));
		if (signature == null)
			return null;
		StringBuilder padded = new StringBuilder();
		for (int i = signature.length(); i < 2 * length; i++)
			padded.append('0');
		return padded.append(signature).toString();
	}

	/**
	 * Checks a hex signature of data made by Sign, using the public part of the key. Returns false
	 * for a wrong or malformed signature.
	 */
	public boolean verifyAuthToken(String data, String signature)
	{
		BigInteger n = new BigInteger(1, key.Modulus);
		BigInteger e = new BigInteger(1, key.PublicExponent);
		BigInteger s;
		try
		{
			s = new BigInteger(signature, 16);
		}
		catch (NumberFormatException ex)
		{
			return false;
		}
		if (s.signum() < 0 || s.compareTo(n) >= 0)
			return false;
		return s.modPow(e, n).equals(new BigInteger(1, paddedDigest(data, modulusLength())));
	}

	private int modulusLength()
	{
		return (new BigInteger(1, key.Modulus).bitLength() + 7) / 8;
	}

	/** The PKCS#1 v1.5 signature block of SHA-1(data), length bytes long. */
	private static byte[] paddedDigest(String data, int length)
	{
		byte[] hash;
		try
		{
			hash = MessageDigest.getInstance("SHA-1").digest(data.getBytes("UTF-8"));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
		byte[] block = new byte[length];
		int digestStart = length - SHA1_DIGEST_INFO.length - hash.length;
		block[0] = 0x00;
		block[1] = 0x01;
		for (int i = 2; i < digestStart - 1; i++)
			block[i] = (byte) 0xff;
		block[digestStart - 1] = 0x00;
		System.arraycopy(SHA1_DIGEST_INFO, 0, block, digestStart, SHA1_DIGEST_INFO.length);
		System.arraycopy(hash, 0, block, digestStart + SHA1_DIGEST_INFO.length, hash.length);
		return block;
	}
}
