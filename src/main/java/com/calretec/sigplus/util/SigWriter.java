/*
 * Serializes a SigDataType and two SigDrawParameters sets into the layouts SigReader parses, then
 * passes the bytes through SigCrypt.encryptBuffer. compressionMode zero gives ASCII text with
 * every point. Any other value gives a binary layout that keeps only some points per stroke,
 * stores each step as a byte delta, and uses the mode value as the sampling stride. Either layout
 * is followed by the optional info block and the optional pressure and time blocks, in the order
 * SigReader expects. Pressure and time for the kept points are collected into arrays during the
 * point pass and written at the end.
 */
package com.calretec.sigplus.util;

import java.io.FileOutputStream;
import java.io.IOException;

public class SigWriter
{
	static final int TopazDataTag = 0xffff;
	static final int TopazPressureTag = 0;
	static final int TopazTimeTag = 1;

	static final int SP = 32;
	static final int CR = 13;
	static final int LF = 10;

	/**
	 * Zero means ASCII output; otherwise the value is also the stride between kept interior points
	 * in the binary output.
	 */
	private int compressionMode = 0;
	private SigCrypt cryptor;

	public boolean writeSigToFile(String filename, SigDataType signatureData,
	   SigDrawParameters paramsA, 
		SigDrawParameters paramsB)
	{
		// The bytes are built and encrypted before the file is opened. An IOException while
		// opening or writing gives false.
		byte[] data = writeSigToByteArray(signatureData, paramsA, paramsB);
		try(FileOutputStream fout = new FileOutputStream(filename))
		{
			fout.write(data);
			return true;
		}
		catch(IOException ex)
		{
			return false;
		}
	}

	public byte[] writeSigToByteArray(SigDataType signatureData,
	   SigDrawParameters paramsA, 
		SigDrawParameters paramsB)
	{
		byte []data;
		if(compressionMode == 0)
		{
			data = writeSigUncompressed(signatureData, paramsA, paramsB);
		}
		else
		{
			data = writeSigCompressed(signatureData, paramsA, paramsB);
		}
		return cryptor.encryptBuffer(data);
	}

	private void writeSpace(SigOutputStream sos)
	{
		sos.writeBinaryByte(SP);
	}

	private void writeCrLf(SigOutputStream sos)
	{
		sos.writeBinaryByte(CR);
		sos.writeBinaryByte(LF);
	}

	public SigWriter(int type, SigCrypt cryptor)
	{
		compressionMode = type;
		this.cryptor = cryptor;
	}

	public void saveSigInfo(SigOutputStream fout,
		SigDataType signatureData,
		SigDrawParameters paramsA,
		SigDrawParameters paramsB)
	{
		String str;
		int i, nlen;
		
		// When this flag is false nothing is written here, and SigReader falls back to an empty
		// time stamp and annotation.
		if(!signatureData.getSaveSigInfo())
		{
			return;
		}

		// Save the time stamp.
		str = signatureData.getTimeStamp();
		nlen = str.length();
		// The length takes one byte and each char is written as one byte; SigReader reads the
		// length back with readBinaryUnsignedByte.
		fout.writeBinaryByte(nlen);
		for(i=0;i<nlen;++i)
		{
			fout.writeBinaryByte(str.charAt(i));
		}
		// The field order (x, y, size, then 1 or 0 for the flag, for A and then for B) matches
		// loadSigInfo.
		fout.writeBinaryShort(paramsA.getTimeStampX());
		fout.writeBinaryShort(paramsA.getTimeStampY());
		fout.writeBinaryShort(paramsA.getTimeStampSize());
		if(paramsA.getTimeStamp())
		{
			fout.writeBinaryShort(1);
		}
		else
		{
			fout.writeBinaryShort(0);
		}

		fout.writeBinaryShort(paramsB.getTimeStampX());
		fout.writeBinaryShort(paramsB.getTimeStampY());
		fout.writeBinaryShort(paramsB.getTimeStampSize());
		if(paramsB.getTimeStamp())
		{
			fout.writeBinaryShort(1);
		}
		else
		{
			fout.writeBinaryShort(0);
		}

		// Write the annotation
		str = signatureData.getAnnotation();
		nlen = str.length();
		fout.writeBinaryByte(nlen);
		for(i=0;i<nlen;++i)
		{
			fout.writeBinaryByte(str.charAt(i));
		}
		fout.writeBinaryShort(paramsA.getAnnotationX());
		fout.writeBinaryShort(paramsA.getAnnotationY());
		fout.writeBinaryShort(paramsA.getAnnotationSize());
		if(paramsA.getAnnotation())
		{
			fout.writeBinaryShort(1);
		}
		else
		{
			fout.writeBinaryShort(0);
		}
		fout.writeBinaryShort(paramsB.getAnnotationX());
		fout.writeBinaryShort(paramsB.getAnnotationY());
		fout.writeBinaryShort(paramsB.getAnnotationSize());
		if(paramsB.getAnnotation())
		{
			fout.writeBinaryShort(1);
		}
		else
		{
			fout.writeBinaryShort(0);
		}
	}

