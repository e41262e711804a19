// Stand-in for the JSON handling of the DC server (the JDK has none): reads the request bodies the app
// sends (fastjson text, and DcCoreService's header template with unquoted keys) and writes the replies.
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Parses JSON text into Map / List / String / Number / Boolean / null; unquoted keys are accepted. */
	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		p.ws();
		if (p.i != p.s.length()) {
			throw p.err("trailing text");
		}
		return v;
	}

	/** Parses text that is JSON, or returns null when it is not. */
	static Object tryParse(String text) {
		try {
			return text == null ? null : parse(text.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private RuntimeException err(String what) {
		return new IllegalArgumentException(what + " at " + i + " in " + s);
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	private Object value() {
		ws();
		if (i >= s.length()) {
			throw err("end of text");
		}
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			i++;
			ws();
			if (s.charAt(i) == '}') {
				i++;
				return m;
			}
			while (true) {
				ws();
				String key;
				if (s.charAt(i) == '"' || s.charAt(i) == '\'') {
					key = string();
				} else {
					int b = i;
					while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '$')) {
						i++;
					}
					key = s.substring(b, i);
				}
				ws();
				expect(':');
				m.put(key, value());
				ws();
				if (s.charAt(i) == ',') {
					i++;
				} else {
					expect('}');
					return m;
				}
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			i++;
			ws();
			if (s.charAt(i) == ']') {
				i++;
				return l;
			}
			while (true) {
				l.add(value());
				ws();
				if (s.charAt(i) == ',') {
					i++;
				} else {
					expect(']');
					return l;
				}
			}
		}
		if (c == '"' || c == '\'') {
			return string();
		}
		int b = i;
		while (i < s.length() && "+-.eE0123456789truefalsn".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		String w = s.substring(b, i);
		if (w.equals("true") || w.equals("false")) {
			return Boolean.valueOf(w);
		}
		if (w.equals("null")) {
			return null;
		}
		try {
			return w.matches("-?\\d+") ? (Number) Long.valueOf(w) : (Number) Double.valueOf(w);
		} catch (NumberFormatException e) {
			throw err("bad value");
		}
	}

	private void expect(char c) {
		if (i >= s.length() || s.charAt(i) != c) {
			throw err("expected " + c);
		}
		i++;
	}

	private String string() {
		char q = s.charAt(i++);
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = s.charAt(i++);
			if (c == q) {
				return sb.toString();
			}
			if (c == '\\') {
				c = s.charAt(i++);
				switch (c) {
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
				default: sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
	}

	/** Writes a value as JSON; characters outside ASCII are escaped, so the reply reads the same in any charset. */
	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v, true);
		return sb.toString();
	}

	/** Writes a value as JSON, keeping characters outside ASCII as they are. */
	static String text(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v, false);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v, boolean ascii) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Map) {
			sb.append('{');
			Iterator<?> it = ((Map<?, ?>) v).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) it.next();
				write(sb, String.valueOf(e.getKey()), ascii);
				sb.append(':');
				write(sb, e.getValue(), ascii);
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			List<?> l = (List<?>) v;
			for (int k = 0; k < l.size(); k++) {
				if (k > 0) {
					sb.append(',');
				}
				write(sb, l.get(k), ascii);
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			String t = v.toString();
			sb.append('"');
			for (int k = 0; k < t.length(); k++) {
				char c = t.charAt(k);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20 || ascii && c > 0x7e) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	/** A map from alternating keys and values, in that order. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k + 1 < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}
}
