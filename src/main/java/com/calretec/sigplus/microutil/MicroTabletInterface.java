package com.calretec.sigplus.microutil;

import java.util.Vector;

/**

 * 
 * The MicroTabletInterface class communicates with specified tablet device.
 *
 */
public class MicroTabletInterface implements Runnable {

//-------------------------------------------------------------------------------
// constants, structures, and variables for tablet-dependent code
	private static final int MaxFilterPoints = 16;
	/**
	 * Holds one of WaitingForNear, NearWaitingForPenDown, PenDownState or PenUpState.
	 */
	private int penState;
	private TabletPoint lastPoint;
	/**
	 * Samples seen while the pen is near but not down, kept so the stroke can start before the
	 * contact point.
	 */
	private Vector savedSamples;
	/**
	 * Sized to MaxFilterPoints; only the first tabletFilterPoints slots are used, so that setting
	 * must not exceed 16.
	 */
	private TabletPoint[] filter;
	int nextFilterPoint;				// next point in the filter buffers to store data into
	
	
	private MicroSigDataType theSig; // pointer to the signature to update

	//These parameters are related to communications that are tablet-dependent

	public MicroTabletParameters params;   // parameters from configuration

	
	// for the background thread that reads from the tablet device
	volatile boolean timeToDie;
	Thread readThread;

	// data input buffer:  samples and command data from the tablet device is placed here
	byte[] inputBuffer;
	int inputBufferSize;
	int inputBufferHead;       // where next byte will be read (only use from this class's methods)
	int inputBufferTail;       // where next byte will be written

	boolean tabletStatus;      // true if tablet is open

	byte[] readBuffer; // data read from comport/detector
	static final int WaitingForNear = 0;
	static final int NearWaitingForPenDown = 1;
	static final int PenDownState = 2;
	static final int PenUpState = 3;
	public int badPointCounter;
	long modelNumber;
	long serialNumber;



	// A buffer for command data from the tablet device.
	// if overflow, chars get dumped
	byte[] nonPointCmdBuffer;    // cmd data bytes received from the tablet
	volatile int nonPointCmdBytes;        // number of bytes currently in the cmd buffer


	// constants
	final static int StatusCmdData = 3;
	final static int StatusSerialNoData = 2;

	// serial input states
	final static int WaitForStartByte = 0;
	final static int WaitForSecondByte = 1;
	final static int WaitForRestOfPacket = 2;

	// saved state for when we have waited for more data in the tablet input stream (for re-entrancy)
	int serialInputState; 
	


  public MicroTabletInterface (MicroTabletParameters tabletParams, MicroSigDataType sig) {

    params = tabletParams;
    theSig = sig;


	// initialize to "at rest" phase
	penState = WaitingForNear;
	lastPoint = new TabletPoint();
	savedSamples = new Vector();
	filter = new TabletPoint[MaxFilterPoints];
	nextFilterPoint = 0; 

	// Input and read buffers share this size; the ring holds at most size-1 bytes, as a full ring
	// looks empty.
	inputBufferSize = 8192;
	inputBufferHead = 0;
	inputBufferTail = 0;
	inputBuffer = new byte[inputBufferSize];

	readBuffer = new byte[inputBufferSize];

	serialNumber = 0;
	modelNumber = 0;

	nonPointCmdBuffer = new byte[32];
	nonPointCmdBytes = 0;

    badPointCounter = 0; 

  }

//------------------------------------------------------------------------------
  public boolean openTablet() {

    // fails if the configured port name is shorter than three characters
    params.tabletComPort.substring(0, 3);
    // Set before the read thread starts so closeTablet sees the tablet as open.
    tabletStatus = true;

    timeToDie = false;
    readThread = new Thread(this);
    readThread.start();
    return true;
  }

  //------------------------------------------------------------------------------
  public boolean closeTablet() {
    if (!tabletStatus)
	 return false;

    tabletStatus = false;
    timeToDie = true;
    return true;
  }
	
