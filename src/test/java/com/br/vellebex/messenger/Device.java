package com.br.vellebex.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.EditText;
import android.widget.TabHost;

import com.br.vellebex.messenger.ui.LoginActivity;
import com.br.vellebex.messenger.ui.SplashAberturaActivity;
import com.br.vellebex.messenger.util.JSONParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import dalvik.system.CloseGuard;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a phone that Robolectric does not play: the device folder the app's relative
 * paths resolve against (the working directory), permissions granted at install as for target 22,
 * the chat server stand-in, started activities and services run, a TabActivity's tabs and their
 * activities (the shadows that robolectric.properties names), and the network switched off.
 */
public final class Device {

	/**
	 * Relative paths that resolve against the working directory, which plays the device folder.
	 */
	public static final String CACHE = "data/data/com.br.vellebex.messenger/cache/";
	public static final String SDCARD = "mnt/sdcard/WChat/";
	/**
	 * Device id that boot hands to TelephonyManager.
	 */
	public static final String IMEI = "356938035643809";

	private static Process chatServer;
	private static HttpServer fixedServer;
	/**
	 * Synchronized because the ProxySelector adds entries from whichever thread makes the request.
	 */
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private Device() {
	}

	/** A freshly installed app: no saved files, every manifest permission, a new chat server. */
	public static void boot() throws Exception {
		// The saved user, the GCM registration and the notification counter are removed, so the
		// app starts as if just installed.
		for (String name : new String[] { "usuario", "gcm", "count_notificacao" }) {
			new File(CACHE, name).delete();
		}
		File sdcard = new File(SDCARD);
		File[] files = sdcard.listFiles();
		// listFiles gives null when the folder is absent. Only files directly inside are removed,
		// so the folder itself goes only if that empties it.
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		sdcard.delete();
		Application app = RuntimeEnvironment.getApplication();
		// Every requested permission is granted up front, as install-time grants work for target
		// 22.
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// AsyncTasks run inline on the calling thread until backgroundThreads replaces this
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// the app keeps its database open, as it would on a phone: no leak report for it
		CloseGuard.setEnabled(false);
		// The proxy route is set before the server starts, so the app's first request already goes
		// through it.
		watchRequests();
		startChatServer();
	}

