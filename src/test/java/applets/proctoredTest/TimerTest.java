package applets.proctoredTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import applets.util.MultiLineLabelTest;
import applets.util.WarningDialog;
import host.AppletViewer;
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.Label;
import org.junit.Test;

public class TimerTest {

	private static Timer start(String remainingTime) throws Exception {
		return (Timer)AppletViewer.start(new String[] {
			"applets.proctoredTest.Timer", "width=320", "height=30", "remainingTime=" + remainingTime});
	}

	@Test
	public void showsTheRemainingTimeAndCountsItOncePerSecondAfterASecondStart() throws Exception {
		Timer timer = start("3725");
		Label label = (Label)timer.getComponent(0);
		for (int i = 0; i < 200 && !label.getText().endsWith("05"); i++) Thread.sleep(10);
		assertEquals("Remaining Time (hh:mm:ss): 01:02:05", label.getText());

		// The page comes back: the browser starts the applet again, and the count goes on as before.
		timer.start();
		Thread.sleep(5000);
		assertTrue(label.getText(), label.getText().compareTo("Remaining Time (hh:mm:ss): 01:02:00") >= 0);
	}

	@Test
	public void expiryDialogComesAtZeroAndOkayClosesIt() throws Exception {
		Timer timer = start("1");
		WarningDialog dialog = MultiLineLabelTest.shownWarning(Timer.EXPIRED_MESSAGE);
		assertTrue(((Label)timer.getComponent(0)).getText().endsWith("00:00:00"));
		Button okay = (Button)((Container)dialog.getComponent(1)).getComponent(0);
		okay.postEvent(new Event(okay, Event.ACTION_EVENT, "Okay"));
		assertFalse(dialog.isShowing());
	}
}
