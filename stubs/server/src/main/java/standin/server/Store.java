package standin.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's data: named tables of rows (key -> field map) held in memory and written whole to
 * store.json in the data dir after each change; uploaded files under files/. Holds the account
 * rules both parts share: lookup by any login name, sessions, verify codes. Callers lock on the
 * store while they read or change it.
 */
final class Store {

	/** Account types, as the app's VelremexConfig numbers them. */
	static final long NORMAL = 1, VISITOR = 2, AUTHORIZED = 3;

	private final File dir;
	private final StandInServer server;
	private final SecureRandom random = new SecureRandom();
	private Map<String, Object> root;

	@SuppressWarnings("unchecked")
	Store(File dir, StandInServer server) throws IOException {
		this.dir = dir;
		this.server = server;
		new File(dir, "files").mkdirs();
		File file = new File(dir, "store.json");
		root = file.exists() ? (Map<String, Object>) parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
				: new LinkedHashMap<String, Object>();
		if (!root.containsKey("next")) {
			root.put("next", 10000L);
			root.put("tables", new LinkedHashMap<String, Object>());
		}
	}

	/** The live rows of a table, created empty on first use. */
	@SuppressWarnings("unchecked")
	synchronized Map<String, Map<String, Object>> table(String name) {
		Map<String, Object> tables = (Map<String, Object>) root.get("tables");
		Object table = tables.get(name);
		if (table == null) {
			table = new LinkedHashMap<String, Object>();
			tables.put(name, table);
		}
		return (Map<String, Map<String, Object>>) table;
	}

	/** The row under key, created empty when missing. */
	synchronized Map<String, Object> row(String table, String key) {
		Map<String, Object> row = table(table).get(key);
		if (row == null) {
			row = new LinkedHashMap<String, Object>();
			table(table).put(key, row);
		}
		return row;
	}

	/** A new number from the store's one counter: account ids, file keys, row keys. */
	synchronized long next() {
		long id = (Long) root.get("next");
		root.put("next", id + 1);
		return id;
	}

	synchronized void save() {
		File file = new File(dir, "store.json");
		File tmp = new File(dir, "store.json.tmp");
		try {
			Files.write(tmp.toPath(), json(root).getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			server.log("cannot write " + file + ": " + e);
		}
	}

	// ---- accounts ----

	/** The account a login name stands for: its username, phone, e-mail or third-party openid. */
	synchronized Map<String, Object> account(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		Map<String, Map<String, Object>> users = table("users");
		if (users.containsKey(name)) {
			return users.get(name);
		}
		for (Map<String, Object> user : users.values()) {
			if (name.equals(user.get("phone")) || name.equals(user.get("email")) || name.equals(user.get("openid"))) {
				return user;
			}
		}
		return null;
	}

	/**
	 * A new account. Its username, which is also its XMPP node, is the given name or else its
	 * number, after a "V" for visitors (v1's screens tell visitors by that letter).
	 */
	synchronized Map<String, Object> newAccount(long type, String username, String password) {
		long id = next();
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("id", id);
		user.put("username", username != null ? username : (type == VISITOR ? "V" : "") + id);
		user.put("password", password);
		user.put("type", type);
		user.put("registrationtimestamp", System.currentTimeMillis());
		table("users").put((String) user.get("username"), user);
		return user;
	}

	/**
	 * The account of a user of another platform (v2's /user/authlogin, a special XMPP login), made
	 * on first use with the password v2's client logs such accounts in with.
	 */
	synchronized Map<String, Object> authorizedAccount(String platform, String openid, String nickname) {
		for (Map<String, Object> u : table("users").values()) {
			if (openid.equals(u.get("openid")) && platform.equals(u.get("platform"))) {
				return u;
			}
		}
		Map<String, Object> user = newAccount(AUTHORIZED, null, "123456");
		user.put("openid", openid);
		user.put("platform", platform);
		user.put("nickname", nickname);
		save();
		return user;
	}

	/** Whether the account's password is one its user chose (a registered account's, or one set later). */
	static boolean ownPassword(Map<String, Object> user) {
		return Long.valueOf(NORMAL).equals(user.get("type")) || Boolean.TRUE.equals(user.get("initPasswd"));
	}

	static boolean passwordMatches(Map<String, Object> user, String password) {
		return user != null && user.get("password") != null && user.get("password").equals(password);
	}

	/** Opens a session for the account: its token is v2's "_id" and v1's accesstoken. */
	synchronized String openSession(Map<String, Object> user) {
		String token = token();
		Map<String, Object> session = row("sessions", token);
		session.put("username", user.get("username"));
		session.put("created", System.currentTimeMillis());
		user.put("logintime", System.currentTimeMillis());
		save();
		return token;
	}

	/** The account of a session token, or null. */
	synchronized Map<String, Object> sessionUser(String token) {
		Map<String, Object> session = token == null ? null : table("sessions").get(token);
		return session == null ? null : table("users").get(session.get("username"));
	}

	// ---- verify codes ----

	/** "pas" (v2) and "rev" (v1) both ask for a password reset. */
	static String purpose(String type) {
		return "pas".equals(type) || "rev".equals(type) ? "pwd" : type;
	}

	/** Makes a verify code for a phone or e-mail; it is shown in the log in place of an SMS. */
	synchronized String newCode(String key, String type) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		row("codes", key).put(purpose(type), code);
		save();
		server.log("verify code for " + key + " (" + type + "): " + code);
		return code;
	}

