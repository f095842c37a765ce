/*
 * Adapts the Cryptix SAFER cipher to single 8-byte blocks. An engineInit method picks the K-64 or
 * SK-64 variant and sets the direction, and each block method then passes exactly 8 bytes through
 * update in that direction.
 */
package com.calretec.sigplus.util;

import cryptix.provider.key.RawSecretKey;
import java.security.KeyException;

/**
 * SAFER on single 8-byte blocks: the K-64 key schedule, or the strengthened SK-64 one when
 * strong is set.
 */
class SAFER
{
	private cryptix.provider.cipher.SAFER cipher = new cryptix.provider.cipher.SAFER();

	private RawSecretKey key(byte[] key, boolean strong)
	{
		// The variant is set on the one shared cipher before the key is built, so it applies to
		// the initEncrypt or initDecrypt that follows.
		cipher.setVariant(strong ? "SK-64" : "K-64");
		return new RawSecretKey("SAFER", key, 0, 8);
	}

	void engineInitEncrypt(byte[] key, boolean strong)
	{
		try
		{
			cipher.initEncrypt(key(key, strong));
		}
		catch(KeyException e)
		{
			throw new IllegalStateException(e);
		}
	}

	void engineInitDecrypt(byte[] key, boolean strong)
	{
		try
		{
			cipher.initDecrypt(key(key, strong));
		}
		catch(KeyException e)
		{
			throw new IllegalStateException(e);
		}
	}

	void blockEncrypt(byte[] in, int inOff, byte[] out, int outOff)
	{
		cipher.update(in, inOff, 8, out, outOff);
	}

	void blockDecrypt(byte[] in, int inOff, byte[] out, int outOff)
	{
		// This does the same as blockEncrypt: the direction comes from whichever engineInit method
		// ran last, since one cipher object serves both.
		cipher.update(in, inOff, 8, out, outOff);
	}
}
