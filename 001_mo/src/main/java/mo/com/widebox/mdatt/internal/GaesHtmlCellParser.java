/*
 * Static helpers that turn an HtmlCell's text into typed values for an import. On a bad value they
 * set the cell's style to "error" and a tooltip, then return so the caller can keep going and show
 * the marked cells later. Optional parsers return null on blank text without marking anything.
 * Required ones mark blank text as an error. Since null can mean blank or invalid, callers must
 * check the cell's style to find errors.
 */
package mo.com.widebox.mdatt.internal;

import info.privonor.excel.HtmlCell;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GaesHtmlCellParser {

	/**
	 * Codes are uppercased before the lookup, so rosterTypeCodes must hold uppercase codes. An
	 * unknown code is still returned, but its cell is marked.
	 */
	public static String parseRosterType(HtmlCell cell, List<String> rosterTypeCodes){
		String typeCode = GaesHtmlCellParser.parseString(cell);
		if (StringUtils.isBlank(typeCode)){
			return null;
		}
		typeCode = StringHelper.toUpperCase(typeCode);
		if(!rosterTypeCodes.contains(typeCode)){
			cell.setStyle("error");
			cell.setTooltip(new StringBuilder("Format error:'").append(typeCode).append("' is not exist").toString());
		}
		return typeCode;
	}
	
	public static String parseString(HtmlCell cell){
		return StringHelper.trim(cell.getText());
	}
	
	/**
	 * Whitespace-only text counts as blank. Valid text comes back trimmed.
	 */
	public static String parseRequiredString(HtmlCell cell){
		String text = cell.getText();
		if(StringUtils.isBlank(cell.getText())){
			cell.setStyle("error");
			cell.setTooltip("Can not be empty.");
			return null;
		}
		return text.trim();
	}
	/**
	 * The text is not trimmed, so " 12" fails Integer.parseInt and the cell is marked.
	 */
	public static Integer parseInt(HtmlCell cell){
		if(StringUtils.isBlank(cell.getText())){
			return null;
		}
		try {
			return Integer.parseInt(cell.getText());
		} catch (Throwable t) {
			cell.setStyle("error");
			cell.setTooltip("Format error:You must provide an integer value");
		}
		return null;
	}
	
	public static Integer parseRequiredInt(HtmlCell cell){
		String text = cell.getText();
		if(StringUtils.isBlank(text)){
			cell.setStyle("error");
			cell.setTooltip("Can not be empty");
			return null;
		}		
		try {
			return Integer.parseInt(text);
		} catch (Throwable t) {
			cell.setStyle("error");
			cell.setTooltip("Format error:You must provide an integer value");
		}
		return null;
	}
	
	/**
	 * Values beyond the long range throw NumberFormatException and are marked like any other
	 * format error.
	 */
	public static Long parseLong(HtmlCell cell){
		if(StringUtils.isBlank(cell.getText())){
			return null;
		}
		try {
			return Long.parseLong(cell.getText());
		} catch (Throwable t) {
			cell.setStyle("error");
			cell.setTooltip("Format error:You must provide an integer value");
		}
		return null;
	}
	
	public static Long parseRequiredLong(HtmlCell cell){
		String text = cell.getText();
		if(StringUtils.isBlank(text)){
			cell.setStyle("error");
			cell.setTooltip("Can not be empty.");
			return null;
		}
		try {
			return Long.parseLong(text);
		} catch (Throwable t) {
			cell.setStyle("error");
			cell.setTooltip("Format error:You must provide an integer value");
		}
		return null;
	}
	
	/**
	 * Double.parseDouble ignores surrounding whitespace, so " 1.5" parses as 1.5.
	 */
	public static Double parseDouble(HtmlCell cell){
		if(StringUtils.isBlank(cell.getText())){
			return null;
		}
		try {
			return Double.parseDouble(cell.getText());
		} catch (Throwable t) {
			cell.setStyle("error");
			cell.setTooltip("Format error:You must provide an numeral value");
		}
		return null;
	}
	
	public static Date parseDate(HtmlCell cell, String pattern){
		if(StringUtils.isBlank(cell.getText())){
			return null;
		}
		try {
			// A new SimpleDateFormat is made on each call because the class is not thread-safe. It
			// is lenient, so "32/01/2020" with dd/MM/yyyy becomes 1 Feb 2020.
			return new SimpleDateFormat(pattern).parse(cell.getText());
		} catch (Throwable t) {
			cell.setStyle("error");
			cell.setTooltip("Format error:Date must be in DD/MM/YY format.");
		}
		return null;
	}

	public static Integer parseYear(HtmlCell cell){
		String text = cell.getText();
		if(StringUtils.isBlank(text)){
			cell.setStyle("error");
			cell.setTooltip("Can not be empty.");
			return null;
		}
		try {
			// Only the first four characters are read: "2024-05" gives 2024. Text shorter than
			// four characters, such as "24", throws and is marked.
			return Integer.parseInt(text.substring(0,4));
		} catch (Throwable t) {
			cell.setStyle("error");
			cell.setTooltip("Format error:Year must be in YYYY format.");
		}
		return null;
	}
	

	public static Integer parseMonth(HtmlCell cell){
		String text = cell.getText();
		if(StringUtils.isBlank(text)){
			cell.setStyle("error");
			cell.setTooltip("Can not be empty.");
			return null;
		}
		try {
			int m=Integer.parseInt(text);
			// An out-of-range month such as 13 is still returned, with its cell marked. Only text
			// that is not a number returns null.
			if(m<1||m>12){
				cell.setStyle("error");
				cell.setTooltip("Format error:Month must be in 1~12.");
			}
			return m;
		} catch (Throwable t) {
			cell.setStyle("error");
			cell.setTooltip("Format error:Month must be in 1~12.");
		}
		return null;
	}	
	
}
