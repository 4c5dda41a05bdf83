/*
 * Holds the integer indexes 0 to 3 that identify the tabs of an answers screen.
 */
package com.valvotra.benteacher.util;

public class VocieAnswersUtil {

	public static class TabIndex {
		public final static int TAB_ALL = 0;
		public final static int TAB_COLLECT = 1;
		public final static int TAB_COLLECT24 = 2;
		public final static int TAB_COLLECT1M = 3;

	}

}
