package com.calretec.sigplus.util;

import b.a.c;
import b.a.l;
import b.a.m;
import b.a.n;
import b.a.p;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.Vector;
import java.util.zip.Deflater;

/**
 * The tablet interface class deals with sending commands to the tablet
 * and sending captured signature data to the signature class
 */
public class TabletInterface implements n, Runnable {
    private static final int MaxFilterPoints = 16;                // max points the tablet can filter adjacent points over
    private int penState;                               // current state of the tablet
    private TabletPoint lastPoint;                      // the last point sent from the tablet
    private Vector savedSamples;                         // vector of saved samples during state transitions
    private TabletPoint[] filter;                // calculated points for filter
    int nextFilterPoint;                    // array index of next point to be placed in filter
    private SigDataType theSig;                          // pointer to the global signature class
    public TabletParameters params;            // pointer to the configuration parameters

    // serial port stuff
    volatile boolean timeToDie;
    static c portId;
    static Enumeration portList;
    InputStream inputStream;
    OutputStream outputStream;
    l serialPort;
    Thread readThread;
    byte[] inputBuffer;
    int inputBufferSize;
    int inputBufferHead;
    int inputBufferTail;
    boolean tabletStatus;
    byte[] readBuffer;

    //the different tablet input states
    static final int WaitingForNear = 0;             // default state where we are waiting for samples
    static final int NearWaitingForPenDown = 1;      // pen near the tablet switch to take timing into account
    static final int PenDownState = 2;               // pen is in the signature box on the tablet
    static final int PenUpState = 3;                 // between modes, pen raised from tablet in signature box

    //different lcd capture modes
    static final int LCDCapNone = 0;                // no escape codes sent to the tablet
    static final int LCDCapDefault = 1;                // set the tablet default capture mode
    static final int LCDCapInk = 2;                    // set the tablet to normal ink capture mode
    static final int LCDCapInkInvert = 3;            // set the tablet to inverted ink capture mode

    //lcd commands sent to the serial interface
    static final byte LCDDefaultCmd = 0x04;            // set the tablet to be the default capture mode
    static final byte LCDInkCmd = 0x14;                // ink capture mode
    static final byte LCDInkInvertCmd = 0x09;        // inverted ink
    static final byte LCDKeyPadCmd = 0x0b;
    static final byte LCDWriteDisplayCmd = 0x07;    // send uncompressed graphics data to display
    static final byte LCDWriteHiddenCmd = 0x17;        // send uncompressed graphics data to hidden screen
    static final byte LCDWriteDisplayZCmd = 0x1a;    // send compressed graphics data
    static final byte LCDWriteHiddenZCmd = 0x19;    // send compressed data to the hidden screen
    static final byte LCDRefreshCmd = 0x12;            // refresh the LCD to send screen to tablet
    static final byte LCDQuietCmd = 0x11;            // quiet the LCD

    //graphic destinations
    static final int LCDDestFore = 0;
    static final int LCDDestBack = 1;

    //usb stuff
    boolean serialTablet;                                                // true if we are using the serial port
    boolean usbTablet;                                                    // true if we are using a USB interface
    SigUsb sigUsbInterface;                                                // class used to communicate to the USB interface

    static final int USBPenDown = 0x08;                                 // byte offset used to determine the pen was pressed down
    static final int USBPenNear = 0x04;                                 // byte offset used to determine that the pen was near the tablet

    //lcd info data
    boolean hidTablet;
    public int badPointCounter;                    // keeps track of bad points
    static final int LCDRetryCount = 2;                // number of times to retry sending commands to LCD
    static final int LCDWriteDelay = 10;            // ms to wait for the tablet to get data

    //models and part numbers
    long modelNumber;                 // model number of tablet
    byte[] nonPointCmdBuffer;         // buffer used to hold non pointing data returned from tablets
    volatile int nonPointCmdBytes;              // bytes in the non pointing buffer

    //low level serial packet definitions

    int serialInputState;                        // state to track partial packet intermediate data
    long serialNumber;                // serial number of the tablet
    private static final int SigSocketPort = 47289;                // port number to connect to for socket streaming
    static final int SigSockLCDStream = 1;
    static final int SigSockTabletData = 0;

    //socket communication stuff
    boolean socketTablet;                                            // true this is connected over a socket
    static final int StatusCmdData = 3;             // cmd data returned from sig network status
    static final int StatusSerialNoData = 2;        // data returned from sig network status
    Socket tabletSocket;

    //definitions for serial reassembly states
    static final int WaitForRestOfPacket = 2;
    static final int WaitForSecondByte = 1;
    static final int WaitForStartByte = 0;

    int compBufferSize;                // size of the buffer used for compression temporarily
    long currentPressure;

    /**
     * Non default constructor used to create the interface class
     * @param params configuration parameters
     * @param theSig pointer to the signature
     */
    public TabletInterface(TabletParameters params, SigDataType theSig) {
        this.params = params;
        this.theSig = theSig;
        this.penState = WaitingForNear;
        lastPoint = new TabletPoint();
        savedSamples = new Vector();
        filter = new TabletPoint[MaxFilterPoints];
        nextFilterPoint = 0;
        inputBufferSize = 8192;
        inputBufferHead = 0;
        inputBufferTail = 0;
        inputBuffer = new byte[inputBufferSize];
        readBuffer = new byte[inputBufferSize];
        serialTablet = false;
        usbTablet = false;
        sigUsbInterface = null;
        serialNumber = 0;
        modelNumber = 0;
        nonPointCmdBuffer = new byte[32];
        nonPointCmdBytes = 0;
        badPointCounter = 0;
        currentPressure = 0;
    }

    /**
     * Open the tablet for communication
     * @return true if the tablet is open
     */
    public boolean openTablet() {
        // interface type
        String interfaceType = params.tabletComPort.substring(0, 3);
        boolean result;
        serialTablet = false;
        usbTablet = false;
        hidTablet = false;
        socketTablet = false;
        sleep(1);

        //open the tablet
        if (interfaceType.equals("USB")) {
            if (result = openTabletUsb()) {
                usbTablet = true;
            }
        } else if (interfaceType.equals("HID")) {
            if (result = openTabletUsb()) {
                hidTablet = true;
            }
        } else if (interfaceType.equals("NET")) {
            if (result = openTabletSocket()) {
                socketTablet = true;
            }
        } else {
            if (result = openTabletSerial()) {
                serialTablet = true;
            }
        }

        //set up the interface
        if (result) {
            tabletStatus = true;
            timeToDie = false;
            readThread = new Thread(this);
            readThread.start();
            readThread.setPriority(readThread.getPriority() + 1);
            sleep(1);
        }
        return result;
    }

    /**
     * Close the tablet and other resources associated with it
     * @return true if the close was successful
     */
    public boolean closeTablet() {
        //check to be sure we are active
        if (!tabletStatus)
            return false;
        if (serialTablet) {  //serial processing
            try {
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
            }
            serialPort.a();
            // closeTablet waits until the reader thread clears timeToDie as it exits.
            timeToDie = true;            // going to close the tablet and shutdown the receiver thread
            tabletStatus = false;
            while (timeToDie) {
                sleep(1);
            }
            return true;
        } else if (usbTablet || hidTablet) {  //usb processing
            sigUsbInterface.closeUsbPort();  // close the usb port
            timeToDie = true;            // going to close the tablet and shutdown the receiver thread
            tabletStatus = false;
            while (timeToDie) {
                sleep(1);
            }
            return true;
        } else if (socketTablet) {
            try {
                inputStream.close();
                outputStream.close();
                tabletSocket.close();
            } catch (IOException e) {
            }
            timeToDie = true;            // going to close the tablet and shutdown the receiver thread
            tabletStatus = false;
            while (timeToDie) {
                sleep(1);
            }
            return true;
        }
        return false;  // invalid processing option
    }

