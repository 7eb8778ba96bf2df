/*
 * Shared helpers for the tests. They start and stop the server as a child JVM that runs the
 * single-file source, post requests through the app's Utils.RunAPI, register accounts, make unique
 * e-mail addresses, and wait for AsyncTasks and the main looper to settle. The static Process is
 * the state that startServer and stopServer share; both methods are synchronized. Tests call
 * startServer in setUp and finishTasks after each action that starts background work.
 */
package com.qualavia;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;

import com.qualavia.utils.Settings;
import com.qualavia.utils.Utils;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the API server replacement (stubs/ApiServer.java) at the address that surefire gives in
 * bluestar.server, with the keystore that surefire makes the trust store, and waits for the app's
 * background work.
 */
public final class TestSupport {
	/**
	 * The counter keeps addresses unique even when two calls read the same nanoTime.
	 */
	private static final AtomicInteger COUNTER = new AtomicInteger();
	/**
	 * This stays null until startServer launches a process, and also when startServer found the
	 * port already answering.
	 */
	private static Process server;

	private TestSupport() {
	}

	public static synchronized void startServer() throws Exception {
		// The property has the form host:port, but only the port is used; the connection checks
		// always go to 127.0.0.1.
		String[] address = System.getProperty("bluestar.server").split(":");
		int port = Integer.parseInt(address[1]);
		if (answers(port)) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// This runs the java launcher of the current JDK in source-file mode, passing the port and
		// the trust store path. inheritIO sends the server's output to the test output.
		final Process started = new ProcessBuilder(java, "stubs/ApiServer.java", String.valueOf(port),
				System.getProperty("javax.net.ssl.trustStore")).inheritIO().start();
		// The hook ends the child when the test JVM exits, even if stopServer is never called.
		Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		server = started;
		// This polls every 100 ms and fails after 30 s without an answer.
		long end = System.currentTimeMillis() + 30000;
		while (!answers(port)) {
			if (System.currentTimeMillis() > end) {
				fail("the API server replacement did not start");
			}
			Thread.sleep(100);
		}
	}

	/** Stops the server that startServer started, so that the app's requests fail; the next startServer starts it again. */
	public static synchronized void stopServer() throws Exception {
		server.destroy();
		server.waitFor();
		server = null;
	}

	private static boolean answers(int port) {
		try (Socket socket = new Socket()) {
			// A plain TCP connect with a 200 ms timeout; any exception counts as not answering.
			socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** An e-mail address no test has used yet. */
	public static String newEmail() {
		return "user" + System.nanoTime() + "_" + COUNTER.incrementAndGet() + "@example.com";
	}

	/** Posts to the server as the app does, for a test's own set-up and checks. */
	public static String post(String url, String... fields) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The fields alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
		// at the last name.
		for (int i = 0; i < fields.length; i += 2) {
			pairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		return Utils.RunAPI(url, pairs);
	}

	/** Registers an account of the type ("cpr" or "user") and gives {user id, password}. */
	public static String[] register(String type, String email, String password) throws Exception {
		// The fixed name "Test", phone and date "1-2-2000" are the values that later profile
		// assertions expect.
		String answer = post(type.equals("cpr") ? Settings.URL_REGISTER_CPR : Settings.URL_REGISTER_USER,
				"name", "Test", "email", email, "phone", "5551234567", "passwd", password, "date", "1-2-2000");
		assertTrue(answer, answer.startsWith("SUCCESS@"));
		// "SUCCESS@42@pw" gives {"42", password}.
		return new String[] { answer.split("@")[1], password };
	}

	/** Runs the main looper until the condition holds, letting background tasks finish. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each round runs the work posted to the main thread, such as task results. It
			// rechecks every 20 ms and fails after 15 s.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until no AsyncTask runs and the main looper has handled their results. */
	public static void finishTasks() throws InterruptedException {
		// The cast holds because the default AsyncTask pool is a ThreadPoolExecutor.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		BooleanSupplier idle = () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle();
		// Twice, a while apart: a task that a worker has just taken from the queue is not active yet.
		await(idle);
		Thread.sleep(50);
		await(idle);
		// A last idle runs anything posted after the final check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app's threads of that name to end. */
	public static void join(String threadName) throws InterruptedException {
		// This takes a snapshot of live threads and waits up to 10 s for each match; when nothing
		// matches, it returns at once.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(threadName)) {
				thread.join(10000);
			}
		}
	}

	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert has been shown. String.valueOf turns the CharSequence message
		// into a String.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}
