/*
 * Contract for recording audit log entries, with or without request details.
 */
package mo.com.widebox.mdatt.services.loggers;

public interface AppLogger {

	void log(String category, String description);
	
	void log(String category, String description, String data);
	
	void logSystem(String category, String description);
}
