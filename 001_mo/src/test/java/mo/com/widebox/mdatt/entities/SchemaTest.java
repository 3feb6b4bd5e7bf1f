/*
 * Checks that Hibernate can build the schema on in-memory H2 databases. The main configuration
 * gets every @Entity class found by walking the compiled folder of Department's package and its
 * subfolders. Two further configuration files are each expected to map exactly one class. Each
 * build creates its tables on its own named database, then counts the mapped classes.
 */
package mo.com.widebox.mdatt.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.junit.Test;

/**
 * The schema builds on H2 from the three configurations, with every entity mapped.
 */
public class SchemaTest {

	private static int build(Configuration configuration, String name) {
		configuration.setProperty("hibernate.connection.url", "jdbc:h2:mem:" + name);
		configuration.setProperty("hibernate.hbm2ddl.auto", "create");
		SessionFactory factory = configuration.buildSessionFactory(new StandardServiceRegistryBuilder()
				.applySettings(configuration.getProperties()).build());
		try {
			// One metadata entry per mapped entity class; the finally block closes the factory
			// even when counting fails.
			return factory.getAllClassMetadata().size();
		} finally {
			factory.close();
		}
	}

	/**
	 * The classes in the package that Tapestry scans for the main database, as it does.
	 */
	private static List<Class<?>> entityClasses() throws Exception {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		// File(URI) accepts only file: URIs, so the scan needs the classes as files on disk, not
		// inside a jar.
		collect(new File(Department.class.getResource("Department.class").toURI()).getParentFile(),
				Department.class.getPackage().getName(), classes);
		return classes;
	}

	private static void collect(File folder, String packageName, List<Class<?>> classes) throws Exception {
		for (File file : folder.listFiles()) {
			String name = file.getName();
			if (file.isDirectory()) {
				collect(file, packageName + "." + name, classes);
			} else if (name.endsWith(".class") && !name.contains("$")) {
				Class<?> c = Class.forName(packageName + "." + name.substring(0, name.length() - 6));
				if (c.isAnnotationPresent(javax.persistence.Entity.class)) {
					classes.add(c);
				}
			}
		}
	}

	@Test
	public void mapsEveryEntity() throws Exception {
		Configuration main = new Configuration().configure();
		List<Class<?>> classes = entityClasses();
		for (Class<?> c : classes) {
			main.addAnnotatedClass(c);
		}
		// Without this floor, a scan that found no classes would still pass the count comparison
		// below.
		assertTrue(classes.size() > 30);
		assertEquals(classes.size(), build(main, "main"));
		assertEquals(1, build(new Configuration().configure("hibernate.punch.cfg.xml"), "biostar"));
		assertEquals(1, build(new Configuration().configure("hibernate.hikvision.cfg.xml"), "hikvision"));
	}
}
