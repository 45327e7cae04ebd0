package applets.util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;

/**A dialog that pops up to show the user a warning message.*/
public class WarningDialog extends Dialog
{

/**Constructor.*/
public WarningDialog(Frame frame, String message)
{
    super(frame, "Warning") ;
    this.setBackground(Color.lightGray) ;
    this.setForeground(Color.black) ;
    this.setFont(new Font("Helvetica", Font.PLAIN, 12)) ;
    // The label gets its size from this dialog's 12-point font when it is added.
    this.add("Center", new MultiLineLabel(message)) ;
    
    Panel p = new Panel() ;
    p.add(new Button("Okay")) ;
    this.add("South", p) ;
    
    // pack() sizes the dialog from the label's preferred size, which includes the inset on every
    // side.
    this.pack() ;
}


/**Upon selecting the button, this Dialog should disappear.*/
public boolean action(Event e, Object arg)
{
    this.hide() ;
    this.dispose() ;
    return true ;
}



}
