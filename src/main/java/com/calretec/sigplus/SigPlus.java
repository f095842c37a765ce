/*
 * An AWT component that captures, shows and stores a handwritten signature from a serial tablet.
 * initSigPlus builds one signature data object, a drawing object and a tablet interface around one
 * shared set of tablet parameters, and an LCD helper on top of the tablet. Two separate drawing
 * parameter sets are kept: one for painting on screen, the other for rendered bitmaps and PDF
 * text, and both go into every serializer, reader and receipt call. setTabletState opens and
 * closes the device, fireNewData redraws and notifies registered listeners as points arrive, and
 * signatures move in and out through files or hex strings using the current compression mode and
 * cryptor. Most remaining public methods forward a single property to one of these objects.
 */
package com.calretec.sigplus;

import com.calretec.sigplus.util.LCDGraphicsSupport;
import com.calretec.sigplus.util.SigCrypt;
import com.calretec.sigplus.util.SigDataEventHandler;
import com.calretec.sigplus.util.SigDataPoint;
import com.calretec.sigplus.util.SigDataType;
import com.calretec.sigplus.util.SigDrawParameters;
import com.calretec.sigplus.util.SigDrawType;
import com.calretec.sigplus.util.SigInfo;
import com.calretec.sigplus.util.SigReader;
import com.calretec.sigplus.util.SigWriter;
import com.calretec.sigplus.util.TabletInterface;
import com.calretec.sigplus.util.TabletParameters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Extends Component so it can sit in an AWT container and be repainted, and implements the data
 * event handler interface so that the signature data object built in initSigPlus can have this
 * component set as its new-data handler.
 */
public class SigPlus extends Component implements SigDataEventHandler{

	  static final String SigPlusVersion = "SigPlusJava v2.68";

	  /**
	   * Built once in the constructor, not in initSigPlus, so key and encryption settings survive
	   * a re-initialisation; it is passed to every SigWriter and SigReader and guards the time
	   * stamp, annotation and tablet-open setters.
	   */
	  private transient SigCrypt cryptor;
	  /**
	   * Rebuilt by initSigPlus; the drawing object and tablet interface are both constructed
	   * around this same instance.
	   */
	  private transient SigDataType sig;
	  /**
	   * Used only for on-screen drawing; sigImage and getPdfString build their own drawing objects
	   * instead.
	   */
	  private transient SigDrawType sigDraw;
	  private transient TabletInterface tablet;
	  // 0 = tablet closed, 1 = tablet open
	  private volatile int tabletState = 0;

	  /**
	   * One instance handed to both the drawing object and the tablet interface at construction,
	   * and reached by the tablet, LCD and logical-size setters below.
	   */
	  private TabletParameters tabParams = new TabletParameters();
	  /**
	   * Its width and height are overwritten with the component size on every paint, so values set
	   * by callers last only until the next repaint.
	   */
	  private SigDrawParameters displayParams = new SigDrawParameters();
	  /**
	   * Sizes the bitmap built by sigImage and drives getPdfString; unlike displayParams, nothing
	   * here resizes it automatically.
	   */
	  private SigDrawParameters imageParams = new SigDrawParameters();
	  /**
	   * Read when each SigWriter or SigReader is created and when a receipt is computed, so a
	   * change affects only later exports, imports and receipts.
	   */
	  private transient int compressionMode = 0;
	  /**
	   * When true, paint draws nothing; fireNewData still draws new points directly.
	   */
	  private boolean tabletInvisible=false;


	  /**
	   * Events.
	   */

	  private Vector m_SigPlusListeners = new Vector();

	  /**
	   * A Vector keeps duplicates, so a listener added twice is notified twice per event.
	   */
	  public synchronized void addSigPlusListener(SigPlusListener l) {
		    m_SigPlusListeners.addElement(l);
	  }

	  /**
	   * removeElement drops only the first matching entry and does nothing when the listener is
	   * absent.
	   */
	  public synchronized void removeSigPlusListener(SigPlusListener l) {
		    m_SigPlusListeners.removeElement(l);
	  }

	  /**
	   * Notifies a snapshot of the registered listeners of a tablet timer event.
	   */
	  protected void fireTabletTimerEvent() {
		    SigPlusEvent0 e = new SigPlusEvent0(this);
		    Vector listeners;

		    // Cloning under the lock and delivering outside it lets a handler add or remove
		    // listeners without changing the loop in progress, and a slow handler cannot block
		    // registration.
		    synchronized (this) {
			      listeners = (Vector) m_SigPlusListeners.clone();
		    }

		    for (int i = 0; i < listeners.size(); i++) {
			      ((SigPlusListener) listeners.elementAt(i))
			          .handleTabletTimerEvent(e);
		    }
	  }

	  /**
	   * Same snapshot-then-deliver pattern as the timer event, calling handleNewTabletData on each
	   * listener in registration order.
	   */
	  protected void fireNewTabletData() {
		    SigPlusEvent0 e = new SigPlusEvent0(this);
		    Vector listeners;

		    synchronized (this) {
			      listeners = (Vector) m_SigPlusListeners.clone();
		    }

		    for (int i = 0; i < listeners.size(); i++) {
			      ((SigPlusListener) listeners.elementAt(i)).handleNewTabletData(e);
		    }
	  }

