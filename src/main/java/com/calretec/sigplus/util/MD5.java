package com.calretec.sigplus.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest for receipts and auto keys, fed one byte at a time.
 */
class MD5
{
	private MessageDigest md;

	MD5()
	{
		try
		{
			// Every Java platform must provide MD5, so this catch is not expected to run.
			md = MessageDigest.getInstance("MD5");
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	void engineReset()
	{
		md.reset();
	}

	void engineUpdate(byte b)
	{
		// The digest covers every byte fed since the last reset or digest, in order.
		md.update(b);
	}

	/**
	 * Returns the 16-byte digest and starts over.
	 */
	byte[] engineDigest()
	{
		return md.digest();
	}
}
