/*
 * Every form field (date, year, month, mode, create flag) is kept in the session, so the last
 * choices come back on the next visit. beginRender fills any empty field from today. The submit
 * button that was pressed sets isCreate before onSuccess runs. onSuccess then walks the chosen day
 * or every day of the month, passing each one to createOrCalculate. It leaves a finished message
 * on the injected AttendanceListing page and returns that page so it is shown next.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.DefaultOptionModel;
import info.privonor.tapestry5.DefaultSelectModel;
import info.privonor.utils.CalendarHelper;

import java.util.Arrays;
import java.util.Date;

import mo.com.widebox.mdatt.services.AttendanceService;

import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

/**
 * Creates or recalculates the attendance of every staff, for one day or for a whole month.
 */
public class HandleAttendance extends AdminPage {
	
	@Component
	private Form detailsForm;
	
	@Inject
	private JavaScriptSupport javaScriptSupport;
	
	@Inject
	private Messages messages;

	@Inject
	private AttendanceService attendanceService;
	
	@InjectPage
	private AttendanceListing attendanceListing;
	
	@Persist
	@Property
	private Date date;

	@Persist
	@Property
	private boolean isCreate;
	
	@Persist
	@Property
	private Integer typId;
	
	@Persist
	@Property
	private Integer year;
	
	@Persist
	@Property
	private Integer month;

	@Override
	@BeginRender
	public void beginRender() {
		super.beginRender();
		if(date == null){
			date = CalendarHelper.today();
		}
		
		if(year == null){
			year = CalendarHelper.yearOfToday();
		}
		// month is held 1-based.
		if(month == null){
			month = CalendarHelper.monthOfToday()+1;
		}
	}
	
	@Override
	public void afterRender(){
		// Loads the page's client module once the markup is written.
		javaScriptSupport.require("handleAttendance");
	}

	public void onSelectedFromAdd() {
		// The add button's selected event sets create mode before the form's success event reads
		// it.
		isCreate = true;
	}

	public void onSelectedFromCal() {
		isCreate = false;
	}
	
	/**
	 * typId 1 handles the chosen date, 2 every day of the chosen month.
	 */
	public Object onSuccess(){
		// typId is unboxed here, so the form must have supplied it. Any value other than 1 or 2
		// runs nothing and leaves no message.
		if(typId==1){
			createOrCalculate(date);
			// The message is set on the listing page instance itself, which is then returned, so
			// it shows there.
			attendanceListing.setAlertManager(messages.get(isCreate?"create-finished":"calculate-finished"));
		}else if(typId==2){
			
			Integer days = CalendarHelper.daysOfMonth(year, month);
			for(int i=1;i<=days;i++){
				// createDate takes a 0-based month while month is kept 1-based. For month 3,
				// daysOfMonth gets 3 and each createDate gets 2, for days 1 to the last day.
				Date date = CalendarHelper.createDate(year, month-1, i);
				createOrCalculate(date);
			}
			attendanceListing.setAlertManager(messages.get(isCreate?"create-finished":"calculate-finished"));
		}
		return attendanceListing;
	}
	
	@CommitAfter
	private void createOrCalculate(Date date){
		// isCreate picks between building new attendance for the day and recalculating what
		// exists.
		if(isCreate){
			attendanceService.createAttendance(date, null);
		}else{
			attendanceService.calculateAttendance(date);
		}
	}

	public SelectModel getTypModel(){
		// Option values 1 and 2 are the typId branches that onSuccess handles.
		return new DefaultSelectModel(Arrays.asList(
				new DefaultOptionModel(1, messages.get("by-day")),
				new DefaultOptionModel(2, messages.get("by-month"))
				));
	}
}
