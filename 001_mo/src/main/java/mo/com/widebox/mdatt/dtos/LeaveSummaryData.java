/*
 * Holds per-leave-type totals as nullable values and exposes text renderings for display. The Text
 * getters pass BigDecimals to StringHelper.format, while the Text2 getters truncate to whole
 * numbers and return "" for null. The taken count is the only Integer amount.
 */
package mo.com.widebox.mdatt.dtos;

import java.math.BigDecimal;

import mo.com.widebox.mdatt.internal.StringHelper;

public class LeaveSummaryData
{
    private Long leaveTypeId;
    private String leaveTypeName;
    private String leaveTypeCode;
    private BigDecimal entitled;         //有權享有
    private BigDecimal transfer;         //帶入上一年結餘
    private BigDecimal earned;           //累積享有
    private BigDecimal transferTaken;         //帶入上一年使用
    private Integer taken;              //已使用
    private BigDecimal balance;          //結餘

    /**
     * The id exposed to callers is the leave type id. There is no setId, so it is set through
     * setLeaveTypeId.
     */
    public Long getId()
    {
        return leaveTypeId;
    }

    public void setLeaveTypeId(Long leaveTypeId)
    {
        this.leaveTypeId = leaveTypeId;
    }

    public String getLeaveTypeName()
    {
        return leaveTypeName;
    }

    public void setLeaveTypeName(String leaveTypeName)
    {
        this.leaveTypeName = leaveTypeName;
    }

    public String getLeaveTypeCode()
    {
        return leaveTypeCode;
    }

    public void setLeaveTypeCode(String leaveTypeCode)
    {
        this.leaveTypeCode = leaveTypeCode;
    }

    public BigDecimal getEntitled()
    {
        return entitled;
    }

    public void setEntitled(BigDecimal entitled)
    {
        this.entitled = entitled;
    }

    /**
     * Formatting is delegated to StringHelper.format, so its rules for null and decimals apply
     * here.
     */
    public String getEntitledText()
    {
        return StringHelper.format(entitled);
    }

    public String getEntitledText2()
    {
        // intValue drops the fraction toward zero, so 2.5 gives "2" and -1.5 gives "-1". A null
        // value gives "".
        return entitled == null ? "" : entitled.intValue() + "";
    }

    public BigDecimal getTransfer()
    {
        return transfer;
    }

    public void setTransfer(BigDecimal transfer)
    {
        this.transfer = transfer;
    }

    public String getTransferText()
    {
        return StringHelper.format(transfer);
    }

    public String getTransferText2()
    {
        return transfer == null ? "" : transfer.intValue() + "";
    }

    public BigDecimal getEarned()
    {
        return earned;
    }

    public void setEarned(BigDecimal earned)
    {
        this.earned = earned;
    }

    public String getEarnedText()
    {
        return StringHelper.format(earned);
    }

    public String getEarnedText2()
    {
        return earned == null ? "" : earned.intValue() + "";
    }

    public BigDecimal getTransferTaken()
    {
        return transferTaken;
    }

    public void setTransferTaken(BigDecimal transferTaken)
    {
        this.transferTaken = transferTaken;
    }

    /**
     * transferTaken has only a StringHelper-formatted text, with no truncated Text2 variant.
     */
    public String getTransferTakenText()
    {
        return StringHelper.format(transferTaken);
    }

    public Integer getTaken()
    {
        return taken;
    }

    public void setTaken(Integer taken)
    {
        this.taken = taken;
    }

    public String getTakenText()
    {
        // The count is already whole, so it is rendered directly. For example, 3 gives "3", and
        // null gives "".
        return taken == null ? "" : taken + "";
    }

    public BigDecimal getBalance()
    {
        return balance;
    }

    public void setBalance(BigDecimal balance)
    {
        this.balance = balance;
    }

    public String getBalanceText()
    {
        return StringHelper.format(balance);
    }

    public String getBalanceText2()
    {
        // Truncating, not rounding: a balance of 0.9 shows as "0".
        return balance == null ? "" : balance.intValue() + "";
    }
}
