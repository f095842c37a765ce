package com.calretec.sigplus.util;

/////////////////////////////////////////////////////////////
// Graphics image buffer class
// init() takes a position and size and allocates the buffer
// The class will assemble the buffer in end-aligned order
/////////////////////////////////////////////////////////////

class LCDGraphicBitmapType
{
	// instance variables, including the actual buffer that will be sent
	// through the interface to the tablet
	int xPosNew;		// position and size of graphic in window
	int xSizeNew;		// x pos and size will now be end aligned
	/**
	 * Bytes per row after the left edge is rounded down and the right edge up to byte boundaries;
	 * every row of buffer is exactly this long.
	 */
	int bytesWide;
	/**
	 * Pixels between the byte boundary and the requested x; the 1, 2 and 4 bit setters add it to x
	 * before locating a byte.
	 */
	int xOffset;		// offset to x=0 position
	/**
	 * This is the padded width, so the x bounds check accepts columns up to the rounded edge.
	 */
	int realXSize;
	int realYSize;
	
	// pixel depth values
	static final int LCD_1_Bit = 0;
	static final int LCD_2_Bit = 1;
	static final int LCD_4_Bit = 2;
	static final int LCD_8_Bit = 3;

	/**
	 * Starts as LCD_1_Bit, so the four-argument init on a fresh object builds a 1-bit bitmap.
	 */
	int pixelDepth = LCD_1_Bit;

	byte[] buffer;  	// buffer to store the line of picture
	int bufferSize;
	
	boolean init(int inxPos, int yPos, int xSize, int ySize)
	{
		return init(inxPos, yPos, xSize, ySize, pixelDepth);
	}

	/**
	 * Color 0 is black: only the 1-bit depth sets a bit for it, while the other depths encode it
	 * as 0 and leave the pixel clear.
	 */
	void setPixel(int x, int y)
	{
		setPixel(x,y,0);
	}
	
	///////////////////////////////////////////////
	// Debug function dump our surface properties
	///////////////////////////////////////////////
	void dump()
	{
		System.out.println("LCDBmp: bufferSize = " + bufferSize);
		System.out.println("LCDBmp: bytesWide  = " + bytesWide);
		System.out.println("LCDBmp: xSizeNew   = " + xSizeNew);
		System.out.println("LCDBmp: xPosNew    = " + xPosNew);
		System.out.println("LCDBmp: xOffset    = " + xOffset);

		return;
	}

    //////////////////////////////////////////////////////////
	// initialize and end align new surface
	// Physical order is end aligned. xPosNew and xSizeNew will match
	//////////////////////////////////////////////////////////
	boolean init(int inxPos, int yPos, int xSize, int ySize, int depth)
	{
		int xPos;
		pixelDepth = depth;
		
		// Create a buffer large enough to include the image plus extra
		// bytes of rounding.  Note that the bytesWide value from the incoming
		// values may not be the same as bytesWide when aligned to the
		// end of an 8-bit byte aligned bitmap
		
	    
		switch(pixelDepth)
		{
			case LCD_2_Bit:
				// 4 pixels per byte
				// alignment equations for mod(4)
				xPos      = (inxPos    ) / 4;
				// Example: inxPos 5, xSize 6 gives xPos 1, bytesWide 10/4 - 1 + 1 = 2, xSizeNew 8,
				// xPosNew 4, xOffset 1.
				bytesWide = (inxPos + xSize-1) / 4 - xPos + 1;
				xSizeNew  = bytesWide << 2;
				xPosNew   = xPos << 2;
				xOffset   = inxPos % 4;
			
				// keep track of the real size and offsets of the bitmap
				// the various byte offsets and bit offsets are new, but the size
				// remains the same; a pixel past it would spill into the next row
				realXSize = xSizeNew - xOffset;
				realYSize = ySize;

		        break;

		    case LCD_4_Bit:
				// 2 pixels per byte
				// alignment equations for mod(2)
				xPos = (inxPos) / 2;
				bytesWide = (inxPos + xSize-1) / 2 - xPos + 1;
				xSizeNew  = bytesWide << 1;
				xPosNew   = xPos << 1;
				xOffset   = inxPos % 2;
				realXSize = xSizeNew - xOffset;
				realYSize = ySize;
		        break;

		    case LCD_8_Bit:
				// 1 pixel per byte
				// alignment equations for mod(1)
				xPos = (inxPos);
				// One byte per pixel needs no rounding, so xOffset is 0 and setPixel_8_Bit does
				// not add it.
				bytesWide = xSize;
				xSizeNew  = xSize;
				xPosNew  = xPos;
				xOffset  = 0;
				realXSize = xSizeNew;
				realYSize = ySize;
		        break;

		    // Any depth other than 1, 2 or 3 lands here and is packed as 1-bit, while pixelDepth
		    // keeps the value given.
		    default:
		        // LCD_1_Bit = 0;
				// 8 pixels per byte							
		    	// alignment equations for mod(8)
				xPos = (inxPos    ) / 8;
		        // Example: inxPos 10, xSize 20 gives xPos 1, bytesWide 29/8 - 1 + 1 = 3, xSizeNew
		        // 24, xPosNew 8, xOffset 2.
		        bytesWide = (inxPos +  xSize-1) / 8 - xPos + 1;
		        xSizeNew  = bytesWide << 3;
		        xPosNew   = xPos << 3;
				xOffset  = inxPos % 8;
				realXSize = xSizeNew - xOffset;
				realYSize = ySize;
		        break;
		}
	    
	    // now create the bitmap buffer
		bufferSize = bytesWide * ySize;  // Number of bytes in bitmap
		buffer = new byte[bufferSize]; 
		
		if (buffer != null)
		{
			// Clear the buffer
			for (int s = 0; s <bufferSize; s++)
			{
				buffer[s] = 0;
			}

		    return true;
		}
		else
	        return false;
	}

