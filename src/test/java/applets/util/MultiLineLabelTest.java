package applets.util;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.Test;

public class MultiLineLabelTest {

	/** The label's lines joined by "\n". */
	public static String text(MultiLineLabel label) throws Exception {
		Field lines = MultiLineLabel.class.getDeclaredField("lines");
		lines.setAccessible(true);
		return String.join("\n", (Vector)lines.get(label));
	}

	@Test
	public void blankLineIsKeptAndTrailingNewlineAddsNone() throws Exception {
		MultiLineLabel label = new MultiLineLabel("a\n\nb\n");
		assertEquals("a\n\nb", text(label));
		Frame frame = new Frame();
		frame.add("Center", label);
		frame.pack();
		frame.show();
		assertEquals(3 * label.getFontMetrics(label.getFont()).getHeight(), label.getMinimumSize().height);
		frame.dispose();
	}
}
