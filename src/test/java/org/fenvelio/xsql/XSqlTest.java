/*
 * Exercises XSql end to end against a live database: configuration and pool settings, the
 * autocommit and isolation that each connection type code sets, single queries with a result
 * function or a per-row consumer, bound parameters and the ${schema} placeholder, batches and
 * their size limit, commit and rollback, and reading typed, binary-array, JSON, list and set
 * columns or whole rows into objects. All tests share one XSql built from the xsql config. table()
 * rebuilds a test's table, and rows() gathers one column per row so the stored data can be
 * compared after writes.
 */
package org.fenvelio.xsql;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fenvelio.xcommon.config.XConfig;
import org.fenvelio.xcommon.entity.XObj;
import org.junit.jupiter.api.Test;

/**
 * Runs against the local MariaDB that scripts/mariadb.sh starts; each test makes its own table.
 */
class XSqlTest {
	static final XSql sql = new XSql("xsql");

	/**
	 * Drops before creating, so each run starts from an empty table whatever an earlier run left
	 * behind.
	 */
	static void table(String name, String columns) {
		sql.execute("DROP TABLE IF EXISTS " + name);
		sql.execute("CREATE TABLE " + name + " (" + columns + ")");
	}

	/**
	 * Reads only the column labelled v, so callers alias the wanted column AS v; rows come back in
	 * the query's order.
	 */
	static List<Object> rows(String query) {
		List<Object> rows = new ArrayList<>();
		sql.execute(XSqlParam.builder().query(query).cons(rs -> rows.add(rs.get("v"))).build());
		return rows;
	}

	@Test
	void configure() {
		assertEquals(2, sql.getSizePoolMax());
		assertEquals(60000L, sql.getTimeLifeMax());
		// Built from a config object; the asserts below expect 10 connections and 1800000 ms,
		// thirty minutes, for this one.
		XSql def = new XSql(new XConfig("xsql-default"));
		assertEquals(10, def.getSizePoolMax());
		assertEquals(1800000L, def.getTimeLifeMax());
		assertEquals(1L, def.execute("SELECT 1 AS v", rs -> rs.getLong("v")));
		// No absent.properties is on the classpath, so building the config itself throws.
		assertThrows(RuntimeException.class, () -> new XSql("absent"));
	}

	@Test
	void connectionTypes() throws Exception {
		// Each row is a type code, the expected autocommit (1 on, 0 off) and the expected
		// isolation; DEFAULT and NO_AUTOCOMMIT expect REPEATABLE_READ, the isolation MariaDB uses
		// by default.
		int[][] cases = { { XSqlConnType.DEFAULT, 1, Connection.TRANSACTION_REPEATABLE_READ },
				{ XSqlConnType.READ_UNCOMMITTED, 1, Connection.TRANSACTION_READ_UNCOMMITTED },
				{ XSqlConnType.READ_COMMITTED, 1, Connection.TRANSACTION_READ_COMMITTED },
				{ XSqlConnType.REPEATABLE_READ, 1, Connection.TRANSACTION_REPEATABLE_READ },
				{ XSqlConnType.SERIALIZABLE, 1, Connection.TRANSACTION_SERIALIZABLE },
				{ XSqlConnType.NO_AUTOCOMMIT, 0, Connection.TRANSACTION_REPEATABLE_READ } };
		for (int[] c : cases) {
			try (XSqlConn conn = sql.getConn(c[0])) {
				// conn.conn is the JDBC Connection under the wrapper, read directly to check what
				// getConn set.
				assertEquals(c[1] == 1, conn.conn.getAutoCommit(), "type " + c[0]);
				assertEquals(c[2], conn.conn.getTransactionIsolation(), "type " + c[0]);
			}
		}
		// a rejected code must not keep a pooled connection: more rejections than the pool holds
		for (int i = 0; i <= sql.getSizePoolMax(); i++) {
			// With the pool at 2 this rejects code 99 three times, so if each rejection held a
			// connection the query after the loop would find none left.
			assertThrows(RuntimeException.class, () -> sql.getConn(99));
		}
		assertEquals(1L, sql.execute("SELECT 1 AS v", rs -> rs.getLong("v")));
	}

