/*
 * Runs SQL through a JDBC connection that the XSql client supplies. Every query first has its
 * ${key} placeholders filled in as text from the client config, and is then prepared or batched
 * and executed. The execute overloads wrap their arguments into an XSqlParam and reach
 * executeByParam. The executeBatch overloads pick one of two batch routines. Each statement and
 * result set is closed in a finally block, and every checked failure is rethrown as a
 * RuntimeException.
 */
package org.fenvelio.xsql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Builder;
import lombok.NonNull;

import org.fenvelio.xcommon.base.XObject;
import org.fenvelio.xcommon.exception.XEx;
import org.fenvelio.xcommon.function.XConsumer;
import org.fenvelio.xcommon.function.XFunction;
import org.fenvelio.xcommon.log.XLog;
import org.fenvelio.xcommon.sequence.XSeq;
import org.fenvelio.xcommon.string.XStr;

public class XSqlConn extends XObject implements java.lang.AutoCloseable {
	private static final long serialVersionUID = 1L;
	/**
	 * The lazy (.*?) group stops at the first closing brace, so "${a}${b}" yields the two keys a
	 * and b rather than one key.
	 */
	final static Pattern patternVar = Pattern.compile("\\$\\{(.*?)\\}");

	/**
	 * Binds values by position starting at JDBC index 1, so arrParam[0] goes to the first "?". Any
	 * failure returns false instead of throwing, and the callers turn false into "Invalid array
	 * param".
	 */
	static boolean addParam(@NonNull PreparedStatement stmt, @NonNull Object[] arrParam) {
		try {
			for (int idxParam = 0; idxParam < arrParam.length; idxParam++) {
				stmt.setObject(idxParam + 1, arrParam[idxParam]);
			}
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	@NonNull
	final transient Connection conn;// 数据库连接
	@NonNull
	final transient XSql client;// sql客户端

	// Replaces ${key} placeholders with values from the client config
	String replaceVar(@NonNull String query) {
		// The text goes straight into the SQL, not through bound parameters. For example, "select
		// * from ${tbl}" with config key tbl set to users becomes "select * from users".
		Matcher matcher = patternVar.matcher(query);
		StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			String key = matcher.group(1);
			String value = client.getConfig().getStr(key);
			// quoteReplacement makes any $ or \ in the config value literal, so they are not read
			// as group references.
			matcher.appendReplacement(buffer, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(buffer);
		return buffer.toString();
	}

	public Object execute(@NonNull String query) {
		return execute(XSqlParam.builder().query(query).build());
	}

	public Object execute(@NonNull String query, @NonNull XFunction<XResultSet, Object> func) {
		return execute(XSqlParam.builder().query(query).func(func).build());
	}

	public Object execute(@NonNull String query, @NonNull Object param) {
		// A single parameter becomes a one-element array and binds to the first "?".
		return execute(XSqlParam.builder().query(query).arrParam(XSeq.newArr(new Object[] { param })).build());
	}

	public Object execute(@NonNull String query, @NonNull Object param, @NonNull XFunction<XResultSet, Object> func) {
		return execute(XSqlParam.builder().query(query).arrParam(XSeq.newArr(new Object[] { param })).func(func).build());
	}

	public Object execute(@NonNull XSqlParam param) {
		XFunction<XResultSet, Object> func = param.getFunc();
		XConsumer<XResultSet> cons = param.getCons();
		// Rejects a request that sets both a per-row consumer and a per-row function.
		if (cons != null && func != null) {
			throw new RuntimeException("Cons and func go together");
		}
		XEx.checkFieldNotNull(param, "query");
		return executeByParam(param);
	}

	Object executeByParam(@NonNull XSqlParam param) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String query = param.getQuery();
			query = replaceVar(query);
			stmt = conn.prepareStatement(query);

			Object[] arrParam = param.getArrParam();
			if (arrParam != null && !addParam(stmt, arrParam)) {
				throw new RuntimeException("Invalid array param");
			}

			// An update count other than -1 means the statement changed rows, so that count is
			// returned; an UPDATE touching 3 rows returns Integer 3.
			boolean hasRs = stmt.execute();
			int countUpdate = stmt.getUpdateCount();
			if (countUpdate != -1) {
				return countUpdate;
			}
			// With neither an update count nor a result set, there is nothing to return.
			if (!hasRs) {
				return null;
			}

			XFunction<XResultSet, Object> func = param.getFunc();
			XConsumer<XResultSet> cons = param.getCons();
			Object res = null;

			rs = stmt.getResultSet();
			// Both callbacks run on every row, and res is overwritten each time. The result is the
			// function's value for the last row, or null when there are no rows or no function.
			while (rs.next()) {
				XResultSet rsX = new XResultSet(rs);
				if (cons != null) {
					cons.accept(rsX);
				}
				if (func != null) {
					res = func.apply(rsX);
				}
			}
			return res;
		} catch (Throwable ex) {
			throw new RuntimeException(ex);
		} finally {
			// The result set is closed before its statement. A failure closing the result set is
			// only logged, while a failure closing the statement is thrown.
			close(rs);
			close(stmt);
		}
	}

	public int[] executeBatch(@NonNull String query, @NonNull List<Object[]> lsArrParam) {
		return executeBatch(XSqlParam.builder().query(query).lsArrParam(lsArrParam).build());
	}

	public int[] executeBatch(@NonNull List<String> lsQuery) {
		return executeBatch(XSqlParam.builder().lsQuery(lsQuery).build());
	}

	public int[] executeBatch(@NonNull XSqlParam param) {
		String query = param.getQuery();
		// An empty query selects the list-of-queries batch; otherwise one prepared query runs once
		// per parameter array.
		if (XStr.isEmpty(query)) {
			XEx.checkFieldNotNull(param, "lsQuery");
			return executeBatchByLsQuery(param);
		} else {
			XEx.checkFieldNotNull(param, "query", "lsArrParam");
			return executeBatchByQueryByLsArrParam(param);
		}
	}

	/**
	 * Upper bound on the entries in one batch, applied to both batch routines.
	 */
	final static int sizeBatchMax = 1000;

	int[] executeBatchByQueryByLsArrParam(@NonNull XSqlParam param) {
		PreparedStatement stmt = null;
		try {
			List<Object[]> lsArrParam = param.getLsArrParam();
			int numArrParam = lsArrParam.size();
			// The size check comes before anything is prepared, so a list of 1001 arrays fails
			// without touching the connection.
			if (numArrParam > sizeBatchMax) {
				throw new RuntimeException(String.format("Too long list array param %s > %s", numArrParam, sizeBatchMax));
			}
			String query = param.getQuery();
			query = replaceVar(query);
			stmt = conn.prepareStatement(query);

			for (Object[] arrParam : lsArrParam) {
				// A null entry skips binding but still adds a batch entry.
				if (arrParam != null && !addParam(stmt, arrParam)) {
					throw new RuntimeException("Invalid array param");
				}
				stmt.addBatch();
			}
			// Returns one update count per batch entry, in the order the entries were added.
			return stmt.executeBatch();
		} catch (Throwable ex) {
			throw new RuntimeException(ex);
		} finally {
			close(stmt);
		}
	}

	int[] executeBatchByLsQuery(@NonNull XSqlParam param) {
		Statement stmt = null;
		try {
			List<String> lsQuery = param.getLsQuery();
			int numQuery = lsQuery.size();
			if (numQuery > sizeBatchMax) {
				throw new RuntimeException(String.format("Too long list query %s > %s", numQuery, sizeBatchMax));
			}
			stmt = conn.createStatement();
			for (String query : lsQuery) {
				// Each query has its placeholders filled in separately before it is added to the
				// batch.
				query = replaceVar(query);
				stmt.addBatch(query);
			}
			return stmt.executeBatch();
		} catch (Throwable ex) {
			throw new RuntimeException(ex);
		} finally {
			close(stmt);
		}
	}

	public void commit() {
		try {
			conn.commit();
		} catch (Throwable ex) {
			throw new RuntimeException(ex);
		}
	}

	public void rollback() {
		try {
			conn.rollback();
		} catch (Throwable ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void close() {
		try {
			conn.close();
		} catch (Throwable ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Errors here are logged, not thrown, so they do not replace the exception from the main body.
	 */
	static void close(ResultSet rs) {
		try {
			if (rs == null) {
				return;
			}
			rs.close();
		} catch (Throwable ex) {
			XLog.error(ex);
		}
	}

	static void close(Statement st) {
		try {
			if (st == null) {
				return;
			}
			st.close();
		} catch (Throwable ex) {
			throw new RuntimeException(ex);
		}
	}

	@Builder
	XSqlConn(@NonNull Connection conn, @NonNull XSql client) {
		this.conn = conn;
		this.client = client;
	}
}
