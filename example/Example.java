// A caller of org.fenvelio.xsql, run against the local MariaDB: see the README for the command.
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fenvelio.xcommon.entity.XObj;
import org.fenvelio.xsql.XSql;
import org.fenvelio.xsql.XSqlConn;
import org.fenvelio.xsql.XSqlConnType;
import org.fenvelio.xsql.XSqlParam;

public class Example {
	/**
	 * Filled by toObject from the example_item columns of the same names; price is a Double rather
	 * than a double because the cheese row stores a null price.
	 */
	static class Item {
		int id;
		String name;
		Double price;
		/**
		 * The tags column holds comma-separated text, so fruit,red is read into the list [fruit,
		 * red].
		 */
		List<String> tags;

		public String toString() {
			return "Item(" + id + ", " + name + ", " + price + ", " + tags + ")";
		}
	}

	public static void main(String[] args) {
		XSql sql = new XSql("example");
		// Dropping first lets each run start from an empty table, so the inserted ids never
		// collide on the primary key.
		sql.execute("DROP TABLE IF EXISTS example_item");
		sql.execute("CREATE TABLE example_item (id INT PRIMARY KEY, name VARCHAR(32), price DOUBLE, tags VARCHAR(64))");
		// One Object[] per row, bound in order to the four placeholders; each row inserts one
		// record, so this prints [1, 1, 1].
		int[] counts = sql.executeBatch("INSERT INTO example_item VALUES (?, ?, ?, ?)", Arrays.asList(
				new Object[] { 1, "apple", 1.25, "fruit,red" },
				new Object[] { 2, "bread", 2.5, "bakery" },
				new Object[] { 3, "cheese", null, "dairy,aged" }));
		System.out.println("inserted: " + Arrays.toString(counts));
		System.out.println("rows: " + sql.execute("SELECT COUNT(*) AS n FROM example_item", rs -> rs.getLong("n")));

		List<Item> items = new ArrayList<>();
		// The consumer runs once per row; the bound 10 lets all three ids through, in id order.
		sql.execute(XSqlParam.builder().query("SELECT * FROM example_item WHERE id < ? ORDER BY id")
				.arrParam(new Object[] { 10 }).cons(rs -> items.add(rs.toObject(Item.class))).build());
		System.out.println("objects: " + items);
		// Row 3 has a NULL price, and that column is left out of the map rather than stored as
		// null.
		System.out.println("as XObj: " + sql.execute("SELECT * FROM example_item WHERE id = 3", rs -> rs.toObject(XObj.class)));

		// Without autocommit the commit keeps the price update, 1.25 * 2 = 2.5, while the rollback
		// undoes the delete of id 2.
		try (XSqlConn conn = sql.getConn(XSqlConnType.NO_AUTOCOMMIT)) {
			conn.execute("UPDATE example_item SET price = price * ? WHERE id = 1", 2);
			conn.commit();
			conn.execute("DELETE FROM example_item WHERE id = ?", 2);
			conn.rollback();
		}
		// GROUP_CONCAT gives the text 1,2,3, which getLsInt splits into [1, 2, 3], showing id 2
		// survived the rollback.
		System.out.println("ids after the rollback: "
				+ sql.execute("SELECT GROUP_CONCAT(id ORDER BY id) AS ids FROM example_item", rs -> rs.getLsInt("ids")));
		System.out.println("price of 1 after the commit: "
				+ sql.execute("SELECT price FROM example_item WHERE id = 1", rs -> rs.getDouble("price")));
	}
}
