/*
 * Turns a stored signature byte buffer back into a SigDataType and two SigDrawParameters sets. The
 * buffer first goes through the SigCrypt decryptor. compressionMode then picks the layout: zero
 * means ASCII text listing every point and each stroke's start index, and any other value means
 * binary per-stroke records with byte deltas. Both layouts end with the same sections, read in a
 * fixed order: an optional info block holding the time stamp and annotation, then optional
 * pressure and time blocks, each opened by TopazDataTag and a sub-tag. Finally the last drawn
 * point is set to the final point so the whole signature shows.
 */
package com.calretec.sigplus.util;

import java.io.FileInputStream;
import java.io.IOException;

public class SigReader
{
	/**
	 * Two-byte marker that opens each optional trailing block. The loaders peek for it to decide
	 * whether a block is present, and it equals the value SigWriter writes.
	 */
	static final int TopazDataTag = 0xffff;
	static final int TopazPressureTag = 0;
	static final int TopazTimeTag = 1;

	/**
	 * Zero selects the ASCII layout and the CR LF handling in loadAnnotationString; any other
	 * value selects the binary delta layout.
	 */
	private int compressionMode = 0;
	private SigCrypt cryptor;

	public boolean readSigFromFile(String filename, SigDataType signature,
		SigDrawParameters paramsA, 
		SigDrawParameters paramsB)
	{
		try(FileInputStream fin = new FileInputStream(filename))
		{
			int size = fin.available();	// KLUDGE??: FileInputStream may not return the entire buffer in one read
			byte []data = new byte[size];
			fin.read(data);
			return readSigFromByteArray(data, signature, paramsA, paramsB);
		}
		catch(IOException ex)
		{
			// A file that cannot be opened or read gives false, the same result as a decryption
			// failure.
			return false;
		}
	}

	public boolean readSigFromByteArray(byte[] data, SigDataType signatureData,
		SigDrawParameters paramsA, 
		SigDrawParameters paramsB)
	{
		// A null result from the cryptor leaves signatureData and both parameter sets untouched,
		// and gives false.
		data = cryptor.decryptBuffer(data);
		if(data == null)
		{
			return false;
		}
		if(compressionMode == 0)
		{
			readSigUncompressed(data, signatureData, paramsA, paramsB);
		}
		else
		{
			readSigCompressed(data, signatureData, paramsA, paramsB);
		}
		return true;
	}

	public SigReader(int compressionMode, SigCrypt cryptor)
	{
		this.compressionMode = compressionMode;
		this.cryptor = cryptor;
	}

	/**
	 * Reads nlen characters, one byte each. In the ASCII layout a CR is read together with the
	 * byte after it: a CR LF pair gives a single LF and counts as one character, while CR followed
	 * by anything else keeps both bytes and counts as two. For example, bytes 'a' CR LF with nlen
	 * 2 give "a\n" after three bytes are read.
	 */
	public String loadAnnotationString(SigInputStream fin, int nlen)
	{
		String result = "";
		int i;
		for(i=0;i<nlen;++i)
		{
			int ch = fin.readBinaryByte();
			if((compressionMode == 0) && (ch == '\r'))
			{
				int next = fin.readBinaryByte();
				if(next != '\n')
				{
					++i;
					result += (char)ch;
				}
				ch = next;
			}
			// The mask keeps the char in 0..255, whatever sign readBinaryByte returns.
			result += (char)(ch & 0xFF);
		}
		return result;
	}

