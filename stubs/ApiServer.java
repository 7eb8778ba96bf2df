/*
 * STAND-IN for the app's HTTPS API server (Settings.DEFAULT_SERVER_ADDR), which can't be had here.
 * A small working replacement: it keeps accounts, profiles, schedules and help requests in memory
 * and answers each /api/*.php call in the format that the app parses. The key field is not
 * checked. Run it alone with `java stubs/ApiServer.java <port> <keystore>`; it listens on
 * 127.0.0.1 with the key in the PKCS12 keystore (password "changeit"), which it makes with the
 * JDK's keytool, self-signed for 127.0.0.1, when the file is missing. The client trusts that
 * keystore through javax.net.ssl.trustStore.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
	static final String[] DAYS = { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" };

	static class Account {
		String id, type, name, email, phone, password, date, address = "", mode = "OFF";
		/** Per day: YES or NO, start, stop. */
		String[][] schedule = new String[DAYS.length][];

		Account() {
			for (int i = 0; i < DAYS.length; i++) {
				schedule[i] = new String[] { "NO", "", "" };
			}
		}
	}

	final Map<String, Account> byId = new HashMap<>();
	final Map<String, Account> byEmail = new HashMap<>();
	final List<String> helpRequests = new ArrayList<>();
	int lastId = 1000;

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		File keys = new File(args[1]);
		char[] password = "changeit".toCharArray();
		if (!keys.exists()) {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process make = new ProcessBuilder(keytool, "-genkeypair", "-keystore", keys.getPath(), "-storetype", "PKCS12",
					"-storepass", "changeit", "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1").inheritIO().start();
			if (make.waitFor() != 0) {
				throw new IOException("keytool could not make " + keys);
			}
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			store.load(in, password);
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(store, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(managers.getKeyManagers(), null, null);
		ApiServer api = new ApiServer();
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/api/", api::handle);
		server.start();
		System.out.println("API server replacement on https://127.0.0.1:" + port);
	}

	void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
		String path = exchange.getRequestURI().getPath();
		String answer;
		synchronized (this) {
			answer = answer(path.substring("/api/".length()), form);
		}
		byte[] body = (answer == null ? "Not found" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The form fields; the app's client encodes them in ISO-8859-1. */
	static Map<String, String> parse(String body) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.ISO_8859_1),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
			}
		}
		return form;
	}

	static String field(Map<String, String> form, String name) {
		return form.getOrDefault(name, "").trim();
	}

	String answer(String call, Map<String, String> form) {
		switch (call) {
		case "user-register.php":
			return register("USER", form);
		case "cpr-register.php":
			return register("CPR", form);
		case "login.php": {
			Account account = byEmail.get(field(form, "username").toLowerCase());
			if (account == null || !account.password.equals(field(form, "passwd"))
					|| !account.type.equalsIgnoreCase(field(form, "loginType"))) {
				return "Invalid e-mail, password or account type.";
			}
			return "SUCCESS@" + account.id + "@" + account.password;
		}
		case "get-user-profile.php":
		case "update-user-profile.php":
		case "cpr-schedule.php":
		case "get-cpr-schedule.php":
		case "user-request.php":
			break;
		default:
			return null;
		}
		Account account = byId.get(field(form, "username"));
		if (account == null || !account.password.equals(field(form, "passwd"))) {
			return "Invalid user name or password.";
		}
		switch (call) {
		case "get-user-profile.php":
			return String.join("@@", account.name, account.date, account.address, account.phone, account.email);
		case "update-user-profile.php": {
			String email = field(form, "email").toLowerCase();
			Account owner = byEmail.get(email);
			if (email.isEmpty() || (owner != null && owner != account)) {
				return "This e-mail is already registered.";
			}
			byEmail.remove(account.email);
			account.email = email;
			byEmail.put(email, account);
			account.name = field(form, "name");
			account.phone = field(form, "phone");
			if (!field(form, "profilepasswd").isEmpty()) {
				account.password = field(form, "profilepasswd");
			}
			return "Profile updated successfully.";
		}
		case "cpr-schedule.php":
			for (int i = 0; i < DAYS.length; i++) {
				String day = Character.toUpperCase(DAYS[i].charAt(0)) + DAYS[i].substring(1);
				account.schedule[i] = new String[] { field(form, "is" + day).equalsIgnoreCase("yes") ? "YES" : "NO",
						field(form, DAYS[i] + "Start"), field(form, DAYS[i] + "Stop") };
			}
			account.mode = field(form, "mode").equalsIgnoreCase("ON") ? "ON" : "OFF";
			return "Schedule updated successfull.";
		case "get-cpr-schedule.php": {
			List<String> fields = new ArrayList<>();
			for (String[] day : account.schedule) {
				fields.addAll(List.of(day));
			}
			return String.join("@", fields);
		}
		default: {
			helpRequests.add(account.id);
			long helpers = byId.values().stream().filter(a -> a.type.equals("CPR") && a.mode.equals("ON")).count();
			return "SUCCESS=Your request for help has been sent to " + helpers + " CPR responder"
					+ (helpers == 1 ? "" : "s") + " in helper mode.";
		}
		}
	}

	String register(String type, Map<String, String> form) {
		String email = field(form, "email").toLowerCase();
		if (email.isEmpty() || field(form, "passwd").isEmpty()) {
			return "Please give an e-mail and a password.";
		}
		if (byEmail.containsKey(email)) {
			return "This e-mail is already registered.";
		}
		Account account = new Account();
		account.id = String.valueOf(++lastId);
		account.type = type;
		account.email = email;
		account.name = field(form, "name");
		account.phone = field(form, "phone");
		account.password = field(form, "passwd");
		account.date = field(form, "date");
		byId.put(account.id, account);
		byEmail.put(email, account);
		return "SUCCESS@" + account.id + "@" + account.password;
	}
}
