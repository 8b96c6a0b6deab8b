package els.android.asent.konfiguracja;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-ins, on this machine, for the outside HTTP hosts of the configuration jobs (JDK HttpServer on loopback; the
 * test JVM's hosts file points the names the code writes at 127.0.0.1):
 * - the update server (updates.example, update-files.example, port 80): the files of a folder the test fills, by
 *   their path (ver.txt, the packages of a version, the SmartB2B logos);
 * - the SmartB2B service (b2b-service.example:10002): GET /SmartB2B/FilterItem?L=login&N=nip answers
 *   {"JSONDataResult":"host:port:id"} of the account the test registered for that login and NIP, "" for any other.
 */
public class SerwerHttp {

	private final HttpServer _serwer;

	private SerwerHttp(int port) throws IOException {
		_serwer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
	}

	/** Serves the files under folder by the request path. */
	public static SerwerHttp pliki(int port, final File folder) throws IOException {
		SerwerHttp s = new SerwerHttp(port);
		s._serwer.createContext("/", he -> {
			File f = new File(folder, he.getRequestURI().getPath());
			if (f.isFile() && f.getCanonicalPath().startsWith(folder.getCanonicalPath()))
				odpowiedz(he, 200, Files.readAllBytes(f.toPath()));
			else
				odpowiedz(he, 404, new byte[0]);
		});
		s._serwer.start();
		return s;
	}

	/** The SmartB2B service; konta: "login:nip" -> "host:port:id". */
	public static SerwerHttp smartB2B(int port, final Map<String, String> konta) throws IOException {
		SerwerHttp s = new SerwerHttp(port);
		s._serwer.createContext("/SmartB2B/FilterItem", he -> {
			Map<String, String> p = new HashMap<String, String>();
			for (String para : he.getRequestURI().getRawQuery().split("&"))
				p.put(para.substring(0, para.indexOf('=')), URLDecoder.decode(para.substring(para.indexOf('=') + 1), "UTF-8"));
			String konto = konta.get(p.get("L") + ":" + p.get("N"));
			odpowiedz(he, 200, ("{\"JSONDataResult\":\"" + (konto == null ? "" : konto) + "\"}").getBytes(StandardCharsets.UTF_8));
		});
		s._serwer.start();
		return s;
	}

	private static void odpowiedz(HttpExchange he, int kod, byte[] dane) throws IOException {
		he.sendResponseHeaders(kod, dane.length > 0 ? dane.length : -1);
		OutputStream os = he.getResponseBody();
		os.write(dane);
		os.close();
	}

	public void stop() {
		_serwer.stop(0);
	}
}
