/*
 * Persists the app's settings in one private SharedPreferences file named "SharePreferenceUtils"
 * through static helpers that every caller reaches via a single cached handle. Most pairs of
 * methods write and read one boolean flag under a fixed key, and the caller supplies the default
 * for reads. Generic helpers store strings, booleans, longs and ints under any key. Serializable
 * objects, lists and maps are turned into Java-serialized bytes and then Base64 text, and saved as
 * plain strings through the same string helpers. Every key shares one namespace, and clear wipes
 * it all.
 */
package com.im.yixun.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SharePreferenceUtils {
	/**
	 * Filled on the first call to getInstance and reused after that, so the Context passed to any
	 * later call only matters if this is still null.
	 */
	private static SharedPreferences mInstance;
	/**
	 * Each constant is the stored key for one boolean flag. Changing a value leaves data saved
	 * under the old name unread, and the flag then falls back to the caller's default.
	 */
	private static final String redSetting = "redSetting";
	private static final String ptRedSetting = "ptRedSetting";
	private static final String dxRedSetting = "dxRedSetting";
	private static final String personalRedSetting = "personalRedSetting";
	private static final String addSetting = "addSetting";
	private static final String zhuanzhangSetting = "zhuanzhangSetting";
	private static final String promptVoice = "promptVoice";
	private static final String promptMoney = "promptMoney";
	private static final String filterRed = "filterRed";
	private static final String mineRed = "mineRed";
	private static final String oneLei = "oneLei";
	private static final String allLei = "allLei";
	private static final String fixedLei = "fixedLei";
	private static final String randomLei = "randomLei";
	private static final String wordsBefore = "wordsBefore";
	private static final String wordsMiddle = "wordsMiddle";
	private static final String wordsAfter = "wordsAfter";
	private static final String quickSendRed = "quickSendRed";
	private static final String redSettingIcon = "redSettingIcon";
	private static final String moneyStatistics = "moneyStatistics";

	/**
	 * Lazy initialisation. The first call opens the file with MODE_PRIVATE, and every later call
	 * returns the same handle without looking at its context argument.
	 */
	private static SharedPreferences getInstance(Context context) {
		if (mInstance == null) {
			mInstance = context.getSharedPreferences("SharePreferenceUtils",
					Context.MODE_PRIVATE);
		}
		return mInstance;
	}

	/**
	 * Each setter opens an editor, puts one value and calls commit, which writes to disk before
	 * returning. So a setting is already saved when the method ends, at the cost of blocking the
	 * calling thread.
	 */
	public static void putRedSetting(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(redSetting, bool);
		editor.commit();
	}

	/**
	 * Returns the stored flag, or def when this key was never written or has been removed by
	 * clear.
	 */
	public static boolean getRedSetting(Context context, boolean def) {
		return getInstance(context).getBoolean(redSetting, def);
	}

	public static void putPtRedSetting(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(ptRedSetting, bool);
		editor.commit();
	}

	public static boolean getPtRedSetting(Context context, boolean def) {
		return getInstance(context).getBoolean(ptRedSetting, def);
	}

	public static void putAddSetting(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(addSetting, bool);
		editor.commit();
	}

	public static boolean getAddSetting(Context context, boolean def) {
		return getInstance(context).getBoolean(addSetting, def);
	}

	public static void putDxRedSetting(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(dxRedSetting, bool);
		editor.commit();
	}

	public static boolean getDxRedSetting(Context context, boolean def) {
		return getInstance(context).getBoolean(dxRedSetting, def);
	}

	public static void putPersonalRedSetting(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(personalRedSetting, bool);
		editor.commit();
	}

	public static boolean getPersonalRedSetting(Context context, boolean def) {
		return getInstance(context).getBoolean(personalRedSetting, def);
	}
	public static void putzhuanzhangSetting(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(zhuanzhangSetting, bool);
		editor.commit();
	}

	public static boolean getzhuanzhangSetting(Context context, boolean def) {
		return getInstance(context).getBoolean(zhuanzhangSetting, def);
	}
	
	public static void putPromptVoice(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(promptVoice, bool);
		editor.commit();
	}

	public static boolean getPromptVoice(Context context, boolean def) {
		return getInstance(context).getBoolean(promptVoice, def);
	}

	public static void putPromptMoney(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(promptMoney, bool);
		editor.commit();
	}

	public static boolean getPromptMoney(Context context, boolean def) {
		return getInstance(context).getBoolean(promptMoney, def);
	}

	public static void putFilterRed(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(filterRed, bool);
		editor.commit();
	}

	public static boolean getFilterRed(Context context, boolean def) {
		return getInstance(context).getBoolean(filterRed, def);
	}

	public static void putMineRed(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(mineRed, bool);
		editor.commit();
	}

	public static boolean getMineRed(Context context, boolean def) {
		return getInstance(context).getBoolean(mineRed, def);
	}

	/**
	 * The Lei flags are separate keys. Nothing here keeps them mutually exclusive, so turning one
	 * on leaves the others as they were.
	 */
	public static void putOneLei(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(oneLei, bool);
		editor.commit();
	}

	public static boolean getOneLei(Context context, boolean def) {
		return getInstance(context).getBoolean(oneLei, def);
	}
	public static void putAllLei(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(allLei, bool);
		editor.commit();
	}
	
	public static boolean getAllLei(Context context, boolean def) {
		return getInstance(context).getBoolean(allLei, def);
	}


	public static void putFixedLei(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(fixedLei, bool);
		editor.commit();
	}

	public static boolean getFixedLei(Context context, boolean def) {
		return getInstance(context).getBoolean(fixedLei, def);
	}

	public static void putRandomLei(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(randomLei, bool);
		editor.commit();
	}

	public static boolean getRandomLei(Context context, boolean def) {
		return getInstance(context).getBoolean(randomLei, def);
	}

	public static void putWordsBefore(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(wordsBefore, bool);
		editor.commit();
	}

	public static boolean getWordsBefore(Context context, boolean def) {
		return getInstance(context).getBoolean(wordsBefore, def);
	}

	public static void putWordsMiddle(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(wordsMiddle, bool);
		editor.commit();
	}

	public static boolean getWordsMiddle(Context context, boolean def) {
		return getInstance(context).getBoolean(wordsMiddle, def);
	}

	public static void putWordsAfter(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(wordsAfter, bool);
		editor.commit();
	}

	public static boolean getWordsAfter(Context context, boolean def) {
		return getInstance(context).getBoolean(wordsAfter, def);
	}

	public static void putQuickSendRed(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(quickSendRed, bool);
		editor.commit();
	}

	public static boolean getQuickSendRed(Context context, boolean def) {
		return getInstance(context).getBoolean(quickSendRed, def);
	}

	public static void putRedSettingIcon(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(redSettingIcon, bool);
		editor.commit();
	}

	public static boolean getRedSettingIcon(Context context, boolean def) {
		return getInstance(context).getBoolean(redSettingIcon, def);
	}

	public static void putMoneyStatistics(Context context, boolean bool) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(moneyStatistics, bool);
		editor.commit();
	}

	public static boolean getMoneyStatistics(Context context, boolean def) {
		return getInstance(context).getBoolean(moneyStatistics, def);
	}

	public static void putRandomLeiType(Context context, String type) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		// Uses a literal key rather than a constant. Writing a null type is passed straight to the
		// editor.
		editor.putString("RandomLeiType", type);
		editor.commit();
	}

	public static String getRandomLeiType(Context context) {
		// Falls back to "one". On a fresh install, or after clear, getRandomLeiType returns "one"
		// until putRandomLeiType is called.
		return getInstance(context).getString("RandomLeiType", "one");
	}

	/**
	 * Shares its key space with the fixed-key helpers and with putObject. For example,
	 * putString(context, "redSetting", "x") replaces that flag, and a later getRedSetting then
	 * fails inside SharedPreferences because the stored value is a String, not a Boolean.
	 */
	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getString(Context context, String key) {
		// A missing key yields "" rather than null. get depends on this: it treats "" as nothing
		// stored.
		return getInstance(context).getString(key, "");
	}

	public static String getString(Context context, String key, String def) {
		return getInstance(context).getString(key, def);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		return getInstance(context).getBoolean(key, def);
	}

	/**
	 * Longs and ints are stored as different types. A value written with putInt has to be read
	 * with getInt, because getLong on that key throws a ClassCastException from SharedPreferences.
	 */
	public static void putLong(Context context, String key, long value) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static long getLong(Context context, String key, long def) {
		return getInstance(context).getLong(key, def);
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getInt(Context context, String key, int def) {
		return getInstance(context).getInt(key, def);
	}

	/** 保存序列化对象 **/

	public static <T extends Serializable> void putObject(Context context,
			String key, T value) {
		// Exceptions from serialising, such as a field that is not Serializable, are printed and
		// dropped. The caller gets no sign that nothing was saved, and any earlier value under the
		// key stays.
		try {
			put(context, key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static <T extends Serializable> T getObject(Context context,
			String key) {
		try {
			// After erasure this cast only checks Serializable. A stored object of the wrong
			// concrete type is not caught here but fails with ClassCastException where the caller
			// assigns the result.
			return (T) get(context, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when decoding or deserialising throws. Together with the empty-key case in get,
		// null covers both missing and unreadable data.
		return null;
	}

	public static void putList(Context context, String key,
			List<? extends Serializable> list) {
		try {
			put(context, key, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static <E extends Serializable> List<E> getList(Context context,
			String key) {
		try {
			// Only the List type is checked here. Element types are not, so a mismatch shows up
			// later, when an element is used.
			return (List<E>) get(context, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static <K extends Serializable, V extends Serializable> void putMap(
			Context context, String key, Map<K, V> map) {
		try {
			put(context, key, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static <K extends Serializable, V extends Serializable> Map<K, V> getMap(
			Context context, String key) {
		try {
			// As with getList, only Map is checked. Keys and values are trusted to match K and V.
			return (Map<K, V>) get(context, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void put(Context context, String key, Object object)
			throws IOException {
		// A null object returns early, so putObject with null leaves the previous entry in place
		// rather than removing it.
		if (object == null) {
			return;
		}
		// 将对象序列化为字节数据，然后用BASE64编码成字符串，保存为String类型
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(object);
		// Base64 keeps the binary stream safe inside a String preference. DEFAULT adds line
		// breaks, which the matching DEFAULT decode in get accepts.
		String objectStr = new String(Base64.encode(baos.toByteArray(),
				Base64.DEFAULT));
		baos.close();
		oos.close();
		// The object is stored as an ordinary string, so getString on this key returns the Base64
		// text, and clear removes it like any other entry.
		putString(context, key, objectStr);
	}

	private static Object get(Context context, String key) throws IOException,
			ClassNotFoundException {
		// 将String类型的内容用BASE64解码为字节数组，然后反序列化为对象
		String objectStr = getString(context, key);
		// Covers both a key that was never written and one stored as "". Either way get returns
		// null without decoding.
		if (TextUtils.isEmpty(objectStr)) {
			return null;
		}
		// Text that is not valid Base64, for example a value written under the same key by
		// putString, makes decode throw an IllegalArgumentException. The public wrappers catch it
		// and return null.
		byte[] buffer = Base64.decode(objectStr.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		ObjectInputStream ois = new ObjectInputStream(bais);
		// Deserialising builds a new object graph. It needs the stored classes on the classpath
		// with compatible serial versions, or it throws an exception that the wrappers turn into
		// null.
		Object result = ois.readObject();
		bais.close();
		ois.close();
		return result;
	}

	public static void clear(Context context) {
		// Removes every key in the file in one committed edit, covering the boolean flags,
		// RandomLeiType and serialised objects. After this every getter returns its default, or
		// null for the object readers.
		getInstance(context).edit().clear().commit();
	}

}
