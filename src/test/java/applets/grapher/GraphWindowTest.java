package applets.grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Hashtable;
import org.junit.Test;

public class GraphWindowTest {

	/** The window, 250 by 250, in a shown frame. */
	private static GraphWindow shown(GraphWindow graph) {
		Frame frame = new Frame();
		graph.setSize(250, 250);
		frame.add(graph);
		frame.pack();
		frame.show();
		return graph;
	}

	/** What the window paints, row by row, at its size, painted on the event thread as AWT paints. */
	private static int[] picture(GraphWindow graph) throws Exception {
		int w = graph.size().width, h = graph.size().height;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> graph.paint(image.getGraphics()));
		return image.getRGB(0, 0, w, h, null, 0, w);
	}

	private static Parser function(String formula) {
		Parser p = new Parser();
		p.parse(formula);
		return p;
	}

	private static Color colour(GraphWindow graph, Function f) throws Exception {
		Field colours = GraphWindow.class.getDeclaredField("functionColors");
		colours.setAccessible(true);
		return (Color)((Hashtable)colours.get(graph)).get(f);
	}

	@Test
	public void plotsFunctionsAndRedrawsWhenToldTo() throws Exception {
		GraphWindow graph = shown(new GraphWindow());
		assertEquals(250, graph.size().width);
		assertEquals(125, graph.x(0.0));
		assertEquals(2.0, graph.x(graph.x(2.0)), 0.05);
		assertEquals(graph.y(3.0) - 20, graph.y(4.0));
		assertEquals(-1.0, graph.y(graph.y(-1.0)), 0.05);

		Parser line = function("x/2");
		picture(graph);
		graph.addFunction(line, Color.red);
		int[] before = picture(graph);
		int column = graph.x(3.3);
		assertEquals(Color.red.getRGB(), before[graph.y(line.eval(graph.x(column))) * 250 + column]);

		graph.drawGraph(0, 10, 1, -5, 5, 1);
		int[] moved = picture(graph);
		assertFalse(Arrays.equals(before, moved));
		graph.deleteAll();
		assertFalse(Arrays.stream(picture(graph)).anyMatch(rgb -> rgb == Color.red.getRGB()));

		// A new size is painted anew, margins kept: the grid line at x = 10 stands 25 pixels in.
		graph.setSize(200, 200);
		assertEquals(new Color(204, 204, 255).getRGB(), picture(graph)[60 * 200 + 175]);
	}

	@Test(timeout = 10000)
	public void zeroScaleDrawsTheAxesAndReturns() throws Exception {
		picture(shown(new GraphWindow(-5, 5, -5, 5)));
	}

	@Test
	public void coloursCycleAndMaxFunctionsDropsTheOldest() throws Exception {
		GraphWindow graph = new GraphWindow();
		Color[] colours = new Color[7];
		for (int i = 0; i < 7; i++) {
			Parser p = function("x+" + i);
			graph.addFunction(p);
			colours[i] = colour(graph, p);
		}
		assertEquals(6, Arrays.stream(colours).distinct().count());
		assertEquals(colours[0], colours[6]);
		graph.addFunction(function("x+7"), Color.black);
		Parser next = function("x+8");
		graph.addFunction(next);
		assertEquals(colours[0], colour(graph, next));

		graph.deleteAll();
		graph.maxFunctions = 2;
		Parser first = function("x"), second = function("2x"), third = function("3x");
		graph.addFunction(first);
		graph.addFunction(second);
		graph.addFunction(third);
		assertEquals(2, graph.functionList.size());
		assertSame(second, graph.functionList.elementAt(0));
		graph.deleteLastFunction();
		assertSame(second, graph.functionList.lastElement());
	}
}
