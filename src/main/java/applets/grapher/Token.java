package applets.grapher;

class Token
{
	/**
	 * Type strings are compared with "==" in Parser. This relies on the interned constants there.
	 */
	String type; // e.g. "number", "variable", "operator", "function", or a paren
	String text; // e.g. "13.5", or "x", or (, ..
	
	Token () {}
	Token(String text, String type) {
		this.type = type;
		this.text = text;
	}
	
	public String toString()
	{
		return ""+type+"  "+text;
	}
}
