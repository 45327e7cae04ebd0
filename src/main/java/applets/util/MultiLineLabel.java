package applets.util;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**A Label which can contain new line characters.
*/
public class MultiLineLabel extends Canvas
{
    private Vector lines ;
    private int textWidth = 0 ;
    private int textHeight = 0 ;
    private static int INSET = 20 ;


    /**Constructor.*/
    public MultiLineLabel(String text)
    {
        boolean lastTokenWasLineBreak = false;
        // Lines are kept in order of the text; the Stack is only pushed to and read by index,
        // never popped.
        lines = new Stack() ;
        // Returning delimiters lets a blank line be seen as two "\n" tokens in a row.
        StringTokenizer stz = new StringTokenizer(text, "\n", true) ;
        while (stz.hasMoreTokens())
        {
            String s = stz.nextToken() ;
            if ("\n".equals(s)) //new line - don't add it as a string
            {
                // A single "\n" only ends a line, so "a\n\nb" gives "a", "", "b"; leading or
                // trailing newlines add no empty line.
                if (lastTokenWasLineBreak)
                {
                    //if there have been two new lines in a row, add an empty line in
                    ((Stack)lines).push("") ;
                }
                lastTokenWasLineBreak = true;
            }
            else //not a new line, so add the string in
            {
                ((Stack)lines).push(s) ;
                lastTokenWasLineBreak = false;
            }
        }
    }


    /**Calculates the maximum length local within which to fit the text.*/
    public void addNotify()
    {
        // Font metrics exist only once the peer is made, so sizes stay 0 until the label is added
        // to a shown container.
        super.addNotify() ;
        FontMetrics fm = getFontMetrics( getFont() ) ;
        Enumeration e = lines.elements() ;
        while (e.hasMoreElements())
        {
            int width = fm.stringWidth((String)e.nextElement()) ;
            // Width is the widest line; height is the line count times one font line height.
            textWidth = (textWidth < width) ? width : textWidth ;
        }
        textHeight = lines.size() * fm.getHeight() ;
    }


    /**Returns the minimum size possible for the text.*/
    public Dimension getMinimumSize()
    {
        return new Dimension(textWidth, textHeight) ;
    }


    /**Returns the preferred size for the text - has a bit of space around it.*/
    public Dimension getPreferredSize()
    {
        return new Dimension(textWidth + 2 * INSET, textHeight + 2 * INSET) ;
    }


    /**Create a main method which tests this Class with a few sample lines.*/
    public static void main(String[] args)
    {
        Frame f = new Frame() ;
        f.add("Center", new MultiLineLabel(
            "Hi there.\nHow are you today?" +
            "This is a list\n\nof several lines\nof text")
        ) ;
        f.pack() ;
        f.show() ;
    }


    /**Deprecated method - see getMinimumSize() instead.*/
    public Dimension minimumSize()
    {
        return getMinimumSize() ;
    }


    /**Paints the whole area with the lines, with some appropriate spacing.*/
    public void paint(Graphics g)
    {
        FontMetrics fm = getFontMetrics( getFont() ) ;
        // The first baseline sits INSET below the top, plus ascent so the text is not drawn above
        // the edge.
        int baseline = fm.getAscent() + INSET ;
        for (int i=0; i<lines.size(); i++)
        {
            g.drawString((String)lines.elementAt(i), INSET, baseline) ;
            baseline += fm.getHeight() ;
        }
    }


    /**Deprecated method - see getPreferredSize() instead.*/
    public Dimension preferredSize()
    {
        return getPreferredSize() ;
    }
}
