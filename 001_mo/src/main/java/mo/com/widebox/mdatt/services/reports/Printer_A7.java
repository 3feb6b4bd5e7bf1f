/*
 * Builds a daily attendance report with one Jasper row per Attendance taken from the "attendances"
 * condition. Each row shows the staff number and name, the date with its weekday, and two pairs of
 * start and end times. Each time is followed by the late or early minutes in parentheses when
 * present. The status column combines a localised attendance type with a localised status, and the
 * only parameter is a fixed title.
 */
package mo.com.widebox.mdatt.services.reports;

import info.privonor.tapestry5.report.JasperReportPrinter5;
import info.privonor.tapestry5.report.ReportCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_A7 extends JasperReportPrinter5 {

	@Inject private Messages messages;

	@Override
	protected JRDataSource getDataSource(ReportCondition condition) {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		List<Attendance> attendances = condition.get("attendances");

		for(Attendance attendance : attendances) {
			rows.add(createRow(attendance));
		}
		return new JRMapCollectionDataSource(rows);
	}

	private Map<String, Object> createRow(Attendance attendance) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("staffNo", attendance.getStaffNo());
		row.put("staffName", attendance.getStaffChiName());
		row.put("date", attendance.getDateText() + " " + attendance.getDateDayOfWeekText());
		// The minutes are appended only when non-null. For example, a short start text T with
		// beLateMinute 5 becomes "T(5)", and with null minutes it is just T. The same applies to
		// leave-early minutes and to the second work period.
		String workStartTime = attendance.getWorkStartTimeShortText() + (attendance.getBeLateMinute() != null ? "(" + attendance.getBeLateMinute() + ")" : "");
		String workEndTime = attendance.getWorkEndTimeShortText() + (attendance.getLeaveEarlyMinute() != null ? "(" + attendance.getLeaveEarlyMinute() + ")" : "");
		String workStartTime2 = attendance.getWorkStartTime2ShortText() + (attendance.getBeLateMinute2() != null ? "(" + attendance.getBeLateMinute2() + ")" : "");
		String workEndTime2 = attendance.getWorkEndTime2ShortText() + (attendance.getLeaveEarlyMinute2() != null ? "(" + attendance.getLeaveEarlyMinute2() + ")" : "");
		row.put("workStartTime", workStartTime);
		row.put("workEndTime", workEndTime);
		row.put("workStartTime2", workStartTime2);
		row.put("workEndTime2", workEndTime2);
		row.put("status", getType(attendance));
		return row;
	}

	private String getType(Attendance attendance) {
		AttendanceStatus status = attendance.getStatus();
		AttendanceType type = attendance.getType();
		// A null type blanks the whole column, even if a status is set. Otherwise the result is
		// the AttendanceType message followed by the status suffix.
		return type == null ? "" : messages.get("AttendanceType." + type) + getStatus(status);
	}

	private String getStatus(AttendanceStatus status) {
		// NORMAL and null statuses add nothing, and any other status adds its AttendanceStatus
		// message in parentheses. For example, type X with status Y gives
		// "msg(AttendanceType.X)(msg(AttendanceStatus.Y))".
		return status == null || AttendanceStatus.NORMAL.equals(status) ? "" : "(" + messages.get("AttendanceStatus." + status) + ")";
	}

	@Override
	protected Map<String, Object> getParameters(ReportCondition condition) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "每日出勤記錄表");
		return map;
	}
}
