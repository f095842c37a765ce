import com.calretec.sigplus.SigPlus;
import com.calretec.sigplus.SigPlusEvent0;
import com.calretec.sigplus.SigPlusListener;

import java.awt.Frame;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * An application's part in a capture: a window holding a SigPlus, a pad opened for some seconds,
 * and the signature kept as a .sig file and a .png image.
 * Arguments: port name, capture seconds, output name (without extension).
 */
public class SignatureCapture
{
	/**
	 * The arguments are not checked: fewer than three throw ArrayIndexOutOfBoundsException, and a
	 * non-numeric seconds value throws NumberFormatException.
	 */
	public static void main(String[] args) throws Exception
	{
		String port = args[0];
		int seconds = Integer.parseInt(args[1]);
		String output = args[2];

		SigPlus sigPlus = new SigPlus();
		// The listener is added before the tablet opens, so it hears every event from the start of
		// the capture.
		sigPlus.addSigPlusListener(new SigPlusListener() {
			public void handleTabletTimerEvent(SigPlusEvent0 e) {
			}

			public void handleNewTabletData(SigPlusEvent0 e) {
				System.out.println("new data: " + sigPlus.numberOfTabletPoints() + " points");
			}

			public void handleKeyPadData(SigPlusEvent0 e) {
				System.out.println("keypad data");
			}
		});

		Frame frame = new Frame("Signature");
		frame.add(sigPlus);
		frame.setSize(500, 250);
		frame.setVisible(true);

		// The port has to be set before state 1 opens the tablet.
		sigPlus.setTabletComPort(port);
		sigPlus.setTabletState(1);
		// The multiply is done as a long, so a large seconds value cannot overflow an int.
		Thread.sleep(seconds * 1000L);
		sigPlus.setTabletState(0);

		sigPlus.exportSigFile(output + ".sig");
		// The image size is set before sigImage, so the image matches the 500 x 250 window.
		sigPlus.setImageXSize(500);
		sigPlus.setImageYSize(250);
		ImageIO.write(sigPlus.sigImage(), "png", new File(output + ".png"));
		System.out.println(sigPlus.getNumberOfStrokes() + " strokes, "
		    + sigPlus.numberOfTabletPoints() + " points");
		frame.dispose();
	}
}
