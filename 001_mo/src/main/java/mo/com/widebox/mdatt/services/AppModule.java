/*
 * Configures the Tapestry IoC registry for the attendance application. bind registers each service
 * interface, and each report printer under its own id because the printers share the ReportPrinter
 * interface. The symbol contributions set framework defaults, a request filter logs how long each
 * request takes, and a decorated exception handler turns a RedirectException found in a failure's
 * cause chain into an HTTP redirect. At startup, scheduleJobs registers cron jobs that import
 * punch-card data and maintain attendance, and seedDatabase fills an empty database with leave
 * types, built-in roster types and an admin account.
 */
package mo.com.widebox.mdatt.services;

import info.privonor.excel.ExcelService;
import info.privonor.ioc.BinaryService;
import info.privonor.json.Base64Service;
import info.privonor.tapestry5.DateTranslator;
import info.privonor.tapestry5.RedirectException;
import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.tapestry5.hibernate.PersistService;
import info.privonor.tapestry5.report.ReportPrinter;

import java.io.IOException;
import java.util.Date;

import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.Grading;
import mo.com.widebox.mdatt.entities.Holiday;
import mo.com.widebox.mdatt.entities.Intern;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.Position;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.User;
import mo.com.widebox.mdatt.entities.enums.UserStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.services.biostar.DataSynchronizeService;
import mo.com.widebox.mdatt.services.biostar.DataSynchronizeSupport;
import mo.com.widebox.mdatt.services.hikvision.HikvisionDataSynchronizeService;
import mo.com.widebox.mdatt.services.hikvision.HikvisionDataSynchronizeSupport;
import mo.com.widebox.mdatt.services.loggers.AppLogger;
import mo.com.widebox.mdatt.services.reports.Printer_A1;
import mo.com.widebox.mdatt.services.reports.Printer_A2;
import mo.com.widebox.mdatt.services.reports.Printer_A3;
import mo.com.widebox.mdatt.services.reports.Printer_A5;
import mo.com.widebox.mdatt.services.reports.Printer_A6;
import mo.com.widebox.mdatt.services.reports.Printer_A7;
import mo.com.widebox.mdatt.services.reports.Printer_A8;
import mo.com.widebox.mdatt.services.reports.Printer_A8_1;
import mo.com.widebox.mdatt.services.reports.Printer_A8_2;
import mo.com.widebox.mdatt.services.reports.Printer_B1;
import mo.com.widebox.mdatt.services.reports.Printer_B2;
import mo.com.widebox.mdatt.services.reports.Printer_B3;
import mo.com.widebox.mdatt.services.reports.Printer_B7;
import mo.com.widebox.mdatt.services.reports.Printer_C1;
import mo.com.widebox.mdatt.services.reports.Printer_C6;
import mo.com.widebox.mdatt.services.reports.Printer_C7;
import mo.com.widebox.mdatt.services.reports.Printer_DSF;
import mo.com.widebox.mdatt.services.reports.RosterTemplatePrinter;
import mo.com.widebox.mdatt.services.translators.TimeOnlyTranslator;
import mo.com.widebox.mdatt.services.web.ResourceSupport;
import mo.com.widebox.mdatt.services.web.SessionAttributeSupport;
import mo.com.widebox.mdatt.services.web.TemplateSupport;
import mo.com.widebox.mdatt.services.web.TimeSupport;
import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.tapestry5.FieldTranslator;
import org.apache.tapestry5.Link;
import org.apache.tapestry5.SymbolConstants;
import org.apache.tapestry5.Translator;
import org.apache.tapestry5.hibernate.HibernateSessionSource;
import org.apache.tapestry5.hibernate.HibernateTransactionAdvisor;
import org.apache.tapestry5.internal.services.RequestPageCache;
import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.MethodAdviceReceiver;
import org.apache.tapestry5.ioc.OrderedConfiguration;
import org.apache.tapestry5.ioc.ServiceBinder;
import org.apache.tapestry5.ioc.annotations.Contribute;
import org.apache.tapestry5.ioc.annotations.Local;
import org.apache.tapestry5.ioc.annotations.Match;
import org.apache.tapestry5.ioc.annotations.Startup;
import org.apache.tapestry5.ioc.services.ApplicationDefaults;
import org.apache.tapestry5.ioc.services.SymbolProvider;
import org.apache.tapestry5.ioc.services.cron.CronSchedule;
import org.apache.tapestry5.ioc.services.cron.PeriodicExecutor;
import org.apache.tapestry5.services.ComponentClassResolver;
import org.apache.tapestry5.services.PageRenderLinkSource;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestExceptionHandler;
import org.apache.tapestry5.services.RequestFilter;
import org.apache.tapestry5.services.RequestHandler;
import org.apache.tapestry5.services.Response;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.slf4j.Logger;

