/*
 * Renders a two-dimensional array of cells as an HTML table. beginRender writes the opening table
 * tag and then every row, with each cell supplying its own markup through toHtml. afterRender
 * writes the closing tag.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.excel.HtmlCell;

import org.apache.tapestry5.MarkupWriter;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;

public class SheetDisplay {

	@Parameter(required = true, defaultPrefix = "prop")
	private HtmlCell[][] cells;

	@Parameter(defaultPrefix = "literal")
	private String cssClass;

	@BeginRender
	public void beginRender(MarkupWriter writer) {
		writer.writeRaw("<table\tclass=\"" + cssClass + "\">");
		for (int i = 0; i < cells.length; i++) {
			renderRow(writer, cells[i]);
		}
	}

	private void renderRow(MarkupWriter writer, HtmlCell[] cellRow) {
		writer.writeRaw("<tr>");
		// Cells are written in array order, and rows may differ in length because each row's own
		// length bounds this loop.
		for (int i = 0; i < cellRow.length; i++) {
			writer.writeRaw(cellRow[i].toHtml());
		}
		writer.writeRaw("</tr>");
	}

	@AfterRender
	public void afterRender(MarkupWriter writer) {
		writer.writeRaw("</table>");
	}

}
