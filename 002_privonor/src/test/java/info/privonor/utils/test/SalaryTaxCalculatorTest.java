/*
 * Checks SalaryTaxCalculator's 2015 monthly tax for incomes from 10000 to 50000.
 */
package info.privonor.utils.test;

import info.privonor.dsf.SalaryTaxCalculator;

import java.math.BigDecimal;

import junit.framework.TestCase;

public class SalaryTaxCalculatorTest extends TestCase {

	public void test1() throws Exception {
		assertEquals(new BigDecimal("0"), tax("10000"));
		assertEquals(new BigDecimal("0"), tax("15000"));
		// Incomes up to 16000 give zero tax; 16500 is the first tested amount with a positive
		// result.
		assertEquals(new BigDecimal("0"), tax("16000"));
		assertEquals(new BigDecimal("19"), tax("16500"));
		assertEquals(new BigDecimal("37"), tax("17000"));
		assertEquals(new BigDecimal("157"), tax("20000"));
		assertEquals(new BigDecimal("654"), tax("30000"));
		assertEquals(new BigDecimal("1211"), tax("40000"));
		assertEquals(new BigDecimal("1804"), tax("50000"));
	}
	
	/**
	 * Fixes the year at 2015 and builds the amount from a string.
	 */
	private BigDecimal tax(String amount) {
		return SalaryTaxCalculator.calculateMonthlyTax(new BigDecimal(amount), 2015);
	}
	
}
