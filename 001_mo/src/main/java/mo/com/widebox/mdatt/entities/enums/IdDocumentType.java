/*
 * Three document kinds whose name() values keep mixed case, for example "Passport".
 */
package mo.com.widebox.mdatt.entities.enums;

public enum IdDocumentType {
	Macau, Work, Passport
}
