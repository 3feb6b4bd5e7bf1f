/*
 * Imports a month's roster from an uploaded Excel file and offers a template to download. Upload
 * validation reads the single sheet, takes the year and month from it, refuses months before the
 * current one and parses the rows. Upload success then picks the normal block (parsed rows to
 * save) or the abnormal block (a sheet with errors). The grid form replaces the stored roster with
 * those rows. Sheets, rows, the active block, year and month stay in the session between these
 * requests, and the cancel actions clear them.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.excel.ExcelService;
import info.privonor.excel.ExcelSheet;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportOutputFormat;
import info.privonor.tapestry5.report.ReportPrinter;
import info.privonor.utils.CalendarHelper;
import info.privonor.utils.TapestryHelper;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

@Import(stylesheet = "tooltipster.css")
public class DeptUploadRoster extends BaseComponent {
	/**
	 * Block names that getActiveBlock looks up through activeCategory.
	 */
	static final public String NORMAL = "normal";
	static final public String ABNORMAL = "abnormal";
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
	
	@Persist
	@Property
	private List<ExcelSheet> sheets;
	
	@SuppressWarnings("unused")
	@Property
	private ExcelSheet sheet;
	
	@Persist
	@Property
	private List<RosterRow> rows;
	
	@SuppressWarnings("unused")
	@Property
	private RosterRow row;
	
	@Persist
	@Property
	private String activeCategory;
	
	@Persist
	@Property
	private Integer year;
	
	@Persist
	@Property
	private Integer month;
	
	@SuppressWarnings("unused")
	@Property
	private boolean isDownload;
	
	@Property
	private Date[] dates;
	@Property
	private List<Integer> dateShow;
	
	public void onValidateFromUploadForm(){
		// Starts as ABNORMAL and clears old sheets, so a failed upload shows nothing from a
		// previous file.
		activeCategory = ABNORMAL;
		sheets = null;
		try{
			sheets = excelService.readSheets(file.getStream());
			if(sheets.size()!=1){
				uploadForm.recordError("上載的Excel的文件中必須只有一個工作表。");
				return;
			}
		}catch(NullPointerException e){
			uploadForm.recordError("上載文件不能為空。");
			return;
		}catch(Exception e){
			uploadForm.recordError("上載的文件不是Excel(.xls)文件。");
			e.printStackTrace();
			return;
		}
		rows = null;
		try{
			Integer[] yearAndMonth = rosterService.yearAndMonth(sheets.get(0));
			year = yearAndMonth[0];
			month = yearAndMonth[1];
			Date firstDayOfThisMonth=CalendarHelper.firstDayOfThisMonth();
			// Example: with today in month 4, a sheet for month 3 gives day 1 of month 3, which is
			// before day 1 of month 4 and is refused. Month 4 or later passes.
			Date date=CalendarHelper.createDate(year, month-1, 1);
			//对于上传日期在当前月份之前，不能够上传
			if(date.before(firstDayOfThisMonth)){
				uploadForm.recordError("不能上載當前月份之前的數據。");
				return;
			}
			List<RosterType> rosterTypes = listRosterType();
			// Only the first type's code is passed to parsing. An empty list makes next() throw,
			// and the catch below reports that as a format error.
			RosterType rosterType = rosterTypes.listIterator().next();
			rows = rosterService.parseRosterRow(sheets.get(0), year, month, rosterType.getCode());
		}catch(Exception e){
			uploadForm.recordError("上載的Excel文件格式不正確。");
			e.printStackTrace();
			return;
		}
	}
	
	@SuppressWarnings("unused")
	public StreamResponse onSuccessFromDownloadForm(){
		ReportCondition condition = new ReportCondition();

		Date begin = CalendarHelper.firstDayOfMonth(year, month-1); // index 值比一般值少 1
		Date end = CalendarHelper.createDate(year, month, 0);
		
		// Null filters are passed, and position records are taken over the whole month range.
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
	
	private List<RosterType> listRosterType(){
		// The department criteria are ANDed together, then ORed with the default type ids, so
		// types in DEFAULT_TYPE_IDS are listed even outside the department scope.
		List<Criterion> crits = appService.handleCritsOnlyDept(null, true);
		Conjunction j = Restrictions.conjunction();
		for(Criterion c:crits){
			j.add(c);
		}
		return appService.listRosterType(Arrays.asList(Restrictions.or(j, Restrictions.in("id", RosterType.DEFAULT_TYPE_IDS))));
	}
	
	public void onSuccessFromUploadForm(){
		// Runs only when validation recorded no error, so sheets holds exactly one sheet. A sheet
		// flagged with errors stays in the session for display.
		if(sheets.get(0).isError()){
			// 显示有错误的表格
			activeCategory = ABNORMAL;
		}else{
			// 显示能导入的正确数据
			sheets = null;
			activeCategory = NORMAL;
		}
		
	}
	
	@CommitAfter
	public void onSuccessFromGridForm(){
		// Rows are cleared after a save or a cancel, so a repeated submit then does nothing.
		if(rows!=null){
			rosterService.deleteOriginalRoster(rows, year, month);
			// Passes no department id, unlike the listing's save.
			rosterService.createRoster(rows, year, month, null);
			alertManager.info(messages.get("save-success"));
			rows = null;
		}
	}
	
	@SuppressWarnings("unused")
	public void onActionFromCancel(){
		rows = null;
	}
	
	@SuppressWarnings("unused")
	public void onActionFromCancel2(){
		sheets = null;
	}

	@SuppressWarnings("unused")
	public String getInclude(){
		// Same column scheme as the listing but without dayOff: staffName, then d0 through d{n-1}.
		String str = "staffName";
		for(int i=0;i<dates.length;i++){
			str = str + ",d" + i;
		}
		return str;
	}
	
	@BeginRender
	public void beginRender(){
		if (year == null) {
			year = CalendarHelper.yearOfToday();
		}
		if (month == null) {
			month = CalendarHelper.monthOfToday() + 1;
		}
		if (activeCategory == null){
			activeCategory = ABNORMAL;
		}
		
		// dates is filled only when rows exist, and getInclude depends on it.
		if(rows!=null){
			initDateShow();
		}
	}
	
	private void initDateShow(){
		
		Date beginDate = CalendarHelper.firstDayOfMonth(year, month - 1);
		Date endDate = CalendarHelper.createDate(year, month, 0);
		dates = CalendarHelper.getDatesBetween(beginDate, endDate);
	
		dateShow = new ArrayList<Integer>();
		for (Date date : dates) {
			// Example: a 30-day month gives the numbers 1 to 30.
			dateShow.add(CalendarHelper.getDayOfMonth(date));
		}
	}
	@SuppressWarnings("unused")
	public BeanModel<RosterRow> getModel(){
		BeanModel<RosterRow> model = beanModelSource.createDisplayModel(RosterRow.class, messages);
		TapestryHelper.unSortAllColumns(model);
		return model;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object getActiveBlock(){
		// activeCategory names the block: normal or abnormal.
		return resources.getBlock(activeCategory);
	}
	
	@SuppressWarnings("unused")
	public boolean showCancel(){
		// Cancel is shown while parsed rows or error sheets are still pending.
		if(rows==null && sheets==null){
			return false;
		}else{
			return true;
		}
	}
	
	public void afterRender(){
		// Loads the tooltip library before the uploadRoster module.
		javaScriptSupport.require("jquery.tooltipster");
		javaScriptSupport.require("uploadRoster");
	}
}