    /**
     * run handles the main thread processing that dispatches to the usb, serial, hid or socket processing routines
     */
    public void run() {
        if (usbTablet)
            processUsbInput();
        else if (serialTablet)
            processSerialInput();
        else if (hidTablet)
            processHidInput();
        else if (socketTablet)
            processSocketInput();
    }

    /**
     * This handles reading in the serial data from the input stream.
     */
    public void serialEvent(m event) {
        switch (event.a()) {
            case 1:    // data available
                try {
                    while (inputStream.available() > 0) {
                        int bytes = inputStream.read(readBuffer);
                        addToInputBuffer(readBuffer, bytes);
                    }
                } catch (IOException e) {
                }
                break;
            default:
                break;
        }
        return;
    }

    /**
     * Add data to the serial buffer, bytes that don't fit are dropped
     */
    synchronized void addToInputBuffer(byte[] buff, int bytes) {
        for (int i = 0; i < bytes; i++) {
            inputBuffer[inputBufferTail] = buff[i];
            int bufferNext = inputBufferTail + 1;
            if (bufferNext == inputBufferSize)
                bufferNext = 0;
            if (bufferNext != inputBufferHead)
                inputBufferTail = bufferNext;
        }
    }

    // number of bytes in input buffer
    synchronized int bytesInInputBuffer() {
        // Wrap-around count. With size 8192, head 8000 and tail 100, the result is 100 - 8000 +
        // 8192 = 292.
        int bytesNumInBuffer = inputBufferTail - inputBufferHead;
        if (bytesNumInBuffer < 0)
            bytesNumInBuffer += inputBufferSize;
        return bytesNumInBuffer;
    }

    /**
     * get a byte from the input buffer
     *
     * @return first byte in input buffer
     */
    synchronized byte getFromInputBuffer() {
        byte theByte;
        // An empty buffer returns 0, which cannot be told apart from a real zero byte. Callers
        // check bytesInInputBuffer first.
        if (inputBufferHead == inputBufferTail)
            return 0;
        theByte = inputBuffer[inputBufferHead++];
        if (inputBufferHead == inputBufferSize)
            inputBufferHead = 0;
        return theByte;
    }

    /**
     * utility to determine if we have a start byte for serial protocols
     */
    boolean isStartByte(byte possibleStart) {
        if (params.getTabletFormat() == 0) {
            //these are all high ones
            if ((possibleStart & 0x80) != 0)
                return true;
            else
                return false;
        }
        //data bytes have 01 in bits 6 and 7
        if ((possibleStart & 0xc0) != 0x40)
            return true;
        else
            return false;
    }

    /**
     * utility to convert coordinate data in serial mode to int
     */
    int convertCoordData(byte lsb, byte msb) {
        // Format 0 gives 7 low bits and 5 high bits, so lsb 0x05 and msb 0x02 give 5 + (2 << 7) =
        // 261. Other formats give 6 + 6 bits, so the same bytes give 5 + (2 << 6) = 133.
        if (params.getTabletFormat() == 0) {
            lsb &= 0x7f;
            msb &= 0x1f;
            return lsb + ((int) msb << 7);
        }
        lsb &= 0x3f;
        msb &= 0x3f;
        return lsb + ((int) msb << 6);    //generic es coordinate conversion
    }

    /**
     * utility to determine if pen is down based on a bit in the status
     */
    boolean isPenDown(int status) {
        if ((status & 0x01) != 0)
            return true;
        else
            return false;
    }

    /**
     * utility to set a pen down bit in a status
     */
    int setPenDown(int status) {
        status |= 0x01;
        return status;
    }

    /**
     * utility to determine if the pen is near by or not
     */
    boolean isPenNear(int status) {
        if (params.getTabletFormat() == 0) {
            if ((status & 0x40) != 0)
                return true;
            else
                return false;
        }
        if ((status & 0x04) != 0)
            return true;
        else
            return false;
    }

    /**
     * utility to set the pen near bit in the status
     */
    int setPenNear(int status) {
        if (params.getTabletFormat() == 0) {
            return status | 0x40;
        }
        return status | 0x04;
    }

    /**
     * This verifies that the packet is readable and valid for serial protocols
     */
    boolean isBadPacket(byte[] buffer) {
        if (params.getTabletFormat() == 0) {
            // Format 0 data bytes must have the high bit clear and the upper 3 bits of each msb
            // clear. All coordinate bits set at once marks a bad point and is counted in
            // badPointCounter.
            if (((buffer[1] & 0x80) != 0) || ((buffer[2] & 0xe0) != 0) || ((buffer[3] & 0x80) != 0) ||
                    ((buffer[4] & 0xe0) != 0))
                return true;
            if (((buffer[1] & 0x7f) == 0x7f) && ((buffer[2] & 0x1f) == 0x1f) &&
                    ((buffer[3] & 0x7f) == 0x7f) && ((buffer[4] & 0x1f) == 0x1f)) {
                badPointCounter++;
                return true;
            }
            return false;
        }
        // Other formats need every data byte to read 01 in its top two bits.
        if (((buffer[1] & 0xc0) == 0x40) && ((buffer[2] & 0xc0) == 0x40) && ((buffer[3] & 0xc0) == 0x40) &&
                ((buffer[4] & 0xc0) == 0x40))
            return false;
        return true;
    }

    /**
     * scale the data based on the screen orientation
     * we multiply first, then divide to keep the integer precision;
     * at 90 and 270 degrees the tablet axes are swapped
     */
    void scaleCoordData(TabletPoint point) {
        int t, t2;
        switch (params.getTabletRotationMode()) {
            case 90:
                // At 90 and 270 degrees the raw x feeds the logical y and the raw y feeds the
                // logical x. At 180 and 270 the start and stop bounds are swapped in the
                // subtraction to mirror the axis. Multiplying before dividing keeps integer
                // precision, so stop must differ from start or this divides by zero.
                t2 = (point.x - params.tabletXStart) * params.tabletLogicalYSize;
                t2 /= (params.tabletXStop - params.tabletXStart);
                t = (point.y - params.tabletYStop) * params.tabletLogicalXSize;
                t /= (params.tabletYStart - params.tabletYStop);
                break;
            case 180:
                t = (point.x - params.tabletXStop) * params.tabletLogicalXSize;
                t /= (params.tabletXStart - params.tabletXStop);
                t2 = (point.y - params.tabletYStop) * params.tabletLogicalYSize;
                t2 /= (params.tabletYStart - params.tabletYStop);
                break;
            case 270:
                t2 = (point.x - params.tabletXStop) * params.tabletLogicalYSize;
                t2 /= (params.tabletXStart - params.tabletXStop);
                t = (point.y - params.tabletYStart) * params.tabletLogicalXSize;
                t /= (params.tabletYStop - params.tabletYStart);
                break;
            default:  //normal vector
                t = (point.x - params.tabletXStart) * params.tabletLogicalXSize;
                t /= (params.tabletXStop - params.tabletXStart);
                t2 = (point.y - params.tabletYStart) * params.tabletLogicalYSize;
                t2 /= (params.tabletYStop - params.tabletYStart);
                break;
        }
        // check for bounds
        if (t < 0) t = 0;
        if (t > params.tabletLogicalXSize)
            t = params.tabletLogicalXSize;
        point.x = t;
        if (t2 < 0) t2 = 0;
        if (t2 > params.tabletLogicalYSize)
            t2 = params.tabletLogicalYSize;
        point.y = t2;
    }

