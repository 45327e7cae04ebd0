/*
 * Exposes a MathML editor's presentation markup as a response string, returning an empty string
 * when the editor holds only the blank template.
 */
package applets.twodeeeditor;

import com.maplesoft.applets.MathMLEditor;

import java.net.URLDecoder;

public class mathEditor extends MathMLEditor{
    private static final String empty = "<math xmlns='http://www.w3.org/1998/Math/MathML'><mstyle fontfamily='Times New Roman' mathsize='12' mathcolor='#000000' veryverythinmathspace='0.0555556em' verythinmathspace='0.111111em' thinmathspace='0.166667em' mediummathspace='0.222222em' thickmathspace='0.277778em' verythickmathspace='0.333333em' veryverythickmathspace='0.388889em' scriptlevel='0' scriptsizemultiplier='0.71' scriptminsize='8.0pt'><mrow></mrow></mstyle></math>";
    
    public String getResponse(){
    	String s = "";
    	try{
    		// If reading the markup throws, s stays "" and the method returns "".
    		s = getPresentationMathML();
    	}catch(Exception exc){
    	}
    	if ( s.equals(empty) ) {
    		return "";
    	} else if (s.replaceAll("\\s", "").equals(empty.replaceAll("\\s", ""))) {
    		return "";
    	} else{
    		return s;
    	}
    }
    
    public static String unescape(String s) {
    	// Decodes URL-encoded text, turning "+" into a space and "%XX" escapes back into
    	// characters.
    	return URLDecoder.decode(s);
    }
}
