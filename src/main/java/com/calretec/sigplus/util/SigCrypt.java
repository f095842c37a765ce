/*
 * Encrypts and decrypts signature byte buffers with DES or SAFER in 8-byte blocks, using a key cut
 * to 5 bits per byte, and derives 32-bit receipts by folding an MD5 or SHA-256 digest. The current
 * encryption mode picks both the cipher and the digest. encryptBuffer encrypts the data and
 * prepends four tag bytes plus the plaintext's receipt in little-endian order. decryptBuffer
 * strips that header, decrypts, and rejects the result unless the recomputed receipt matches. Key
 * bytes, key length, mode and the running MD5 hasher are shared instance state: autoKeyStart, then
 * autoKeyAddData or setAutoKeyData, then autoKeyFinish builds a key from a hash.
 */
package com.calretec.sigplus.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SigCrypt
{

	/**
	 * Capacity of sigKeyData, so setKeyString can take at most 128 hex characters.
	 */
	private static final int MaxSigKeySize = 64;
	private static final int Md5HashSize = 16;
	/**
	 * The mode values are ordered, and the permission checks below rely on that order through
	 * their < and > comparisons.
	 */
	private static final int EncryptionModeNone = 0;
	private static final int EncryptionModeDES = 1;
	private static final int EncryptionModeSafer = 2;
	private static final int EncryptionModeSaferW = 3;
	private static final int EncryptionModeDESSHA2 = 4;
	/**
	 * All bits set; addEncHeader writes its low byte (0xFF) four times, and isEncrypted compares
	 * the little-endian int built from bytes 0-3 against it.
	 */
	private static final int TopazEncryptionTag = 0xFFffFFff;
	/**
	 * Accumulates auto-key input across autoKey* and setAutoKeyData calls until autoKeyFinish or
	 * autoKeyFromFile digests it.
	 */
	private transient MD5 hasher = new MD5();
	private transient byte autoKeyHash[];
	private transient byte sigKeyData[] = new byte[MaxSigKeySize];
	/**
	 * make40BitKey always reads the first 8 key bytes, whatever this length says; the length only
	 * matters for getKeyString and getKeyReceipt.
	 */
	private transient int sigKeyDataLen = 8;
	private transient int encryptionMode = EncryptionModeNone;
	 
	public SigCrypt()
	{
	}

	/**
	 * The output is 8 bytes longer than the input, and the receipt sits little-endian in bytes
	 * 4-7; for example, 0x12345678 is stored as 78 56 34 12.
	 */
	public byte[] addEncHeader(byte unencBuffer[], int receipt)
	{
		byte encBuffer[] = new byte[unencBuffer.length+8];
		for(int i = 0; i < 4; i++)
		{
			encBuffer[i] = (byte)TopazEncryptionTag;
		}
		
		encBuffer[4] = (byte) (receipt);
		encBuffer[5] = (byte) (receipt >> 8);
		encBuffer[6] = (byte) (receipt >> 16);
		encBuffer[7] = (byte) (receipt >>> 24);
		for(int i = 0; i < unencBuffer.length; i++)
		{
			encBuffer[i+8] = unencBuffer[i];
		}

		return encBuffer;
	}
	/**
	 * Reads the buffer in 512-byte chunks until a read returns 0, and returns the 16-byte MD5
	 * digest.
	 */
	public byte[] calcHashForFileBuffer(byte dataBuffer[])
	{
		byte buf[] = new byte[512];
		int bytesRead;
		SigInputStream in = new SigInputStream(dataBuffer);
		MD5 md5 = new MD5();
		md5.engineReset();
		while((bytesRead = in.readBinaryByteBuffer(buf, buf.length)) != 0)
		{
			for(int i = 0; i < bytesRead; i++)
			{
				md5.engineUpdate(buf[i]);
			}
		}
		byte hash[] = md5.engineDigest();
		return hash;   
	}
	/**
	 * Each chunk is copied into an exact-length array so only the bytes actually read reach the
	 * 32-byte SHA-256 digest; returns null if SHA-256 is unavailable.
	 */
	public byte[] calcSHA2HashForFileBuffer(byte dataBuffer[])
	{
		int bytesRead;
		byte buf[] = new byte[512];
		SigInputStream in = new SigInputStream(dataBuffer);
		MessageDigest md;
		try
		{
			md = MessageDigest.getInstance("SHA-256");
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			return null;
		}
		while((bytesRead = in.readBinaryByteBuffer(buf, buf.length)) != 0)
		{
			byte readBuf[] = new byte[bytesRead];
			for(int i = 0; i < bytesRead; i++)
			{
				readBuf[i] = buf[i];
			}
			md.update(readBuf);
		}
		byte hash[] = md.digest();
		return hash;   
	}
			
	public int calcReceipt(byte dataBuffer[])
	{
		byte hash[] = calcHashForFileBuffer(dataBuffer);
		return convertHashToReceipt(hash);
	}
	public int calcSHA2Receipt(byte dataBuffer[])
	{
		byte hash[] = calcSHA2HashForFileBuffer(dataBuffer);
		return convertHashToReceipt(hash);
	}
	/**
	 * Result byte j, taken from the high byte down, is hash[j]^hash[j+4]^hash[j+8]^hash[j+12], so
	 * only bytes 0-15 count, even for SHA-256. For example, with hash[0]=0x01, hash[4]=0x03 and
	 * all other bytes zero, the result is 0x02000000. The 0xFF masks keep negative bytes from
	 * sign-extending.
	 */
	public int convertHashToReceipt(byte hash[])
	{		
		int result = ((hash[0] ^ hash[4] ^ hash[8] ^ hash[12]) & 0x000000FF) << 8;
		result = (result | ((hash[1] ^ hash[5] ^ hash[9] ^ hash[13]) & 0x000000FF)) << 8;
		result = (result | ((hash[2] ^ hash[6] ^ hash[10] ^ hash[14]) & 0x000000FF)) << 8;
	    result = (result | (hash[3] ^ hash[7] ^ hash[11] ^ hash[15]) & 0x000000FF);
		return result; 
	}
	public void copySigStream()
	{   
	}
	/**
	 * Returns null for input shorter than 8 bytes, for untagged input in any encrypting mode, and
	 * on a receipt mismatch. In mode None the input comes back unchanged.
	 */
	public byte[] decryptBuffer(byte bytebuf[])
	{
		byte dataBuffer[];

		if(bytebuf.length < 8)
		{
			return null;
		}else
		{
			dataBuffer = new byte[bytebuf.length-8];
		}
		
		if(encryptionMode == EncryptionModeNone)
		{
				 return bytebuf;
		}else
		{
			if(isEncrypted(bytebuf) == false)
			{
				return null;
			}
		}
		int receipt = stripEncHeader(bytebuf, dataBuffer);
		// The key is rebuilt from sigKeyData on every call, so a key change between encrypting and
		// decrypting makes the receipt check fail.
		byte key[] = make40BitKey(sigKeyData);
		if((encryptionMode == EncryptionModeDES) || (encryptionMode == EncryptionModeDESSHA2))
		{
			dataBuffer = desDecryptBuffer(key, dataBuffer);
		}
		else
		{
			// Safer and SaferW both use SAFER; saferDecryptBuffer picks the init flag from the
			// mode.
			dataBuffer = saferDecryptBuffer(key, dataBuffer);
		}
		
		int decReceipt = 0;
		// The receipt digest must match the one encryptBuffer used for the same mode.
		if(encryptionMode == EncryptionModeDESSHA2)
		{
			decReceipt = calcSHA2Receipt(dataBuffer);
		}
		else
		{
			decReceipt = calcReceipt(dataBuffer);
		}
		if(decReceipt != receipt)
		{
			return null;
		}else
		{
			return dataBuffer;
		}
	}
	/**
	 * Reverses desEncryptBuffer: it reads the block count and pad count, decrypts each 8-byte
	 * block, and drops padCount bytes from the last block.
	 */
	public byte[] desDecryptBuffer(byte key[], byte desBuffer[])
	{
		DES des = new DES();
		SigInputStream i = new SigInputStream(desBuffer);
		SigOutputStream o = new SigOutputStream();
		byte in[] = new byte[8];
		byte out[] = new byte[8];
		byte c;
		int count = i.readBinaryInt();
		int padCount = i.readBinaryInt();
		des.engineInitDecrypt(key);
		for(int x = 0; x < count; x++)
		{
			for(int y = 0; y < 8; y++)
			{
				c = (byte)i.readBinaryByte();
				in[y]= c;            
			}
			des.des(in, 0, out, 0, false);
			if(x < count-1)
			{
				for(int y = 0; y < 8; y++)
				{
					o.writeBinaryByte(out[y]);
				}
			}else
			{
				for(int y = 0; y < (8-padCount); y++)
				{
					o.writeBinaryByte(out[y]);
				}
			}
		}
		return o.toByteArray(); 
	}
	/**
	 * Pads the data to whole 8-byte blocks with zeros. For 13 bytes, count = (13+7)/8 = 2 and
	 * padCount = 16-13 = 3. Empty input writes only the two ints.
	 */
	public byte[] desEncryptBuffer(byte key[], byte dataBuffer[])
	{
		int count = 0;
		int ptr = 0;
		DES des = new DES();
		SigOutputStream o = new SigOutputStream();
		byte in[] = new byte[8];
		byte out[] = new byte[8]; 
		count = (dataBuffer.length +7)/8;
		int padCount = (8*count)-dataBuffer.length;
		des.engineInitEncrypt(key);
		o.writeBinaryInt(count);
		o.writeBinaryInt(padCount);
		for(int x = 0; x < count; x++)
		{
			for(int y = 0; y < 8; y++)
			{
				if(ptr < dataBuffer.length)
				{
					in[y]= dataBuffer[ptr++];
				}else
				{
					in[y]=0;
				}
			}
			des.des(in, 0, out, 0, true);
			for(int y = 0; y < 8; y++)
			{
				o.writeBinaryByte(out[y]);
			}
		}
		return o.toByteArray();
	}
	/**
	 * The receipt is taken over the plaintext, which is what decryptBuffer recomputes after
	 * decrypting.
	 */
	public byte[] encryptBuffer(byte dataBuffer[])
	{		
		if(encryptionMode == EncryptionModeNone)
		{
				return dataBuffer;
		}
		byte key[] = make40BitKey(sigKeyData);
		byte desBuffer[];
		if((encryptionMode == EncryptionModeDES) || (encryptionMode == EncryptionModeDESSHA2))
		{
			desBuffer = desEncryptBuffer(key, dataBuffer);
		}else
		{
			desBuffer = saferEncryptBuffer(key, dataBuffer);
		}
		byte encryptedBuffer[];
		if(encryptionMode == EncryptionModeDESSHA2)
		{
			encryptedBuffer = addEncHeader(desBuffer, calcSHA2Receipt(dataBuffer));
		}
		else
		{
			encryptedBuffer = addEncHeader(desBuffer, calcReceipt(dataBuffer));
		}
		return encryptedBuffer;
	}
	/**
	 * Any character that is not a hex digit maps to 0.
	 */
	private int fromHex(char c)
	{ 
		if((c >= '0') && (c <= '9'))
	    {
			return (c - '0');
	    }
	    if((c >= 'A') && (c <= 'F'))
	    {
			return (10 + c - 'A');
	    }
	    if((c >= 'a') && (c <= 'f'))
	    {
			return (10 + c - 'a');
	    }
	    return 0; 
	}

	public int getEncryptionMode()
	{
		return encryptionMode;
	}
	/**
	 * Copies up to 16 key bytes into a zeroed array before folding. With the default 8-byte key,
	 * bytes 8-15 are zero, so each receipt byte is key[j]^key[j+4].
	 */
	public int  getKeyReceipt()
	{
        byte key[] = new byte[Md5HashSize];
        int len = (sigKeyDataLen > Md5HashSize? Md5HashSize : sigKeyDataLen);
        for(int i = 0; i < len; i++)
        {
            key[i] = sigKeyData[i];
        }
        return convertHashToReceipt(key);
	}
	public String getKeyReceiptAscii()
	{
		StringBuffer result = new StringBuffer("");
		result.append(getKeyReceipt());
		return result.toString();   
	}   
	/**
	 * Writes two uppercase hex digits per key byte, high nibble first.
	 */
	public String getKeyString()
	{
		StringBuffer result = new StringBuffer("");
			    
		for(int i = 0; i < sigKeyDataLen; i++)
		{
			result.append(toHex((sigKeyData[i] >> 4) & 0xF));
			result.append(toHex(sigKeyData[i] & 0xF));
		}
		return result.toString();      
	}
	/**
	 * Returns 0 when there are no points. The mode is set to None while SigWriter, which is given
	 * this object, serializes the signature, so the receipt covers unencrypted bytes. The saved
	 * mode still chooses MD5 or SHA-256 and is restored afterwards.
	 */
	public int getSigReceipt(SigDataType sigData, SigDrawParameters params, SigDrawParameters newParams, int flags)
	{
		SigInfo info = new SigInfo();
		sigData.getSigData(info);
		if (info.getNumPoints() == 0)
		{
			return 0;
		}
		else
		{
			int oldEncryptionMode = encryptionMode;
			encryptionMode = EncryptionModeNone;                          // unencrypted data
			SigWriter writer = new SigWriter(flags, this);
			byte sigDataBuffer[] = writer.writeSigToByteArray(sigData, params, newParams);
			int result;
			if (oldEncryptionMode == EncryptionModeDESSHA2)
			{
				result = calcSHA2Receipt(sigDataBuffer);
			}
			else
			{
				result = calcReceipt(sigDataBuffer);
			}
			encryptionMode = oldEncryptionMode;
			return result;
		}
	}
	public String getSigReceiptAscii(SigDataType sigData, SigDrawParameters params, SigDrawParameters newParams, int flags)
	{
		StringBuffer result = new StringBuffer("");
		result.append(getSigReceipt(sigData, params, newParams, flags));
		return result.toString();   
	}
	
	public boolean isEncrypted(byte dataBuffer[])
	{
		// Requires at least 4 bytes; decryptBuffer ensures this by checking for 8 first.
		int magicNumber = (dataBuffer[0] & 0xFF) | ((dataBuffer[1] & 0xFF) << 8) | ((dataBuffer[2] & 0xFF) << 16) | ((dataBuffer[3] & 0xFF) << 24);
		if(magicNumber == TopazEncryptionTag)
		{
			return true;
		}else
		{
			return false;
		}
	}

	/**
	 * Keeps the low 5 bits of each of the first 8 bytes, giving 40 significant bits; for example,
	 * 0xA7 becomes 0x07. The key array must hold at least 8 bytes.
	 */
	public byte[] make40BitKey(byte key[])
	{
		byte fortyBitKey[] = new byte [8];
		int len = 8;
		for(int i = 0; i < len; i++)
		{
			fortyBitKey[i] = (byte)(key[i] & 0x1F);
		}
		return fortyBitKey;
	}
	/**
	 * Uses the same count/pad framing as desDecryptBuffer; mode Safer passes false to the init and
	 * any other mode passes true.
	 */
	public byte[] saferDecryptBuffer(byte key[], byte saferBuffer[])
	{
		SAFER safer = new SAFER();
		SigInputStream i = new SigInputStream(saferBuffer);
		SigOutputStream o = new SigOutputStream();
		byte in[] = new byte[8];
		byte out[] = new byte[8];
		byte c;
		int count = i.readBinaryInt();
		int padCount = i.readBinaryInt();
		if(encryptionMode == EncryptionModeSafer)
		{
			safer.engineInitDecrypt(key, false);
		}else
		{
			safer.engineInitDecrypt(key, true);
		}
		for(int x = 0; x < count; x++)
		{
			for(int y = 0; y < 8; y++)
			{
				c = (byte)i.readBinaryByte();
				in[y]= c;            
			}
			safer.blockDecrypt(in, 0, out, 0);
			if(x < count-1)
			{
				for(int y = 0; y < 8; y++)
				{
					o.writeBinaryByte(out[y]);
				}
			}else
			{
				for(int y = 0; y < (8-padCount); y++)
				{
					o.writeBinaryByte(out[y]);
				}
			}
		}
		return o.toByteArray(); 
	}
	/**
	 * The mode must match the one used for decryption, because it selects the SAFER init flag.
	 */
	public byte[] saferEncryptBuffer(byte key[], byte dataBuffer[])
	{
		int count = 0;
		int ptr = 0;
		SAFER safer = new SAFER();
		SigOutputStream o = new SigOutputStream();
		byte in[] = new byte[8];
		byte out[] = new byte[8]; 
		count = (dataBuffer.length +7)/8;
		int padCount = (8*count)-dataBuffer.length;
		if(encryptionMode == EncryptionModeSafer)
		{
			safer.engineInitEncrypt(key, false);
		}else
		{
			 safer.engineInitEncrypt(key, true);
		}   		
		o.writeBinaryInt(count);
		o.writeBinaryInt(padCount);
		for(int x = 0; x < count; x++)
		{
			for(int y = 0; y < 8; y++)
			{
				if(ptr < dataBuffer.length)
				{
					in[y]= dataBuffer[ptr++];
				}else
				{
					in[y]=0;
				}
			}
			safer.blockEncrypt(in, 0, out, 0);
			for(int y = 0; y < 8; y++)
			{
				o.writeBinaryByte(out[y]);
			}
		}
		return o.toByteArray();
	}
	/**
	 * The receipt is read little-endian from bytes 4-7, and the payload is copied into
	 * unencBuffer, which must hold at least encBuffer.length-8 bytes.
	 */
	public int stripEncHeader(byte encBuffer[], byte unencBuffer[])
	{
		   int result = (encBuffer[7] & 0xff);
		   result = (result << 8) | (encBuffer[6] & 0x000000FF);
		   result = (result << 8) | (encBuffer[5] & 0x000000FF);
		   result = (result << 8) | (encBuffer[4] & 0x000000FF);
		   for(int i = 0; i < (encBuffer.length -8); i++)
		   {
			   unencBuffer[i] = encBuffer[i+8];
		   }
		   return result;
	}

	/**
	 * Expects 0-15; values 10 and above give 'A'-'F'.
	 */
	private char toHex(int i)
	{
		if(i < 10)
		{
			return (char) ((i & 0xF) + '0');
		}else
		{
			return (char) (((i & 0xF) - 10) + 'A');
		}
	}

	/**
	 * Does nothing while changeKeyAllowed is false; otherwise the bytes are added to the running
	 * hash without finishing it.
	 */
	public void autoKeyAddData(byte bytes[], SigDataType sigData){
		if( !changeKeyAllowed(sigData) )
			return;
		int n = bytes.length;
		for(int i = 0; i < n; ++i)
			hasher.engineUpdate( bytes[i] );
	}
	/**
	 * Replaces the first 16 key bytes with the digest and sets the key length to 16.
	 */
	public void autoKeyFinish(SigDataType sigData)
	{
		if( !changeKeyAllowed(sigData) )
			return;
		autoKeyHash= hasher.engineDigest();
		for(int i = 0; i < Md5HashSize; ++i)
			sigKeyData[i] = autoKeyHash[i];
		sigKeyDataLen = Md5HashSize;
	}
	/**
	 * Hashes the available() bytes on top of whatever the hasher already holds, because there is
	 * no reset here. An IOException leaves the key unchanged.
	 */
	public void autoKeyFromFile(String keyFile, SigDataType sigData)
	{
		if( !changeKeyAllowed(sigData) )
			return;
		try(FileInputStream in = new FileInputStream(keyFile))
		{
			int n = in.available();
			byte[] bs = new byte[n];
			in.read(bs);
			
			n = bs.length;
			
			for(int i = 0; i < n; ++i)
				hasher.engineUpdate( bs[i] );
			autoKeyHash = hasher.engineDigest();
			for(int i = 0; i < Md5HashSize; ++i)
				sigKeyData[i] = autoKeyHash[i];
			sigKeyDataLen = Md5HashSize;
		}
		catch (IOException e){
			return;
		}
	}
	public void autoKeyStart(SigDataType sigData)
	{
		if( !changeKeyAllowed(sigData) )
			return;
		hasher.engineReset();
	}
	/**
	 * Returns false only in mode SaferW (3) once the signature has points.
	 */
	public boolean changeDataAllowed(SigDataType sigData)
	{
		SigInfo info = new SigInfo();
		sigData.getSigData(info);
		if ((encryptionMode > EncryptionModeSafer) && (encryptionMode < EncryptionModeDESSHA2) && (info.getNumPoints() != 0))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	/**
	 * Returns false in mode Safer or SaferW once the signature has points.
	 */
	public boolean changeKeyAllowed(SigDataType sigData)
	{
		SigInfo info = new SigInfo();
		sigData.getSigData(info);
		if ((encryptionMode > EncryptionModeDES) && (encryptionMode < EncryptionModeDESSHA2) && (info.getNumPoints() != 0))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	public void setAutoKeyData(String data, SigDataType sigData)
	{
		// Uses the platform default charset; the hash is only finished later by autoKeyFinish.
		byte[] bs = data.getBytes();
		if( !changeKeyAllowed(sigData) )
			return;
		int n = bs.length;
		
		for(int i = 0; i < n; ++i)
			hasher.engineUpdate( bs[i] );
	}

	public void setEncryptionMode(int mode, SigDataType sigData)
	{
		SigInfo info = new SigInfo();
		sigData.getSigData(info);
		// While the current mode is Safer or SaferW and points exist, only a switch to SaferW is
		// accepted.
		if ((mode != EncryptionModeSaferW) && (encryptionMode > EncryptionModeDES) && (encryptionMode < EncryptionModeDESSHA2) && (info.getNumPoints() != 0))
		{
			return;
		}
		// Values outside 0-4 are ignored silently.
		if ((mode >= EncryptionModeNone) && (mode <= EncryptionModeDESSHA2))
		{
			encryptionMode = mode;
		}
	}
	public void setKeyString(String keyStr, SigDataType sigData)
	{
		if( !changeKeyAllowed(sigData) )
			return;
		int x = 0;
		// Each pair of hex characters becomes one byte, and an odd trailing character is ignored.
		// For example, "A1F" stores 0xA1 with length 3/2 = 1. Key bytes beyond the new length keep
		// their old values.
		for(int i = 0; i + 1 < keyStr.length(); i+= 2)
		{
			int value = ((fromHex(keyStr.charAt(i)) << 4) + fromHex(keyStr.charAt(i+1)));
			sigKeyData[x++] = (byte)value;
		}
		sigKeyDataLen = keyStr.length()/2;
	}
}