  //------------------------------------------------------------------------------
  public void run () {
	
      //This loop runs until the tablet is closed and processes serial input.
	  processSerialInput ();
	}

//------------------------------------------------------------------------------
  public synchronized void addToInputBuffer (byte[] bytes, int count) {

    for (int i=0; i < count; i++) {
       // Each byte is written to the tail slot, but the tail only advances if the ring is not
       // full; otherwise the byte is overwritten by the next one and lost.
       inputBuffer[inputBufferTail] = bytes[i];
       int newInputBufferTail = inputBufferTail + 1;
       if (newInputBufferTail == inputBufferSize) {
           newInputBufferTail = 0;
       }
       // Advancing onto the head would make a full buffer look empty.
       if (newInputBufferTail != inputBufferHead) {
          inputBufferTail = newInputBufferTail;
      } // else, throwaway data
    }
  }

//------------------------------------------------------------------------------
  public synchronized int bytesInInputBuffer() {

    // Wraps the difference, e.g. tail 3, head 8190 gives 3-8190+8192 = 5 bytes.
    int bytes = inputBufferTail-inputBufferHead;
    if (bytes < 0) {
       bytes += inputBufferSize;
    }

    return bytes;
  }

  //------------------------------------------------------------------------------
  // pre-condition: there is data in the input buffer
  synchronized byte getFromInputBuffer() {
    // An empty buffer returns 0 rather than blocking or throwing.
    if (inputBufferHead==inputBufferTail) {   // should not happen
  	return 0;
    } else {
    	byte returnval = inputBuffer[inputBufferHead++];
    	if (inputBufferHead==inputBufferSize)
    	    inputBufferHead = 0;	// pseudo circular buffer
    	return returnval;
    }
  }


  //--------------------------------------------------------------------
  boolean isStartByte (byte b) {
     //Mask out all but the leftmost bit.  Return whether that bit is set.
     if ((b & 0x80) != 0) {
        return true;
     } else {
        return false;
     }
  }

  //---------------------------------------------------------------------
  int convertCoordData (byte lowByte, byte highByte) {
     //
     //Combine 2-byte coordinate data we just read into an integer.  Only the low 7 bits
     // of the low byte and the low 5 bits of the high byte hold coordinate data.  We'll
     // combine them into a single 12-bit integer.
     //
	 return (( lowByte & 0x7F ) + (( highByte & 0x1F ) << 7));
  }

  //--------------------------------------------------------------------
  boolean isPenDown (int status) {
     //Test for pen down
     if ((status & 0x01) != 0)
        return true;
     else
        return false;
  }

  //--------------------------------------------------------------------
  int setPenDown (int status) {
     //Set pen down
     status |= 0x01;
     return status;
  }
  //--------------------------------------------------------------------
  boolean isPenNear(int status) {
    //Test for pen near
    if ((status & 0x40) != 0)
      return true;
    else
      return false;
  }

  //--------------------------------------------------------------------
  int setPenNear(int status) {
    //Set pen near
    status |= 0x40;
    return status;
  }

