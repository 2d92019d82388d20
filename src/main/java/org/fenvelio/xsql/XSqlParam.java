/*
 * Immutable, builder-made request holding what the execute and batch routines read.
 */
package org.fenvelio.xsql;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

import org.fenvelio.xcommon.base.XObject;
import org.fenvelio.xcommon.function.XConsumer;
import org.fenvelio.xcommon.function.XFunction;

@Builder
@Getter
public class XSqlParam extends XObject {
	private static final long serialVersionUID = 1L;
	final Integer typeConn;
	final String query;
	final Object[] arrParam;
	final List<String> lsQuery;
	final List<Object[]> lsArrParam;
	/**
	 * Applied to each row; execute rejects a request that sets both func and cons.
	 */
	final XFunction<XResultSet, Object> func;
	final XConsumer<XResultSet> cons;
}
