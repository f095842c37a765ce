/*
 * Renders a signature's stored strokes, either onto an AWT Graphics through a SigGraphics wrapper
 * or as a PDF content-stream string. Both paths pick a rotation angle, a translation and a scale
 * from the draw parameters and the tablet's logical size, or hand scaling to applyJustifyMode and
 * applyJustify to fit the signature's bounding box, then draw a line between each pair of
 * consecutive points in a stroke using the xd/yd coordinates. paint draws incrementally: it starts
 * from the signature's last-drawn index and, once done, records the newest index back into the
 * signature. The sigData snapshot and the drawZoom factor are shared state carried between calls.
 */
package com.calretec.sigplus.util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

//
// View class for drawing signature
//

public class SigDrawType extends Canvas {

	private static final double Pi = 3.14159;
	/**
	 * Degrees are converted with this rounded Pi, so a 90 degree rotation gives 1.570795 rather
	 * than the exact value.
	 */
	private static final double RadPerDegree = (Pi / 180.0);

	private SigDataType sig;
	private TabletParameters tabParams;
	/**
	 * Filled by getSigData: it holds references to the signature's own point and stroke Vectors,
	 * but the counts are those at the time of the last fill (the constructor or paint).
	 */
	private SigInfo sigData;

	/**
	 * Only the low four bits of drawJustifyMode (JustifyMask) are compared against these values.
	 */
	private static final int NoJustify = 0;
	private static final int AutoJustify = 1;
	private static final int JustifyUpperLeft = 2;
	private static final int JustifyUpperRight = 3;
	private static final int JustifyLowerRight = 4;
	private static final int JustifyLowerLeft = 5;
	private static final int JustifyScale = 6;

	private static final int JustifyMask = 0x000f;
	/**
	 * Setting this bit makes paint justify even when its mode argument is 1.
	 */
	private static final int JustifyOverride = 0x0010;

	/**
	 * Set only by applyJustify to the last justify scale, and 1.0 until then; drawSig divides the
	 * pen width by it.
	 */
	private float drawZoom;

 	public SigDrawType(SigDataType s, TabletParameters t) {
		super();
		sig = s;
		tabParams = t;
		sigData = new SigInfo();
		drawZoom = 1.0f;

		// Sync sig paint function with current signature
		sig.getSigData(sigData);
		// Marking the last existing point as drawn makes the first paint take its full-redraw
		// branch, because startPoint then equals numPoints - 1; an empty signature gives -1, which
		// matches as well.
		if(sigData.numPoints != 0) {
			sig.setLastPointDrawn(sigData.numPoints - 1);
		} else {
			sig.setLastPointDrawn(-1);
		}
		return;
  	}

	public void update(Graphics g, SigDrawParameters p, int mode) {
		if (sig == null) {
			super.update(g);
			return;
		}
		paint(g, p, mode);
  }

