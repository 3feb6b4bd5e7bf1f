/*
 * Subclass of Attendance that adds no state and redeclares three enum getters, each returning the
 * parent's value unchanged, so an instance can be used wherever an Attendance is expected.
 */
package mo.com.widebox.mdatt.entities.examples;

import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;

public class AttendanceExample extends Attendance {

	private static final long serialVersionUID = 1L;

	public AttendanceMethod getMethod() {
		return super.getMethod();
	}

	public AttendanceStatus getStatus() {
		return super.getStatus();
	}

	public AttendanceType getType() {
		return super.getType();
	}

}
