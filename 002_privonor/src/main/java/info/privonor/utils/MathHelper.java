/*
 * Null-tolerant BigDecimal arithmetic for money-style amounts, with most results rounded to two
 * decimal places. It also has plain sums over Double and Integer values that count null as zero.
 */
package info.privonor.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 提供一些常用的运算. 比如正确的进行小数运算.
 * 
 */
public class MathHelper {
	
	/**
	 * 连乘, 只要任意一个值为null或0, 则返回值也为0.
	 * 
	 * @param numbers
	 * @return
	 */
	public static BigDecimal product(BigDecimal... numbers) {
		// Any null ends the loop and returns a scale-0 zero. Otherwise the product is rounded half
		// up, so 1.005 times 1 gives 1.01, and an empty argument list gives 1.00.
		BigDecimal result = new BigDecimal(1);
		for (BigDecimal number : numbers) {
			if (null == number) {
				return new BigDecimal(0);
			}
			result = result.multiply(number);
		}
		return result.setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * 求和, 忽略null值.
	 * 
	 * @param numbers
	 * @return
	 */
	public static BigDecimal sum(BigDecimal... numbers) {
		BigDecimal total = new BigDecimal(0);
		for (BigDecimal number : numbers) {
			if (null != number) {
				total = total.add(number);
			}
		}
		return total.setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * 减法运算. 可接受null值.
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	public static BigDecimal subtract(BigDecimal a, BigDecimal b) {
		// A null a counts as zero, so subtract(null, 5) gives -5.00.
		BigDecimal result = new BigDecimal(0).setScale(2);
		if (null != a) {
			result = result.add(a);
		}
		if (null != b) {
			result = result.subtract(b);
		}
		return result.setScale(2, RoundingMode.HALF_UP);
	}
	
	/**
	 * 乘法运算.
	 * @param time
	 * @param bigDecimal
	 * @return
	 */
	public static BigDecimal multiply(Integer time, BigDecimal bigDecimal) {
		if (bigDecimal == null) {
			return new BigDecimal(0);
		} else {
			// No scale is set here, so the result keeps bigDecimal's scale, and a null time
			// multiplies by zero.
			return new BigDecimal(null == time ? 0 : time).multiply(bigDecimal);
		}
	}
	
	/**
	 * 利率计算. rate或number为null时返回0.
	 * 
	 * @param rate
	 * @param number
	 * @return
	 */
	public static BigDecimal rate(BigDecimal rate, BigDecimal number) {
		if (null == rate || null == number) {
			return new BigDecimal(0);
		} else {
			// CEILING rounds toward positive infinity: 100.10 at 0.035 is 3.50350, which becomes
			// 3.51.
			return number.multiply(rate).setScale(2, RoundingMode.CEILING);
		}
	}

	/**
	 * 将价格向上取整至十元.
	 * @param number
	 * @return
	 */
	public static BigDecimal cutToTen(BigDecimal number) {
		// For example, 123.4 becomes 12.34, is lifted to 13, and then gives 130. A value that is
		// already a multiple of ten is unchanged.
		BigDecimal result = number.divide(new BigDecimal(10)).setScale(0, RoundingMode.CEILING).multiply(new BigDecimal(10));
		return result;
	}

	public static double sum(Double... numbers) {
        double total = 0d;
        for (Double number : numbers) {
            total += null == number ? 0 : number;
        }
        return total;
	}

	public static int sum(Integer... numbers) {
        int total = 0;
        for (Integer number : numbers) {
            total += null == number ? 0 : number;
        }
        return total;
	}

}