	public void paint(Graphics g, SigDrawParameters p, int mode) {
		int xt, yt;
		double sx, sy;
		double theta;

		SigGraphics g2D = new SigGraphics(g);
		if (sig == null) {
			return;
		}

 		// startPoint is the signature's lastPointDrawn, and this call also refreshes the sigData
 		// counts.
 		int startPoint = sig.getSigData(sigData);

		// Apply pen color
		g.setColor(p.drawColor);

     // Clear background when drawing from the start
     if(mode == 0 || startPoint == (sigData.numPoints - 1)) {
      // Erase rectangle unless transparent mode is set
      if (!p.drawTransparentMode) {
        // Background and extras are drawn only on a full redraw, either mode 0 or startPoint equal
        // to the last index; incremental paints draw over what is already there.
        g.setColor(Color.white);
        g.fillRect(0, 0, p.drawXSize, p.drawYSize);
        g.setColor(p.drawColor);
      }
      // Draw extras
      g2D.drawTimeStamp(sig, p);
      g2D.drawAnnotation(sig, p);
    }

		// Apply rotation parameter
		switch(p.drawRotation) {
			// A 90 or 270 degree rotation swaps the axes, so the drawing width is divided by the
			// tablet's logical Y size: for example, 400 / 2000 gives sx 0.2.
			case 90:
				theta = degreesToRad(90.0);
				xt = tabParams.tabletLogicalYSize;
				yt = 0;
				sx = (double)p.drawXSize / (double)tabParams.tabletLogicalYSize;
				sy = (double)p.drawYSize / (double)tabParams.tabletLogicalXSize;
				break;
			case 180:
				theta = degreesToRad(180.0);
				xt = tabParams.tabletLogicalXSize;
				yt = tabParams.tabletLogicalYSize;
				sx = (double)p.drawXSize / (double)tabParams.tabletLogicalXSize;
				sy = (double)p.drawYSize / (double)tabParams.tabletLogicalYSize;
				break;
			case 270:
				theta = degreesToRad(270.0);
				xt = 0;
				yt = tabParams.tabletLogicalXSize;
				sx = (double)p.drawXSize / (double)tabParams.tabletLogicalYSize;
				sy = (double)p.drawYSize / (double)tabParams.tabletLogicalXSize;
				break;
			default:
				theta = degreesToRad(0.0);
				xt = 0;
				yt = 0;
				sx = (double)p.drawXSize / (double)tabParams.tabletLogicalXSize;
				sy = (double)p.drawYSize / (double)tabParams.tabletLogicalYSize;
				break;
		}

 		// Apply justification parameter
		if ((mode == 1 || p.drawJustifyMode == NoJustify) &&
        (p.drawJustifyMode & JustifyOverride) == 0) {
    // We must scale screen to image size
    g2D.scale(sx, sy);
		} else {
			// Plain scaling is used for mode 1 or no justification unless the override bit is set;
			// every other case fits the signature's bounding box.
			applyJustifyMode(g2D, p);
		}

    // Commit translate and rotate
    g2D.translate(xt, yt);
    // The scale, translate and rotate calls come in this same order in getPdfString, so both
    // outputs get the same placement.
    g2D.rotate(theta);

    // Draw sig
    drawSig(g2D, p, startPoint);

  }


	void drawSig(SigGraphics g2D, SigDrawParameters p, int startPoint) {
		int i, j;
		int numStrokes;

		if (g2D == null) {
		  System.out.println("g2D null");
			return;
		}

		// Apply pen width parameter
    // Divide penWidth by the global zoom factor, to make sure that
    // no matter how much it's enlarged, width is kept constant
		g2D.setPenWidth(p.drawPenWidth / drawZoom);

  	// A signature never fetched through getSigData would leave these Vectors null.
  	if ((sigData.strokeData == null) || (sigData.pointData == null) ) {
      return;
    }

		numStrokes = sigData.numStrokes;
		if (numStrokes == 0) {
      return;
    }

 		// strokeData holds the index of each stroke's first point; a stroke's length is the gap to
 		// the next start, and the last stroke runs to numPoints.
 		int strokeStarts[] = new int[numStrokes];
		int strokeLengths[] = new int[numStrokes];

		// Compute length of each stroke

		for(i = 0; i < numStrokes; i++) {
			strokeStarts[i] = ((Integer) sigData.strokeData.elementAt(i)).intValue();
    }

    for(i = 0; i < numStrokes - 1; i++) {
			strokeLengths[i] = strokeStarts[i + 1] - strokeStarts[i];
    }
		strokeLengths[i] = sigData.numPoints - strokeStarts[i];

    int startStroke, startStrokePoint;
    // Incremental example: with stroke starts [0, 5] and startPoint 7, getStrokeForPoint returns 1
    // and drawing resumes at offset 2 of stroke 1, so the segment from point 7 to point 8 is the
    // first one drawn.
    if (startPoint == (sigData.numPoints - 1)) {
      // Draw from first point
      startStroke = 0;
      startStrokePoint = 0;
		} else {
      // Get last point in last drawn signature
  		startStroke = sig.getStrokeForPoint(startPoint);
      if (startPoint <= 0) {
        startStrokePoint = 0;
      } else {
        startStrokePoint = startPoint - strokeStarts[startStroke];
      }
    }

    for (j = startStroke; j < numStrokes; j++) {
      int startPointInStroke = 0;
		  if (j == startStroke) {
        startPointInStroke = startStrokePoint;
        if (startPointInStroke < 0) {
          startPointInStroke = 0;
        }
      }
			// A stroke of n points gives n - 1 segments; a one-point stroke draws nothing.
			for(i = startPointInStroke; i < strokeLengths[j] - 1; i++) {
        SigDataPoint pt1 = (SigDataPoint) sigData.pointData.elementAt(i + strokeStarts[j]);
        SigDataPoint pt2 = (SigDataPoint) sigData.pointData.elementAt(i + strokeStarts[j] + 1);
        g2D.drawLine(pt1.xd, pt1.yd, pt2.xd, pt2.yd);
      }
    }
    // record last point drawn
    sig.setLastPointDrawn(sigData.numPoints - 1);
  }