/**
 * Tapestry finds the builders, contributions, advisors and decorators in this module by
 * method-name prefixes (bind, build, contribute, advise, decorate) and by annotations, so renaming
 * a method changes or removes what it registers.
 */
public class AppModule
{
  /**
   * With one argument, bind lets Tapestry find the implementation class by its naming convention,
   * and the service id defaults to the interface's simple name. That is why bindings that share an
   * interface need withId.
   */
  public static void bind(ServiceBinder binder)
  {
    binder.bind(Dao.class);
    binder.bind(PersistService.class);
    binder.bind(ExcelService.class);
    binder.bind(BinaryService.class);
    binder.bind(Base64Service.class);
    binder.bind(GsonService.class);

    binder.bind(AnnualPolicyService.class);
    binder.bind(ApiService.class);
    binder.bind(AppService.class);
    binder.bind(AttendanceService.class);
    binder.bind(AutoCompleteService.class);
    binder.bind(HolidayService.class);
    binder.bind(InternService.class);
    binder.bind(LeaveService.class);
    binder.bind(PasswordService.class);
    binder.bind(PunchCardService.class);
    binder.bind(ReportService.class);
    binder.bind(RosterService.class);
    binder.bind(SelectModelService.class);
    binder.bind(StaffService.class);
    binder.bind(UserRightService.class);
    binder.bind(UserService.class);
    binder.bind(DataSynchronizeService.class);
    binder.bind(DataSynchronizeSupport.class);
    binder.bind(HikvisionDataSynchronizeService.class);
    binder.bind(HikvisionDataSynchronizeSupport.class);
    
    binder.bind(AppLogger.class);
    binder.bind(ResourceSupport.class);
    binder.bind(SessionAttributeSupport.class);
    binder.bind(TemplateSupport.class);
    binder.bind(TimeSupport.class);
    binder.bind(WebSupport.class);
    
    // The explicit id keeps this binding apart from any other FieldTranslator service, so it can
    // be looked up by that id.
    binder.bind(FieldTranslator.class, TimeOnlyTranslator.class).withId("timeOnlyTranslator");
    
    // Every printer implements ReportPrinter, so a printer is picked by its service id, for
    // example "printer_A1". Two bindings with the same id would make the registry fail at startup.
    binder.bind(ReportPrinter.class, Printer_A1.class).withId("printer_A1");
    binder.bind(ReportPrinter.class, Printer_A2.class).withId("printer_A2");
    binder.bind(ReportPrinter.class, Printer_A3.class).withId("printer_A3");
    binder.bind(ReportPrinter.class, Printer_A5.class).withId("printer_A5");
    binder.bind(ReportPrinter.class, Printer_A6.class).withId("printer_A6");
    binder.bind(ReportPrinter.class, Printer_A7.class).withId("printer_A7");
    binder.bind(ReportPrinter.class, Printer_A8.class).withId("printer_A8");
    binder.bind(ReportPrinter.class, Printer_A8_1.class).withId("printer_A8_1");
    binder.bind(ReportPrinter.class, Printer_A8_2.class).withId("printer_A8_2");
    
    binder.bind(ReportPrinter.class, Printer_B1.class).withId("printer_B1");
    binder.bind(ReportPrinter.class, Printer_B2.class).withId("printer_B2");
    binder.bind(ReportPrinter.class, Printer_B3.class).withId("printer_B3");
    binder.bind(ReportPrinter.class, Printer_B7.class).withId("printer_B7");
    
    binder.bind(ReportPrinter.class, Printer_C1.class).withId("printer_C1");
    binder.bind(ReportPrinter.class, Printer_C6.class).withId("printer_C6");
    binder.bind(ReportPrinter.class, Printer_C7.class).withId("printer_C7");
    
    binder.bind(ReportPrinter.class, RosterTemplatePrinter.class).withId("rosterTemplatePrinter");
    binder.bind(ReportPrinter.class, Printer_DSF.class).withId("printer_DSF"); 
  }
  
