package mo.com.widebox.mdatt.dtos;

import java.util.Date;

import mo.com.widebox.mdatt.entities.enums.AttendanceType;

/**
 * A note on one day for the attendance reports: a holiday, or an approved leave of one staff
 * member. A null staffId means the note applies to every staff member.
 */
public class DayDescription
{
    private Long staffId;
    private Date date;
    private String description;
    private AttendanceType attendanceType;
    private String remark;

    public Long getStaffId()
    {
        return staffId;
    }

    public void setStaffId(Long staffId)
    {
        this.staffId = staffId;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public AttendanceType getAttendanceType()
    {
        return attendanceType;
    }

    public void setAttendanceType(AttendanceType attendanceType)
    {
        this.attendanceType = attendanceType;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }
}