	@Test
	void execute() {
		sql.execute("DROP TABLE IF EXISTS t_exec");
		// DDL reports an update count of 0; the two-row INSERT reports 2.
		assertEquals(0, sql.execute("CREATE TABLE t_exec (id INT, name VARCHAR(16))"));
		assertEquals(2, sql.execute(XSqlConnType.DEFAULT, "INSERT INTO t_exec VALUES (1, 'a'), (2, 'b')"));
		// Both rows reach the function and execute returns the value from the last one, so b; with
		// no matching row it returns null.
		assertEquals("b", sql.execute("SELECT name FROM t_exec ORDER BY id", rs -> rs.get("name")));
		assertNull(sql.execute("SELECT name FROM t_exec WHERE id > 2", rs -> rs.get("name")));
		assertEquals(Arrays.asList(1, 2), rows("SELECT id AS v FROM t_exec ORDER BY id"));
		// A param may carry a per-row consumer or a result function, but setting both is rejected.
		assertThrows(RuntimeException.class, () -> sql.execute(XSqlParam.builder().query("SELECT 1")
				.cons(rs -> {}).func(rs -> 1).build()));
		// With no query set at all the call is rejected too.
		assertThrows(RuntimeException.class, () -> sql.execute(XSqlParam.builder().build()));
		assertThrows(RuntimeException.class, () -> sql.execute("SELECT * FROM t_absent"));
	}

	@Test
	void parametersAndPlaceholders() {
		table("t_param", "id INT, name VARCHAR(16)");
		try (XSqlConn conn = sql.getConn(XSqlConnType.DEFAULT)) {
			// Within one borrowed connection the insert binds 1 and a from arrParam, and the
			// UPDATE then returns the one row it changed.
			conn.execute(XSqlParam.builder().query("INSERT INTO t_param VALUES (?, ?)")
					.arrParam(new Object[] { 1, "a" }).build());
			assertEquals(1, conn.execute("UPDATE t_param SET name = 'b' WHERE id = ?", 1));
			// ${schema} is expanded before the query runs, so the qualified name reaches the same
			// table.
			assertEquals("b", conn.execute("SELECT name FROM ${schema}.t_param WHERE id = ?", 1, rs -> rs.get("name")));
			// Two values for one placeholder are rejected rather than ignored.
			assertThrows(RuntimeException.class, () -> conn.execute(XSqlParam.builder().query("SELECT ?")
					.arrParam(new Object[] { 1, 2 }).build()));
		}
	}

	@Test
	void batches() {
		table("t_batch", "id INT");
		// The parameter form runs the query once per Object[], one inserted row each.
		assertArrayEquals(new int[] { 1, 1, 1 }, sql.executeBatch("INSERT INTO t_batch VALUES (?)",
				Arrays.asList(new Object[] { 1 }, new Object[] { 2 }, new Object[] { 3 })));
		// The list form runs different queries: the insert adds 1 row and the DELETE of ids below
		// 3 removes 1 and 2, leaving 3 and 4.
		assertArrayEquals(new int[] { 1, 2 }, sql.executeBatch(XSqlConnType.DEFAULT,
				Arrays.asList("INSERT INTO ${schema}.t_batch VALUES (4)", "DELETE FROM t_batch WHERE id < 3")));
		assertEquals(Arrays.asList(3, 4), rows("SELECT id AS v FROM t_batch ORDER BY id"));

		// 1001 entries is over the batch limit in both forms; the check at the end shows nothing
		// of these batches was written.
		List<Object[]> tooMany = Collections.nCopies(1001, new Object[] { 5 });
		assertThrows(RuntimeException.class, () -> sql.executeBatch("INSERT INTO t_batch VALUES (?)", tooMany));
		List<String> tooManyQueries = Collections.nCopies(1001, "INSERT INTO t_batch VALUES (5)");
		assertThrows(RuntimeException.class, () -> sql.executeBatch(tooManyQueries));
		// A batch param with a query but no parameter rows is rejected as well.
		assertThrows(RuntimeException.class,
				() -> sql.executeBatch(XSqlParam.builder().query("INSERT INTO t_batch VALUES (?)").build()));
		assertEquals(Arrays.asList(3, 4), rows("SELECT id AS v FROM t_batch ORDER BY id"));
	}