  @Match({ "*Dao", "*Service", "*Support", "*Sender", "*Logger" })
  public static void adviseTransactions(HibernateTransactionAdvisor advisor,
      MethodAdviceReceiver receiver)
  {
    advisor.addTransactionCommitAdvice(receiver);
  }
  
  /**
   * override replaces a value Tapestry itself supplies as a factory default, where add would clash
   * with the existing key.
   */
  public static void contributeFactoryDefaults(
      MappedConfiguration<String, Object> configuration)
  {
    configuration.override(SymbolConstants.APPLICATION_VERSION, "0.1");
    configuration.override(SymbolConstants.COMPRESS_WHITESPACE, false);
    // Runs in production mode, so full exception reports are not shown in the browser.
    configuration.override(SymbolConstants.PRODUCTION_MODE, true);
  }
  
  /**
   * Application defaults take precedence over factory defaults, and JVM system properties can
   * still override both.
   */
  public static void contributeApplicationDefaults(
      MappedConfiguration<String, Object> configuration)
  {
    configuration.add(SymbolConstants.SUPPORTED_LOCALES, "zh_TW");
    // Builds the Hibernate session factory when the registry starts, not on first use. The
    // @Startup methods below open sessions at that point anyway.
    configuration.add("tapestry.hibernate.early-startup", "true");
    // Tapestry uses this passphrase to sign the serialized data it stores on the client, such as
    // form state.
    configuration.add(SymbolConstants.HMAC_PASSPHRASE, "CHANGE_ME_HMAC_PASSPHRASE");
    configuration.add(SymbolConstants.ENABLE_PAGELOADING_MASK, "false");
    // Sets the default number of page links a Grid pager shows around the current page.
    configuration.add("tapestry.components.gridpager_page_range", "3");
  }
  
  /**
   * Adds to the same application-defaults symbol provider as contributeApplicationDefaults,
   * selected by annotation here and not by method name.
   */
  @Contribute(SymbolProvider.class)
  @ApplicationDefaults
  public static void setupEnvironment(MappedConfiguration<String, Object> configuration)
  {
    configuration.add(SymbolConstants.JAVASCRIPT_INFRASTRUCTURE_PROVIDER, "jquery");
    // Makes Tapestry resolve its Bootstrap assets from the mybootstrap folder under the web
    // application root.
    configuration.add(SymbolConstants.BOOTSTRAP_ROOT, "context:mybootstrap");
    configuration.add(SymbolConstants.OMIT_GENERATOR_META, true);
    configuration.add(SymbolConstants.MINIFICATION_ENABLED, false);
  }
  
  /**
   * Builder method for a RequestFilter service whose id is derived from the method name
   * ("TimingFilter"). Because the method is not static, Tapestry creates an instance of this
   * module to call it.
   */
  public RequestFilter buildTimingFilter(final Logger log)
  {
    return new RequestFilter()
    {
      public boolean service(Request request, Response response, RequestHandler handler)
          throws IOException
      {
        long startTime = System.currentTimeMillis();
        
        try
        {
          // The responsibility of a filter is to invoke the corresponding method on the handler. When
          // you chain multiple filters together, each filter received a handler that is a bridge to the
          // next filter.
          
          return handler.service(request, response);
        }
        finally
        {
          // Measured in finally, so the time is logged even when the handler throws. At trace
          // level it only shows when this logger is set to trace.
          long elapsed = System.currentTimeMillis() - startTime;
          
          log.trace("Request time: {} ms", elapsed);
        }
      }
    };
  }
  
  @Contribute(RequestHandler.class)
  public void addTimingFilter(OrderedConfiguration<RequestFilter> configuration,
      @Local RequestFilter filter)
  {
    configuration.add("Timing", filter);
  }
  