	double degreesToRad(double degree) {
		return(RadPerDegree * degree);
	}

	void applyJustifyMode(SigGraphics g2D, SigDrawParameters p) {
		double xmin, ymin;
		double xmax, ymax;
		int mode;
		double boxWidth, boxHeight, boxX, boxY;
		double winWidth, winHeight;
		double sx, sy, scale;
		SigInfo sigData = new SigInfo();

   	// The low bits select the mode; unknown mode values fall to the default case and apply no
   	// transform.
   	mode = p.drawJustifyMode & JustifyMask;
		if (mode == NoJustify)
			return;

		sig.getSigData(sigData);
		xmin = xmax = 0;
		ymin = ymax = 0;

		// Find bounds
		if (sigData.numPoints == 0)
			return;

		for (int i = 0; i < sigData.numPoints; i++) {
			SigDataPoint pt = (SigDataPoint) sigData.pointData.elementAt(i);
			if (pt.x > xmax)
				xmax = pt.x;
			if (pt.y > ymax)
				ymax = pt.y;
		}

      // Both minima start at the maxima found above, so the second pass can only lower them.
      xmin = xmax;
      ymin = ymax;

		for (int i = 0; i < sigData.numPoints; i++) {
			SigDataPoint pt = (SigDataPoint) sigData.pointData.elementAt(i);
			if (pt.x < xmin)
				xmin = pt.x;
			if (pt.y < ymin)
				ymin = pt.y;
		}

		boxWidth = xmax - xmin;
		boxHeight = ymax - ymin;

    // All modes except scale are preserving aspect ratio of the signature
		if (boxWidth == 0.0 || boxHeight== 0.0) {
      // A signature that is a single horizontal or vertical line returns here without calling
      // applyJustify, so no scale is applied to g2D.
      return;  // degenerate case
    }

		// Add margins to signature size
    winWidth = boxWidth + 2 * p.drawJustifyX;
    winHeight = boxHeight + 2 * p.drawJustifyY;

    // Example: a 1000x250 box with 50-unit margins gives a 1100x350 window; on a 400x200 drawing,
    // sx is 0.364 and sy is 0.571, and the smaller one keeps the aspect ratio.
    sx = p.drawXSize / winWidth;
    sy = p.drawYSize / winHeight;

    // Find smaller scale to meet both dimension requirements
		if (sx < sy) {
			scale = sx;
		} else {
			scale = sy;
		}

  	// Compute effective window size after scaling
    winWidth = p.drawXSize / scale;
    winHeight = p.drawYSize / scale;

    switch (mode) {
			case AutoJustify:             // justify to center
				// With the numbers above, the effective window is 1100x550, so boxX is xmin - 50
				// and boxY is ymin - 150; from here boxWidth and boxHeight hold right and bottom
				// coordinates, not sizes.
				boxX = xmin - (winWidth - boxWidth) / 2.0;
				boxY = ymin - (winHeight - boxHeight) / 2.0;
				boxWidth = xmax + (winWidth - boxWidth) / 2.0;
				boxHeight = ymax + (winHeight - boxHeight) / 2.0;

        break;

			case JustifyUpperLeft:
				boxX = xmin - p.drawJustifyX;
				boxY = ymin - p.drawJustifyY;
				boxWidth = xmax + p.drawJustifyX;
				boxHeight = ymax + p.drawJustifyY;
				break;

			case JustifyUpperRight:
				boxX = xmin - (winWidth - (boxWidth + p.drawJustifyX));
				boxY = ymin - p.drawJustifyY;
				boxWidth = xmax + p.drawJustifyX;
				boxHeight = ymax + p.drawJustifyY;
				break;

			case JustifyLowerRight:
				boxX = xmin - (winWidth - (boxWidth + p.drawJustifyX));
				boxY = ymin - (winHeight - (boxHeight + p.drawJustifyY));
			 	boxWidth = xmax + p.drawJustifyX;
				boxHeight = ymax + p.drawJustifyY;
				break;

			case JustifyLowerLeft:
				boxX = (xmin - p.drawJustifyX);
				boxY = ymin - (winHeight - (boxHeight + p.drawJustifyY));
				boxWidth = xmax + (winWidth - (boxWidth + p.drawJustifyX));
				boxHeight = ymax + p.drawJustifyY;
				break;

      case JustifyScale:
         // special case
         boxX = xmin;
         boxY = ymin;
         // The window width comes from drawJustifyX and tablet resolution: 2000 * 500 / 1000 gives
         // 1000 units, and a 400-wide drawing then gets scale 0.4 and a 500-unit window height.
         winWidth = (double) p.drawJustifyX * tabParams.tabletResolution / 1000.0;
         winHeight = winWidth * p.drawYSize / p.drawXSize;
         boxWidth = boxX + winWidth;
         boxHeight = boxY + winHeight;
         scale = p.drawXSize / winWidth;
         break;

			default:
				return;
		}

    applyJustify(g2D, p, scale, boxX, boxY, boxWidth, boxHeight);
    return;
  }