  //--------------------------------------------------------------------
  boolean isBadPacket (byte [] sample) {

     //
     //Detect when a given packet is intended to be discarded.
     //

     //
     //Make sure all coordinate high bits are off.  If any are on, it's a bad
     // packet.
     //
     if(((sample[1] & 0x80) != 0)||((sample[2] & 0xE0) != 0) ||
        ((sample[3] & 0x80) != 0)||((sample[4] & 0xE0) !=0)) {
           return true;
     }
     //
     //If all coordinate bits are set, it's a bad packet.
     //
     if(((sample[1] & 0x7F) == 0x7F)&&((sample[2] & 0x1F) == 0x1F) &&
	  ((sample[3] & 0x7F) == 0x7F)&&((sample[4] & 0x1F) == 0x1F)) {
    	 badPointCounter++;
         return true;
     }
     return false;
  }


/**
 * Change coordinate data to be in our logical tablet coordinate space, taking the
 * configured rotation into account.
 * Resulting values are clamped to 0..tabletLogicalXSize and 0..tabletLogicalYSize.
 * @param data the point to scale in place
 */
  void scaleCoordData (TabletPoint data) {

	int newX;
	int newY;

	// scale from raw data points to logical co-ordinate system
	switch (params.getTabletRotationMode()) {
	default:
	case 0:

		// No offset for original orientation
		newX = (data.x - params.tabletXStart);
		// The multiply happens before the divide to keep integer precision, e.g. raw 1200 with
		// start 200, stop 4200 and logical size 2000 gives 1000*2000/4000 = 500.
		newX *= params.tabletLogicalXSize;
		// Assumes tabletXStop differs from tabletXStart and tabletYStop from tabletYStart, or this
		// divides by zero.
		newX /= (params.tabletXStop - params.tabletXStart);

		newY = (data.y - params.tabletYStart);
		newY *= params.tabletLogicalYSize;
		newY /= (params.tabletYStop - params.tabletYStart);

		break;
	case 90:;
		/**
		 *   
		 *       0__________3999
           *       |          |
           *       |          |
           *       |          |
           *       |          |
           *       |          |                    
           *       |___ ___ ___| 
           *      2999
           *
           *  The rotation calculation would be:
           *     yp = (xt-0)/(2499-0) *(3999-0)+0 = (xt/2499)*3999
           *
           *     xp = (yt-3999)/(2999-3999)*(2499-0)+0 = (yt-3999)/(2999-3999)*2499
           *
           *
           */
		newX = ((data.y - params.tabletYStop) * params.tabletLogicalXSize) / (params.tabletYStart - params.tabletYStop);
		newY = ((data.x - params.tabletXStart) * params.tabletLogicalYSize) / (params.tabletXStop - params.tabletXStart);
		break;
	case 180:

		// Both axes reversed
		newX = (data.x - params.tabletXStop);
		newX *= params.tabletLogicalXSize;
		newX /= (params.tabletXStart - params.tabletXStop);

		newY = (data.y - params.tabletYStop);
		newY *= params.tabletLogicalYSize;
		newY /= (params.tabletYStart - params.tabletYStop);

		break;
	case 270:
		/**
		 *      0__________3999
           *      |          |
           *      |          |
           *      |          |
           *      |          |
           *      |          |                    
           *      |___ ___ ___| 
           *     2999         
           *
           * The rotation calculation would be: 
           *  yp = (xt-2499)/(0-2499) *(3999-0)+0 = (xt-2499)/(0-2499)*3999
           *
           *  xp = (yt-0)/(2999-0) *(2499-0)+0 = (yt/2999)*2499
           */

		newY = ((data.x - params.tabletXStop) * params.tabletLogicalYSize) / (params.tabletXStart - params.tabletXStop);
		newX = ((data.y - params.tabletYStart) * params.tabletLogicalXSize) / (params.tabletYStop - params.tabletYStart);
		break;
	}

	// Ensure new co-ordinate values are within valid range
	if (newX < 0)
		newX = 0;
	if (newX > params.tabletLogicalXSize)
		newX = params.tabletLogicalXSize;
	data.x = newX;

	if (newY < 0)
		newY = 0;
	if (newY > params.tabletLogicalYSize)
		newY = params.tabletLogicalYSize;
	data.y = newY;

	return;
     
  }