	  /**
	   * Same snapshot-then-deliver pattern, calling handleKeyPadData; reached from
	   * fireNewKeyPadData.
	   */
	  protected void fireKeyPadData() {
		    SigPlusEvent0 e = new SigPlusEvent0(this);
		    Vector listeners;

		    synchronized (this) {
			      listeners = (Vector) m_SigPlusListeners.clone();
		    }

		    for (int i = 0; i < listeners.size(); i++) {
			      ((SigPlusListener) listeners.elementAt(i)).handleKeyPadData(e);
		    }
	  }

	  //Events from tablet
	  public void fireNewData() {
		    Graphics g;
		    // A width of exactly 1 is treated as not yet sized and replaced by the current
		    // component size, so incremental drawing has real bounds before the first paint; paint
		    // resets both sizes anyway.
		    if (displayParams.getXSize() == 1) {
			      displayParams.setXSize(getSize().width);
			      displayParams.setYSize(getSize().height);
		    }

		    // getGraphics returns null while the component is not displayable; drawing is then
		    // skipped, but listeners are still notified below.
		    if ((g = getGraphics()) != null) {
		        // Uses paint with the current tablet state rather than update, and disposes the
		        // Graphics because it was obtained here, not supplied by AWT.
		        sigDraw.paint(g, displayParams, tabletState);
		        g.dispose();
		    }
		    fireNewTabletData();
	  }

	  public void fireNewKeyPadData() {
		    fireKeyPadData();
	  }

	  /**
	   * Reporting opaque tells AWT this component fills its whole area, so nothing behind it needs
	   * painting first.
	   */
	  public boolean isOpaque() {
		    return true;
	  }

	  /**
	   * Order matters: the signature data must exist before the drawing object and tablet
	   * interface that take it, and the tablet before the LCD helper built on it. Both state and
	   * compression mode are reset to 0, while the cryptor is left as is.
	   */
	  void initSigPlus() {
		    tabletInvisible=false;
		    sig = new SigDataType();
		    sig.setNewDataHandler(this);
		    sigDraw = new SigDrawType(sig, tabParams);
		    tablet = new TabletInterface(tabParams, sig);
		    lcdGraphics=new LCDGraphicsSupport(tablet);
		    tabletState = 0;
		    compressionMode = 0;
		    lcdPixelDepth=0;
	  }

	  /**
	   * The cryptor is created before initSigPlus so it exists before any signature data does.
	   */
	  public SigPlus() {
		    super();
		    cryptor = new SigCrypt();
		    initSigPlus();
	  }

	  public void paint(Graphics g) {
		    if(!tabletInvisible)
		    {
		    	displayParams.setXSize(getSize().width);
			    displayParams.setYSize(getSize().height);
			    // Uses update with the freshly set component size, so the whole signature is
			    // redrawn to fit the current bounds on each repaint.
			    sigDraw.update(g, displayParams, tabletState);
		    }
	  }

	  /**
	   * A fresh writer per call picks up the compression mode and cryptor as they are now; the
	   * result is the writer's own success flag.
	   */
	  public boolean exportSigFile(String filename) {
		    SigWriter sigWriter = new SigWriter(compressionMode, cryptor);
		    return (sigWriter.writeSigToFile(filename, sig, displayParams,
		        imageParams));
	  }

	  public boolean importSigFile(String filename) {
		    // The reader fills sig and both parameter sets in place, so an import can change
		    // display and image settings as well as the points.
		    SigReader sigReader = new SigReader(compressionMode, cryptor);
		    boolean works = sigReader.readSigFromFile(filename, sig, displayParams,
		        imageParams);
		    // Repaints whether or not the read succeeded.
		    repaint();
		    return works;
	  }

	  public void clearTablet() {
		    sig.clearSig();
		    // Resetting the tablet's counter here keeps getBadPointCounter in step with the
		    // cleared signature.
		    tablet.badPointCounter = 0;
		    repaint();
	  }

	  public boolean getTabletInvisible() {
		    return tabletInvisible;
	  }

	  public void setTabletInvisible(boolean tabletInvisible) {
		  
		     // No repaint is requested; the new setting applies at the next paint.
		     this.tabletInvisible = tabletInvisible; 
	  }

	  /* This property is a command. */
	  public void keyPadSetSigWindow(int coords, int xPos, int yPos, int xSize,
	      int ySize) {
		    // Passes the shared tablet parameters so the data object has the tablet geometry along
		    // with the window position and size.
		    sig.setSigWindow(tabParams, coords, xPos, yPos, xSize, ySize);
	  }

	  /* This property is a command. */
	  public void keyPadClearSigWindow(int coords) {
		    sig.clearSigWindow(coords);
	  }

	  /* This property is a command. */
	  public void keyPadAddHotSpot(int keyCode, int coords, int xPos, int yPos, int xSize,
	      int ySize) {
		    sig.addHotSpot(tabParams, keyCode, coords, xPos, yPos, xSize, ySize);
	  }

	  /* This property is a command. */
	  public void keyPadClearHotSpotList() {
		    sig.clearHotSpotList();
	  }

	  /**
	   * Returns whatever the data object reports for this key code.
	   */
	  public int keyPadQueryHotSpot(int keyCode) {
		    return sig.queryHotSpot(keyCode);
	  }