	public void loadSigInfo(SigInputStream fin,
		SigDataType signatureData,
		SigDrawParameters paramsA, 
		SigDrawParameters paramsB)
	{
		int nlen;

		// Set up default parameters.
		signatureData.setAnnotation("");
		signatureData.setTimeStamp("");
		
		// Where no info block is present, the data ends or a data block's tag follows. The time
		// stamp and annotation then keep the empty values set above, and the tag is left unread.
		fin.mark(256);
		int tag = fin.readBinaryShort();
		fin.reset();
		// nlen is read only when the peek did not find the tag. A -1 from readBinaryUnsignedByte
		// is taken as the end of the data.
		if(tag == TopazDataTag || (nlen = fin.readBinaryUnsignedByte()) == -1)
		{
			return;
		}
		signatureData.setTimeStamp(loadAnnotationString(fin, nlen));

		// After the time stamp text come four shorts (x, y, size, flag) for paramsA, then the same
		// four for paramsB. The annotation block below has the same shape, and this order must
		// match SigWriter.saveSigInfo.
		int x = fin.readBinaryShort();
		int y = fin.readBinaryShort();
		int size = fin.readBinaryShort();
		boolean printTimeStamp = (fin.readBinaryShort() != 0) ? true : false;
		paramsA.setTimeStampX(x);
		paramsA.setTimeStampY(y);
		paramsA.setTimeStampSize(size);
		paramsA.setTimeStamp(printTimeStamp);
		x = fin.readBinaryShort();
		y = fin.readBinaryShort();
		size = fin.readBinaryShort();
		printTimeStamp = (fin.readBinaryShort() != 0) ? true : false;
		paramsB.setTimeStampX(x);
		paramsB.setTimeStampY(y);
		paramsB.setTimeStampSize(size);
		paramsB.setTimeStamp(printTimeStamp);

		// Load the annotation
		nlen = fin.readBinaryUnsignedByte();
		signatureData.setAnnotation(loadAnnotationString(fin, nlen));

		x = fin.readBinaryShort();
		y = fin.readBinaryShort();
		size = fin.readBinaryShort();
		boolean printAnnotation = (fin.readBinaryShort() != 0) ? true : false;
		paramsA.setAnnotationX(x);
		paramsA.setAnnotationY(y);
		paramsA.setAnnotationSize(size);
		paramsA.setAnnotation(printAnnotation);
		x = fin.readBinaryShort();
		y = fin.readBinaryShort();
		size = fin.readBinaryShort();
		printAnnotation = (fin.readBinaryShort() != 0) ? true : false;
		paramsB.setAnnotationX(x);
		paramsB.setAnnotationY(y);
		paramsB.setAnnotationSize(size);
		paramsB.setAnnotation(printAnnotation);
	}

	/**
	 * Decodes the binary layout: a stroke count, then for each stroke a point count, an absolute
	 * first point, and one signed dx,dy byte pair for each further point, added to the previous
	 * position. Coordinates are clamped at zero after every step, so x 3 followed by dx -5 gives
	 * 0, not -2. Pressure and time start at zero and are filled in later by the trailing blocks.
	 */
	public void readSigCompressed(byte[] data, SigDataType signatureData,
		SigDrawParameters paramsA, 
		SigDrawParameters paramsB)
	{
		int i, x, y;
		int dx, dy;
		SigInputStream fin = new SigInputStream(data);
		SigInfo sig = new SigInfo();
		int numStrokes = 0;

		signatureData.clearSig();

		numStrokes = fin.readBinaryShort();
		// A count above this limit leaves the signature cleared and returns without reading the
		// info block, so both parameter sets keep their earlier values.
		if(numStrokes > 12288)
		{
			return;
		}

		for(i=0;i<numStrokes;++i)
		{
			signatureData.addNewStroke();

			int numPoints = fin.readBinaryShort();
			// A point count larger than the whole buffer cannot be backed by data. The signature
			// is cleared, which also drops strokes already added.
			if(numPoints > data.length)
			{
				signatureData.clearSig();
				return;
			}

			x = fin.readBinaryShort();
			y = fin.readBinaryShort();

			if(x < 0)
			{
				x = 0;
			}
			if(y < 0)
			{
				y = 0;
			}
			signatureData.addNewPoint(x, y, 0);

			int j;
			for(j=1;j<numPoints;++j)
			{
				dx = fin.readBinaryByte();
				dy = fin.readBinaryByte();
				x += dx;
				y += dy;
				if(x < 0)
				{
					x = 0;
				}
				if(y < 0)
				{
					y = 0;
				}
				signatureData.addNewPoint(x, y, 0);
			}
		}
		loadSigInfo(fin, signatureData, paramsA, paramsB);
		loadPressureDataFromFile(fin, signatureData);
		loadTimeDataFromFile(fin, signatureData);

		signatureData.getSigData(sig);
		// With no points this sets -1.
		signatureData.setLastPointDrawn(sig.numPoints-1); // Draw the whole thing.
	}

