/*
 * Checks that rate followed by cutToTen gives the expected whole-number BigDecimal for two inputs.
 */
package info.privonor.utils.test;

import info.privonor.utils.MathHelper;

import java.math.BigDecimal;

import junit.framework.TestCase;

public class MathHelperTest extends TestCase {
	
	public void testRate() throws Exception {
		BigDecimal result = MathHelper.cutToTen(MathHelper.rate(new BigDecimal(10), new BigDecimal(11.55)));
		
		// BigDecimal equals also compares scale, so the result must have scale zero.
		assertEquals(result, new BigDecimal(120));
 	}
	
	public void testRate2() throws Exception {
		BigDecimal result = MathHelper.cutToTen(MathHelper.rate(new BigDecimal(1), new BigDecimal(11.3)));
		
		assertEquals(result, new BigDecimal(20));
	} 
}
