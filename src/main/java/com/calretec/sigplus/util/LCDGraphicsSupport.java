package com.calretec.sigplus.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class LCDGraphicsSupport {
	TabletInterface tab;
	
	public LCDGraphicsSupport( TabletInterface tab ){
		this.tab = tab;
	}
	
	/**
	 * Renders BufferedImage onto the LCD of the specified window using windowed relative positioning.
	 * Modes 0 and 1 send no pixel data.
	 * 
	 * @param window Specifies which window to render to. 
	 * @param mode The graphical window mode.
	 * @param xPos The x-coordinate relative to the specified window (top left corner is 0,0).
	 * @param yPos The y-coordinate relative to the specified window (top left corner is 0,0).
	 * @param xSize The width of the graphics window (in pixels)
	 * @param ySize The height of the graphics window (in pixels)
	 * @param data The BufferedImage to display.
	 * @return True if successfully written, false otherwise.
	 */
	public boolean lcdWriteImage(int window, int mode, int xPos, int yPos, int xSize, int ySize, BufferedImage data)
	{
		LCDGraphicBitmapType lgb = new LCDGraphicBitmapType();
		
		if(mode == 0 || mode == 1)
		{
			// init still runs so xPosNew and xSizeNew are aligned; the zero bufferSize is what
			// makes modes 0 and 1 send no pixel data.
			lgb.init(xPos, yPos, xSize, ySize);
			lgb.bufferSize = 0;
		}
		else
		{
			if (data != null)
			{
				// A size of 0 means the image's own size. A size larger than the image makes
				// getRGB throw ArrayIndexOutOfBoundsException.
				if(xSize == 0)
					xSize = data.getWidth();
				if(ySize == 0)
					ySize = data.getHeight();
				// This overload always packs at the default 1-bit depth.
				lgb.init(xPos, yPos, xSize, ySize);
				
				for( int x = 0 ; x < xSize ; x ++){
					for( int y = 0 ; y < ySize ; y ++){
						lgb.setPixel(x, y, data.getRGB(x, y) );
					}
				}
			}
			else
			{
				// Without an image, a 16x16 block with every bit set goes to the window origin.
				// yPos is reset here because the send takes it directly rather than from lgb.
				xSize = 16;   // 16x16 filled block
				yPos  = 0;    // Offset into the pixel display
				ySize = 16;   // Height in lines
				lgb.init(0, 0, xSize, ySize);
				for(int l =0; l < lgb.bufferSize; l ++)
					lgb.buffer[l] = (byte)0xFF;
			}
		}
		
		// The tablet is opened only if it was closed, and closed again afterwards, so the caller's
		// open state is kept.
		boolean status = tab.tabletStatus;
		if( !status ){
			tab.openTablet();
		}
		
		// Sends the byte-aligned position and padded width so they match the buffer rows; yPos and
		// ySize pass through unchanged.
		boolean returnValue = tab.lcdSendGraphic(window,mode,lgb.xPosNew,yPos,lgb.xSizeNew, ySize,lgb.buffer,lgb.bufferSize,lgb.pixelDepth);
		// Runs whether or not the send succeeded.
		tab.lcdTabletSetup();
		if( !status ){
			tab.closeTablet();
		}
		return returnValue;
	}
	
	/**
	 * Create a BufferedImage with a font'd String drawn upon it and display it on the 
	 * LCD. */
	public void lcdWriteString(int window, int mode, int xPos, int yPos, String text, Font font)
	{
		// The canvas is the full LCD size, but only the top-left width by height area is sent.
		BufferedImage image = new BufferedImage(tab.params.getTabletLCDXSize(), tab.params.getTabletLCDYSize(), BufferedImage.TYPE_3BYTE_BGR);
		Graphics g = image.getGraphics();
		if( g == null)
			return;
		try{
			g.setFont(font);
			g.setColor(Color.white);
			g.fillRect(0,0,tab.params.getTabletLCDXSize(), tab.params.getTabletLCDYSize());
			g.setColor(Color.black);
			FontMetrics fontMetrics = g.getFontMetrics();
			int height = fontMetrics.getHeight(); 
			int width = fontMetrics.stringWidth(text);
			// The baseline sits descent + 1 above the bottom of the line, so descenders stay
			// inside the rows sent. For example, height 16 and descent 4 put it at y 11.
			g.drawString(text, 0, height-1-fontMetrics.getDescent());
			// Text wider or taller than the LCD is cut at its edges.
			lcdWriteImage(window,mode,xPos,yPos,Math.min(width, image.getWidth()),Math.min(height, image.getHeight()),image);
		}
		finally{
			g.dispose();
		}
	}
	/**
	 * Retrieves the pixel size for the provided String using the specified font.
	 * 
	 * @param text The text to evaluate.
	 * @param font The font to use when sizing the text.
	 * @return A long containing the height in the upper word and the width in the lower word.
	 */
	public long lcdGetStringSize(String text, Font font)
	{
		int height = 0;
		int width = 0;
		BufferedImage image = new BufferedImage(tab.params.getTabletLCDXSize(), tab.params.getTabletLCDYSize(), BufferedImage.TYPE_3BYTE_BGR);
		Graphics g = image.getGraphics();
		if( g != null){
			try{
				g.setFont(font);
				g.setColor(Color.white);
				g.fillRect(0,0,tab.params.getTabletLCDXSize(), tab.params.getTabletLCDYSize());
				g.setColor(Color.black);
				FontMetrics fontMetrics = g.getFontMetrics();
				height = fontMetrics.getHeight(); 
				width = fontMetrics.stringWidth(text);
			}
			finally{
				g.dispose();
			}
		}
		// Example: height 16 and width 100 give 0x00100064. A width above 0xFFFF keeps only its
		// low 16 bits, and the result is 0 when no Graphics was obtained.
		return (( height << 16) & 0xffff0000 | ( width & 0xffff));
	}
	
	/**
	 * Displays a BufferedImage onto the LCD of the 
	 * specified window using windowed relative positioning. Modes 0 and 1 send no pixel data. 
	 * @param window The window to render to. 
	 * @param mode The graphical window mode.
	 * @param xPos The x-coordinate relative to the specified window (top left corner is 0,0).
	 * @param yPos The y-coordinate relative to the specified window (top left corner is 0,0).
	 * @param xSize The width of the graphics window (in pixels)
	 * @param ySize The height of the graphics window (in pixels)
	 * @param data The BufferedImage to display.
	 * @param pixelDepth 0 for 1-bit, 1 for 2-bit, 2 for 4-bit and 3 for 8-bit color.
	 * @return True if successfully written, false otherwise.
	 */
	public boolean lcdWriteImage(int window, int mode, int xPos, int yPos, int xSize, int ySize, BufferedImage data, int pixelDepth)
	{
		LCDGraphicBitmapType lgb = new LCDGraphicBitmapType();
		
		if(mode == 0 || mode == 1)
		{
			lgb.init(xPos, yPos, xSize, ySize);
			lgb.bufferSize = 0;
		}
		else
		{
			if (data != null)
			{
				if(xSize == 0)
					xSize = data.getWidth();
				if(ySize == 0)
					ySize = data.getHeight();
				// Unlike the other overload, the caller's depth sets both the packing and the
				// depth sent.
				lgb.init(xPos, yPos, xSize, ySize, pixelDepth);

				for( int x = 0 ; x < xSize ; x ++){
					for( int y = 0 ; y < ySize ; y ++){
						lgb.setPixel( x, y, data.getRGB(x, y) );
					}
				}
			}
			else
			{
				xSize = 16;   // 16x16 filled block
				yPos  = 0;    // Offset into the pixel display
				ySize = 16;   // Height in lines
				// The filled block uses the current depth of lgb, which is 1-bit on a fresh
				// object, not the pixelDepth argument.
				lgb.init(0, 0, xSize, ySize);
				for(int l =0; l < lgb.bufferSize; l ++){
					lgb.buffer[l] = (byte)0xFF;
				}
			}
		}
		
		boolean status = tab.tabletStatus;
		if( !status ){
			tab.openTablet();
		}
		
		boolean returnValue = tab.lcdSendGraphic(window,mode,lgb.xPosNew,yPos,lgb.xSizeNew, ySize,lgb.buffer,lgb.bufferSize,lgb.pixelDepth);
		tab.lcdTabletSetup();
		if( !status ){
			tab.closeTablet();
		}
		return returnValue;
	}
}
