package applets.proctoredTest;

import applets.util.WarningDialog;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.util.Formatter;

/*
******************************************************************
public class - Timer
******************************************************************
*/


public class Timer extends Applet implements Runnable {



private Thread theThread ;
private Label theLabel ;
/**Seconds left, initialised from the input parameter and counted down.*/
private long remainingTime ;
/**
 * Parent frame for the warning dialogs, which need a Frame owner while an applet is not one; it is
 * disposed in destroy().
 */
Frame holderFrame = new Frame() ;
static final String FIVE_MINUTE_MESSAGE =
	"You have five minutes remaining. Once the time\n" +
	"for your assignment has expired, you will still\n"+
	"be able to submit the question you are currently\n" +
	"working on, and to have your test graded. But you\n" +
	"will not be able to work on any other questions,\n" +
	"or to log back in to this assignment." ;
static final String EXPIRED_MESSAGE =
	"Your assignment is now out of time. Please press the\n"+
	"\"Grade\" button to have your test graded. The system\n"+
	"will still accept the work you have done on the\n"+
	"current question." ;



//  **********************************************************************************
public void destroy()
//  **********************************************************************************
{
    // The countdown ends with the applet, so no later dialog is built on the null frame.
    if (theThread != null) theThread.interrupt() ;
    holderFrame.dispose() ;
    holderFrame = null ;    
}

//  **********************************************************************************
public void init()
//  **********************************************************************************
{
	// The parameter is whole seconds; a missing or non-numeric value throws here, so init() fails
	// and no label is made. A time already past counts as zero, so the countdown shows its expiry.
	remainingTime = Math.max(0, Long.parseLong(getParameter("remainingTime")));
	setBackground(java.awt.Color.white);
	setForeground (new java.awt.Color (29, 54, 104));
	this.setLayout(new BorderLayout()) ;
	setFont(new Font("Helvetica", Font.PLAIN, 10)) ;
	theLabel = new Label ("", Label.RIGHT) ;
	this.add("Center", theLabel) ;
}

/**
 * Values are shown zero-padded to two digits, e.g. 3725 seconds gives "01:02:05".
 */
public void updateTimeDisplay(int hours, int mins, int secs) {
	Formatter formatter = new Formatter();
    String displayCountdown =
    	formatter.format("Remaining Time (hh:mm:ss): %1$02d:%2$02d:%3$02d",
    			hours, mins, secs).toString();

    
    theLabel.setText(displayCountdown);
    // Invalidating the label and validating the applet makes the layout take up the new text
    // width.
    theLabel.invalidate() ;
    validate();
    
    //print out the remaining time to system as well
    System.out.println(displayCountdown);
}

//  **********************************************************************************
public void run()
//  **********************************************************************************
{

	// 'keep going' forever!
	int hour = 0;
	int min = 0;
	int sec = 0;
	
	
    // Loops once per second until the count reaches zero.
    for(;;) {
    
    	//pick up the hour, min, sec
    	hour = getHours(remainingTime);
    	min = getMinutes(remainingTime);
    	sec = getSeconds(remainingTime);
    	
    	// update the time display
    	updateTimeDisplay(hour, min, sec);

    	// if 5 minute warning...
        if (remainingTime == 300)
        {
        	new WarningDialog(holderFrame, FIVE_MINUTE_MESSAGE).show() ;
        }

        // if 0 minute warning...
        else if (remainingTime == 0)
        {
        	new WarningDialog(holderFrame, EXPIRED_MESSAGE).show() ;
        	
        	// Interrupting its own thread just before returning has no further effect, since the
        	// loop ends here.
        	theThread.interrupt() ;
        	return ;
        }

        // sleep unless interrupted
        try
        {
            // An interrupted sleep ends the countdown: destroy() interrupts it.
            Thread.sleep(1000); 
        }
        catch(InterruptedException e){ return; }

        remainingTime--;

    }
}

private int getSeconds(long remainingSeconds) {
    // Removes whole hours, e.g. 3725 % 3600 = 125, then 125 % 60 = 5 seconds.
    long secondsIntoHour = remainingSeconds % 3600;
    return (int) secondsIntoHour % 60;
}

private int getMinutes(long remainingSeconds) {
    long secondsIntoHour = remainingSeconds % 3600;
    // The cast binds before the division, which gives the same result because the value is already
    // under 3600, e.g. 125 / 60 = 2.
    return (int) secondsIntoHour / 60;
}

private int getHours(long remainingSeconds) {
    return (int) (remainingSeconds / 3600);
}

//  **********************************************************************************
public void start()
//  **********************************************************************************
{
    // The countdown goes on while the page is away, so a start() while it runs makes no second one.
    if (theThread != null && theThread.isAlive()) return;
    theThread = new Thread(this);
    theThread.start();
}

}
