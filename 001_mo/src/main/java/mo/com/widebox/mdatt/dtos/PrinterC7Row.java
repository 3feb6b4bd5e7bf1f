/*
 * Row bean with one staff member's identity fields followed by counts, filled through setters and
 * read back through getters without any computation. Every field is a nullable wrapper that starts
 * as null, so code that sums or prints these values must handle unset fields.
 */
package mo.com.widebox.mdatt.dtos;

import java.math.BigDecimal;

public class PrinterC7Row
{
    private String staffNo;
    private String department;
    private String staffName;
    /**
     * Lateness is kept as two separate numbers, the count in beLateTime and the minutes in
     * beLateMinute, and nothing here keeps them consistent.
     */
    private Integer beLateTime;
    private Integer beLateMinute;
    /**
     * Early leaving uses the same count-plus-minutes pairing as lateness.
     */
    private Integer leaveEarlyTime;
    private Integer leaveEarlyMinute;
    private Integer absenteeism;
    private Integer shiftHoliday;
    /**
     * BigDecimal, unlike the Integer counts around it, so this value can hold fractions.
     */
    private BigDecimal annualLeave;
    private Integer sickLeave;
    private Integer specialLeave;
    /**
     * clNewYear is an Integer while clLastYear is a BigDecimal, so only the latter can carry a
     * fractional amount.
     */
    private Integer clNewYear;
    private BigDecimal clLastYear;

    public String getStaffNo()
    {
        return staffNo;
    }

    public void setStaffNo(String staffNo)
    {
        this.staffNo = staffNo;
    }

    public String getDepartment()
    {
        return department;
    }

    public void setDepartment(String department)
    {
        this.department = department;
    }

    public String getStaffName()
    {
        return staffName;
    }

    public void setStaffName(String staffName)
    {
        this.staffName = staffName;
    }

    public Integer getBeLateTime()
    {
        return beLateTime;
    }

    public void setBeLateTime(Integer beLateTime)
    {
        this.beLateTime = beLateTime;
    }

    public Integer getBeLateMinute()
    {
        return beLateMinute;
    }

    public void setBeLateMinute(Integer beLateMinute)
    {
        this.beLateMinute = beLateMinute;
    }

    public Integer getLeaveEarlyTime()
    {
        return leaveEarlyTime;
    }

    public void setLeaveEarlyTime(Integer leaveEarlyTime)
    {
        this.leaveEarlyTime = leaveEarlyTime;
    }

    public Integer getLeaveEarlyMinute()
    {
        return leaveEarlyMinute;
    }

    public void setLeaveEarlyMinute(Integer leaveEarlyMinute)
    {
        this.leaveEarlyMinute = leaveEarlyMinute;
    }

    public Integer getAbsenteeism()
    {
        return absenteeism;
    }

    public void setAbsenteeism(Integer absenteeism)
    {
        this.absenteeism = absenteeism;
    }

    public Integer getShiftHoliday()
    {
        return shiftHoliday;
    }

    public void setShiftHoliday(Integer shiftHoliday)
    {
        this.shiftHoliday = shiftHoliday;
    }

    public BigDecimal getAnnualLeave()
    {
        return annualLeave;
    }

    public void setAnnualLeave(BigDecimal annualLeave)
    {
        this.annualLeave = annualLeave;
    }

    public Integer getSickLeave()
    {
        return sickLeave;
    }

    public void setSickLeave(Integer sickLeave)
    {
        this.sickLeave = sickLeave;
    }

    public Integer getSpecialLeave()
    {
        return specialLeave;
    }

    public void setSpecialLeave(Integer specialLeave)
    {
        this.specialLeave = specialLeave;
    }

    public Integer getClNewYear()
    {
        return clNewYear;
    }

    public void setClNewYear(Integer clNewYear)
    {
        this.clNewYear = clNewYear;
    }

    public BigDecimal getClLastYear()
    {
        return clLastYear;
    }

    public void setClLastYear(BigDecimal clLastYear)
    {
        // Stores the value as given. No scale or rounding is applied.
        this.clLastYear = clLastYear;
    }
}
