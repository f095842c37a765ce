package com.calretec.sigplus.microutil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Class that writes binary data to an output stream.
 */
public class SigOutputStream extends ByteArrayOutputStream {
  /**
   * Write integer as ASCII text.
   */
  public void writeAsciiInt(int ivalue)
  {
    String s = new String();
    s += ivalue;

    for( int i = 0; i < s.length(); i++ )
	write(s.charAt(i));
  }
  
  /**
   * Write the low 16 bits of an integer in little-endian binary format.
   */
  public void writeBinaryShort(int val)
  {
    // Low byte first; values outside 0..65535 keep only their low 16 bits.
    write(val & 0xFF);
    write(val >> 8 & 0xFF);
  }
  
  /**
   * Write byte.
   */
  public void writeBinaryByte(int val)
  {
    // ByteArrayOutputStream.write keeps only the low 8 bits, so negative deltas are written in
    // two's complement.
    write(val);
  }
  
  /**
   * Write byte array.
   */
  public void writeBinaryByteArray(byte array[])
  {
    try
    {
      write(array);
    }
    catch(IOException e) {}
  }
  
  /**
   * Write integer in little-endian binary format.
   */
  public void writeBinaryInt(int val)
  {
    write(val & 0xFF);
    write(val >> 8 & 0xFF);
    write(val >> 16 & 0xFF);
    // Unsigned shift takes the top byte without sign extension.
    write(val >>> 24);
  }
}
