/*
 * Wraps a signature tablet behind one object that holds a single signature buffer, a tablet link,
 * an LCD drawing helper, a crypto helper and three parameter sets, and forwards most public calls
 * to one of them. The signature buffer registers this object as its new-data handler, and each
 * fire method passes a SigPlusEvent0 to a snapshot of the registered listeners. Serialization
 * builds a fresh SigWriter or SigReader on every call from the current compression mode and the
 * shared cryptor, and moves the data either to a file or through an uppercase hex string.
 * setTabletState opens and closes the tablet, and LCD setup runs after a successful open or when
 * the capture mode changes while open. Most tablet, display and image setters only update stored
 * parameters.
 */
package com.calretec.sigplus;

import com.calretec.sigplus.util.CharacterMap;
import com.calretec.sigplus.util.LCDTextGraphicsSupport;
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

import java.util.Vector;

/**
 * Acts as the SigDataEventHandler for its own signature buffer, so data events from the buffer
 * come back through fireNewData and fireNewKeyPadData.
 */
public class SigPlusText
    implements SigDataEventHandler
{
  /**
   * Returned unchanged by getSigPlusVersion.
   */
  static final String SigPlusVersion = "SigPlusJava v2.22";
  
  /**
   * The one signature buffer that capture, hot spots, time stamp, annotation, serialization and
   * all cryptor calls work on; initSigPlus replaces it with a new instance.
   */
  private transient SigDataType sig;
  private transient TabletInterface tablet;
  /**
   * 0 means closed and 1 means open; setTabletState is the only method that sets 1.
   */
  private transient int tabletState;
  /**
   * Not stored in the signature; it is read again by each writer, reader and receipt call, so a
   * change affects only later calls.
   */
  private transient int compressionMode;
  /**
   * Shared by file and string serialization and by the auto-key and receipt methods, so key state
   * set here carries into every later write or read.
   */
  private transient SigCrypt cryptor;
  /**
   * Display and image parameters are both handed to every writer, reader and receipt call;
   * getPdfString uses only imageParams.
   */
  private SigDrawParameters displayParams;
  private SigDrawParameters imageParams;
  private TabletParameters tabParams;
  /**
   * Guarded by synchronized on this for add, remove and the snapshot taken in each fire method.
   */
  private Vector m_SigPlusListeners = new Vector();
  
  private LCDTextGraphicsSupport lcdGraphics;
  

  /**
   * tabParams must exist before initSigPlus runs, because TabletInterface is built from it there;
   * with the order swapped, the tablet would receive null.
   */
  public SigPlusText()
  {
    this.tabParams = new TabletParameters();
    this.displayParams = new SigDrawParameters();
    this.imageParams = new SigDrawParameters();
    
    this.cryptor = new SigCrypt();
    initSigPlus();
  }
  
  /**
   * Builds a new buffer and wires it both to this handler and to a new TabletInterface that shares
   * tabParams, then resets the state and compression mode to 0; the LCD helper is rebuilt to
   * follow the new tablet.
   */
  void initSigPlus()
  {
    this.sig = new SigDataType();
    this.sig.setNewDataHandler(this);
    
    this.tablet = new TabletInterface(this.tabParams, this.sig);
    this.lcdGraphics = new LCDTextGraphicsSupport(this.tablet);
    this.tabletState = 0;
    this.compressionMode = 0;
  }
  

  /**
   * Handler callback that relays to fireNewTabletData.
   */
  public void fireNewData()
  {
    fireNewTabletData();
  }
  
  /**
   * Handler callback that relays to fireKeyPadData.
   */
  public void fireNewKeyPadData()
  {
    fireKeyPadData();
  }
  


  /**
   * Vector allows duplicates, so adding the same listener twice means it is notified twice per
   * event.
   */
  public synchronized void addSigPlusListener(SigPlusListener listener)
  {
    this.m_SigPlusListeners.addElement(listener);
  }
  




  /**
   * Vector.removeElement drops only the first matching entry, so a listener added twice needs two
   * removals.
   */
  public synchronized void removeSigPlusListener(SigPlusListener listener)
  {
    this.m_SigPlusListeners.removeElement(listener);
  }
  





  /**
   * All three fire methods copy the list under the lock and then iterate outside it, so a listener
   * may add or remove listeners during dispatch without changing the current round; every listener
   * receives the same event object.
   */
  protected void fireTabletTimerEvent()
  {
    int i = 0;
    SigPlusEvent0 e = new SigPlusEvent0(this);
    Vector targets;
    synchronized (this)
    {
      targets = (Vector)this.m_SigPlusListeners.clone();
    }
    
    // An exception thrown by one listener leaves the loop, and the listeners after it are not
    // called for this event.
    while (i < targets.size()) {
      ((SigPlusListener)targets.elementAt(i)).handleTabletTimerEvent(e);
      
      i++;
    }
  }
  





  protected void fireNewTabletData()
  {
    int i = 0;
    SigPlusEvent0 e = new SigPlusEvent0(this);
    Vector targets;
    synchronized (this)
    {
      targets = (Vector)this.m_SigPlusListeners.clone();
    }
    
    while (i < targets.size()) {
      ((SigPlusListener)targets.elementAt(i)).handleNewTabletData(e);
      
      i++;
    }
  }
  




  protected void fireKeyPadData()
  {
    int i = 0;
    SigPlusEvent0 e = new SigPlusEvent0(this);
    Vector targets;
    synchronized (this)
    {
      targets = (Vector)this.m_SigPlusListeners.clone();
    }
    
    while (i < targets.size()) {
      ((SigPlusListener)targets.elementAt(i)).handleKeyPadData(e);
      
      i++;
    }
  }
  




  /**
   * The writer's boolean is returned as is; the signature is written together with both parameter
   * sets, using the current compression mode and cryptor.
   */
  public boolean exportSigFile(String fileName)
  {
    SigWriter sigWriter = new SigWriter(this.compressionMode, this.cryptor);
    
    boolean retval = sigWriter.writeSigToFile(fileName, this.sig, this.displayParams, this.imageParams);
    
    return retval;
  }
  






  /**
   * Passes the live buffer and both parameter objects to the reader, with the current compression
   * mode and cryptor.
   */
  public boolean importSigFile(String fileName)
  {
    SigReader sigReader = new SigReader(this.compressionMode, this.cryptor);
    

    boolean retval = sigReader.readSigFromFile(fileName, this.sig, this.displayParams, this.imageParams);
    

    return retval;
  }
  


  /**
   * Resets the tablet's bad point counter along with the points, so getBadPointCounter reads 0
   * right after a clear.
   */
  public void clearTablet()
  {
    this.sig.clearSig();
    this.tablet.badPointCounter = 0;
  }
  










  /**
   * The current tablet parameters go along with the rectangle; the window is kept in the signature
   * buffer, not in the tablet.
   */
  public void keyPadSetSigWindow(int coords, int xPos, int yPos, int xSize, int ySize)
  {
    this.sig.setSigWindow(this.tabParams, coords, xPos, yPos, xSize, ySize);
  }
  


  /**
   * Like the set call, this acts on the signature buffer for the given coordinate mode.
   */
  public void keyPadClearSigWindow(int coords)
  {
    this.sig.clearSigWindow(coords);
  }
  












  /**
   * Hot spots are stored in the signature buffer together with tabParams, and keyPadQueryHotSpot
   * asks about them by key code.
   */
  public void keyPadAddHotSpot(int keyCode, int coords, int xPos, int yPos, int xSize, int ySize)
  {
    this.sig.addHotSpot(this.tabParams, keyCode, coords, xPos, yPos, xSize, ySize);
  }
  






  public void keyPadClearHotSpotList()
  {
    this.sig.clearHotSpotList();
  }
  




  public int keyPadQueryHotSpot(int keyCode)
  {
    return this.sig.queryHotSpot(keyCode);
  }
  








  public int getLCDCaptureMode()
  {
    return this.tabParams.getTabletLCDCaptureMode();
  }
  







  /**
   * While the tablet is open, LCD setup runs again at once. While it is closed, the stored mode is
   * used when setTabletState next opens the tablet, because that path also calls lcdTabletSetup.
   */
  public void setLCDCaptureMode(int mode)
  {
    this.tabParams.setTabletLCDCaptureMode(mode);
    
    if (this.tabletState != 0) {
      this.tablet.lcdTabletSetup();
    }
  }
  







  /**
   * The tablet's result is returned unchanged, and the tablet state is not checked here.
   */
  public boolean lcdSetWindow(int xPos, int yPos, int xSize, int ySize)
  {
    return this.tablet.lcdSetWindow(xPos, yPos, xSize, ySize);
  }
  









  public boolean lcdRefresh(int mode, int xPos, int yPos, int xSize, int ySize)
  {
    return this.tablet.lcdRefresh(mode, xPos, yPos, xSize, ySize);
  }
  







  public String getTimeStamp()
  {
    return this.sig.getTimeStamp();
  }
  






  public void setTimeStamp(String timeStamp)
  {
    this.sig.setTimeStamp(timeStamp);
  }
  





  public String getAnnotation()
  {
    return this.sig.getAnnotation();
  }
  





  public void setAnnotation(String annotation)
  {
    this.sig.setAnnotation(annotation);
  }
  









  /**
   * Serializes to bytes and hex-encodes them with two uppercase digits per byte, so byte 0x3F
   * becomes "3F" and an n-byte signature yields a 2n-character string.
   */
  public String getSigString()
  {
    SigWriter sigWriter = new SigWriter(this.compressionMode, this.cryptor);
    
    String retval = convertByteArrayToHexString(sigWriter.writeSigToByteArray(this.sig, this.displayParams, this.imageParams));
    

    return retval;
  }
  










  /**
   * Decodes the hex text and fills the live buffer and parameter sets. The reader's result is not
   * returned, so a caller cannot tell from this call whether the read worked.
   */
  public void setSigString(String str)
  {
    SigReader sigReader = new SigReader(this.compressionMode, this.cryptor);
    

    byte[] sigArray = convertHexStringToByteArray(str);
    
    sigReader.readSigFromByteArray(sigArray, this.sig, this.displayParams, this.imageParams);
  }
  












  public int getTabletState()
  {
    return this.tabletState;
  }
  








  /**
   * Only a request for 1 while closed opens the tablet. Any other call, including 1 while already
   * open, closes it and sets the state to 0. When openTablet fails, the state stays 0 and LCD
   * setup is skipped.
   */
  public void setTabletState(int state)
  {
    if ((state == 1) && (this.tabletState == 0))
    {
      boolean success = this.tablet.openTablet();
      if (success) {
        this.tabletState = 1;
        this.tablet.lcdTabletSetup();
      }
    } else {
      this.tablet.closeTablet();
      this.tabletState = 0;
    }
  }
  








  public int getTabletLogicalXSize()
  {
    return this.tabParams.getTabletLogicalXSize();
  }
  








  public int getTabletLogicalYSize()
  {
    return this.tabParams.getTabletLogicalYSize();
  }
  









  public int getTabletXStart()
  {
    return this.tabParams.getTabletXStart();
  }
  










  /**
   * Like the other tablet setters, this only updates tabParams and sends nothing to an already
   * open tablet.
   */
  public void setTabletXStart(int value)
  {
    this.tabParams.setTabletXStart(value);
  }
  








  public int getTabletXStop()
  {
    return this.tabParams.getTabletXStop();
  }
  










  public void setTabletXStop(int value)
  {
    this.tabParams.setTabletXStop(value);
  }
  









  public int getTabletYStart()
  {
    return this.tabParams.getTabletYStart();
  }
  











  public void setTabletYStart(int value)
  {
    this.tabParams.setTabletYStart(value);
  }
  








  public int getTabletYStop()
  {
    return this.tabParams.getTabletYStop();
  }
  










  public void setTabletYStop(int value)
  {
    this.tabParams.setTabletYStop(value);
  }
  








  public int getTabletFilterPoints()
  {
    return this.tabParams.getTabletFilterPoints();
  }
  










  public void setTabletFilterPoints(int value)
  {
    this.tabParams.setTabletFilterPoints(value);
  }
  








  public int getTabletTimingAdvance()
  {
    return this.tabParams.getTabletTimingAdvance();
  }
  











  public void setTabletTimingAdvance(int value)
  {
    this.tabParams.setTabletTimingAdvance(value);
  }
  










  public int getTabletBaudRate()
  {
    return this.tabParams.getTabletBaudRate();
  }
  











  /**
   * Stored in tabParams only; nothing here reopens the tablet.
   */
  public void setTabletBaudRate(int value)
  {
    this.tabParams.setTabletBaudRate(value);
  }
  








  public int getTabletResolution()
  {
    return this.tabParams.getTabletResolution();
  }
  










  public void setTabletResolution(int value)
  {
    this.tabParams.setTabletResolution(value);
  }
  










  public int getTabletRotation()
  {
    return this.tabParams.getTabletRotationMode();
  }
  











  public void setTabletRotation(int value)
  {
    this.tabParams.setTabletRotationMode(value);
  }
  








  public String getTabletComPort()
  {
    return this.tabParams.getTabletComPort();
  }
  




  public void setTabletComPort(String value)
  {
    this.tabParams.setTabletComPort(value);
  }
  



  public boolean getTabletComTest()
  {
    return this.tabParams.getTabletComTest();
  }
  




  public void setTabletComTest(boolean value)
  {
    this.tabParams.setTabletComTest(value);
  }
  






  public int getTabletFormat()
  {
    return this.tabParams.getTabletFormat();
  }
  










  public void setTabletFormat(int value)
  {
    this.tabParams.setTabletFormat(value);
  }
  






  public String getTabletModel()
  {
    return this.tabParams.getTabletModel();
  }
  











  /**
   * A generic LCD 4x3 name is never stored as given. The tablet is probed and the Old or New
   * variant is stored instead.
   */
  public void setTabletModel(String value)
  {
    boolean isRI = false;
    // The generic LCD 4x3 model is resolved to its old or new variant by probing the tablet
    if ("SignatureGemLCD4X3".equals(value)) {
      // When closed, the tablet is opened only for the probe and closed again. If that open fails,
      // isRI stays false and the New variant is chosen.
      if (this.tabletState == 0) {
        boolean success = this.tablet.openTablet();
        if (success) {
          isRI = this.tablet.isRI();
          this.tablet.closeTablet();
        }
      } else {
        // An already open tablet is probed in place and left open.
        isRI = this.tablet.isRI();
      }
      if (isRI) {
        this.tabParams.setTabletModel("SignatureGemLCD4X3Old");
      } else {
        this.tabParams.setTabletModel("SignatureGemLCD4X3New");
      }
    } else {
      this.tabParams.setTabletModel(value);
    }
  }
  








  public boolean getTabletClippingMode()
  {
    return this.tabParams.getTabletClippingMode();
  }
  






  public void setTabletClippingMode(boolean value)
  {
    this.tabParams.setTabletClippingMode(value);
  }
  











  public int getTabletLCDType()
  {
    return this.tabParams.getTabletLCDType();
  }
  














  /**
   * Writes the LCD type into tabParams despite the getter-style name; it overloads the no-argument
   * read by parameter list.
   */
  public void getTabletLCDType(int value)
  {
    this.tabParams.setTabletLCDType(value);
  }
  


  public int getTabletLCDXSize()
  {
    return this.tabParams.getTabletLCDXSize();
  }
  



  public void setTabletLCDXSize(int value)
  {
    this.tabParams.setTabletLCDXSize(value);
  }
  


  public int getTabletLCDYSize()
  {
    return this.tabParams.getTabletLCDYSize();
  }
  



  public void setTabletLCDYSize(int value)
  {
    this.tabParams.setTabletLCDYSize(value);
  }
  


  public int getTabletLCDXStart()
  {
    return this.tabParams.getTabletLCDXStart();
  }
  



  public void setTabletLCDXStart(int value)
  {
    this.tabParams.setTabletLCDXStart(value);
  }
  


  public int getTabletLCDXStop()
  {
    return this.tabParams.getTabletLCDXStop();
  }
  



  public void setTabletLCDXStop(int value)
  {
    this.tabParams.setTabletLCDXStop(value);
  }
  


  public int getTabletLCDYStart()
  {
    return this.tabParams.getTabletLCDYStart();
  }
  



  public void setTabletLCDYStart(int value)
  {
    this.tabParams.setTabletLCDYStart(value);
  }
  


  public int getTabletLCDYStop()
  {
    return this.tabParams.getTabletLCDYStop();
  }
  



  public void setTabletLCDYStop(int value)
  {
    this.tabParams.setTabletLCDYStop(value);
  }
  









  /**
   * The display setters below store values in displayParams only. They reach output when the
   * signature is written, read or receipted, which passes these parameters along.
   */
  public float getDisplayPenWidth()
  {
    return this.displayParams.getPenWidth();
  }
  




  public void setDisplayPenWidth(float sigPenWidth)
  {
    this.displayParams.setPenWidth(sigPenWidth);
  }
  


  public boolean getDisplayTransparentMode()
  {
    return this.displayParams.getTransparentMode();
  }
  




  public void setDisplayTransparentMode(boolean sigTransparent)
  {
    this.displayParams.setTransparentMode(sigTransparent);
  }
  


  public int getDisplayRotation()
  {
    return this.displayParams.getRotation();
  }
  




  public void setDisplayRotation(int sigRotation)
  {
    this.displayParams.setRotation(sigRotation);
  }
  


  public int getDisplayJustifyX()
  {
    return this.displayParams.getJustifyX();
  }
  



  public void setDisplayJustifyX(int sigJustifyX)
  {
    this.displayParams.setJustifyX(sigJustifyX);
  }
  


  public int getDisplayJustifyY()
  {
    return this.displayParams.getJustifyY();
  }
  



  public void setDisplayJustifyY(int sigJustifyY)
  {
    this.displayParams.setJustifyY(sigJustifyY);
  }
  


  public int getDisplayJustifyMode()
  {
    return this.displayParams.getJustifyMode();
  }
  




  public void setDisplayJustifyMode(int sigJustifyMode)
  {
    this.displayParams.setJustifyMode(sigJustifyMode);
  }
  


  public int getDisplayDisplayMode()
  {
    return this.displayParams.getDisplayMode();
  }
  




  public void setDisplayDisplayMode(int sigDisplayMode)
  {
    this.displayParams.setDisplayMode(sigDisplayMode);
  }
  


  public int getDisplayTimeStampX()
  {
    return this.displayParams.getTimeStampX();
  }
  



  public void setDisplayTimeStampX(int newTimeStampX)
  {
    this.displayParams.setTimeStampX(newTimeStampX);
  }
  


  public int getDisplayTimeStampY()
  {
    return this.displayParams.getTimeStampY();
  }
  



  public void setDisplayTimeStampY(int newTimeStampY)
  {
    this.displayParams.setTimeStampY(newTimeStampY);
  }
  


  public int getDisplayTimeStampSize()
  {
    return this.displayParams.getTimeStampSize();
  }
  



  public void setDisplayTimeStampSize(int newTimeStampSize)
  {
    this.displayParams.setTimeStampSize(newTimeStampSize);
  }
  


  public int getDisplayAnnotationX()
  {
    return this.displayParams.getAnnotationX();
  }
  



  public void setDisplayAnnotationX(int newAnnotationX)
  {
    this.displayParams.setAnnotationX(newAnnotationX);
  }
  


  public int getDisplayAnnotationY()
  {
    return this.displayParams.getAnnotationY();
  }
  



  public void setDisplayAnnotationY(int newAnnotationY)
  {
    this.displayParams.setAnnotationY(newAnnotationY);
  }
  


  public int getDisplayAnnotationSize()
  {
    return this.displayParams.getAnnotationSize();
  }
  



  public void setDisplayAnnotationSize(int newAnnotationSize)
  {
    this.displayParams.setAnnotationSize(newAnnotationSize);
  }
  


  public boolean getDisplayTimeStamp()
  {
    return this.displayParams.getTimeStamp();
  }
  




  public void setDisplayTimeStamp(boolean newTimeStamp)
  {
    this.displayParams.setTimeStamp(newTimeStamp);
  }
  


  public boolean getDisplayAnnotation()
  {
    return this.displayParams.getAnnotation();
  }
  






  public void setDisplayAnnotation(boolean newAnnotation)
  {
    this.displayParams.setAnnotation(newAnnotation);
  }
  


  /**
   * The image setters below change imageParams, which goes to the writer, the reader, the receipt
   * and getPdfString.
   */
  public int getImageXSize()
  {
    return this.imageParams.getXSize();
  }
  



  public void setImageXSize(int newXSize)
  {
    this.imageParams.setXSize(newXSize);
  }
  


  public int getImageYSize()
  {
    return this.imageParams.getYSize();
  }
  



  public void setImageYSize(int newYSize)
  {
    this.imageParams.setYSize(newYSize);
  }
  


  public float getImagePenWidth()
  {
    return this.imageParams.getPenWidth();
  }
  




  public void setImagePenWidth(float imgPenWidth)
  {
    this.imageParams.setPenWidth(imgPenWidth);
  }
  


  public boolean getImageTransparentMode()
  {
    return this.imageParams.getTransparentMode();
  }
  




  public void setImageTransparentMode(boolean imgTransparent)
  {
    this.imageParams.setTransparentMode(imgTransparent);
  }
  


  public int getImageRotation()
  {
    return this.imageParams.getRotation();
  }
  




  public void setImageRotation(int imgRotation)
  {
    this.imageParams.setRotation(imgRotation);
  }
  


  public int getImageJustifyX()
  {
    return this.imageParams.getJustifyX();
  }
  



  public void setImageJustifyX(int imgJustifyX)
  {
    this.imageParams.setJustifyX(imgJustifyX);
  }
  


  public int getImageJustifyY()
  {
    return this.imageParams.getJustifyY();
  }
  



  public void setImageJustifyY(int imgJustifyY)
  {
    this.imageParams.setJustifyY(imgJustifyY);
  }
  


  public int getImageJustifyMode()
  {
    return this.imageParams.getJustifyMode();
  }
  




  public void setImageJustifyMode(int imgJustifyMode)
  {
    this.imageParams.setJustifyMode(imgJustifyMode);
  }
  


  public int getImageDisplayMode()
  {
    return this.imageParams.getDisplayMode();
  }
  




  public void setImageDisplayMode(int imgDisplayMode)
  {
    this.imageParams.setDisplayMode(imgDisplayMode);
  }
  


  public int getImageTimeStampX()
  {
    return this.imageParams.getTimeStampX();
  }
  



  public void setImageTimeStampX(int newTimeStampX)
  {
    this.imageParams.setTimeStampX(newTimeStampX);
  }
  


  public int getImageTimeStampY()
  {
    return this.imageParams.getTimeStampY();
  }
  



  public void setImageTimeStampY(int newTimeStampY)
  {
    this.imageParams.setTimeStampY(newTimeStampY);
  }
  


  public int getImageTimeStampSize()
  {
    return this.imageParams.getTimeStampSize();
  }
  



  public void setImageTimeStampSize(int newTimeStampSize)
  {
    this.imageParams.setTimeStampSize(newTimeStampSize);
  }
  


  public int getImageAnnotationX()
  {
    return this.imageParams.getAnnotationX();
  }
  



  public void setImageAnnotationX(int newAnnotationX)
  {
    this.imageParams.setAnnotationX(newAnnotationX);
  }
  


  public int getImageAnnotationY()
  {
    return this.imageParams.getAnnotationY();
  }
  



  public void setImageAnnotationY(int newAnnotationY)
  {
    this.imageParams.setAnnotationY(newAnnotationY);
  }
  


  public int getImageAnnotationSize()
  {
    return this.imageParams.getAnnotationSize();
  }
  



  public void setImageAnnotationSize(int newAnnotationSize)
  {
    this.imageParams.setAnnotationSize(newAnnotationSize);
  }
  


  public boolean getImageTimeStamp()
  {
    return this.imageParams.getTimeStamp();
  }
  




  public void setImageTimeStamp(boolean newTimeStamp)
  {
    this.imageParams.setTimeStamp(newTimeStamp);
  }
  


  public boolean getImageAnnotation()
  {
    return this.imageParams.getAnnotation();
  }
  






  public void setImageAnnotation(boolean newAnnotation)
  {
    this.imageParams.setAnnotation(newAnnotation);
  }
  





  /**
   * The auto-key calls forward data or a step to the shared cryptor along with the signature
   * buffer, so they act on the same buffer that later writes serialize.
   */
  public void autoKeyAddData(byte[] autoKeyData)
  {
    this.cryptor.autoKeyAddData(autoKeyData, this.sig);
  }
  









  public void autoKeyFinish()
  {
    this.cryptor.autoKeyFinish(this.sig);
  }
  








  public void autoKeyStart()
  {
    this.cryptor.autoKeyStart(this.sig);
  }
  










  /**
   * Reports the cryptor's mode; setEncryptionMode also passes the signature buffer to the cryptor.
   */
  public int getEncryptionMode()
  {
    return this.cryptor.getEncryptionMode();
  }
  




  public int getKeyReceipt()
  {
    return this.cryptor.getKeyReceipt();
  }
  




  public String getKeyReceiptAscii()
  {
    return this.cryptor.getKeyReceiptAscii();
  }
  




  public String getKeyString()
  {
    return this.cryptor.getKeyString();
  }
  




  public boolean getSaveSigInfo()
  {
    return this.sig.getSaveSigInfo();
  }
  












  /**
   * Returns the stored value only; a change through setSigCompressionMode does not convert data
   * already held in the buffer.
   */
  public int getSigCompressionMode()
  {
    return this.compressionMode;
  }
  







  public String getSigPlusVersion()
  {
    return SigPlusVersion;
  }
  





  /**
   * Computed by the cryptor from the buffer, both parameter sets and the current compression mode,
   * so changing any of those can change the receipt.
   */
  public int getSigReceipt()
  {
    int result = this.cryptor.getSigReceipt(this.sig, this.displayParams, this.imageParams, this.compressionMode);
    return result;
  }
  




  public String getSigReceiptAscii()
  {
    return this.cryptor.getSigReceiptAscii(this.sig, this.displayParams, this.imageParams, this.compressionMode);
  }
  







  /**
   * Fills a fresh SigInfo from the buffer for each call and reports only its point count.
   */
  public int numberOfTabletPoints()
  {
    SigInfo sigInfo = new SigInfo();
    this.sig.getSigData(sigInfo);
    
    int retval = sigInfo.getNumPoints();
    
    return retval;
  }
  








  public void setAutoKeyData(String autoKeyData)
  {
    this.cryptor.setAutoKeyData(autoKeyData, this.sig);
  }
  









  public void setEncryptionMode(int encryptionMode)
  {
    this.cryptor.setEncryptionMode(encryptionMode, this.sig);
  }
  






  public void setKeyString(String keyString)
  {
    this.cryptor.setKeyString(keyString, this.sig);
  }
  



  public void setSaveSigInfo(boolean saveSig)
  {
    this.sig.setSaveSigInfo(saveSig);
  }
  





  /**
   * Takes effect at the next writer, reader or receipt call, since each one reads this field when
   * it is built.
   */
  public void setSigCompressionMode(int compressionMode)
  {
    this.compressionMode = compressionMode;
  }
  












  /**
   * Reads the tablet's public counter directly; clearTablet sets it back to 0.
   */
  public int getBadPointCounter()
  {
    return this.tablet.badPointCounter;
  }
  











  public long getModelNumber()
  {
    return this.tablet.getTabletModelNumber();
  }
  








  /**
   * Draws with imageParams and the current tablet parameters, using a new SigDrawType each call.
   */
  public String getPdfString()
  {
    SigDrawType sigDraw = new SigDrawType(this.sig, this.tabParams);
    return sigDraw.getPdfString(this.imageParams);
  }
  








  public long getSerialNumber()
  {
    return this.tablet.getTabletSerialNumber();
  }
  







  /**
   * Flattens the strokes into one array in which each stroke's points are followed by one end
   * marker. For example, strokes of 3 and 2 points give 5 + 2 = 7 entries: p0 p1 p2 M p3 p4 M.
   */
  public TopazSigCapData getSignatureData()
  {
    TopazSigCapData res = new TopazSigCapData();
    
    int ndx = 0;
    int index = 0;
    
    SigInfo sigInfo = new SigInfo();
    this.sig.getSigData(sigInfo);
    
    int numStrokes = sigInfo.getNumStrokes();
    int totalPoints = sigInfo.getNumPoints();
    // With no points, the array and the raw data keep whatever defaults TopazSigCapData gives
    // them.
    if (totalPoints > 0) {
      res.m_PointArray = new SigDataPoint[totalPoints + numStrokes];
      
      // Points of all strokes lie back to back here, so ndx runs across strokes while index also
      // leaves room for the markers.
      Vector pointData = sigInfo.getPointData();
      
      for (int i = 0; i < numStrokes; i++) {
        int strokePoints = sigInfo.getNumPointsInStroke(i);
        for (int j = 0; j < strokePoints; j++) {
          SigDataPoint element = (SigDataPoint)pointData.elementAt(ndx);
          

          // Only x and y are copied; the third value is always 0 in the result.
          res.m_PointArray[index] = new SigDataPoint(element.x, element.y, 0L);
          ndx++;
          index++;
        }
        

        // A point at (65535, 65535) marks the end of a stroke
        res.m_PointArray[index] = new SigDataPoint(65535, 65535, 0L);
        index++;
      }
      
      // Raw data is the same uppercase hex text that getSigString returns.
      res.m_byRawData = getSigString();
    }
    
    return res;
  }
  






  public int getTabletMaxPointDelta()
  {
    return this.tabParams.getTabletMaxPointDelta();
  }
  








  public void setTabletMaxPointDelta(int maxDelta)
  {
    this.tabParams.setTabletMaxPointDelta(maxDelta);
  }
  



  /**
   * Reads two characters per byte, high digit first, so "0A1f" gives 0x0A and 0x1F. With an odd
   * length the last character is skipped by the integer division, so "ABC" gives one byte. A null
   * string throws.
   */
  private byte[] convertHexStringToByteArray(String hexString)
  {
    byte[] byteArray = new byte[hexString.length() / 2];
    

    int j = 0;
    for (int i = 0; i < byteArray.length; i++) {
      char digit = hexString.charAt(j);
      j++;
      char digit2 = hexString.charAt(j);
      j++;
      byteArray[i] = ((byte)(fromHex(digit) << 4 | fromHex(digit2)));
    }
    
    return byteArray;
  }
  



  private String convertByteArrayToHexString(byte[] byteArray)
  {
    String hexString = new String();
    
    for (int i = 0; i < byteArray.length; i++)
    {

      // Masking before the shift avoids sign extension: byte 0xFF (-1) masks to 0xF0 and shifts to
      // 15, giving 'F', while -1 shifted alone stays -1.
      int val = (byteArray[i] & 0xF0) >> 4;
      hexString = hexString + toHex(val);
      val = byteArray[i] & 0xF;
      hexString = hexString + toHex(val);
    }
    
    return hexString;
  }
  
  /**
   * Accepts upper and lower case. Any other character quietly counts as 0, so "G1" decodes to
   * 0x01.
   */
  private int fromHex(char c)
  {
    if ((c >= '0') && (c <= '9')) {
      return c - '0';
    }
    if ((c >= 'A') && (c <= 'F')) {
      return c - 'A' + 10;
    }
    if ((c >= 'a') && (c <= 'f')) {
      return c - 'a' + 10;
    }
    return 0;
  }
  
  private char toHex(int nybble)
  {
    int h = nybble & 0xF;
    // Callers pass 0..15. Values 0..9 map to '0'..'9', and 10..15 map to 'A'..'F'.
    if (nybble < 10) {
      return (char)('0' + h);
    }
    
    // For 12, this gives 'A' + 12 - 10, which is 'C'.
    return (char)('A' + h - 10);
  }
  




  /**
   * The image is written through the LCD helper, which works on the tablet created in initSigPlus.
   */
  public boolean lcdWriteImage(int dest, int mode, int xPos, int yPos, int xSize, int ySize, byte[] image)
  {
    return this.lcdGraphics.lcdWriteImage(dest, mode, xPos, yPos, xSize, ySize, image);
  }
  





  public boolean lcdWriteImageFile(int dest, int mode, int xPos, int yPos, String fileName)
  {
    return this.lcdGraphics.lcdWriteImageFile(dest, mode, xPos, yPos, fileName);
  }
  








  /**
   * The text is drawn with the given CharacterMap by the same LCD helper.
   */
  public boolean lcdWriteString(int dest, int mode, int xPos, int yPos, String text, CharacterMap map)
  {
    return this.lcdGraphics.lcdWriteString(dest, mode, xPos, yPos, text, map);
  }
  






  /**
   * Sets all LCD and capture bounds in one call. Unlike setLCDCaptureMode, it does not run LCD
   * setup on an open tablet.
   */
  public void setLCDTabletMap(int lcdType, int lcdXSize, int lcdYSize, int xStart, int xStop, int yStart, int yStop, int lcdCaptureXStart, int lcdCaptureXStop, int lcdCaptureYStart, int lcdCaptureYStop)
  {
    this.tabParams.setTabletLCDParameters(lcdType, lcdXSize, lcdYSize, xStart, xStop, yStart, yStop, lcdCaptureXStart, lcdCaptureXStop, lcdCaptureYStart, lcdCaptureYStop);
  }
}