	public void setPixel(int x, int y, int col)
	{
		// Unknown depths fall to the 1-bit setter, matching the default branch of init.
		switch(pixelDepth)  
		{
			case LCD_8_Bit:
				setPixel_8_Bit(x, y, col);  
		        break;

			case LCD_4_Bit:
				setPixel_4_Bit(x, y, col);  
		        break;

			case LCD_2_Bit:
				setPixel_2_Bit(x, y, col);  
		        break;

			default:  // 1_bit
			// LCD_1_Bit = 0;
				setPixel_1_Bit(x, y, col);   
		}
	}

	public void setPixel_1_bit(int x, int y, int col)
	{
		// degenerate case -- transparent color
		if (((col & 0x00ffffff) == 0x00ffffff))
		{
			return;
		}

		// Avoid null buffer pointers
		if (buffer == null)
			return;
		
		// out of bounds for x
		if ((x >= realXSize) || (x < 0))
		{
			return;
		}
		
		// out of bounds for y
		if ((y >= realYSize) || (y < 0))
		{
			return;
		}

		int offset = (x + xOffset) / 8 + (y * bytesWide);
		int bit = pixelMap[(x + xOffset) % 8];
		if (offset < bufferSize)
			buffer[offset] |= bit;

		return;
	}
	
	/**
	 * Index 0 is 0x80 and index 7 is 0x01, so the leftmost pixel of a byte is its most significant
	 * bit.
	 */
	static final int pixelMap[] = { 1 << 7, 1 << 6, 1 << 5, 1 << 4, 1 << 3, 1 << 2, 1 << 1,
            1};
	
