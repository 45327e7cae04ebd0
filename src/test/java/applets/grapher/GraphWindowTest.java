package applets.grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.Color;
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

	private static int[] picture(GraphWindow graph) {
		BufferedImage image = new BufferedImage(250, 250, BufferedImage.TYPE_INT_RGB);
		graph.paint(image.getGraphics());
		return image.getRGB(0, 0, 250, 250, null, 0, 250);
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
	public void plotsFunctionsAndRedrawsWhenToldTo() {
		GraphWindow graph = shown(new GraphWindow());
		assertEquals(250, graph.size().width);
		assertEquals(125, graph.x(0.0));
		assertEquals(2.0, graph.x(graph.x(2.0)), 0.05);
		assertEquals(graph.y(3.0) - 20, graph.y(4.0));
		assertEquals(-1.0, graph.y(graph.y(-1.0)), 0.05);

		Parser line = function("x/2");
		graph.addFunction(line, Color.red);
		int[] before = picture(graph);
		int column = graph.x(3.3);
		assertEquals(Color.red.getRGB(), before[graph.y(line.eval(graph.x(column))) * 250 + column]);

		graph.drawGraph(0, 10, 1, -5, 5, 1);
		int[] moved = picture(graph);
		assertFalse(Arrays.equals(before, moved));
		graph.deleteAll();
		assertFalse(Arrays.stream(picture(graph)).anyMatch(rgb -> rgb == Color.red.getRGB()));
	}

	@Test(timeout = 10000)
	public void zeroScaleDrawsTheAxesAndReturns() {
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
