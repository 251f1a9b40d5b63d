/*
 * Runs the RSA private-key operation with the Chinese remainder theorem and returns the result as
 * lowercase hex. The constructor copies the primes, their exponents and the coefficient from the
 * key as unsigned integers. EncryptMessage exponentiates modulo each prime and then recombines the
 * two halves.
 */
package valbedor;

import java.math.BigInteger;

public class RSAEncrypt
{
  private BigInteger mp;
  private BigInteger mq;
  private BigInteger p;
  private BigInteger q;
  private BigInteger u;
  private BigInteger dP;
  private BigInteger dQ;

  public RSAEncrypt(PrivateKey privateKey)
  {
    try
    {
      this.p = new BigInteger(1, privateKey.Prime[0]);
      this.q = new BigInteger(1, privateKey.Prime[1]);
      this.u = new BigInteger(1, privateKey.Coefficient);
      this.dP = new BigInteger(1, privateKey.PrimeExponent[0]);
      this.dQ = new BigInteger(1, privateKey.PrimeExponent[1]);
      return;
    }
    catch (IllegalArgumentException e)
    {
    }
  }

  public String EncryptMessage(byte[] StringSrc)
  {
    BigInteger M = new BigInteger(1, StringSrc);
    BigInteger tempBigInteger = null;
    try
    {
      // CRT private-key operation
      BigInteger cp = M.mod(this.p);
      BigInteger cq = M.mod(this.q);
      // mp and mq are fields, overwritten on every call.
      this.mp = cp.modPow(this.dP, this.p);
      this.mq = cq.modPow(this.dQ, this.q);

      // The branch keeps the difference non-negative before scaling by u. The recombination is
      // correct when u is the inverse of q modulo p. For example, with p=5, q=3, u=2, mp=1 and
      // mq=2: 5-1=4, 4*2 mod 5=3, and 3*3+2=11.
      if (this.mp.compareTo(this.mq) >= 0)
        tempBigInteger = this.mp.subtract(this.mq);
      else {
        tempBigInteger = this.mq.subtract(this.mp);
        tempBigInteger = this.p.subtract(tempBigInteger);
      }
      tempBigInteger = tempBigInteger.mod(this.p);
      tempBigInteger = tempBigInteger.multiply(this.u);
      tempBigInteger = tempBigInteger.mod(this.p);
      tempBigInteger = tempBigInteger.multiply(this.q);
      tempBigInteger = tempBigInteger.add(this.mq);
      String tempString = tempBigInteger.toString(16);
      // left-pad the hex result to 256 characters
      while (tempString.length() < 256)
      {
        // Results shorter than 256 hex digits, which is 128 bytes, get leading zeros. Longer
        // results are returned unchanged.
        tempString = new StringBuffer(String.valueOf('0')).append(tempString).toString();
      }
      return tempString;
    }
    catch (ArithmeticException e)
    {
    }

    // Reached only when an ArithmeticException occurs during the calculation.
    return null;
  }
}
