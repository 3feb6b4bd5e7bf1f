package info.privonor.excel;

import java.io.Serializable;

/**
 * One sheet of a workbook as HtmlCells, with its name; error is set once a parser has refused a
 * cell.
 */
public class ExcelSheet implements Serializable {
	private static final long serialVersionUID = 1L;

	private HtmlCell[][] htmlCells;

	private String name;

	private boolean error;

	public ExcelSheet(HtmlCell[][] htmlCells, String name) {
		this.htmlCells = htmlCells;
		this.name = name;
	}

	public HtmlCell[][] getHtmlCells() {
		return htmlCells;
	}

	public void setHtmlCells(HtmlCell[][] htmlCells) {
		this.htmlCells = htmlCells;
	}

	public String getName() {
		return name;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}
}
