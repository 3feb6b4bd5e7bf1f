package mo.com.widebox.mdatt.dtos;

import java.util.Date;

/**
 * One late or early-leave line of the A8 printout: the day, the punch time ("HH:mm") and the
 * minutes.
 */
public class PrinterA8Row
{
    private Date date;
    private String time;
    private int minute;

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public int getMinute()
    {
        return minute;
    }

    public void setMinute(int minute)
    {
        this.minute = minute;
    }
}
