/*
 * Stand-in for the company's synchronisation server: the WCF-style REST service that the app's
 * WCF.RestClient, Activity.SynchronizacjaProgressThread and SynchronizacjaPrezenterProgressThread
 * talk to (and the ID-check service of ASerwisPrzedstawicielBox). It is a stand-in, not that
 * service: a small HTTP server on loopback (JDK classes only) that speaks the protocol the client
 * expects, computes its answers from the plain data files of its data folder (stubs/serwer/dane)
 * and keeps what the app sends.
 *
 * Start:   java -cp target/classes serwer.SerwerSynchronizacji 8081 stubs/serwer/dane [folder zapisu]
 *          (folder zapisu defaults to target/serwer); the app's endpoint setting is then
 *          http://127.0.0.1:8081/ (DataBase.setKonfiguracjaEndpoint("127.0.0.1", 8081)).
 * In a test: SerwerSynchronizacji s = SerwerSynchronizacji.start(0, new File("stubs/serwer/dane"),
 *          new File("target/serwer")); ... s.getPort() ... s.getOdebrane() ... s.stop();
 *
 * Methods (at the root path). Every reply except FileDownloadByName is the JSON envelope
 * {"Error":"","ResultType":t,"Result":v} (+ "PartCount"/"PartIndex" for paged ones):
 *   GET  getDBTime                                  datetime "/Date(<ms>+0000)/"
 *   GET  getVERSION?idPH                            string: the app version of wersja.txt
 *   GET  AsyncDataState?Token&idPH&Rodzaj           string: the commands (tables) of that
 *        RodzajSynchronizacji code, "|"-separated, in the import order of polecenia.txt
 *   GET  AsyncDataGet?Token&idPH&Polecenie&LastToken&IndexRequest=0
 *        string, paged by 50 lines ("\n"-separated): the lines of <Polecenie>.txt, in the line
 *        format of the reset file (phzadanie|, phakcja|, PHDok|, PHPoz|, ... and
 *        inne||<Tabela>|<value of every column in table order>); "" (nothing) when that file has
 *        not changed since the time this command was served with LastToken
 *   GET  AsyncDataGetRaport?Token&idPH&Procedura&DataOd&DataDo&Parametr&IndexRequest=0
 *        string, paged: first line the column names, then the rows ("|"-separated), computed by
 *        the procedure named (PHRapTowarCeny, PHRapTowarHistoria, PHRapSprzedaz)
 *   POST postEksportDanychBin  <Invoke><Token/><idPH/><bin>hex(gzip(xml))</bin></Invoke>  bool
 *        true; the decoded XML (<Elements><Element IdObiektu TypObiektu>...) is kept
 *   GET  FileGetList?Token&idPH&LastToken&initSynch string: the names of the files of prezenter/
 *        newer than LastToken, "|"-separated
 *   GET  FileDownloadByName?Token&idPH&Name         the raw bytes of prezenter/<Name>
 *   GET  FileDownloadCommit?Token&idPH              bool true
 *   GET  phSprawdzID2?firma&idPH                    string: "" when a van of that id is in
 *        PHVan.txt, a refusal otherwise
 * An idPH that is no van of PHVan.txt gets Error "AUTHException: ..." (the client's AUTH path).
 *
 * Data folder: polecenia.txt ("Polecenie|codes" per line, import order), <Polecenie>.txt (lines
 * as sent; "#" lines are comments; {dzis}, {dzis+N}, {dzis-N} become yyyy-MM-dd of today +- N
 * days and {teraz} yyyy-MM-dd HH:mm:ss), wersja.txt, prezenter/ (presenter and photo files).
 * What the app sends also changes what is served: the task and action states of received
 * PHZadanie / PHAkcja elements, and an action whose document arrived counts as sent and holds
 * that document's id. The reports read the history lines (PHDok, PHPoz) and received documents.
 * Received XML is kept in memory (getOdebrane) and as odebrane-NNNN.xml in the record folder,
 * the tokens served in tokeny.txt there.
 */
