/*
 * Command-line tool that turns rows read from a.xls into UPDATE statements for t_staff and writes
 * them to b.txt.
 */
package mo.com.widebox.mdatt.data;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Printer extends BaseInputData {
	
	public static void main(String[] args) {
		new Printer().process();
	}
	public void process() {
		String[][] cells = readSheetAsText();
		List<String> array = new ArrayList<String>();
		for (String[] ss : cells) {
			// Each row yields one statement: column 3 becomes staffNo and column 1 selects empId,
			// with the cell text inserted as is; statements are joined with CRLF.
			array.add("UPDATE t_staff SET staffNo = " + ss[3] + " WHERE empId = " + ss[1] + ";");
		}
		printer(StringUtils.join(array, "\r\n"));
	}
	
	/**
	 * The writer is closed before its underlying stream in finally; errors are only printed.
	 */
	private void printer(String context) {
		FileOutputStream fileOutputStream = null;
		OutputStreamWriter pw = null;
		try {
			fileOutputStream = new FileOutputStream(getPath());
			pw = new OutputStreamWriter(fileOutputStream);
			pw.write(context);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				pw.close();
				fileOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private String getPath() {
		return "C:/mdatt/b.txt";
	}
	
	@Override
	protected String getFileName() {
		return "a.xls";
	}
}