    /**
     * When we get a tablet sample, we process it here
     * take a sample and if it is valid, or
     * timing out waiting for the rest of the strokes, pass it back to the caller
     */
    void processTabletSample(TabletPoint sample) {
        boolean isInSignature = theSig.isInSigWindow(sample.x, sample.y);
        boolean wasInSignature = theSig.isInSigWindow(lastPoint.x, lastPoint.y);
        TabletPoint tp;
        // State machine: waiting, pen near, pen down, pen up. Strokes only begin on a pen-down
        // transition, so near-only samples are buffered or dropped.
        switch (penState) {
            case WaitingForNear:
                if (isPenNear(sample.status) || isPenDown(sample.status))
                    penState = NearWaitingForPenDown;
                break;

            case NearWaitingForPenDown:
                if (isPenDown(sample.status)) {
                    penState = PenDownState;
                    // The samples buffered while the pen was near, which is up to
                    // tabletTimingAdvance of them, are replayed ahead of the down sample to make
                    // up for the tablet reporting pen down late.
                    savedSamples.addElement(sample);
                    //loop here to account for pen down timing difference
                    while (savedSamples.size() > 0) {
                        tp = (TabletPoint) savedSamples.elementAt(0);        // get a point
                        savedSamples.removeElementAt(0);
                        //now initialize the structure
                        if (onPenDown(tp))
                            break;
                    }
                    // if there are saved samples, process them as pen moves
                    while (savedSamples.size() > 0) {
                        tp = (TabletPoint) savedSamples.elementAt(0);
                        savedSamples.removeElementAt(0);
                        onPenMove(tp);
                    }
                } else if (isPenNear(sample.status)) {
                    //save up to tablet timing advance number of samples
                    savedSamples.addElement(sample);
                    // Keeps only the newest tabletTimingAdvance samples. A value of 0 keeps none.
                    while (savedSamples.size() > params.tabletTimingAdvance)
                        savedSamples.removeElementAt(0);
                } else {
                    penState = WaitingForNear;
                    savedSamples.removeAllElements();
                }
                break;

            case PenDownState:
                // Crossing into the signature window starts a stroke, and leaving it ends one.
                // Only when both this and the last sample are inside, or both outside, does the
                // pen bit decide.
                if (!isInSignature && !wasInSignature) { // no need to check next sample
                } else if (isInSignature && !wasInSignature) {  //just entered the signature area
                    onPenDown(sample);
                    break;
                } else if (!isInSignature && wasInSignature) { //just went out of area
                    penState = PenUpState;
                    onPenUp(sample);
                    break;
                }
                if (!isPenDown(sample.status)) {  // pen went up
                    penState = PenUpState;
                    onPenUp(sample);        // add point to signature
                } else {                    // penState is pen down
                    if (samplesAreDifferent(sample, lastPoint)) {
                        onPenMove(sample);    // add new point to signature
                    }
                }
                break;

            case PenUpState:
                if (isPenDown(sample.status)) {
                    penState = PenDownState;
                    onPenDown(sample);
                } else if (!isPenNear(sample.status))
                    penState = WaitingForNear;
                break;
        }
        // lastPoint is updated for every sample, including ignored ones, so the window-crossing
        // tests compare against the sample that came right before.
        lastPoint = sample;        // set last point
        return;
    }

    /**
     * compare the two samples; every sample currently counts as different
     */
    boolean samplesAreDifferent(TabletPoint p1, TabletPoint p2) {
        return true;
    }

    /**
     * Convert a tablet sample to a pen up
     */
    void onPenUp(TabletPoint point) {
        TabletPoint filteredPoint;
        //do padding on the pen up
        if (theSig.addHotSpotPoint(point.x, point.y, currentPressure))
            return;
        // Pushing the final point through the filter tabletFilterPoints times pulls the averaged
        // position up to where the pen lifted.
        for (int j = 0; j < params.tabletFilterPoints; j++) {
            filteredPoint = filterPoint(point);
            addPointToCurrentStroke(filteredPoint);
        }
    }

    /**
     * Convert a tablet sample to a pt in a stroke
     * unless it hits a hot spot, and send it to the signature
     */
    void onPenMove(TabletPoint point) {
        if (theSig.addHotSpotPoint(point.x, point.y, currentPressure))
            return;
        TabletPoint filteredPoint = filterPoint(point);
        addPointToCurrentStroke(filteredPoint);
    }

    /**
     * Fill the filter with the first point
     */
    void initializeFilter(TabletPoint point) {
        // Filling every slot with the first point keeps the first averaged points from being
        // pulled toward stale or null entries. tabletFilterPoints must be 1..MaxFilterPoints (16);
        // larger values overrun the array and 0 divides by zero in filterPoint.
        for (int i = 0; i < params.tabletFilterPoints; i++)
            filter[i] = point;
        nextFilterPoint = 0;
    }

    /**
     * Average the point with the points currently in the filter,
     * but don't change the pen status bits, return the filtered point
     */
    TabletPoint filterPoint(TabletPoint samplePoint) {
        int sumX = 0;
        int sumY = 0;
        TabletPoint filteredPoint = new TabletPoint();
        // Ring of the last tabletFilterPoints samples; the output is their integer mean. With four
        // slots holding x 10, 10, 12 and 14, x comes out as 11.
        filter[nextFilterPoint++] = samplePoint;//copy a point to the filter
        if (nextFilterPoint == params.tabletFilterPoints)
            nextFilterPoint = 0;
        for (int i = 0; i < params.tabletFilterPoints; i++) { // add filter points together
            sumX += filter[i].x;
            sumY += filter[i].y;
        }
        filteredPoint.x = sumX / params.tabletFilterPoints;
        filteredPoint.y = sumY / params.tabletFilterPoints;
        filteredPoint.status = samplePoint.status;    // pen status is not filtered
        return filteredPoint;
    }

    /**
     * Call the signature to start a new stroke
     */
    void newStroke() {
        if (theSig != null)
            theSig.addNewStroke();
    }

    /**
     * Call the signature to add a new point to the current stroke
     */
    void addPointToCurrentStroke(TabletPoint point) {
        if (theSig != null)
            theSig.addNewPoint(point.x, point.y, currentPressure);
    }

    /**
     * Processing when the pen goes down
     */
    boolean onPenDown(TabletPoint point) {
        // The filter is reset even when the point hits a hot spot, and false is then returned so
        // processTabletSample tries the next saved sample.
        initializeFilter(point);    // fill filter with first point
        if (theSig.addHotSpotPoint(point.x, point.y, currentPressure))
            return false;
        newStroke();
        addPointToCurrentStroke(point);
        return true;
    }

