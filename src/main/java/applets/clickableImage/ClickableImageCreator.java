/*
 * Lets a user draw polygon regions on an image, mark one as the correct answer, and submit them by
 * sending the browser to a request URL. init builds the button bar and a CICImageCanvas seeded
 * from the region.N and answer parameters. A separate thread running run loads the imageURL image
 * and repaints the canvas once it is ready. Buttons and the N, S and D keys forward to the same
 * canvas operations. doneButtonAction reads the canvas's regions and answer and encodes them as
 * query parameters; failures are reported through the status line and WarningDialog popups owned
 * by a hidden frame.
 */
package applets.clickableImage;

import applets.util.URLEncoder;
import applets.util.WarningDialog;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class ClickableImageCreator extends Applet implements Runnable {

   /**
    * Parameter name whose value is copied unchanged from the applet's parameters into the submit
    * URL.
    */
   static final String TEST_KEY = "clickable.image.response";
   Image image;
   private Button undoButton;
   private Button showAll;
   private Button newButton;
   private Button deleteButton;
   private Button selectButton;
   private Panel topBar;
   private CICImageCanvas imageArea;
   /**
    * Kept alongside each showStatus call so mouseEnter can restore the latest message.
    */
   String loadingStatus;
   boolean gotImage = false;
   /**
    * Invisible frame used only as the owner of popup dialogs; it is created in init and disposed
    * in destroy.
    */
   private Frame holderFrame;
   
   public boolean action(Event evt, Object arg) {

      if (evt.target == newButton)
         imageArea.addRegion();
      else if (evt.target == deleteButton)
         imageArea.deleteActiveRegion();
      else if (evt.target == selectButton)
         imageArea.selectActiveRegion();
      else
         return super.action(evt, arg);

      return true;

   }

   /**
    * Tries s as an absolute URL first. When that fails, it resolves s against the code base's
    * directory by dropping any query string and everything after the last slash. For a code base
    * ending in dir/app?x=1 the prefix ends at dir/, so a relative request lands beside the applet.
    * Both attempts pass through URLEncoder.encode.
    */
   private URL completeURL(String s) throws MalformedURLException {
      try {
         return new URL(URLEncoder.encode(s));
      } catch (MalformedURLException e) {
         String baseString = getCodeBase().toString();
         int c = baseString.indexOf('?');
         if (c >= 0)
            baseString = baseString.substring(0, c);
         c = baseString.lastIndexOf('/');
         if (c >= 0)
            baseString = baseString.substring(0, c + 1);
         return new URL(URLEncoder.encode(baseString + s));
      }
   }

   public void destroy() {
      holderFrame.dispose();
      holderFrame = null;
   }

   private void dialog(Exception e) {

      loadingStatus = "Image could not be loaded.  Check the filename.";
      showStatus("Image could not be loaded.  Check the filename.");
      System.out.println("Exception: " + e.toString());
      e.printStackTrace();

      popup("There was an error loading the image at:\n\n   "
            + getParameter("imageURL")
            + "\n\n"
            + "Please check this URL, and press \"Back\" on the\n"
            + "web-page to re-enter the address.\n\n"
            + "More information on this error may be available on your\n"
            + "browser's Java console.");

   }

   public void doneButtonAction() {

      Vector regions = imageArea.getRegions();
      // getCorrect is zero-based while the submitted answer is one-based, so an unset or
      // out-of-range selection fails the check below.
      int correct = imageArea.getCorrect() + 1;

      if (correct < 1 || correct > regions.size()) {
         popup("You must select a region to be the correct answer.");
         return;
      }

      try {

         String urlStr = "dbEdit.AddClickableImage?actionID=accept";
         urlStr += "&" + TEST_KEY + "=" + getParameter(TEST_KEY);
         urlStr += "&answer=" + correct;
         urlStr += "&imageURL=" + getParameter("imageURL");

         urlStr += "&width=" + image.getWidth(this);
         urlStr += "&height=" + image.getHeight(this);

         int n = 1;

         for (int i = 0; i < regions.size(); i++) {
            Vector v = (Vector)regions.elementAt(i);
            // Regions are stored closed, with the first point repeated at the end, so more than
            // three elements means at least three distinct vertices; the inner loop skips that
            // closing copy. A triangle [p0,p1,p2,p0] yields x0,y0,x1,y1,x2,y2 with a trailing
            // comma.
            if (v.size() > 3) {
               urlStr += "&region." + n + "=";
               for (int j = 0; j < v.size() - 1; j++) {
                  Point point = (Point)v.elementAt(j);
                  urlStr += point.x + "," + point.y + ",";
               }
               // n counts only the regions written, so after the loop n - 1 is their number.
               n++;
            }
         }

         urlStr += "&numberOfRegions=" + (n - 1);
         // The current time makes each request URL distinct.
         urlStr += "&forceReload=" + System.currentTimeMillis();

         // n > 2 means at least two regions were written.
         if (n > 2) {
            getAppletContext().showDocument(completeURL(urlStr), "_self");
         } else
            popup("You must draw at least two regions on image.");

      } catch (Exception e) {
         e.printStackTrace();
         loadingStatus = "Question update failed.  Press BACK and try again.";
         showStatus("Question update failed.  Press BACK and try again.");
      }

   }


   private int getAnswerFromParameters() {
      try {
         return Integer.parseInt(getParameter("answer"));
      } catch (Exception e) {
         return -1;
      }
   }

   private Vector getRegionsFromParameters() {
      Vector regions = new Vector();
      String n;
      int i = 1;

      // Reads region.1, region.2 and so on until the first missing number. Each value is a list of
      // coordinates separated by commas or whitespace, taken in x,y pairs; an odd trailing token
      // is ignored.
      while ((n = getParameter("region." + i)) != null) {
         StringTokenizer stz = new StringTokenizer(n, ",\n\t ");
         int numPoints = stz.countTokens() / 2;
         Vector v = new Vector();
         for (int j = 0; j < numPoints; j++)
            v.addElement(new Point(Integer.parseInt(stz.nextToken()),
                  Integer.parseInt(stz.nextToken())));
         // Closes the polygon by repeating its first point, the closed form that doneButtonAction
         // expects.
         v.addElement(v.elementAt(0));
         regions.addElement(v);
         i++;
      }
      // With no region parameters the list still holds one empty region, so the canvas never
      // receives an empty list.
      if (regions.size() == 0)
         regions.addElement(new Vector());
      return regions;
   }

   /**
    * The loader thread starts before the canvas exists, which is why run checks imageArea for null
    * before repainting.
    */
   public void init() {

      holderFrame = new Frame();
      loadingStatus = "Loading image...";
      showStatus("Loading image...");
      Thread loader = new Thread(this);
      loader.start();

      setBackground(Color.white);
      setForeground(Color.black);
      setFont(new Font("Helvetica", Font.PLAIN, 12));
      setLayout(new BorderLayout());

      topBar = new Panel();
      topBar.setBackground(Color.white);
      topBar.add(newButton = new Button("[N]ew Region"));
      topBar.add(selectButton = new Button("[S]et Correct"));
      topBar.add(deleteButton = new Button("[D]elete"));

      add("North", topBar);

      imageArea = new CICImageCanvas(getRegionsFromParameters(),
            getAnswerFromParameters(), this);
      add("Center", imageArea);

   }

   public boolean keyDown(Event evt, int key) {

      switch (key) {

         case 'N':
         case 'n':

            imageArea.addRegion();
            return true;

         case 'S':
         case 's':

            imageArea.selectActiveRegion();
            return true;

         case 'D':
         case 'd':

            imageArea.deleteActiveRegion();
            return true;

         default:
            return super.keyDown(evt, key);

      }
   }


   public boolean mouseEnter(Event evt, int x, int y)
   {
      showStatus(loadingStatus);
      return true;
   }

   private void popup(String s)
   {
      new WarningDialog(holderFrame, s).show();
   }

   public void run()
   {

      try {

         image = getImage(completeURL(getParameter("imageURL")));
         MediaTracker tracker = new MediaTracker(this);
         tracker.addImage(image, 0);

         // statusID with true also starts the load; while it runs, the status text blinks on and
         // off every half second.
         while(tracker.statusID(0,true) == MediaTracker.LOADING) {
            showStatus("Loading image...");
            try { Thread.sleep(500); } catch(InterruptedException e) {}
            showStatus("");
            try { Thread.sleep(500); } catch(InterruptedException e) {}
         }

         if(tracker.isErrorID(0))
            throw new Exception("Error loading image...");

         gotImage = true;
         loadingStatus = "Image loaded...";
         showStatus("Image loaded...");

         // Copies the image onto a new image filled with white, so transparent pixels show white
         // and all later drawing uses the copy.
         Image tempImage = createImage(image.getWidth(this), image.getHeight(this));
         tempImage.getGraphics().drawImage(image, 0, 0, Color.white, this);
         image = tempImage;

         if (imageArea != null)
            imageArea.repaint();

      } catch (Exception e) {
         dialog(e);
      }

   }


}
