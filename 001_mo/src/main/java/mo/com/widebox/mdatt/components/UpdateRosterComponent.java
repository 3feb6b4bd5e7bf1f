/*
 * Tells the user whether an advanced roster can still be updated, and for which dates. beginRender
 * loads the roster by its optional id and sets showConfirmMessage only when both dates are set and
 * the end date is not before tomorrow. getDateText applies the same tests to pick one of two
 * refusal texts or the date range to update. The confirm title and message default to
 * message-catalog keys, and the target id defaults to a literal.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.CalendarHelper;

import java.util.Date;

import mo.com.widebox.mdatt.entities.AdvancedRoster;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.RosterService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class UpdateRosterComponent {
	@Parameter(name = "confirmTitle", value = "message:confirm-title", defaultPrefix = BindingConstants.LITERAL)
	@Property
	private String confirmTitle;

	@Parameter(name = "confirmMessage", value = "message:confirm-message", defaultPrefix = BindingConstants.LITERAL)
	@Property
	private String confirmMessage;

	@Parameter(name = "targetId", value = "update-roster", defaultPrefix = BindingConstants.LITERAL)
	@Property
	private String targetId;

	@Parameter(name = "advancedRosterId", required = false, allowNull = true, defaultPrefix = BindingConstants.PROP)
	@Property
	private Long advancedRosterId;

	@Inject
	private RosterService rosterService;

	@Property
	private AdvancedRoster row;

	@Property
	private boolean showConfirmMessage;

	@BeginRender
	public void beginRender(){
		row = rosterService.findAdvancedRoster(advancedRosterId);
		showConfirmMessage = row.getBeginDate()!=null && row.getEndDate()!=null && !row.getEndDate().before(CalendarHelper.tomorrow());
	}

	public String getDateText(){
		if(row.getBeginDate()!=null && row.getEndDate()!=null){
			if(row.getEndDate().before(CalendarHelper.tomorrow())){
				return "預先編更的日期範圍已過期，不能更新編更。";
			}else{
				// Updates start no earlier than tomorrow: if tomorrow is the 10th and the begin
				// date is the 15th, the range starts on the 15th, while with a begin date of the
				// 5th it starts on the 10th.
				Date beginDate = CalendarHelper.tomorrow();
				if(row.getBeginDate().after(beginDate)){
					beginDate = row.getBeginDate();
				}
				return "更新日期："+StringHelper.format(beginDate)+" 至 "+row.getEndDateText();
			}			
		}else{
			return "預先編更的日期範圍存在空值，不能更新編更。";
		}
	}
}
