package utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The where clause of a simple select, with its integers written as decimals for drilling. */
public class SimpleSelectParserTest
{
	@Test
	void integersGetAFractionButASignAloneStaysAnOperator() throws Exception
	{
		SimpleSelectParser parser = new SimpleSelectParser();
		parser.parse("select * from t where (a=-5) and b = c - 1");
		assertEquals("(a=-5.0) and b = c - 1.0", parser.getWhereForDrill());
	}
}
