/*
 * Shows an image and lets the user pick one of several polygon regions, then records the chosen
 * point with the server. init reads the regions from the parameters and starts run on a new
 * thread; run loads the image, copies it onto a white background, sets gotImage and repaints. In
 * select mode, moving the mouse tracks the region under the pointer and releasing it makes that
 * region active and calls sendClick. In any other mode the first region is simply shown as active.
 * loadingStatus holds the message for the status bar, which paint also draws until the image
 * arrives.
 */
package applets.clickableImage;

import applets.util.URLEncoder;
import applets.util.WarningDialog;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.io.DataInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class ClickableImageApplet extends Applet implements Runnable {
	Image image;
	Vector regions;
	Polygon activeRegion;
	Polygon currentRegion;
	boolean interact;
	String loadingStatus;
	boolean gotImage = false;
	private Frame holderFrame;
	private String baseURL = "";
	private String id;

	/**
	 * Tries s as an absolute URL first, then relative to the baseURL parameter, then relative to
	 * the document base, encoding s each time; only a failure of the last attempt reaches the
	 * caller.
	 */
	private URL completeURL(String s) throws MalformedURLException {
		try {
			return new URL(URLEncoder.encode(s));
		} catch (Exception e) {
		   try {
				return new URL(new URL(getParameter("baseURL")), URLEncoder.encode(s));
			} catch (Exception e2) {
				return new URL(getDocumentBase(), URLEncoder.encode(s));
			}
		}
	}
	
	public void destroy() {
		holderFrame.dispose();
	}
		    	
	/**
	 * holderFrame, created in init, is the parent of the warning dialog.
	 */
	public void dialog(Exception e) {
		loadingStatus = "Error loading image...";
		showStatus("Error loading image...");
		System.out.println("Exception: " + e.toString());
		e.printStackTrace();
		new WarningDialog(holderFrame,
		 "There was an error loading a clickable image\n" +
		 "question on this page. The error was caused by\n" +
		 "an attempt to load an image from the URL:\n" +
		 " \n" +
		 "   " + getParameter("imageURL") + "\n" +
		 " \n" +
		 "Please see your browser's Java console for further\n" +
		 "information, or report the problem to the test\n" +
		 "administrator.").show();
	}
	
	/**
	 * After the loop i is npoints - 1, so the last call closes the outline back to vertex 0; a
	 * one-point polygon draws a single dot. The fill uses XOR mode, so the image stays visible
	 * through the shading.
	 */
	public void drawActiveRegion(Graphics g, Polygon p) {
		if (p == null || p.npoints == 0) return;
		
		// Restore paint mode.
		g.setPaintMode();
		g.setColor(java.awt.Color.black);
		
		// Draw the boundaries.
		int i;
		for (i = 0; i < p.npoints - 1; i++) {
			drawThickLine(g, p.xpoints[i], p.ypoints[i],
			 p.xpoints[i + 1], p.ypoints[i + 1]);
		}
		drawThickLine(g, p.xpoints[i], p.ypoints[i],
		 p.xpoints[0], p.ypoints[0]);		

		// Set XOR mode for the background.
		g.setXORMode(new Color(128, 128, 128));
		g.fillPolygon(p.xpoints, p.ypoints, p.npoints);
	}
	
	/**
	 * Fills first and draws the thin outline afterwards, so the outline is not altered by the XOR
	 * fill.
	 */
	public void drawPassiveRegion(Graphics g, Polygon p) {
		if (p == null || p.npoints == 0) return;
		
		// Draw the shaded Polygon.
		g.setColor(java.awt.Color.black);
		
		// Set XOR mode for the background.
		g.setXORMode(new Color(127, 127, 127));
		g.fillPolygon(p.xpoints, p.ypoints, p.npoints);
		
		// Restore paint mode and draw the boundaries.
		g.setPaintMode();
		int i;
		for (i = 0; i < p.npoints - 1; i++) {
			g.drawLine(p.xpoints[i], p.ypoints[i],
			 p.xpoints[i + 1], p.ypoints[i + 1]);
		}
		g.drawLine(p.xpoints[i], p.ypoints[i],
		 p.xpoints[0], p.ypoints[0]);		
	}
	
	private void drawThickLine(Graphics g,
	 int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
		g.drawLine(x1 + 1, y1, x2 + 1, y2);
		g.drawLine(x1, y1 + 1, x2, y2 + 1);
	}
	
	/**
	 * Regions are tested in parameter order, so where regions overlap the lower-numbered one wins;
	 * returns null when no region contains the point.
	 */
	public Polygon findRegion(int x, int y) {
		for (int i = 0; i < regions.size(); i++) {
			Polygon p = (Polygon)regions.elementAt(i);
			if (p.inside(x, y)) return p;
		}
		return null;
	}
	
	public void init() {
	    id = getParameter("id");
	    holderFrame = new Frame();
	    try {
		setBackground(java.awt.Color.white);
		new Thread(this).start();
		regions = new Vector();
		String region;
		// Reading stops at the first missing index, so region.1, region.2 and region.4 yield only
		// two regions. Tokens split on commas and whitespace are taken as x,y pairs: "10,10,
		// 50,10, 50,40" gives three points, and an odd trailing token is dropped.
		for (int i = 1; (region = getParameter("region." + i)) != null;
		 i++) {
			StringTokenizer stz =  new StringTokenizer(region, ",\n\t ");
			int numPoints = stz.countTokens()/2;
			Polygon p = new Polygon();
			for (int j = 0; j < numPoints; j++) {
				p.addPoint(Integer.parseInt(stz.nextToken()),
				 Integer.parseInt(stz.nextToken()));
			}
			regions.addElement(p);
		}
		interact = "select".equals(getParameter("mode"));
		// This step needs at least one region parameter; with none, elementAt(0) throws and the
		// outer catch calls dialog.
		if (!interact) activeRegion = (Polygon)regions.elementAt(0);
		// The active parameter "x,y", such as "120,45", reselects the region under that point and
		// records it again. Without a comma, substring(0, -1) throws and no region is active.
		String activeStr = getParameter("active");
		try {
			if (activeStr != null) {
				int comma = activeStr.indexOf(',');
				int x = Integer.parseInt(activeStr.substring(0, comma));
				int y = Integer.parseInt(activeStr.substring(comma + 1));
				activeRegion = findRegion(x, y);
				sendClick(x, y);
			}
		} catch (Exception e) {
			activeRegion = null;
		}
	    } catch (Exception e) {
		dialog(e);
	    }
	}
	
	public boolean mouseDrag(Event evt, int x, int y) {
		return mouseMove(evt, x, y);
	}

	public boolean mouseEnter(Event evt, int x, int y) {
		showStatus(loadingStatus);
		return true;
	}

	/**
	 * The current region is kept while the pointer stays inside it, and the applet is redrawn only
	 * when the region under the pointer changes, including to or from none.
	 */
	public boolean mouseMove(Event evt, int x, int y) {
		if (interact && gotImage) {
			Polygon p = currentRegion;
			if (currentRegion == null || !currentRegion.inside(x, y)) {
				currentRegion = findRegion(x, y);
			}
			if (p != currentRegion) {
				Graphics g = getGraphics();
				update(g);
				g.dispose();
			}
		}
		return true;
	}

	/**
	 * The release point, not the region, is sent; a release outside every region changes nothing.
	 */
	public boolean mouseUp(Event evt, int x, int y) {
		if (interact && gotImage) {
			if (currentRegion != null) {
				activeRegion = currentRegion;
                                sendClick(x, y);
				Graphics g = getGraphics();
				update(g);
				g.dispose();
			}
		}
		return true;
	}

	public void paint(Graphics g) {
		if (gotImage) g.drawImage(image, 0, 0, this);
		else g.drawString(loadingStatus, 4, 34);
		drawActiveRegion(g, activeRegion);
		drawPassiveRegion(g, currentRegion);
	}

	/**
	 * Passing true to statusID starts the load. While it is loading, the status text blinks once a
	 * second.
	 */
	public void run() {
	    try {
		loadingStatus = "Loading image...";
		showStatus("Loading image...");
		MediaTracker tracker = new MediaTracker(this);
		image = getImage(completeURL(getParameter("imageURL")));
		tracker.addImage(image, 0);
		while (tracker.statusID(0, true) == MediaTracker.LOADING) {
			showStatus("Loading image...");
			try {Thread.sleep(500);} catch (InterruptedException e) {}
			showStatus("");
			try {Thread.sleep(500);} catch (InterruptedException e) {}
		}
		if (tracker.isErrorID(0)) {
			throw new Exception("Error loading image...");
		} else {
			// Copy the loaded image onto an offscreen image with a
			// white background and draw from that copy from now on.
			Image tempImage = createImage(image.getWidth(this),
			 image.getHeight(this));
			tempImage.getGraphics().drawImage(image, 0, 0,
			 java.awt.Color.white, this);
			image = tempImage;
			gotImage = true;
			loadingStatus = "Make your selection.";
			showStatus("Make your selection.");
			repaint();
		}
	    } catch (Exception e) {
		dialog(e);
	    }
	}
	
    /**
     * The first line of the reply decides the status: "OK" means recorded, anything else is
     * reported as unexpected. On any exception the active region is cleared, so the next repaint
     * shows no selection.
     */
    private void sendClick(int x, int y) {
        loadingStatus = "Recording selection...";
		showStatus("Recording selection...");
        String urlStr = getBaseURL()
            + "modules/util.PersistResponse?slash=/" + "&"
            + "clickable.image.response" + "="
            + getParameter("clickable.image.response")
            + "&response=" + x + "," + y
            + "&id=" + id;
        try {
            URL url = completeURL(urlStr);
            DataInputStream in = new DataInputStream(url.openStream());
            String line;
            try { line = in.readLine(); } finally { in.close(); }
            if ("OK".equals(line)) {
                loadingStatus = "Selection recorded.";
		showStatus("Selection recorded.");
            } else {
                loadingStatus = "Unexpected server response.";
		showStatus("Unexpected server response.");
            }
        } catch (Exception e) {
			System.out.println("Exception: "+ e.toString());
			e.printStackTrace();
            loadingStatus = "Selection NOT recorded.  Reload or retry.";
			showStatus("Selection NOT recorded.  Reload or retry.");
            activeRegion = null;
        }
    }

	/**
	 * Calls paint directly, bypassing the default update that clears the background first.
	 */
	public void update(Graphics g) {
		paint(g);
	}

    /**
     * baseURL starts as "", so the first call reads the baseURL parameter. If that parameter is
     * absent, the field stays empty and later calls read it again.
     */
    private String getBaseURL() {
	if (baseURL == null || baseURL.trim().length() == 0) {
	    baseURL = getParameter("baseURL");
	}
	return baseURL;
    }
}
