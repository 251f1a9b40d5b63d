/*
 * Writes a freshly generated 1024-bit RSA key to the app's files directory in the name=hex
 * key-file format. PgPubk.key gets the public part and MerPrK.key gets the public part plus the
 * CRT parts, then pay.Sign signs and checks a fixed data string. The @After method deletes both
 * files so no later test finds them.
 */
package com.melsadex.join.minibay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsadex.join.minibay.RechargeActivity;

import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** pay.Sign with the payment SDK stand-in: a signature made with the merchant key checks with its public part. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

	/**
	 * Robolectric's files directory for the app's package, where Sign looks for the key files.
	 */
	private static final File DIR = new File("/data/data/com.melsadex.join.minibay/files/");

	@After
	public void removeKeys() {
		new File(DIR, "MerPrK.key").delete();
		new File(DIR, "PgPubk.key").delete();
	}

	@Test
	public void signThenCheckAgreesAndAlteredDataFails() throws Exception {
		DIR.mkdirs();
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		RSAPrivateCrtKey k = (RSAPrivateCrtKey) gen.generateKeyPair().getPrivate();
		// The public part opens both files; the private file adds p, q, the two CRT exponents and
		// the coefficient.
		String pub = "modulus=" + k.getModulus().toString(16) + "\npublicExponent=" + k.getPublicExponent().toString(16) + "\n";
		write("PgPubk.key", pub);
		write("MerPrK.key", pub + "prime1=" + hex(k.getPrimeP()) + "\nprime2=" + hex(k.getPrimeQ())
				+ "\nexponent1=" + hex(k.getPrimeExponentP()) + "\nexponent2=" + hex(k.getPrimeExponentQ())
				+ "\ncoefficient=" + hex(k.getCrtCoefficient()) + "\n");

		Sign sign = new Sign();
		String data = "8080803010009011612161200000001100001562010040";
		String signature = sign.sign("808080301000901", data, RechargeActivity.RECHARGE_TYPE_EPAY);
		// 256 hex characters are 128 bytes, the size of a 1024-bit modulus.
		assertEquals(256, signature.length());
		// No log line may carry the signed data or the signature.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(data) || item.msg.contains(signature));
		}
		assertTrue(sign.check(data, signature));
		// One extra character makes the check fail.
		assertFalse(sign.check(data + "1", signature));
		// The bank merchant's key file is missing, so no signature is made.
		assertNull(sign.sign("808080301001052", data, RechargeActivity.RECHARGE_TYPE_BANKPAY));
	}

	private static String hex(BigInteger b) {
		// The CRT values are positive, so the hex has no sign.
		return b.toString(16);
	}

	private static void write(String name, String text) throws Exception {
		try (FileWriter w = new FileWriter(new File(DIR, name))) {
			w.write(text);
		}
	}
}
