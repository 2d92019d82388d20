// Stand-in for the missing org.fenvelio.xcommon library: only the members that org.fenvelio.xsql calls.
package org.fenvelio.xcommon.function;

@FunctionalInterface
public interface XConsumer<T> {
	void accept(T t);
}