  /**
   * Maps each entity class to a data type name. Bean editors and displays use that name to choose
   * the block that renders properties of that type.
   */
  public static void contributeDefaultDataTypeAnalyzer(
      MappedConfiguration<Class<?>, String> configuration)
  {
    configuration.add(Staff.class, "staff");
    configuration.add(Intern.class, "intern");
    configuration.add(Department.class, "department");
    configuration.add(Position.class, "position");
    configuration.add(Grading.class, "grading");
    configuration.add(RosterType.class, "rosterType");
    configuration.add(LeaveType.class, "leaveType");
    configuration.add(Holiday.class, "holiday");
  }
  
  /**
   * Decorates the existing RequestExceptionHandler, which arrives as delegate. Only exceptions
   * that carry a RedirectException are handled here; every other exception goes to the delegate
   * unchanged.
   */
  public static RequestExceptionHandler decorateRequestExceptionHandler(
      final Object delegate,
      final Response response,
      RequestPageCache requestPageCache,
      final PageRenderLinkSource linkSource,
      final ComponentClassResolver resolver)
  {
    return new RequestExceptionHandler()
    {
      @Override
      public void handleRequestException(Throwable exception)
          throws IOException
      {
        // Look for a RedirectException in the cause chain, up to a bounded depth
        Throwable cause = exception;
        // The count caps the walk at 1001 getCause steps, so a cause chain that loops back on
        // itself cannot keep this loop running forever. If the cap is reached, cause is not a
        // RedirectException and the exception goes to the delegate.
        int count = 0;
        while (cause != null && !(cause instanceof RedirectException) && count <= 1000)
        {
          cause = cause.getCause();
          count++;
        }
        
        if (cause instanceof RedirectException)
        {
          RedirectException redirect = (RedirectException) cause;
          
          // The target is chosen in this order: the exception's own Link, then its page class
          // resolved to a logical page name, then its message used as the page name. For example,
          // a page class resolved to "Index" produces a render link to the Index page.
          Link pageLink = redirect.getPageLink();
          if (pageLink == null)
          {
            String pageName = redirect.getMessage();
            Class<?> pageClass = redirect.getPageClass();
            if (pageClass != null)
            {
              pageName = resolver.resolvePageClassNameToPageName(pageClass.getName()); 
            }
            
            pageLink = linkSource.createPageRenderLink(pageName);
          }
          
          // The response is redirected only when a link has been found, and the method returns
          // before the delegate is reached.
          if (pageLink != null)
          {
            String redirectURI = pageLink.toRedirectURI();
            
            response.sendRedirect(redirectURI);
            
            return;
          }
        }
        
        ((RequestExceptionHandler) delegate).handleRequestException(exception);
      }
    };
  }
  
  public static void contributeTranslatorSource(
      MappedConfiguration<Class<?>, Translator<?>> configuration)
  {
    // Registers DateTranslator as the translator for Date-typed values in form fields.
    configuration.add(Date.class, new DateTranslator());
  }
  
  //每5分钟执行一次同步打卡机数据
  @Startup
  public static void scheduleJobs(PeriodicExecutor executor,
                  final DataSynchronizeService dataSynchronizeService,
                  final HikvisionDataSynchronizeService hikvisionDataSynchronizeService,
                  final AttendanceService attendanceService,
                  final StaffService staffService)
  {
    // These cron expressions start with a seconds field, so "0 0/5 * * * ?" fires at second 0 of
    // minute 0, 5, 10 and so on. Both transfers run in sequence in one job: a slow first transfer
    // delays the second, and an exception from the first skips the second for that run.
    executor.addJob(new CronSchedule("0 0/5 * * * ?"), "punch card data job", //NOSONAR
        new Runnable()
    {
      @Override
      public void run()
      {
        dataSynchronizeService.transferData();
        hikvisionDataSynchronizeService.transferData();
      }
    });
    
    //每天凌晨1:05:15
    executor.addJob(new CronSchedule("15 5 1 * * ?"), "position record job", new Runnable()
    {
      @Override
      public void run()
      {
        // Runs daily at 01:05:15, before the 02:05:15 maintenance job.
        staffService.updateAllStaffPositionRecord();
      }
    });
    
    //每天凌晨2:05:15
    //每天中午12:05:15
    //维护缺勤记录
    executor.addJob(new CronSchedule("15 5 2 * * ?"), "maintain job 1", new Runnable()
    {
      @Override
      public void run()
      {
        // The two maintenance jobs differ only in the boolean passed to maintainAttendance.
        attendanceService.maintainAttendance(false);
      }
    });
    
    executor.addJob(new CronSchedule("15 5 12 * * ?"), "maintain job 2", new Runnable()
    {
      @Override
      public void run()
      {
        attendanceService.maintainAttendance(true);
      }
    });
  }

