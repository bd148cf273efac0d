package com.ti.dvt.control.engine.types.properties.util;

import com.ti.dvt.control.engine.errors.ErrorLogger;
import com.ti.dvt.control.engine.types.properties.IBooleanPropertyProxy;
import com.ti.dvt.control.engine.types.properties.ILongPropertyProxy;
import com.ti.dvt.control.engine.types.properties.IPropertyProxy;
import com.ti.dvt.control.engine.types.properties.IStringPropertyProxy;

/**
 * Helpers for showing property values and applying what the property sheet hands back.
 */
public class PropertyProxyAid {
	/** A long as it is shown and edited: "0x" and lower-case hex digits (two's complement when negative). */
	public static String formatIntegral(long value) {
		// For example, 255 gives "0xff" and -1 gives "0xffffffffffffffff".
		return "0x" + Long.toHexString(value);
	}

	/** Reads "0x" hex text (as formatIntegral writes it) or decimal text. */
	public static long parseIntegral(String text) {
		// text must not be null. A blank string, or "0x" with no digits, throws
		// NumberFormatException.
		String trimmed = text.trim();
		if (trimmed.startsWith("0x") || trimmed.startsWith("0X")) {
			// Hex digits are read as unsigned, so formatIntegral's output for a negative value
			// reads back. For example, "0xffffffffffffffff" gives -1.
			return Long.parseUnsignedLong(trimmed.substring(2), 16);
		}
		// Decimal text may carry a sign, e.g. "-5".
		return Long.parseLong(trimmed);
	}

	/**
	 * Sets a proxy's value from what the property sheet hands back: text for a text cell, an
	 * Integer index into the allowed values for a combo (matching text is taken too), a Boolean
	 * (or "true"/"false") for a check box, hex or decimal text (or a number) for a long. A value
	 * that cannot be read leaves the proxy unchanged and is reported through the ErrorLogger.
	 */
	public static void applyValue(IPropertyProxy proxy, Object value) {
		try {
			if (value == null) {
				// Thrown so that a missing value is reported the same way as an unreadable one.
				throw new IllegalArgumentException("no value");
			} else if (proxy instanceof IStringPropertyProxy) {
				IStringPropertyProxy property = (IStringPropertyProxy) proxy;
				String[] allowed = property.getAllowedValues();
				boolean choice = allowed != null && allowed.length > 0;
				// With choices, the stored text is the allowed entry, in its own case. For
				// example, "ON" against {"on", "off"} stores "on". Without choices, a value that
				// is not a String throws ClassCastException, which is reported.
				property.setValue(choice ? allowed[indexOf(allowed, value)] : (String) value);
			} else if (proxy instanceof IBooleanPropertyProxy) {
				// A Boolean passes as is; text passes in any case, e.g. "TRUE".
				if (!(value instanceof Boolean) && !value.toString().matches("(?i)true|false")) {
					throw new IllegalArgumentException("not true or false");
				}
				((IBooleanPropertyProxy) proxy).setValue(Boolean.parseBoolean(value.toString()));
			} else if (proxy instanceof ILongPropertyProxy) {
				ILongPropertyProxy property = (ILongPropertyProxy) proxy;
				long[] allowed = property.getAllowedValues();
				if (allowed == null || allowed.length == 0) {
					property.setValue(toLong(value));
				} else {
					String[] texts = new String[allowed.length];
					for (int i = 0; i < allowed.length; i++) {
						texts[i] = formatIntegral(allowed[i]);
					}
					// An Integer is taken as an index, not a value. Other values are compared by
					// their hex text. For example, with allowed {16, 32}, the text "32" becomes
					// "0x20" and selects 32, Integer 1 selects 32, and Integer 16 matches nothing
					// and is reported.
					property.setValue(allowed[indexOf(texts, value instanceof Integer ? value : formatIntegral(toLong(value)))]);
				}
			} else {
				throw new IllegalArgumentException("the property has no value to set");
			}
		} catch (RuntimeException e) {
			ErrorLogger.get().error("Cannot set property " + proxy.getName() + " to \"" + value + "\": " + e.getMessage());
		}
	}

	private static long toLong(Object value) {
		// A non-integral Number is truncated by longValue(). A value that is neither a Number nor
		// a String throws ClassCastException.
		return value instanceof Number ? ((Number) value).longValue() : parseIntegral((String) value);
	}

	/** The index an Integer gives, or that of the allowed text equal (ignoring case) to the value's text. */
	private static int indexOf(String[] allowed, Object value) {
		for (int i = 0; i < allowed.length; i++) {
			// An Integer never matches by text, and one out of range matches nothing. With
			// duplicate entries, the first match wins.
			if (value instanceof Integer ? (Integer) value == i : allowed[i].equalsIgnoreCase(value.toString())) {
				return i;
			}
		}
		throw new IllegalArgumentException("not one of the allowed values");
	}
}
