package mo.com.widebox.mdatt;

import static org.junit.Assert.assertEquals;

import info.privonor.tapestry5.hibernate.Dao;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.Grading;
import mo.com.widebox.mdatt.entities.Position;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.PositionStatus;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.services.StaffService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.dom.Element;
import org.apache.tapestry5.dom.Visitor;
import org.apache.tapestry5.hibernate.HibernateConfigurer;
import org.apache.tapestry5.hibernate.HibernateSessionSource;
import org.apache.tapestry5.internal.test.TestableRequest;
import org.apache.tapestry5.internal.test.TestableResponse;
import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.OrderedConfiguration;
import org.apache.tapestry5.ioc.annotations.Contribute;
import org.apache.tapestry5.ioc.services.ServiceOverride;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestFilter;
import org.apache.tapestry5.services.RequestGlobals;
import org.apache.tapestry5.services.RequestHandler;
import org.apache.tapestry5.services.Response;
import org.apache.tapestry5.services.Session;
import org.apache.tapestry5.test.PageTester;
import org.apache.tapestry5.upload.services.MultipartDecoder;
import org.apache.tapestry5.upload.services.UploadedFile;
import org.hibernate.cfg.Configuration;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Runs the application with its own AppModule in Tapestry's PageTester, on a new H2 database in
 * memory for each test class.
 */
public abstract class AppTestSupport {
	protected static PageTester tester;

	private static int databases;

	/**
	 * The body that the servlet request's reader gives the next requests (PageTester sends none).
	 */
	protected static String requestBody;

	/**
	 * The files that the next form submissions upload, by field name (PageTester sends none).
	 */
	protected static final Map<String, UploadedFile> uploads = new HashMap<String, UploadedFile>();

	/**
	 * What PageTester lacks and the application reads: the servlet request behind the Tapestry
	 * request, as from a browser at 127.0.0.1, with the Tapestry session as its session.
	 */
	public static class TestModule {
		@Contribute(HibernateSessionSource.class)
		public static void useMemoryDatabase(OrderedConfiguration<HibernateConfigurer> configuration) {
			final String url = "jdbc:h2:mem:test" + (++databases) + ";DB_CLOSE_DELAY=-1";
			configuration.add("MemoryDatabase", new HibernateConfigurer() {
				@Override
				public void configure(Configuration configuration) {
					configuration.setProperty("hibernate.connection.url", url);
					configuration.setProperty("hibernate.hbm2ddl.auto", "create");
				}
			}, "after:*");
		}

