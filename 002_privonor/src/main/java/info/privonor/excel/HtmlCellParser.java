/*
 * Turns the text of an HtmlCell into typed values for import checks. Blank text gives null from
 * the numeric and date parsers without marking the cell. Text that fails to parse or breaks a rule
 * also gives null, and it also sets the cell's style to "error" with a tooltip naming the problem.
 * One pass therefore yields both the values and per-cell feedback for display.
 */
package info.privonor.excel;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class HtmlCellParser {

    public static Boolean parseBoolean(HtmlCell cell) {
        String text = cell.getText();
        // Only the exact text "1" is true; "true", " 1", blank or null text all give false without
        // marking an error.
        return "1".equals(text) ? Boolean.TRUE : Boolean.FALSE;
    }
    
    public static String parseString(HtmlCell cell) {
        // Returns the text as it is, untrimmed and possibly null.
        return cell.getText();
    }

    public static String parseRequiredString(HtmlCell cell) {
        String text = cell.getText();
        // isBlank covers null, empty and whitespace-only text; unlike parseString, a valid value
        // comes back trimmed.
        if (StringUtils.isBlank(cell.getText())) {
            cell.setStyle("error");
            cell.setTooltip("不能為空");
            return null;
        } else {
            return text.trim();
        }
    }

    public static Integer parseInt(HtmlCell cell) {
        if (StringUtils.isBlank(cell.getText())) {
            return null;
        } else {
            try {
                // The text is not trimmed, so " 12" fails here, as does a value beyond the int
                // range such as "3000000000", and both are flagged as errors.
                return Integer.parseInt(cell.getText());
            } catch (Throwable e) {
                cell.setStyle("error");
                cell.setTooltip("格式錯誤：要求為整數");
                return null;
            }
        }
    }

    public static Long parseLong(HtmlCell cell) {
        if (StringUtils.isBlank(cell.getText())) {
            return null;
        } else {
            try {
                // Decimal text such as "1.0" or surrounding spaces fail to parse and mark the cell
                // as an error.
                return Long.parseLong(cell.getText());
            } catch (Throwable e) {
                cell.setStyle("error");
                cell.setTooltip("格式錯誤：要求為長整數");
                return null;
            }
        }
    }

    /**
     * Accepts 0 to 100 inclusive. BigDecimal.valueOf(double) uses the shortest decimal form, so
     * "0.1" yields 0.1.
     */
    public static BigDecimal parseMark(HtmlCell cell) {
        if (StringUtils.isBlank(cell.getText())) {
            return null;
        } else {
            try {
                // "NaN" passes both range checks, then fails in BigDecimal.valueOf and is reported as
                // a format error.
                double mark = Double.parseDouble(cell.getText());
                // The bounds are inclusive: exactly 0 and 100 pass, while 100.5 gets the
                // upper-bound tooltip. Double.parseDouble ignores surrounding whitespace, so " 85
                // " is accepted.
                if (mark < 0) {
                    cell.setStyle("error");
                    cell.setTooltip("分數錯誤：不能小於0");
                    return null;   
                }
                if (mark > 100) {
                    cell.setStyle("error");
                    cell.setTooltip("分數錯誤：不能大於100");
                    return null;   
                }
                return BigDecimal.valueOf(mark);
            } catch (Throwable e) {
                cell.setStyle("error");
                cell.setTooltip("格式錯誤：要求為數值");
                return null;
            }
        }
    }
    
    public static Double parseDouble(HtmlCell cell) {
        if (StringUtils.isBlank(cell.getText())) {
            return null;
        } else {
            try {
                // Any form Double accepts comes back without error, including surrounding
                // whitespace, "NaN" and "Infinity".
                return Double.parseDouble(cell.getText());
            } catch (Throwable e) {
                cell.setStyle("error");
                cell.setTooltip("格式錯誤：要求為數值");
                return null;
            }
        }
    }
    
    /**
     * pattern is a SimpleDateFormat pattern; if it is invalid, the constructor's exception is
     * caught below and reported as a date format error on the cell.
     */
    public static Date parseDate(HtmlCell cell, String pattern) {
        if (StringUtils.isBlank(cell.getText())) {
            return null;
        } else {
            try {
                // A new formatter is made per call because SimpleDateFormat is not thread-safe. It
                // is not lenient, so "2020-13-01" is rejected, but it ignores trailing text.
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                return format.parse(cell.getText());
            } catch (Throwable e) {
                cell.setStyle("error");
                cell.setTooltip("格式錯誤：要求為日期，格式為YYYY-MM-DD");
                return null;
            }
        }
    }
}
