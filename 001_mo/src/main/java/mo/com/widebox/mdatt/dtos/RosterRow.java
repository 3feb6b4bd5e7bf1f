/*
 * Holds one staff member's monthly roster as a plain serializable bean: who the member is, two
 * employment dates, and 93 day slots split into three parallel sets of 31 strings. The slots are
 * filled one setter at a time and read back through bean properties named s0..s30, d0..d30 and
 * bg0..bg30, so the getter names themselves are what readers depend on. Only the d set can also be
 * read together, in day order, through formatCells. No method checks a value or relates one slot
 * to another, so keeping the three sets in step for the same day rests entirely on whoever fills
 * the row.
 */
package mo.com.widebox.mdatt.dtos;

import java.io.Serializable;
import java.util.Date;

/**
 * One staff member's roster for one month. Day i + 1 is held in s{i} (leave code), d{i} (roster
 * code) and bg{i} (CSS classes); the report reads them by property name.
 */
public class RosterRow implements Serializable
{
    /**
     * Fixed at 1 so the JVM does not derive the serial id from the class shape; adding a field
     * keeps older serialized rows readable. Every field is a String, Long or Date, and all three
     * are serializable, so a whole row serializes without extra handling.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A plain Long key, not an entity reference, so filling a row needs no Staff object; it stays
     * null until set.
     */
    private Long staffId;
    /**
     * Display values set independently of staffId; nothing here ties the number or name to the
     * key, so they match only if the filler sets all three from the same member.
     */
    private String staffNo;
    private String staffName;
    /**
     * Held as text and never parsed or checked by this class, so any format, and any ordering of
     * rows by month, depends on how the filler writes it.
     */
    private String month;
    /**
     * The setter stores the caller's Date instance, not a copy, so changing that Date afterwards
     * changes this row; lastDay behaves the same way.
     */
    private Date hireDate;
    private Date lastDay;
    /**
     * One string for the member's day off; this class gives it no format and reads nothing from
     * it.
     */
    private String dayOff;
    /**
     * Slot index i stands for day i + 1: s0 is day 1 and s30 is day 31. In a 30-day month s30 has
     * no day to describe and stays null unless a caller sets it, since object fields default to
     * null.
     */
    private String s0;
    private String s1;
    private String s2;
    private String s3;
    private String s4;
    private String s5;
    private String s6;
    private String s7;
    private String s8;
    private String s9;
    private String s10;
    private String s11;
    private String s12;
    private String s13;
    private String s14;
    private String s15;
    private String s16;
    private String s17;
    private String s18;
    private String s19;
    private String s20;
    private String s21;
    private String s22;
    private String s23;
    private String s24;
    private String s25;
    private String s26;
    private String s27;
    private String s28;
    private String s29;
    private String s30;
    /**
     * Same numbering as the s set: day 15 is d14, reached through getD14 or setD14. This is the
     * only one of the three sets that formatCells copies out.
     */
    private String d0;
    private String d1;
    private String d2;
    private String d3;
    private String d4;
    private String d5;
    private String d6;
    private String d7;
    private String d8;
    private String d9;
    private String d10;
    private String d11;
    private String d12;
    private String d13;
    private String d14;
    private String d15;
    private String d16;
    private String d17;
    private String d18;
    private String d19;
    private String d20;
    private String d21;
    private String d22;
    private String d23;
    private String d24;
    private String d25;
    private String d26;
    private String d27;
    private String d28;
    private String d29;
    private String d30;
    /**
     * Same numbering again. The value is CSS class text, so one slot may carry more than one class
     * name separated by spaces, as the HTML class attribute allows.
     */
    private String bg0;
    private String bg1;
    private String bg2;
    private String bg3;
    private String bg4;
    private String bg5;
    private String bg6;
    private String bg7;
    private String bg8;
    private String bg9;
    private String bg10;
    private String bg11;
    private String bg12;
    private String bg13;
    private String bg14;
    private String bg15;
    private String bg16;
    private String bg17;
    private String bg18;
    private String bg19;
    private String bg20;
    private String bg21;
    private String bg22;
    private String bg23;
    private String bg24;
    private String bg25;
    private String bg26;
    private String bg27;
    private String bg28;
    private String bg29;
    private String bg30;

    /**
     * The 31 day codes d0 to d30 as an array; index i is day i + 1.
     */
    public String[] formatCells()
    {
        // Builds a fresh array on each call, always of length 31, with d0 to d30 in order:
        // cells[0] is day 1 and cells[27] is day 28. Slots never set come out as null entries, so
        // for February the last two or three entries are null unless filled. Writing into the
        // returned array does not change the row, though the strings are shared. The s and bg sets
        // are not included, so a caller that needs them must use their getters.
        return new String[] { d0, d1, d2, d3, d4, d5, d6, d7, d8, d9, d10, d11, d12, d13, d14, d15,
                d16, d17, d18, d19, d20, d21, d22, d23, d24, d25, d26, d27, d28, d29, d30 };
    }

