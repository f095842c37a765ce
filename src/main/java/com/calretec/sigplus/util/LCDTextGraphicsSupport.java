package com.calretec.sigplus.util;

import java.io.FileInputStream;
import java.io.IOException;

public class LCDTextGraphicsSupport {
	
	TabletInterface tab;
	public LCDTextGraphicsSupport( TabletInterface tab ){
		this.tab = tab;
	}
	
	/**
	 * Displays a bitmap with one byte per pixel on the LCD using a
	 * relative location on the screen. Every non-zero byte sets a pixel.
	 * Modes 0 and 1 send no pixel data.
	 * @param window The window to render to.
	 * @param mode The graphical window mode.
	 * @param xPos The x coordinate of the graphic (relative to window).
	 * @param yPos The y coordinate of the graphic (relative to window).
	 * @param xSize The width of the image.
	 * @param ySize The height of the image.
	 * @param data The pixel bytes, row by row.
	 * @return true if successful.
	 */
	public boolean lcdWriteImage(int window, int mode, int xPos, int yPos, int xSize, int ySize, byte[] data)
	{
		LCDGraphicBitmapType lgb = new LCDGraphicBitmapType();
		boolean status;
		
		if(mode == 0 || mode == 1)
		{
			lgb.init(xPos, yPos, xSize, ySize);
			lgb.bufferSize = 0;
		}
		else
		{
			// presume that size is equal to the width times the height of the image, 1 byte per pixel
			if (data != null) {
				lgb.init(xPos, yPos, xSize, ySize);
				for ( int x = 0 ; x < xSize ; x ++){
					for ( int y = 0 ; y < ySize ; y ++){
						// data is row-major with xSize bytes per row and must hold at least xSize
						// * ySize bytes. Only non-zero bytes set pixels, and they are drawn black
						// in the 1-bit bitmap.
						int c = x + y * xSize;
						if( data[c] != 0 ){
							lgb.setPixel(x,y);
						}
					}
				}
			} else {
				xSize = 16; // 16x16 filled block
				yPos = 0; // Offset into the pixel display
				ySize = 16; // Height in lines
				lgb.init(0, 0, xSize, ySize);
				for (int l = 0; l < lgb.bufferSize; l++)
					lgb.buffer[l] = (byte) 0xFF;
			}
		}
		
		status = tab.tabletStatus;
		if( !status ){
			tab.openTablet();
		}
		
		// This send passes no depth, unlike the BufferedImage variants.
		boolean returnValue = tab.lcdSendGraphic(window,mode,lgb.xPosNew,yPos,lgb.xSizeNew, ySize,lgb.buffer,lgb.bufferSize);
		try {
			// Waits 100 ms between the send and lcdTabletSetup; an interrupt ends the wait early
			// and is discarded.
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		tab.lcdTabletSetup();
		if( !status ){
			tab.closeTablet();
		}
		return returnValue;
	}
	
	/**
	 * Reads an image file and displays it on the LCD using a
	 * relative location on the screen. The file holds the width and
	 * height as binary shorts followed by one byte per pixel.
	 * @param window The window to render to.
	 * @param mode The graphical window mode.
	 * @param xPos The x coordinate of the graphic (relative to window).
	 * @param yPos The y coordinate of the graphic (relative to window).
	 * @param filename File name of the image to display.
	 * @return false if the file could not be read, otherwise the result of lcdWriteImage.
	 */
	public boolean lcdWriteImageFile(int window, int mode, int xPos, int yPos, String filename){
		byte[] dat;
		try (FileInputStream fin = new FileInputStream(filename)) {
			// The whole file is expected in dat; the check below rejects it if fewer pixel bytes
			// arrived than the header declares.
			dat = new byte[fin.available()];
			fin.read(dat);
		} catch (IOException e) {
			return false;
		}
		SigInputStream bs = new SigInputStream(dat);
		int cx = bs.readBinaryShort();
		int cy = bs.readBinaryShort();
		// Four header bytes come before the pixels. The product is taken as long so large sizes
		// cannot wrap; for example, 100 by 50 needs at least 5004 bytes.
		if (cx < 0 || cy < 0 || (long) cx * cy > dat.length - 4) {
			return false;
		}
		int size = cx*cy;
		byte[] image = new byte[size];
		for( int c = 0 ; c < size ; c ++){
			image[c] = (byte)bs.readBinaryByte();
		}
		
		return lcdWriteImage(window,mode,xPos,yPos,cx,cy,image);
	}
	
	/**
	 * Renders a string with a character map and then displays it on the LCD using a
	 * relative location on the screen.
	 * @param window The window to render to.
	 * @param mode The graphical window mode.
	 * @param xPos The x coordinate of the graphic (relative to window).
	 * @param yPos The y coordinate of the graphic (relative to window).
	 * @param text String to display.
	 * @param map Character map to use in the display
	 */
	public boolean lcdWriteString(int window, int mode, int xPos, int yPos, String text, CharacterMap map) {
		int size = 0, maxYSize = 0;
		// Uses the platform default charset, and each byte, read unsigned, is one character code
		// for the map.
		byte[] textBytes = text.getBytes();
		for (int q = 0; q < textBytes.length; q++) {
			BitmapCharacter c = map.lookupCharacter((short) (textBytes[q] & 0xff));
			size += c.getXSize();
			if (c.getYSize() > maxYSize)
				maxYSize = c.getYSize();
		}

		// Characters sit side by side, so the strip is as wide as their widths added up and as
		// high as the tallest. For example, widths 5, 6, 5 and heights 7, 8, 7 give a 16 by 8
		// buffer.
		int stride = size;
		size = size * maxYSize;

		byte[] buf = new byte[size];

		int startOff = 0;
		for (int p = 0; p < textBytes.length; p++) {
			BitmapCharacter c = map.lookupCharacter((short) (textBytes[p] & 0xff));
			// each scan line of the character holds 8 pixels per byte
			int[] pmap;
			pmap = c.pixelMap;
			byte[] cdata = c.data;
			for (int x = 0; x < c.getXSize(); x++) {
				int mask = x % 8;
				int ix = x / 8;
				int ypos = 0;
				int yc = 0;
				// Rows below a shorter character's height stay 0 from the array's initial value.
				for (int y = 0; y < c.getYSize(); y++) {
					// The character's scan lines are lineSize bytes apart, and pmap[mask] picks
					// column x's bit within byte ix.
					if ((pmap[mask] & cdata[ix + ypos]) != 0)
						buf[yc + startOff + x] = 1;
					else
						buf[yc + startOff + x] = 0;
					yc += stride;
					ypos += c.lineSize;
				}
			}
			startOff += c.getXSize();
		}
		return lcdWriteImage(window, mode, xPos, yPos, stride, maxYSize, buf);
	}
	
	/**
	 * Compression is not supported; always returns 0.
	 * @param compressionMode Compression Mode
	 * @param pImage The bitmap to compress
	 * @param xPos Starting X position
	 * @param yPos Starting Y position
	 * @return Always 0.
	 */
	public byte lcdCompressGraphics(boolean copy,int compressionMode, byte[] pImage, int xPos, int yPos)
	{
		return 0;
	}
}
