package com.zenrovel.souqi;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.locks.ReentrantLock;

//Java utility class for loading the locale configuration
//After the class is loaded, it will automatically load all the locale configuration
//If a locale value cannot be retrieved, it will return the default value

//Reloading occurs within locking

public class Sys {

	private static final String CONF_FILE_NAME = "sys";

	public static final String KEY_SERVER_URL = "server.url";
	public static final String KEY_REPORT_SWITCH = "reports.switch";

	//Private member variables
	private static ResourceBundle resource = null;
	private static ReentrantLock lock = new ReentrantLock();

	//Control the loading status, while a load has not finished the status is off
	//While the status is off, all the getValue calls will raise exception,
	//Once it finished, the status will be turned on
	private static boolean isLoaded = false;

	static {
		// The static block runs load once, the first time the class is used, so getValue normally
		// finds isLoaded already true.
		load();
	}

	/**
	 * Loads the configuration if it has not been loaded yet
	 */
	public static void load() {
		lock.lock();

		// The flag is tested while the lock is held, so concurrent load calls run doLoading only
		// once.
		if(!isLoaded) {
			try {
				doLoading();
				// doLoading catches its own exceptions, so the flag becomes true even when no
				// bundle was found, and lookups then return their defaults.
				isLoaded = true;
			} finally {
				// The unlock is in finally, so an exception during loading cannot leave the lock
				// held.
				lock.unlock();
			}
		} else {
			lock.unlock();
		}
	}

	/**
	 * Marks the configuration as not loaded and loads it again
	 */
	public static void reload() {
		ResourceBundle.clearCache();
		isLoaded = false;
		load();
	}

	/**
	 * Real loading method
	 * Do loading of the configuration file
	 * The locale file follows the conventions of Java properties format
	 * see: java.util.ResourceBundle
	 */
	private static void doLoading() {
		try {
			// Looks for sys_en first, then the default-locale variants, then the base sys bundle.
			// A missing bundle raises MissingResourceException, which is caught below.
			resource = ResourceBundle.getBundle(CONF_FILE_NAME, Locale.ENGLISH);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Specify the id for a value to return
	 * @param id The id of the value to locate in the locale
	 * @return the value corresponding to the id in the locale file
	 * @throws exception if the load process has not finished yet
	 */
	public static String getValue(String id) throws Exception {
		// An empty string is returned when id has no value.
		return getValue(id, "");
	}

	/**
	 * Specify the id for a value to return
	 * @param id The id of the value to locate in the locale
	 * @return the value corresponding to the id in the locale file
	 * @param defaultValue The default value to return if the value is not found under id in the locale
	 * @throws exception if the load process has not finished yet
	 */
	public static String getValue(String id, String defaultValue) throws Exception {
		return getValue(id, null, defaultValue);
	}

	/**
	 * Get and format a locale value, retrieve the specified value under id, apply the formatting agents supplied in args
	 * @param id The id of the value to locate in the locale
	 * @param args The formatting agents
	 * @throws exception if the load process has not finished yet
	 */
	public static String getValue(String id, Object [] args) throws Exception {
		return getValue(id, args, "");
	}

	/**
	 * Get and format a locale value, retrieve the specified value under id, apply the formatting agents supplied in args,
	 * if the value is not found, return the default value to the caller
	 * @param id The id of the value to locate in the locale
	 * @param args The formatting agents
	 * @param defaultValue The default value to return
	 * @throws exception if the load process has not finished yet
	 */
	public static String getValue(String id, Object [] args, String defaultValue) throws Exception {
		// Only this flag guards lookups; a null resource is handled by the catch below.
		if(!isLoaded) throw new Exception(CONF_FILE_NAME + ".properties has not been loaded yet.");

		String result = null;
		try{
			if(args == null){
				result = resource.getString(id);
			} else {
				// For example, the value "Hello {0}" with args {"x"} gives "Hello x".
				result = MessageFormat.format (resource.getString (id), args);
			}
		}catch(Exception e){}

		// Any failure above leaves result null, so a missing key, a null bundle or a bad pattern
		// all yield defaultValue.
		if(result != null) defaultValue = result;
		return defaultValue;
	}

}