    /**
     * Returns null when no key was set; the class puts no default in its place.
     */
    public Long getStaffId()
    {
        return staffId;
    }

    public void setStaffId(Long staffId)
    {
        this.staffId = staffId;
    }

    public String getStaffNo()
    {
        return staffNo;
    }

    public void setStaffNo(String staffNo)
    {
        this.staffNo = staffNo;
    }

    public String getStaffName()
    {
        return staffName;
    }

    public void setStaffName(String staffName)
    {
        this.staffName = staffName;
    }

    public String getMonth()
    {
        return month;
    }

    public void setMonth(String month)
    {
        this.month = month;
    }

    public Date getHireDate()
    {
        return hireDate;
    }

    public void setHireDate(Date hireDate)
    {
        this.hireDate = hireDate;
    }

    /**
     * Returns the stored Date itself, so a caller that changes it also changes this row.
     */
    public Date getLastDay()
    {
        return lastDay;
    }

    public void setLastDay(Date lastDay)
    {
        this.lastDay = lastDay;
    }

    public String getDayOff()
    {
        return dayOff;
    }

    public void setDayOff(String dayOff)
    {
        this.dayOff = dayOff;
    }

    /**
     * A lookup by property name such as "s" + (day - 1) resolves to these getters through bean
     * naming, so renaming one breaks such a lookup at run time rather than at compile time.
     */
    public String getS0()
    {
        return s0;
    }

    /**
     * Stores the value as given, with no trimming or length check; passing null clears the slot.
     */
    public void setS0(String s0)
    {
        this.s0 = s0;
    }

    public String getS1()
    {
        return s1;
    }

    public void setS1(String s1)
    {
        this.s1 = s1;
    }

    public String getS2()
    {
        return s2;
    }

    public void setS2(String s2)
    {
        this.s2 = s2;
    }

    public String getS3()
    {
        return s3;
    }

    public void setS3(String s3)
    {
        this.s3 = s3;
    }

    public String getS4()
    {
        return s4;
    }

    public void setS4(String s4)
    {
        this.s4 = s4;
    }

    public String getS5()
    {
        return s5;
    }

    public void setS5(String s5)
    {
        this.s5 = s5;
    }

    public String getS6()
    {
        return s6;
    }

    public void setS6(String s6)
    {
        this.s6 = s6;
    }

    public String getS7()
    {
        return s7;
    }

    public void setS7(String s7)
    {
        this.s7 = s7;
    }

    public String getS8()
    {
        return s8;
    }

    public void setS8(String s8)
    {
        this.s8 = s8;
    }

    public String getS9()
    {
        return s9;
    }

    public void setS9(String s9)
    {
        this.s9 = s9;
    }

    public String getS10()
    {
        return s10;
    }

    public void setS10(String s10)
    {
        this.s10 = s10;
    }

    public String getS11()
    {
        return s11;
    }

    public void setS11(String s11)
    {
        this.s11 = s11;
    }

    public String getS12()
    {
        return s12;
    }

    public void setS12(String s12)
    {
        this.s12 = s12;
    }

    public String getS13()
    {
        return s13;
    }

    public void setS13(String s13)
    {
        this.s13 = s13;
    }

    public String getS14()
    {
        return s14;
    }

    public void setS14(String s14)
    {
        this.s14 = s14;
    }

    public String getS15()
    {
        return s15;
    }

    public void setS15(String s15)
    {
        this.s15 = s15;
    }

    public String getS16()
    {
        return s16;
    }

    public void setS16(String s16)
    {
        this.s16 = s16;
    }

    public String getS17()
    {
        return s17;
    }

    public void setS17(String s17)
    {
        this.s17 = s17;
    }

    public String getS18()
    {
        return s18;
    }

    public void setS18(String s18)
    {
        this.s18 = s18;
    }

    public String getS19()
    {
        return s19;
    }

    public void setS19(String s19)
    {
        this.s19 = s19;
    }

    public String getS20()
    {
        return s20;
    }

    public void setS20(String s20)
    {
        this.s20 = s20;
    }

    public String getS21()
    {
        return s21;
    }

    public void setS21(String s21)
    {
        this.s21 = s21;
    }

    public String getS22()
    {
        return s22;
    }

    public void setS22(String s22)
    {
        this.s22 = s22;
    }

    public String getS23()
    {
        return s23;
    }

    public void setS23(String s23)
    {
        this.s23 = s23;
    }

