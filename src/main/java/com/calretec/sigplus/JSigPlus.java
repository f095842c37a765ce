/*
 * A Swing component that connects a signature tablet, an in-memory signature store and the screen.
 * It builds a TabletInterface and a SigDataType that share one TabletParameters object, and it
 * registers itself as the store's data handler. When new points arrive, fireNewData draws them
 * straight onto the component and then notifies SigPlusListeners, while paint redraws the whole
 * signature at the current size. Signatures are written and read through SigWriter and SigReader,
 * to a file or a hex string, using the shared compression mode and SigCrypt instance. Most other
 * public methods forward one property to tabParams, displayParams, imageParams, the tablet, the
 * LCD helper or the cryptor, and setTabletState is the only place the open or closed state
 * changes.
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

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Implementing SigDataEventHandler lets the signature store call fireNewData and fireNewKeyPadData
 * back on this component once initSigPlus has registered it.
 */
public class JSigPlus extends JComponent
  implements SigDataEventHandler
{
  /**
   * Drawer for the on-screen signature; sigImage and getPdfString build their own SigDrawType so
   * that rendering to an image or to PDF never goes through this one.
   */
  private transient SigDrawType sigDraw;
  private transient SigDataType sig;
  private transient TabletInterface tablet;
  // 0 = tablet closed, 1 = tablet open
  private transient int tabletState;
  /**
   * One parameter object is handed to the drawer, the tablet interface and the hot spot and sig
   * window calls, so a change made through any tablet setter here is seen by all of them.
   */
  private TabletParameters tabParams;
  /**
   * Both parameter sets are passed to SigWriter and SigReader, so they are saved and loaded with
   * the signature; displayParams sizes the on-screen drawing, while imageParams sizes sigImage
   * output and drives getPdfString.
   */
  private SigDrawParameters displayParams;
  private SigDrawParameters imageParams;
  /**
   * When true, paint draws nothing, but fireNewData still draws incoming points and still notifies
   * listeners.
   */
  private boolean tabletInvisible;
  
  /**
   * The parameter objects and the cryptor must exist before initSigPlus runs, because the drawer
   * and the tablet interface are built around tabParams.
   */
  public JSigPlus()
  {
    super();
    this.tabParams = new TabletParameters();
    this.displayParams = new SigDrawParameters();
    this.imageParams = new SigDrawParameters();
    this.cryptor = new SigCrypt();
    initSigPlus();
  }
  
  /**
   * Rebuilds the signature store, the drawer, the tablet interface and the LCD helper around the
   * existing parameter objects, and resets state to closed and compression to 0; it does not close
   * an already open tablet.
   */
  void initSigPlus()
  {
    this.tabletInvisible = false;
    this.sig = new SigDataType();
    // Without this registration no drawing or listener events would follow incoming tablet or
    // keypad data.
    this.sig.setNewDataHandler(this);
    this.sigDraw = new SigDrawType(this.sig, this.tabParams);
    this.tablet = new TabletInterface(this.tabParams, this.sig);
    
    this.lcdGraphics = new LCDGraphicsSupport(this.tablet);
    

    this.tabletState = 0;
    this.compressionMode = 0;
  }
  
  /**
   * Callback from the signature store: draws incoming data immediately instead of waiting for a
   * repaint, then forwards the event to SigPlusListeners.
   */
  public void fireNewData()
  {
    // A display width of 1 is taken as not yet sized, so the component's current size is copied in
    // before the first draw; paint sets the size on every call anyway.
    if (this.displayParams.getXSize() == 1)
    {
      this.displayParams.setXSize(getSize().width);
      this.displayParams.setYSize(getSize().height);
    }
    // getGraphics returns null while the component is not displayable, in which case the drawing
    // is skipped but listeners are still notified below.
    Graphics graphics = getGraphics();
    if (graphics != null) {
      this.sigDraw.paint(graphics, this.displayParams, this.tabletState);
      graphics.dispose();
    }
    fireNewTabletData();
  }
  
  public void fireNewKeyPadData()
  {
    fireKeyPadData();
  }
  
  /**
   * Returning true tells Swing this component paints all of its own pixels, so nothing behind it
   * is painted first, including while tabletInvisible suppresses drawing.
   */
  public boolean isOpaque()
  {
    return true;
  }
  
  /**
   * Full redraw through sigDraw.update at the current component size, with the tablet state passed
   * along to the drawer.
   */
  public void paint(Graphics graphics)
  {
    if (!this.tabletInvisible)
    {
      this.displayParams.setXSize(getSize().width);
      this.displayParams.setYSize(getSize().height);
      this.sigDraw.update(graphics, this.displayParams, this.tabletState);
    }
  }
  
  /**
   * Returns the writer's success flag; the file holds the signature together with both parameter
   * sets, encoded with the current compression mode and cryptor.
   */
  public boolean exportSigFile(String fileName)
  {
    SigWriter writer = new SigWriter(this.compressionMode, this.cryptor);
    boolean written = writer.writeSigToFile(fileName, this.sig, this.displayParams, this.imageParams);
    return written;
  }
  
  /**
   * Reading must use the same compression mode and cryptor settings that wrote the file. The
   * component repaints whether or not the read succeeded, and the result is returned afterwards.
   */
  public boolean importSigFile(String fileName)
  {
    SigReader reader = new SigReader(this.compressionMode, this.cryptor);
    boolean read = reader.readSigFromFile(fileName, this.sig, this.displayParams, this.imageParams);
    repaint();
    return read;
  }
  
  /**
   * Clears the captured points and also resets the tablet's bad point counter, so
   * getBadPointCounter reads 0 afterwards.
   */
  public void clearTablet()
  {
    this.sig.clearSig();
    this.tablet.badPointCounter = 0;
    
    repaint();
  }
  
  public boolean getTabletInvisible()
  {
    return this.tabletInvisible;
  }
  
  public void setTabletInvisible(boolean tabletInvisible)
  {
    this.tabletInvisible = tabletInvisible;
  }
  
  /**
   * The coords selector and the rectangle are handed through unchanged, together with tabParams,
   * to the signature store.
   */
  public void keyPadSetSigWindow(int coords, int xPos, int yPos, int xSize, int ySize)
  {
    this.sig.setSigWindow(this.tabParams, coords, xPos, yPos, xSize, ySize);
  }
  
  public void keyPadClearSigWindow(int coords)
  {
    this.sig.clearSigWindow(coords);
  }
  
  /**
   * keyCode identifies the hot spot; keyPadQueryHotSpot later asks the store about the same
   * keyCode.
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
   * The new mode is stored first; the tablet is reconfigured only when open, otherwise
   * setTabletState applies it through lcdTabletSetup on the next open.
   */
  public void setLCDCaptureMode(int mode)
  {
    this.tabParams.setTabletLCDCaptureMode(mode);
    if (this.tabletState != 0) {
      this.tablet.lcdTabletSetup();
    }
  }
  
  public boolean lcdSetWindow(int xPos, int yPos, int xSize, int ySize)
  {
    return this.tablet.lcdSetWindow(xPos, yPos, xSize, ySize);
  }
  
  /**
   * AWT getWidth and getHeight return -1 for an image that is not fully loaded, and the
   * BufferedImage constructor then throws IllegalArgumentException, so the image must be loaded
   * before this call.
   */
  public boolean lcdWriteImage(int dest, int mode, int xPos, int yPos, int xSize, int ySize, Image image)
  {
    // copy the image into an RGB buffer before sending it to the LCD
    BufferedImage rgbImage = new BufferedImage(image.getWidth(this), image.getHeight(this), BufferedImage.TYPE_INT_RGB);
    
    // Drawing onto an opaque RGB buffer drops any alpha, so transparent parts of the source end up
    // as the buffer's initial black.
    Graphics graphics = rgbImage.getGraphics();
    graphics.drawImage(image, 0, 0, this);
    graphics.dispose();
    
    return this.lcdGraphics.lcdWriteImage(dest, mode, xPos, yPos, xSize, ySize, rgbImage);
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
   * Produces the same bytes a file export would, as uppercase hex with two characters per byte, so
   * the string is twice the byte length.
   */
  public String getSigString()
  {
    SigWriter writer = new SigWriter(this.compressionMode, this.cryptor);
    byte[] sigBytes = writer.writeSigToByteArray(this.sig, this.displayParams, this.imageParams);
    return convertByteArrayToHexString(sigBytes);
  }
  
  /**
   * The reader's result is discarded; both sides must use the same compression mode and key
   * settings that getSigString used, and the component repaints afterwards in either case.
   */
  public void setSigString(String sigString)
  {
    SigReader reader = new SigReader(this.compressionMode, this.cryptor);
    byte[] sigBytes = convertHexStringToByteArray(sigString);
    reader.readSigFromByteArray(sigBytes, this.sig, this.displayParams, this.imageParams);
    repaint();
  }
  
  public int getTabletState()
  {
    return this.tabletState;
  }
  
  /**
   * Only the transitions closed to open and open to closed do anything; a repeated request or any
   * state other than 0 or 1 is ignored.
   */
  public void setTabletState(int state)
  {
    if ((state == 1) && (this.tabletState == 0))
    {
      if (this.tablet.openTablet())
      {
        // The state becomes 1 only after openTablet succeeds, and LCD setup runs after that; on
        // failure the state stays 0.
        repaint();
        this.tabletState = 1;
        this.tablet.lcdTabletSetup();
      }
    }
    else if ((state == 0) && (this.tabletState == 1))
    {
      this.tablet.closeTablet();
      repaint();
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
  
  public void setTabletComPort(String comPort)
  {
    this.tabParams.setTabletComPort(comPort);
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
   * For the generic 4X3 LCD model name, the stored model is chosen by asking the tablet isRI; any
   * other name is stored as given.
   */
  public void setTabletModel(String model)
  {
    // the generic LCD 4x3 model is resolved to its old or new variant by probing the tablet
    if ("SignatureGemLCD4X3".equals(model))
    {
      boolean isRI = false;
      // When closed, the tablet is opened only long enough to probe it and then closed again, so
      // tabletState does not change here.
      if (this.tabletState == 0)
      {
        if (this.tablet.openTablet())
        {
          isRI = this.tablet.isRI();
          this.tablet.closeTablet();
        }
      }
      else {
        isRI = this.tablet.isRI();
      }
      // If the probe could not open the tablet, isRI stays false and the New variant is stored.
      if (isRI) {
        this.tabParams.setTabletModel("SignatureGemLCD4X3Old");
      } else {
        this.tabParams.setTabletModel("SignatureGemLCD4X3New");
      }
    }
    else
    {
      this.tabParams.setTabletModel(model);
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
   * Forwards the value to setTabletLCDType on the tablet parameters.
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
  
  public float getDisplayPenWidth()
  {
    return this.displayParams.getPenWidth();
  }
  
  public void setDisplayPenWidth(float value)
  {
    this.displayParams.setPenWidth(value);
  }
  
  public boolean getDisplayTransparentMode()
  {
    return this.displayParams.getTransparentMode();
  }
  
  public void setDisplayTransparentMode(boolean value)
  {
    this.displayParams.setTransparentMode(value);
  }
  
  public int getDisplayRotation()
  {
    return this.displayParams.getRotation();
  }
  
  public void setDisplayRotation(int value)
  {
    this.displayParams.setRotation(value);
  }
  
  public int getDisplayJustifyX()
  {
    return this.displayParams.getJustifyX();
  }
  
  public void setDisplayJustifyX(int value)
  {
    this.displayParams.setJustifyX(value);
  }
  
  public int getDisplayJustifyY()
  {
    return this.displayParams.getJustifyY();
  }
  
  public void setDisplayJustifyY(int value)
  {
    this.displayParams.setJustifyY(value);
  }
  
  public int getDisplayJustifyMode()
  {
    return this.displayParams.getJustifyMode();
  }
  
  public void setDisplayJustifyMode(int value)
  {
    this.displayParams.setJustifyMode(value);
  }
  
  public int getDisplayDisplayMode()
  {
    return this.displayParams.getDisplayMode();
  }
  
  public void setDisplayDisplayMode(int value)
  {
    this.displayParams.setDisplayMode(value);
  }
  
  public int getDisplayTimeStampX()
  {
    return this.displayParams.getTimeStampX();
  }
  
  public void setDisplayTimeStampX(int value)
  {
    this.displayParams.setTimeStampX(value);
  }
  
  public int getDisplayTimeStampY()
  {
    return this.displayParams.getTimeStampY();
  }
  
  public void setDisplayTimeStampY(int value)
  {
    this.displayParams.setTimeStampY(value);
  }
  
  public int getDisplayTimeStampSize()
  {
    return this.displayParams.getTimeStampSize();
  }
  
  public void setDisplayTimeStampSize(int value)
  {
    this.displayParams.setTimeStampSize(value);
  }
  
  public int getDisplayAnnotationX()
  {
    return this.displayParams.getAnnotationX();
  }
  
  public void setDisplayAnnotationX(int value)
  {
    this.displayParams.setAnnotationX(value);
  }
  
  public int getDisplayAnnotationY()
  {
    return this.displayParams.getAnnotationY();
  }
  
  public void setDisplayAnnotationY(int value)
  {
    this.displayParams.setAnnotationY(value);
  }
  
  public int getDisplayAnnotationSize()
  {
    return this.displayParams.getAnnotationSize();
  }
  
  public void setDisplayAnnotationSize(int value)
  {
    this.displayParams.setAnnotationSize(value);
  }
  
  public boolean getDisplayTimeStamp()
  {
    return this.displayParams.getTimeStamp();
  }
  
  public void setDisplayTimeStamp(boolean value)
  {
    this.displayParams.setTimeStamp(value);
  }
  
  public boolean getDisplayAnnotation()
  {
    return this.displayParams.getAnnotation();
  }
  
  public void setDisplayAnnotation(boolean value)
  {
    this.displayParams.setAnnotation(value);
  }
  
  public int getImageXSize()
  {
    return this.imageParams.getXSize();
  }
  
  public void setImageXSize(int value)
  {
    this.imageParams.setXSize(value);
  }
  
  public int getImageYSize()
  {
    return this.imageParams.getYSize();
  }
  
  public void setImageYSize(int value)
  {
    this.imageParams.setYSize(value);
  }
  
  public float getImagePenWidth()
  {
    return this.imageParams.getPenWidth();
  }
  
  public void setImagePenWidth(float value)
  {
    this.imageParams.setPenWidth(value);
  }
  
  public boolean getImageTransparentMode()
  {
    return this.imageParams.getTransparentMode();
  }
  
  public void setImageTransparentMode(boolean value)
  {
    this.imageParams.setTransparentMode(value);
  }
  
  public int getImageRotation()
  {
    return this.imageParams.getRotation();
  }
  
  public void setImageRotation(int value)
  {
    this.imageParams.setRotation(value);
  }
  
  public int getImageJustifyX()
  {
    return this.imageParams.getJustifyX();
  }
  
  public void setImageJustifyX(int value)
  {
    this.imageParams.setJustifyX(value);
  }
  
  public int getImageJustifyY()
  {
    return this.imageParams.getJustifyY();
  }
  
  public void setImageJustifyY(int value)
  {
    this.imageParams.setJustifyY(value);
  }
  
  public int getImageJustifyMode()
  {
    return this.imageParams.getJustifyMode();
  }
  
  public void setImageJustifyMode(int value)
  {
    this.imageParams.setJustifyMode(value);
  }
  
  public int getImageDisplayMode()
  {
    return this.imageParams.getDisplayMode();
  }
  
  public void setImageDisplayMode(int value)
  {
    this.imageParams.setDisplayMode(value);
  }
  
  public int getImageTimeStampX()
  {
    return this.imageParams.getTimeStampX();
  }
  
  public void setImageTimeStampX(int value)
  {
    this.imageParams.setTimeStampX(value);
  }
  
  public int getImageTimeStampY()
  {
    return this.imageParams.getTimeStampY();
  }
  
  public void setImageTimeStampY(int value)
  {
    this.imageParams.setTimeStampY(value);
  }
  
  public int getImageTimeStampSize()
  {
    return this.imageParams.getTimeStampSize();
  }
  
  public void setImageTimeStampSize(int value)
  {
    this.imageParams.setTimeStampSize(value);
  }
  
  public int getImageAnnotationX()
  {
    return this.imageParams.getAnnotationX();
  }
  
  public void setImageAnnotationX(int value)
  {
    this.imageParams.setAnnotationX(value);
  }
  
  public int getImageAnnotationY()
  {
    return this.imageParams.getAnnotationY();
  }
  
  public void setImageAnnotationY(int value)
  {
    this.imageParams.setAnnotationY(value);
  }
  
  public int getImageAnnotationSize()
  {
    return this.imageParams.getAnnotationSize();
  }
  
  public void setImageAnnotationSize(int value)
  {
    this.imageParams.setAnnotationSize(value);
  }
  
  public boolean getImageTimeStamp()
  {
    return this.imageParams.getTimeStamp();
  }
  
  public void setImageTimeStamp(boolean value)
  {
    this.imageParams.setTimeStamp(value);
  }
  
  public boolean getImageAnnotation()
  {
    return this.imageParams.getAnnotation();
  }
  
  public void setImageAnnotation(boolean value)
  {
    this.imageParams.setAnnotation(value);
  }
  
  /**
   * Reads two hex characters per byte, high nibble first; with an odd length the last character is
   * ignored because the byte count is length / 2.
   */
  private byte[] convertHexStringToByteArray(String hex)
  {
    byte[] bytes = new byte[hex.length() / 2];
    int pos = 0;
    for (int i = 0; i < bytes.length; i++)
    {
      char highChar = hex.charAt(pos++);
      char lowChar = hex.charAt(pos++);
      int value = fromHex(highChar);
      // Example "A7": 'A' gives 10, shifted left by 4 gives 160, OR 7 gives 167, and the cast to
      // byte stores -89.
      value <<= 4;
      value |= fromHex(lowChar);
      bytes[i] = ((byte)value);
    }
    return bytes;
  }
  
  /**
   * Each byte becomes two uppercase hex characters, high nibble first, the format
   * convertHexStringToByteArray reads back.
   */
  private String convertByteArrayToHexString(byte[] bytes)
  {
    String result = new String();
    for (int i = 0; i < bytes.length; i++)
    {
      // The byte is sign-extended to int before masking, which is why the 0xF0 mask is needed: for
      // -89 (0xA7) the int is 0xFFFFFFA7, the mask gives 0xA0 and the shift gives 10, so the pair
      // is "A7".
      int high = bytes[i] & 0xF0;
      high >>= 4;
      int low = bytes[i] & 0xF;
      result = result + toHex(high);
      result = result + toHex(low);
    }
    return result;
  }
  
  // invalid hex digits are read as 0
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
  
  /**
   * Expects 0 to 15; 10 and above map to 'A' to 'F'.
   */
  private char toHex(int nibble)
  {
    if (nibble < 10)
    {
      return (char)((nibble & 0xF) + '0');
    }
    return (char)((nibble & 0xF) - 10 + 'A');
  }
  
  /**
   * Guarded by this object's monitor in add, remove and the clone taken by each fire method.
   */
  private Vector m_SigPlusListeners = new Vector();
  private transient int compressionMode;
  private transient SigCrypt cryptor;
  final static String SigPlusVersion = "SigPlusJava v2.64";
  private LCDGraphicsSupport lcdGraphics;
  
  /**
   * Adding the same listener twice makes it receive each event twice; removeElement removes only
   * the first match.
   */
  public synchronized void addSigPlusListener(SigPlusListener listener)
  {
    this.m_SigPlusListeners.addElement(listener);
  }
  
  public synchronized void removeSigPlusListener(SigPlusListener listener)
  {
    this.m_SigPlusListeners.removeElement(listener);
  }
  
  /**
   * Each fire method copies the listener list under the lock and then calls listeners without
   * holding it, so a listener may add or remove listeners during dispatch without affecting the
   * running loop.
   */
  protected void fireTabletTimerEvent()
  {
    SigPlusEvent0 event = new SigPlusEvent0(this);
    Vector listeners;
    synchronized (this)
    {
      listeners = (Vector)this.m_SigPlusListeners.clone();
    }
    for (int i = 0; i < listeners.size(); i++)
    {
      SigPlusListener listener = (SigPlusListener)listeners.elementAt(i);
      listener.handleTabletTimerEvent(event);
    }
  }
  
  protected void fireNewTabletData()
  {
    SigPlusEvent0 event = new SigPlusEvent0(this);
    Vector listeners;
    synchronized (this)
    {
      listeners = (Vector)this.m_SigPlusListeners.clone();
    }
    for (int i = 0; i < listeners.size(); i++)
    {
      SigPlusListener listener = (SigPlusListener)listeners.elementAt(i);
      listener.handleNewTabletData(event);
    }
  }
  
  protected void fireKeyPadData()
  {
    SigPlusEvent0 event = new SigPlusEvent0(this);
    Vector listeners;
    synchronized (this)
    {
      listeners = (Vector)this.m_SigPlusListeners.clone();
    }
    for (int i = 0; i < listeners.size(); i++)
    {
      SigPlusListener listener = (SigPlusListener)listeners.elementAt(i);
      listener.handleKeyPadData(event);
    }
  }
  
  public void autoKeyAddData(byte[] data)
  {
    this.cryptor.autoKeyAddData(data, this.sig);
  }
  
  public void autoKeyFinish()
  {
    this.cryptor.autoKeyFinish(this.sig);
  }
  
  public void autoKeyStart()
  {
    this.cryptor.autoKeyStart(this.sig);
  }
  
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
  
  public int getSigCompressionMode()
  {
    return this.compressionMode;
  }
  
  public String getSigPlusVersion()
  {
    return SigPlusVersion;
  }
  
  /**
   * The receipt is computed over the signature and both parameter sets under the current
   * compression mode, so changing any of these can change the value.
   */
  public int getSigReceipt()
  {
    return this.cryptor.getSigReceipt(this.sig, this.displayParams, this.imageParams, this.compressionMode);
  }
  
  public String getSigReceiptAscii()
  {
    return this.cryptor.getSigReceiptAscii(this.sig, this.displayParams, this.imageParams, this.compressionMode);
  }
  
  /**
   * Each call fills a fresh SigInfo snapshot from the store, so the count reflects the data at
   * that moment.
   */
  public int numberOfTabletPoints()
  {
    SigInfo info = new SigInfo();
    this.sig.getSigData(info);
    return info.getNumPoints();
  }
  
  public void setAutoKeyData(String data)
  {
    this.cryptor.setAutoKeyData(data, this.sig);
  }
  
  public void setEncryptionMode(int mode)
  {
    this.cryptor.setEncryptionMode(mode, this.sig);
  }
  
  public void setKeyString(String key)
  {
    this.cryptor.setKeyString(key, this.sig);
  }
  
  public void setSaveSigInfo(boolean value)
  {
    this.sig.setSaveSigInfo(value);
  }
  
  /**
   * The stored value is passed to every later SigWriter, SigReader and receipt call, but existing
   * signature data is not re-encoded here.
   */
  public void setSigCompressionMode(int compressionMode)
  {
    this.compressionMode = compressionMode;
  }
  
  /**
   * Renders with a private drawer and imageParams, passing state 0 so the tablet's open state
   * plays no part. The size comes from imageParams, and BufferedImage throws
   * IllegalArgumentException if either dimension is 0 or negative.
   */
  public BufferedImage sigImage()
  {
    SigDrawType drawType = new SigDrawType(this.sig, this.tabParams);
    BufferedImage image = new BufferedImage(this.imageParams.getXSize(), this.imageParams.getYSize(), BufferedImage.TYPE_3BYTE_BGR);
    
    Graphics graphics = image.getGraphics();
    // The dispose in finally releases the Graphics even if drawing throws.
    if (graphics != null) {
      try
      {
        drawType.paint(graphics, this.imageParams, 0);
      }
      finally
      {
        graphics.dispose();
      }
    }
    return image;
  }
  
  public int getBadPointCounter()
  {
    return this.tablet.badPointCounter;
  }
  
  public long getModelNumber()
  {
    return this.tablet.getTabletModelNumber();
  }
  
  /**
   * Uses a separate drawer with imageParams, so the on-screen drawer and displayParams are left
   * untouched.
   */
  public String getPdfString()
  {
    SigDrawType drawType = new SigDrawType(this.sig, this.tabParams);
    return drawType.getPdfString(this.imageParams);
  }
  
  /**
   * Flattens all strokes into one point array with a (65535, 65535) marker after each stroke.
   * Example: strokes of 3 and 2 points give an array of 5 + 2 = 7 entries, p0 p1 p2 marker p3 p4
   * marker. With no points the returned object keeps whatever its constructor set.
   */
  public TopazSigCapData getSignatureData()
  {
    TopazSigCapData data = new TopazSigCapData();
    
    int pointIndex = 0;
    int outIndex = 0;
    SigInfo info = new SigInfo();
    this.sig.getSigData(info);
    int numStrokes = info.getNumStrokes();
    int numPoints;
    if ((numPoints = info.getNumPoints()) > 0)
    {
      // One extra slot per stroke holds the marker, so the array size is points plus strokes.
      data.m_PointArray = new SigDataPoint[numPoints + numStrokes];
      Vector pointData = info.getPointData();
      for (int stroke = 0; stroke < numStrokes; stroke++)
      {
        int pointsInStroke = info.getNumPointsInStroke(stroke);
        for (int pointNum = 0; pointNum < pointsInStroke; pointNum++)
        {
          // pointIndex walks the flat point vector in stroke order, which relies on the per-stroke
          // counts adding up to numPoints.
          SigDataPoint point = (SigDataPoint)pointData.elementAt(pointIndex);
          // Only x and y are copied; the time value of every output point is 0.
          data.m_PointArray[outIndex] = new SigDataPoint(point.x, point.y, 0L);
          pointIndex++;
          outIndex++;
        }
        // (65535, 65535) marks the end of a stroke
        data.m_PointArray[outIndex] = new SigDataPoint(65535, 65535, 0L);
        outIndex++;
      }
      // The raw field holds the same hex string getSigString returns.
      data.m_byRawData = getSigString();
    }
    return data;
  }
  
  public int getTabletMaxPointDelta()
  {
    return this.tabParams.getTabletMaxPointDelta();
  }
  
  public long getTabletSerialNumber()
  {
    return this.tablet.getTabletSerialNumber();
  }
  
  /**
   * Reads the extent from a fresh SigInfo snapshot; getYExtent works the same way for the vertical
   * axis.
   */
  public int getXExtent()
  {
    SigInfo info = new SigInfo();
    this.sig.getSigData(info);
    return info.getXExtent();
  }
  
  public int getYExtent()
  {
    SigInfo info = new SigInfo();
    this.sig.getSigData(info);
    return info.getYExtent();
  }
  
  public byte[] lcdSendCmdString(byte[] command, int returnCount, long timeout)
  {
    return this.tablet.lcdSendCmdString(command, returnCount, timeout);
  }
  
  public void lcdWriteString(int dest, int mode, int xPos, int yPos, String text, Font font)
  {
    this.lcdGraphics.lcdWriteString(dest, mode, xPos, yPos, text, font);
  }
  
  public void setTabletMaxPointDelta(int value)
  {
    this.tabParams.setTabletMaxPointDelta(value);
  }
  
  public int getNumberOfStrokes()
  {
    SigInfo info = new SigInfo();
    this.sig.getSigData(info);
    return info.getNumStrokes();
  }
  
  /**
   * The stroke index goes straight to SigInfo, so out-of-range behaviour is whatever
   * getNumPointsInStroke does.
   */
  public int getNumPointsForStroke(int stroke)
  {
    SigInfo info = new SigInfo();
    this.sig.getSigData(info);
    return info.getNumPointsInStroke(stroke);
  }
  
  /**
   * Returns 0 both when the encryption mode is above 1 and when no point exists at the given
   * stroke and point index, so a 0 result cannot tell these cases apart from a real value of 0.
   */
  public long getPointTValue(int stroke, int point)
  {
    SigInfo info = new SigInfo();
    // The check runs before the data is read, so with encryption mode 2 or higher no point data is
    // read at all.
    if (this.cryptor.getEncryptionMode() > 1) {
      return 0;
    }
    this.sig.getSigData(info);
    SigDataPoint dataPoint;
    if ((dataPoint = info.getPointInStroke(stroke, point)) != null) {
      return dataPoint.t;
    }
    return 0;
  }
  
  /**
   * Same lookup and rules as getPointTValue, returning the x coordinate.
   */
  public int getPointXValue(int stroke, int point)
  {
    SigInfo info = new SigInfo();
    if (this.cryptor.getEncryptionMode() > 1) {
      return 0;
    }
    this.sig.getSigData(info);
    SigDataPoint dataPoint;
    if ((dataPoint = info.getPointInStroke(stroke, point)) != null) {
      return dataPoint.x;
    }
    return 0;
  }
  
  /**
   * Same lookup and rules as getPointTValue, returning the y coordinate.
   */
  public int getPointYValue(int stroke, int point)
  {
    SigInfo info = new SigInfo();
    if (this.cryptor.getEncryptionMode() > 1) {
      return 0;
    }
    this.sig.getSigData(info);
    SigDataPoint dataPoint;
    if ((dataPoint = info.getPointInStroke(stroke, point)) != null) {
      return dataPoint.y;
    }
    return 0;
  }
  
  /**
   * Same lookup and rules as getPointTValue; the point's p value is cast to int.
   */
  public int getPointPValue(int stroke, int point)
  {
    SigInfo info = new SigInfo();
    if (this.cryptor.getEncryptionMode() > 1) {
      return 0;
    }
    this.sig.getSigData(info);
    SigDataPoint dataPoint;
    if ((dataPoint = info.getPointInStroke(stroke, point)) != null) {
      return (int)dataPoint.p;
    }
    return 0;
  }
  
  public boolean getSavePressureData()
  {
    return this.sig.getSavePressureData();
  }
  
  public boolean getSaveTimeData()
  {
    return this.sig.getSaveTimeData();
  }
  
  public long getTabletModelNumber()
  {
    return this.tablet.getTabletModelNumber();
  }
  
  /**
   * Sets the LCD type, LCD size, tablet coordinate range and LCD capture window in one call on
   * tabParams.
   */
  public void setLCDTabletMap(int lcdType, int lcdXSize, int lcdYSize, int xStart, int xStop, int yStart, int yStop, int lcdCaptureXStart, int lcdCaptureXStop, int lcdCaptureYStart, int lcdCaptureYStop)
  {
    this.tabParams.setTabletLCDParameters(lcdType, lcdXSize, lcdYSize, xStart, xStop, yStart, yStop, lcdCaptureXStart, lcdCaptureXStop, lcdCaptureYStart, lcdCaptureYStop);
  }
  
  public void setSavePressureData(boolean value)
  {
    this.sig.setSavePressureData(value);
  }
  
  public void setSaveTimeData(boolean value)
  {
    this.sig.setSaveTimeData(value);
  }
  
  /**
   * Changes only tabParams; the sizes are not applied to an open tablet here.
   */
  public void setTabletLogicalXSize(int value)
  {
    this.tabParams.setTabletLogicalXSize(value);
  }
  
  public void setTabletLogicalYSize(int value)
  {
    this.tabParams.setTabletLogicalYSize(value);
  }
  
  /**
   * Each auto key method passes the current signature store to the cryptor along with its
   * argument.
   */
  public void autoKeyFromFile(String fileName)
  {
    this.cryptor.autoKeyFromFile(fileName, this.sig);
  }
}
