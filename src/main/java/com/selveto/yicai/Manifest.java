/*
 * Constant naming the push service permission tied to this package.
 */
package com.selveto.yicai;

public final class Manifest {

	public static final class permission {

		public static final String yicai = "getui.permission.GetuiService.com.selveto.yicai";
	}


}