	/** Whether code is the one sent to key for type (any type when null); a match is used up if take. */
	synchronized boolean checkCode(String key, String type, String code, boolean take) {
		Map<String, Object> codes = table("codes").get(key);
		if (codes == null || code == null) {
			return false;
		}
		for (Iterator<Map.Entry<String, Object>> it = codes.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			if ((type == null || entry.getKey().equals(purpose(type))) && code.equals(entry.getValue())) {
				if (take) {
					it.remove();
					save();
				}
				return true;
			}
		}
		return false;
	}

	/** The newest code waiting for key, of any type. */
	synchronized String lastCode(String key) {
		Map<String, Object> codes = table("codes").get(key);
		String code = null;
		if (codes != null) {
			for (Object value : codes.values()) {
				code = (String) value;
			}
		}
		return code;
	}

	// ---- files ----

	/** Keeps an uploaded file; its key is a number. */
	synchronized String saveFile(byte[] data, String name, Object owner, String kind) throws IOException {
		String key = String.valueOf(next());
		FileOutputStream out = new FileOutputStream(file(key));
		try {
			out.write(data);
		} finally {
			out.close();
		}
		Map<String, Object> row = row("files", key);
		row.put("name", name);
		row.put("owner", owner);
		row.put("kind", kind);
		row.put("size", (long) data.length);
		row.put("created", System.currentTimeMillis());
		save();
		return key;
	}

	/** The file kept under key, or null. */
	synchronized File storedFile(String key) {
		return key != null && table("files").containsKey(key) ? file(key) : null;
	}

	private File file(String key) {
		return new File(new File(dir, "files"), key);
	}

	private String token() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	// ---- JSON ----

	static String json(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null || value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				sb.append(sep);
				write(sb, String.valueOf(entry.getKey()));
				sb.append(':');
				write(sb, entry.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (value instanceof Collection) {
			sb.append('[');
			String sep = "";
			for (Object item : (Collection<?>) value) {
				sb.append(sep);
				write(sb, item);
				sep = ",";
			}
			sb.append(']');
		} else {
			String s = value.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	/** Reads JSON text: objects as LinkedHashMap, arrays as ArrayList, integers as Long. */
	static Object parse(String text) {
		int[] pos = { 0 };
		return value(text, pos);
	}

	private static Object value(String s, int[] pos) {
		skip(s, pos);
		char c = s.charAt(pos[0]);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			pos[0]++;
			skip(s, pos);
			if (s.charAt(pos[0]) == '}') {
				pos[0]++;
				return map;
			}
			while (true) {
				String key = (String) value(s, pos);
				skip(s, pos);
				pos[0]++; // ':'
				map.put(key, value(s, pos));
				skip(s, pos);
				if (s.charAt(pos[0]++) == '}') {
					return map;
				}
			}
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			pos[0]++;
			skip(s, pos);
			if (s.charAt(pos[0]) == ']') {
				pos[0]++;
				return list;
			}
			while (true) {
				list.add(value(s, pos));
				skip(s, pos);
				if (s.charAt(pos[0]++) == ']') {
					return list;
				}
			}
		}
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			for (pos[0]++; s.charAt(pos[0]) != '"'; pos[0]++) {
				char ch = s.charAt(pos[0]);
				if (ch == '\\') {
					ch = s.charAt(++pos[0]);
					if (ch == 'u') {
						ch = (char) Integer.parseInt(s.substring(pos[0] + 1, pos[0] + 5), 16);
						pos[0] += 4;
					} else if (ch == 'n') {
						ch = '\n';
					} else if (ch == 't') {
						ch = '\t';
					} else if (ch == 'r') {
						ch = '\r';
					} else if (ch == 'b') {
						ch = '\b';
					} else if (ch == 'f') {
						ch = '\f';
					}
				}
				sb.append(ch);
			}
			pos[0]++;
			return sb.toString();
		}
		int start = pos[0];
		while (pos[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos[0])) < 0) {
			pos[0]++;
		}
		String word = s.substring(start, pos[0]);
		if (word.equals("null")) {
			return null;
		}
		if (word.equals("true") || word.equals("false")) {
			return Boolean.valueOf(word);
		}
		return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
	}

	private static void skip(String s, int[] pos) {
		while (Character.isWhitespace(s.charAt(pos[0]))) {
			pos[0]++;
		}
	}
}