    /**
     * lcdSetWindow
     * Opens a sizeable rectangular window on the LCD.
     * The tablet is opened for the command if needed and closed again afterwards.
     *
     * @param left   x (pixel) position of left edge of window on LCD
     * @param top    y (pixel) position of top edge of window on LCD
     * @param width  width (pixels) of window
     * @param height height (pixels) of window
     * @return true if command was successful
     */
    public boolean lcdSetWindow(int left, int top, int width, int height) {
        LCDWindowedCmdType cmdBuff;

        cmdBuff = new LCDWindowedCmdType();
        cmdBuff.setCmd(LCDKeyPadCmd);
        cmdBuff.setMode(0);
        cmdBuff.setXPos(left);
        cmdBuff.setYPos(top);
        cmdBuff.setXSize(width);
        cmdBuff.setYSize(height);

        // The tablet is closed again only when this call opened it.
        boolean wasOpen = tabletStatus;
        if (!tabletStatus)
            openTablet();
        boolean success = lcdSendCommand(cmdBuff);
        if (!wasOpen)
            closeTablet();
        return success;
    }

    /**
     * lcdRefresh
     * Sends a screen image to the tablet.
     *
     * @param mode   refresh mode
     * @param left   x (pixel) position of left edge of window on LCD to refresh
     * @param top    y (pixel) position of top edge of window on LCD to refresh
     * @param width  width (pixels) of window to refresh
     * @param height (pixels) of window to refresh
     * @return true if success
     */
    public boolean lcdRefresh(int mode, int left, int top, int width, int height) {
        LCDWindowedCmdType cmdBuff;

        cmdBuff = new LCDWindowedCmdType();
        cmdBuff.setCmd(LCDRefreshCmd);
        cmdBuff.setMode(mode);
        cmdBuff.setXPos(left);
        cmdBuff.setYPos(top);
        // Width is rounded up to whole bytes of 8 pixels, so 13 becomes 16.
        cmdBuff.setXSize(((width + 7) / 8) << 3);    //size to next higher multiple of 8 pixels
        cmdBuff.setYSize(height);

        boolean wasOpen = tabletStatus;
        if (!tabletStatus)
            openTablet();
        boolean success = lcdSendCommand(cmdBuff);
        // The tablet is given time to finish the refresh before the capture mode is sent again.
        sleep(100);
        lcdTabletSetup();
        if (!wasOpen)
            closeTablet();
        return success;
    }

    /**
     * LCDTabletSetup
     * Initialize the LCD tablet capture mode (default, ink or inverted ink).
     */
    public void lcdTabletSetup() {
        byte[] cmdBuffer;
        byte tc;
        switch (params.getTabletLCDCaptureMode()) {
            case LCDCapDefault:
                tc = LCDDefaultCmd;
                break;
            case LCDCapInk:
                tc = LCDInkCmd;
                break;
            case LCDCapInkInvert:
                tc = LCDInkInvertCmd;
                break;
            case LCDCapNone:
            default:
                return;    // no initialization
        }


        cmdBuffer = new byte[1];
        // Quiet is sent until a send produces no new input bytes, at most LCDRetryCount times, so
        // that pending pen data is drained before the mode command.
        for (int j = 0; j < LCDRetryCount; j++) {
            cmdBuffer[0] = LCDQuietCmd;
            int cmdBytes = bytesInInputBuffer();
            writeCommand(cmdBuffer);
            sleep(LCDWriteDelay);
            if (cmdBytes == bytesInInputBuffer())       //did we see a response?
                break;
        }

        resetSerialInputState();
        resetNonPointCmdBuffer();
        cmdBuffer[0] = tc;
        writeCommand(cmdBuffer);

        // Success is only a one-byte echo of the mode command; a wrong echo or a timeout returns
        // without any other action.
        if (waitForNonPointCmdData(200, 1))
            if (nonPointCmdBuffer[0] != tc) {
                return;                                 //initialization failed
            }
        return;
    }

    /**
     * Low level LCD send command and return a return value
     *
     * @param cmdBuff    the command buffer to send to the tablet
     * @return true if the command was serviced and a matching byte was returned
     **/
    public boolean lcdSendCommand(LCDWindowedCmdType cmdBuff) {
        byte[] cmdBuffer = new byte[1];

        int n = 0;
        // The tablet acknowledges with the low 8 bits of the byte sum of the whole command. Bytes
        // are summed as signed values, which gives the same low 8 bits.
        for (int i = 0; i < cmdBuff.cmdSize; i++)   // Compute checksum
            n += cmdBuff.cmdBuffer[i];
        n &= 0x0ff;

        cmdBuffer[0] = LCDQuietCmd;    // discard tablet untransmitted data
        for (int j = 0; j < LCDRetryCount; j++) {
            int cmdBytes = bytesInInputBuffer();
            writeCommand(cmdBuffer);
            sleep(LCDWriteDelay);
            if (cmdBytes == bytesInInputBuffer())      //did we get a response?
                break;
        }
        // The serial parser and the response buffer are reset after the quiet step, so only bytes
        // sent in reply to this command count as the acknowledgement.
        resetSerialInputState();
        resetNonPointCmdBuffer();
        writeCommand(cmdBuff.cmdBuffer);

        if (!waitForNonPointCmdData(200, 1))                // did we see a timeout ?
            return false;
        if ((nonPointCmdBuffer[0] & 0x0ff) != n) {
            return false;
        }
        return true;
    }

    /**
     * lcdSendGraphic
     * Writes a bitmap to the LCD, compressing it first as configured.
     *
     * @param dest       display (foreground) or background  display (hidden)
     * @param mode       display mode
     * @param frame      x (pixel) position of destination frame on LCD
     * @param pitch      y (pixel) position of destination frame on LCD
     * @param width      width (pixels) of destination frame
     * @param height     height (pixels) of destination frame
     * @param buff       pointer to bitmap data
     * @param buffSize   size of buffer
     * @return true if the command was successful
     */
    boolean lcdSendGraphic(int dest, int mode, int frame, int pitch, int width, int height, byte[] buff, int buffSize) {
        //binding to the Java compression routines
        byte[] compressedBuffer = lcdCompressBoth(buff, mode, buffSize);
        LCDWindowedCmdType cmdBuff = new LCDWindowedCmdType(compBufferSize);
        if (params.tabletLCDCompressMode != 0) {
            if (dest == LCDDestFore)
                cmdBuff.setCmd((byte) 0x08);
            else
                cmdBuff.setCmd((byte) 0x18);
            if (params.tabletLCDZCompressMode != 0) {
                if (dest == LCDDestFore)
                    cmdBuff.setCmd(LCDWriteDisplayZCmd);
                else
                    cmdBuff.setCmd(LCDWriteHiddenZCmd);
            }
        } else {
            if (dest == LCDDestFore)
                cmdBuff.setCmd(LCDWriteDisplayCmd);
            else
                cmdBuff.setCmd(LCDWriteHiddenCmd);
        }
        cmdBuff.setMode(mode);
        cmdBuff.setXPos(frame);
        cmdBuff.setYPos(pitch);
        cmdBuff.setXSize(width);
        cmdBuff.setYSize(height);
        cmdBuff.setData(compressedBuffer);
        return lcdSendCommand(cmdBuff);
    }

    /**
     * Determine if the tablet is using RI handshaking
     */
    public boolean isRI() {
        return serialPort.e();
    }

