/*
 * Holds six BigDecimal amounts, one for each bracket numbered 7 to 12, with plain getters and
 * setters. divide returns a new Level in which each amount is divided by the same integer and
 * rounded half up to two decimals. The tax calculator uses this to scale yearly bracket bounds to
 * a month or a quarter, and it multiplies two Levels bracket by bracket.
 */
package info.privonor.dsf;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 按第7至12档分别保存的数值
 *
 */
public class Level {
    private BigDecimal level7;
    private BigDecimal level8;
    private BigDecimal level9;
    private BigDecimal level10;
    private BigDecimal level11;
    private BigDecimal level12;
    
    /**
     * Leaves all six amounts null, so calling divide on such an instance throws a
     * NullPointerException.
     */
    public Level() {         
    }
    
    public Level(BigDecimal level7,
                  BigDecimal level8,
                  BigDecimal level9,
                  BigDecimal level10,
                  BigDecimal level11,
                  BigDecimal level12) {
        super();
        this.level7 = level7;
        this.level8 = level8;
        this.level9 = level9;
        this.level10 = level10;
        this.level11 = level11;
        this.level12 = level12;
    }
    public BigDecimal getLevel7() {
        return level7;
    }
    public void setLevel7(BigDecimal level7) {
        this.level7 = level7;
    }
    public BigDecimal getLevel8() {
        return level8;
    }
    public void setLevel8(BigDecimal level8) {
        this.level8 = level8;
    }
    public BigDecimal getLevel9() {
        return level9;
    }
    public void setLevel9(BigDecimal level9) {
        this.level9 = level9;
    }
    public BigDecimal getLevel10() {
        return level10;
    }
    public void setLevel10(BigDecimal level10) {
        this.level10 = level10;
    }
    public BigDecimal getLevel11() {
        return level11;
    }
    public void setLevel11(BigDecimal level11) {
        this.level11 = level11;
    }
    public BigDecimal getLevel12() {
        return level12;
    }
    public void setLevel12(BigDecimal level12) {
        this.level12 = level12;
    }

    /**
     * Builds a new instance and leaves this one unchanged, which lets the shared constant bounds
     * be scaled safely on every call.
     */
    public Level divide(Integer divisor) {
        return new Level(divide(level7, divisor),
                         divide(level8, divisor),
                         divide(level9, divisor),
                         divide(level10, divisor),
                         divide(level11, divisor),
                         divide(level12, divisor));
    }
    
    private BigDecimal divide(BigDecimal number, Integer divisor) {
        // Example: 144000.00 / 12 = 12000.00, and 164000.00 / 12 = 13666.666… rounds to 13666.67.
        // A divisor of zero throws ArithmeticException.
        return number.divide(new BigDecimal(divisor.intValue()), 2, RoundingMode.HALF_UP);
    }
}
