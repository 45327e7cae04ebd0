/*
 * Plots Function objects on an AWT canvas over the world rectangle xMin..xMax by yMin..yMax,
 * mapped inside a 25-pixel margin. paint copies a cached offscreen image that doPaint builds in
 * layers: fill, background image, grid, curves, axes and labels. Each method that changes the view
 * or the content clears that cache before repainting. Mouse drags pan, zoom or overlay a
 * coordinate readout. Functions added without a colour take the next one from a static table
 * shared by all instances, which maps each colour to its successor in a six-colour cycle.
 */
package applets.grapher;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class GraphWindow extends Canvas
{
  private static final int  MARGIN = 25;

  private Font              axesFont   = new Font("Arial",Font.PLAIN,8);
  private DecimalFormat     decfmt = new DecimalFormat("#,###.##");
  private DecimalFormat     expfmt = new DecimalFormat("0.##E0");
  /**
   * format prints magnitudes above this, or below minDecFmt, in scientific notation.
   */
  private double            maxDecFmt = 9999;
  private double            minDecFmt = 0.05;
  /**
   * Optional per-axis formats set by setXFmt and setYFmt; while they are null, format picks the
   * pattern.
   */
  private DecimalFormat     xfmt, yfmt;

  private Font              labelFont = new Font("Arial", Font.PLAIN, 12);

	protected double 					xMin;
	protected double						xMax;
	protected double						xScale;
	protected double						yMin;
	protected double						yMax;
	protected double						yScale;
	protected Color 						gridColor = new Color(204,204,255);
  protected Color             axisColor = new Color(80,80,80);
	protected boolean 					xAxisLabel;
	protected boolean 					yAxisLabel;
	protected boolean 					showGrid;
	
	/**
	 * Keeps functions in insertion order, so the oldest can be found when over maxFunctions and
	 * the last when choosing the next colour; functionColors holds the same functions as keys.
	 */
	protected Vector						functionList = new Vector();
  private Hashtable           functionColors = new Hashtable();
  private Hashtable           labelList = new Hashtable();

  /**
   * Static, so every constructor rewrites the same six entries.
   */
  private static Hashtable    colorList = new Hashtable();

  public static final int UNLIMITED = 0;
  /**
   * When nonzero, addFunction drops the oldest function once this many are shown.
   */
  public int maxFunctions = UNLIMITED;       // unlimited
  private Image               background;
  /**
   * Cached rendering; null means paint must rebuild it.
   */
  private Image               offscreen;
  /**
   * Pointer position at the previous press or drag event, used as the reference point for pan and
   * zoom steps.
   */
  private int                 lastx, lasty;


  public GraphWindow(double xMin0, double xMax0, double yMin, double yMax)
  {
    // A zero scale draws the axes with no ticks, tick labels or grid lines.
    this(xMin0, xMax0, 0.0, yMin, yMax, 0.0);
  }

  /**
   * Sets all six ranges and scales, turns on the grid and axis labels, fills the colour cycle,
   * then installs the mouse listeners.
   */
  public GraphWindow(double xMin0, double xMax0, double xScale0, double yMin0, double yMax0, double yScale0) {

		setBackground(Color.white);
  
		xMax = xMax0;
		xMin = xMin0;
		yMax = yMax0;
		yMin = yMin0;
		xScale = xScale0;
		yScale = yScale0;
		xAxisLabel = true;
		yAxisLabel = true;
		showGrid = true;
    Color c0 = new Color(255, 0, 0);
    Color c1 = new Color(0, 150, 0);
    Color c2 = new Color(0, 0, 220);
    Color c3 = new Color(200, 0, 200);
    Color c4 = new Color(212, 212, 0);
    Color c5 = new Color(0, 125, 125);
    colorList.put(c0, c1);
    colorList.put(c1, c2);
    colorList.put(c2, c3);
    colorList.put(c3, c4);
    colorList.put(c4, c5);
    colorList.put(c5, c0);

		addMouseListener(new MouseAdapter() {
      // Records the start of a drag and repaints from the cache, which also erases any trace
      // readout left on screen.
      public void mousePressed(MouseEvent e) {
				lastx = e.getX();
				lasty = e.getY();
				Graphics g = getGraphics();
				update(g);
				g.dispose();
      }
    });

    // shift-drag pans, ctrl-drag zooms, plain drag traces coordinates
    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
				int mods = e.getModifiers();
				int x = e.getX();
				int y = e.getY();
        if ( (mods & InputEvent.SHIFT_MASK)== InputEvent.SHIFT_MASK) 
					doShift(x,y);
        else if ( (mods & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) 
					doDilate(x,y);
        else 
					doTrace(x,y);
				// Each drag step is measured from the previous event, so pans and zooms accumulate
				// step by step.
				lastx = x;
				lasty = y;
      }
    });
	}
  
	public GraphWindow() {
		// Default view runs from -5 to 5 on both axes, with ticks every unit.
		this(-5,5,1,-5,5,1);
	}


  /**
   * Overload that takes an image rather than a colour; doPaint draws it unscaled at the top-left
   * corner, beneath everything else.
   */
  public void setBackground(Image im) {
    background = im;
    offscreen = null;
    repaint();
  }

  public void setXFmt(String fmt) {
    xfmt = new DecimalFormat(fmt);
  }

  public void setYFmt(String fmt) {
    yfmt = new DecimalFormat(fmt);
  }
    
	public void drawGraph(double xMin0, double xMax0, double xScale0, double yMin0, double yMax0, double yScale0)
	{
		xMax = xMax0;
		xMin = xMin0;
		yMax = yMax0;
		yMin = yMin0;
		xScale = xScale0;
		yScale = yScale0;
		offscreen = null;
		repaint();
	}

	public void drawGraph(double xMin0, double xMax0, double yMin0, double yMax0)
	{
    drawGraph(xMin0, xMax0, 0.0,   yMin0, yMax0, 0.0);
  }
  
	public void addFunction(Function f, Color c)
	{
    // Zero means unlimited; otherwise the oldest function goes first, so with maxFunctions 2,
    // adding a third function removes the first.
    if (maxFunctions != UNLIMITED && functionList.size() >= maxFunctions) {
      // remove first element
      deleteFunction((Function) functionList.elementAt(0));
    }
    functionColors.put(f, c);
    functionList.addElement(f);
    offscreen = null;
    repaint();
	}

  public void addFunction(Function f) {
    if (functionList.size() == 0) {
      // Takes whichever colour the table's key enumeration yields first, so the starting colour
      // depends on Hashtable ordering.
      addFunction(f, (Color) colorList.keys().nextElement());
    } else {
      // A colour outside the cycle has no successor, so the cycle starts again.
      Color c = (Color) colorList.get(functionColors.get(functionList.lastElement()));
      addFunction(f, c != null ? c : (Color) colorList.keys().nextElement());
    }
  }

  public void deleteFunction(Function f) {
    functionList.removeElement(f);
    functionColors.remove(f);
    offscreen = null;
    repaint();
  }

  public void deleteLastFunction() {
    deleteFunction((Function) functionList.lastElement());
  }

  public void addLabel(double x, double y, String text) {
    // deleteAll does not clear labels.
    labelList.put(new DoublePoint(x,y), text);
    offscreen = null;
    repaint();
  }

  public void deleteAll() {
    functionColors = new Hashtable();
    functionList = new Vector();
    offscreen = null;
    repaint();
  }

  public double xMin() {
    return xMin;
  }
  
  public double xMax() {
    return xMax;
  }
  
  public double xScale() {
    return xScale;
  }
  
  public double yMin() {
    return yMin;
  }
  
  public double yMax() {
    return yMax;
  }
  
  public double yScale() {
    return yScale;
  }
  
	/**
	 * Linear map from a world x to a pixel column, rounded to the nearest column. With width 250,
	 * xMin -5 and xMax 5, x(0) = 25 + 200*5/10 + 0.5 = 125.5, truncated to 125.
	 */
	public int x(double xValue)
	{
		return (int)(MARGIN + (size().width - 2*MARGIN) * (xValue - xMin) / (xMax - xMin) + 0.5);
	}

	/**
	 * Inverse of x(double), without rounding: on the same canvas, column 125 gives 10*100/200 - 5
	 * = 0.
	 */
	public double x(int xCoord)
	{
		return (xMax - xMin) * (xCoord-MARGIN)/(size().width-2*MARGIN) + xMin;
	}
    
	/**
	 * Pixel rows grow downward, so yMax maps to the top margin row 25 and yMin to the row at
	 * height minus 25.
	 */
	public int y(double yValue)
	{
    return (int)(MARGIN + (size().height - 2*MARGIN) * (yMax - yValue) / (yMax - yMin) + 0.5);
	}
    
	public double y(int yCoord)
	{
		return yMax - (yMax - yMin) * (yCoord-MARGIN)/(size().height-2*MARGIN);
	}
    
  public void update(Graphics g)
  {
    paint(g);
  }

  public void paint(Graphics g)
  {
    // The offscreen image is rendered once per size and reused. Anything else that changes the view
    // must set offscreen to null for a redraw to take effect.
    if (offscreen == null || offscreen.getWidth(this) != size().width
        || offscreen.getHeight(this) != size().height) {
      offscreen = createImage(size().width, size().height);
      Graphics og = offscreen.getGraphics();
      doPaint(og);
      og.dispose();
    }
    g.drawImage(offscreen, 0, 0, size().width, size().height, this);
  }

  private void doPaint(Graphics g) {
	
    g.setColor(Color.white);
    g.fillRect(0, 0, size().width, size().height);

    if (background != null) {
      g.drawImage(background, 0, 0, this);
    }
    
		if (showGrid) drawGrid(g);
    drawAllFunctions(g);
    drawAxes(g);
    drawLabels(g);
	}
		
    
  /**
   * Iterates the colour table's keys, so curves are drawn in Hashtable order rather than insertion
   * order.
   */
  private void drawAllFunctions(Graphics g)
  {
    Function f;
    Enumeration e = functionColors.keys();
    while (e.hasMoreElements()) {
      f = (Function) e.nextElement();
      drawFunction(g, f, (Color) functionColors.get(f));
    }
  }

  private void drawLabels(Graphics g)
  {
    g.setFont(labelFont);
    g.getFontMetrics();
    Enumeration e = labelList.keys();
    DoublePoint p;
    while(e.hasMoreElements()) {
      p = (DoublePoint)e.nextElement();
      String label = (String) labelList.get(p);
      drawLabel(label, g, x(p.x), y(p.y));
    }
  }
  

  /**
   * x,y is where the text baseline starts. A box in the background colour behind the text keeps it
   * readable over grid lines and curves.
   */
  private void drawLabel(String label, Graphics g, int x, int y)
  {
    FontMetrics fm = g.getFontMetrics();
    int width = fm.stringWidth(label);
    int ascent = fm.getAscent();
    int descent = fm.getDescent();

    g.setColor(getBackground());
    g.fillRect(x,y-ascent, width, ascent + descent);
    g.setColor(getForeground());
    g.drawString(label, x, y);
  }
  

	private void drawFunction(Graphics g, Function f, Color graphColor)
	{
		// Empty or inverted ranges draw nothing.
		if (xMax <= xMin || yMax <= yMin) return;

    int width = size().width - 2*MARGIN;
    int height= size().height - 2*MARGIN;
    // lastPoint is the previous column's pixel row. A failed evaluation or an out-of-range row
    // clears lastPointExists, so the next valid point starts a new segment instead of joining
    // across the gap.
    int lastPoint=0;
    boolean lastPointExists=true;
		
		g.setColor(graphColor);
    
  	try {
      lastPoint = y(f.eval(xMin));
    } catch (Exception e) {lastPointExists=false;}

    // One evaluation per pixel column inside the margins, each point joined to the one in the
    // column before it.
    for (int i=MARGIN; i<width+MARGIN; i++) {
      try {
        double x = x(i);
        double y = f.eval(x);
        int j = y(y);
        if (j>=MARGIN && j<=height+MARGIN) {
          if (lastPointExists) g.drawLine(i-1,lastPoint, i, j);
          else lastPointExists = true;
          lastPoint = j;
        } else lastPointExists = false;
      } catch (Exception e) {lastPointExists = false;}
		}
	}
    
  
	private void drawAxes(Graphics g) {
	
    int width = size().width  - 2*MARGIN;
		int height= size().height - 2*MARGIN;

		FontMetrics theFontMetrics = getFontMetrics(axesFont);

    g.setFont(axesFont);
    g.setColor(axisColor);
    
    int x0, y0;
    // x0 is the column of the vertical axis; when zero is off-screen it sits at the left edge or
    // just right of xMax. y0 likewise falls just below yMin's row or at the top edge.
    if (xMin > 0) x0 = 0; 
    else if (xMax < 0) x0 = x(xMax) + 4;
    else x0 = x(0.0);
    
    if (yMin > 0) y0 = y(yMin) + 4;
    else if (yMax < 0) y0 = 0;
    else y0 = y(0.0);
    
		g.drawLine(x0, y(yMin), x0, y(yMax));  // y-axis

    // x axis

    int lo, hi;

    if(xAxisLabel && xScale != 0) {
      // Ticks fall on integer multiples of xScale within the range. For example, xMin -5 and
      // xScale 2 give lo = ceil(-2.5) = -2 and hi = 2, so ticks run from -4 to 4.
      lo = (int)Math.ceil(xMin/xScale);
      hi = (int)Math.floor(xMax/xScale);
      String label;
      double xx;
      for (int k = lo; k <= hi; k++) {
        xx = xScale * k;
        int i = x(xx);
        label = formatX(xx);
        int w = theFontMetrics.stringWidth(label);
        // A label is drawn only if it is narrower than one tick spacing minus 2 pixels, so crowded
        // ticks keep their marks but lose their labels.
        if (w < x(xScale) - x(0.0) - 2) drawLabel(label, g, i - w/2, y0+10);
        g.drawLine(i,y0,i,y0+2);
      }
    }
    g.drawLine(x(xMin), y0, x(xMax), y0);    // x-axis


    // y axis
    
    if(yAxisLabel && yScale != 0) {
      lo = (int)Math.ceil(yMin/yScale);
      hi = (int)Math.floor(yMax/yScale);
      double yy;
      String label;
      for (int k = lo; k <= hi; k++) {
        // Skips zero, so no label is drawn at the origin where the axes cross.
        if (k != 0) {
          yy = yScale * k;
          int h,j = y(yy);
          label = formatY(yy);
          h = theFontMetrics.getAscent();
          System.out.println(h + " > " +  (y(0.0) - y(yScale)) +
            " ("+ yScale +")");
          // A label needs the font ascent to fit between adjacent ticks; the tick mark is drawn
          // either way.
          if (h < y(0.0) - y(yScale)) {
            drawLabel(label, g, x0+6, j + h/2);
          }
            g.drawLine(x0,j,x0+2,j);
        }
      }
    }
  }
	
	/**
	 * Grid lines sit on the same multiples of the scale as the axis ticks.
	 */
	private void drawGrid(Graphics g) {

		g.setColor(gridColor);
		
		int min = y(yMin);
		int max = y(yMax);
		
		int lo = (int)Math.ceil(xMin/xScale);
		int hi = (int)Math.floor(xMax/xScale);
		
		if (xScale != 0)
		for(int k = lo; k <= hi; k++) {
			int i = x(xScale * k);
			g.drawLine(i,min,i,max);			
		}
		
		min = x(xMin);
		max = x(xMax);
		
		lo = (int)Math.ceil(yMin/yScale);
		hi = (int)Math.floor(yMax/yScale);
    int j;
		
		if (yScale != 0)
		for(int k = lo; k <= hi; k++) {
			j = y(yScale * k);
			g.drawLine(min,j,max,j);
		}
		
  }
    
  private void doTrace(int x, int y)
  {
    // The pointer is shifted 4 pixels up and left before mapping. The readout and crosshair go
    // straight to the screen, not into the cache, so the next repaint erases them.
    x = x-4;
    y = y-4;
    String label = "(" + formatX(x(x)) + ", " + formatY(y(y)) + ")";
    Graphics g = getGraphics();
    update(g);
    g.setFont(labelFont);
    drawLabel(label, g, x+10, y+3);
    g.drawLine(x-5,y,x-2,y);
    g.drawLine(x+2,y,x+5,y);
    g.drawLine(x,y-5,x,y-2);
    g.drawLine(x,y+2,x,y+5);
    g.dispose();
  }
    
  private void doShift(int x, int y)
  {
    // World distance moved since the last event, subtracted so the plot follows the pointer.
    // Dragging 20 pixels right on a 200-pixel plot area spanning 10 units gives dx = 1, shifting
    // xMin -5 and xMax 5 to -6 and 4.
    double dx = x(x) - x(lastx);
    double dy = y(y) - y(lasty);
    xMin -= dx;
    xMax -= dx;
    yMin -= dy;
    yMax -= dy;
    offscreen = null;
    Graphics g = getGraphics();
    update(g);
    g.dispose();
  }
  
  private void doDilate(int x, int y)
  {
    int w2 = size().width/2;
    int h2 = size().height/2;
    int i = lastx - w2;
    int j = lasty - h2;
    double r1 = Math.sqrt(i*i+j*j);

    i = x - w2;
    j = y - h2;
    double r2 = Math.sqrt(i*i+j*j);

    // Scale factor is the ratio of the pointer's distances from the canvas centre. A step from or
    // to the exact centre is skipped, since its factor would be infinite or zero.
    if (r1 == 0 || r2 == 0) return;
    // Scales both ranges about their midpoints by q, so dragging away from the centre zooms out.
    // Moving from 50 to 100 pixels away gives q = 2, turning -5..5 into -10..10.
    double q = r2/r1;
    double xMid = (xMin + xMax)/2;
    double yMid = (yMin + yMax)/2;
    xMin = xMid + q * (xMin - xMid);
    xMax = xMid + q * (xMax - xMid);
    yMin = yMid + q * (yMin - yMid);
    yMax = yMid + q * (yMax - yMid);
    offscreen = null;
    Graphics g = getGraphics();
    update(g);
    g.dispose();
  }
    

  private String formatX(double x)
  {
    if (xfmt != null) return xfmt.format(x);
    else return format(x);
  }
  
  private String formatY(double y)
  {
    if (yfmt != null) return yfmt.format(y);
    else return format(y);
  }
  
  /**
   * Zero prints as 0. Magnitudes below 0.05 or above 9999 use scientific form, so 12345 gives
   * 1.23E4. Others get digit grouping and up to two decimals, so 1234.567 gives 1,234.57.
   */
  private String format(double x)
  {
    
    double a = Math.abs(x);
    if (a == 0) return "0";
    if (a < minDecFmt) return expfmt.format(x);
    if (a > maxDecFmt) return expfmt.format(x);
    return decfmt.format(x);
  }


}
