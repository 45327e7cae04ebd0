package applets.twodeeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.AppletViewer;
import java.awt.TextField;
import org.junit.Test;

public class mathEditorTest {

	@Test
	public void responseIsEmptyUntilSomethingIsTyped() throws Exception {
		mathEditor editor = (mathEditor)AppletViewer.start(new String[] {
			"applets.twodeeeditor.mathEditor", "width=300", "height=60"});
		assertEquals("", editor.getResponse());
		((TextField)editor.getComponent(0)).setText("x+1");
		assertTrue(editor.getResponse().contains("<mrow><mi>x</mi><mo>+</mo><mn>1</mn></mrow>"));
	}

	@Test
	public void unescapeDecodesTheUrlEncoding() {
		assertEquals("a/b c", mathEditor.unescape("a%2Fb+c"));
	}
}
