/*
 * Lets a user upload a one-sheet Excel roster, preview the parsed rows and save them for their
 * month, or download an Excel roster template. Upload validation reads the sheet, takes year and
 * month from it and parses RosterRow entries. The success handler then chooses the block to show
 * through activeCategory. The sheets, rows, year, month and activeCategory fields persist across
 * requests, so the grid form saves rows parsed by an earlier upload, and the cancel actions clear
 * them.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.excel.ExcelService;
import info.privonor.excel.ExcelSheet;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportOutputFormat;
import info.privonor.tapestry5.report.ReportPrinter;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.dtos.RosterRow;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.pages.RosterManagement;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.RosterService;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Import;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.apache.tapestry5.upload.services.UploadedFile;

@Import(stylesheet = { "tooltipster.css" })
public class UploadRoster extends BaseComponent {

	// Block names that getActiveBlock resolves; ABNORMAL is also the default set in beginRender.
	public static final String NORMAL = "normal";
	public static final String ABNORMAL = "abnormal";
	
	@Component
	private Form uploadForm;
	
	@Component
	private Form gridForm;

	@InjectPage
	private RosterManagement rosterManagement;

	@Inject
	private BeanModelSource beanModelSource;
	
	@Inject
	private ComponentResources resources;

	@Inject
	private ExcelService excelService;

	@Inject
	private StaffService staffService;
	
	@Inject
	private RosterService rosterService;
	
	@Inject
	private AppService appService;
	
	@Inject
	private AlertManager alertManager;
	
	@Inject
	private Messages messages;
	
	@Inject
	private JavaScriptSupport javaScriptSupport;
	
	@InjectService("rosterTemplatePrinter")
	private ReportPrinter rosterTemplatePrinter;
	

	@Property
	private UploadedFile file;

	// Null means nothing is pending; showCancel and the cancel actions rely on that.
	@Property
	@Persist
	private List<ExcelSheet> sheets;

	@Property
	private ExcelSheet sheet;

	@Property
	@Persist
	private List<RosterRow> rows;

	@Property
	private RosterRow row;
	
	@Property
	@Persist
	private String activeCategory;
	
	@Property
	@Persist
	private Integer year;

	@Property
	@Persist
	private Integer month;
	
	@Property
	private boolean isDownload;
	
	@Property
	private Date[] dates;
	
	@Property
	private List<Integer> dateShow;
	
	// Each return after recordError ends validation, and Tapestry then skips
	// onSuccessFromUploadForm. activeCategory and sheets are reset first so a failed read leaves
	// no stale sheets.
	public void onValidateFromUploadForm() {
		activeCategory = UploadRoster.ABNORMAL;
		sheets = null;
		try {
			sheets = excelService.readSheets(file.getStream());
			if (sheets.size() != 1) {
				uploadForm.recordError("上載的Excel的文件中必須只有一個工作表。");
				return;
			}
		} catch (NullPointerException e) {
			uploadForm.recordError("上載文件不能為空。");
			return;
		} catch (Exception e) {
			uploadForm.recordError("上載的文件不是Excel(.xls)文件。");
			e.printStackTrace();
			return;
		}
		rows = null;
		try {
			Integer[] yearAndMonth = rosterService.yearAndMonth(sheets.get(0));
			year = yearAndMonth[0];
			month = yearAndMonth[1];
			// month is kept 1-based, so month 3 is passed as 2; a roster whose first day is before
			// the current month is refused.
			Date firstDayOfThisMonth = CalendarHelper.firstDayOfThisMonth();
			Date date = CalendarHelper.createDate(year, month - 1, 1);
			if (date.before(firstDayOfThisMonth)) {
				uploadForm.recordError("不能上載當前月份之前的數據。");
				return;
			}
			// Rows are parsed with the first listed roster type's code; an empty list makes next()
			// throw, and the catch below reports that as a bad format.
			List<RosterType> rosterTypes = listRosterType();
			RosterType rosterType = rosterTypes.listIterator().next();
			rows = rosterService.parseRosterRow(sheets.get(0), year, month, rosterType.getCode());
		} catch (Exception e) {
			uploadForm.recordError("上載的Excel文件格式不正確。");
			e.printStackTrace();
		}
	}
	
	// Uses the persisted or default year and month: begin is that month's first day, end passes
	// the 1-based month with day 0, and the position records in that range plus all roster types
	// go to the printer as an Excel stream.
	public StreamResponse onSuccessFromDownloadForm() {
		
		ReportCondition condition = new ReportCondition();
		Date begin = CalendarHelper.firstDayOfMonth(year, month - 1);
		Date end = CalendarHelper.createDate(year, month, 0);
		List<PositionRecord> positionRecords = rosterService.listPositionRecordForRoster(null, null, begin, end, null);
		List<RosterType> rosterTypes = listRosterType();
		condition.put("positionRecords", positionRecords);
		condition.put("rosterTypes", rosterTypes);
		condition.put("year", year);
		condition.put("month", month);
		condition.put("begin", begin);
		condition.put("end", end);
		return rosterTemplatePrinter.print(condition, ReportOutputFormat.EXCEL);
	}
	
	private List<RosterType> listRosterType() {
		return appService.listRosterTypeAll();
	}

	// Runs only when validation recorded no error; a sheet flagged in error stays for the abnormal
	// block, otherwise sheets is dropped and the normal block is shown.
	public void onSuccessFromUploadForm() {
		if (sheets.get(0).isError()) {
			activeCategory = ABNORMAL;
		} else {
			sheets = null;
			activeCategory = NORMAL;
		}
	}
	
	// The delete of the month's existing roster and the creation of the new one are committed
	// together after return; deleting first keeps old and new rows from both remaining. rows is
	// cleared afterwards.
	@CommitAfter
	public void onSuccessFromGridForm() {
		if (rows != null) {
			rosterService.deleteOriginalRoster(rows, year, month);
			rosterService.createRoster(rows, year, month, null);
			alertManager.info(messages.get("save-success"));
			rows = null;
		}
	}

	public void onActionFromCancel() {
		rows = null;
	}

	public void onActionFromCancel2() {
		sheets = null;
	}

	// dates is set only when rows exist; a 3-day array gives staffName,d0,d1,d2.
	public String getInclude() {
		int length = dates.length;
		String str = "staffName";
		for (int i = 0; i < length; i++) {
			str += ",d" + i;
		}
		return str;
	}
	
	// Fills defaults for the first render, with month again 1-based; date columns are built only
	// for pending rows.
	@BeginRender
	public void beginRender() {
		if (year == null) {
			year = CalendarHelper.yearOfToday();
		}
		
		if (month == null) {
			month = CalendarHelper.monthOfToday() + 1;
		}
		
		if (activeCategory == null) {
			activeCategory = ABNORMAL;
		}
	
		if (rows != null) {
			initDateShow();
		}
	}

	// dates spans the month from begin to end, and dateShow holds each date's day-of-month number.
	private void initDateShow() {
		Date beginDate = CalendarHelper.firstDayOfMonth(year, month - 1);
		Date endDate = CalendarHelper.createDate(year, month, 0);
		this.dates = CalendarHelper.getDatesBetween(beginDate, endDate);
		dateShow = new ArrayList<Integer>();
		for (Date date : dates) {
			dateShow.add(CalendarHelper.getDayOfMonth(date));
		}
	}

	// Every column is made unsortable.
	public BeanModel<RosterRow> getModel() {
		BeanModel<RosterRow> model = beanModelSource.createDisplayModel(RosterRow.class, messages);
		List<String> propertyNames = model.getPropertyNames();
		for (String propertyName : propertyNames) {
			model.get(propertyName).sortable(false);
		}
		return model;
	}
	
	public Object getActiveBlock() {
		return resources.getBlock(activeCategory);
	}
	
	// True while parsed rows or sheets are pending.
	public boolean showCancel() {
		if(rows == null && sheets == null) {
			return false;
		} else {
			return true;
		}
	}

	// Called by Tapestry by name after rendering.
	public void afterRender() {
		javaScriptSupport.require("jquery.tooltipster");
		javaScriptSupport.require("uploadRoster");
	}
}