  /**
   * The leave types that a fresh database gets, in the order of their ids in LeaveType (AL_ID = 1
   * to CL2_ID = 11): code and Chinese name.
   */
  private static final String[][] LEAVE_TYPES = { { "AL", "年假" }, { "PL", "事假" }, { "MA", "婚假" },
      { "ML", "產假" }, { "SM", "侍產假" }, { "CO", "恩恤假" }, { "SL", "病假" }, { "LS", "長病假" },
      { "CL", "補假" }, { "PLC", "特別事假" }, { "CL2", "上年度補假" } };

  /**
   * The built-in roster types that a fresh database gets, with the fixed ids of RosterType
   * (DEFAULT_TYPE_IDS), their codes (DEFAULT_TYPE_CHARS) and Chinese names.
   */
  private static final String[] DEFAULT_ROSTER_TYPE_NAMES = { "輪休", "出差", "調休" };

  /**
   * A fresh database (no leave type yet) gets the leave types, the built-in roster types and the
   * first admin account, admin with the password 123456. The leave types are saved first and in
   * order, so that they take the ids 1 to 11 that LeaveType's constants fix; the built-in roster
   * types keep their own fixed ids.
   */
  @Startup
  public static void seedDatabase(HibernateSessionSource sessionSource, PasswordService passwordService)
  {
    // Opens a session of its own and not the per-thread one, because startup runs outside any
    // request. The finally block closes it.
    Session session = sessionSource.create();
    try
    {
      // The count is cast to Number so it works whichever numeric type Hibernate returns. If any
      // leave type exists, seeding is skipped, so a restart does not insert the rows again.
      if (((Number) session.createCriteria(LeaveType.class).setProjection(Projections.rowCount())
          .uniqueResult()).intValue() > 0)
      {
        return;
      }
      // One transaction covers leave types, roster types and the admin account, and all three are
      // committed together at the end.
      session.beginTransaction();
      for (int i = 0; i < LEAVE_TYPES.length; i++)
      {
        LeaveType leaveType = new LeaveType();
        // seq runs from 1 to 11 in array order, so the display order matches the ids.
        leaveType.setSeq(i + 1);
        leaveType.setCode(LEAVE_TYPES[i][0]);
        leaveType.setChiName(LEAVE_TYPES[i][1]);
        leaveType.setVaild(YesOrNo.YES);
        session.save(leaveType);
      }
      // The ids are given, not generated, so the rows go in through SQL.
      for (int i = 0; i < RosterType.DEFAULT_TYPE_IDS.size(); i++)
      {
        // DEFAULT_TYPE_IDS, DEFAULT_TYPE_CHARS and DEFAULT_ROSTER_TYPE_NAMES are read at the same
        // index, so they must stay aligned. The names array has three entries, so more ids would
        // throw ArrayIndexOutOfBoundsException. Here seq starts at 0, effectiveDate is the epoch
        // (new Date(0)), and the three flags start false.
        session.createSQLQuery("insert into t_RosterType (id, seq, code, chiName, effectiveDate,"
            + " endNextDate, startNextDate2, endNextDate2) values (?, ?, ?, ?, ?, ?, ?, ?)")
            .setParameter(0, RosterType.DEFAULT_TYPE_IDS.get(i)).setParameter(1, i)
            .setParameter(2, RosterType.DEFAULT_TYPE_CHARS.get(i)).setParameter(3, DEFAULT_ROSTER_TYPE_NAMES[i])
            .setParameter(4, new Date(0)).setParameter(5, false).setParameter(6, false).setParameter(7, false)
            .executeUpdate();
      }
      User admin = new User();
      admin.setUsername("admin");
      admin.setChiName("管理員");
      // Only the digest produced by PasswordService is stored on the user, never the plain
      // password.
      admin.setDigest(passwordService.digest("123456"));
      admin.setStatus(UserStatus.NORMAL);
      session.save(admin);
      session.getTransaction().commit();
    }
    finally
    {
      session.close();
    }
  }
}
