/*
 * Fills a worksheet with rows supplied by a subclass, starting at a fixed row. Afterwards it
 * deletes the reserved template rows that were left empty below those rows. writeDetails returns
 * how many rows it wrote, and removeUselessRows expects that count as numOfRows to work out how
 * many reserved rows to drop.
 */
package info.privonor.tapestry5.report;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 打印简单表格, listRows()返回要填充的各行数据. 对应的
 * removeUselessColumns()方法不需要重写.
 * 
 */
public abstract class SimpleExcelPrinter extends BaseExcelPrinter {

  /**
   * 子类必须实现listRows()方法返回要填充的各行数据.
   */
  protected abstract Object[][] listRows(WritableWorkbook book,
      int sequence, ReportCondition condition);

  /**
   * 子类必须实现getDetailStartRow()方法定义从哪个行开始填充数据.
   */
  protected abstract int getDetailStartRow();

  /**
   * 子类必须实现getDetailMaxRows()方法定义明细最多占用几行, 不大于0时不移除多余行.
   */
  protected abstract int getDetailMaxRows();

  /**
   * 子类如需要定制行的填充方式, 可以重写本方法.
   */
  @Override
  protected int writeDetails(WritableWorkbook book, int sequence,
      ReportCondition condition) {
    WritableSheet sheet = book.getSheet(sequence);
    int startRow = getDetailStartRow();
    Object[][] rows = listRows(book, sequence, condition);
    int size = rows.length;
    // Element i of the array goes to sheet row startRow + i, and each value's index within its row
    // is its column, starting at column 0.
    for (int row = 0; row < size; row++) {
      writeRow(sheet, startRow + row, rows[row]);
    }
    // The number of rows written is returned so that a caller can size the later row removal.
    return size;
  }

  /**
   * 填充一行数据.
   * 
   * @param sheet
   * @param row
   * @param values
   */
  protected void writeRow(WritableSheet sheet, int row, Object[] values) {
    for (int column = 0; column < values.length; column++) {
      writeCell(sheet, row, column, values[column]);
    }
  }

  /**
   * 移除无效行.
   */
  @Override
  protected void removeUselessRows(WritableWorkbook book, int sequence,
      int numOfRows) {
    int maxRows = getDetailMaxRows();
    if (maxRows <= 0) {
      return;
    }
    WritableSheet sheet = book.getSheet(sequence);
    int startRow = getDetailStartRow();
    // With maxRows 10, numOfRows 3 and startRow 5, seven rows are removed at index 8. If numOfRows
    // reaches or passes maxRows, the count is zero or negative and the loop below does nothing.
    int uselessRows = maxRows - numOfRows;
    int currentRow = startRow + numOfRows;
    // 删除一行后下面的行会上移, 因此总是删除同一行号
    for (int row = 1; row <= uselessRows; row++) {
      sheet.removeRow(currentRow);
    }
  }

  @Override
  protected void removeUselessColumns(WritableWorkbook book, int sequence,
      ReportCondition condition) {
    // EMPTY!
  }

}
