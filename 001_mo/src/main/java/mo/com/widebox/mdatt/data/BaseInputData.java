/*
 * Reads Excel sheets as trimmed text from a file named by getFileName under a fixed directory.
 * Each read opens its own stream through getInputStream, so calls do not share a stream.
 */
package mo.com.widebox.mdatt.data;

import info.privonor.excel.ExcelServiceImpl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import mo.com.widebox.mdatt.internal.StringHelper;

public abstract class BaseInputData {

	/**
	 * Every cell is trimmed in place before the grid is returned.
	 */
	String[][] readSheetAsText() {
		String[][] cells = new ExcelServiceImpl().readSheetAsText(getInputStream());
        for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				cells[i][j] = StringHelper.trim(cells[i][j]);
			}
		}
        return cells;
	}
	
	Integer getSheetCount() {
		return new ExcelServiceImpl().getSheetCount(getInputStream());
	}
	
	String readSheetName(Integer sheetNum) {
		return new ExcelServiceImpl().readSheetName(getInputStream(), sheetNum);
	}
	
	String[][] readSheetAsText(Integer sheetNum) {
		String[][] cells = new ExcelServiceImpl().readSheetAsText(getInputStream(), sheetNum);
        for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				cells[i][j] = StringHelper.trim(cells[i][j]);
			}
		}
        return cells;
	}
	
	InputStream getInputStream() {
		try {
			return new FileInputStream("C:/mdatt//" + getFileName());
		} catch (FileNotFoundException e) {
			// A missing file becomes an unchecked exception wrapping FileNotFoundException.
			throw new RuntimeException(e);
		}
	}
	
	String getFileName() {
		return null;
	}
}
