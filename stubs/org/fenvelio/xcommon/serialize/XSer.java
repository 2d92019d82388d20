// Stand-in for the missing org.fenvelio.xcommon library: only the members that org.fenvelio.xsql calls.
// Arrays are stored as fixed-width big-endian values, one after another.
package org.fenvelio.xcommon.serialize;

import java.nio.ByteBuffer;

public class XSer {
	public static int[] toArrInt(byte[] bytes) {
		int[] arr = new int[bytes.length / Integer.BYTES];
		ByteBuffer.wrap(bytes).asIntBuffer().get(arr);
		return arr;
	}

	public static long[] toArrLong(byte[] bytes) {
		long[] arr = new long[bytes.length / Long.BYTES];
		ByteBuffer.wrap(bytes).asLongBuffer().get(arr);
		return arr;
	}

	public static float[] toArrFloat(byte[] bytes) {
		float[] arr = new float[bytes.length / Float.BYTES];
		ByteBuffer.wrap(bytes).asFloatBuffer().get(arr);
		return arr;
	}

	public static double[] toArrDouble(byte[] bytes) {
		double[] arr = new double[bytes.length / Double.BYTES];
		ByteBuffer.wrap(bytes).asDoubleBuffer().get(arr);
		return arr;
	}
}