    /**
     * This routine is the serial tablet specific init.
     */
    public boolean openTabletSerial() {
        tabletStatus = false;
        try {
            // Any failure to find or open the port leaves tabletStatus false. Opening waits up to
            // 2000 ms for the port.
            portId = c.a(params.tabletComPort);
        } catch (Exception e) {
            return tabletStatus;
        }

        try {
            serialPort = (l) portId.a("SigPlustabletInterface", 2000);
        } catch (Exception e) {
            return tabletStatus;
        }

        if (serialPort == null)
            return tabletStatus;

        //port test requested and no DSR, release the port
        if (params.tabletComTest && !isDSR()) {
            serialPort.a();
            return tabletStatus;
        }

        // get the streams
        try {
            inputStream = serialPort.b();
            outputStream = serialPort.c();
        } catch (IOException e) {
        }

        try {
            serialPort.a(this);
        } catch (TooManyListenersException e) {
        }
        // Format 0 uses 8 data bits and other formats use 7, matching their packet layouts.
        serialPort.b(true);

        try {
            sleep(10);
            if (params.getTabletFormat() == 0)
                serialPort.a(params.getTabletBaudRate(), 8, 1, 1);
            else
                serialPort.a(params.getTabletBaudRate(), 7, 1, 1);
            sleep(10);
            serialPort.a(32768);
        } catch (p e) {
        }

        tabletStatus = true;
        return tabletStatus;
    }

    /**
     * Tablet specific USB initialization.
     */
    public boolean openTabletUsb() {
        if (sigUsbInterface == null)
            sigUsbInterface = new SigUsb();
        if (!sigUsbInterface.openUsbPort(params.tabletComPort))
            tabletStatus = false;
        else
            tabletStatus = true;
        return tabletStatus;
    }

    /**
     * ask the node to send the model number not threaded
     */
    public long getTabletModelNumber() {
        byte[] cmdBuff = new byte[1];
        // The value is filled in asynchronously by processNonPointData on the reader thread. If no
        // reply arrives within 100 ms, 0 is returned.
        modelNumber = 0;
        cmdBuff[0] = 0;
        if (tabletStatus) {
            writeCommand(cmdBuff);
            sleep(100);
        }
        return modelNumber;
    }

    /**
     * ask the node to send the serial number
     */
    public long getTabletSerialNumber() {
        byte[] cmdBuff = new byte[1];
        serialNumber = 0;
        cmdBuff[0] = 0;
        if (tabletStatus) {
            writeCommand(cmdBuff);
            sleep(100);
        }
        return serialNumber;

    }

    /**
     * Check the DSR signal on the serial port
     */
    public boolean isDSR() {
        return serialPort.d();
    }

    /**
     * parse the 3 bit packet type coming from serial tablet devices
     * determine if the packet is supposed to contain pen related data
     */
    public boolean isSerialPenData(byte b) {
        switch (b) {
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return false;
            case 3:
                return false;
            case 4:
                return true;
            case 5:
                return false;
            case 6:
                return false;
            case 7:
                return false;
            default:
                return false;

        }
    }

    /**
     * Send a String command to the LCD
     */
    public byte[] lcdSendCmdString(byte[] cmdBody, int byteCtToReceive, long timeout_ms) {
        byte[] returnBytes;
        returnBytes = new byte[byteCtToReceive];
        resetNonPointCmdBuffer();
        writeCommand(cmdBody);
        if (byteCtToReceive > 0) {
            if (waitForNonPointCmdData(timeout_ms, byteCtToReceive)) {
                for (int i = 0; i < byteCtToReceive; i++)
                    returnBytes[i] = nonPointCmdBuffer[i];
                return returnBytes;
            }
        }
        return null;
    }

    /**
     * Open a socket connection to the tablet server.  We just
     * extract the host name for the socket connection
     */
    public boolean openTabletSocket() {
        // host name
        String hostName = params.tabletComPort.substring(4);
        InetAddress address;
        try {
            address = InetAddress.getByName(hostName);
        } catch (Exception e) {
            return false;
        }
        try {
            tabletSocket = new Socket(address,
                    SigSocketPort);
        } catch (Exception e) {
            return false;
        }
        try {
            inputStream = tabletSocket.getInputStream();
            outputStream = tabletSocket.getOutputStream();
        } catch (Exception e) {
            try {
                tabletSocket.close();
            } catch (Exception e2) {
            }
            return false;
        }
        return true;
    }

    /**
     * The main input thread for the HID interface
     */
    public void processHidInput() {
        // Same 5-byte packet parser as processSerialInput, but input is polled from the HID device
        // whenever the ring buffer is empty.
        byte[] inBuff = new byte[5];
        int currBuff = 0;
        byte commandByte = 0;
        int timingCt = 0;
        int pointX;
        int pointY;
        int packetStatus;

        //initialization
        serialInputState = WaitForStartByte;
        boolean inLooper = true;

        while (inLooper) {
            //stop the thread
            if (timeToDie) {
                // Clearing the flag on exit is the handshake closeTablet spins on; returning
                // without clearing it would hang the close.
                timeToDie = false;
                return;
            }

            int inputByteCt = bytesInInputBuffer();

            //no bytes buffered, poll the device
            if (inputByteCt == 0) {
                if (theSig != null)
                    theSig.fireIfNewData();
                sleep(20);
                byte[] serialBuffer = sigUsbInterface.getSerialData();
                if (serialBuffer != null) {
                    int byteCtRead = serialBuffer.length;
                    if (byteCtRead > 0)
                        addToInputBuffer(serialBuffer, byteCtRead);
                }
                // we have a command byte sitting around and the poll brought nothing after it,
                // process it
                if (serialInputState == WaitForSecondByte && bytesInInputBuffer() == 0) {
                    processSerialCmdData(commandByte);
                    serialInputState = WaitForStartByte;
                }
                continue;
            }

            if (bytesInInputBuffer() == 0)
                continue;

            byte ourByte = getFromInputBuffer();
            if (serialInputState == WaitForStartByte) {
                if (!isStartByte(ourByte)) {    // not a start byte, treat it as command response data
                    processSerialCmdData(ourByte);
                    continue;
                }
                commandByte = ourByte;
                serialInputState = WaitForSecondByte;
                continue;
            }

            if (serialInputState == WaitForSecondByte) {
                // Two start bytes in a row mean the first one was a command response byte, and the
                // second begins a packet.
                if (isStartByte(ourByte)) {
                    processSerialCmdData(commandByte);
                    inBuff[0] = ourByte;
                    currBuff = 1;
                } else {                              //we now have enough info to process the point
                    inBuff[0] = commandByte;
                    inBuff[1] = ourByte;
                    currBuff = 2;
                }
                serialInputState = WaitForRestOfPacket;
                continue;
            }

            // ok we are getting the next 3 bytes of the packet
            if (currBuff >= 5) {  // concatenated packet error
                // shouldn't happen but if it does, just start over
                serialInputState = WaitForStartByte;
                continue;
            }
            inBuff[currBuff++] = ourByte;
            if (currBuff != 5)
                continue;

            // ok we have a full packet, send it back as a sample
            serialInputState = WaitForStartByte;
            pointX = convertCoordData(inBuff[1], inBuff[2]);
            pointY = convertCoordData(inBuff[3], inBuff[4]);
            packetStatus = inBuff[0] & 0x0ff;

            if (isBadPacket(inBuff))
                continue;            // ignore bad packets
            // Bits 2-4 of the status byte hold the packet type. Types 0, 1 and 4 carry pen points,
            // and type 7 carries pressure in bytes 3 and 4.
            if (!isSerialPenData((byte) (inBuff[0] >> 2 & 0x07))) {
                if (isSerialPressureData((byte) (inBuff[0] >> 2 & 0x07)))
                    currentPressure = convertPressureData(inBuff[3], inBuff[4]);
                sendSerialNPData(inBuff[0], pointX, pointY);
                continue;
            } else {                // have a point
                // process a point
                TabletPoint tp = new TabletPoint(pointX, pointY, packetStatus);
                scaleCoordData(tp);
                processTabletSample(tp);
                if (theSig != null)
                    theSig.fireIfNewData();
            }

            //Hack -- sleep for a while to let a burst of input accumulate
            if (++timingCt > 10) {
                sleep(20);
                timingCt = 0;
                continue;
            }
        }
    }

