package com.obbetia.connect.SleepQuiet.app.utils;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Maps entity fields to table columns: a camelCase field is the snake_case column (recordDate ->
 * record_date). Dates are text in the form SQLite's datetime('now', 'localtime') writes.
 */
public class ClassReflection {

	private static SimpleDateFormat dateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	}

	private static String column(String field) {
		return field.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.US);
	}

	/**
	 * An id of 0 is left out, so the row gets its AUTOINCREMENT id; null fields are left out, so
	 * the column defaults apply.
	 */
	public static ContentValues refContentValuesAttr(Object obj) throws IllegalAccessException {
		return values(obj, false);
	}

	/** Same, with the id always kept. */
	public static ContentValues refContentValuesAttrOfId(Object obj) throws IllegalAccessException {
		return values(obj, true);
	}

	private static ContentValues values(Object obj, boolean keepId) throws IllegalAccessException {
		ContentValues cv = new ContentValues();
		for (Field f : obj.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()))
				continue;
			f.setAccessible(true);
			Object v = f.get(obj);
			if (v == null || !keepId && f.getName().equals("id") && ((Number) v).longValue() == 0)
				continue;
			String col = column(f.getName());
			if (v instanceof Integer) cv.put(col, (Integer) v);
			else if (v instanceof Long) cv.put(col, (Long) v);
			else if (v instanceof Float) cv.put(col, (Float) v);
			else if (v instanceof Double) cv.put(col, (Double) v);
			else if (v instanceof Date) cv.put(col, dateFormat().format((Date) v));
			else cv.put(col, v.toString());
		}
		return cv;
	}

	/**
	 * A new T from the cursor's current row. A column matches a field by its snake_case form or by
	 * the field's own name (camelCase aliases); other columns and NULL values are skipped.
	 */
	public static <T> T refToObjectOfCursor(Cursor c, Class<T> t) throws Exception {
		T obj = t.getDeclaredConstructor().newInstance();
		for (Field f : t.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()))
				continue;
			int i = c.getColumnIndex(column(f.getName()));
			if (i < 0)
				i = c.getColumnIndex(f.getName());
			if (i < 0 || c.isNull(i))
				continue;
			f.setAccessible(true);
			Class<?> type = f.getType();
			if (type == int.class) f.setInt(obj, c.getInt(i));
			else if (type == long.class) f.setLong(obj, c.getLong(i));
			else if (type == float.class) f.setFloat(obj, c.getFloat(i));
			else if (type == double.class) f.setDouble(obj, c.getDouble(i));
			else if (type == String.class) f.set(obj, c.getString(i));
			else if (type == Date.class) f.set(obj, dateFormat().parse(c.getString(i), new ParsePosition(0)));
		}
		return obj;
	}
}
