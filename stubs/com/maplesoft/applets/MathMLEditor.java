/*
 * Stand-in for the outside math editor applet that applets.twodeeeditor.mathEditor extends. The
 * real editor can't be had here; this one is a plain text field whose text is handed back as
 * presentation MathML, which is all that mathEditor calls.
 */
package com.maplesoft.applets;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.TextField;

public class MathMLEditor extends Applet {

	private TextField answer;

	public void init() {
		setLayout(new BorderLayout());
		answer = new TextField();
		add("Center", answer);
	}

	/** Numbers become mn, letters mi, every other non-blank character mo. */
	public String getPresentationMathML() {
		StringBuffer row = new StringBuffer();
		String text = answer.getText();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isDigit(c) || c == '.') {
				int start = i;
				while (i + 1 < text.length() && (Character.isDigit(text.charAt(i + 1)) || text.charAt(i + 1) == '.')) i++;
				row.append("<mn>" + text.substring(start, i + 1) + "</mn>");
			} else if (Character.isLetter(c)) {
				row.append("<mi>" + c + "</mi>");
			} else if (!Character.isWhitespace(c)) {
				String s = c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : "" + c;
				row.append("<mo>" + s + "</mo>");
			}
		}
		return "<math xmlns='http://www.w3.org/1998/Math/MathML'><mstyle fontfamily='Times New Roman' mathsize='12' mathcolor='#000000' veryverythinmathspace='0.0555556em' verythinmathspace='0.111111em' thinmathspace='0.166667em' mediummathspace='0.222222em' thickmathspace='0.277778em' verythickmathspace='0.333333em' veryverythickmathspace='0.388889em' scriptlevel='0' scriptsizemultiplier='0.71' scriptminsize='8.0pt'><mrow>"
			+ row + "</mrow></mstyle></math>";
	}
}
