/*
 * Shows a white canvas with /Splash.png centred, then moves the display to the next screen and
 * calls the listener on a key press, a pointer press or five seconds after showNotify starts the
 * timer. The constructor makes the canvas current at once, and dismiss acts only on its first call
 * from any of these sources.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas {

	private Display display;
	private Displayable next;
	private Timer timer = new Timer();
	private SplashScreenListener listener;
	/**
	 * Checked and set under the object lock, so the timer thread and the event thread cannot both
	 * dismiss.
	 */
	private boolean alreadyDismiss = false;

	public SplashScreen(Display display, Displayable next) {
	    this.display = display;
	    this.next = next;
	    display.setCurrent(this);
	}

	public void setListener(SplashScreenListener listener) {
	    this.listener = listener;
	}

	protected void keyPressed(int keyCode) {
	    dismiss();
	}

	protected void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		Image img = null;
	    try {
			// The image is loaded on each repaint; if loading fails, nothing is drawn and a
			// message is printed.
			img = Image.createImage("/Splash.png");
	    	g.setColor(255, 255, 255);
	    	g.drawRect(0, 0, width, height);
	    	g.fillRect(0, 0, width, height);
	    	g.drawImage(img, width/2, height/2, Graphics.VCENTER | Graphics.HCENTER);
	    } catch (IOException e) {
	    	System.out.println("Could not find image");
	    }
	}

	protected void pointerPressed(int x, int y) {
		dismiss();
	}

	protected void showNotify() {
		timer.schedule(new CountDown(this), 5000);
	}

	private void dismiss() {
		synchronized (this) {
			if (alreadyDismiss) return; // make sure this method is only executed once
			alreadyDismiss = true;
		}
		// Cancelling drops the pending countdown; a cancelled timer cannot schedule again.
		timer.cancel();
		
		display.setCurrent(next);
		if (listener != null) listener.SplashDone();
	}

	private static class CountDown extends TimerTask {
		private final SplashScreen splashScreen;

		private CountDown(SplashScreen splashScreen) {
		    this.splashScreen = splashScreen;
		}
		public void run() {
		    splashScreen.dismiss();
		}
	}
}
