/*
 * Wraps a Hikari connection pool for a MySQL database whose settings are read through XConfig
 * under the client's name, and hands out XSqlConn wrappers set up by an integer type code. The
 * execute and executeBatch overloads pack their arguments into an XSqlParam. The XSqlParam forms
 * take a connection from getConn, pass the work to XSqlConn, commit for type 40 and close the
 * connection through try-with-resources. The pool field ds is shared by all callers and is rebuilt
 * lazily under a lock if construction left it null.
 */
package org.fenvelio.xsql;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;

import org.fenvelio.xcommon.base.XBaseObject;
import org.fenvelio.xcommon.config.XConfig;
import org.fenvelio.xcommon.function.XFunction;
import org.fenvelio.xcommon.logger.XLogger;

public class XSqlClient extends XBaseObject {

  private static final long serialVersionUID = 1L;
  private static final transient XLogger LOGGER = new XLogger();
  @Getter
  private String name;
  @Getter
  private String host;
  @Getter
  private String schema;
  @Getter
  private String username;
  /**
   * Transient and without a getter, so Java serialization skips it, as it skips the pool fields; a
   * deserialized client has null configPool and ds.
   */
  private transient String password;
  @Getter
  private Integer sizePoolMax;
  private transient HikariConfig configPool;
  /**
   * Volatile so the double-checked locking in getConn publishes a fully built pool to other
   * threads.
   */
  private transient volatile HikariDataSource ds;
  @Getter(AccessLevel.PACKAGE)
  private transient XConfig config;

  public XSqlClient(@NonNull String name) {
    // Any failure here is only logged, so the object may exist with ds still null; getConn then
    // tries again to build the pool from configPool.
    try {
      this.name = name;
      this.config = new XConfig(name);
      this.host = config.getStr("host", null);
      this.schema = config.getStr("schema", null);
      this.username = config.getStr("username", null);
      this.password = config.getStr("password", null);
      // Falls back to 128 connections when the setting is absent.
      this.sizePoolMax = config.getInt("sizePoolMax", 128);

      this.configPool = new HikariConfig();
      this.configPool.setJdbcUrl(String.format("jdbc:mysql://%s/%s", host, schema));
      this.configPool.setUsername(username);
      this.configPool.setPassword(password);
      this.configPool.setDriverClassName("com.mysql.cj.jdbc.Driver");
      this.configPool.addDataSourceProperty("cachePrepStmts", "true");
      this.configPool.addDataSourceProperty("prepStmtCacheSize", "250");
      this.configPool.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
      // Runs on each new physical connection so that it uses the 4-byte utf8mb4 character set.
      this.configPool.setConnectionInitSql("SET NAMES utf8mb4");
      this.configPool.setMaximumPoolSize(sizePoolMax);
      // Hikari takes milliseconds, so the default of 18,000,000 retires each pooled connection
      // after 5 hours.
      this.configPool.setMaxLifetime(config.getLong("maxLifeTime", 18_000_000L));
      this.ds = new HikariDataSource(configPool);
    }
    catch (Throwable ex) {
      LOGGER.error(ex);
    }
  }

  public XSqlConn getConn(@NonNull Integer type) {
    Connection conn = null;
    try {
      // The first check skips the lock on the usual path; the second, inside the lock, stops two
      // threads that both saw null from each building a pool.
      if (ds == null) {
        synchronized (this) {
          if (ds == null) {
            ds = new HikariDataSource(configPool);
          }
        }
      }
      conn = ds.getConnection();
      if (conn == null) throw new RuntimeException("No connection");

      // 1: auto-commit, 40: manual transaction, 20-23: isolation levels
      if (type == 1) {
        // auto-commit is the pool default; nothing to configure
      }
      else if (type == 40) {
        conn.setAutoCommit(false);
      }
      else if (type == 20) {
        // Types 20 to 23 change only the isolation level and leave auto-commit as the pool set it.
        conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
      }
      else if (type == 21) {
        conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      }
      else if (type == 22) {
        conn.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
      }
      else if (type == 23) {
        conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
      }
      else {
        throw new RuntimeException("Invalid type");
      }

      // From here the XSqlConn owns the connection, and the caller must close it to return it to
      // the pool.
      return XSqlConn.builder()
          .conn(conn)
          .client(this)
          .build();
    }
    catch (Throwable ex) {
      // Every failure, including an unknown type code, reaches the caller as an unchecked
      // RuntimeException. A connection already taken goes back to the pool.
      if (conn != null) {
        try {
          conn.close();
        }
        catch (Throwable e) {
          // The close failure is attached as suppressed, so the first cause stays the one that is
          // rethrown.
          ex.addSuppressed(e);
        }
      }
      throw new RuntimeException(ex);
    }
  }

  public Object execute(@NonNull String query) {
    return execute(XSqlParam.builder()
        .query(query)
        .build());
  }

  public Object execute(@NonNull Integer typeConn, @NonNull String query) {
    return execute(XSqlParam.builder()
        .typeConn(typeConn)
        .query(query)
        .build());
  }

  public Object execute(@NonNull String query, @NonNull XFunction<XResultSet, Object> func) {
    return execute(XSqlParam.builder()
        .query(query)
        .func(func)
        .build());
  }

  public Object execute(@NonNull Integer typeConn, @NonNull String query, @NonNull XFunction<XResultSet, Object> func) {
    return execute(XSqlParam.builder()
        .typeConn(typeConn)
        .query(query)
        .func(func)
        .build());
  }

  public Object execute(@NonNull XSqlParam param) {
    var typeConn = param.getTypeConn();
    // A missing type code means 1, auto-commit.
    if (typeConn == null) typeConn = 1;

    try (
        XSqlConn conn = getConn(typeConn);
    ) {
      // Any exception leaves without a commit, and the try-with-resources still closes the
      // connection.
      var res = conn.execute(param);
      // Closing a manual-transaction connection (type 40) rolls back, so its writes are committed
      // here.
      if (typeConn == 40) {
        conn.commit();
      }
      return res;
    }
  }

  public int[] executeBatch(@NonNull String query, @NonNull List<Object[]> lsArrParam) {
    return executeBatch(XSqlParam.builder()
        .query(query)
        .lsArrParam(lsArrParam)
        .build());
  }

  public int[] executeBatch(@NonNull Integer typeConn, @NonNull String query, @NonNull List<Object[]> lsArrParam) {
    return executeBatch(XSqlParam.builder()
        .typeConn(typeConn)
        .query(query)
        .lsArrParam(lsArrParam)
        .build());
  }

  public int[] executeBatch(@NonNull List<String> lsQuery) {
    return executeBatch(XSqlParam.builder()
        .lsQuery(lsQuery)
        .build());
  }

  public int[] executeBatch(@NonNull Integer typeConn, @NonNull List<String> lsQuery) {
    return executeBatch(XSqlParam.builder()
        .typeConn(typeConn)
        .lsQuery(lsQuery)
        .build());
  }

  public int[] executeBatch(@NonNull XSqlParam param) {
    var typeConn = param.getTypeConn();
    if (typeConn == null) typeConn = 1;

    try (
        XSqlConn conn = getConn(typeConn);
    ) {
      var res = conn.executeBatch(param);
      // Follows the same commit rule as execute, so a type 40 batch is committed only after every
      // statement in it has run.
      if (typeConn == 40) {
        conn.commit();
      }
      return res;
    }
  }

}
