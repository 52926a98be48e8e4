/*
 * Wraps a private SharedPreferences file with typed getters and setters and an in-memory cache
 * held by each instance. Getters without a reload flag look in the cache first and fill it from
 * the file on a miss. Setters commit to the file synchronously and then update the cache. Dates
 * and date-times are stored as digit strings through putString and parsed back through getString;
 * getInstance returns null until setInstance is called.
 */
package de.callavan.lotto.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

@SuppressLint("ApplySharedPref")
public class Prefs {
	private static final String tag = AppUtils.getClassTag(Prefs.class);
	private static Prefs instance;
	/**
	 * Maps each key to its last read or written value. A null entry counts as a miss, so a key
	 * with no stored string is read from the file again on each call.
	 */
	private Map<String, Object> cache = new HashMap<String, Object>();
	private SharedPreferences preferences;

	/**
	 * Opens the named file in private mode. Each instance has its own cache, so two instances on
	 * one file don't see each other's cached values.
	 */
	public Prefs(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}
	
	public static Prefs getInstance() {
		return Prefs.instance;
	}
	
	public static void setInstance(Prefs instance) {
		Prefs.instance = instance;
	}
	
	public boolean existsKey(String key) {
		return preferences.contains(key);
	}

	public Map<String, ?> getAll() {
		return preferences.getAll();
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
    	return getBoolean(key, defaultValue, false);
	}
	
	public float getFloat(String key, float defaultValue) {
    	return getFloat(key, defaultValue, false);
	}
	
	public int getInt(String key, int defaultValue) {
    	return getInt(key, defaultValue, false);
	}
	
	public LocalDate getLocalDate(String key, LocalDate defaultValue) {
    	return getLocalDate(key, defaultValue, false);
	}
	
	public LocalDateTime getLocalDateTime(String key, LocalDateTime defaultValue) {
    	return getLocalDateTime(key, defaultValue, false);
	}

	public long getLong(String key, long defaultValue) {
    	return getLong(key, defaultValue, false);
	}
	
	public String getString(String key, String defaultValue) {
    	return getString(key, defaultValue, false);
	}

	public void putBoolean(String key, boolean value) {
    	// commit blocks until the file is written; the cache is updated afterwards so later reads
    	// return the new value.
    	preferences.edit().putBoolean(key, value).commit();
    	cache.put(key, value);
	}
	
	public void putFloat(String key, float value) {
    	preferences.edit().putFloat(key, value).commit();
    	cache.put(key, value);
	}
	
	public void putInt(String key, int value) {
    	preferences.edit().putInt(key, value).commit();
    	cache.put(key, value);
	}
	