	@Test
	void transaction() {
		table("t_tx", "id INT");
		// Row 1 is committed and kept; row 2 is rolled back, so the final list has no 2.
		try (XSqlConn conn = sql.getConn(XSqlConnType.NO_AUTOCOMMIT)) {
			conn.execute("INSERT INTO t_tx VALUES (?)", 1);
			conn.commit();
			conn.execute("INSERT INTO t_tx VALUES (?)", 2);
			conn.rollback();
		}
		// a single call on a NO_AUTOCOMMIT connection keeps its writes
		assertEquals(1, sql.execute(XSqlConnType.NO_AUTOCOMMIT, "INSERT INTO t_tx VALUES (3)"));
		assertArrayEquals(new int[] { 1 },
				sql.executeBatch(XSqlConnType.NO_AUTOCOMMIT, Arrays.asList("INSERT INTO t_tx VALUES (4)")));
		// 1 from the commit, 3 and 4 from the single calls; 2 was rolled back.
		assertEquals(Arrays.asList(1, 3, 4), rows("SELECT id AS v FROM t_tx ORDER BY id"));
	}

	@Test
	void typedReads() {
		table("t_typed", "k INT, b TINYINT, s SMALLINT, i INT, l BIGINT, f FLOAT, d DOUBLE, ok BOOLEAN");
		sql.execute("INSERT INTO t_typed VALUES (1, 1, 2, 3, 4, 1.5, 2.5, TRUE), (2, 0, 0, 0, 0, 0, 0, FALSE),"
				+ " (3, NULL, NULL, NULL, NULL, NULL, NULL, NULL)");
		List<List<Object>> rows = new ArrayList<>();
		// Per row: each typed getter, then get on i with default -1, then getInt with default -2
		// on a column the query lacks.
		sql.execute(XSqlParam.builder().query("SELECT * FROM t_typed ORDER BY k").cons(rs -> rows.add(Arrays.asList(
				rs.getByte("b"), rs.getShort("s"), rs.getInt("i"), rs.getLong("l"), rs.getFloat("f"),
				rs.getDouble("d"), rs.getBool("ok"), rs.get("i", -1), rs.getInt("absent", -2)))).build());
		assertEquals(Arrays.asList((byte) 1, (short) 2, 3, 4L, 1.5f, 2.5, true, 3, -2), rows.get(0));
		// Row 2 holds zeros and FALSE, which come back as values, not as null.
		assertEquals(Arrays.asList((byte) 0, (short) 0, 0, 0L, 0f, 0.0, false, 0, -2), rows.get(1));
		// Row 3's NULLs read as null from every typed getter; the default passed to get replaces
		// only a null, so i gives 3 and 0 above but -1 here, and the absent column gives -2 in
		// every row.
		assertEquals(Arrays.asList(null, null, null, null, null, null, null, -1, -2), rows.get(2));
	}

	@Test
	void arrayAndJsonColumns() {
		table("t_arr", "ai VARBINARY(64), al VARBINARY(64), af VARBINARY(64), ad VARBINARY(64), j TEXT, bad TEXT");
		// ByteBuffer writes big-endian, so ai packs the ints 1 and -2 into 8 bytes and ad packs
		// two doubles into 16; each getArr call reads the bytes back as that many values.
		sql.execute(XSqlParam.builder().query("INSERT INTO t_arr VALUES (?, ?, ?, ?, ?, ?)").arrParam(new Object[] {
				ByteBuffer.allocate(8).putInt(1).putInt(-2).array(), ByteBuffer.allocate(8).putLong(1L << 40).array(),
				ByteBuffer.allocate(4).putFloat(1.5f).array(), ByteBuffer.allocate(16).putDouble(0.25).putDouble(-3).array(),
				"{\"a\": 1, \"b\": \"x\"}", "not json" }).build());
		sql.execute("SELECT * FROM t_arr", rs -> {
			assertArrayEquals(new int[] { 1, -2 }, rs.getArrInt("ai"));
			assertArrayEquals(new long[] { 1L << 40 }, rs.getArrLong("al"));
			assertArrayEquals(new float[] { 1.5f }, rs.getArrFloat("af"));
			assertArrayEquals(new double[] { 0.25, -3 }, rs.getArrDouble("ad"));
			// getXObj parses JSON text to a map with 1 kept as an Integer; text that is not JSON
			// gives null instead of an exception.
			assertEquals(Map.of("a", 1, "b", "x"), rs.getXObj("j"));
			assertNull(rs.getXObj("bad"));
			return null;
		});
	}