    public String getS24()
    {
        return s24;
    }

    public void setS24(String s24)
    {
        this.s24 = s24;
    }

    public String getS25()
    {
        return s25;
    }

    public void setS25(String s25)
    {
        this.s25 = s25;
    }

    public String getS26()
    {
        return s26;
    }

    public void setS26(String s26)
    {
        this.s26 = s26;
    }

    public String getS27()
    {
        return s27;
    }

    public void setS27(String s27)
    {
        this.s27 = s27;
    }

    public String getS28()
    {
        return s28;
    }

    public void setS28(String s28)
    {
        this.s28 = s28;
    }

    public String getS29()
    {
        return s29;
    }

    public void setS29(String s29)
    {
        this.s29 = s29;
    }

    public String getS30()
    {
        return s30;
    }

    public void setS30(String s30)
    {
        this.s30 = s30;
    }

    /**
     * Day 1 of the roster codes, and element 0 of the formatCells array; a change here shows up in
     * both.
     */
    public String getD0()
    {
        return d0;
    }

    public void setD0(String d0)
    {
        this.d0 = d0;
    }

    public String getD1()
    {
        return d1;
    }

    public void setD1(String d1)
    {
        this.d1 = d1;
    }

    public String getD2()
    {
        return d2;
    }

    public void setD2(String d2)
    {
        this.d2 = d2;
    }

    public String getD3()
    {
        return d3;
    }

    public void setD3(String d3)
    {
        this.d3 = d3;
    }

    public String getD4()
    {
        return d4;
    }

    public void setD4(String d4)
    {
        this.d4 = d4;
    }

    public String getD5()
    {
        return d5;
    }

    public void setD5(String d5)
    {
        this.d5 = d5;
    }

    public String getD6()
    {
        return d6;
    }

    public void setD6(String d6)
    {
        this.d6 = d6;
    }

    public String getD7()
    {
        return d7;
    }

    public void setD7(String d7)
    {
        this.d7 = d7;
    }

    public String getD8()
    {
        return d8;
    }

    public void setD8(String d8)
    {
        this.d8 = d8;
    }

    public String getD9()
    {
        return d9;
    }

    public void setD9(String d9)
    {
        this.d9 = d9;
    }

    public String getD10()
    {
        return d10;
    }

    public void setD10(String d10)
    {
        this.d10 = d10;
    }

    public String getD11()
    {
        return d11;
    }

    public void setD11(String d11)
    {
        this.d11 = d11;
    }

    public String getD12()
    {
        return d12;
    }

    public void setD12(String d12)
    {
        this.d12 = d12;
    }

    public String getD13()
    {
        return d13;
    }

    public void setD13(String d13)
    {
        this.d13 = d13;
    }

    public String getD14()
    {
        return d14;
    }

    public void setD14(String d14)
    {
        this.d14 = d14;
    }

    public String getD15()
    {
        return d15;
    }

    public void setD15(String d15)
    {
        this.d15 = d15;
    }

    public String getD16()
    {
        return d16;
    }

    public void setD16(String d16)
    {
        this.d16 = d16;
    }

    public String getD17()
    {
        return d17;
    }

    public void setD17(String d17)
    {
        this.d17 = d17;
    }

    public String getD18()
    {
        return d18;
    }

    public void setD18(String d18)
    {
        this.d18 = d18;
    }

    public String getD19()
    {
        return d19;
    }

    public void setD19(String d19)
    {
        this.d19 = d19;
    }

    public String getD20()
    {
        return d20;
    }

    public void setD20(String d20)
    {
        this.d20 = d20;
    }

    public String getD21()
    {
        return d21;
    }

    public void setD21(String d21)
    {
        this.d21 = d21;
    }

    public String getD22()
    {
        return d22;
    }

    public void setD22(String d22)
    {
        this.d22 = d22;
    }

    public String getD23()
    {
        return d23;
    }

    public void setD23(String d23)
    {
        this.d23 = d23;
    }

    public String getD24()
    {
        return d24;
    }

    public void setD24(String d24)
    {
        this.d24 = d24;
    }

    public String getD25()
    {
        return d25;
    }

    public void setD25(String d25)
    {
        this.d25 = d25;
    }

    public String getD26()
    {
        return d26;
    }

    public void setD26(String d26)
    {
        this.d26 = d26;
    }

    public String getD27()
    {
        return d27;
    }

    public void setD27(String d27)
    {
        this.d27 = d27;
    }

    public String getD28()
    {
        return d28;
    }

    public void setD28(String d28)
    {
        this.d28 = d28;
    }

    public String getD29()
    {
        return d29;
    }

    public void setD29(String d29)
    {
        this.d29 = d29;
    }