	/**
	 * Stored as eight digits (year, month, then day), which getLocalDate parses back. A null goes
	 * through putString(key, null), which removes the key from SharedPreferences.
	 */
	public void putLocalDate(String key, LocalDate value) {
		if (value == null)
	    	putString(key, null);
		else
	    	putString(key, org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyyMMdd").format(value));
	}

	/**
	 * Stored as fourteen digits: the date followed by hours, minutes and seconds. A null removes
	 * the key, as in putLocalDate.
	 */
	public void putLocalDateTime(String key, LocalDateTime value) {
		if (value == null)
	    	putString(key, null);
		else
	    	putString(key, org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(value));
	}

	public void putLong(String key, long value) {
    	preferences.edit().putLong(key, value).commit();
    	cache.put(key, value);
	}
	
	public void putString(String key, String value) {
    	preferences.edit().putString(key, value).commit();
    	cache.put(key, value);
	}
	
	public boolean getBoolean(String key, boolean defaultValue, boolean reloadFlag) {
		Object cachedValue = null;
		// With reloadFlag set, the cache is bypassed and the file value replaces the cached one.
		if (!reloadFlag)
			cachedValue = cache.get(key);
		// On a miss, the file value, or the default when the key is missing, is cached. Later
		// calls then return that cached value, even when they pass a different default.
		if (cachedValue == null) {
			boolean value = preferences.getBoolean(key, defaultValue);
			cache.put(key, value);
			return value;
		} else if (cachedValue instanceof Boolean)
    		return (boolean) cachedValue;
		
		// A cached value of another type, for example after the same key was written with another
		// setter, logs an error and yields the default.
		Log.e(tag, "Type of preference \"" + key + "\" is " + cachedValue.getClass().getName() + ". Should be Boolean.");
		return defaultValue;
	}
	
	public float getFloat(String key, float defaultValue, boolean reloadFlag) {
		Object cachedValue = null;
		if (!reloadFlag)
			cachedValue = cache.get(key);
		if (cachedValue == null) {
			float value = preferences.getFloat(key, defaultValue);
			cache.put(key, value);
			return value;
		} else if (cachedValue instanceof Float)
    		return (float) cachedValue;

		Log.e(tag, "Type of preference \"" + key + "\" is " + cachedValue.getClass().getName() + ". Should be Float.");
		return defaultValue;
	}
	
	public int getInt(String key, int defaultValue, boolean reloadFlag) {
		Object cachedValue = null;
		if (!reloadFlag)
			cachedValue = cache.get(key);
		if (cachedValue == null) {
			int value = preferences.getInt(key, defaultValue);
			cache.put(key, value);
			return value;
		} else if (cachedValue instanceof Integer)
    		return (int) cachedValue;

		Log.e(tag, "Type of preference \"" + key + "\" is " + cachedValue.getClass().getName() + ". Should be Integer.");
		return defaultValue;
	}
	
	public LocalDate getLocalDate(String key, LocalDate defaultValue, boolean reloadFlag) {
		// The value is read through the string cache, so reloadFlag applies here too.
		String localDateStr = getString(key, null, reloadFlag);
		if (localDateStr == null)
			return defaultValue;
		try {
			return LocalDate.parse(localDateStr, org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyyMMdd"));
		} catch (org.threeten.bp.format.DateTimeParseException e) {
			Log.e(tag, "Invalid LocalDate value = \"" + localDateStr + "\" for key = " + key + " in getLocalDate()");
		}
		// An unparseable value gives null, not the default.
		return null;
	}
	
	public LocalDateTime getLocalDateTime(String key, LocalDateTime defaultValue, boolean reloadFlag) {
		String localDateTimeStr = getString(key, null, reloadFlag);
		if (localDateTimeStr == null)
			return defaultValue;
		try {
			return LocalDateTime.parse(localDateTimeStr, org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
		} catch (org.threeten.bp.format.DateTimeParseException e) {
			Log.e(tag, "Invalid LocalDateTime value = \"" + localDateTimeStr + "\" for key = " + key + " in getLocalDateTime()");
		}
		return null;
	}

	public long getLong(String key, long defaultValue, boolean reloadFlag) {
		Object cachedValue = null;
		if (!reloadFlag)
			cachedValue = cache.get(key);
		if (cachedValue == null) {
			long value = preferences.getLong(key, defaultValue);
			cache.put(key, value);
			return value;
		} else if (cachedValue instanceof Long)
    		return (long) cachedValue;

		Log.e(tag, "Type of preference \"" + key + "\" is " + cachedValue.getClass().getName() + ". Should be Long.");
		return defaultValue;
	}
	
	public String getString(String key, String defaultValue, boolean reloadFlag) {
		Object cachedValue = null;
		if (!reloadFlag)
			cachedValue = cache.get(key);
		if (cachedValue == null) {
			// A missing key with a null default yields null, which is cached but still counts as a
			// miss on the next call.
			String value = preferences.getString(key, defaultValue);
			cache.put(key, value);
			return value;
		} else if (cachedValue instanceof String)
    		return (String) cachedValue;

		Log.e(tag, "Type of preference \"" + key + "\" is " + cachedValue.getClass().getName() + ". Should be String.");
		return defaultValue;
	}
}
