/*
 * Serializable carrier of six values for a single day: the day number, text, leave code, two style
 * strings and an attendance id. The setters do no checks, so any field may be null and each getter
 * returns exactly what was set.
 */
package mo.com.widebox.mdatt.dtos;

import java.io.Serializable;

public class CalendarData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Integer day;
    private String text;
    private String leaveCode;
    private String style;
    private String textStyle;
    /**
     * Nullable Long. It stays null until a caller sets it.
     */
    private Long attendanceId;

    public Integer getDay()
    {
        return day;
    }

    public void setDay(Integer day)
    {
        this.day = day;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getLeaveCode()
    {
        return leaveCode;
    }

    public void setLeaveCode(String leaveCode)
    {
        this.leaveCode = leaveCode;
    }

    public String getStyle()
    {
        return style;
    }

    public void setStyle(String style)
    {
        this.style = style;
    }

    public String getTextStyle()
    {
        return textStyle;
    }

    public void setTextStyle(String textStyle)
    {
        this.textStyle = textStyle;
    }

    public Long getAttendanceId()
    {
        return attendanceId;
    }

    public void setAttendanceId(Long attendanceId)
    {
        this.attendanceId = attendanceId;
    }
}