	  public int getLCDCaptureMode() {
		    return tabParams.getTabletLCDCaptureMode();
	  }

	  public void setLCDCaptureMode(int lcdCaptureMode) {
		    // Always stored; sent to the device right away only if it is open, otherwise
		    // setTabletState applies it through lcdTabletSetup when the tablet is opened.
		    tabParams.setTabletLCDCaptureMode(lcdCaptureMode);
		    if (tabletState != 0)
			      tablet.lcdTabletSetup();
	  }

	  public boolean lcdSetWindow(int x, int y, int width, int height) {
		    return tablet.lcdSetWindow(x, y, width, height);
	  }

	  public boolean lcdWriteImage(int dest, int mode, int xPos, int yPos,
	      int xSize, int ySize, Image image) {
		    // Copies the image into a TYPE_INT_RGB buffer so the LCD helper always gets one known
		    // pixel layout. The image must already be loaded: getWidth and getHeight return -1 for
		    // an image still loading, and BufferedImage rejects sizes below 1.
		    BufferedImage bufferedImage = new BufferedImage(
		        image.getWidth(this), image.getHeight(this),
		        BufferedImage.TYPE_INT_RGB);
		    Graphics bufferedImageGraphics = bufferedImage
		        .getGraphics();
		    bufferedImageGraphics.drawImage(image, 0, 0, this);
		    bufferedImageGraphics.dispose();
		    return lcdGraphics.lcdWriteImage(dest, mode, xPos,
		        yPos, xSize, ySize, bufferedImage);
	  }

	  public boolean lcdRefresh(int mode, int x, int y, int cx, int cy) {
		    return tablet.lcdRefresh(mode, x, y, cx, cy);
	  }

	  public String getTimeStamp() {
		    return sig.getTimeStamp();
	  }

	  public void setTimeStamp(String s) {
		    // When the cryptor refuses changes for this signature, the call returns quietly and
		    // the old time stamp stays.
		    if (!cryptor.changeDataAllowed(sig))
			      return;
		    sig.setTimeStamp(s);
	  }

	  public String getAnnotation() {
		    return sig.getAnnotation();
	  }

	  public void setAnnotation(String s) {
		    // Same guard as setTimeStamp; a refused change leaves the annotation unchanged and
		    // reports nothing.
		    if (!cryptor.changeDataAllowed(sig))
			      return;
		    sig.setAnnotation(s);
	  }

	  public String getSigString() {
		    SigWriter sigWriter = new SigWriter(compressionMode, cryptor);
		    // Serializes to the same bytes a file export would hold, then turns each byte into two
		    // uppercase hex digits.
		    byte[] byteArray = sigWriter.writeSigToByteArray(sig, displayParams,
		        imageParams);
		    String stringObj = convertByteArrayToHexString(byteArray);
		    return stringObj;
	  }

	  public void setSigString(String stringObj) {
		    SigReader reader = new SigReader(compressionMode, cryptor);
		    // Decoding is lenient: characters outside 0-9, A-F and a-f become 0, and an odd
		    // trailing character is dropped. The reader's result is not checked, and a repaint
		    // follows either way.
		    byte[] byteArray = convertHexStringToByteArray(stringObj);
		    reader.readSigFromByteArray(byteArray, sig, displayParams, imageParams);
		    repaint();
	  }

	  // methods used to convert string to byte array and byte array to string
	  private byte[] convertHexStringToByteArray(String s) {
		    // Length is halved with integer division, so "1aF" gives one byte, 0x1A, and the 'F'
		    // is never read; an empty string gives an empty array.
		    byte[] byteArray = new byte[s.length() / 2];
		    int pos = 0;
		    for (int i = 0; i < byteArray.length; i++) {
			      char c1 = s.charAt(pos++);
			      char c2 = s.charAt(pos++);
			      int val1 = fromHex(c1);
			      int val2 = fromHex(c2);
			      // High digit first: '7' then 'F' gives (7 << 4) | 15 = 0x7F, and "FF" gives 255,
			      // which the byte cast stores as -1.
			      byteArray[i] = (byte) ((val1 << 4) | val2);
		    }
		    return byteArray;
	  }

	  private String convertByteArrayToHexString(byte[] byteArray) {
		    String s = new String();
		    for (int i = 0; i < byteArray.length; i++) {
			      // Masking before the shift works on the promoted int, so the byte -1 gives
			      // (0xFFFFFFFF & 0xF0) >> 4 = 15 and prints "FF" rather than a sign-extended
			      // value.
			      int val1 = ((byteArray[i] & 0xF0) >> 4);
			      int val2 = (byteArray[i] & 0x0F);
			      // Builds the result by repeated concatenation; an empty array returns an empty
			      // string.
			      s = s + toHex(val1);
			      s = s + toHex(val2);
		    }
		    return s;
	  }

	  /**
	   * Accepts both letter cases; any other character returns 0 without an error, so bad input
	   * decodes silently as zero digits.
	   */
	  private int fromHex(char g) {
		    if ((g >= '0') && (g <= '9'))
			      return (g - '0');
		    if ((g >= 'A') && (g <= 'F'))
			      return (g - 'A' + 10);
		    if ((g >= 'a') && (g <= 'f'))
			      return (g - 'a' + 10);
		    return (0);
	  }