  //--------------------------------------------------------------------------------
  void processTabletSample (TabletPoint sample) {
	//
	//This method handles moving the system through all its various
	// states.  The samples are filtered, and new strokes are
	// created when the pen goes down.  This method also controls
	// how much data gets buffered before the initial pen down on a
	// new signature, to take care of recovering any data that
	// occurred between pen near being detected and actual touch down.
	//
	int newlyDecodedSavedSampleIndex;

    switch (penState) {
	  case WaitingForNear:

         if (isPenNear(sample.status) || isPenDown(sample.status)) {
        	 penState = NearWaitingForPenDown; 
         }
         break;
	  case NearWaitingForPenDown:

		//If pen is down, add the saved samples plus the current tablet
		//sample to the signature structure
	  if (isPenDown(sample.status)) {
			penState = PenDownState; 
			// The pen-down sample joins the saved samples, so the stroke always has at least one
			// point to start from.
			savedSamples.addElement(sample);
  		newlyDecodedSavedSampleIndex = 0;
            // onPenDown always returns true, so only the oldest saved sample starts the stroke and
            // the rest are replayed as moves through the filter.
            while(savedSamples.size() > 0) {
            	TabletPoint saveSample = (TabletPoint)(savedSamples.elementAt(newlyDecodedSavedSampleIndex));
            	savedSamples.removeElementAt(newlyDecodedSavedSampleIndex);
            	if(onPenDown(saveSample)) {
            		break; // the stroke has been started
            	}
            }
            newlyDecodedSavedSampleIndex = 0;
            while( savedSamples.size() > 0) {
            	TabletPoint saveSample = (TabletPoint)(savedSamples.elementAt(newlyDecodedSavedSampleIndex));
            	savedSamples.removeElementAt(newlyDecodedSavedSampleIndex);
            	onPenMove(saveSample);
            }
		  }

		//If pen is not near, go back to waiting for near.
       else if(!isPenNear(sample.status)) {
			penState = WaitingForNear; 
			savedSamples.removeAllElements();
		  }
		//Otherwise, add tablet sample to saved samples buffer for later use if pen down
		//occurs shortly.
		else {
			savedSamples.addElement(sample);
			// Keeps only the newest tabletTimingAdvance samples before contact, dropping the
			// oldest first.
			while(savedSamples.size() > params.tabletTimingAdvance) {
			    savedSamples.removeElementAt(0);
			}
         }
		  break;       

      case PenDownState:

        //
        //If pen came up, we finish the stroke by flushing the filter.
        //	
	  	if (!isPenDown(sample.status)) {

            penState = PenUpState;
   		    // The pen-up sample feeds the filter tabletFilterPoints times so the averaged point
   		    // reaches the lift position.
   		    onPenUp(sample);
		}
        //
        //Otherwise, we're still in a signature.  Add the current sample
        // to the current stroke.  
        //		
		else {
			// Skips repeats and jumps beyond tabletMaxPointDelta; lastPoint is still updated
			// below, so a rejected jump becomes the new reference.
			if(samplesAreDifferent(sample,lastPoint)) {
				onPenMove(sample);
			}
         }
		 break;	  
      case PenUpState:

        //
        //If pen down occurs, start the stroke for the current sample.   
        //				
        if (isPenDown(sample.status)) {
			penState = PenDownState;
            onPenDown(sample);
	    } 
        //
        // If pen goes out of range, switch state back to waiting for near.
        //
        else if (!isPenNear(sample.status)){
            penState = WaitingForNear; 
        }
        break;
    }
    // Updated on every sample, in every state, so the delta check compares against the previous
    // raw sample.
    lastPoint = sample;
  }
  
  
  //--------------------------------------------------------------------------------
  boolean samplesAreDifferent(TabletPoint one, TabletPoint two) {

	int deltaX = one.x - two.x;
	int deltaY = one.y - two.y;
	// Large jumps count as bad points and are rejected even when the pen really moved that far.
	if (deltaX > params.tabletMaxPointDelta || deltaX < -params.tabletMaxPointDelta) {
		badPointCounter++;

		return false;
	}
	if (deltaY > params.tabletMaxPointDelta || deltaY < -params.tabletMaxPointDelta) {
		badPointCounter++;

		return false;
	}
	if (one.x == two.x && one.y == two.y) {
		return false;
	} else {
		return true;
	}
  }
  
  //--------------------------------------------------------------------------------
  void onPenUp(TabletPoint sample) {
	//
	//Pass the last sample through the filter once per filter point, so the
	// stroke ends at the pen-up position.
	//
	for (int i = 0; i < params.tabletFilterPoints; i++) {
		  addPointToCurrentStroke(filterPoint(sample));
	}
  }