	/**
	 * Decodes the ASCII layout written by SigWriter.writeSigUncompressed: the total point count,
	 * the stroke count, every x y pair, then each stroke's starting point index.
	 */
	public void readSigUncompressed(byte[] data, SigDataType signatureData,
       SigDrawParameters paramsA, 
		 SigDrawParameters paramsB)
	{
		int i, n, x, y;
		int numPoints;
		int numStrokes;
		SigInputStream sis = new SigInputStream(data);

		SigInfo sig = new SigInfo();

		signatureData.clearSig();

		// A buffer shorter than two bytes, or whose second byte is zero, counts as no signature.
		// The info block is not read, and both parameter sets stay unchanged.
		if(data.length < 2 || data[1] == 0)
		{
			return;
		}

		numPoints = sis.readAsciiInt();
		numStrokes = sis.readAsciiInt();

		// Every point and every stroke index takes at least one byte in the file.
		if(numPoints > data.length || numStrokes > data.length)
		{
			return;
		}

		for(i=0;i<numPoints;++i)
		{
			x = sis.readAsciiInt();
			y = sis.readAsciiInt();
			signatureData.addNewPoint(x, y, 0);
		}

		for(i=0;i<numStrokes;++i)
		{
			n = sis.readAsciiInt();
			signatureData.addNewStrokeByIndex(n);
		}

		// One short is read and its value dropped before the info block is parsed.
		n = sis.readBinaryShort();

		loadSigInfo(sis, signatureData, paramsA, paramsB);
		loadPressureDataFromFile(sis, signatureData);
		loadTimeDataFromFile(sis, signatureData);
		signatureData.getSigData(sig);
		signatureData.setLastPointDrawn(sig.numPoints-1); // Draw the whole thing.
	}

	/**
	 * Looks for TopazDataTag followed by TopazPressureTag. If either short differs, the stream
	 * goes back to the mark, so the time loader can test the same bytes. When the block is
	 * present, one int is read for each loaded point, in point order.
	 */
	public void loadPressureDataFromFile(SigInputStream fin, SigDataType signatureData)
	{
		int i;
		long pressure;
		SigDataPoint dp;

		fin.mark(256);

		// Because this resets on a mismatch, a time block is still found when no pressure block
		// comes before it.
		if(fin.readBinaryShort() != TopazDataTag)
		{
			fin.reset();
			return;
		}
		
		if(fin.readBinaryShort() != TopazPressureTag)
		{
			fin.reset();
			return;
		}
		
		for(i=0;i<signatureData.points.size();++i)
		{
			pressure = fin.readBinaryInt();
			dp = (SigDataPoint)signatureData.points.get(i);
			dp.p = pressure;
			signatureData.points.setElementAt(dp, i);
		}
	}

	/**
	 * Uses the same peek and reset steps as the pressure loader, but tests TopazTimeTag and stores
	 * each value in the point's t.
	 */
	public void loadTimeDataFromFile(SigInputStream fin, SigDataType signatureData)
	{
		int i;
		long time;
		SigDataPoint dp;

		fin.mark(256);

		if(fin.readBinaryShort() != TopazDataTag)
		{
			fin.reset();
			return;
		}
		
		if(fin.readBinaryShort() != TopazTimeTag)
		{
			fin.reset();
			return;
		}
		
		for(i=0;i<signatureData.points.size();++i)
		{
			time = fin.readBinaryInt();
			dp = (SigDataPoint)signatureData.points.get(i);
			dp.t = time;
			signatureData.points.setElementAt(dp, i);
		}
	}
}
