package applets.grapher;

/**
 * Single-valued real function that the graph window samples once per pixel column.
 */
public interface Function {
	
	/** Evaluate the function at the indicated domain value.
	*/
	double eval(double x);
}
