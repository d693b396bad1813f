/*
 * Renders arbitrary objects, JDBC result rows and DOM trees as text for debugging. The object path
 * uses reflection to build nested JSONObject/JSONArray structures, recursing through arrays,
 * collections, maps, print attribute sets and declared fields while a depth counter falls.
 * dump(Object, int) then pretty-prints that structure with two-space indentation. The XML helpers
 * recurse between a node and its child list, adding two spaces of indent per level.
 */
package com.selsavio.cordage.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static functions to dump any object as a JSON object for debugging.
 *
 */
public class Debug {

	/**
	 * Demonstration entry point that dumps an anonymous object holding a private field and a map
	 * of string arrays.
	 */
	public static void main(String[] args) {
		Object o = new Object() {
			private final String b = "private";

			@NotNull
			HashMap<String, String[]> map = new HashMap<String, String[]>();

			{
				map.put("A", new String[] { "1" });
				map.put("C", new String[] { "2", "3" });
			}
		};
		System.out.println(Debug.dump(o));
	}

	/**
	 * Describes only the current row, as "name: value " pairs with columns numbered from 1. A
	 * column whose name cannot be read prints an empty name, and on SQLException the trace is
	 * printed and the text built so far is returned.
	 */
	public static @NotNull
	String dumpResultSet(@NotNull ResultSet rs) {
		String r = "";

		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();

			for (int i = 0; i < numberOfColumns; i++) {
				String colN = "";
				try {
					colN = rsmd.getColumnName(i + 1);
				} catch (Exception e) {
				}
				r += colN + ": " + String.valueOf(rs.getObject(i + 1)) + " ";
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return r;
	}

	public static @NotNull
	String dumpXMLNode(@NotNull Node no, String indent) {
		String r = "Node (" + no.getNodeName() + "): ";

		// Non-text nodes show their name; text nodes show only when not blank, so whitespace
		// between elements is dropped.
		if (no.getNodeType() != Node.TEXT_NODE) {
			r += "\n" + indent + no.getNodeName();
		} else if (!no.getNodeValue().trim().equals("")) {
			r += "\n" + indent + "Text: " + no.getNodeValue();
		}

		if (no.getNodeType() == Node.ELEMENT_NODE) {
			// Only element nodes recurse into their children, each level indented two more spaces
			// through dumpXMLNodeList.
			r += "\n" + indent + dumpXMLNodeList(no.getChildNodes(), indent + "  ");
		}

		return r;
	}

	public static @NotNull
	String dumpXMLNodeList(@NotNull NodeList n, String indent) {
		String r = "NodeList (Length: " + n.getLength() + ") ";
		for (int i = 0; i < n.getLength(); i++) {
			Node no = n.item(i);
			r += "\n" + indent + dumpXMLNode(no, indent);
		}

		return r;
	}

	public static String dump(Object o) {
		return dump(o, 1);
	}

	public static String dump(Object o, int depth) {
		try {
			Object v = dump(o, depth, false);
			if (v == null)
				return "null";

			if (v instanceof JSONObject)
				return ((JSONObject) v).toString(2);
			if (v instanceof JSONArray)
				return ((JSONArray) v).toString(2);

			// A null object arrives here as JSONObject.NULL, whose toString gives "null".
			return v.toString();
		} catch (JSONException e) {
			// A JSONException is turned into an unchecked AssertionError.
			AssertionError ae = new AssertionError(e);
			ae.initCause(e);
			throw ae;
		}
	}

	/**
	 * Returns a JSON representation of the object. Strings, numbers and
	 * booleans are returned as they are, arrays as JSON arrays, and other
	 * objects as a JSON object keyed by their class. Beyond the given depth,
	 * '$' + toString() is used instead.
	 * 
	 * @param o
	 * @param depth
	 *            - levels of depth to expand.
	 * @param printStaticFinal
	 *            - also include fields that are both static and final.
	 */
	public static @Nullable
	Object dump(@Nullable Object o, int depth, boolean printStaticFinal) {
		if (o == null) {
			return JSONObject.NULL;
		}
		// Depth is checked after null but before type. So dump(o, 1) expands o and each field's
		// value, and anything below that becomes "$" + toString(), strings included. The falling
		// counter also bounds recursion on cyclic object graphs.
		if (depth < 0) {
			return "$" + o.toString();
		}
		if (o instanceof String || o instanceof Number || o instanceof Boolean) {
			return o;
		}
		Class<?> oClass = o.getClass();
		// Arrays come back as a bare JSONArray, without the class-name wrapper that every other
		// non-scalar value gets.
		if (oClass.isArray()) {
			JSONArray r = new JSONArray();
			for (int i = 0; i < Array.getLength(o); i++) {
				Object value = Array.get(o, i);
				r.put(dump(value, depth - 1, printStaticFinal));
			}
			return r;
		}
		Object rVal;
		if (o instanceof Collection<?>) {
			JSONArray array = new JSONArray();
			for (Object value : (Collection<?>) o) {
				array.put(dump(value, depth - 1, printStaticFinal));
			}
			rVal = array;
		} else if (o instanceof Map) {
			JSONObject rMap = new JSONObject();
			Map<?, ?> thisMap = (Map<?, ?>) o;

			try {
				// An entry that JSONObject rejects is skipped, and a
				// ConcurrentModificationException ends the walk while keeping the entries already
				// added.
				for (Object key : thisMap.keySet()) {
					Object value = thisMap.get(key);
					try {
						rMap.put(key.toString(),
								dump(value, depth - 1, printStaticFinal));
					} catch (JSONException ignored) {
					}
				}
			} catch (ConcurrentModificationException ignored) {
			}
			rVal = rMap;
		} else if (o instanceof AttributeSet) {
			JSONObject rMap = new JSONObject();
			AttributeSet thisMap = (AttributeSet) o;
			// Each attribute is keyed by getName, and the attribute object itself is dumped as the
			// value.
			for (Attribute attr : thisMap.toArray()) {
				Object value = attr;
				try {
					rMap.put(attr.getName(),
							dump(value, depth - 1, printStaticFinal));
				} catch (JSONException ignored) {
				}
			}
			rVal = rMap;
		} else {
			JSONObject rMap = new JSONObject();
			// Walks from the runtime class up to Object so inherited fields are included; a
			// superclass field with the same name as an earlier one replaces it in the map.
			while (oClass != null) {
				Field[] fields = oClass.getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					// Synthetic fields are skipped, and fields that are both static and final are
					// skipped unless printStaticFinal is set.
					if (!fields[i].isSynthetic()
							&& (printStaticFinal
							|| (fields[i].getModifiers()
							& Modifier.STATIC) <= 0 || (fields[i].getModifiers() & Modifier.FINAL) <= 0)) {
						fields[i].setAccessible(true);
						try {
							try {
								Object value = fields[i].get(o);
								rMap.put(fields[i].getName(),
										dump(value, depth - 1, printStaticFinal));
							} catch (IllegalAccessException e) {
								// Fields that cannot be read appear as "?".
								rMap.put(fields[i].getName(), "?");
							}
						} catch (JSONException e) {
							throw new AssertionError(e);
						}
					}
				}
				oClass = oClass.getSuperclass();
			}
			rVal = rMap;
		}
		JSONObject r = new JSONObject();
		try {
			// Wraps the value under the class's toString, for example "class java.util.ArrayList",
			// giving {className: value}.
			r.put(o.getClass().toString(), rVal == null ? JSONObject.NULL
					: rVal);
		} catch (JSONException ignored) {
		}
		return r;
	}
}
