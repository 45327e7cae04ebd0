package applets.grapher;

class DoublePoint
{
	double x; // position of a label, in the graph's own units
	double y;
	
	DoublePoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
