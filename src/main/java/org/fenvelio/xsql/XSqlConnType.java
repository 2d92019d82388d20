/*
 * Defines integer codes for connection kinds and isolation levels, shared through one lazily
 * created instance.
 */
package org.fenvelio.xsql;

import java.util.concurrent.atomic.AtomicReference;

import org.fenvelio.xcommon.base.XType;

public class XSqlConnType extends XType {
	private static final long serialVersionUID = 1L;
	public final static int //
			DEFAULT = 1, //
			READ_UNCOMMITTED = 20, //
			READ_COMMITTED = 21, //
			REPEATABLE_READ = 22, //
			SERIALIZABLE = 23, //
			NO_AUTOCOMMIT = 40;

	// Lazily created singleton
	public static XSqlConnType getInst() {
		// Double-checked creation under a lock on inst, so concurrent first calls build only one
		// instance.
		XSqlConnType value = inst.get();
		if (value == null) {
			synchronized (inst) {
				value = inst.get();
				if (value == null) {
					value = new XSqlConnType();
					inst.set(value);
				}
			}
		}
		return value;
	}

	private static final AtomicReference<XSqlConnType> inst = new AtomicReference<>();
}