    public String getD30()
    {
        return d30;
    }

    public void setD30(String d30)
    {
        this.d30 = d30;
    }

    /**
     * Read by property name like the other slots; for day 31 the name is bg30, because the index
     * is one less than the day.
     */
    public String getBg0()
    {
        return bg0;
    }

    public void setBg0(String bg0)
    {
        this.bg0 = bg0;
    }

    public String getBg1()
    {
        return bg1;
    }

    public void setBg1(String bg1)
    {
        this.bg1 = bg1;
    }

    public String getBg2()
    {
        return bg2;
    }

    public void setBg2(String bg2)
    {
        this.bg2 = bg2;
    }

    public String getBg3()
    {
        return bg3;
    }

    public void setBg3(String bg3)
    {
        this.bg3 = bg3;
    }

    public String getBg4()
    {
        return bg4;
    }

    public void setBg4(String bg4)
    {
        this.bg4 = bg4;
    }

    public String getBg5()
    {
        return bg5;
    }

    public void setBg5(String bg5)
    {
        this.bg5 = bg5;
    }

    public String getBg6()
    {
        return bg6;
    }

    public void setBg6(String bg6)
    {
        this.bg6 = bg6;
    }

    public String getBg7()
    {
        return bg7;
    }

    public void setBg7(String bg7)
    {
        this.bg7 = bg7;
    }

    public String getBg8()
    {
        return bg8;
    }

    public void setBg8(String bg8)
    {
        this.bg8 = bg8;
    }

    public String getBg9()
    {
        return bg9;
    }

    public void setBg9(String bg9)
    {
        this.bg9 = bg9;
    }

    public String getBg10()
    {
        return bg10;
    }

    public void setBg10(String bg10)
    {
        this.bg10 = bg10;
    }

    public String getBg11()
    {
        return bg11;
    }

    public void setBg11(String bg11)
    {
        this.bg11 = bg11;
    }

    public String getBg12()
    {
        return bg12;
    }

    public void setBg12(String bg12)
    {
        this.bg12 = bg12;
    }

    public String getBg13()
    {
        return bg13;
    }

    public void setBg13(String bg13)
    {
        this.bg13 = bg13;
    }

    public String getBg14()
    {
        return bg14;
    }

    public void setBg14(String bg14)
    {
        this.bg14 = bg14;
    }

    public String getBg15()
    {
        return bg15;
    }

    public void setBg15(String bg15)
    {
        this.bg15 = bg15;
    }

    public String getBg16()
    {
        return bg16;
    }

    public void setBg16(String bg16)
    {
        this.bg16 = bg16;
    }

    public String getBg17()
    {
        return bg17;
    }

    public void setBg17(String bg17)
    {
        this.bg17 = bg17;
    }

    public String getBg18()
    {
        return bg18;
    }

    public void setBg18(String bg18)
    {
        this.bg18 = bg18;
    }

    public String getBg19()
    {
        return bg19;
    }

    public void setBg19(String bg19)
    {
        this.bg19 = bg19;
    }

    public String getBg20()
    {
        return bg20;
    }

    public void setBg20(String bg20)
    {
        this.bg20 = bg20;
    }

    public String getBg21()
    {
        return bg21;
    }

    public void setBg21(String bg21)
    {
        this.bg21 = bg21;
    }

    public String getBg22()
    {
        return bg22;
    }

    public void setBg22(String bg22)
    {
        this.bg22 = bg22;
    }

    public String getBg23()
    {
        return bg23;
    }

    public void setBg23(String bg23)
    {
        this.bg23 = bg23;
    }

    public String getBg24()
    {
        return bg24;
    }

    public void setBg24(String bg24)
    {
        this.bg24 = bg24;
    }

    public String getBg25()
    {
        return bg25;
    }

    public void setBg25(String bg25)
    {
        this.bg25 = bg25;
    }

    public String getBg26()
    {
        return bg26;
    }

    public void setBg26(String bg26)
    {
        this.bg26 = bg26;
    }

    public String getBg27()
    {
        return bg27;
    }

    public void setBg27(String bg27)
    {
        this.bg27 = bg27;
    }

    public String getBg28()
    {
        return bg28;
    }

    public void setBg28(String bg28)
    {
        this.bg28 = bg28;
    }

    public String getBg29()
    {
        return bg29;
    }

    public void setBg29(String bg29)
    {
        this.bg29 = bg29;
    }

    public String getBg30()
    {
        return bg30;
    }

    /**
     * Last of the 93 slot setters; day 31 is the highest day with a slot, so no index above 30 has
     * a property.
     */
    public void setBg30(String bg30)
    {
        this.bg30 = bg30;
    }
}
