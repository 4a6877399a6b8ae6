/*
 * Holds process-wide static values and a GlobalSet holder that mirrors the private "settings"
 * shared preferences. GlobalSet.loadAppSet reads every field with a default, saveAppSet writes all
 * of them back through one editor, and loadDefaultSet resets the fields in memory without touching
 * storage. getLocaleSet turns the stored language code into a Locale, so globalSet must be
 * assigned and loaded before anything calls it, such as an activity attaching its base context.
 */
package com.galtarex.fobd;

import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MyConstants {

	//Debug mode
	public static boolean DEBUG = true;
	public static boolean debug;

	public static final String APP_NAME = "FOBD";

	/**
	 * Resolved once, when the class loads, from the root of external storage plus the app name;
	 * CRASH_DIR is a folder under it.
	 */
	public static final String HOME_DIR = Environment.getExternalStorageDirectory() + File.separator + APP_NAME;

	public static final String CRASH_DIR = HOME_DIR + File.separator + "crash";

	public static int APP_VERCODE;

	public static String APP_VERSION;

	public static String LOG_TAG_ERROR_ = "LOG_TAG_ERROR_";

	/**
	 * Arrays.asList gives a fixed-size list, so entries can be read or replaced but not added or
	 * removed.
	 */
	public static final List<String> SupportHardWare = Arrays.asList("B344", "B346", "B348");

	public static int obdProtocol;

	//App update server; runs and tests point it at a local server
	public static String UPDATE_SERVER_URL = "https://update.example/file/downfile/getFobdApk";

	/**
	 * Application settings persisted in the "settings" shared preferences.
	 */
	public static class GlobalSet {
		public String lan;
		public String unitTemp;
		public String unitFcc;
		public String unitSpeed;
		public String matchBtMac;
		public String hardWareSerial;
		public String hardWareModel;
		public int ignore_ver_code;

		public void loadAppSet() {
			SharedPreferences settings = MyApplication.getInstance().getSharedPreferences("settings", 0);
			lan = settings.getString("lan", "en");
			unitTemp = settings.getString("unitTemp", "°C");
			unitFcc = settings.getString("unitFcc", "L/100km");
			unitSpeed = settings.getString("unitSpeed", "km/h");
			matchBtMac = settings.getString("matchBtMac", "--");
			hardWareSerial = settings.getString("hardWareSerial", "--");
			hardWareModel = settings.getString("hardWareModel", "--");
			ignore_ver_code = settings.getInt("ignore_ver_code", 0);
		}

		public void saveAppSet() {
			SharedPreferences settings = MyApplication.getInstance().getSharedPreferences("settings", 0);
			SharedPreferences.Editor settingEdit = settings.edit();
			settingEdit.putString("lan", lan);
			settingEdit.putString("unitTemp", unitTemp);
			settingEdit.putString("unitFcc", unitFcc);
			settingEdit.putString("unitSpeed", unitSpeed);
			settingEdit.putString("matchBtMac", matchBtMac);
			settingEdit.putString("hardWareSerial", hardWareSerial);
			settingEdit.putString("hardWareModel", hardWareModel);
			settingEdit.putInt("ignore_ver_code", ignore_ver_code);
			// apply updates the in-memory preferences at once and writes to disk in the
			// background, so no write failure is reported to the caller.
			settingEdit.apply();
		}

		/**
		 * These values match the defaults in loadAppSet, so a reset and a first launch with empty
		 * preferences give the same settings.
		 */
		public void loadDefaultSet() {
			lan = "en";
			unitTemp = "°C";
			unitFcc = "L/100km";
			unitSpeed = "km/h";
			matchBtMac = "--";
			hardWareSerial = "--";
			hardWareModel = "--";
			ignore_ver_code = 0;
		}
	}

	public static GlobalSet globalSet;

	//Locale for the configured language
	public static Locale getLocaleSet() {
		Locale locale = null;
		String lan = MyConstants.globalSet.lan;
		if (lan.equals("zh_CN")) {
			locale = Locale.SIMPLIFIED_CHINESE;
		} else if (lan.equals("zh_TW")) {
			locale = Locale.TRADITIONAL_CHINESE;
		} else if (lan.equals("en")) {
			locale = Locale.ENGLISH;
		} else {
			// Any other code is used whole as the language, so "fr" gives French; the three codes
			// above are matched exactly first.
			locale = new Locale(MyConstants.globalSet.lan);
		}

		return locale;
	}

}
