package applets.grapher;

import java.io.Serializable;
import java.util.Vector;

class Parser
	implements Cloneable, Serializable, Function
{
	protected Token op = new Token ("0",number);
	protected Parser left = null, right = null;
	public final short MULTI_CHAR_PER_VAR = 0x1;
	public final int USE_RESTRICTED_FUNCTIONS = 0x2;
	public final int DEFAULT_MODE = 0;
	///////////////////////////////////////

    final String [][] CONSTANTS =
	    {{"Pi", "3.141592653589793"},
	   	 {"pi", "3.141592653589793"},
		 {"e", "2.718281828459045"}};


    // Note: change foundFunctionIn and isAlpha if you want to add functions
    // whose names use characters outside of the letters a-z.
    private final String [] FULL_FUNCTIONS =
        {"sin","cos","tan","log","ln","exp","abs","sqrt","arcsin",
        "arccos","arctan","asin","acos","atan","sec","csc","cot","fact",
        "erf","studentst","binomial","sum"};
    private final String [] RESTRICTED_FUNCTIONS = {"sqrt","Sqrt"}; // Can take a f(x) as parameter

	// Types of tokens
	protected static final String number = "number";
	protected static final String variable = "variable";
	protected static final String operator = "operator";
	protected static final String unary = "unary";
	protected static final String function = "function";
	protected static final String openParen = "(";
	protected static final String closeParen = ")";
    protected static final String string = "string";

	////////////////////////////////////////

	public void parse (String f)
	{
		buildTree(tokenize(f,this.DEFAULT_MODE));
	}

	private static Token[] arrayCut (Token []a, int i, int j)
	{
		// An empty range, for example "()" or a trailing function name with no argument, is
		// reported as a format error rather than as an empty array.
		if ((j-i+1) <= 0) throw new NumberFormatException("There's a problem with the expression "+tokenListToString(a));

		Token [] r = new Token[j-i+1];
		for (int k = 0; k < (j-i+1); k++)
			r[k] = a[k+i];
		return r;
	}

	void buildTree (Token[] tokenList)
	{
		int breakPos = -1;
		int parCount = 0;
		int lastPrecedence = -1;
		// The children are cleared first because a node built by clone() inherits its parent's
		// children.
		left = null; right = null;
		if (tokenList==null || tokenList.length==0)
			throw new NumberFormatException("The formula has no symbols in it.");

		for (int i = 0; i < tokenList.length; i++)
		{
			if (tokenList[i].type==this.openParen)
				parCount++;
			else if (tokenList[i].type==this.closeParen)
				parCount--;
			else if (parCount==0 && (tokenList[i].type==operator))
			{
				int currentPrecedence = operatorPrecedence(tokenList[i]);
				// Because ">=" lets later equal operators win, "a-b-c" splits at the second "-".
				// That gives (a-b)-c, which is left-associative.
				if (currentPrecedence >= lastPrecedence)// break on right hand most of lowest precedence
				{
					breakPos = i;
					// Keeping the rightmost operator of the highest precedence number makes it the
					// root. A larger number here binds more loosely, so "+" (6) splits before "*"
					// (4), and "^" (1) binds tightest.
					lastPrecedence = currentPrecedence;
				}
			}
		}

		try {
			// parCount is the balance after the whole list has been scanned. A ")" that comes
			// before its "(" can still end at zero and not be caught here.
			if (parCount > 0) // more open than cloes parentheses
				throw new NumberFormatException("There are open parentheses \"(\" " +
				 "which do not have matching close parentheses \")\" in your " +
				 	"expression "+tokenListToString(tokenList));
			if (parCount < 0)
				throw new NumberFormatException("There are close parentheses \")\" " +
				"which do not have matching open parentheses \"(\" in your expression "
				+ tokenListToString(tokenList));

			// A leading unary sign takes the whole list only when no top-level operator binds more
			// loosely than it. Since unary is 2, "-x^2" becomes -(x^2), but "-x*y" splits at "*".
			if (tokenList[0].type == this.unary && lastPrecedence <=
					operatorPrecedence(tokenList[0]))
			 // Found no operators of lower precedence than the initial unary
			{
				// Ensure when we clone the Parser called right, again, we dont come back
			    // here and try to do the operator, since it's already been done.
				if (tokenList[0].text.equals("-"))
				{
					op = tokenList[0];
					// super.clone() gives a shallow copy, so the child shares this node's token
					// until its own buildTree replaces it.
					right = (Parser)super.clone();
					right.buildTree(arrayCut(tokenList,1,tokenList.length-1));
				}
				else // Must bind unary + to get as much as possible as inner expression
					buildTree(arrayCut(tokenList,1,tokenList.length-1));
			}
			else if (breakPos > 0) {
				left = (Parser)super.clone();
				left.buildTree(arrayCut(tokenList,0,breakPos-1));
				op = tokenList[breakPos];
				right = (Parser)super.clone();
				right.buildTree(arrayCut(tokenList,breakPos+1,tokenList.length-1));
			}

			// Not outside of any parentheses, no operators, therefore, just a name or constant
			else if (tokenList.length == 1 &&
			(tokenList[0].type==this.variable || tokenList[0].type==this.number))
			{
				op = tokenList[0];
			}
			else if ((tokenList[0].type== this.openParen && tokenList[tokenList.length-1].type==this.closeParen))
				buildTree(arrayCut(tokenList,1,tokenList.length-2));
			else if (tokenList[0].type == this.function) {
				op = tokenList[0];
				right = (Parser)super.clone();
				right.buildTree(arrayCut(tokenList,1,tokenList.length-1));
			}
			else if (tokenList[0].type == this.string) {
			    op = tokenList[0];
			    if (tokenList.length>1) {
			        right = (Parser)super.clone();
                    right.buildTree(arrayCut(tokenList,1,tokenList.length-1));
                }
			}
			else
				throw new NumberFormatException("There's a problem with the expression "+tokenListToString(tokenList));

		} catch (CloneNotSupportedException e) {throw new NumberFormatException("This should never happen!");} // guaranteed
	}

	public Object clone () throws CloneNotSupportedException
	{
		Parser p = (Parser)super.clone();
		p.left = (p.left!=null)?(Parser)p.left.clone():null;
		p.right = (p.right!=null)?(Parser)p.right.clone():null;
		return p;
	}

	public final Object eval (String [] variables, double [] values)
	{
		// A variable not found in the names becomes its own text, so evaluation falls back to a
		// symbolic String.
		if (op.type==this.variable)
		{
			if (variables!=null)
			{
				for (int i = 0; i < variables.length; i++)
					if (op.text.equals(variables[i]))
						return new Double(values[i]);
			}
			return op.text;
		}
		else {
			Object leftValue = (left==null)? null : left.eval(variables, values);
			Object rightValue = (right==null)? null : right.eval(variables, values);
			return evaluate(leftValue, op, rightValue);
		}
	}

	public final double eval (double x)
	{
		String [] variable = {"x"};
		double [] value = {x};
		Object y = eval(variable,value);
		// Any symbolic result, meaning a String from unknown variables or functions, is returned
		// as NaN.
		if (y instanceof Double)
            return ((Double)y).doubleValue();
		else
		    return Double.NaN;
	}

	Object evaluate (Object leftValue, Token op, Object rightValue)
	{
		// Only "-" reaches here, because buildTree removes unary "+" from the tree.
		if (op.type==this.unary) {
			if (rightValue instanceof Double)
				return new Double(-((Double)rightValue).doubleValue());
			else return "-("+rightValue+")";
		}
		else if (op.type==this.operator) {
			if (leftValue instanceof Double && rightValue instanceof Double) {
				double l = ((Double)leftValue).doubleValue();
				double r = ((Double)rightValue).doubleValue();
				switch (op.text.charAt(0))
				{
				    case '+':
                        return new Double (l+r);
                    case '-':
                        return new Double (l-r);
                    case '*':
                        return new Double (l*r);
                    case '/':
                        return new Double (l/r);
                    case '^':
                        return new Double (Math.pow(l,r));
                }
			}
			else { // we have a symbolic result
			    String l = leftValue.toString();
			    String r = rightValue.toString();
			    if (leftValue instanceof String)
                    l = "("+l+")";
			    if (rightValue instanceof String)
                    r = "("+r+")";
                switch (op.text.charAt(0))
                {
                    case '+':
                        return l+"+"+r;
                    case '-':
                        return l+"-"+r;
                    case '*':
                        return l+"*"+r;
                    case '/':
                        return l+"/"+r;
                    case '^':
                        return l+"^"+r;
                }
			}
		}
		else if (op.type==this.function) {
		    // A non-numeric argument leaves the call as text, for example "sin(y)".
		    if (!(rightValue instanceof Double))
                return op.text+"("+rightValue+")";

            double x = ((Double)rightValue).doubleValue();

		    try {
			    if (op.text.equals("sin") )
		    		    return new Double (Math.sin(x));
		    	else if (op.text.equals("cos"))
		    		    return new Double (Math.cos(x));
		    	else if (op.text.equals("tan"))
		    		    return new Double (Math.tan(x));
		    	else if (op.text.equals("log"))
		    		    return new Double(Math.log(x)/Math.log(10));
		    	else if (op.text.equals("ln"))
		    		    return new Double(Math.log(x));
		    	else if (op.text.equals("exp"))
		    		    return new Double(Math.exp(x));
		    	else if (op.text.equals("abs"))
		    		    return new Double (Math.abs(x));
		    	else if (op.text.equals("sqrt") || op.text.equals("Sqrt"))
		    		    return new Double (Math.sqrt(x));
		    	else if (op.text.equals("asin") || op.text.equals("arcsin"))
		    		    return new Double (Math.asin(x));
		    	else if (op.text.equals("acos") || op.text.equals("arccos"))
		    		    return new Double (Math.acos(x));
		    	else if (op.text.equals("atan") || op.text.equals("arctan"))
		    		    return new Double (Math.atan(x));
		    	else if (op.text.equals("sec"))
                        return new Double (1/Math.cos(x));
                else if (op.text.equals("csc"))
                        return new Double (1/Math.sin(x));
                else if (op.text.equals("cot"))
                        return new Double (1/Math.tan(x));
		    		    // Add new things here
		    	else throw new ArithmeticException("Unknown function: "+op.text);
		    } catch (ArithmeticException e) {
		    	if (e.getMessage().equals("Unknown function: "+op.text)) // know what to do with it
		    		throw e;
		    	else // Don't know what to do with it, fail nicely and don't evaluate
		    		return op.text+"("+rightValue+")";
		    } // try
		}
		else if (op.type==this.number)
			return new Double (op.text);
		else if (op.type==this.string)
			return rightValue==null ? op.text : op.text+rightValue;

		else if (op.type == this.variable)
			throw new IllegalArgumentException("Something's wrong. Should not have received a Token of type 'variable'.");
		else
			throw new ArithmeticException("Cannot evaluate token of type: "+op.type);
		return null;
	}

	boolean foundFunctionIn (Token thisToken, boolean useFullFunctions)
	{
		// Function names match case-insensitively, and the token text is normalised to lower case.
		String name = thisToken.text.toLowerCase();
		if (useFullFunctions) {
		    for (int i = 0; i < FULL_FUNCTIONS.length; i++)
                if (name.equals(FULL_FUNCTIONS[i])) {
                    thisToken.type = this.function;
                    thisToken.text = name;
                    return true;
                }
            return false;
		} else { // only sqrt is allowed
		    // Because name is lower-cased, only "sqrt" from RESTRICTED_FUNCTIONS can ever match.
		    for (int i = 0; i < RESTRICTED_FUNCTIONS.length; i++)
                    if (name.equals(RESTRICTED_FUNCTIONS[i])) {
                        thisToken.type = this.function;
                        thisToken.text = name;
                        return true;
                    }
            // didn't find a restricted function, so check if any of the
            // full functions, which are restricted, are included in the current string.
            for (int i = 0; i < FULL_FUNCTIONS.length; i++) {
                // A full-mode function name is rejected outright in restricted mode, so it is not
                // silently read as a variable.
                if (name.equals(FULL_FUNCTIONS[i]))
                    throw new NumberFormatException("You cannot use the function "+thisToken.text+" in restricted mode.");
            }
            return false;
		}
	}

	private static boolean isAlpha (char c)
	{
		if ((c>='a'&&c<='z') || (c>='A'&&c<='Z'))
			return true;
		else
			return false;
	}

	private static boolean isNum (char c)
	{
		if (c>='0'&&c<='9')
			return true;
		else
			return false;
	}

	boolean isOperator(char c)
	{
		if (c=='+' || c=='-' || c=='*' || c=='/' || c=='^')
			return true;
		else
			return false;
	}

	private static boolean isWhite(char c)
	{
		if (c==' ' || c=='\t' || c=='\n' || c=='\r')
			return true;
		else
			return false;
	}

	public static void main (String [] args)
	{
		Parser p = new Parser();
		p.parse(args[0]);
		System.out.println(p);
	}

	int operatorPrecedence (Token t)
	{
		if (t.type==operator)
        {
            switch (t.text.charAt(0))
            {
                case '+':
                    // "+" and "-" get different numbers, so "a-b+c" splits at "+" as (a-b)+c,
                    // while "a+b-c" splits at "+" as a+(b-c).
                    return 6;
                case '-':
                    return 5;
                case '*':
                    return 4;
                case '/':
                    return 3;
                case '^':
                    return 1;
                default:
                    throw new NumberFormatException("You seem to be using the symbol "+t+
                " as a binary operator, but it isn't one that"+
                "this system recognizes");
            }
        }
		else if (t.type==this.unary)
			return 2;
		else
			throw new NumberFormatException("The symbol "+t+" was found in the place " +
				"you should have a binary operator, but it isn't a binary operator.");
	}

	protected boolean substitutedForConstantsIn(Token thisToken)
	{   for (int i = 0; i < CONSTANTS.length; i++) {
            if (thisToken.text.equals(CONSTANTS[i][0])) {
                thisToken.text = CONSTANTS[i][1];
                thisToken.type = this.number;
                return true;
            }
        }
        return false;
	}

	public String toString()
	{
		return this.eval(null,null).toString();
	}

	private static String tokenListToString(Token []tokens)
	{
		String s = "";
		int i = 0;
		while (i<tokens.length) s+=tokens[i++].text;
		return s;
	}

	private Token[] tokenize (String inputString, int mode)
	{
		Vector tokens = new Vector();
		int pos = 0;

		// Set the restrictions on this formula
		boolean useFullFunctions = true;
		if ((mode & this.USE_RESTRICTED_FUNCTIONS) == this.USE_RESTRICTED_FUNCTIONS)
		    useFullFunctions = false;
		boolean oneCharPerVar = true;
		if ((mode & this.MULTI_CHAR_PER_VAR) == this.MULTI_CHAR_PER_VAR)
		    oneCharPerVar = false;
		// The trailing space lets the lookahead read one character past the last real one without
		// going out of bounds.
		inputString += " ";
		// c always holds the next character to process, and pos always points one beyond it.
		char c = inputString.charAt(pos++);

		stringloop: while (pos < inputString.length()) {

			// skip white space
			if ( isWhite(c) ) {
			    c = inputString.charAt(pos++);
                continue stringloop;
            }

			// Var  "x"

            if ( isAlpha(c) ) {
                StringBuffer sb = new StringBuffer();
                Token thisToken = new Token();
                tokens.addElement(thisToken);
                while (true)
                {
                    sb.append(c);
                    c = inputString.charAt(pos++);
                    thisToken.text = sb.toString();
                    // Functions are matched on every growing prefix. This means "sinx" becomes sin
                    // followed by x, and a variable spelling that begins with a function name is
                    // split.
                    if (foundFunctionIn(thisToken, useFullFunctions)) {
                        continue stringloop; // out of this loop
                    } else if (!isAlpha(c)) {
                        break;
                    }
                }
                if (substitutedForConstantsIn(thisToken))
                    continue stringloop; // out of this loop
                // Must be a variable. Only show one character.
                // Remove the rest of the characters from the stream
                thisToken.type = this.variable; // If it's not a variable, by here already returned
                // In single-character mode, pos is rewound so that only the first letter is kept.
                // The other letters are then re-read as further variables, which get implicit "*"
                // between them.
                if (oneCharPerVar) {
                    pos -= thisToken.text.length();
                    c = inputString.charAt(pos++);
                    thisToken.text = ""+thisToken.text.charAt(0);
                }
                continue;
            }

			// Number ( "163.54, "1.5^-20",
			else if ( isNum(c) || (c=='.')) {
			    // .1, .5845, 20
				StringBuffer sb = new StringBuffer();
				Token thisToken = new Token();
				tokens.addElement (thisToken);

                if (isNum(c)) {
                    while (true) {
                        sb.append(c);
                        c = inputString.charAt(pos++);
                        if (!isNum(c)) break;
                    }
                }

				if (c == '.') {
					while (true) {
						sb.append(c);
						c = inputString.charAt(pos++);
						if (!isNum(c))
							break;
					}
				}
				if (c == 'E') {
					sb.append('E');
					c = inputString.charAt(pos++);
            		// Whitespace is skipped after "E", so "1E 5" is read as 1E5.
            		while (isWhite(c) && pos < inputString.length())
            		    c = inputString.charAt(pos++);
					if (c == '-') {
						sb.append(c);
						c = inputString.charAt(pos++);
					}

					// An explicit "+" exponent sign is dropped because it does not change the
					// value.
					if (c == '+') {
						c = inputString.charAt(pos++);
					}

					if (!isNum(c))
						throw new NumberFormatException("You seem to be using the string \""+
					sb +"\" as a number, but it not in the correct format for a number");

					while (true) {
						sb.append(c);
						c = inputString.charAt(pos++);
						if (!isNum(c)) break;
					}
				}

				thisToken.text = sb.toString();
				thisToken.type = this.number;
				continue; // dont' want to fall through to below to try adding next c
			}
			else {
				Token thisToken = new Token(""+c,"");
				if (c == '(')
					thisToken.type = this.openParen;
				else if (c == ')')
					thisToken.type = this.closeParen;
				else if (isOperator(c))
					thisToken.type = this.operator;
				else if (c == '"') {
				    // have a string, grab the whole string
				    StringBuffer sb = new StringBuffer();
				    // The text is taken up to the closing quote. An unterminated string runs to
				    // the end of the input, short of the trailing space added above.
				    while (pos<inputString.length()-1 && ((c = inputString.charAt(pos))!='"'))
                        sb.append(inputString.charAt(pos++));
				    thisToken.type = this.string;
                    thisToken.text = sb.toString();
                    // Skips the closing quote, if there is one.
                    if (pos<inputString.length()-1) pos++;
				}
				else
					throw new NumberFormatException("The character "+c+ " cannot be used in a formula");
                tokens.addElement(thisToken);
				c = inputString.charAt(pos++);
			}

		}

		// Do we need to insert any *'s where we justpassed alpha or numbers?
		// This will catch any instances where the negation operator should not
		// beb applied, and instead be subtraction.  For example, "1-4",
		// should not evaluate to "1" and "-4", but rather the three tokens,
		// "1", "-", "4".  The following code will catch this situation also.

		Token m = new Token("*",operator);
		for (int i = 0; i < tokens.size(); i++) {
			Token a = i==0 ? null : (Token)tokens.elementAt(i-1);
			Token b = (Token)tokens.elementAt(i);
			// Catch the order issue: e.g. 1-4
			if ((i==0||a.type==openParen||a.type==operator||a.type==unary) &&
			(b.text.equals("+") || b.text.equals("-")) && (b.type!=string))
				b.type = unary;
			else if ( i > 0 && (a.type==this.variable || a.type==this.number || a.type==this.closeParen) &&
				(!(b.type==this.operator || b.type==this.closeParen)))
				tokens.insertElementAt(m,i++);
		}

		// check for number preceded by unary to combine that unary into the number (-#)
		Vector v = new Vector();
		for (int i = 0; i < tokens.size(); i++) {
			Token a = (Token)tokens.elementAt(i), b;
			// A unary sign directly before a number is folded into the number's text. For example,
			// unary "-" followed by "3" becomes "-3", so new Double parses it as negative. A number
			// raised to a power keeps its sign apart, so "-3^2" is -(3^2) as "-x^2" is -(x^2).
			if (a.type == unary && (i+1<tokens.size()) && ((b=(Token)tokens.elementAt(i+1)).type == number)
				&& !(i+2<tokens.size() && ((Token)tokens.elementAt(i+2)).text.equals("^")))
			{
				b.text = a.text+b.text;
				v.addElement(b); // The sign is folded into the number token
				i++;
			}
			else
				v.addElement(a);
		}
		tokens = v;

		Token[] r = new Token[tokens.size()];
		tokens.copyInto(r);
		return r;
	}
}