    /**
     * Process the non point data received from the tablet here
     *
     * @param tabletPacketType   type of the non pointing packet
     * @param buffer             buffer with 3 bytes returned from the serial tablet
     */
    public void processNonPointData(int tabletPacketType, byte[] buffer) {
        switch (tabletPacketType) {
            case StatusSerialNoData:    // model and serial number
                // Serial status packs a 6-bit model number in the top of byte 0, then an 18-bit
                // serial number built from the low 2 bits of byte 0 and bytes 1 and 2.
                modelNumber = (buffer[0] & 0xfc) >> 2;
                serialNumber = buffer[0] & 0x03;
                serialNumber <<= 8;
                serialNumber |= buffer[1] & 0x0ff;
                serialNumber <<= 8;
                serialNumber |= buffer[2] & 0x0ff;
                serialNumber &= 0x03ffff;
                break;

            case StatusCmdData:    // echo all cmd related status bits for tablet initialization
                // Extra response bytes beyond the 32-byte buffer are dropped.
                if (nonPointCmdBytes < nonPointCmdBuffer.length)
                    nonPointCmdBuffer[nonPointCmdBytes++] = buffer[2];
                break;

            default:
                break;
        }
    }

    /**
     * Wrap a command response byte received outside of a pen packet
     * into an internal packet and store it as command data
     */
    public void processSerialCmdData(byte command) {
        byte[] scratchCmd = new byte[3];
        int packetType = 1;
        scratchCmd[0] = (byte) packetType;
        scratchCmd[1] = LCDQuietCmd;        // this is a quiet command
        scratchCmd[2] = command;                // and this is return buffer data
        processNonPointData(StatusCmdData, scratchCmd);
    }

    /**
     * This is the serial portion of the receiver thread code
     */
    public void processSerialInput() {
        byte[] inBuff = new byte[5];
        int currBuff = 0;
        byte commandByte = 0;
        int timingCt = 0;
        int pointX;
        int pointY;
        int packetStatus;

        //initialization
        serialInputState = WaitForStartByte;
        boolean inLooper = true;

        while (inLooper) {

            //stop the thread
            if (timeToDie) {
                timeToDie = false;
                return;
            }

            int inputByteCt = bytesInInputBuffer();

            if (inputByteCt == 0) {
                if (theSig != null)
                    theSig.fireIfNewData();
                sleep(20);
                // we have a command byte sitting around, process it
                if (serialInputState == WaitForSecondByte) {
                    // After the 20 ms pause, a pending start byte that still has no follow-up is
                    // treated as command data.
                    if (bytesInInputBuffer() == 0) {
                        processSerialCmdData(commandByte);
                        serialInputState = WaitForStartByte;
                    }
                }
                continue;
            }

            byte ourByte = getFromInputBuffer();

            if (serialInputState == WaitForStartByte) {
                if (!isStartByte(ourByte)) {         // not a start byte, treat it as command response data
                    processSerialCmdData(ourByte);
                    continue;
                }
                commandByte = ourByte;
                serialInputState = WaitForSecondByte;
                continue;
            }

            if (serialInputState == WaitForSecondByte) {
                if (isStartByte(ourByte)) {
                    processSerialCmdData(commandByte); // the pending byte was command data
                    inBuff[0] = ourByte;
                    currBuff = 1;
                } else {                             //we now have enough info to process the point
                    inBuff[0] = commandByte;
                    inBuff[1] = ourByte;
                    currBuff = 2;
                }
                serialInputState = WaitForRestOfPacket;
                continue;
            }

            if (serialInputState == WaitForRestOfPacket) {
                // ok we are getting the next 3 bytes of the packet
                if (currBuff >= 5) {  // concatenated packet error
                    // shouldn't happen but if it does, just start over
                    serialInputState = WaitForStartByte;
                    continue;
                }
                inBuff[currBuff++] = ourByte;
                if (currBuff != 5)
                    continue;

                // ok we have a full packet, send it back as a sample
                serialInputState = WaitForStartByte;
                pointX = convertCoordData(inBuff[1], inBuff[2]);
                pointY = convertCoordData(inBuff[3], inBuff[4]);
                packetStatus = inBuff[0] & 0x0ff;

                if (isBadPacket(inBuff))
                    continue;            // toss out bad points
                if (!isSerialPenData((byte) (inBuff[0] >> 2 & 0x07))) {
                    // Unlike the HID loop, a pressure packet here is not also passed to
                    // sendSerialNPData.
                    if (isSerialPressureData((byte) (inBuff[0] >> 2 & 0x07))) {
                        currentPressure = convertPressureData(inBuff[3], inBuff[4]);
                        continue;
                    }
                    sendSerialNPData(inBuff[0], pointX, pointY);
                    continue;
                } else {
                    TabletPoint tp = new TabletPoint(pointX, pointY, packetStatus);
                    scaleCoordData(tp);
                    processTabletSample(tp);
                    if (theSig != null)
                        theSig.fireIfNewData();
                }

                //Hack -- sleep for a while to let a burst of input accumulate
                if (++timingCt > 10) {
                    sleep(10);
                    timingCt = 0;
                    continue;
                }
            }
        }
    }


    /**
     * Process packets of the socket interface: a 4 byte little endian packet type,
     * a status byte and 3 bytes of packed coordinates
     */
    public void processSocketInput() {
        byte[] packetBuff;

        packetBuff = new byte[8];
        int penStatus;
        int tabletX;
        int tabletY;
        java.io.DataInputStream packets = new java.io.DataInputStream(inputStream);
        while (true) {
            if (timeToDie) {
                timeToDie = false;
                return;
            }
            try {
                packets.readFully(packetBuff);
                // get the packet type
                int packetType = packetBuff[0] | packetBuff[1] << 8 | packetBuff[2] << 16 | packetBuff[3] << 24;
                if (packetType != SigSockTabletData)
                    continue;
                // x takes byte 5 and the top nibble of byte 6, and y takes the low nibble of byte
                // 6 and byte 7. Bytes 5, 6, 7 = 0x12, 0x34, 0x56 give x 0x123 and y 0x456.
                tabletX = (packetBuff[5] & 0x0ff) << 4 | (packetBuff[6] >> 4) & 0x0f;
                tabletY = (packetBuff[6] & 0x0f) << 8 | (packetBuff[7] & 0x0ff);
                penStatus = 0;
                if ((packetBuff[4] & 0x08) != 0)
                    penStatus = setPenDown(penStatus);
                if ((packetBuff[4] & 0x04) != 0)
                    penStatus = setPenNear(penStatus);
                TabletPoint tp = new TabletPoint(tabletX, tabletY, penStatus);
                processTabletSample(tp);
                if (theSig != null)
                    theSig.fireIfNewData();
            } catch (Exception e) {
            }
        }
    }

