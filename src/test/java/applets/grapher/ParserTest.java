package applets.grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ParserTest {

	private static Parser parse(String formula) {
		Parser p = new Parser();
		p.parse(formula);
		return p;
	}

	private static void assertValue(double expected, String formula, double x) {
		assertEquals(formula, expected, parse(formula).eval(x), 1e-12);
	}

	private static void assertFails(String formula, String problem) {
		try {
			parse(formula).toString();
			fail(formula);
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(problem));
		}
	}

	@Test
	public void valuesFollowPrecedenceAndLeftAssociation() {
		assertEquals("14.0", parse("2*(3+4)").toString());
		assertValue(-4, "1-2-3", 0);
		assertValue(14, "2+3*4", 0);
		assertValue(1, "8/4/2", 0);
		assertValue(0, "1-2+1", 0);
		assertValue(8, "2^3", 0);
		assertValue(-4, "-x^2", 2);
		assertValue(-9, "-3^2", 0);
		assertValue(6, "3x", 2);
		assertValue(6, "2(x+1)", 2);
		assertValue(Math.PI + Math.E, "pi+e", 0);
		assertValue(3, "sqrt(16)-log(100)+abs(-1)+sin(0)", 0);
	}

	@Test
	public void unknownVariablesAndStringsGiveText() {
		assertEquals("(y)+1.0", parse("y+1").toString());
		assertEquals("abc", parse("\"abc").toString());
		assertEquals(Double.NaN, parse("y+x").eval(1), 0);
	}

	@Test
	public void malformedFormulasNameTheProblem() {
		assertFails("(2+3", "open parentheses");
		assertFails("2+3)", "close parentheses");
		assertFails("2#3", "The character # cannot be used");
		assertFails("", "no symbols");
		assertFails("fact(3)", "Unknown function: fact");
	}
}
