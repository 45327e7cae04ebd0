package applets.util;

import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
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

	/** The shown WarningDialog that reads message, waited for up to three seconds; null if none. */
	public static WarningDialog shownWarning(String message) throws Exception {
		for (int i = 0; i < 300; i++, Thread.sleep(10))
			for (Window w : Window.getWindows())
				if (w instanceof WarningDialog && w.isShowing()
					&& message.equals(text((MultiLineLabel)((Container)w).getComponent(0)))) return (WarningDialog)w;
		return null;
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
