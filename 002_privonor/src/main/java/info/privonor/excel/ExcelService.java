/*
 * Declares operations for filling an Excel template with a grid of values and for reading workbook
 * sheets. Sheets can be read as plain text, as HtmlCell grids or as named sheets, and the sheet
 * count and a sheet's name can be queried. Templates come from a classpath path or an input
 * stream.
 */
package info.privonor.excel;

import java.io.InputStream;
import java.util.List;

/**
 * Excel处理服务
 *
 */
public interface ExcelService {
    
    /**
     * startRow is the sheet row where cells[0] is written.
     */
    InputStream generateSimpleExcel(String templatePath, Object[][] cells, int startRow);
    
    InputStream generateSimpleExcel(InputStream in, Object[][] cells, int startRow);
    
    /**
     * @param templatePath classpath下文件路径
     */
    @Deprecated
    Object[][] readSheet(String templatePath);
    
    String[][] readSheetAsText(String templatePath);
    
    String[][] readSheetAsText(InputStream is);
    
    String[][] readSheetAsText(InputStream is, int sheetNum);
    
    String readSheetName(InputStream is, int sheetNum);
    
    int getSheetCount(InputStream is);
    
    HtmlCell[][] readSheetAsHtmlCell(String templatePath);
    
    HtmlCell[][] readSheetAsHtmlCell(InputStream is);
    
    List<ExcelSheet> readSheets(InputStream is);
}
