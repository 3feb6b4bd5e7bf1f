/*
 * Fills a classpath .xls template with jxl and returns it as bytes or as a download.
 * exportExcelStream opens the template and makes a writable in-memory copy. For each sheet it
 * calls the subclass hooks writeParpameters, writeDetails and removeUselessRows in that order, and
 * passes the detail row count from the second hook to the third. When there are several sheets,
 * template sheet 0 is copied once per sheet and then removed. Only the EXCEL format is accepted,
 * and the cell helpers wrap jxl checked exceptions in RuntimeException.
 */
package info.privonor.tapestry5.report;

import info.privonor.excel.NotFilledCell;
import info.privonor.tapestry5.OctetStreamResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jxl.Cell;
import jxl.SheetSettings;
import jxl.Workbook;
import jxl.biff.SheetRangeImpl;
import jxl.format.CellFormat;
import jxl.read.biff.BiffException;
import jxl.write.Blank;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.apache.tapestry5.StreamResponse;

public abstract class BaseExcelPrinter extends AbstractReportPrinter {

	@Override
	protected ReportOutputFormat getDefaultOutputFormat() {
		return ReportOutputFormat.EXCEL;
	}
	
	/**
	 * 取得Excel byte数组
	 */
	public byte[] exportByteArray(ReportCondition condition, ReportOutputFormat outputFormat) {
		// EXCEL_REMOVE_EMPTY_ROWS, PDF and every other value are rejected. The one-argument
		// overloads work only because the default format here is EXCEL.
		if(!ReportOutputFormat.EXCEL.equals(outputFormat)) {
			throw new RuntimeException("not supported output format: "+outputFormat.toString());
		}
		
		try {
			ByteArrayOutputStream os = exportExcelStream(condition);
			return os.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 以指定的格式输出文件流
	 */
	@Override
	public StreamResponse print(ReportCondition condition, ReportOutputFormat outputFormat) {
		byte[] binary = exportByteArray(condition, outputFormat);
		// Only EXCEL gets past exportByteArray, so this file name always ends in .xls.
		return new OctetStreamResponse(binary, getOutputFilename(condition, outputFormat));
	}
	
	/**
	 * 取得模板文件
	 */
	protected Workbook getTemplateWorkBook(ReportCondition condition) throws BiffException, IOException {
		String templatePath = getReportPath()+getReportName(condition)+".xls";
		// Loads through the class loader, so the path is relative to the classpath root and has no
		// leading slash.
		InputStream in = getClass().getClassLoader().getResourceAsStream(templatePath);
		try {
			return Workbook.getWorkbook(in);
		} finally {
			if(in!=null) {
				in.close();
			}
		}
	}

	/**
	 * 基于模板文件生成Excel, 多个Sheet时复制模板Sheet后删除模板Sheet
	 */
	private ByteArrayOutputStream exportExcelStream(ReportCondition condition) throws BiffException, IOException, WriteException {
		ByteArrayOutputStream os = new ByteArrayOutputStream(); 
		Workbook template = getTemplateWorkBook(condition);
		// The writable workbook starts as a copy of the template and writes to the in-memory
		// stream only when book.write() is called.
		WritableWorkbook book = Workbook.createWorkbook(os, template);
		// Single-sheet path: taken for any printer that is not a SimpleExcelPrinter, or when the
		// total is 0 or 1. The template sheet itself is filled and named with index 0.
		if(this instanceof SimpleExcelPrinter==false||getTotalSheets(condition)<=1) {
			book.getSheet(0).getSettings().setScaleFactor(100);
			book.getSheet(0).setName(getSheetName(0, condition));
			writeSheet(book, 0, condition);
		}else {
			writeSheets(book, condition);
			// Removing the template last shifts the copies down. With a total of 3, the sheets
			// template,1,2,3 become 1,2,3 at positions 0 to 2.
			book.removeSheet(0);
		}
		//写文件
		book.write(); 
		book.close();
		template.close();
		return os;
	}
	
	private void writeSheets(WritableWorkbook book, ReportCondition condition) {
		int total = getTotalSheets(condition);
		// Indexes run from 1 to total because position 0 still holds the template. Each copy is
		// inserted right after the previous one, and getSheetName and writeSheet get the same
		// 1-based index.
		for (int index = 1; index <= total; index++) {			
			book.copySheet(0, getSheetName(index, condition), index);
			//模板文件本身的设置没有生效, 使用起来非常不方便, 所以复制一下设置
			SheetSettings templateSettings = book.getSheet(0).getSettings(); 
			SheetSettings settings = book.getSheet(index).getSettings();
			// Only the scale factor is carried over from the template sheet.
			settings.setScaleFactor(templateSettings.getScaleFactor());
			writeSheet(book, index, condition);
		}
	}
	
	protected void writeSheet(WritableWorkbook book, int index, ReportCondition condition) {
		try {
			//设定报表抬头部分和头部表格的Cell值
			writeParpameters(book, index, condition);
			
			//设定明细表格部分的Cell值
			int size = writeDetails(book, index, condition);
			
			//按明细行总数删除多余的行
			removeUselessRows(book, index, size);
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}		
	}

	/**
	 * Cell跨行合并
	 * @param upRow
	 * @param leftCol
	 * @param downRow
	 * @param rightCol
	 */
	protected void mergeCells(WritableSheet sheet, int upRow, int leftCol, int downRow, int rightCol) {
		try {
			// jxl takes column before row, so the row and column arguments are reordered here.
			sheet.mergeCells(leftCol, upRow, rightCol, downRow);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Cell跨行拆分
	 */
	protected void unmergeCells(WritableSheet sheet, int upRow, int leftCol, int downRow, int rightCol) {
		// Same reordering into jxl's column-first range.
		sheet.unmergeCells(new SheetRangeImpl(sheet, leftCol, upRow, rightCol, downRow));
	}
	
	/**
	 * 设定Cell值
	 * @param row
	 * @param col
	 * @param value
	 */
	protected void writeCell(WritableSheet sheet, int row, int col, Object value) {
		try {
			// getCell takes column then row. The existing cell's format decides whether the
			// template styling is kept.
			Cell cell = sheet.getCell(col, row);
			CellFormat cf = cell.getCellFormat();
			// The cell has no format. Null writes a Blank, NotFilledCell leaves the cell
			// untouched, any Number is stored as a double, and everything else is stored as its
			// toString text.
			if(cf==null) {
				if(value==null) {
					sheet.addCell(new Blank(col, row));
				}else if(value instanceof NotFilledCell) {
					//跳过不填写
				}else if(value instanceof Number) {
					double num = ((Number)value).doubleValue();
					sheet.addCell(new jxl.write.Number(col, row, num));
				}else{
					sheet.addCell(new Label(col, row, value.toString()));
				}
			}else{
				//保留原来的样式的情况
				if(value==null) {
					sheet.addCell(new Blank(col, row, cf));
				}else if(value instanceof NotFilledCell) {
					//跳过不填写
				}else if(value instanceof Number) {
					double num = ((Number)value).doubleValue();
					sheet.addCell(new jxl.write.Number(col, row, num, cf));
				}else if(cell instanceof Label) {
					//已是Label时直接改写内容
					Label label = (Label) cell;
					label.setString(value.toString());
				}else{
					System.out.println(cell);
					System.out.println(cf);
					System.out.println(value.toString());
					sheet.addCell(new Label(col, row, value.toString(), cf));
				}
			}
				
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	

	/**
	 * 写一个Cell, 样式取templateRow/templateCol的样式
	 * @param row
	 * @param col
	 * @param value
	 * @param templateRow
	 * @param templateCol
	 */
	protected void writeCellByTemplate(WritableSheet sheet, int row, int col, Object value, int templateRow, int templateCol) {
		// The style comes from the template cell while the value goes to row and col, so one
		// formatted cell can style a whole generated column. The value dispatch matches writeCell.
		Cell cell = sheet.getCell(templateCol, templateRow);
		CellFormat cf = cell.getCellFormat();
		try {
			if(value==null) {
				sheet.addCell(new Blank(col, row, cf));
			}else if(value instanceof NotFilledCell) {
				//跳过不填写
			}else if(value instanceof Number) {
				double num = ((Number)value).doubleValue();
				sheet.addCell(new jxl.write.Number(col, row, num, cf));
			}else{
				sheet.addCell(new Label(col, row, value.toString(), cf));
			}									
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	

	/**
	 * 设定报表抬头部分，头部表格多行合并等行
	 * @param book
	 * @param index 
	 * @param condition
	 */
	protected abstract void writeParpameters(WritableWorkbook book, int index, ReportCondition condition);
	
	/**
	 * 设定明细部分(详单部分)的Cell写入
	 * @param book
	 * @param Index
	 * @param condition
	 * @return 总行数
	 */
	protected abstract int writeDetails(WritableWorkbook book, int Index, ReportCondition condition);

	/**
	 * 按明细行总数删除多余的行
	 */
	protected abstract void removeUselessRows(WritableWorkbook book, int Index, int size);

	/**
	 * 删除无用的列
	 */
	protected abstract void removeUselessColumns(WritableWorkbook book, int Index, ReportCondition condition);

	/**
	 * 取得总的页数(sheet数)
	 * @return
	 */
	protected abstract int getTotalSheets(ReportCondition condition);

	/**
	 * 取得Sheet名
	 * @return
	 */
	protected abstract String getSheetName(int index, ReportCondition condition);
}