	  private char toHex(int code) {
		    // Callers pass only 0 to 15 from the masks above; 10 to 15 map to the uppercase
		    // letters 'A' to 'F'.
		    if (code < 10)
			      return ((char) ((code & 0x0F) + '0'));
		    else
			      return ((char) ((code & 0x0F) - 10 + 'A'));
	  }

	  public int getTabletState() {
		    return tabletState;
	  }

	  public void setTabletState(int state) {
		    // Only the 0 to 1 and 1 to 0 transitions do anything; any other value, or asking for
		    // the current state, just falls through to the pause.
		    if ((state == 1)
		        && (tabletState == 0)) {
			      // Opening is refused quietly when the cryptor does not allow data changes,
			      // leaving the state at 0.
			      if (!cryptor.changeDataAllowed(sig))
			    	  return;
			      // If openTablet fails the state stays 0 and no LCD setup is sent; on success the
			      // state is set before lcdTabletSetup runs.
			      if (tablet.openTablet()) {
				        repaint();
				        tabletState = 1;
				        tablet.lcdTabletSetup();
			      }
		    }

		    else if ((state == 0) && (tabletState == 1)) {
			      // The device is closed before the state drops to 0.
			      tablet.closeTablet();
			      repaint();
			      tabletState = 0;
		    }
		    try {
			      // Every call pauses for 10 ms; an interrupt during the pause ends it early and
			      // sets the thread's interrupt flag again for the caller.
			      Thread.sleep(10);
		    } catch (InterruptedException e) {
			      Thread.currentThread().interrupt();
		    };
	  }

	  public int getTabletLogicalXSize() {
		    return tabParams.getTabletLogicalXSize();
	  }

	  public int getTabletLogicalYSize() {
		    return tabParams.getTabletLogicalYSize();
	  }

	  public int getTabletXStart() {
		    return tabParams.getTabletXStart();
	  }

	  /**
	   * The tablet and LCD range setters below only store values in the shared parameters and send
	   * nothing to the device themselves.
	   */
	  public void setTabletXStart(int p) {
		    tabParams.setTabletXStart(p);
	  }

	  public int getTabletXStop() {
		    return tabParams.getTabletXStop();
	  }

	  public void setTabletXStop(int p) {
		    tabParams.setTabletXStop(p);
	  }

	  public int getTabletYStart() {
		    return tabParams.getTabletYStart();
	  }

	  public void setTabletYStart(int p) {
		    tabParams.setTabletYStart(p);
	  }

	  public int getTabletYStop() {
		    return tabParams.getTabletYStop();
	  }

	  public void setTabletYStop(int p) {
		    tabParams.setTabletYStop(p);
	  }

	  public int getTabletFilterPoints() {
		    return tabParams.getTabletFilterPoints();
	  }

	  public void setTabletFilterPoints(int n) {
		    tabParams.setTabletFilterPoints(n);
	  }

	  public int getTabletTimingAdvance() {
		    return tabParams.getTabletTimingAdvance();
	  }

	  public void setTabletTimingAdvance(int t) {
		    tabParams.setTabletTimingAdvance(t);
	  }

	  public int getTabletBaudRate() {
		    return tabParams.getTabletBaudRate();
	  }

	  public void setTabletBaudRate(int b) {
		    tabParams.setTabletBaudRate(b);
	  }

	  public int getTabletResolution() {
		    return tabParams.getTabletResolution();
	  }

	  public void setTabletResolution(int r) {
		    tabParams.setTabletResolution(r);
	  }

	  public int getTabletRotation() {
		    return tabParams.getTabletRotationMode();
	  }

	  public void setTabletRotation(int rotation) {
		    tabParams.setTabletRotationMode(rotation);
	  }

	  public String getTabletComPort() {
		    return tabParams.getTabletComPort();
	  }

	  public void setTabletComPort(String port) {
		    tabParams.setTabletComPort(port);
	  }

	  public boolean getTabletComTest() {
		    return tabParams.getTabletComTest();
	  }

	  public void setTabletComTest(boolean test) {
		    tabParams.setTabletComTest(test);
	  }

	  public int getTabletFormat() {
		    return tabParams.getTabletFormat();
	  }

	  public void setTabletFormat(int format) {
		    tabParams.setTabletFormat(format);
	  }

	  public String getTabletModel() {
		    return tabParams.getTabletModel();
	  }

	  public boolean getTabletClippingMode() {
		    return tabParams.getTabletClippingMode();
	  }

	  public void setTabletClippingMode(boolean p) {
		    tabParams.setTabletClippingMode(p);
	  }

	  public void setTabletModel(String model) {
		    boolean RIModel = false;
		    // This one model name needs the device probed: with the tablet closed it is opened
		    // just long enough to ask isRI and closed again, and if that open fails RIModel stays
		    // false, so the "New" variant is stored. An open tablet is asked directly.
		    if ("SignatureGemLCD4X3".equals(model)) {
			      if (tabletState == 0) {
				        if (tablet.openTablet() == true) {
					          RIModel = tablet.isRI();
					          tablet.closeTablet();
				        }
			      } else
				        RIModel = tablet.isRI();
			      if (RIModel == true)
				        tabParams
					    .setTabletModel("SignatureGemLCD4X3Old");
			      else
				        tabParams
					    .setTabletModel("SignatureGemLCD4X3New");
		    } else {
			      // Any other model name is stored exactly as given.
			      tabParams.setTabletModel(model);
		    }
	  }

