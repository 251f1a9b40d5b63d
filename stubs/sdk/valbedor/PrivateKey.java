package valbedor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the payment SDK's PrivateKey (the SDK itself is not available): an RSA key read
 * from a key file, holding the CRT parts that RSAEncrypt reads plus the public part that
 * SecureLink.verifyAuthToken uses.
 * <p>
 * Key file format (this stand-in's own): UTF-8 text, one {@code name=hex} pair per line, each
 * value a positive big-endian number in hexadecimal; blank lines and lines starting with '#' are
 * ignored.
 * <pre>
 * modulus=...          n
 * publicExponent=...   e
 * prime1=...           p
 * prime2=...           q
 * exponent1=...        d mod (p-1)
 * exponent2=...        d mod (q-1)
 * coefficient=...      q^-1 mod p
 * </pre>
 * A public-key file (PgPubk.key) has only modulus and publicExponent; a private-key file
 * (MerPrK.key, MerPrK_bank.key) has all seven. Signatures are 256 hex characters with a 1024-bit
 * modulus.
 */
public class PrivateKey
{
	private static final String[] PRIVATE_PARTS = { "prime1", "prime2", "exponent1", "exponent2", "coefficient" };

	public byte[] Modulus;
	public byte[] PublicExponent;
	/** p and q; null for a public key. */
	public byte[][] Prime;
	/** d mod (p-1) and d mod (q-1); null for a public key. */
	public byte[][] PrimeExponent;
	/** q^-1 mod p; null for a public key. */
	public byte[] Coefficient;

	public PrivateKey()
	{
	}

	/**
	 * Loads the key in keyFile. merId and the int argument are accepted as the SDK's callers pass
	 * them, but this stand-in does not use them. Returns false when the file is missing,
	 * unreadable or not a complete key in the format above.
	 */
	public boolean buildKey(String merId, int keyUsage, String keyFile)
	{
		Map<String, byte[]> values = new HashMap<String, byte[]>();
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(keyFile), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				int eq = line.indexOf('=');
				if (eq <= 0)
					return false;
				BigInteger value = new BigInteger(line.substring(eq + 1).trim(), 16);
				if (value.signum() <= 0)
					return false;
				values.put(line.substring(0, eq).trim(), value.toByteArray());
			}
		}
		catch (IOException e)
		{
			return false;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		if (!values.containsKey("modulus") || !values.containsKey("publicExponent"))
			return false;
		int privateParts = 0;
		for (String name : PRIVATE_PARTS)
		{
			if (values.containsKey(name))
				privateParts++;
		}
		if (privateParts != 0 && privateParts != PRIVATE_PARTS.length)
			return false;

		Modulus = values.get("modulus");
		PublicExponent = values.get("publicExponent");
		if (privateParts == 0)
		{
			Prime = null;
			PrimeExponent = null;
			Coefficient = null;
		}
		else
		{
			Prime = new byte[][] { values.get("prime1"), values.get("prime2") };
			PrimeExponent = new byte[][] { values.get("exponent1"), values.get("exponent2") };
			Coefficient = values.get("coefficient");
		}
		return true;
	}
}
