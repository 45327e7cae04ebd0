package applets.grapher;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Example of the graph control: plots each formula given on the command line in a GraphWindow.
 *
 *   java -cp target/applets.jar applets.grapher.GraphExample "sin(x)" "x^2/4"
 */
public class GraphExample
{
	public static void main(String[] args)
	{
		GraphWindow graph = new GraphWindow(-5, 5, 1, -5, 5, 1);
		for (int i = 0; i < args.length; i++) {
			Parser p = new Parser();
			p.parse(args[i]);
			graph.addFunction(p);
		}
		graph.addLabel(-4.5, 4.5, "y = " + String.join(", ", args));

		Frame frame = new Frame("GraphExample");
		frame.add("Center", graph);
		frame.setSize(500, 500);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.show();
	}
}
