/*
 * Implements ExcelService with the JExcelAPI (jxl) library. Writing copies a template workbook
 * into memory, places each non-null value of a 2D array on the first sheet shifted down by
 * startRow, and returns the bytes as a stream. Reading opens the workbook with Cp1252 encoding and
 * turns a sheet into either raw cell contents or trimmed HtmlCell objects. For merged regions, the
 * top-left cell gets rowspan and colspan and every other covered cell is marked with the "remove"
 * style.
 */
package info.privonor.excel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.Cell;
import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.apache.log4j.Logger;

/**
 * Excel处理服务实现类
 *
 */
public class ExcelServiceImpl implements ExcelService {

    private static final Logger logger = Logger.getLogger(ExcelServiceImpl.class);
    /**
     * These formats are shared by all instances and calls, and the static block below left-aligns
     * each of them.
     */
    private static final WritableCellFormat textFormat = new WritableCellFormat();
    private static final WritableCellFormat integerFormat = new WritableCellFormat(
            NumberFormats.INTEGER);
    private static final WritableCellFormat dateFormat = new WritableCellFormat(
            new DateFormat("yyyy.MM.dd"));

    static {
        try {
            textFormat.setAlignment(Alignment.LEFT);
            integerFormat.setAlignment(Alignment.LEFT);
            dateFormat.setAlignment(Alignment.LEFT);
        } catch (WriteException e) {
            // An alignment failure stops class initialization, so the class cannot be used at all.
            throw new RuntimeException(e);
        }
    }

