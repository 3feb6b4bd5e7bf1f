/*
 * Hibernate SQL Server dialect that stores strings, single chars and CLOBs as Unicode national
 * types, BIGINT as bigint, and BIT as int.
 */
package info.privonor.hibernate;

import java.sql.Types;

import org.hibernate.dialect.SQLServerDialect;

public class UnicodeSQLServerDialect extends SQLServerDialect {

	public UnicodeSQLServerDialect() {
		super();
		registerColumnType(Types.VARCHAR, "nvarchar($l)");
		registerColumnType(Types.CHAR, "nchar(1)");
		registerColumnType(Types.CLOB, "nvarchar(max)");
		//整型字段类型设置
		registerColumnType(Types.BIGINT, "bigint");
		registerColumnType(Types.BIT, "int");
	}

}