  //--------------------------------------------------------------------------------
  void onPenMove(TabletPoint sample) {

	//
	//Pass current sample through the filter, then add the point to the stroke.
	//
	addPointToCurrentStroke(filterPoint(sample));
  }

  //--------------------------------------------------------------------------------
  void initializeFilter(TabletPoint sample) {
	
	for(int i=0;i<params.tabletFilterPoints;i++) {
	   // All slots hold the first sample, so early averages equal that point instead of mixing in
	   // old or null entries.
	   filter[i] = sample; 
	}
	nextFilterPoint = 0;
  }

  //--------------------------------------------------------------------------------
  TabletPoint filterPoint(TabletPoint sample) { 

	//Average the last tabletFilterPoints samples.

	int accumulatorX = 0;
	int accumulatorY = 0;
	
	int i;
	TabletPoint filteredPoint = new TabletPoint();
	// Each sample overwrites the oldest slot, then all slots are averaged with integer division,
	// e.g. X values 10, 11, 13, 14 give 12.
	filter[nextFilterPoint++] = sample;
	
	if( nextFilterPoint == params.tabletFilterPoints ) {
	   nextFilterPoint = 0;
	}
	for ( i = 0; i < params.tabletFilterPoints; i++ ) {
	   accumulatorX += filter[i].x;
	   accumulatorY += filter[i].y;
	}

	filteredPoint.x = accumulatorX / params.tabletFilterPoints;
	filteredPoint.y = accumulatorY / params.tabletFilterPoints;
	filteredPoint.status = sample.status;

	return filteredPoint; 
  }

  //--------------------------------------------------------------------------------
  void newStroke() {
	  
	if (theSig != null)
		theSig.addNewStroke();
  }

  //--------------------------------------------------------------------------------
  void addPointToCurrentStroke(TabletPoint data) {	
	if (theSig != null)
		theSig.addNewPoint(data.x, data.y);

  }

	//------------------------------------------------------------------------------
  public long getTabletModelNumber() {

    // modelNumber is an instance variable which is set by processNonPointData()	

    byte[] cmd = new byte[1];
    cmd[0] = 0x00;

    if (tabletStatus) {
       writeCommand(cmd);
	   // The value is returned after a fixed 100 ms wait, which may be before a reply has arrived
	   // and been processed.
	   sleep(100);
    }
	
    return modelNumber;
  }

  //------------------------------------------------------------------------------
  public long getTabletSerialNumber() {
	// serialNumber is an instance variable which is set by processNonPointData()	

    byte[] cmd = new byte[1];
    cmd[0] = 0x00;

    if (tabletStatus) {
       writeCommand(cmd);
	   sleep(100);
    }

    return serialNumber;
  }

  //------------------------------------------------------------------------------
  public boolean isSerialPenData(byte status) {

   boolean penDataFlag = true;

   // Only types 0, 1 and 4 count as pen point packets; all others go to non-point processing.
   switch (status) {
      case 0x00:
         penDataFlag = true;
         break;
      case 0x01:
         penDataFlag = true;
         break;
      case 0x02:
         penDataFlag = false;
         break;
      case 0x03:
         penDataFlag = false;
		break;
	  case 0x04:
		 penDataFlag = true;
 		break;
	  case 0x05:
		 penDataFlag = false;
 		break;
	  case 0x06:
		 penDataFlag = false;
 		break;
	  case 0x07:
		 penDataFlag = false;
   		break;
	  default:
	    penDataFlag = false;
	}
    return penDataFlag;	
  }