    /**
     * This handles all input from the LI protocol.  It is called from the main receiver thread in run
     */
    public void processUsbInput() {
        while (!timeToDie) {
            long newData = sigUsbInterface.getPointData();
            if (newData != 0) {
                // Coordinates are unpacked from the 64-bit value returned by getPointData. A value
                // of 0 means there is no new point.
                int x = (int) (((newData >> 20) & 0x0fL) | (((newData >> 8) & 0x0ffL) << 4));
                int y = (int) (((newData >> 24) & 0x0ffL) | (((newData >> 16) & 0x0fL) << 8));
                int penStatus = (int) (newData & 0x0ffL);
                int npStatus = 0;

                if ((penStatus & USBPenDown) != 0)
                    npStatus = setPenDown(npStatus);
                if ((penStatus & USBPenNear) != 0)
                    npStatus = setPenNear(npStatus);

                TabletPoint tp = new TabletPoint(x, y, npStatus);
                scaleCoordData(tp);
                processTabletSample(tp);
                if (theSig != null)
                    theSig.fireIfNewData();
            }
        }
        timeToDie = false;
    }

    /**
     * Resets the commands bytes read in from a command
     */
    public void resetNonPointCmdBuffer() {
        nonPointCmdBytes = 0;
    }

    /**
     * Reset the serial tablet input state
     */
    public synchronized void resetSerialInputState() {
        serialInputState = WaitForStartByte;
    }

    /**
     * send tablet non point (command) data for serial input
     */
    public void sendSerialNPData(byte packetStatus, int x, int y) {
        byte[] scratchCmd;
        scratchCmd = new byte[3];
        // Rebuilds the 3 raw bytes from the decoded 12-bit x and y so processNonPointData sees the
        // original packet layout.
        scratchCmd[0] = (byte) (x >> 4);
        scratchCmd[1] = (byte) (((x & 0x0f) << 4) | ((y & 0x0f00) >> 8));
        scratchCmd[2] = (byte) y;
        processNonPointData(packetStatus >> 2 & 0x07, scratchCmd);
    }

