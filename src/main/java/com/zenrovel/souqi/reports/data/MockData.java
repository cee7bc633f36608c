/*
 * Two static maps are filled once at class load: account maps a login name to its password, and
 * users maps the same names to User records.
 */
package com.zenrovel.souqi.reports.data;

import java.util.HashMap;

public class MockData {
	public static HashMap<String, User> users = new HashMap<>();
	public static HashMap<String, String> account = new HashMap<>();
	static {
		account.put("a", "123");
		account.put("b", "123");
		

		User userA = new User();
		userA.role = 0;
		userA.companyID = "1";
		userA.companyName = "示范演示公司";
		users.put("a", userA);

		User userB = new User();
		// Only role is set here, so companyID and companyName stay null.
		userB.role = 1;
		users.put("b", userB);
	}

}