	@Test
	void listAndSetColumns() {
		table("t_ls", "a VARCHAR(32), bad VARCHAR(32), n VARCHAR(32)");
		// Column a holds 3, 1,3 with a space after the first comma.
		sql.execute("INSERT INTO t_ls VALUES ('3, 1,3', '1,x', NULL)");
		sql.execute("SELECT * FROM t_ls", rs -> {
			// Parts are trimmed, so the space does not reach the list; the set forms drop the
			// repeated 3.
			assertEquals(Arrays.asList("3", "1", "3"), rs.getLsStr("a"));
			assertEquals(Arrays.asList(3L, 1L, 3L), rs.getLsLong("a"));
			assertEquals(Set.of(3, 1), rs.getSetInt("a"));
			assertEquals(Set.of(3.0, 1.0), rs.getSetDouble("a"));
			// The part x is not a number, so the whole result is null rather than a partial list.
			assertNull(rs.getLsInt("bad"));
			// A NULL column yields the given default.
			assertEquals(Set.of(0), rs.getSetInt("n", Set.of(0)));
			return null;
		});
	}

	/**
	 * Field names match t_obj's columns; missing starts at 7 to show that a NULL column leaves the
	 * field untouched.
	 */
	static class Row {
		int id;
		String name;
		int[] arr;
		XObj meta;
		List<Integer> nums;
		Set<String> tags;
		Integer missing = 7;
	}

	/**
	 * Only a one-argument constructor is declared, so toObject has no no-argument one to call and
	 * throws.
	 */
	static class NoDefault {
		NoDefault(int id) {
		}
	}

	@Test
	void toObject() {
		table("t_obj", "id INT, name VARCHAR(16), arr VARBINARY(16), meta TEXT, nums VARCHAR(16), tags VARCHAR(16),"
				+ " missing INT");
		// arr is one big-endian int 9; tags a,b,a becomes the set {a, b} and nums 1,2 the list [1,
		// 2].
		sql.execute(XSqlParam.builder().query("INSERT INTO t_obj VALUES (5, 'e', ?, '{\"k\":true}', '1,2', 'a,b,a', NULL)")
				.arrParam(new Object[] { ByteBuffer.allocate(4).putInt(9).array() }).build());
		Row row = (Row) sql.execute("SELECT * FROM t_obj", rs -> rs.toObject(Row.class));
		assertEquals(5, row.id);
		assertEquals("e", row.name);
		assertArrayEquals(new int[] { 9 }, row.arr);
		assertEquals(Map.of("k", true), row.meta);
		assertEquals(Arrays.asList(1, 2), row.nums);
		assertEquals(Set.of("a", "b"), row.tags);
		assertEquals(7, row.missing);

		// The function maps each column label to a field name: col_id minus its first four
		// characters is id.
		Row converted = (Row) sql.execute("SELECT id AS col_id, name AS col_name FROM t_obj",
				rs -> rs.toObject(Row.class, col -> col.substring(4)));
		assertEquals(5, converted.id);
		assertEquals("e", converted.name);

		// As an XObj the NULL column missing is left out, so the map holds only id.
		Object obj = sql.execute("SELECT id, missing FROM t_obj", rs -> rs.toObject(XObj.class));
		assertEquals(Map.of("id", 5), obj);
		assertThrows(RuntimeException.class, () -> sql.execute("SELECT id FROM t_obj", rs -> rs.toObject(NoDefault.class)));
	}
}