    /**
     * Sleep for the given number of milliseconds, ignoring interrupts
     */
    public void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ie) {
        }
    }


    /**
     * Wait until the expected number of command bytes has arrived
     *
     * @param timeout_ms wait for a timeout of how many milliseconds
     * @param byteCtExpected number of command bytes to wait for
     * @return true if the bytes arrived, false if we timed out
     */
    public boolean waitForNonPointCmdData(long timeout_ms, int byteCtExpected) {
        boolean timedOut = false;
        // Polls every 10 ms, so the timeout has 10 ms resolution; 200 ms allows about 20 checks.
        long stepsLeft = timeout_ms / 10;
        while (nonPointCmdBytes < byteCtExpected) {
            if (stepsLeft-- <= 0) {
                timedOut = true;
                break;
            }
            sleep(10);
        }
        // got all the bytes we want and no timeout
        if (!timedOut)
            return true;
        else
            return false;
    }

    /**
     * Write a command to the serial port, socket or hid interface
     * @param cmd string that represents the command
     **/
    public void writeCommand(byte[] cmd) {
        // Serial and socket write through the streams and HID through the USB interface; for a
        // plain USB tablet no command is sent.
        if (serialTablet || socketTablet) {
            try {
                outputStream.write(cmd);
                outputStream.flush();
            } catch (IOException e) {
            }
            return;
        }
        if (hidTablet)
            sigUsbInterface.putCmdString(cmd);
    }


    /**
     * Compress data originating from the LCD screen.
     * single-scan RLE compression
     *
     * @param maxRun max size of each run(must be less than or equal to 127)
     * @param source source data to be compressed
     * @param size   size of the source data
     * @param dest   destination buffer to hold compressed data
     * @param doit   false when we want to just determine the size of the buffer to hold dest
     * @return the size of the buffer
     */
    public int compressLCDData(int maxRun, byte[] source, int size, byte[] dest, boolean doit) {
        // Single-pass RLE encoder. A literal block is a count byte (1..127, top bit clear)
        // followed by that many raw bytes. A run is a count byte with the top bit set followed by
        // the repeated byte. When doit is false nothing is written to dest and only the output
        // length n is computed, so dest may be a one-byte dummy. The method reads source[0]
        // without checking size, so an empty source throws.
        int n = 0;                  // size of the compressed data
        int dest_ix = 0;            // next write position in dest
        int runSource_ix = 0;       // start of the current literal sequence
        int srcIx;
        byte byteval;
        int keepLength;
        keepLength = 1;
        // The first byte starts a pending literal of length 1; byteval always holds the byte the
        // next input is compared against.
        byteval = source[0];
        boolean followingRun = false;

        //loop through all the rest of the stream, keep track of where we are starting to do runs of data
        for (int source_ix = 1; source_ix < size; source_ix++) {
            if (!followingRun) {                                    // non run bytes of data
                if (source[source_ix] == byteval) {                        // end of a literal sequence
                    // A repeat was found, so the last literal byte becomes the first byte of the
                    // run and is taken out of the literal. Literal "A B B" writes 0x01 'A' and
                    // then starts a run of two 'B'.
                    if (--keepLength > 0) {                            // need to dump a literal sequence
                        if (doit) {
                            dest[dest_ix++] = (byte) keepLength;
                            for (srcIx = 0; srcIx < keepLength; srcIx++)
                                dest[dest_ix++] = source[runSource_ix + srcIx];
                        }
                        n++;
                        n += keepLength;
                    }
                    runSource_ix = source_ix - 1;
                    // When the repeat is the final input byte, source_ix is stepped back so the
                    // loop revisits it in run mode. The run is then closed by the size - 1 test
                    // there.
                    if (source_ix == size - 1) {
                        keepLength = 1;
                        source_ix--;
                    } else {
                        keepLength = 2;
                    }
                    followingRun = true;
                } else {                                // in a literal sequence of data
                    keepLength++;
                    byteval = source[source_ix];
                    // A literal is flushed at 127 bytes, the largest count that fits below the run
                    // flag bit, or at end of input.
                    if (keepLength == 127 || source_ix == size - 1) {
                        // If the next byte repeats this one, the byte is held back from the
                        // literal so it can start the following run.
                        if (source_ix != size - 1 && byteval == source[source_ix + 1])
                            keepLength--;
                        if (doit) {
                            dest[dest_ix++] = (byte) keepLength;
                            for (srcIx = 0; srcIx < keepLength; srcIx++)
                                dest[dest_ix++] = source[runSource_ix + srcIx];
                        }
                        n++;
                        n += keepLength;
                        runSource_ix = source_ix + 1;
                        keepLength = 0;
                        if (source_ix != size - 1 && byteval == source[source_ix + 1]) {
                            runSource_ix = source_ix;
                            keepLength = 1;
                        }
                    }
                }
            } else {                                            // following a run
                // The run ends on a differing byte. For four 'C' bytes followed by 'D', the output
                // is 0x84 'C', and 'D' starts a new literal of length 1.
                if (source[source_ix] != byteval) {                        // end of the run
                    if (doit) {
                        dest[dest_ix++] = (byte) (keepLength | 0x80);        // set top bit to signal a run
                        dest[dest_ix++] = byteval;
                    }
                    n += 2;
                    keepLength = 1;
                    runSource_ix = source_ix;
                    byteval = source[source_ix];
                    // A differing byte at the very end is emitted at once as a one-byte literal,
                    // because the loop ends before the literal branch would flush it.
                    if (source_ix == size - 1) {
                        if (doit) {
                            dest[dest_ix++] = 1;
                            dest[dest_ix++] = byteval;
                        }
                        n += 2;
                    }
                    followingRun = false;
                } else if (++keepLength == maxRun || source_ix == size - 1) {
                    if (doit) {
                        dest[dest_ix++] = (byte) (keepLength | 0x80);
                        dest[dest_ix++] = byteval;
                    }
                    n += 2;
                    runSource_ix = source_ix + 1;
                    keepLength = 0;
                    followingRun = false;
                    // If the same byte continues past a maxRun cut, the encoder stays in run mode
                    // and starts a new run at the next byte.
                    if (source_ix != size - 1 && byteval == source[source_ix + 1]) { // run continues with the next byte
                        followingRun = true;
                    }
                }
            }
        }
        return n;
    }


    /**
     * single scan RLE compression
     *
     * @param maxRun     max size of each run (must be less than or equal to 127)
     * @param source     source data to be compressed
     * @param inBuffSize size of the source data
     * @return the compressed data in a buffer
     */
    public byte[] compressLCDGraphics(int maxRun, byte[] source, int inBuffSize) {
        byte[] dest;

        // The first pass only measures the output, so dest can be sized exactly; the second pass
        // fills it. The two passes must take the same branches or the writes overflow dest.
        compBufferSize = compressLCDData(maxRun, source, inBuffSize, new byte[1], false);
        dest = new byte[compBufferSize];
        compBufferSize = compressLCDData(maxRun, source, inBuffSize, dest, true);
        return dest;
    }


    /**
     * convert bytes in an array to long pressure data
     */
    public long convertPressureData(byte lsb, byte msb) {
        // Pressure has 10 bits: 7 from lsb and 3 from msb. 0x10 and 0x02 give 16 + 256 = 272.
        lsb &= 0x7f;
        msb &= 0x07;
        return lsb + ((long) msb << 7);
    }


    /**
     * Walk the bytes of a buffer; kept as a debugging hook, it outputs nothing
     */
    public void dumpBuffer(byte[] theBytes, int length, String desc) {
        for (int i = 0; i < length; i++) {
            byte theByte = theBytes[i];
        }
    }


    /**
     * Determine if this is a pressure packet based on the 3 bit packet type
     * of the command byte
     */
    public boolean isSerialPressureData(byte b) {
        switch (b) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return false;
            case 3:
                return false;
            case 4:
                return false;
            case 5:
                return false;
            case 6:
                return false;
            case 7:
                return true;
            default:
                return false;

        }
    }

    /**
     * lcdCompressBoth
     * Command determination for compress both method
     * Based on the configuration parameter, this method picks the correct
     * way that a frame buffer needs to be compressed: zlib with a 4 byte size header,
     * RLE or none.
     *
     * @param frameBuffer     the frame buffer passed in for manipulation
     * @param subMode         the submode of the compaction type
     * @param buffSize        the size of the frame buffer in characters
     * @return this returns the compressed buffer
     */
    byte[] lcdCompressBoth(byte[] frameBuffer, int subMode, int buffSize) {
        byte[] resultBuffer;
        if (params.tabletLCDCompressMode != 0) {
            if (params.tabletLCDZCompressMode != 0) {
                // Room for deflate's worst case, as zlib's compressBound reckons it, so output that
                // does not shrink still fits whole. A size of 0, as modes 0 and 1 give, sends none.
                byte[] tempBuffer = new byte[buffSize == 0 ? 0 : buffSize + buffSize / 1000 + 64];
                int compSize;

                Deflater compresser = new Deflater();
                compresser.setInput(frameBuffer);
                compresser.finish();
                // One deflate call into that buffer; compSize is the number of bytes written.
                compSize = compresser.deflate(tempBuffer);
                compresser.end();
                // Four extra bytes are kept at the front for a little-endian length. That length
                // counts the header itself, so 100 compressed bytes give a header value of 104.
                resultBuffer = new byte[compSize + 4];    //leave space for the size
                compBufferSize = compSize + 4;
                for (int i = 0; i < compBufferSize - 4; i++)
                    resultBuffer[i + 4] = tempBuffer[i];
                resultBuffer[0] = (byte) (compBufferSize & 0x0ff);
                resultBuffer[1] = (byte) ((compBufferSize >> 8) & 0x0ff);
                resultBuffer[2] = (byte) ((compBufferSize >> 16) & 0x0ff);
                resultBuffer[3] = (byte) ((compBufferSize >>> 24) & 0x0ff);
                return resultBuffer;
            }
            int compfactor;
            //fast writes use their own compression factor
            if (subMode == 2) {
                compfactor = params.tabletLCDFastCompressionFactor;
            } else
                compfactor = params.tabletLCDSlowCompressionFactor;
            resultBuffer = compressLCDGraphics(compfactor, frameBuffer, buffSize);
            compBufferSize = resultBuffer.length;
        } else {
            // With compression off, the frame buffer is returned as is, and compBufferSize is set
            // to the caller's size so the command buffer is allocated to match.
            compBufferSize = buffSize;
            return frameBuffer;
        }
        return resultBuffer;
    }

    /**
     * Send a buffer of graphics data to the LCD.
     *
     * @param dest           display (foreground) or background  display (hidden)
     * @param mode           display mode
     * @param frame          x (pixel) position of destination frame on LCD
     * @param pitch          y (pixel) position of destination frame on LCD
     * @param width          width (pixels) of destination frame
     * @param height         height (pixels) of destination frame
     * @param buff           pointer to bitmap data
     * @param buffSize       size of buffer in characters
     * @param subMode        sub mode (0 to 3), placed in bits 4 and 5 of the mode
     * @return true if the write was successful
     */
    boolean lcdSendGraphic(int dest, int mode, int frame, int pitch, int width, int height, byte[] buff, int buffSize, int subMode) {
        //binding to the Java compression routines
        byte[] compressedBuffer = lcdCompressBoth(buff, mode, buffSize);
        // compBufferSize was set as a side effect of lcdCompressBoth just above, so the two calls
        // must stay in this order.
        LCDWindowedCmdType cmdBuff = new LCDWindowedCmdType(compBufferSize);
        if (params.tabletLCDCompressMode != 0) {
            if (dest == LCDDestFore)
                cmdBuff.setCmd((byte) 0x08);
            else
                cmdBuff.setCmd((byte) 0x18);
            // Z compression replaces the plain compressed command chosen just above, so this
            // nested test must follow it.
            if (params.tabletLCDZCompressMode != 0) {
                if (dest == LCDDestFore)
                    cmdBuff.setCmd(LCDWriteDisplayZCmd);
                else
                    cmdBuff.setCmd(LCDWriteHiddenZCmd);
            }
        } else {
            if (dest == LCDDestFore)
                cmdBuff.setCmd(LCDWriteDisplayCmd);
            else
                cmdBuff.setCmd(LCDWriteHiddenCmd);
        }
        int subModeBits = 0;

        // The sub-mode is placed in bits 4 and 5 of the mode byte; values outside 0..3 leave those
        // bits clear.
        switch (subMode) {
            case 0:
                subModeBits = 0;
                break;
            case 1:
                subModeBits = 0x10;
                break;
            case 2:
                subModeBits = 0x20;
                break;
            case 3:
                subModeBits = 0x30;
                break;
            default:
                subModeBits = 0;
                break;
        }
        mode |= subModeBits;
        cmdBuff.setMode(mode);
        cmdBuff.setXPos(frame);
        cmdBuff.setYPos(pitch);
        cmdBuff.setXSize(width);
        cmdBuff.setYSize(height);
        cmdBuff.setData(compressedBuffer);
        return lcdSendCommand(cmdBuff);
    }


}
