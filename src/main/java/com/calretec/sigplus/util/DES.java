/*
 * Wraps the platform DES cipher in ECB mode without padding, so each des call transforms exactly
 * one 8-byte block at the given offsets. Encryption and decryption keep separate Cipher objects,
 * and the matching engineInit method must run before des uses either one.
 */
package com.calretec.sigplus.util;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES on single 8-byte blocks, as SigCrypt chains them itself.
 */
class DES
{
	private Cipher encryptor;
	private Cipher decryptor;

	private static Cipher init(int mode, byte[] key)
	{
		try
		{
			Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
			// Only the first 8 bytes of key are used, whatever the array's length.
			c.init(mode, new SecretKeySpec(key, 0, 8, "DES"));
			return c;
		}
		catch(GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	void engineInitEncrypt(byte[] key)
	{
		encryptor = init(Cipher.ENCRYPT_MODE, key);
	}

	void engineInitDecrypt(byte[] key)
	{
		decryptor = init(Cipher.DECRYPT_MODE, key);
	}

	void des(byte[] in, int inOff, byte[] out, int outOff, boolean encrypt)
	{
		try
		{
			(encrypt ? encryptor : decryptor).doFinal(in, inOff, 8, out, outOff);
		}
		catch(GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
