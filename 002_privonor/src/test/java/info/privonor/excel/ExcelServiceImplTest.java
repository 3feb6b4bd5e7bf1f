/*
 * Writes a one-sheet workbook in memory with JExcelApi, reads it back through ExcelServiceImpl and
 * checks the name, trimmed text, merged-cell spans and HTML escaping.
 */
package info.privonor.excel;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Test;

public class ExcelServiceImplTest {

	@Test
	public void readsSheetsWithMergedCells() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(os);
		WritableSheet sheet = book.createSheet("roster", 0);
		sheet.addCell(new Label(0, 0, " 2026\u00A0"));
		// Columns 0 to 1 and rows 0 to 1 merge: the top-left cell gets rowspan and colspan 2, and
		// the other three are marked remove and render empty.
		sheet.mergeCells(0, 0, 1, 1);
		sheet.addCell(new Label(2, 0, "a<b"));
		sheet.addCell(new Label(2, 1, "x"));
		book.write();
		book.close();

		List<ExcelSheet> sheets = new ExcelServiceImpl().readSheets(new ByteArrayInputStream(os.toByteArray()));
		assertEquals(1, sheets.size());
		assertEquals("roster", sheets.get(0).getName());
		// Indexed by row, then column, while Label takes the column first.
		HtmlCell[][] cells = sheets.get(0).getHtmlCells();
		assertEquals("2026", cells[0][0].getText());
		assertEquals("<td rowspan=\"2\" colspan=\"2\">2026</td>", cells[0][0].toHtml());
		assertEquals("remove", cells[1][1].getStyle());
		assertEquals("", cells[0][1].toHtml());
		assertEquals("", cells[1][0].toHtml());
		assertEquals("<td>a&lt;b</td>", cells[0][2].toHtml());

		// Quotes in the tooltip are escaped, so the title attribute stays whole.
		cells[1][2].setStyle("error");
		cells[1][2].setTooltip("\"x\" is wrong");
		assertEquals("<td class=\"error\" title=\"&quot;x&quot; is wrong\">x</td>", cells[1][2].toHtml());
	}
}