  //--------------------------------------------------------------------------------
  boolean onPenDown(TabletPoint sample) {

	//
	//Fill the filter with the sample, start a new stroke and add the
	// unfiltered sample as its first point.
	//
	initializeFilter(sample);

	newStroke();
	// The first point is added unfiltered so the stroke begins exactly where the pen touched.
	addPointToCurrentStroke(sample);
	return true;
  }

  
  //------------------------------------------------------------------------------
  public void processNonPointData (int statusBits, byte[] data) {

    switch(statusBits) {
       case StatusCmdData:

			//
			//Attempt to put the response byte into the buffer, ignore if buffer full
			// NOTE:  we completely ignore device numbers.
			//
          if (nonPointCmdBytes < nonPointCmdBuffer.length) {
            // Only the third byte is kept; bytes past the 32-byte buffer are dropped until
            // resetNonPointCmdBuffer.
            nonPointCmdBuffer[nonPointCmdBytes++] = data[2];
          }
          break;

       case StatusSerialNoData:
			//
			//Handle data associated with the get model/Serial number commands.
			//
			modelNumber = (long)(0xFF & data[0]);
			// The model number is bits 2 to 7 of the first byte, masked to 6 bits.
			modelNumber = (long)(((byte)modelNumber)>>2)&0x3F;
			
			// The serial number is the low 2 bits of the first byte followed by the next two
			// bytes, masked to 18 bits.
			serialNumber = data[0]&3;
			
			serialNumber <<= 8;
			serialNumber |= data[1]&0xFF;
			
			serialNumber <<= 8;
			serialNumber |= data[2]&0xFF;
			
			serialNumber &= 0x3FFFF;
		    break;

		default:   // other packet types are ignored
			break;
    }
	
  }

  //------------------------------------------------------------------------------
  public void processSerialCmdData (byte data) {
	//
	//Wrap a single command data byte in a fake three-byte packet and pass it on
	// as command data.
	//
	byte[] sample = new byte[3];
	sample[0] = 0x01;
	sample[1] = 0x11;
	sample[2] = data;
	processNonPointData(StatusCmdData, sample);
  }

  //------------------------------------------------------------------------------
  public void processSerialInput() {

	//Read bytes from the input buffer and assemble them into five-byte packets.
      
	byte	lastStartByte=0;


	byte[] sample = new byte[5];
	int samplesReceived = 0;
	byte data;
	int samplesSinceSleep = 0;

	//  reset some state variables
	serialInputState = WaitForStartByte;

 	
	while (!timeToDie) {

		// if no more bytes are avaliable..
        if (bytesInInputBuffer() ==  0) {

			//
			//If there is no data, sleep to let other threads run.
			//
			sleep(20);
			
			//
			//A start byte with nothing following it is passed on as command data.
			//
			if ((serialInputState==WaitForSecondByte) && (bytesInInputBuffer() == 0)) {				
				// A start byte left unpaired after a 20 ms idle is treated as a one-byte command
				// reply.
				processSerialCmdData(lastStartByte);
				serialInputState = WaitForStartByte;
			}
			continue;
        }
		// there is at least one byte to read..

        data = getFromInputBuffer();

	    // the data we just read is the first possible dataPacket byte
        if (serialInputState==WaitForStartByte) {
              if (!isStartByte(data)) {
                 processSerialCmdData(data);	// process a single byte that is command data
              } else {
				 //
                 //We got a start byte, so we advance to the following state.
				 //
				lastStartByte = data;
                 serialInputState = WaitForSecondByte;
              }
        }
		// data we just read is the second of possible 2 byte for a dataPacket
        else if (serialInputState==WaitForSecondByte) {   
            //
            //If we're still waiting for the second byte, then we just want
            // to check to see if we have anything resembling a normal packet.
            //
            if (isStartByte(data)) {

	             //Process the last byte as a bogus command data byte
				processSerialCmdData (lastStartByte);

                  //Advance the state yet another place to indicate we're waiting
                  // for the rest of a packet
                  sample[0] = data;
                  samplesReceived = 1;
                  serialInputState = WaitForRestOfPacket;

              } else {

                 //
                 //Got data, because it was not a start byte, so we advance
                 // to read the rest of the incoming packet.
                 //
                 sample[0] = lastStartByte;
                 sample[1] = data;
                 samplesReceived = 2;
                 serialInputState = WaitForRestOfPacket;
              }
        } else if(serialInputState == WaitForRestOfPacket) {
			  //
			  //We're waiting for a packet.  Collect bytes until we have all five.
			  //

			  if (samplesReceived >= 5) {
	      		 // Unreachable in practice, as the state is reset when the fifth byte arrives; the
	      		 // byte is simply dropped.
	      		 serialInputState = WaitForStartByte;
			  } else {

				 //
                 //Add the byte we just read to the packet.
				 //
                 sample[samplesReceived++] = data;

                 if (samplesReceived == 5) {
                    //
                    //If we now received the full packet, go back to waiting for
                    // another packet and decode this one.
                    //
                    serialInputState = WaitForStartByte;
			
					int rawX = convertCoordData (sample[1],sample[2]);
					int rawY = convertCoordData (sample[3],sample[4]);
					int status = (sample[0] & 0x000000FF);

					//
					//Throw out this packet if we detected a bad packet
					//
					if (isBadPacket (sample) == false) {

						//
						//Packets that are not pen point data go to the non-point data processor.
						//
						if (isSerialPenData((byte)((sample[0] >> 2) & 0x07)) == false) {
							
							//
							//Send the data to the non-point data processor.
							//
							sendSerialNPData(sample[0],rawX,rawY);
                       
						} else {

							//
							//Handle all tablet packets here.  We scale the data first
							// into the logical coordinate space.
							//
							TabletPoint point = 
							   new TabletPoint(rawX,rawY,status);
						
							// Points are scaled before state handling, so filtering and delta
							// checks work in logical units.
							scaleCoordData(point);	
					
							//
							//Process the sample just read.
							//
							processTabletSample(point);	
					
							//
							//Yield briefly after every few samples.
							//
							++samplesSinceSleep;
							// Sleeps 10 ms after every 11 point samples so a fast input stream
							// does not monopolise the CPU.
							if (samplesSinceSleep > 10) {
								sleep(10);
								samplesSinceSleep = 0;
							}
						}
					
					}
				}
			  }
			  
        }
     }  // end outside while loop

  }
  
  
  //--------------------------------------------------------------------------------
  public void resetNonPointCmdBuffer () {
    //
    //Tell the query code that they should listen for a new command response.
    //
    nonPointCmdBytes = 0;
  }