	void applyJustify(SigGraphics g2D, SigDrawParameters p, double scale,
      double x1, double y1, double x2, double y2) {

    double xp, yp;

   	// Storing the zoom lets drawSig keep the pen width on screen constant whatever the justify
   	// scale.
   	drawZoom = (float) scale;
    g2D.scale(scale, scale);

 	switch(p.drawRotation) {
			case 90:
				xp = tabParams.tabletLogicalXSize;
				yp = tabParams.tabletLogicalYSize;
				// For rotated output the offset is measured from the far edges (x2/y2) against the
				// logical size, to match the translate and rotate that the caller applies
				// afterwards.
				xp = -(xp - y2);
				yp = -x1;
				break;
			case 180:
				xp = tabParams.tabletLogicalXSize;
				yp = tabParams.tabletLogicalYSize;
				xp = -(xp - x2);
				yp = -(yp - y2);
				break;
			case 270:
				xp = tabParams.tabletLogicalXSize;
				yp = tabParams.tabletLogicalYSize;
				xp = -y1;
				yp = -(yp - x2);
				break;
			default:
			  // Line up top left of image with justified bounding rectangle
				xp = -x1;
				yp = -y1;
				break;
		}
		g2D.translate(xp, yp);
		return;
  	}

	public String getPdfString(SigDrawParameters p) {
		int i, j;
        double sx, sy;
        int xt = 0, yt = 0;
        double theta = 0.0;
       	// The Graphics is null here; the wrapper is used only to build the transform for
       	// transformX/transformY.
       	SigGraphics g2D = new SigGraphics(null);
        SigDrawParameters _p = p.copy();
        String dataBuf = new String();

        // For pdf file, we always use 10 times the resolution of
        // the screen. Sig coordinates must be constructed with
        // an x.y format, for maximum position resolution.
        // Thus we scale the drawing parameters and use the
        // transformX()/transformY() member functions to get the
        // final coordinates.
        _p.drawXSize = _p.drawXSize * 10;
        // Coordinates come out in tenths: drawing at ten times the size and then printing x / 10
        // "." x % 10 turns 1234 into "123.4".
        _p.drawYSize = _p.drawYSize * 10;

   	// Apply rotation parameter
		switch(_p.drawRotation) {
			case 90:
				theta = degreesToRad(90.0);
				xt = tabParams.tabletLogicalYSize;
				yt = 0;
				sx = (double)_p.drawXSize / (double)tabParams.tabletLogicalYSize;
				sy = (double)_p.drawYSize / (double)tabParams.tabletLogicalXSize;
				break;
			case 180:
				theta = degreesToRad(180.0);
				xt = tabParams.tabletLogicalXSize;
				yt = tabParams.tabletLogicalYSize;
				sx = (double)_p.drawXSize / (double)tabParams.tabletLogicalXSize;
				sy = (double)_p.drawYSize / (double)tabParams.tabletLogicalYSize;
				break;
			case 270:
				theta = degreesToRad(270.0);
				xt = 0;
				yt = tabParams.tabletLogicalXSize;
				sx = (double)_p.drawXSize / (double)tabParams.tabletLogicalYSize;
				sy = (double)_p.drawYSize / (double)tabParams.tabletLogicalXSize;
				break;
			default:
				theta = degreesToRad(0.0);
				xt = 0;
				yt = 0;
 				sx = (double)_p.drawXSize / (double)tabParams.tabletLogicalXSize;
				sy = (double)_p.drawYSize / (double)tabParams.tabletLogicalYSize;
				break;
		}

		// Apply justification parameter
		if ( _p.drawJustifyMode == NoJustify) {
      // Scale screen to image size
      g2D.scale(sx, sy);
		} else {
			applyJustifyMode(g2D, _p);
		}


 		// Commit translate and rotate
   	g2D.translate(xt, yt);
    g2D.rotate(theta);

     	// The points are those in sigData from the constructor or the last paint; this method does
     	// not refresh the snapshot itself.
     	if ((sigData.strokeData == null) || (sigData.pointData == null) ) {
      return null;
    }

		int	numStrokes = sigData.numStrokes;
		if (numStrokes == 0) {
      return null;
    }

 		int strokeStarts[] = new int[numStrokes];
		int strokeLengths[] = new int[numStrokes];

		// Compute length of each stroke
		for(i = 0; i < numStrokes; i++) {
			strokeStarts[i] = ((Integer) sigData.strokeData.elementAt(i)).intValue();
    }
    for(i = 0; i < numStrokes - 1; i++) {
			strokeLengths[i] = strokeStarts[i + 1] - strokeStarts[i];
    }
		strokeLengths[i] = sigData.numPoints - strokeStarts[i];


        // Build sig pdf string
        int penWidth = ((int) _p.drawPenWidth) / 2;
        int fpWidth;
        if (_p.drawPenWidth % 2.0f == 1.0f) {
            fpWidth = 5;
        } else {
            fpWidth = 0;
        }
        // The PDF operators q/Q save and restore the graphics state, w sets the line width, 0 g
        // sets black, m starts a stroke, l adds a line and S strokes the path.
        dataBuf = "q ";
        dataBuf = dataBuf + penWidth + "." + fpWidth + " w ";
        dataBuf = dataBuf + "0 g ";
		for (j = 0; j < numStrokes; j++) {
            SigDataPoint lastPt = null;
			for(i = 0; i < strokeLengths[j]; i++) {
              SigDataPoint pt = (SigDataPoint) sigData.pointData.elementAt(i + strokeStarts[j]);
              int x = g2D.transformX(pt.xd, pt.yd);
              int y = g2D.transformY(pt.xd, pt.yd);
              // PDF's origin is bottom-left, so y is flipped against the scaled drawing height.
              y = _p.drawYSize - y;

              if (i == 0) {
                dataBuf = dataBuf + x / 10 + "." + x % 10;
                dataBuf = dataBuf + " ";
                dataBuf = dataBuf + y / 10 + "." + y % 10;
                dataBuf = dataBuf + " m ";
                lastPt = pt;
              } else if (pt != lastPt) {
                dataBuf = dataBuf + x / 10 + "." + x % 10;
                dataBuf = dataBuf + " ";
                dataBuf = dataBuf + y / 10 + "." + y % 10;
                dataBuf = dataBuf + " l ";
                lastPt = pt;
              }
      }
    }
    dataBuf = dataBuf + "S Q";
    return dataBuf;
	}
}