package serwer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SerwerSynchronizacji {

	static final int WIERSZY_W_PACZCE = 50;

	private final File _dane;
	private final File _zapis;
	private HttpServer _serwer;

	/** Odebrany XML eksportu, po jednym na żądanie. */
	private final List<String> _odebrane = Collections.synchronizedList(new ArrayList<String>());
	/** "token|polecenie" -> chwila wydania danych polecenia z tym tokenem. */
	private final Map<String, Long> _tokeny = Collections.synchronizedMap(new HashMap<String, Long>());
	/** Atrybuty odebranych zadań (Zad) i akcji (Akc) po guid. */
	private final Map<String, Map<String, String>> _zadania = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
	private final Map<String, Map<String, String>> _akcje = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
	/** guid akcji -> id odebranego dokumentu. */
	private final Map<String, String> _dokumentyAkcji = Collections.synchronizedMap(new HashMap<String, String>());
	/** Pozycje odebranych dokumentów: data|numer|idOdbiorcy|idTowaru|ilosc|cenaNetto. */
	private final List<String[]> _sprzedaz = Collections.synchronizedList(new ArrayList<String[]>());

	private SerwerSynchronizacji(File dane, File zapis) {
		_dane = dane;
		_zapis = zapis;
	}

	public static SerwerSynchronizacji start(int port, File dane) throws IOException {
		return start(port, dane, new File("target/serwer"));
	}

	/** Starts on 127.0.0.1:port (0 = any free port, see getPort). */
	public static SerwerSynchronizacji start(int port, File dane, File zapis) throws IOException {
		SerwerSynchronizacji s = new SerwerSynchronizacji(dane, zapis);
		zapis.mkdirs();
		s.wczytajTokeny();
		s._serwer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s._serwer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange he) throws IOException {
				s.obsluz(he);
			}
		});
		s._serwer.start();
		return s;
	}

	public int getPort() {
		return _serwer.getAddress().getPort();
	}

	public void stop() {
		_serwer.stop(0);
	}

	/** The decoded XML of every export request received, in order. */
	public List<String> getOdebrane() {
		synchronized (_odebrane) {
			return new ArrayList<String>(_odebrane);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		File dane = new File(args.length > 1 ? args[1] : "stubs/serwer/dane");
		File zapis = new File(args.length > 2 ? args[2] : "target/serwer");
		SerwerSynchronizacji s = start(port, dane, zapis);
		System.out.println("SerwerSynchronizacji: http://127.0.0.1:" + s.getPort() + "/ dane " + dane + " zapis " + zapis);
	}

	// ---------------------------------------------------------------------------------------
	// Obsługa żądań
	// ---------------------------------------------------------------------------------------

	private void obsluz(HttpExchange he) throws IOException {
		try {
			String metoda = he.getRequestURI().getPath().replaceAll("^/+", "").toLowerCase();
			Map<String, String> p = parametry(he.getRequestURI().getRawQuery());
			log(he.getRequestMethod() + " " + he.getRequestURI());
			if (metoda.equals("getdbtime"))
				odpowiedz(he, koperta("", "datetime", "\"/Date(" + System.currentTimeMillis() + "+0000)/\"", 1, 0));
			else if (metoda.equals("phsprawdzid2"))
				odpowiedz(he, koperta("", "string", tekstJson(czyVan(p.get("idPH")) ? "" : "Nieznany przedstawiciel: " + p.get("idPH")), 1, 0));
			else if (metoda.equals("posteksportdanychbin"))
				eksport(he);
			else if (!czyVan(p.get("idPH")))
				odpowiedz(he, koperta("AUTHException: nieznany przedstawiciel " + p.get("idPH"), "string", "\"\"", 1, 0));
			else if (metoda.equals("getversion"))
				odpowiedz(he, koperta("", "string", tekstJson(tekstPliku("wersja.txt").trim()), 1, 0));
			else if (metoda.equals("asyncdatastate"))
				odpowiedz(he, koperta("", "string", tekstJson(polecenia(p.get("Rodzaj"))), 1, 0));
			else if (metoda.equals("asyncdataget"))
				odpowiedzPaczka(he, daneDoWydania(p), p);
			else if (metoda.equals("asyncdatagetraport"))
				odpowiedzPaczka(he, raport(p), p);
			else if (metoda.equals("filegetlist"))
				odpowiedz(he, koperta("", "string", tekstJson(listaPlikow(p)), 1, 0));
			else if (metoda.equals("filedownloadbyname"))
				plik(he, p.get("Name"));
			else if (metoda.equals("filedownloadcommit"))
				odpowiedz(he, koperta("", "bool", "true", 1, 0));
			else
				odpowiedz(he, 404, koperta("nieznana metoda " + metoda, "string", "\"\"", 1, 0).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			odpowiedz(he, koperta("Błąd serwera: " + e, "string", "\"\"", 1, 0));
		}
	}

	private void odpowiedz(HttpExchange he, String json) throws IOException {
		odpowiedz(he, 200, json.getBytes(StandardCharsets.UTF_8));
	}

	private void odpowiedz(HttpExchange he, int kod, byte[] dane) throws IOException {
		he.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		he.sendResponseHeaders(kod, dane.length > 0 ? dane.length : -1);
		OutputStream os = he.getResponseBody();
		os.write(dane);
		os.close();
	}

	/** Part IndexRequest of the lines, WIERSZY_W_PACZCE lines each. */
	private void odpowiedzPaczka(HttpExchange he, List<String> wiersze, Map<String, String> p) throws IOException {
		int paczek = Math.max(1, (wiersze.size() + WIERSZY_W_PACZCE - 1) / WIERSZY_W_PACZCE);
		int indeks = p.containsKey("IndexRequest") ? Integer.parseInt(p.get("IndexRequest")) : 0;
		List<String> paczka = wiersze.subList(Math.min(wiersze.size(), indeks * WIERSZY_W_PACZCE),
				Math.min(wiersze.size(), (indeks + 1) * WIERSZY_W_PACZCE));
		odpowiedz(he, koperta("", "string", tekstJson(String.join("\n", paczka)), paczek, indeks));
	}

	private String koperta(String blad, String typ, String wynikJson, int paczek, int indeks) {
		return "{\"Error\":" + tekstJson(blad) + ",\"ResultType\":\"" + typ + "\",\"Result\":" + wynikJson
				+ ",\"PartCount\":" + paczek + ",\"PartIndex\":" + indeks + "}";
	}

	/** JSON string; characters outside ASCII as \\uXXXX, so the client's charset does not matter. */
	static String tekstJson(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c == '\n')
				sb.append("\\n");
			else if (c == '\r')
				sb.append("\\r");
			else if (c < 0x20 || c > 0x7e)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	private Map<String, String> parametry(String zapytanie) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		if (zapytanie == null)
			return p;
		for (String para : zapytanie.split("&")) {
			int i = para.indexOf('=');
			if (i > 0)
				p.put(para.substring(0, i), URLDecoder.decode(para.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	// ---------------------------------------------------------------------------------------
	// Dane tabel
	// ---------------------------------------------------------------------------------------

	/** Commands of polecenia.txt that go with the given RodzajSynchronizacji code. */
	private String polecenia(String rodzaj) throws IOException {
		List<String> lista = new ArrayList<String>();
		for (String w : wierszePliku("polecenia.txt")) {
			String[] pola = w.split("\\|");
			if (pola.length > 1 && Arrays.asList(pola[1].split(",")).contains(rodzaj))
				lista.add(pola[0].trim());
		}
		return String.join("|", lista);
	}

	/** Lines of the command, or none when its file has not changed since it was served with LastToken. */
	private List<String> daneDoWydania(Map<String, String> p) throws IOException {
		String polecenie = p.get("Polecenie");
		File f = new File(_dane, polecenie + ".txt");
		if (!f.isFile() || polecenie.contains("/") || polecenie.contains(".."))
			return new ArrayList<String>();
		if ("0".equals(p.get("IndexRequest")))
			zapamietajToken(p.get("Token") + "|" + polecenie, System.currentTimeMillis());
		Long wydano = _tokeny.get(p.get("LastToken") + "|" + polecenie);
		if (wydano != null && f.lastModified() <= wydano)
			return new ArrayList<String>();
		return nalozZmiany(wierszePliku(polecenie + ".txt"));
	}

	/** The task and action lines with the states the app sent, and the tasks/actions the app made. */
	private List<String> nalozZmiany(List<String> wiersze) {
		List<String> wynik = new ArrayList<String>();
		List<String> zadania = new ArrayList<String>();
		List<String> akcje = new ArrayList<String>();
		boolean saZadania = false, saAkcje = false;
		for (String w : wiersze) {
			String[] p = w.split("\\|", -1);
			if (w.startsWith("phzadanie") && p.length > 24) {
				saZadania = true;
				zadania.add(p[2]);
				Map<String, String> z = _zadania.get(p[2]);
				if (z != null) {
					p[7] = "200";
					p[9] = wartosc(z, "stan", p[9]);
					p[10] = wartosc(z, "czasrozpoczecia", p[10]);
					p[11] = wartosc(z, "czaszakonczenia", p[11]);
					p[13] = wartosc(z, "powodzamkniecia", p[13]);
					w = String.join("|", p);
				}
			} else if (w.startsWith("phakcja") && p.length > 14) {
				saAkcje = true;
				akcje.add(p[2]);
				Map<String, String> a = _akcje.get(p[2]);
				if (a != null) {
					p[5] = wartosc(a, "stan", p[5]);
					p[6] = "200";
					p[9] = wartosc(a, "zamknieta", p[9]);
					p[10] = wartosc(a, "wyslana", p[10]);
					p[11] = wartosc(a, "czasrozpoczecia", p[11]);
					p[12] = wartosc(a, "czaszakonczenia", p[12]);
				}
				if (_dokumentyAkcji.containsKey(p[2])) {
					p[8] = _dokumentyAkcji.get(p[2]);
					p[10] = "1";
				}
				w = String.join("|", p);
			}
			wynik.add(w);
		}
		synchronized (_zadania) {
			for (Map<String, String> z : _zadania.values())
				if (saZadania && !zadania.contains(z.get("guid")))
					wynik.add("phzadanie||" + z.get("guid") + "|" + wartosc(z, "lp", "0") + "|" + wartosc(z, "idkontrahenta", "0") + "|"
							+ wartosc(z, "rodzaj", "0") + "|" + wartosc(z, "data", "") + "|200|" + wartosc(z, "utworzono", "") + "|"
							+ wartosc(z, "stan", "0") + "|" + wartosc(z, "czasrozpoczecia", "") + "|" + wartosc(z, "czaszakonczenia", "") + "|"
							+ wartosc(z, "wymagana", "0") + "|" + wartosc(z, "powodzamkniecia", "0") + "|"
							+ liczba(z, "wartoscnum0") + "|" + liczba(z, "wartoscnum1") + "|" + liczba(z, "wartoscnum2") + "|" + liczba(z, "wartoscnum3") + "|"
							+ liczba(z, "wartoscint0") + "|" + liczba(z, "wartoscint1") + "|" + liczba(z, "wartoscint2") + "|" + liczba(z, "wartoscint3") + "|"
							+ wartosc(z, "wartosctxt0", "") + "|" + wartosc(z, "wartosctxt1", "") + "|" + wartosc(z, "guidzadania", ""));
		}
		synchronized (_akcje) {
			for (Map<String, String> a : _akcje.values())
				if (saAkcje && !akcje.contains(a.get("guid")))
					wynik.add("phakcja||" + a.get("guid") + "|" + wartosc(a, "guidzadania", "") + "|" + wartosc(a, "rodzaj", "0") + "|"
							+ wartosc(a, "stan", "0") + "|200|" + wartosc(a, "utworzono", "") + "|"
							+ (_dokumentyAkcji.containsKey(a.get("guid")) ? _dokumentyAkcji.get(a.get("guid")) : "0") + "|"
							+ wartosc(a, "zamknieta", "0") + "|" + (_dokumentyAkcji.containsKey(a.get("guid")) ? "1" : wartosc(a, "wyslana", "0")) + "|"
							+ wartosc(a, "czasrozpoczecia", "") + "|" + wartosc(a, "czaszakonczenia", "") + "|0|0");
		}
		return wynik;
	}

	private static String wartosc(Map<String, String> m, String klucz, String domyslna) {
		String w = m.get(klucz);
		return w == null || w.equals("null") ? domyslna : w.replace("|", " ");
	}

	/** Number attribute as the import parsers read it: "." as separator, 0 when absent. */
	private static String liczba(Map<String, String> m, String klucz) {
		return wartosc(m, klucz, "0").replace(",", ".");
	}

	/** Lines of a data file: no comments or blank lines, placeholders of dates replaced. */
	private List<String> wierszePliku(String nazwa) throws IOException {
		List<String> wynik = new ArrayList<String>();
		File f = new File(_dane, nazwa);
		if (!f.isFile())
			return wynik;
		Pattern wzor = Pattern.compile("\\{dzis([+-]\\d+)?\\}");
		String teraz = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (String w : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (w.trim().equals("") || w.startsWith("#"))
				continue;
			Matcher m = wzor.matcher(w);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				Calendar c = Calendar.getInstance();
				if (m.group(1) != null)
					c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1).replace("+", "")));
				m.appendReplacement(sb, new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
			}
			m.appendTail(sb);
			wynik.add(sb.toString().replace("{teraz}", teraz));
		}
		return wynik;
	}

	private String tekstPliku(String nazwa) throws IOException {
		File f = new File(_dane, nazwa);
		return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** Whether idPH is the ID (field 3) of a line of PHVan.txt. */
	private boolean czyVan(String idPH) throws IOException {
		for (String w : wierszePliku("PHVan.txt")) {
			String[] p = w.split("\\|", -1);
			if (p.length > 3 && p[3].equals(idPH))
				return true;
		}
		return false;
	}

	private void zapamietajToken(String klucz, long czas) throws IOException {
		_tokeny.put(klucz, czas);
		try (FileOutputStream fos = new FileOutputStream(new File(_zapis, "tokeny.txt"), true)) {
			fos.write((klucz + "|" + czas + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	private void wczytajTokeny() throws IOException {
		File f = new File(_zapis, "tokeny.txt");
		if (f.isFile())
			for (String w : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				int i = w.lastIndexOf('|');
				if (i > 0)
					_tokeny.put(w.substring(0, i), Long.parseLong(w.substring(i + 1)));
			}
	}

	// ---------------------------------------------------------------------------------------
	// Eksport z aplikacji
	// ---------------------------------------------------------------------------------------

	private void eksport(HttpExchange he) throws Exception {
		String body = new String(czytaj(he.getRequestBody()), StandardCharsets.UTF_8);
		String idPH = pomiedzy(body, "<idPH>", "</idPH>");
		if (!czyVan(idPH)) {
			odpowiedz(he, koperta("AUTHException: nieznany przedstawiciel " + idPH, "bool", "false", 1, 0));
			return;
		}
		String hex = pomiedzy(body, "<bin>", "</bin>");
		byte[] gz = new byte[hex.length() / 2];
		for (int i = 0; i < gz.length; i++)
			gz[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		String xml = new String(czytaj(new GZIPInputStream(new ByteArrayInputStream(gz))), StandardCharsets.UTF_8);
		int numer;
		synchronized (_odebrane) {
			_odebrane.add(xml);
			numer = _odebrane.size();
		}
		try (FileOutputStream fos = new FileOutputStream(new File(_zapis, String.format("odebrane-%04d.xml", numer)))) {
			fos.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		log("odebrano " + xml.length() + " znaków, token " + pomiedzy(body, "<Token>", "</Token>"));
		zastosuj(xml);
		odpowiedz(he, koperta("", "bool", "true", 1, 0));
	}

	/** What the received elements change on the server: task/action states, documents of actions, sales. */
	private void zastosuj(String xml) {
		Document d;
		try {
			d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			log("XML eksportu nieczytelny: " + e.getMessage());
			return;
		}
		NodeList zad = d.getElementsByTagName("Zad");
		for (int i = 0; i < zad.getLength(); i++) {
			Map<String, String> a = atrybuty((Element) zad.item(i));
			_zadania.put(a.get("guid"), a);
		}
		NodeList akc = d.getElementsByTagName("Akc");
		for (int i = 0; i < akc.getLength(); i++) {
			Map<String, String> a = atrybuty((Element) akc.item(i));
			_akcje.put(a.get("guid"), a);
		}
		NodeList dok = d.getElementsByTagName("VPHDok");
		for (int i = 0; i < dok.getLength(); i++) {
			Element e = (Element) dok.item(i);
			_dokumentyAkcji.put(tekst(e, "guidakcji"), tekst(e, "id"));
			NodeList poz = e.getElementsByTagName("VPHPoz");
			for (int j = 0; j < poz.getLength(); j++) {
				Element pe = (Element) poz.item(j);
				if (tekst(pe, "Stan").equals("0"))
					_sprzedaz.add(new String[] { tekst(e, "data").replace('T', ' '), tekst(e, "numer"), tekst(e, "idOdbiorcy"),
							tekst(pe, "IDTowaru"), tekst(pe, "Ilosc").replace(",", "."), tekst(pe, "CenaNetto").replace(",", ".") });
			}
		}
	}

	private static Map<String, String> atrybuty(Element e) {
		Map<String, String> m = new HashMap<String, String>();
		NamedNodeMap at = e.getAttributes();
		for (int i = 0; i < at.getLength(); i++)
			m.put(at.item(i).getNodeName().toLowerCase(), at.item(i).getNodeValue());
		return m;
	}

	/** Text of the first direct child element of that name, "" when there is none. */
	private static String tekst(Element e, String nazwa) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(nazwa))
				return n.getTextContent().trim();
		return "";
	}

	private static String pomiedzy(String s, String od, String doo) {
		int i = s.indexOf(od);
		int j = s.indexOf(doo, i + 1);
		return i < 0 || j < 0 ? "" : s.substring(i + od.length(), j).trim();
	}

	private static byte[] czytaj(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = is.read(buf)) > 0; )
			bos.write(buf, 0, n);
		is.close();
		return bos.toByteArray();
	}

	// ---------------------------------------------------------------------------------------
	// Raporty
	// ---------------------------------------------------------------------------------------

	/** Rows of the report: header, then values; computed from the data files and received documents. */
	private List<String> raport(Map<String, String> p) throws IOException {
		String procedura = p.get("Procedura");
		String parametr = p.containsKey("Parametr") ? p.get("Parametr") : "";
		List<String> wynik = new ArrayList<String>();
		Map<String, String> kontrahenci = new HashMap<String, String>();
		for (String w : wierszePliku("PHKontrahent.txt")) {
			String[] k = w.split("\\|", -1);
			kontrahenci.put(k[3], k[4]);
		}
		if ("PHRapTowarCeny".equals(procedura)) {
			wynik.add("grupa|netto|brutto");
			for (String w : wierszePliku("PHCena.txt")) {
				String[] c = w.split("\\|", -1);
				if (c[4].equals(parametr))
					wynik.add("Grupa " + c[7] + "|" + c[5] + "|" + c[6]);
			}
		} else if ("PHRapTowarHistoria".equals(procedura)) {
			wynik.add("data|numer|kontrahent|ilosc|cena");
			for (String[] s : sprzedaz())
				if (s[3].equals(parametr))
					wynik.add(s[0].substring(0, Math.min(10, s[0].length())) + "|" + s[1] + "|" + wartosc(kontrahenci, s[2], s[2]) + "|" + s[4] + "|" + s[5]);
		} else if ("PHRapSprzedaz".equals(procedura)) {
			// id = the customer's id (drill-down); Parametr = a customer's id keeps only that customer
			wynik.add("kontrahent|pozycje|netto|id");
			String od = dzien(p.get("DataOd"));
			String doo = dzien(p.get("DataDo"));
			Map<String, double[]> suma = new LinkedHashMap<String, double[]>();
			for (String[] s : sprzedaz()) {
				String dzien = s[0].substring(0, Math.min(10, s[0].length()));
				if ((od.equals("") || dzien.compareTo(od) >= 0) && (doo.equals("") || dzien.compareTo(doo) <= 0)
						&& (parametr.equals("") || parametr.equals(s[2]))) {
					double[] v = suma.computeIfAbsent(s[2], k -> new double[2]);
					v[0] += 1;
					v[1] += Double.parseDouble(s[4]) * Double.parseDouble(s[5]);
				}
			}
			for (Map.Entry<String, double[]> e : suma.entrySet())
				wynik.add(wartosc(kontrahenci, e.getKey(), e.getKey()) + "|" + (int) e.getValue()[0] + "|"
						+ String.format(java.util.Locale.ROOT, "%.2f", e.getValue()[1]) + "|" + e.getKey());
		} else
			wynik.add("komunikat");
		return wynik;
	}

	/** yyyy-MM-dd of the ms parameter, "" for none or 0. */
	private static String dzien(String ms) {
		return ms == null || ms.equals("") || ms.equals("0") ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(ms)));
	}

	/** Sales lines: the history of the data files (closed PHDok + their PHPoz lines) and the received documents. */
	private List<String[]> sprzedaz() throws IOException {
		List<String[]> wynik = new ArrayList<String[]>();
		Map<String, String[]> dokumenty = new HashMap<String, String[]>();
		for (String w : wierszePliku("PHDok.txt")) {
			String[] d = w.split("\\|", -1);
			dokumenty.put(d[2], d);
		}
		for (String w : wierszePliku("PHPoz.txt")) {
			String[] q = w.split("\\|", -1);
			String[] d = dokumenty.get(q[5]);
			if (d != null && Integer.parseInt(d[7]) > 0)
				wynik.add(new String[] { d[9], d[4], d[5], q[6], q[7], q[11] });
		}
		synchronized (_sprzedaz) {
			wynik.addAll(_sprzedaz);
		}
		return wynik;
	}

	// ---------------------------------------------------------------------------------------
	// Pliki prezentera
	// ---------------------------------------------------------------------------------------

	private String listaPlikow(Map<String, String> p) throws IOException {
		Long wydano = _tokeny.get(p.get("LastToken") + "|PREZENTER");
		zapamietajToken(p.get("Token") + "|PREZENTER", System.currentTimeMillis());
		List<String> lista = new ArrayList<String>();
		File[] pliki = new File(_dane, "prezenter").listFiles();
		if (pliki != null)
			for (File f : pliki)
				if (f.isFile() && (wydano == null || f.lastModified() > wydano))
					lista.add(f.getName());
		Collections.sort(lista);
		return String.join("|", lista);
	}

	private void plik(HttpExchange he, String nazwa) throws IOException {
		File f = new File(new File(_dane, "prezenter"), nazwa);
		if (nazwa == null || nazwa.contains("/") || nazwa.contains("..") || !f.isFile()) {
			odpowiedz(he, 404, new byte[0]);
			return;
		}
		he.getResponseHeaders().set("Content-Type", "application/octet-stream");
		byte[] dane = Files.readAllBytes(f.toPath());
		he.sendResponseHeaders(200, dane.length);
		OutputStream os = he.getResponseBody();
		os.write(dane);
		os.close();
	}

	private static void log(String s) {
		System.out.println("[serwer] " + s);
	}
}
