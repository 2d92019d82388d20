package org.fenvelio.xsql;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.util.List;

import lombok.NonNull;
import lombok.val;

import org.fenvelio.xcommon.base.XObject;
import org.fenvelio.xcommon.config.XConfig;
import org.fenvelio.xcommon.function.XFunction;

/**
 * 数据库客户端
 * 
 * <p>
 * 基于连接池执行sql语句
 * <p>
 * 
 * @see XResultSet
 * @see XSqlParam
 * @see XSqlConn
 *
 */
public class XSql extends XObject {
	private static final long serialVersionUID = 1L;
	
	String name;
	
	String host;
	
	String schema;
	
	String username;
	
	/**
	 * Transient fields are left out of Java serialization, so the password and the pool objects
	 * are not written with this object.
	 */
	transient String password;
	
	Integer sizePoolMax;
	
	Long timeLifeMax;
	
	transient HikariConfig configPool;
	
	transient volatile HikariDataSource ds;
	
	transient XConfig config;
	
	/**
	 * 构造
	 * 
	 * @param name config name
	 * 
	 * @see XConfig
	 * 
	 */
	public XSql(@NonNull String name) {
		init(new XConfig(name));
	}
	
	/**
	 * 构造
	 * 
	 * @param config config object
	 * 
	 */
	public XSql(@NonNull XConfig config) {
		init(config);
	}
	
	/**
	 * The pool is built right away, so a config missing host, schema or credentials shows up when
	 * the pool is first used, not when the values are read.
	 */
	void init(@NonNull XConfig config) {
		// 取得配置
		this.config = config;
		name = config.getName();
		host = config.getStr("host");  // host中包含port
		schema = config.getStr("schema");
		username = config.getStr("username");
		password = config.getStr("password");
		sizePoolMax = config.getInt("sizePoolMax", 10);  // 默认最多10个连接
		// The config key is "maxLifeTime", not the field name. The default of 1800000 ms is 30
		// minutes.
		timeLifeMax = config.getLong("maxLifeTime", 1800000L);  // 连接的最大生命周期
		// 建立连接池
		configPool = new HikariConfig();
		configPool.setJdbcUrl(String.format("jdbc:mysql://%s/%s", host, schema));
		configPool.setUsername(username);
		configPool.setPassword(password);
		configPool.setDriverClassName("com.mysql.cj.jdbc.Driver");
		// These three properties turn on the MySQL driver's prepared-statement cache: up to 250
		// statements per connection, each with SQL text of at most 2048 characters.
		configPool.addDataSourceProperty("cachePrepStmts", "true");
		configPool.addDataSourceProperty("prepStmtCacheSize", "250");
		configPool.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
		// This runs on every new pooled connection, so 4-byte UTF-8 characters are sent and
		// received unchanged.
		configPool.setConnectionInitSql("SET NAMES utf8mb4");
		configPool.setMaximumPoolSize(sizePoolMax);
		configPool.setMaxLifetime(timeLifeMax);
		ds = new HikariDataSource(configPool);
	}
	