	/** The http.proxyHost / http.proxyPort route to the chat server, noting each request: its URL, after "main " when made on the main thread. */
	private static void watchRequests() {
		// Kept to tell main thread requests from the others.
		final Thread main = Thread.currentThread();
		final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(System.getProperty("http.proxyHost"), port()));
		requests.clear();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only plain http goes to the chat server. Other schemes connect directly and are
				// not noted.
				if (!"http".equals(uri.getScheme())) {
					return Collections.singletonList(Proxy.NO_PROXY);
				}
				requests.add((Thread.currentThread() == main ? "main " : "") + uri);
				return Collections.singletonList(proxy);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException failure) {
			}
		});
	}

	/** The requests made since the last call, as watchRequests notes them. */
	public static List<String> requests() {
		// The copy and the clear happen under the list's own lock, so a request added between them
		// is not lost.
		synchronized (requests) {
			List<String> made = new ArrayList<String>(requests);
			requests.clear();
			return made;
		}
	}

	/** From now on each AsyncTask's background part runs on a thread of its own, as on a phone (the caller waits for it), and requests are noted afresh. */
	public static void backgroundThreads() {
		requests.clear();
		// A new thread per task, joined at once: the work leaves the main thread, yet the caller
		// still sees it finished.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable task) {
				Thread thread = new Thread(task);
				thread.start();
				try {
					thread.join();
				} catch (InterruptedException e) {
					// Rethrown unchecked because execute cannot throw checked exceptions.
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/** In place of the chat server, a server that answers every request with the given body. */
	public static void serverAnswering(final String body) throws Exception {
		// Stops the chat server first, since both servers use the proxy port.
		shutdown();
		fixedServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
		fixedServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] answer = body.getBytes(StandardCharsets.UTF_8);
				// The length is the UTF-8 byte count, which differs from the character count when
				// the body has accents.
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		fixedServer.start();
	}

	private static int port() {
		return Integer.parseInt(System.getProperty("http.proxyPort"));
	}

	private static void startChatServer() throws Exception {
		shutdown();
		int port = port();
		// Output is appended to chat-server.log, so the log spans every boot.
		chatServer = new ProcessBuilder("python3", System.getProperty("chat.server"), "--port", String.valueOf(port), System.getProperty("chat.seed"))
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("chat-server.log"))).start();
		// Polls the port every 100 ms, about 10 s in all, and gives up sooner if the process
		// exits.
		for (int tries = 0;; tries++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException notYet) {
				if (tries > 100 || !chatServer.isAlive()) {
					throw new IllegalStateException("chat server did not start", notYet);
				}
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Does nothing when no server runs. waitFor lets the process exit fully before the next server
	 * binds the port.
	 */
	public static void shutdown() throws InterruptedException {
		if (fixedServer != null) {
			fixedServer.stop(0);
			fixedServer = null;
		}
		if (chatServer != null) {
			chatServer.destroy();
			chatServer.waitFor();
			chatServer = null;
		}
	}

	public static void idle() {
		// Runs only tasks already due; delayed ones need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T start(Class<T> activity, Intent intent) {
		// setup() takes the activity through create, start, resume and visible.
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		idle();
		return started;
	}

	/** Starts the activity that the app asked for last, as Android would; null when none. */
	public static Activity follow() throws ClassNotFoundException {
		// Takes the next started activity off the queue. An intent without an explicit component
		// is consumed and ignored.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return null;
		}
		return start(activity(next.getComponent().getClassName()), next);
	}

	public static Class<? extends Activity> activity(String className) throws ClassNotFoundException {
		return Class.forName(className).asSubclass(Activity.class);
	}

	/** Runs each service that the app started, as Android would, to the end of its work. */
	public static void runStartedServices() throws ClassNotFoundException {
		idle();
		Intent intent;
		// Services started while one runs join the queue and run in turn.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Service service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
					.create().startCommand(0, 1).get();
			// Read by field name, so this works only for services with an mServiceLooper field, as
			// IntentService has. The main looper idles afterwards so that results posted back to
			// it are delivered.
			Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
			shadowOf(looper).idle();
			idle();
		}
	}

	/** Opens the app as its launcher does, up to the login screen that follows the splash. */
	public static LoginActivity openLogin() throws ClassNotFoundException {
		start(SplashAberturaActivity.class, null);
		// One second of looper time lets the splash's delayed start fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return (LoginActivity) follow();
	}

	/** Opens the app as its launcher does and logs the user in, leaving the saved user files behind. */
	public static void logIn(String email, String senha) throws ClassNotFoundException {
		enter(openLogin(), email, senha);
		// Cleared so the test's next follow or nextStarted sees only what the test itself
		// triggers.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Types the e-mail and password into the login screen and presses Entrar. */
	public static void enter(Activity login, String email, String senha) {
		((EditText) login.findViewById(R.id.edtLogin_email)).setText(email);
		((EditText) login.findViewById(R.id.edtLogin_senha)).setText(senha);
		login.findViewById(R.id.btnLogin_entrar).performClick();
		idle();
	}

	/** Calls the chat server as the app does; params are name, value, name, value... */
	public static JSONObject server(String endpoint, String method, String... params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// An odd count of params throws at the last name.
		for (int i = 0; i < params.length; i += 2) {
			pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		// The host is never resolved: the proxy route sends every http request to the chat server.
		return new JSONParser().makeHttpRequest("http://www.chat-server.example/adm-user/dbcon/" + endpoint + ".php", method, pairs);
	}

	/** Android's own TabHost, TabSpec and TabActivity, in place of Robolectric's shadows that build no tabs. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	/** Runs a tab's activity, which Robolectric's ActivityThread can't launch inside its TabActivity. */
	@Implements(LocalActivityManager.class)
	public static class TabActivityRunner {
		/**
		 * One activity per tab id: returning to a tab reuses its activity instead of building a
		 * new one.
		 */
		private final Map<String, Activity> started = new HashMap<String, Activity>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			if (!started.containsKey(id)) {
				started.put(id, Robolectric.buildActivity(activity(intent.getComponent().getClassName()), intent).setup().get());
			}
			return started.get(id).getWindow();
		}
	}

	/**
	 * Both Wi-Fi and mobile report disconnected to the app's connectivity checks. Requests are not
	 * blocked by this.
	 */
	public static void offline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}
}