  public synchronized void resetSerialInputState () {
    //
    //Reset input load state for testing purposes.
    //
    serialInputState = WaitForStartByte;
  }


  public void sendSerialNPData(byte statusByte, int rawX, int rawY) {

  		//
		//Turn the data we've read into a packet, then process it.
		//
		byte[] sample = new byte[3];
		// Repacks the two 12-bit coordinates into three bytes: X high 8 bits, X low 4 bits with Y
		// high 4 bits, then Y low 8 bits.
		sample[0] = (byte)(rawX>>4);
		sample[1] = (byte)(((rawX&0xF)<<4)|((rawY&0xF00)>>8));
		sample[2] = (byte)(rawY);

		//
		//The packet type comes from bits 2-4 of the status byte.
		//
		processNonPointData((statusByte>>2)&0x07,sample);
		
   }
 

  public void sleep(int milliseconds) {

    try {
      // Interruption is ignored, so the read thread stops only through timeToDie.
      Thread.sleep(milliseconds);
    } catch (InterruptedException e) {}
  }

//------------------------------------------------------------------------------
//
//wait up to the given time, in 10 ms steps, until we have read at least count bytes
  public boolean waitForNonPointCmdData (long waitTimeInMilliseconds, int count) {
    // Converts the time to 10 ms polling steps, e.g. 250 ms allows 25 checks.
    long stepsLeft = waitTimeInMilliseconds / 10;
	while (nonPointCmdBytes < count) {
          // Returns false once the steps are used up; a count of zero or one already met returns
          // true at once.
          if (stepsLeft-- <= 0)
	        return false;
          sleep(10);
    }
    return true;
  }
  //The base class does not send anything to the tablet.
  //------------------------------------------------------------------------------

  public void writeCommand(byte[] command) {
  }}
