package applets.clickableImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Scrollbar;
import java.lang.reflect.Constructor;
import java.util.Vector;

// Canvas on which the regions of a clickable image question are drawn and
// edited. Clicking inside the image adds or moves corner points of the
// active region; clicking on another region makes it the active one.

class CICImageCanvas extends Panel {
	private Color CORRECT_REGION_BORDER = new Color(0, 192, 0);
	private Color CORRECT_REGION_SHADE = new Color(0, 0, 0);
	private Color INCORRECT_REGION_BORDER = new Color(0, 0, 0);
	private Color INCORRECT_REGION_SHADE = new Color(0, 0, 0);
	private boolean supportsAlpha = false;

	private Image image;
	private Image passImage;
	private int image_width;
	private int image_height;
	private int image_x;
	private int image_y;
	private Scrollbar hbar;
	private Scrollbar vbar;
	
	// Point of the active region that can be dragged in response to mouse.
	public Point dragPoint;	
	private boolean selecting;
	private boolean imageLoaded;
	private static boolean scrollbarIsBuggy = false;
	private static boolean scrollbarTested = false;
	private Vector regions;	// Vector of regions, each a Vector of corner points.
	private int correct;	// Index of the correct region.
	private int active;	// Index of active region.
	private ClickableImageCreator myApplet;

	/**
	 * The regions vector is shared with the caller and edited in place. Each region stores its
	 * first corner again as its last element, so a region of n corners has n + 1 elements. The
	 * correct argument is 1-based; it is stored 0-based, so 0 gives -1, meaning no correct region.
	 */
	CICImageCanvas(Vector regions, int correct, ClickableImageCreator myApplet) {
		setBackground(Color.gray);
		setLayout(new BorderLayout());
		this.regions = regions;
		this.correct = correct - 1;
		this.myApplet = myApplet;
		selecting = false;
		imageLoaded = false;
		
		try {
			// Use the four-argument Color constructor through reflection,
			// when available, to get translucent shading.
			Constructor c = Color.class.getConstructor(new Class[] {Integer.TYPE, Integer.TYPE,
			Integer.TYPE, Integer.TYPE});
			// Alpha 32 of 255 gives a faint tint. If reflection fails, both shades stay opaque
			// black and drawing falls back to XOR mode.
			CORRECT_REGION_SHADE = (Color)c.newInstance(new Object[] { new Integer(0), new Integer(255), new Integer(0), new Integer(32) });
			INCORRECT_REGION_SHADE = (Color)c.newInstance(new Object[] { new Integer(0), new Integer(0), new Integer(0), new Integer(32) });
			supportsAlpha = true;
		} catch (Exception e) {
		}
	}
	
	void addRegion() {
		// New region is blank, so that the user can make their own
		// selection by clicking on the image.
		if (((Vector)regions.lastElement()).size() > 0) {
		    regions.addElement(new Vector());
		    active = regions.size() - 1;
		    dragPoint = null;
		    repaint();
		}
	}
	
	/**
	 * Returns the index i of the edge from element i to element i + 1, or -1 when the region has
	 * fewer than two elements. When both ends of an edge are no farther away than its length, the
	 * perpendicular distance is used; otherwise the nearer end point is used.
	 */
	private int closestLineIn(int x, int y, Vector v) {
		// The distance to the closest point is the min of the
		// perpindicular distance to an edge that is not exceeded
		// in its extremes by the distance to one of its vertices, 
		// and the minimum distance to one of the vertices.
		double dist = java.lang.Double.POSITIVE_INFINITY;
		int closest = -1;
		for (int i = 0; i < v.size() - 1; i++) {
			Point p1 = (Point)(v.elementAt(i));
			Point p2 = (Point)(v.elementAt(i + 1));
			double a = p2.x - p1.x;
			double b = p2.y - p1.y;
			double llen = distance(p1.x, p1.y, p2.x, p2.y);
			// Cross product over edge length gives the distance to the infinite line. A
			// zero-length edge, such as the duplicated first point of a fresh region, divides by
			// zero here.
			double pdist = java.lang.Math.abs(a * (y - p1.y) - b * (x - p1.x))/llen;
			double d1 = distance(x, y, p1.x, p1.y);
			double d2 = distance(x, y, p2.x, p2.y);
			double trydist;
			if (java.lang.Math.max(d1, d2) > llen) {
				trydist = java.lang.Math.min(d1, d2);
			} else {
				trydist = pdist;
			}
			if (trydist < dist) {
				dist = trydist;
				closest = i;
			}
		}
		return closest;
	}

