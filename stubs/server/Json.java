/*
 * Stand-in server helper: a tiny JSON reader and writer for the seed file and the replies.
 * Objects are LinkedHashMaps, arrays Lists, numbers Long or Double, plus String, Boolean and null.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	public static Object parse(String text) {
		Json j = new Json(text);
		Object o = j.value();
		j.ws();
		if (j.i != text.length())
			throw new IllegalArgumentException("JSON: trailing text at " + j.i);
		return o;
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private Object value() {
		ws();
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			i++;
			ws();
			if (s.charAt(i) == '}') {
				i++;
				return m;
			}
			do {
				ws();
				String k = string();
				ws();
				expect(':');
				m.put(k, value());
				ws();
			} while (s.charAt(i++) == ',');
			if (s.charAt(i - 1) != '}')
				throw new IllegalArgumentException("JSON: } expected at " + i);
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			i++;
			ws();
			if (s.charAt(i) == ']') {
				i++;
				return l;
			}
			do {
				l.add(value());
				ws();
			} while (s.charAt(i++) == ',');
			if (s.charAt(i - 1) != ']')
				throw new IllegalArgumentException("JSON: ] expected at " + i);
			return l;
		}
		if (c == '"')
			return string();
		for (String w : new String[] { "true", "false", "null" })
			if (s.startsWith(w, i)) {
				i += w.length();
				return w.equals("null") ? null : Boolean.valueOf(w);
			}
		int st = i;
		// The scan takes any run of the characters +, -, digits, '.', 'e' and 'E', so a leading
		// plus sign or leading zeros (for example "+5" or "007") are read as numbers here, while
		// standard JSON (RFC 8259) does not allow either form.
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String n = s.substring(st, i);
		if (n.isEmpty())
			throw new IllegalArgumentException("JSON: value expected at " + st);
		return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
	}

	private void expect(char c) {
		if (s.charAt(i++) != c)
			throw new IllegalArgumentException("JSON: " + c + " expected at " + (i - 1));
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		char c;
		while ((c = s.charAt(i++)) != '"') {
			if (c == '\\') {
				c = s.charAt(i++);
				switch (c) {
				case 'n': c = '\n'; break;
				case 't': c = '\t'; break;
				case 'r': c = '\r'; break;
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'u': c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
				// Any character after a backslash other than n, t, r, b, f and u is kept as
				// itself, so an escape such as "\q" gives "q" here, unlike standard JSON (RFC
				// 8259), which allows only the fixed set of escapes.
				default: break;
				}
			}
			b.append(c);
		}
		return b.toString();
	}

	public static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(o, b);
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(Object o, StringBuilder b) {
		if (o instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				b.append(sep);
				quote(e.getKey(), b);
				b.append(':');
				write(e.getValue(), b);
				sep = ",";
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			String sep = "";
			for (Object e : (List<Object>) o) {
				b.append(sep);
				write(e, b);
				sep = ",";
			}
			b.append(']');
		} else if (o instanceof String) {
			quote((String) o, b);
		} else {
			b.append(o);
		}
	}

	private static void quote(String s, StringBuilder b) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c == '\n')
				b.append("\\n");
			else if (c < ' ')
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		b.append('"');
	}

	/** Builds an object from key, value pairs: obj("a", 1, "b", "x"). */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2)
			m.put((String) kv[k], kv[k + 1]);
		return m;
	}
}