    // cells内无值的格子对应位置的excel中也不会填充
    public InputStream generateSimpleExcel(InputStream in, Object[][] cells, int startRow) {
        try {
            Workbook original = Workbook.getWorkbook(in);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The copy is written to an in-memory buffer, so the template source is only read and
            // never modified.
            WritableWorkbook book = Workbook.createWorkbook(os, original);
            WritableSheet sheet = book.getSheet(0);
            for (int i = 0; i < cells.length; i++) {
                for (int j = 0; j < cells[i].length; j++) {
                    Object cellData = cells[i][j];
                    if (null != cellData) {
                        // The row is shifted by startRow while the column equals the array index:
                        // cells[0][2] with startRow 3 lands in row 3, column 2 (zero-based). Null
                        // entries are skipped, so the template's own content stays in those cells.
                        sheet.addCell(this.createCell(cellData, (i + startRow), j));
                    }
                }
            }
            // The buffer holds the workbook bytes only after write, so write must come before
            // toByteArray; close follows to release the writable copy.
            book.write();
            book.close();
            original.close();
            return new ByteArrayInputStream(os.toByteArray());
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
    
    // cells内无值的格子对应位置的excel中也不会填充
    public InputStream generateSimpleExcel(String templatePath, Object[][] cells, int startRow) {
        // The path is resolved against the class loader's classpath, not the file system.
        InputStream in = getClass().getClassLoader().getResourceAsStream(templatePath);
        return generateSimpleExcel(in, cells, startRow);
    }

    /**
     * Chooses the jxl cell type from the Java type of the value. Strings and any other object,
     * through toString, become left-aligned labels, Numbers become numeric cells and Dates become
     * date cells shown as yyyy.MM.dd. jxl constructors take the column before the row.
     */
    private WritableCell createCell(Object cellData, int row, int col) throws WriteException {
        if (cellData instanceof String) {
            String str = (String) cellData; 
            return new Label(col, row, str, textFormat);
        } else if (cellData instanceof Number) {
            Number num = (Number) cellData;
            // The full double is stored and the integer format only affects display, so a
            // fractional part stays in the cell but is hidden.
            return new jxl.write.Number(col, row, num.doubleValue(), integerFormat);
        } else if (cellData instanceof Date) {
            Date date = (Date) cellData;
            return new DateTime(col, row, date, dateFormat);
        } else if (cellData instanceof Enum<?>) {
            return new Label(col, row, cellData.toString(), textFormat);
        } else {
            return new Label(col, row, cellData.toString(), textFormat);
        }
    }

    public Object[][] readSheet(String templatePath) {
        return null;
    }

    public HtmlCell[][] readSheetAsHtmlCell(String templatePath) {
        return readSheetAsHtmlCell(getClass().getClassLoader().getResourceAsStream(templatePath));
    }
    
    /**
     * Only the first sheet, index 0, is read.
     */
    public HtmlCell[][] readSheetAsHtmlCell(InputStream is) {
        try {
            WorkbookSettings workbookSettings = new WorkbookSettings();
            // All the read methods use this same Cp1252 setting, so text is decoded the same way
            // on every path.
            workbookSettings.setEncoding("Cp1252");
            Workbook workbook = Workbook.getWorkbook(is, workbookSettings);
            Sheet sheet = workbook.getSheet(0);
            HtmlCell[][] value = reasSheet(sheet);
            workbook.close();
            return value;
        }
        catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a rows × columns grid in which every row has the full column count, so processRange
     * can reach any cell inside a merged range.
     */
    private HtmlCell[][] reasSheet(Sheet sheet) {
        int rows = sheet.getRows();
        int columns = sheet.getColumns();
        logger.info(new StringBuilder(
                "readSheetAsHtmlCell(InputStream) - (rows, columns)=(").append(
                rows).append(", ").append(columns).append(")").toString());
        HtmlCell[][] value = new HtmlCell[rows][];
        for (int i = 0; i < rows; i++) {
            value[i] = readHtmlRow(sheet, i, columns);
        }
        // Merges are applied after every cell exists, because processRange writes to cells other
        // than the top-left one.
        processMergedCells(sheet, value);
        return value;
    }
    
    public List<ExcelSheet> readSheets(InputStream is) {
        try {
            WorkbookSettings workbookSettings = new WorkbookSettings();
            workbookSettings.setEncoding("Cp1252");
            Workbook workbook = Workbook.getWorkbook(is, workbookSettings);
            Sheet[] sheets = workbook.getSheets();
            List<ExcelSheet> result = new ArrayList<ExcelSheet>(sheets.length);
            // Sheets are added in workbook order, each paired with its name.
            for (Sheet sheet : sheets) {
                HtmlCell[][] cells = reasSheet(sheet);
                result.add(new ExcelSheet(cells, sheet.getName()));
            }
            workbook.close();
            return result;
        }
        catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    private void processMergedCells(Sheet sheet, HtmlCell[][] value) {
        Range[] ranges = sheet.getMergedCells();
        for (int i = 0; i < ranges.length; i++) {
            Range r = ranges[i];
            processRange(value, r);
        }
    }

    private void processRange(HtmlCell[][] value, Range r) {
        Cell topLeft = r.getTopLeft();
        int top = topLeft.getRow();
        int left = topLeft.getColumn();
        Cell bottomRight = r.getBottomRight();
        int bottom = bottomRight.getRow();
        int right = bottomRight.getColumn();
        // Example: a range from B2 to C3 (top 1, left 1, bottom 2, right 2) gives the top-left
        // cell rowspan 2 and colspan 2 and marks the other three cells with "remove".
        HtmlCell htmlCell = value[top][left];
        htmlCell.setRowspan(bottom - top + 1);
        htmlCell.setColspan(right - left + 1);
        for (int row = top; row <= bottom; row++) {
            for (int col = left; col <= right; col++) {
                if (row != top || col != left) {
                    value[row][col].setStyle("remove");
                }
            }
        }
    }

    private HtmlCell[] readHtmlRow(Sheet sheet, int rowIndex, int columns) {
        HtmlCell[] rowValues = new HtmlCell[columns];
        for (int colIndex = 0; colIndex < columns; colIndex++) {
            // getCell takes the column first. trim does not strip non-breaking spaces, so U+00A0
            // is removed separately, wherever it appears in the text.
            String text = sheet.getCell(colIndex, rowIndex).getContents();
            if (text != null) {
                text = text.trim().replaceAll("\u00A0", "");
            }
            rowValues[colIndex] = new HtmlCell(text);
        }
        return rowValues;
    }

    public String[][] readSheetAsText(String templatePath) {
        return readSheetAsText(getClass().getClassLoader().getResourceAsStream(templatePath));
    }
    
    public String[][] readSheetAsText(InputStream is) {
        return readSheetAsText(is, 0);
    }

    /**
     * readSheetAsText(InputStream is)的多工作表版.
     */
    public String[][] readSheetAsText(InputStream is, int sheetNum) {
        try {
            WorkbookSettings workbookSettings = new WorkbookSettings();
            workbookSettings.setEncoding("Cp1252");
            Workbook workbook = Workbook.getWorkbook(is, workbookSettings);
            Sheet sheet = workbook.getSheet(sheetNum);
            int rows = sheet.getRows();
            int columns = sheet.getColumns();
            logger.info(new StringBuilder("readSheetAsText(InputStream) - (rows, columns)=(")
                .append(rows).append(", ").append(columns).append(")").toString());
            String[][] value = new String[rows][];
            for (int i = 0; i < rows; i++) {
                Cell[] row = sheet.getRow(i);
                // readRow sizes every row to the sheet's column count, so any position past the
                // end of the returned cell array stays null.
                value[i] = readRow(row, columns);
            }
            workbook.close();
            return value;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Each call opens its own Workbook from the stream, so reading the name and then the contents
     * of one file needs a fresh stream for each call.
     */
    public String readSheetName(InputStream is, int sheetNum) {
        try {
            WorkbookSettings workbookSettings = new WorkbookSettings();
            workbookSettings.setEncoding("Cp1252");
            Workbook workbook = Workbook.getWorkbook(is, workbookSettings);
            String name = workbook.getSheet(sheetNum).getName();
            workbook.close();
            return name;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Like readSheetName, this reads the whole workbook just to count its sheets.
     */
    public int getSheetCount(InputStream is) {
        try {
            WorkbookSettings workbookSettings = new WorkbookSettings();
            workbookSettings.setEncoding("Cp1252");
            Workbook workbook = Workbook.getWorkbook(is, workbookSettings);
            int count = workbook.getSheets().length;
            workbook.close();
            return count;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Entries at or beyond row.length are left null rather than set to an empty string.
     */
    private String[] readRow(Cell[] row, int columns) {
        String[] rowValues = new String[columns];
        for (int i = 0; i < row.length; i++) {
            rowValues[i] = row[i].getContents();
        }
        return rowValues;
    }
}