	void deleteActiveRegion() {
		// Keeps correct pointing at the same region after removal: deleting it clears the mark,
		// and deleting an earlier region shifts the index down by one.
		if (active == correct) correct = -1;
		else if (correct > active) correct--;
		regions.removeElementAt(active);
		active = 0;
		
		// If the vector is empty, create a region.
		if (regions.size() == 0) {
			regions.addElement(new Vector());
		}
		repaint();
	}
	
	private double distance(float x1, float y1, float x2, float y2) {
		return java.lang.Math.sqrt((x2 - x1) * (x2 - x1) +
		 (y2 - y1) * (y2 - y1));
	}
	
	private void drawActiveRegion(Graphics g) {
		Vector v = (Vector)regions.elementAt(active);
		if (v == null || v.size() == 0) return;
		
		// Restore paint mode.
		g.setPaintMode();
		
		// Draw the boundaries.
		g.setColor(active == correct ? CORRECT_REGION_BORDER
		 : INCORRECT_REGION_BORDER);
		// The closing duplicate is dropped by regionToPolygon, and the offset turns image
		// coordinates into panel coordinates.
		Polygon p = regionToPolygon(v, -image_x, -image_y);
		int i;
		for (i = 0; i < p.npoints - 1; i++) {
			drawThickLine(g, p.xpoints[i], p.ypoints[i],
			 p.xpoints[i + 1], p.ypoints[i + 1]);
		}
		// Closes the outline from the last corner back to the first. A region with one real corner
		// still draws a zero-length line here.
		drawThickLine(g, p.xpoints[i], p.ypoints[i],
		 p.xpoints[0], p.ypoints[0]);		

		// Set XOR mode for the background.
		g.setColor(active == correct ? CORRECT_REGION_SHADE
		 : INCORRECT_REGION_SHADE);
		// Without alpha, XOR with mid-grey shades the polygon while leaving the image readable
		// beneath it.
		if (!supportsAlpha) g.setXORMode(new Color(128, 128, 128));
		g.fillPolygon(p);
		
		// Restore paint mode and draw all points.
		g.setPaintMode();
		g.setColor(java.awt.Color.red);
		for (i = 0; i < p.npoints; i++) {
			// Each corner handle is a 4x4 square starting one pixel up and left of the corner.
			g.fill3DRect(p.xpoints[i] - 1, p.ypoints[i] - 1, 4, 4, true);
		}
		if (dragPoint != null) {
			g.setColor(java.awt.Color.yellow);
			g.fill3DRect(dragPoint.x - image_x - 1, dragPoint.y - image_y - 1,
			 4, 4, true);
		}
	}
	
	private void drawPassImage() {
		if (!imageLoaded) return;
		// The cached image stays in place until it is set to null, so changes to passive regions
		// only show once passImage is reset.
		if (passImage == null) passImage = createImage(image_width, image_height);
		if (passImage == null) return;
		Graphics g = passImage.getGraphics();
		g.drawImage(image, 0, 0, this);
		for (int i = 0; i < regions.size(); i++) {
			// The active region is left out here because it is drawn on top in every paint, so
			// edits show without rebuilding the cache.
			if (i != active)
			drawPassiveRegion(g, i);
		}
		g.dispose();
	}
	