	  public int getTabletLCDType() {
		    return tabParams.getTabletLCDType();
	  }

	  /**
	   * Despite its name, this overload takes a value and stores it as the LCD type.
	   */
	  public void getTabletLCDType(int p) {
		    tabParams.setTabletLCDType(p);
	  }

	  public int getTabletLCDXSize() {
		    return tabParams.getTabletLCDXSize();
	  }

	  public void setTabletLCDXSize(int p) {
		    tabParams.setTabletLCDXSize(p);
	  }

	  public int getTabletLCDYSize() {
		    return tabParams.getTabletLCDYSize();
	  }

	  public void setTabletLCDYSize(int p) {
		    tabParams.setTabletLCDYSize(p);
	  }

	  public int getTabletLCDXStart() {
		    return tabParams.getTabletLCDXStart();
	  }

	  public void setTabletLCDXStart(int p) {
		    tabParams.setTabletLCDXStart(p);
	  }

	  public int getTabletLCDXStop() {
		    return tabParams.getTabletLCDXStop();
	  }

	  public void setTabletLCDXStop(int p) {
		    tabParams.setTabletLCDXStop(p);
	  }

	  public int getTabletLCDYStart() {
		    return tabParams.getTabletLCDYStart();
	  }

	  public void setTabletLCDYStart(int p) {
		    tabParams.setTabletLCDYStart(p);
	  }

	  public int getTabletLCDYStop() {
		    return tabParams.getTabletLCDYStop();
	  }

	  public void setTabletLCDYStop(int p) {
		    tabParams.setTabletLCDYStop(p);
	  }

	  /**
	   * Display settings act on the parameters used by paint and fireNewData; the Image settings
	   * further down act on the set used by sigImage and getPdfString.
	   */
	  public float getDisplayPenWidth() {
		    return displayParams.getPenWidth();
	  }

	  public void setDisplayPenWidth(float p) {
		    displayParams.setPenWidth(p);
	  }

	  public boolean getDisplayTransparentMode() {
		    return displayParams.getTransparentMode();
	  }

	  public void setDisplayTransparentMode(boolean mode) {
		    displayParams.setTransparentMode(mode);
	  }

	  public int getDisplayRotation() {
		    return displayParams.getRotation();
	  }

	  public void setDisplayRotation(int rotation) {
		    displayParams.setRotation(rotation);
	  }

	  public int getDisplayJustifyX() {
		    return displayParams.getJustifyX();
	  }

	  public void setDisplayJustifyX(int justifyX) {
		    displayParams.setJustifyX(justifyX);
	  }

	  public int getDisplayJustifyY() {
		    return displayParams.getJustifyY();
	  }

	  public void setDisplayJustifyY(int justifyY) {
		    displayParams.setJustifyY(justifyY);
	  }

	  public int getDisplayJustifyMode() {
		    return displayParams.getJustifyMode();
	  }

	  public void setDisplayJustifyMode(int justifyMode) {
		    displayParams.setJustifyMode(justifyMode);
	  }

	  public int getDisplayDisplayMode() {
		    return displayParams.getDisplayMode();
	  }

	  public void setDisplayDisplayMode(int displayMode) {
		    displayParams.setDisplayMode(displayMode);
	  }

	  public int getDisplayTimeStampX() {
		    return displayParams.getTimeStampX();
	  }

	  public void setDisplayTimeStampX(int timeStampX) {
		    displayParams.setTimeStampX(timeStampX);
	  }

	  public int getDisplayTimeStampY() {
		    return displayParams.getTimeStampY();
	  }

	  public void setDisplayTimeStampY(int timeStampY) {
		    displayParams.setTimeStampY(timeStampY);
	  }

	  public int getDisplayTimeStampSize() {
		    return displayParams.getTimeStampSize();
	  }

	  public void setDisplayTimeStampSize(int timeStampSize) {
		    displayParams.setTimeStampSize(timeStampSize);
	  }

	  public int getDisplayAnnotationX() {
		    return displayParams.getAnnotationX();
	  }

	  public void setDisplayAnnotationX(int annotationX) {
		    displayParams.setAnnotationX(annotationX);
	  }

	  public int getDisplayAnnotationY() {
		    return displayParams.getAnnotationY();
	  }

	  public void setDisplayAnnotationY(int annotationY) {
		    displayParams.setAnnotationY(annotationY);
	  }

	  public int getDisplayAnnotationSize() {
		    return displayParams.getAnnotationSize();
	  }

	  public void setDisplayAnnotationSize(int annotationSize) {
		    displayParams.setAnnotationSize(annotationSize);
	  }

	  public boolean getDisplayTimeStamp() {
		    return displayParams.getTimeStamp();
	  }

	  public void setDisplayTimeStamp(boolean timeStamp) {
		    displayParams.setTimeStamp(timeStamp);
	  }

	  public boolean getDisplayAnnotation() {
		    return displayParams.getAnnotation();
	  }