	// 1-Bit pixel
	public void setPixel_1_Bit(int x, int y, int col)
	{
		// only dark colors are drawn
		if (((col & 0xff0000) > (0x200 << 12))
				|| ((col & 0x00ff00) > (0x20 << 8))
				|| ((col & 0x0000ff) > 0x20))
		{
			// Reached when any channel exceeds 0x20, so only near-black is drawn: 0x202020 sets a
			// bit, 0x212020 does not. The alpha byte is masked off.
			return;
		}
		
		// Avoid null buffer pointers
		if (buffer == null)
			return;

		// out of bounds for x
		if ((x >= realXSize) || (x < 0))
		{
			return;
		}
		
		// out of bounds for y
		if ((y >= realYSize) || (y < 0))
		{
			return;
		}
		
		// Pixels are only ORed in, so the cleared buffer from init is what leaves undrawn pixels
		// blank.
		int offset = (x + xOffset) / 8 + (y * bytesWide);
		int bit = pixelMap[(x + xOffset) % 8];
		// Guards only the end of the buffer; x and y were range-checked above.
		if (offset < bufferSize)
			buffer[offset] |= bit;

		return;
	};
	
	
	// Two bits per pixel
	// look out for the alignment offset
	public void setPixel_2_Bit(int x, int y, int col)
	{
		int bit;
		// col is compared as a whole int, alpha byte included; any value not listed encodes as 0,
		// the same as black.
		switch (col)
		{
		case 0xff0000: // red
			bit = 2;
			break;

		case 0x000000: // black
			bit = 0;
			break;
		case 0xffffff: // white
			bit = 3;
			break;
		case 0xffff00: // yellowish color
			bit = 1;
			break;
		default:
			bit = 0;
			break;
		}

		// Avoid null buffer pointers
		if (buffer == null)
		{
			return;
		}
		
		// out of bounds for x
		if ((x >= realXSize) || (x < 0))
		{
			return;
		}
		
		// out of bounds for y
		if ((y >= realYSize) || (y < 0))
		{
			return;
		}

		int offset = (x + xOffset) / 4 + y * bytesWide;
		int pixNum = (x + xOffset) % 4;

		if (offset < bufferSize)
		{

			// Pixel 0 of a byte goes to bits 7-6 and pixel 3 to bits 1-0.
			switch (pixNum)
			{
			case 0:
				bit = bit << 6;
				break;
			case 1:
				bit = bit << 4;
				break;
			case 2:
				bit = bit << 2;
				break;
			case 3:
			default:
				break;
			}
			buffer[offset] |= (byte) bit;
		}

		return;
	};

	public void setPixel_4_Bit(int x, int y, int col)
	{
		int bit;
		// Exact match on the whole int, alpha included; unlisted values become 0.
		switch (col)
		{

		case 0x000000:
			bit = 0;
			break;
		case 0x800000:
			bit = 0x1;
			break;
		case 0x000080:
			bit = 0x4;
			break;
		case 0x808000:
			bit = 0x3;
			break;
		case 0x800080:
			bit = 0x5;
			break;
		case 0x808080:
			bit = 0x8;
			break;
		case 0xff0000:
			bit = 0x9;
			break;
		case 0xff00ff:
			bit = 0xd;
			break;
		case 0xffff00:
			bit = 0xb;
			break;
		case 0xffffff:
			bit = 0xf;
			break;
		case 0x008000:
			bit = 0x2;
			break;
		case 0x008080:
			bit = 0x6;
			break;
		case 0x00ff00:
			bit = 0xa;
			break;
		case 0x00ffff:
			bit = 0xe;
			break;
		case 0xc0c0c0:
			bit = 0x7;
			break;
		case 0x0000ff:
			bit = 0xc;
			break;
		default:
			bit = 0;
		}

		// Avoid null buffer pointers
		if (buffer == null)
			return;

		// out of bounds for x
		if ((x >= realXSize) || (x < 0))
		{
			return;
		}

		// out of bounds for y
		if ((y >= realYSize) || (y < 0))
		{
			return;
		}
		

		int offset;
		int pixNum;
		offset = (x + xOffset) / 2 + y * bytesWide;
		pixNum = (x + xOffset) % 2;

		if (offset < bufferSize)
		{

			// An even pixel, after adding xOffset, takes the high nibble and an odd one the low
			// nibble.
			switch (pixNum)
			{
			case 1:
				break;
			case 0:
			default:
				bit = bit << 4;
			}
			buffer[offset] |= (byte) bit;
		}

		return;
	}

	// Reduces the color to 8 bits (3 red, 3 green, 2 blue)
	// and stores it as one pixel per byte.
	public void setPixel_8_Bit(int x, int y, int col)
	{
		// Avoid null buffer pointers
		if (buffer == null)
			return;

		// out of bounds for x
		if ((x >= realXSize) || (x < 0))
		{
			return;
		}

		// out of bounds for y
		if ((y >= realYSize) || (y < 0))
		{
			return;
		}

		// Packs as RRRGGGBB. Example: 0xFFC080 gives red 0xE0, green 0x18 and blue 0x02, so 0xFA.
		int blue = (col & 0xC0) >> 6; // 2 LSB -- blue
		int green = (col & 0xE000) >> (8 + 3);
		int red = (col & 0xE00000) >> (16 + 0);
		//	bits in the new color order are red green blue
		int newColor = (red | green | blue);

		int offset = x + y * bytesWide;
		if (offset < bufferSize)
		{
			// Assigned rather than ORed, so a later write replaces the pixel at this depth.
			buffer[offset] = (byte) newColor;
		}

		return;
	};

}
