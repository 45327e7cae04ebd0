package applets.clickableImage;

import static applets.clickableImage.ClickableImageAppletTest.REGION_1;
import static applets.clickableImage.ClickableImageAppletTest.REGION_2;
import static applets.clickableImage.ClickableImageAppletTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import applets.util.MultiLineLabelTest;
import host.AppletViewer;
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

public class ClickableImageCreatorTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ClickableImageAppletTest.startServer();
	}

	/** Starts the author's applet smaller than the image, so the image sits at 0,0 under scrollbars. */
	private static ClickableImageCreator start(String... parameters) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList("applets.clickableImage.ClickableImageCreator",
			"width=200", "height=150", "codebase=http://localhost:" + server.port() + "/", "imageURL=shapes.png"));
		args.addAll(Arrays.asList(parameters));
		ClickableImageCreator applet = (ClickableImageCreator)AppletViewer.start(args.toArray(new String[0]));
		for (int i = 0; i < 300 && canvas(applet).getComponentCount() < 2; i++) Thread.sleep(10);
		assertEquals(2, canvas(applet).getComponentCount());
		return applet;
	}

	private static CICImageCanvas canvas(ClickableImageCreator applet) {
		return (CICImageCanvas)applet.getComponent(1);
	}

	private static void post(ClickableImageCreator applet, int id, int x, int y) {
		canvas(applet).postEvent(new Event(canvas(applet), 0, id, x, y, 0, 0));
	}

	private static void key(ClickableImageCreator applet, char key) {
		canvas(applet).postEvent(new Event(canvas(applet), 0, Event.KEY_PRESS, 0, 0, key, 0));
	}

	private static void press(ClickableImageCreator applet, int button) {
		Button b = (Button)((Container)applet.getComponent(0)).getComponent(button);
		b.postEvent(new Event(b, Event.ACTION_EVENT, b.getLabel()));
	}

	@Test
	public void clicksAddAndDragCornersAndPickTheActiveRegion() throws Exception {
		ClickableImageCreator applet = start(REGION_1, REGION_2, "answer=1");
		CICImageCanvas canvas = canvas(applet);
		Vector regions = canvas.getRegions();
		Vector first = (Vector)regions.elementAt(0);
		assertEquals(2, regions.size());
		assertEquals(new Point(25, 35), first.elementAt(0));
		assertEquals(5, first.size());
		assertEquals(0, canvas.getCorrect());

		post(applet, Event.MOUSE_DOWN, 70, 20);
		post(applet, Event.MOUSE_UP, 70, 20);
		assertEquals(6, first.size());
		assertEquals(new Point(70, 20), first.elementAt(1));

		post(applet, Event.MOUSE_DOWN, 116, 36);
		post(applet, Event.MOUSE_DRAG, 120, 30);
		post(applet, Event.MOUSE_UP, 120, 30);
		assertEquals(new Point(120, 30), first.elementAt(2));

		post(applet, Event.MOUSE_DOWN, 180, 80);
		post(applet, Event.MOUSE_UP, 180, 80);
		key(applet, 's');
		assertEquals(1, canvas.getCorrect());
		assertEquals(6, first.size());
	}

	@Test
	public void newSetCorrectAndDeleteByButtonAndKey() throws Exception {
		ClickableImageCreator applet = start(REGION_1, REGION_2, "answer=2");
		CICImageCanvas canvas = canvas(applet);
		press(applet, 0);
		key(applet, 'n');
		assertEquals(3, canvas.getRegions().size());
		key(applet, 'd');
		assertEquals(2, canvas.getRegions().size());
		assertEquals(1, canvas.getCorrect());

		press(applet, 2);
		assertEquals(0, canvas.getCorrect());
		assertEquals(new Point(135, 35), ((Vector)canvas.getRegions().elementAt(0)).elementAt(0));
		key(applet, 'd');
		assertEquals(-1, canvas.getCorrect());
		assertEquals(0, ((Vector)canvas.getRegions().elementAt(0)).size());
		press(applet, 1);
		assertEquals(0, canvas.getCorrect());
	}

	@Test
	public void submitStoresTheQuestion() throws Exception {
		start(REGION_1, REGION_2, "answer=2", "clickable.image.response=q5").doneButtonAction();
		Map<String, String> question = server.questions.get("q5");
		assertEquals("2", question.get("answer"));
		assertEquals("25,35,115,35,115,125,25,125,", question.get("region.1"));
		assertEquals("135,35,225,35,225,125,135,125,", question.get("region.2"));
		assertEquals("2", question.get("numberOfRegions"));
		assertEquals("300", question.get("width"));
		assertEquals("200", question.get("height"));
	}

	@Test
	public void submitWarnsWithoutACorrectRegionOrTwoRegions() throws Exception {
		start(REGION_1, REGION_2, "clickable.image.response=q6").doneButtonAction();
		assertNotNull(MultiLineLabelTest.shownWarning("You must select a region to be the correct answer."));
		start(REGION_1, "region.2=10,10,20,20", "answer=1", "clickable.image.response=q7").doneButtonAction();
		assertNotNull(MultiLineLabelTest.shownWarning("You must draw at least two regions on image."));
		assertFalse(server.questions.containsKey("q6") || server.questions.containsKey("q7"));
	}
}