	private void drawPassiveRegion(Graphics g, int index) {
		Vector v = (Vector)regions.elementAt(index);
		if (v == null || v.size() == 0) return;
		
		// Draw the shaded Polygon.
		Polygon p = regionToPolygon(v, 0, 0);
		g.setColor(index == correct ? CORRECT_REGION_SHADE
		 : INCORRECT_REGION_SHADE);
		
		// Set XOR mode for the background.
		if (!supportsAlpha) g.setXORMode(new Color(127, 127, 127));
		g.fillPolygon(p);
		
		// Restore paint mode and draw the boundaries.
		g.setPaintMode();
		g.setColor(index == correct ? CORRECT_REGION_BORDER : INCORRECT_REGION_BORDER);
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
	 * The last element is skipped because it is the same Point object as the first. A squared
	 * distance below 9 means within 3 pixels. The returned Point is the stored object, so moving
	 * it edits the region in place.
	 */
	private Point findClosePointIn(int x, int y, Vector v) {
		for (int i = 0; i < v.size() - 1; i++) {
			Point p1 = (Point)(v.elementAt(i));
			int trydist2 = (p1.x - x) * (p1.x - x) +
			 (p1.y - y) * (p1.y - y);
			if (trydist2 < 9) return p1;
		}
		return null;
	}
	
	private int findRegion(int x, int y) {
		for (int i = 0; i < regions.size(); i++) {
			Vector v = (Vector)regions.elementAt(i);
			// More than 3 elements means at least 3 distinct corners, so only real polygons can be
			// hit.
			if (v.size() > 3 && regionToPolygon(v, 0, 0).inside(x, y)) {
				return i;
			}
		}
		return -1;
	}

	int getCorrect() {
	    return correct;
	}

        Vector getRegions() {
            return regions;
        }
                    	
	private void gotImage() {
		imageLoaded = true;
		image = myApplet.image;
		image_width = image.getWidth(this);
		image_height = image.getHeight(this);
		
		// Discover how big our panel is.
		int width = size().width;
		int height = size().height;
		
		// If the image is bigger than our panel, insert scrollbars,
		// and set the lesser of 'maximum' and the portion visible on their
		// respective dimensions.
		vbar = new Scrollbar(Scrollbar.VERTICAL);
		hbar = new Scrollbar(Scrollbar.HORIZONTAL);
		int view_width = image_height > height ?
		 width - vbar.preferredSize().width : width;
		int view_height = image_width > width ?
		 height - hbar.preferredSize().height : height;
		
		if (image_height > view_height) {
			if (hasBuggyScrollbarAPI()) {
				// On this platform the maximum counts the visible amount, so the full image height
				// is passed instead of the scrollable range.
				vbar.setValues(0, view_height, 0, image_height);
				System.out.println("special: " + view_height +
				 "  " + image_height);
			} else {
				vbar.setValues(0, view_height, 0,
				 image_height - view_height);
				System.out.println("not special: " + view_height +
				 "  " + (image_height - view_height));
			}
			add("East", vbar);
			image_y = 0;
		} else {
			// Centring gives a negative offset, which moves the image right or down inside the
			// panel.
			image_y = (image_height - height)/2;
		}
		
		if (image_width > view_width) {
			if (hasBuggyScrollbarAPI()) {
				hbar.setValues(0, view_width, 0, image_width);
			} else {
				hbar.setValues(0, view_width, 0,
				 image_width - view_width);
			}
			add("South", hbar);
			image_x = 0;
		} else {
			image_x = (image_width - width)/2;
		}
		validate();
	}
	
	public boolean handleEvent(Event e) {	
		if (e.target == hbar) {
			int ix = image_x;
			image_x = hbar.getValue();
			if (ix != image_x) {
				Graphics g = getGraphics();
				update(g);
				g.dispose();
			}
			return true;
		}
		if (e.target == vbar) {
			int iy = image_y;
			image_y = vbar.getValue();
			if (iy != image_y) {
				Graphics g = getGraphics();
				update(g);
				g.dispose();
			}
			return true;
		}

		return super.handleEvent(e);
	}

    private static boolean hasBuggyScrollbarAPI() {
		// The result is computed once and cached for all instances. The test sets a range of 0..20
		// with visible amount 10; if setValue(20) is clamped or throws, the maximum is treated as
		// including the visible amount.
		if (!scrollbarTested) {
			Scrollbar testBar = new Scrollbar();
			testBar.setValues(0, 10, 0, 20);
			try {
		        testBar.setValue(20);
			if (testBar.getValue() < 20) scrollbarIsBuggy = true;
			} catch (Exception e) {
				scrollbarIsBuggy = true;
			}
			scrollbarTested = true;
		}
		return scrollbarIsBuggy;
	}

	public boolean mouseDown(Event e, int x, int y) {
		// This is a modal flag referring to reselection of an active
		// region.
		if (selecting) return true;
		
		// Convert event to absolute pixel coordinates.
		int ax = x + image_x;
		int ay = y + image_y;
		Vector v = (Vector)regions.elementAt(active);
		
		// If we're out of range, ignore the click.
		if (ax < 0 || ay < 0 || ax >= image_width || ay >= image_height)
		return false;
		
		// If we've clicked on a point that's on a point in
		// the active region, start a drag operation.
		Point cp;
		int r;
		if ((cp = findClosePointIn(ax, ay, v)) != null) {
			dragPoint = cp;
			// Snaps the grabbed corner to the exact click position. Because the first and last
			// elements are one object, moving the first corner also moves the closing point.
			dragPoint.move(ax, ay);
		// If we've clicked on another region, make it the
		// active one.
		} else if ((r = findRegion(ax, ay)) >= 0 &&
		 r != active) {
			// The switch happens in mouseUp, and only if the release is still inside a region.
			// Until then, drag and further presses are ignored.
			selecting = true;
		// Otherwise we're making a new region.
		} else {
			// Simple regions have to be closed.
			if (v.size() == 0) {
				dragPoint = new Point(ax, ay);
				// The same object is added twice, which keeps the region closed while the first
				// corner is dragged.
				v.addElement(dragPoint);
				v.addElement(dragPoint);
			// Insert after the point of the closest line.
			} else {
				dragPoint = new Point(ax, ay);
				int closest = closestLineIn(ax, ay, v);
				// The new corner is inserted after the start of the nearest edge, so it splits
				// that edge.
				v.insertElementAt(dragPoint, closest + 1);
			}
		}
		repaint();
		return true;
	}
	
	public boolean mouseDrag(Event e, int x, int y) {
		// This is a modal flag referring to reselection of an active
		// region.
		if (selecting) return true;

		if (dragPoint == null) return false;

		// Convert event to absolute pixel coordinates.
		int ax = x + image_x;
		int ay = y + image_y;
		
		// Keep the point within valid pixel locations.
		ax = (ax < 0) ? 0 : ((ax >= image_width) ? image_width - 1 : ax);
		ay = (ay < 0) ? 0 : ((ay >= image_height) ? image_height - 1 : ay);
		dragPoint.move(ax, ay);
		repaint();
		return true;
	}

	public boolean mouseMove(Event e, int x, int y) {
		Point oldp = dragPoint;
		Vector v = (Vector)regions.elementAt(active);
		dragPoint = findClosePointIn(x + image_x, y + image_y, v);
		if (dragPoint == oldp) return true;
		
		// Repaint just the old and new drag points.
		Graphics g = getGraphics();
		// Limits the handle redraw to the image area, so handles never paint over the gray border
		// or the scrollbars.
		g.clipRect(-image_x, -image_y, image_width, image_height);
		g.setPaintMode();
		
		if (oldp != null) {
			g.setColor(java.awt.Color.red);
			g.fill3DRect(oldp.x - image_x - 1, oldp.y - image_y - 1,
			 4, 4, true);
		}
		
		if (dragPoint != null) {
			g.setColor(java.awt.Color.yellow);
			g.fill3DRect(dragPoint.x - image_x - 1, dragPoint.y - image_y - 1,
			 4, 4, true);
		}
		g.dispose();

		return true;
	}
	
	public boolean mouseUp(Event e, int x, int y) {
		// This is a modal flag referring to reselection of an active
		// region.
		if (selecting) {
			int r = findRegion(x + image_x, y + image_y);
			if (r >= 0) active = r;
			selecting = false;
			repaint();
		}
		return true;
	}
	
	public void paint(Graphics g) {
		if (!imageLoaded) {
			g.clearRect(0, 0, size().width, size().height);
			// Layout of the image and scrollbars happens lazily on the first paint after the
			// applet reports the image, because panel size is only known then.
			if (myApplet.gotImage) gotImage();
			else g.drawString(myApplet.loadingStatus, 4, 34);
		}
			
		if (imageLoaded) {
			drawPassImage();
			g.clipRect(-image_x, -image_y,
			 image_width, image_height);
			if (passImage != null) g.drawImage(passImage, -image_x, -image_y, this);
			drawActiveRegion(g);
		}
	}
	
	private static Polygon regionToPolygon(Vector v, int xTrans, int yTrans) {
		int npoints = v.size() - 1;
		int xpoints[] = new int[npoints];
		int ypoints[] = new int[npoints];
		for (int i = 0; i < npoints; i++) {
			Point p1 = (Point)(v.elementAt(i));
			xpoints[i] = p1.x + xTrans;
			ypoints[i] = p1.y + yTrans;
		}
		return new Polygon(xpoints, ypoints, npoints);
	}
	
	void selectActiveRegion() {
		// passImage is cleared because region shading depends on which region is correct.
		correct = active;
		passImage = null;
		repaint();
	}
	
	public void update(Graphics g) {
		paint(g);
	}
}