	  public void setDisplayAnnotation(boolean annotation) {
		    displayParams.setAnnotation(annotation);
	  }

	  public Color getDisplayPenColor() {
		    return displayParams.getPenColor();
	  }

	  public void setDisplayPenColor(Color penColor) {
		    displayParams.setPenColor(penColor);
	  }

	  public int getImageXSize() {
		    return imageParams.getXSize();
	  }

	  public void setImageXSize(int width) {
		    // The bitmap size sigImage allocates; both width and height must be at least 1 before
		    // sigImage is called.
		    imageParams.setXSize(width);
	  }

	  public int getImageYSize() {
		    return imageParams.getYSize();
	  }

	  public void setImageYSize(int height) {
		    imageParams.setYSize(height);
	  }

	  public float getImagePenWidth() {
		    return imageParams.getPenWidth();
	  }

	  public void setImagePenWidth(float penWidth) {
		    imageParams.setPenWidth(penWidth);
	  }

	  public boolean getImageTransparentMode() {
		    return imageParams.getTransparentMode();
	  }

	  public void setImageTransparentMode(boolean transparentMode) {
		    imageParams.setTransparentMode(transparentMode);
	  }

	  public int getImageRotation() {
		    return imageParams.getRotation();
	  }

	  public void setImageRotation(int rotation) {
		    imageParams.setRotation(rotation);
	  }

	  public int getImageJustifyX() {
		    return imageParams.getJustifyX();
	  }

	  public void setImageJustifyX(int justifyX) {
		    imageParams.setJustifyX(justifyX);
	  }

	  public int getImageJustifyY() {
		    return imageParams.getJustifyY();
	  }

	  public void setImageJustifyY(int justifyY) {
		    imageParams.setJustifyY(justifyY);
	  }

	  public int getImageJustifyMode() {
		    return imageParams.getJustifyMode();
	  }

	  public void setImageJustifyMode(int justifyMode) {
		    imageParams.setJustifyMode(justifyMode);
	  }

	  public int getImageDisplayMode() {
		    return imageParams.getDisplayMode();
	  }

	  public void setImageDisplayMode(int displayMode) {
		    imageParams.setDisplayMode(displayMode);
	  }

	  public int getImageTimeStampX() {
		    return imageParams.getTimeStampX();
	  }

	  public void setImageTimeStampX(int timeStampX) {
		    imageParams.setTimeStampX(timeStampX);
	  }

	  public int getImageTimeStampY() {
		    return imageParams.getTimeStampY();
	  }

	  public void setImageTimeStampY(int timeStampY) {
		    imageParams.setTimeStampY(timeStampY);
	  }

	  public int getImageTimeStampSize() {
		    return imageParams.getTimeStampSize();
	  }

	  public void setImageTimeStampSize(int timeStampSize) {
		    imageParams.setTimeStampSize(timeStampSize);
	  }

	  public int getImageAnnotationX() {
		    return imageParams.getAnnotationX();
	  }

	  public void setImageAnnotationX(int annotationX) {
		    imageParams.setAnnotationX(annotationX);
	  }

	  public int getImageAnnotationY() {
		    return imageParams.getAnnotationY();
	  }

	  public void setImageAnnotationY(int annotationY) {
		    imageParams.setAnnotationY(annotationY);
	  }

	  public int getImageAnnotationSize() {
		    return imageParams.getAnnotationSize();
	  }

	  public void setImageAnnotationSize(int annotationSize) {
		    imageParams.setAnnotationSize(annotationSize);
	  }

	  public boolean getImageTimeStamp() {
		    return imageParams.getTimeStamp();
	  }

	  public void setImageTimeStamp(boolean timeStamp) {
		    imageParams.setTimeStamp(timeStamp);
	  }

	  public boolean getImageAnnotation() {
		    return imageParams.getAnnotation();
	  }

	  public void setImageAnnotation(boolean annotation) {
		    imageParams.setAnnotation(annotation);
	  }

	  public Color getImagePenColor() {
		    return imageParams.getPenColor();
	  }

	  public void setImagePenColor(Color penColor) {
		    imageParams.setPenColor(penColor);
	  }

	  public void autoKeyAddData(byte[] byteArray) {
		    // Each auto-key step hands the signature data to the cryptor along with the input.
		    cryptor.autoKeyAddData(byteArray, sig);
	  }

	  public void autoKeyFinish() {
		    cryptor.autoKeyFinish(sig);
	  }

	  public void autoKeyStart() {
		    cryptor.autoKeyStart(sig);
	  }

	  public int getEncryptionMode() {
		    return cryptor.getEncryptionMode();
	  }

	  public int getKeyReceipt() {
		    return cryptor.getKeyReceipt();
	  }

	  public String getKeyReceiptAscii() {
		    return cryptor.getKeyReceiptAscii();
	  }

	  public String getKeyString() {
		    return cryptor.getKeyString();
	  }

	  public boolean getSaveSigInfo() {
		    return sig.getSaveSigInfo();
	  }

	  public int getSigCompressionMode() {
		    return compressionMode;
	  }

	  public String getSigPlusVersion() {
		    return SigPlusVersion;
	  }