		@Contribute(ServiceOverride.class)
		public static void uploadFromMap(MappedConfiguration<Class, Object> configuration) {
			configuration.add(MultipartDecoder.class, proxy(MultipartDecoder.class, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					return method.getName().equals("getFileUpload") ? uploads.get(args[0]) : null;
				}
			}));
		}

		@Contribute(RequestHandler.class)
		public static void addServletRequest(OrderedConfiguration<RequestFilter> configuration,
				final RequestGlobals requestGlobals) {
			configuration.add("ServletRequest", new RequestFilter() {
				@Override
				public boolean service(final Request request, Response response, RequestHandler handler)
						throws IOException {
					// PageTester reuses one request: drop what the last one left (a form that failed
					// validation leaves tapestry.bypass-page-activation, and activate would never run).
					for (String name : request.getAttributeNames()) {
						request.setAttribute(name, null);
					}
					requestGlobals.storeServletRequestResponse(proxy(HttpServletRequest.class, new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method, Object[] args) {
							String name = method.getName();
							String uri = request.getContextPath() + request.getPath();
							if (name.equals("getHeader")) {
								return request.getHeader((String) args[0]);
							} else if (name.equals("getRequestURI")) {
								return uri;
							} else if (name.equals("getRequestURL")) {
								return new StringBuffer("http://localhost").append(uri);
							} else if (name.equals("getRemoteAddr")) {
								return "127.0.0.1";
							} else if (name.equals("getScheme")) {
								return "http";
							} else if (name.equals("getServerName")) {
								return "localhost";
							} else if (name.equals("getServerPort")) {
								return 80;
							} else if (name.equals("getReader")) {
								return new BufferedReader(new StringReader(requestBody == null ? "" : requestBody));
							} else if (name.equals("getSession")) {
								return proxy(HttpSession.class, new InvocationHandler() {
									@Override
									public Object invoke(Object proxy, Method method, Object[] args) {
										Session session = request.getSession(true);
										if (method.getName().equals("getAttribute")) {
											return session.getAttribute((String) args[0]);
										} else if (method.getName().equals("setAttribute")) {
											session.setAttribute((String) args[0], args[1]);
										}
										return null;
									}
								});
							}
							return null;
						}
					}), proxy(HttpServletResponse.class, null));
					return handler.service(request, response);
				}
			}, "before:StoreIntoGlobals");
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				handler != null ? handler : new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				});
	}

	/**
	 * A file for {@link #uploads}.
	 */
	protected static UploadedFile uploadedFile(final String fileName, final byte[] data) {
		return proxy(UploadedFile.class, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if (name.equals("getFileName") || name.equals("getFilePath")) {
					return fileName;
				} else if (name.equals("getSize")) {
					return (long) data.length;
				} else if (name.equals("getStream")) {
					return new ByteArrayInputStream(data);
				}
				return name.equals("getContentType") ? "application/octet-stream" : null;
			}
		});
	}

	@BeforeClass
	public static void startApplication() {
		tester = new PageTester("mo.com.widebox.mdatt", "app", "src/main/webapp", TestModule.class);
	}

	@AfterClass
	public static void stopApplication() {
		tester.shutdown();
	}

	protected static <T> T service(Class<T> serviceInterface) {
		return tester.getService(serviceInterface);
	}

	/**
	 * The page that the response shows, after the redirects that a browser would follow. PageTester
	 * follows redirects to a link itself, but not those to an address, which the application's
	 * exception handler sends (and a response keeps its address when it is reused).
	 */
	protected static Document follow(TestableResponse response) {
		for (int i = 0; response.getRenderedDocument() == null && response.getRedirectURL() != null; i++) {
			if (i == 10) {
				throw new IllegalStateException("too many redirects: " + response.getRedirectURL());
			}
			Element link = new Document().newRootElement("a").attribute("href", response.getRedirectURL());
			response = tester.clickLinkAndReturnResponse(link);
		}
		return response.getRenderedDocument();
	}

	protected static Document render(String pageName) {
		return follow(tester.renderPageAndReturnResponse(pageName));
	}

	/**
	 * The first link whose address holds the text, e.g. ".advanced" for the action link advanced of
	 * the page.
	 */
	protected static Element link(Document page, final String hrefPart) {
		final Element[] found = new Element[1];
		page.getRootElement().visit(new Visitor() {
			@Override
			public void visit(Element element) {
				String href = element.getAttribute("href");
				if (found[0] == null && element.getName().equals("a") && href != null && href.contains(hrefPart)) {
					found[0] = element;
				}
			}
		});
		if (found[0] == null) {
			throw new AssertionError("no link to " + hrefPart);
		}
		return found[0];
	}

	/**
	 * Follows the first link whose address holds the text.
	 */
	protected static Document click(Document page, String hrefPart) {
		return follow(tester.clickLinkAndReturnResponse(link(page, hrefPart)));
	}

	/**
	 * The text of a PDF, read through the Unicode map of its embedded font (the Chinese font is
	 * embedded with Identity-H, so the text can't be searched in the bytes).
	 */
	protected static String pdfText(byte[] pdf) throws Exception {
		assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));
		PdfReader reader = new PdfReader(pdf);
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= reader.getNumberOfPages(); i++) {
			text.append(extractor.getTextFromPage(i)).append('\n');
		}
		return text.toString();
	}

	protected static Document submit(Document page, String formId, String... namesAndValues) {
		Map<String, String> fields = new HashMap<String, String>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			fields.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return follow(tester.submitFormAndReturnResponse(page.getElementById(formId), fields));
	}

	/**
	 * Logs out whoever is logged in (PageTester's session can't be invalidated, as the logout page
	 * does, so its attributes are removed), then logs in on the web login page.
	 */
	protected static Document login(String username, String password) {
		Session session = service(TestableRequest.class).getSession(false);
		if (session != null) {
			for (String name : session.getAttributeNames()) {
				session.setAttribute(name, null);
			}
		}
		return submit(render("Login"), "loginForm", "username", username, "password", password);
	}

	/**
	 * A department with a position, a grading and a roster type, as the first position of new staff.
	 */
	protected static PositionRecord newPositionRecord(String code) {
		Dao dao = service(Dao.class);
		Department department = new Department();
		department.setSeq(1);
		department.setCode(code);
		department.setChiName(code + "部");
		department.setGrade(code);
		dao.saveOrUpdate(department);
		Position position = new Position();
		position.setSeq(1);
		position.setChiName("職員");
		position.setRoster(YesOrNo.YES);
		dao.saveOrUpdate(position);
		Grading grading = new Grading();
		grading.setSeq(1);
		grading.setCode(code + "G");
		grading.setChiName("一級");
		dao.saveOrUpdate(grading);
		RosterType rosterType = new RosterType();
		rosterType.setDepartmentId(department.getId());
		rosterType.setSeq(1);
		rosterType.setCode("A");
		rosterType.setChiName("日更");
		rosterType.setEndNextDate(false);
		rosterType.setStartNextDate2(false);
		rosterType.setEndNextDate2(false);
		dao.saveOrUpdate(rosterType);
		PositionRecord record = new PositionRecord();
		record.setDepartmentId(department.getId());
		record.setPositionId(position.getId());
		record.setGradingId(grading.getId());
		record.setRosterTypeId(rosterType.getId());
		record.setStatus(PositionStatus.REGULAR);
		record.setEffectiveDate(new Date());
		return record;
	}

	/**
	 * A new staff member through StaffService, as the staff details page saves one: the password
	 * is 123456 and must be changed at the first login.
	 */
	protected static Staff newStaff(String staffNo, String lastName, String firstName, PositionRecord record) {
		Staff staff = new Staff();
		staff.setStaffNo(staffNo);
		staff.setChiLastName(lastName);
		staff.setChiFirstName(firstName);
		staff.setEngLastName("CHAN");
		staff.setEngFirstName("TAI MAN");
		staff.setHireDate(new Date());
		staff.setBirthdate(new Date(0));
		staff.setStaffStatus(StaffStatus.ACTIVE);
		service(StaffService.class).saveOrUpdateStaff(staff, record);
		return staff;
	}
}
