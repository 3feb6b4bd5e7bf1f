/*
 * Computes a progressive tax on a salary for a month, a quarter or a year. calculate first takes
 * 75% of the salary and divides the yearly bracket bounds by the number of periods. It then splits
 * the taxable amount into the share that falls inside each of six brackets and multiplies each
 * share by its rate. The products are summed, a 30% discount is taken off, and the result is
 * rounded up to a whole unit.
 */
package info.privonor.dsf;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 税款计算服务
 * 
 *
 */
public class SalaryTaxCalculator {
    
    /**
     * Lower bound of each bracket per year. The part of the taxable amount between one bound and
     * the next is taxed at that bracket's rate, and the last bracket has no upper bound.
     */
    public static final Level ANNUAL_TAX_LEVEL = new Level(
            new BigDecimal("144000.00"), 
            new BigDecimal("164000.00"),
            new BigDecimal("184000.00"), 
            new BigDecimal("224000.00"),
            new BigDecimal("304000.00"), 
            new BigDecimal("424000.00"));
    
    /**
     * Rate for each bracket, matched position by position with the bounds above.
     */
    public static final Level RATE_LEVEL = new Level(
            new BigDecimal("0.07"), 
            new BigDecimal("0.08"),
            new BigDecimal("0.09"), 
            new BigDecimal("0.10"),
            new BigDecimal("0.11"), 
            new BigDecimal("0.12"));
    
    public static final BigDecimal DISCOUNT_RATE = new BigDecimal("0.30");
    
    /**
     * 按月计算税款，年度档次除以12
     * 
     * @param taxedSalary 待纳税工资
     * @return 需缴税款
     */
    public static BigDecimal calculateMonthlyTax(BigDecimal taxedSalary, Integer year) {
        return calculate(taxedSalary, year, 12);
    }
    
    /**
     * 按季计算税款，年度档次除以4
     * 
     * @param taxedSalary 待纳税工资
     * @return 需缴税款
     */
    public static BigDecimal calculateQuarterlyTax(BigDecimal taxedSalary, Integer year) {
        return calculate(taxedSalary, year, 4);
    }
    
    public static BigDecimal calculateAnnualTax(BigDecimal taxedSalary, Integer year) {
        return calculate(taxedSalary, year, 1);
    }
    
    private static BigDecimal calculate(BigDecimal salary, Integer year, Integer divisor) {
        // Only three quarters of the input is taxed, truncated to cents; for example, a monthly
        // salary of 20000 gives 15000.00.
        BigDecimal taxedSalary = salary.multiply(new BigDecimal("0.75")).setScale(2, RoundingMode.FLOOR);
        Level taxLevel = getAnnualTaxLevel().divide(divisor);
        // Each bracket takes the amount above its lower bound, capped at the bracket width, and
        // zero if below. Monthly example with 15000.00: the bounds are 12000.00, 13666.67 and
        // 15333.33, so bracket 7 gets min(3000.00, 1666.67) = 1666.67, bracket 8 gets min(1333.33,
        // 1666.66) = 1333.33, and bracket 9 gets 0.
        BigDecimal level7 = calculateLeveledSalary(subtract(taxedSalary,taxLevel.getLevel7()),subtract(taxLevel.getLevel8(),taxLevel.getLevel7()));
        BigDecimal level8 = calculateLeveledSalary(subtract(taxedSalary,taxLevel.getLevel8()),subtract(taxLevel.getLevel9(),taxLevel.getLevel8()));
        BigDecimal level9 = calculateLeveledSalary(subtract(taxedSalary,taxLevel.getLevel9()),subtract(taxLevel.getLevel10(),taxLevel.getLevel9()));
        BigDecimal level10 = calculateLeveledSalary(subtract(taxedSalary,taxLevel.getLevel10()),subtract(taxLevel.getLevel11(),taxLevel.getLevel10()));
        BigDecimal level11 = calculateLeveledSalary(subtract(taxedSalary,taxLevel.getLevel11()),subtract(taxLevel.getLevel12(),taxLevel.getLevel11()));
        // The top bracket has no width cap, so only the negative case needs clamping.
        BigDecimal level12 = subtract(taxedSalary,taxLevel.getLevel12());
        if (level12.compareTo(BigDecimal.ZERO)<0) {
            level12 = BigDecimal.ZERO;
        }
        Level salaryLevel = new Level(level7, level8, level9, level10, level11, level12);
        Level rateLevel = getRateLevel();
        // Continuing the example: 1666.67 × 0.07 = 116.6669 truncates to 116.66, and 1333.33 ×
        // 0.08 = 106.6664 truncates to 106.66, so the tax is 223.32.
        BigDecimal tax = multiply(salaryLevel,rateLevel);
        // 223.32 × 0.30 = 66.996 truncates to 66.99; then 223.32 − 66.99 = 156.33, which the
        // ceiling rounding turns into 157.
        BigDecimal discount = tax.multiply(getDiscountRate()).setScale(2, RoundingMode.FLOOR);
        return tax.subtract(discount).setScale(0, RoundingMode.CEILING);
    }
    
    private static BigDecimal calculateLeveledSalary(
            BigDecimal original, BigDecimal upperBound) {
        // A negative difference means the taxable amount lies below this bracket; otherwise the
        // share cannot exceed the bracket's width.
        return original.compareTo(BigDecimal.ZERO)<0 ? BigDecimal.ZERO : min(original,upperBound);
    }
    
    // 相减后保留两位小数
    private static BigDecimal subtract(BigDecimal a, BigDecimal b) {
        return a.subtract(b).setScale(2, RoundingMode.HALF_UP);
    }
    
    private static BigDecimal max(BigDecimal a, BigDecimal b) {
        return a.compareTo(b)>0?a:b;
    }
    
    private static BigDecimal min(BigDecimal a, BigDecimal b) {
        return a.compareTo(b)>0?b:a;
    }
    
    /**
     * Each product is truncated to cents before the sum, so the total can be a few cents below the
     * exact sum of the products.
     */
    private static BigDecimal multiply(Level a, Level b) {
        BigDecimal num7 = a.getLevel7().multiply(b.getLevel7()).setScale(2, RoundingMode.FLOOR);
        BigDecimal num8 = a.getLevel8().multiply(b.getLevel8()).setScale(2, RoundingMode.FLOOR);
        BigDecimal num9 = a.getLevel9().multiply(b.getLevel9()).setScale(2, RoundingMode.FLOOR);
        BigDecimal num10 = a.getLevel10().multiply(b.getLevel10()).setScale(2, RoundingMode.FLOOR);
        BigDecimal num11 = a.getLevel11().multiply(b.getLevel11()).setScale(2, RoundingMode.FLOOR);
        BigDecimal num12 = a.getLevel12().multiply(b.getLevel12()).setScale(2, RoundingMode.FLOOR);
        return num7.add(num8).add(num9).add(num10).add(num11).add(num12).setScale(2, RoundingMode.FLOOR);
    }
    
    private static Level getAnnualTaxLevel() {
        return ANNUAL_TAX_LEVEL;
    }
    
    private static Level getRateLevel() {
        return RATE_LEVEL;
    }
    
    private static BigDecimal getDiscountRate() {
        return DISCOUNT_RATE;
    }
}
