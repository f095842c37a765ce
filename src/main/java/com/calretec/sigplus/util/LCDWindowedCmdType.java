package com.calretec.sigplus.util;

/////////////////////////////////////////////////////////////////////////////////////
// Windowed LCD Command Type
// Generic data structure to create graphical information
/////////////////////////////////////////////////////////////////////////////////////

class LCDWindowedCmdType
{
	/**
	 * Layout: byte 0 is the command and byte 1 the mode, then xPos, yPos, xSize and ySize take two
	 * bytes each, with pixel data from byte 10.
	 */
	byte[] cmdBuffer;

	int dataSize;
	int cmdSize;

	// Offsets into the cmdBuffer
	static final int cmdOffset   = 0;
	static final int modeOffset  = 1;
	static final int xPosOffset  = 2;
	static final int yPosOffset  = 4;
	static final int xSizeOffset = 6;
	static final int ySizeOffset = 8;
	static final int dataOffset  = 10;

	public LCDWindowedCmdType()
	{
		// There is no room for data here: with dataSize 0, setData drops any non-empty buffer.
		cmdSize    = dataOffset;
		dataSize = 0;
		cmdBuffer = new byte[cmdSize];
	}
	
	public LCDWindowedCmdType(int serialDataSize){
		cmdSize    = dataOffset+serialDataSize;
		dataSize = serialDataSize;
		cmdBuffer = new byte[cmdSize];
	}
	
	// Function to set data items to the lcd command buffer
	void setCmd(byte cmd)
	{
		cmdBuffer[cmdOffset] = cmd;
	}	
	
	byte getCmd()
	{
		return cmdBuffer[cmdOffset];
	}
	
	void setMode(int mode)
	{
		// Only the low 8 bits of mode are kept.
		cmdBuffer[modeOffset] = (byte) mode;
	}

	void setXPos(int xPos)
	{
		// The high byte goes first, and values above 0xFFFF lose their upper bits. For example,
		// 300 is stored as 0x01, 0x2C; the other setters below do the same.
		cmdBuffer[xPosOffset    ] = (byte) (xPos >>8);
		cmdBuffer[xPosOffset + 1] = (byte)  xPos;
	}

	void setYPos(int yPos) 
	{
		cmdBuffer[yPosOffset]     = (byte) (yPos >>8);
		cmdBuffer[yPosOffset + 1] = (byte)  yPos;
	}

	void setXSize(int xSize)
	{
		cmdBuffer[xSizeOffset    ] = (byte) (xSize >>8);
		cmdBuffer[xSizeOffset + 1] = (byte)  xSize;
	}

	void setYSize(int ySize)
	{
		cmdBuffer[ySizeOffset    ] = (byte) (ySize >>8);
		cmdBuffer[ySizeOffset + 1] = (byte)    ySize;
	}

	void setData(byte[] dataBuffer) 
	{
		// check to see if the size of the new dataBuffer exceeds limits
		if(dataBuffer.length > dataSize) {
			return;
		}
		// append the dataBuffer to the existing cmdBuffer
		for(int cnt = 0; cnt < dataBuffer.length; cnt++) {
			cmdBuffer[cnt+dataOffset] = dataBuffer[cnt];
		}
		return;
	} 

	void dump() // Debug function to dump the command buffer
	{
		int i;
		for(i = 0; i < cmdSize; i++)
		{
			int bufval = (int) cmdBuffer[i] & 0x00FF;
			System.out.println("LCDCmd: Byte[ " + i + " ] = " + (bufval));
		}
		return;
	}

};