	  public int getSigReceipt() {
		    // Computed from the same inputs the writer uses, so a receipt changes when the
		    // signature, either parameter set or the compression mode changes.
		    return cryptor.getSigReceipt(sig, displayParams, imageParams,
		        compressionMode);
	  }

	  public String getSigReceiptAscii() {
		    return cryptor.getSigReceiptAscii(sig, displayParams, imageParams,
		        compressionMode);
	  }

	  public int numberOfTabletPoints() {
		    // Fills a fresh SigInfo snapshot from the signature data on each call; the stroke and
		    // point accessors below repeat this every time.
		    SigInfo data = new SigInfo();
		    sig.getSigData(data);
		    return data.getNumPoints();
	  }

	  public void setAutoKeyData(String data) {
		    cryptor.setAutoKeyData(data, sig);
	  }

	  public void setEncryptionMode(int encryptionMode) {
		    cryptor.setEncryptionMode(encryptionMode, sig);
	  }

	  public void setKeyString(String keyString) {
		    cryptor.setKeyString(keyString, sig);
	  }

	  public void setSaveSigInfo(boolean saveSigInfo) {
		    sig.setSaveSigInfo(saveSigInfo);
	  }

	  public void setSigCompressionMode(int sigCompressionMode) {
		    compressionMode = sigCompressionMode;
	  }

	  public BufferedImage sigImage() {
		    // A separate drawing object keeps off-screen rendering apart from the on-screen one,
		    // and tablet state 0 is passed whatever the device state is.
		    SigDrawType sigDraw = new SigDrawType(sig, tabParams);
		    BufferedImage sigBitmap = new BufferedImage(imageParams
		        .getXSize(), imageParams.getYSize(),
		        BufferedImage.TYPE_3BYTE_BGR);
		    // The Graphics is disposed in finally so it is released even if drawing throws.
		    Graphics graphics = sigBitmap.getGraphics();
		    if (graphics != null) {
			      try {
				        sigDraw.paint(graphics, imageParams, 0);
			      } finally {
				        graphics.dispose();
			      }
		    }
		    return sigBitmap;
	  }

	  public int getBadPointCounter() {
		    return tablet.badPointCounter;
	  }

	  public long getModelNumber() {
		    return tablet.getTabletModelNumber();
	  }

	  public String getPdfString() {
		    // Built fresh per call, like sigImage, and driven by the image parameters rather than
		    // the display ones.
		    SigDrawType sigDraw = new SigDrawType(sig, tabParams);
		    return sigDraw.getPdfString(imageParams);
	  }

	  public long getSerialNumber() {
		    return tablet.getTabletSerialNumber();
	  }

	  public TopazSigCapData getSignatureData() {
		    TopazSigCapData cc = new TopazSigCapData();
		    int point = 0;
		    SigInfo data = new SigInfo();
		    sig.getSigData(data);
		    int numStrokes = data.getNumStrokes();

		    int numPoints = data.getNumPoints();
		    // With no points the result is returned with its point array and raw data left as
		    // TopazSigCapData initialises them.
		    if (numPoints <= 0)
			      return cc;

		    // One slot per point plus one pen-up marker per stroke, sized on the assumption that
		    // the per-stroke counts add up to numPoints. For example, strokes of 3 and 2 points
		    // give 7 entries: three points, a marker, two points, a marker.
		    cc.m_PointArray = new SigDataPoint[numPoints + numStrokes];
		    Vector pointData = data.getPointData();
		    int offsetIndex = 0;
		    for (int i = 0; i < numStrokes; i++) {
			      int s = data.getNumPointsInStroke(i);

			      for (int j = 0; j < s; j++) {
				        SigDataPoint sigDataPoint = (SigDataPoint) pointData
				            .elementAt(offsetIndex++);
				        // Only x and y are copied; each time value is written as 0.
				        cc.m_PointArray[point++] = new SigDataPoint(sigDataPoint.x,
				            sigDataPoint.y, 0L);
			      }
			      // insert the pen up point
			      cc.m_PointArray[point++] = new SigDataPoint(0xFFFF, 0xFFFF, 0L);
		    }

		    // The same hex encoding getSigString returns, so the raw data carries the full
		    // serialized signature.
		    cc.m_byRawData = getSigString();

		    return cc;
	  }

	  public int getTabletMaxPointDelta() {
		    return tabParams.getTabletMaxPointDelta();
	  }

	  public int getXExtent() {
		    SigInfo data = new SigInfo();
		    sig.getSigData(data);
		    return data.getXExtent();
	  }

	  public int getYExtent() {
		    SigInfo data = new SigInfo();
		    sig.getSigData(data);
		    return data.getYExtent();
	  }

	  public byte[] lcdSendCmdString(byte[] byteArray, int returnCount,
	      long timeout) {
		    // Sends raw command bytes through the tablet interface with the expected reply count
		    // and timeout, returning the interface's reply array.
		    return tablet.lcdSendCmdString(byteArray, returnCount, timeout);
	  }

	  public void lcdWriteString(int dest, int mode, int xPos, int yPos, String text,
	      Font font) {
		    lcdGraphics.lcdWriteString(dest, mode, xPos, yPos, text, font);
	  }

	  public void setTabletMaxPointDelta(int p) {
		    tabParams.setTabletMaxPointDelta(p);
	  }

