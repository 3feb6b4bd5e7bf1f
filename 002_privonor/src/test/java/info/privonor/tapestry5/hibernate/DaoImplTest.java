/*
 * Tests DaoImpl against an in-memory H2 database built fresh for each test from the one annotated
 * Item class, which refers to a parent Item. setUp opens a session, begins a transaction that is
 * never committed, and saves a root at 1.50 with children Alpha at 2.25 and beta at 3. Every test
 * reads or changes these three rows. tearDown closes the session and factory, and the create
 * setting rebuilds the schema when the next factory is built.
 */
package info.privonor.tapestry5.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.privonor.hibernate.Entity;
import info.privonor.hibernate.tapestry5.AdvancedCriteriaDataSource;
import info.privonor.hibernate.tapestry5.grid.ComplexGridDataSource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.apache.tapestry5.beaneditor.PropertyModel;
import org.apache.tapestry5.grid.ColumnSort;
import org.apache.tapestry5.grid.GridDataSource;
import org.apache.tapestry5.grid.SortConstraint;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DaoImplTest {

	@javax.persistence.Entity(name = "t_Item")
	public static class Item implements Entity {
		private static final long serialVersionUID = 1L;
		private Long id;
		private String name;
		private BigDecimal amount;
		private Item parent;

		/**
		 * Hibernate and DaoImpl.findOne both build instances through this public no-argument
		 * constructor.
		 */
		public Item() {
		}

		Item(String name, String amount, Item parent) {
			this.name = name;
			// Amounts are parsed from strings, so the stored values are exact decimals.
			this.amount = new BigDecimal(amount);
			this.parent = parent;
		}

		/**
		 * The annotations sit on getters, so Hibernate reads and writes through these accessors;
		 * the id is generated on save.
		 */
		@Id
		@GeneratedValue
		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public BigDecimal getAmount() {
			return amount;
		}

		public void setAmount(BigDecimal amount) {
			this.amount = amount;
		}

		/**
		 * A foreign key to another row, which is what stops root from being deleted while children
		 * point to it.
		 */
		@ManyToOne
		public Item getParent() {
			return parent;
		}

		public void setParent(Item parent) {
			this.parent = parent;
		}
	}

	private SessionFactory factory;
	private Session session;
	private Dao dao;
	private Item root;

	@Before
	public void setUp() {
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections.
		Configuration cfg = new Configuration().addAnnotatedClass(Item.class)
				.setProperty("hibernate.connection.url", "jdbc:h2:mem:dao;DB_CLOSE_DELAY=-1")
				.setProperty("hibernate.connection.driver_class", "org.h2.Driver")
				.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
				.setProperty("hibernate.hbm2ddl.auto", "create");
		factory = cfg.buildSessionFactory(new StandardServiceRegistryBuilder().applySettings(cfg.getProperties()).build());
		session = factory.openSession();
		session.beginTransaction();
		dao = new DaoImpl(session);
		root = new Item("root", "1.50", null);
		// Root is saved first, so its generated id exists before the children refer to it.
		dao.saveOrUpdate(root);
		dao.saveOrUpdate(new Item("Alpha", "2.25", root));
		dao.saveOrUpdate(new Item("beta", "3", root));
	}

	@After
	public void tearDown() {
		session.close();
		factory.close();
	}

	@Test
	public void findsOrGivesAnEmptyInstance() {
		assertNotNull(root.getId());
		assertEquals("root", dao.findById(Item.class, root.getId()).getName());
		assertNull(dao.findById(Item.class, -1L).getId());
		assertNull(dao.findById(Item.class, null).getId());
		assertEquals("beta", dao.findOne(Item.class, Arrays.asList(Restrictions.eq("name", "beta"))).getName());
		assertNull(dao.findOne(Item.class, Arrays.asList(Restrictions.eq("name", "gamma"))).getId());
	}

	@Test
	public void listsWithCriteriaOrdersAndExamples() {
		// "parent.id" reaches the association's id without an alias.
		List<Criterion> children = Arrays.<Criterion> asList(Restrictions.eq("parent.id", root.getId()));
		// Descending amount puts beta (3) before Alpha (2.25).
		List<Item> items = dao.list(Item.class, children, Order.desc("amount"));
		assertEquals(2, items.size());
		assertEquals("beta", items.get(0).getName());
		assertEquals(3, dao.list(Item.class).size());

		Item example = new Item();
		example.setName("ALP");
		// Only name is set; amount and parent are null and skipped, so "ALP" matches Alpha alone.
		assertEquals("Alpha", dao.<Item> list(Item.class, example).get(0).getName());
		assertEquals(1, dao.count(Item.class, example, Collections.<Criterion> emptyList()));

		List<Item> page = dao.list(Item.class, null, Collections.<Criterion> emptyList(), Arrays.asList(Order.asc("amount")), 1, 1);
		assertEquals(1, page.size());
		assertEquals("Alpha", page.get(0).getName());
	}

	@Test
	public void countsSumsAndProjects() {
		List<Criterion> children = Arrays.<Criterion> asList(Restrictions.eq("parent.id", root.getId()));
		assertEquals(2, dao.count(Item.class, children));
		// compareTo ignores scale, which BigDecimal equals would not; 2.25 + 3 = 5.25.
		assertEquals(0, new BigDecimal("5.25").compareTo((BigDecimal) dao.sum(Item.class, children, "amount")));
		assertNull(dao.sum(Item.class, Arrays.asList(Restrictions.eq("name", "gamma")), "amount"));

		@SuppressWarnings("unchecked")
		List<Object> names = dao.listByProjection(Item.class, Restrictions.isNotNull("parent"), Order.desc("name"), Projections.property("name"));
		// Sorted descending, as the assertion requires, lowercase "beta" comes before "Alpha".
		assertEquals(Arrays.asList("beta", "Alpha"), names);
		// This would throw on a fixed-size list; it works because listByProjection copies into an
		// ArrayList.
		names.add("gamma");
	}

	@Test
	public void deletesOnlyWhatIsNotInUse() {
		// Root still has two children, so the flush fails and the session is cleared.
		assertFalse(dao.delete(Item.class, root.getId()));
		assertFalse(dao.delete(Item.class, -1L));
		// Reloaded after the clear, which detached the earlier objects.
		Item beta = dao.findOne(Item.class, Arrays.asList(Restrictions.eq("name", "beta")));
		assertTrue(dao.delete(Item.class, beta.getId()));
		// Three rows minus beta leaves two.
		assertEquals(2, dao.count(Item.class, Collections.<Criterion> emptyList()));
	}

	@Test
	public void gridSourcesSortByTheLastSortAsked() {
		List<GridDataSource> sources = Arrays.<GridDataSource> asList(
				new ComplexGridDataSource<Item>(session, Item.class, session.createCriteria(Item.class), new HashMap<String, String>()),
				new AdvancedCriteriaDataSource<Item>(Item.class, session.createCriteria(Item.class)));
		for (GridDataSource source : sources) {
			source.prepare(0, 2, sort("name", ColumnSort.ASCENDING));
			assertEquals("Alpha", ((Item) source.getRowValue(0)).getName());
			// If the first sort stayed in force, Alpha would still lead; beta first shows that the
			// amount sort replaced it.
			source.prepare(0, 2, sort("amount", ColumnSort.DESCENDING));
			assertEquals("beta", ((Item) source.getRowValue(0)).getName());
		}
	}

	/**
	 * The grid's sort on the property; its model answers only the property name.
	 */
	private static List<SortConstraint> sort(final String property, ColumnSort columnSort) {
		// Every call on the proxy returns the property string whatever the method, so only methods
		// that return a String give a usable answer.
		PropertyModel model = (PropertyModel) Proxy.newProxyInstance(PropertyModel.class.getClassLoader(),
				new Class<?>[] { PropertyModel.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						return property;
					}
				});
		return Arrays.asList(new SortConstraint(model, columnSort));
	}
}