	/**
	 * 建立连接
	 * 
	 * @param type the connection type
	 * 
	 * @return The connection
	 * 
	 */
	public XSqlConn getConn(@NonNull Integer type) {
		Connection conn = null;
		try {
			// The pool is recreated only when ds is null. The synchronized re-check ensures that
			// only one thread builds it.
			if(ds == null) {
				synchronized(this) {
					if(ds == null) {
						ds = new HikariDataSource(configPool);
					}
				}
			}
			conn = ds.getConnection();
			if(conn == null) {
				throw new RuntimeException("No connection");
			}
			// Type codes: 1 keeps the pool's auto-commit, and 40 turns auto-commit off for a
			// transaction. Codes 20 to 23 set isolation levels from READ UNCOMMITTED to
			// SERIALIZABLE and leave auto-commit as it is. Any other code is rejected.
			if(type.intValue() == XSqlConnType.DEFAULT) {  // 普通连接, 默认为自动提交
				// Do nothing
			}else if(type.intValue() == XSqlConnType.NO_AUTOCOMMIT) {  // 事务
				conn.setAutoCommit(false);
			}else if(type.intValue() == XSqlConnType.READ_UNCOMMITTED) {
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			}else if(type.intValue() == XSqlConnType.READ_COMMITTED) {
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			}else if(type.intValue() == XSqlConnType.REPEATABLE_READ) {
				conn.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
			}else if(type.intValue() == XSqlConnType.SERIALIZABLE) {
				conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			}else {
				throw new RuntimeException("Invalid type");
			}
			// The connection keeps a reference back to this client.
			return XSqlConn.builder().conn(conn).client(this).build();
		}catch(final Throwable ex) {
			// Checked and unchecked failures alike are wrapped, so the "Invalid type" error
			// reaches the caller as the cause of another RuntimeException. A connection already
			// taken goes back to the pool.
			if(conn != null) {
				try {
					conn.close();
				}catch(final Throwable e) {
					ex.addSuppressed(e);
				}
			}
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * 执行sql语句
	 * 
	 * @param query query sentence
	 * 
	 * @return The result
	 * 
	 */
	public Object execute(@NonNull String query) {
		return execute(XSqlParam.builder().query(query).build());
	}
	
	/**
	 * 执行sql语句
	 * 
	 * @param typeConn the connection type
	 * @param query query sentence
	 * 
	 * @return The result
	 * 
	 */
	public Object execute(@NonNull Integer typeConn, @NonNull String query) {
		return execute(XSqlParam.builder().typeConn(typeConn).query(query).build());
	}
	
	/**
	 * 执行sql语句
	 * 
	 * @param query query sentence
	 * @param func custom functional callback used to deal with {@link XResultSet} object
	 * 
	 * @return The result
	 * 
	 */
	public Object execute(@NonNull String query, @NonNull XFunction<XResultSet, Object> func) {
		return execute(XSqlParam.builder().query(query).func(func).build());
	}
	
	/**
	 * 执行sql语句
	 * 
	 * @param typeConn the connection type
	 * @param query query sentence
	 * @param func custom functional callback used to deal with {@link XResultSet} object
	 * 
	 * @return The result
	 * 
	 */
	public Object execute(@NonNull Integer typeConn, @NonNull String query, @NonNull XFunction<XResultSet, Object> func) {
		return execute(XSqlParam.builder().typeConn(typeConn).query(query).func(func).build());
	}
	
	/**
	 * 执行sql语句
	 * 
	 * <p>
	 * 未指定连接类型时使用普通连接, 执行后关闭连接
	 * <p>
	 * 
	 * @param param sql parameter
	 * 
	 * @return The result
	 * 
	 */
	public Object execute(@NonNull XSqlParam param) {
		// A null connection type means type 1, a plain auto-commit connection.
		val typeConn = param.getTypeConn() == null ? XSqlConnType.DEFAULT : param.getTypeConn();
		// Try-with-resources closes the XSqlConn both when execute returns and when it throws.
		try(
			XSqlConn conn = getConn(typeConn);
		){
			val res = conn.execute(param);
			// Closing a NO_AUTOCOMMIT connection rolls back, so its writes are committed here.
			if(typeConn == XSqlConnType.NO_AUTOCOMMIT) {
				conn.commit();
			}
			return res;
		}
	}
	
	/**
	 * 按批次执行同一语句
	 * 
	 * @param query query sentence
	 * @param lsArrParam the list of parameter arrays, one for each time
	 * 
	 * @return The result of each batch
	 * 
	 * @see #executeBatch(List)
	 * 
	 */
	public int[] executeBatch(@NonNull String query, @NonNull List<Object[]> lsArrParam) {
		return executeBatch(XSqlParam.builder().query(query).lsArrParam(lsArrParam).build());
	}
	
	/**
	 * 按批次执行同一语句
	 * 
	 * @param typeConn the connection type
	 * @param query query sentence
	 * @param lsArrParam the list of parameter arrays, one for each time
	 * 
	 * @return The result of each batch
	 * 
	 * @see #executeBatch(List)
	 * 
	 */
	public int[] executeBatch(@NonNull Integer typeConn, @NonNull String query, @NonNull List<Object[]> lsArrParam) {
		return executeBatch(XSqlParam.builder().typeConn(typeConn).query(query).lsArrParam(lsArrParam).build());
	}
	
	/**
	 * 将指定语句按批次执行
	 * 
	 * <p>
	 * 每个批次需要执行的语句都是独立的
	 * <p>
	 * 
	 * @param lsQuery the list of query sentence, one for the each
	 * 
	 * @return The result of each batch
	 * 
	 * @see #executeBatch(String, List)
	 * 
	 */
	public int[] executeBatch(@NonNull List<String> lsQuery) {
		return executeBatch(XSqlParam.builder().lsQuery(lsQuery).build());
	}
	
	/**
	 * 将指定语句按批次执行
	 * 
	 * <p>
	 * 每个批次需要执行的语句都是独立的
	 * <p>
	 * 
	 * @param typeConn the connection type
	 * @param lsQuery the list of query sentence, one for the each
	 * 
	 * @return The result of each batch
	 * 
	 * @see #executeBatch(String, List)
	 * 
	 */
	public int[] executeBatch(@NonNull Integer typeConn, @NonNull List<String> lsQuery) {
		return executeBatch(XSqlParam.builder().typeConn(typeConn).lsQuery(lsQuery).build());
	}
	
	/**
	 * 按批次执行语句
	 * 
	 * <p>
	 * 未指定连接类型时使用普通连接, 执行后关闭连接
	 * <p>
	 * 
	 * @param param sql parameter
	 * 
	 * @return The result of each batch
	 * 
	 * @see #executeBatch(String, List)
	 * @see #executeBatch(List)
	 * 
	 */
	public int[] executeBatch(@NonNull XSqlParam param) {
		// As in execute, a null connection type means type 1, and the connection is closed after
		// the batch runs.
		val typeConn = param.getTypeConn() == null ? XSqlConnType.DEFAULT : param.getTypeConn();
		try(
			XSqlConn conn = getConn(typeConn);
		){
			val res = conn.executeBatch(param);
			if(typeConn == XSqlConnType.NO_AUTOCOMMIT) {
				conn.commit();
			}
			return res;
		}
	}
	
	/**
	 * 获取名称
	 * 
	 * @return name
	 * 
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 获取服务地址
	 * 
	 * @return host
	 * 
	 */
	public String getHost() {
		return host;
	}
	
	/**
	 * 获取schema
	 * 
	 * @return schema
	 * 
	 */
	public String getSchema() {
		return schema;
	}
	
	/**
	 * 获取用户名
	 * 
	 * @return username
	 * 
	 */
	public String getUsername() {
		return username;
	}
	
	/**
	 * 获取最大连接数
	 * 
	 * @return sizePoolMax
	 * 
	 */
	public Integer getSizePoolMax() {
		return sizePoolMax;
	}
	
	/**
	 * 获取连接存活最大时间
	 * 
	 * @return timelife max
	 * 
	 */
	public Long getTimeLifeMax() {
		return timeLifeMax;
	}
	
	XConfig getConfig() {
		return config;
	}
	
}