	  public int getNumberOfStrokes() {
		    SigInfo data = new SigInfo();
		    sig.getSigData(data);
		    return data.getNumStrokes();
	  }

	  public int getNumPointsForStroke(int stroke) {
		    SigInfo data = new SigInfo();
		    sig.getSigData(data);
		    return data.getNumPointsInStroke(stroke);
	  }

	  public long getPointTValue(int stroke, int pt) {
		    SigInfo data = new SigInfo();
		    // Encryption modes above 1 hide point values, and 0 is returned before any data is
		    // read; 0 is also returned when the stroke or point index finds no point, so a real
		    // zero cannot be told apart.
		    if (cryptor.getEncryptionMode() > 1)
			      return 0;
		    sig.getSigData(data);
		    SigDataPoint point = data.getPointInStroke(stroke, pt);
		    if (point != null)
			      return point.t;
		    return 0;
	  }

	  public int getPointXValue(int stroke, int pt) {
		    SigInfo data = new SigInfo();
		    // Same encryption gate and null-point handling as the time value, returning x.
		    if (cryptor.getEncryptionMode() > 1)
			      return 0;
		    sig.getSigData(data);
		    SigDataPoint point = data.getPointInStroke(stroke, pt);
		    if (point != null)
			      return point.x;
		    return 0;
	  }

	  public int getPointYValue(int stroke, int pt) {
		    SigInfo data = new SigInfo();
		    // Same encryption gate and null-point handling as the time value, returning y.
		    if (cryptor.getEncryptionMode() > 1)
			      return 0;
		    sig.getSigData(data);
		    SigDataPoint point = data.getPointInStroke(stroke, pt);
		    if (point != null)
			      return point.y;
		    return 0;
	  }

	  public int getPointPValue(int stroke, int pt) {
		    SigInfo data = new SigInfo();
		    if (cryptor.getEncryptionMode() > 1)
			      return 0;
		    sig.getSigData(data);
		    SigDataPoint point = data.getPointInStroke(stroke, pt);
		    // Pressure is narrowed to int by cast before returning.
		    if (point != null)
			      return (int) point.p;
		    return 0;
	  }

	  public boolean getSavePressureData() {
		    return sig.getSavePressureData();
	  }

	  public boolean getSaveTimeData() {
		    return sig.getSaveTimeData();
	  }

	  public long getTabletModelNumber() {
		    return tablet.getTabletModelNumber();
	  }

	  public long getTabletSerialNumber() {
		    return tablet.getTabletSerialNumber();
	  }

	  public void setLCDTabletMap(int lcdType, int lcdXSize, int lcdYSize,
	      int xStart, int xStop, int yStart, int yStop, int lcdCaptureXStart,
	      int lcdCaptureXStop, int lcdCaptureYStart, int lcdCaptureYStop) {
		    // Stores all eleven LCD mapping values in one call; like the single setters, nothing
		    // is sent to the device here.
		    tabParams.setTabletLCDParameters(lcdType, lcdXSize, lcdYSize,
		        xStart, xStop, yStart, yStop, lcdCaptureXStart, lcdCaptureXStop, lcdCaptureYStart,
		        lcdCaptureYStop);
	  }

	  public void setSavePressureData(boolean save) {
		    sig.setSavePressureData(save);
	  }

	  public void setSaveTimeData(boolean save) {
		    sig.setSaveTimeData(save);
	  }

	  public void setTabletLogicalXSize(int logX) {
		    tabParams.setTabletLogicalXSize(logX);
	  }

	  public void setTabletLogicalYSize(int logY) {
		    tabParams.setTabletLogicalYSize(logY);
	  }

	  public void autoKeyFromFile(String path) {
		    cryptor.autoKeyFromFile(path, sig);
	  }

	  public int getLCDPixelDepth() {
		    return lcdPixelDepth;
	  }

	  public boolean lcdWriteImage(int dest, int mode, int xPos, int yPos,
	      int xSize, int ySize, Image image, int pixelDepth) {
		    // Same copy into a TYPE_INT_RGB buffer as the other overload, with the same need for a
		    // loaded image, but the caller's pixelDepth is passed straight to the LCD helper.
		    BufferedImage bufferedImage = new BufferedImage(
		        image.getWidth(this), image.getHeight(this),
		        BufferedImage.TYPE_INT_RGB);
		    Graphics bufferedImageGraphics = bufferedImage
		        .getGraphics();
		    bufferedImageGraphics.drawImage(image, 0, 0, this);
		    bufferedImageGraphics.dispose();
		    return lcdGraphics.lcdWriteImage(dest, mode, xPos,
		        yPos, xSize, ySize, bufferedImage, pixelDepth);
	  }

	  public void setLCDPixelDepth(int lcdPixelDepth) {
		    this.lcdPixelDepth = lcdPixelDepth;
	  }

	  public long getLCDStringSize(String string, Font font) {
		    return lcdGraphics.lcdGetStringSize(string, font);
	  }

	  /**
	   * Reset to 0 by initSigPlus and changed only through setLCDPixelDepth.
	   */
	  private int lcdPixelDepth;
	  /**
	   * Created in initSigPlus around the tablet interface built just before it, and replaced
	   * whenever that method runs again.
	   */
	  private LCDGraphicsSupport lcdGraphics;

}