	public byte[] writeSigCompressed(SigDataType signatureData, 
	   SigDrawParameters paramsA,
		SigDrawParameters paramsB
		)
	{
		int i, j;
		int strokeStart = 0; // index of the first point of the current stroke
		SigInfo sig = new SigInfo();
		SigDataPoint dp, ndp;
		int pointCount; // runs independently of j to know exactly how many points we wrote.
		int dx, dy, numPoints;
		int compressAmt = compressionMode;

		SigOutputStream fout = new SigOutputStream();

		signatureData.getSigData(sig);
		// These are indexed by pointCount, and at most one entry is stored for each input point.
		long[] p = new long[sig.getNumPoints()+1];
		long[] t = new long[sig.getNumPoints()+1];
		
		// Write the number of strokes
		fout.writeBinaryShort(sig.numStrokes);
		pointCount = 0;

		for(i=0;i<sig.numStrokes;++i)
		{
			numPoints = sig.getNumPointsInStroke(i);

			// This count covers the first point, every compressAmt-th interior point and the last
			// point. For example, 10 points with compressAmt 3 give (8/3)+2 = 4: offsets 0, 3, 6
			// and 9. A single-point stroke has only its first point.
			fout.writeBinaryShort(numPoints == 1 ? 1 : ((numPoints-2) / compressAmt)+2);

			// strokeStart indexes the flat pointData list, where each stroke's points follow those
			// of the stroke before it.
			dp = (SigDataPoint)sig.pointData.get(strokeStart);
			fout.writeBinaryShort(dp.x);
			fout.writeBinaryShort(dp.y);
			p[pointCount] = dp.p;
			t[pointCount] = dp.t;
			++pointCount;
		
			// Visits interior points only, at offsets 1 to numPoints-2. Points at multiples of
			// compressAmt are kept, with deltas taken from the previously kept point so the
			// reader's running sum rebuilds them. For example, 10 points with stride 3 keep
			// offsets 3 and 6 here.
			for(j=strokeStart+1;j<strokeStart+numPoints-1;++j)
			{
				if(((j-strokeStart) % compressAmt) == 0)
				{
					ndp = (SigDataPoint)sig.pointData.get(j);
					dx = ndp.x - dp.x;
					dy = ndp.y - dp.y;
					// Each delta is written as a single byte, which the reader gets back with
					// readBinaryByte and adds to the running position.
					fout.writeBinaryByte(dx); 
					fout.writeBinaryByte(dy);
					p[pointCount] = ndp.p;
					t[pointCount] = ndp.t;
					++pointCount;
					dp = ndp;
				}
			}
			// After the loop j equals strokeStart+numPoints-1, the stroke's last point, so every
			// multi-point stroke ends on its true last point.
			if(numPoints > 1)
			{
				ndp = (SigDataPoint)sig.pointData.get(j);
				dx = ndp.x - dp.x;
				dy = ndp.y - dp.y;
				fout.writeBinaryByte(dx); 
				fout.writeBinaryByte(dy);
				p[pointCount] = ndp.p;
				t[pointCount] = ndp.t;
				++pointCount;
			}
			strokeStart += numPoints;
		}
		saveSigInfo(fout, signatureData, paramsA, paramsB);

		// All the point data is stored at the end of the file.
		savePressureDataToFile(fout, signatureData, p, pointCount);
		saveTimeDataToFile(fout, signatureData, t, pointCount);

		return fout.toByteArray();
	}

	public byte[] writeSigUncompressed(SigDataType signatureData,
	   SigDrawParameters paramsA, 
		SigDrawParameters paramsB)
	{
		int i;
		SigInfo sig = new SigInfo();
		SigDataPoint dp;
		int pointCount = 0;

		SigOutputStream fout = new SigOutputStream();

		signatureData.getSigData(sig);
		long[] p = new long[sig.getNumPoints()];
		long[] t = new long[sig.getNumPoints()];

		fout.writeAsciiInt(sig.numPoints); // Will be the total number of points
		writeCrLf(fout);
		fout.writeAsciiInt(sig.numStrokes);
		writeCrLf(fout);
		// Each point is written as x, a space, y, CR LF; its pressure and time are set aside for
		// the trailing blocks.
		for(i=0;i<sig.getNumPoints();++i)
		{
			dp = (SigDataPoint)sig.pointData.get(i);
			fout.writeAsciiInt(dp.x);
			writeSpace(fout);
			fout.writeAsciiInt(dp.y);
			writeCrLf(fout);
			p[pointCount] = dp.p;
			t[pointCount] = dp.t;
			++pointCount;
		}

		for(i=0;i<sig.numStrokes;++i)
		{
			// Stroke entries are point indices, which SigReader passes to addNewStrokeByIndex.
			fout.writeAsciiInt(((Integer)sig.strokeData.get(i)).intValue());
			writeCrLf(fout);
		}

		// Save the time stamp and annotation.
		saveSigInfo(fout, signatureData, paramsA, paramsB);

		// All the point data is stored at the end of the file.
		savePressureDataToFile(fout, signatureData, p, pointCount);
		saveTimeDataToFile(fout, signatureData, t, pointCount);

		return fout.toByteArray();
	}

	public void savePressureDataToFile(SigOutputStream fout, 
		SigDataType signatureData, long[] p, int pointCount)
	{
		int i;

		// When this flag is false nothing is written, so the reader's peek for the data tag fails
		// and it resets.
		if(!signatureData.savePressureData)
		{
			return;
		}

		// SigReader checks for the data tag before each optional block.
		fout.writeBinaryShort(TopazDataTag);
		fout.writeBinaryShort(TopazPressureTag);
		for(i=0;i<pointCount;++i)
		{
			// Each value is narrowed to an int and read back by the reader's readBinaryInt; the
			// cast drops the upper 32 bits of the long.
			fout.writeBinaryInt((int) p[i]);
		}
	}

	public void saveTimeDataToFile(SigOutputStream fout,
		SigDataType signatureData, long[] t, int pointCount)
	{
		int i;

		// When this flag is false the time block is left out, and readers leave every point's t
		// unchanged.
		if(!signatureData.saveTimeData)
		{
			return;
		}

		fout.writeBinaryShort(TopazDataTag);
		fout.writeBinaryShort(TopazTimeTag);
		for(i=0;i<pointCount;++i)
		{
			fout.writeBinaryInt((int) t[i]);
		}
	}
}
