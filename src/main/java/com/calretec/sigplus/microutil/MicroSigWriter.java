package com.calretec.sigplus.microutil;

/**
 * Class that writes captured signature data in a compressed binary format.
 */
public class MicroSigWriter {
  int compMode;
  static final int LF    = 10;
  static final int CR    = 13;
  static final int SP    = 32;
  public MicroSigWriter(int compressMode) {
    // A ratio of zero or less becomes 1, keeping every point and avoiding division and modulo by
    // zero.
    if (compressMode <= 0) {
      compMode = 1;
    }
    else {
      compMode = compressMode;
    }
  }
  /**
   * Write the signature to the specified compressed format.
   */
  public byte[] writeSigCompressed(MicroSigDataType theSig) {
    SigOutputStream os = new SigOutputStream();
    
    int pointsWritten = 0;
    int strokesWritten = 0;
    int curStrokeSize;
    int lastX;
    int lastY;
    SigDataPoint point;
    int i;
    
    int compRatio = compMode;
    
    int totalStrokes = theSig.strokes.size();
    
    os.writeBinaryShort(totalStrokes); //strokes in signature
    for (strokesWritten=0;strokesWritten < totalStrokes;strokesWritten++) {
      curStrokeSize = theSig.getNumberOfPointsInStroke(strokesWritten);
      // Count of points written for the stroke: first and last are always kept, inner points are
      // thinned, e.g. 12 points at ratio 3 give (10/3)+2 = 5. A stroke of 0 or 1 points keeps them
      // all.
      os.writeBinaryShort(curStrokeSize < 2 ? curStrokeSize : ((curStrokeSize-2)/compRatio)+2);
      if (curStrokeSize == 0) {
        continue;
      }
      //first point in stroke
      point = (SigDataPoint)theSig.points.elementAt(pointsWritten);
      lastX = point.x;
      lastY = point.y;
      os.writeBinaryShort(point.x); //full x resolution
      os.writeBinaryShort(point.y); //full y resolution
      // Runs over the inner points only; afterwards i is the index of the stroke's last point.
      for(i=pointsWritten+1;i<(pointsWritten+curStrokeSize-1);i++) {
        //Only write intermediate point samples, as deltas, at multiples
        //of the compression ratio.
        if(((i-pointsWritten) % compRatio) == 0) {
          point = (SigDataPoint)theSig.points.elementAt(i);
          int deltaX = point.x - lastX;
          int deltaY = point.y - lastY;

          // Deltas are written as one byte each, so only the low 8 bits of each reach the stream.
          os.writeBinaryByte(deltaX);
          os.writeBinaryByte(deltaY);
          //for next delta <ignore degenerate cases>
          lastX = point.x;
          lastY = point.y;
        }
      }
      //last point in stroke
      if (curStrokeSize > 1) {
        point = (SigDataPoint)theSig.points.elementAt(i);
        int deltaX = point.x - lastX;
        int deltaY = point.y - lastY;
        os.writeBinaryByte(deltaX);
        os.writeBinaryByte(deltaY);
      }
      // Strokes are assumed contiguous and in order, so the running count is the next stroke's
      // first point index.
      pointsWritten += curStrokeSize;
    }
      return os.toByteArray();
  }
  /**
   * Write the signature to an array of bytes.
   */
  public byte[] writeSigToByteArray(MicroSigDataType theSig) {
		return this.writeSigCompressed(theSig);

  }
}
