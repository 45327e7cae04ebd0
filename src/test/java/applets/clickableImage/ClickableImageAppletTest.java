package applets.clickableImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import host.AppletViewer;
import host.QuestionServer;
import java.awt.Event;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

public class ClickableImageAppletTest {

	static final String REGION_1 = "region.1=25,35,115,35,115,125,25,125";
	static final String REGION_2 = "region.2=135,35,225,35,225,125,135,125";
	static QuestionServer server;

	/** One server for the tests of both applets, left to end with the tests. */
	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) server = new QuestionServer(0, new File("stubs/www"));
	}

	private static ClickableImageApplet start(QuestionServer at, String... parameters) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList("applets.clickableImage.ClickableImageApplet",
			"width=300", "height=200", "baseURL=http://localhost:" + at.port() + "/", "imageURL=shapes.png",
			"clickable.image.response=q1", REGION_1, REGION_2));
		args.addAll(Arrays.asList(parameters));
		return (ClickableImageApplet)AppletViewer.start(args.toArray(new String[0]));
	}

	private static void awaitImage(ClickableImageApplet applet) throws Exception {
		for (int i = 0; i < 300 && !applet.gotImage; i++) Thread.sleep(10);
		assertTrue(applet.gotImage);
	}

	/** Waits for the image, then moves the pointer to x,y, presses and releases. */
	private static void click(ClickableImageApplet applet, int x, int y) throws Exception {
		awaitImage(applet);
		for (int id : new int[] {Event.MOUSE_MOVE, Event.MOUSE_DOWN, Event.MOUSE_UP})
			applet.postEvent(new Event(applet, 0, id, x, y, 0, 0));
	}

	@Test
	public void selectionInARegionIsRecorded() throws Exception {
		ClickableImageApplet applet = start(server, "mode=select", "id=7");
		click(applet, 180, 80);
		assertEquals("180,80", server.responses.get("7 q1"));
		assertEquals("Selection recorded.", applet.loadingStatus);
		assertSame(applet.regions.elementAt(1), applet.activeRegion);
	}

	@Test
	public void selectionFailsOnAnErrorAnswerOrWithNoServer() throws Exception {
		ClickableImageApplet applet = start(server, "mode=select", "id=");
		click(applet, 180, 80);
		assertEquals("Unexpected server response.", applet.loadingStatus);

		QuestionServer gone = new QuestionServer(0, new File("stubs/www"));
		applet = start(gone, "mode=select", "id=7");
		awaitImage(applet);
		gone.stop();
		click(applet, 180, 80);
		assertEquals("Selection NOT recorded.  Reload or retry.", applet.loadingStatus);
		assertNull(applet.activeRegion);
	}

	@Test
	public void displayModeHighlightsRegionOneOrTheActivePoint() throws Exception {
		ClickableImageApplet applet = start(server, "id=8");
		assertSame(applet.regions.elementAt(0), applet.activeRegion);
		applet = start(server, "id=9", "active=180,80");
		assertSame(applet.regions.elementAt(1), applet.activeRegion);
		assertEquals("180,80", server.responses.get("9 q1"));
	}
}
