/*
 * Stands in for the app's backend web service (every "?json=gender/<method>" call), which cannot
 * be had. A small HTTP server on 127.0.0.1: Backend keeps the state in memory, seeded from
 * seed.json beside this file; files/ holds the files it hands out.
 * Plain sockets rather than com.sun.net.httpserver, which refuses the app's "//?json=" requests
 * (GetUserInforTask) and raw UTF-8 in a query.
 */
package apiserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

	/** One request: query, form and multipart text fields in p, multipart files in files. */
	static class Req {
		String host;// "http://<Host header>/"
		Map<String, String> p = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		Map<String, String> fileNames = new HashMap<String, String>();

		String p(String k) {
			return p.get(k);
		}
	}

	private static ServerSocket server;
	private static ExecutorService pool;
	private static Backend backend;

	public static synchronized void start(int port) {
		if (server != null)
			return;
		try {
			if (backend == null)
				backend = new Backend(baseDir());
			final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			final ExecutorService p = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "apiserver");
				t.setDaemon(true);
				return t;
			});
			p.execute(() -> {
				while (!ss.isClosed()) {
					try {
						final Socket s = ss.accept();
						// a connection that slips in while stop() closes the socket is dropped
						if (ss.isClosed())
							s.close();
						else
							p.execute(() -> serve(s));
					} catch (IOException e) {
						// closed by stop()
					}
				}
			});
			server = ss;
			pool = p;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized void stop() {
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (pool != null)
			pool.shutdown();
		server = null;
	}

	/** Back to the seed: everything done since start (or the last reset) is forgotten. */
	public static synchronized void reset() {
		if (backend == null)
			backend = new Backend(baseDir());
		else
			backend.load();
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		start(port);
		System.out.println("API stand-in listening on http://127.0.0.1:" + port + "/");
		Thread.currentThread().join();
	}

	/** The folder holding seed.json and files/: -Dapiserver.dir, else stubs/apiserver under the working dir. */
	static File baseDir() {
		String d = System.getProperty("apiserver.dir");
		if (d != null)
			return new File(d);
		File f = new File("stubs/apiserver");
		return f.isDirectory() ? f : new File(".");
	}

	/** One HTTP/1.1 exchange per connection (answered with Connection: close). */
	static void serve(Socket sock) {
		try (Socket s = sock) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String rl = String.valueOf(line(in));// METHOD target HTTP/1.1 (a raw space in the target is kept)
			Map<String, String> h = new HashMap<String, String>();
			for (String l = line(in); l != null && !l.isEmpty(); l = line(in))
				if (l.indexOf(':') > 0)
					h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
				for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in))
					body.write(in.readNBytes(n));
				line(in);
			} else if (h.containsKey("content-length")) {
				body.write(in.readNBytes(Integer.parseInt(h.get("content-length"))));
			}
			String target = rl.indexOf(' ') < rl.lastIndexOf(' ') ? rl.substring(rl.indexOf(' ') + 1, rl.lastIndexOf(' ')) : "/";
			if (target.startsWith("http"))
				target = target.substring(target.indexOf("//") + 2).replaceFirst("^[^/?]*", "");
			int q = target.indexOf('?');
			String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
			Req r = new Req();
			r.host = "http://" + (h.get("host") != null ? h.get("host") : "127.0.0.1:" + s.getLocalPort()) + "/";
			query(q < 0 ? null : target.substring(q + 1), r.p);
			String ct = h.get("content-type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data"))
				multipart(body.toByteArray(), attr(ct, "boundary"), r);
			else if (body.size() > 0)
				query(body.toString(StandardCharsets.ISO_8859_1), r.p);
			try {
				if (path.startsWith("/files/") || path.equals("/share.jpg")) {
					file(out, path.equals("/share.jpg") ? "share.png" : path.substring(7));
					return;
				}
				String json = r.p("json"), answer;
				synchronized (backend) {
					answer = json != null ? backend.call(json.substring(json.lastIndexOf('/') + 1), r)
							: backend.sharePage(path.substring(path.lastIndexOf('/') + 1), r);
				}
				send(out, 200, answer.getBytes(StandardCharsets.UTF_8), (json != null ? "text/plain" : "text/html") + "; charset=UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				send(out, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
			}
		} catch (Exception e) {
			// the client went away
		}
	}

	/** A header line read as Latin-1 chars (raw UTF-8 in a query is read back in query()); null at the end. */
	static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			if (c != '\r')
				sb.append((char) c);
		return c < 0 && sb.length() == 0 ? null : sb.toString();
	}

	/** Served files: uploads under files/up/, the rest from files/; a missing picture is the placeholder. */
	static void file(OutputStream out, String name) throws IOException {
		File f = name.startsWith("up/") ? new File(backend.up, name.substring(3)) : new File(backend.dir, "files/" + name);
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (name.contains("..") || !f.isFile()) {
			if (ext.equals("amr") || ext.equals("apk")) {
				send(out, 404, new byte[0], "text/plain");
				return;
			}
			f = new File(backend.dir, "files/placeholder.gif");
			ext = "gif";
		}
		byte[] b = Files.readAllBytes(f.toPath());
		// pictures are labelled by their own first bytes (an upload or share.jpg may carry another name)
		String type = ext.equals("amr") ? "audio/amr" : ext.equals("apk") ? "application/vnd.android.package-archive"
				: b.length > 3 && b[0] == 'G' ? "image/gif" : b.length > 3 && b[1] == 'P' ? "image/png" : "image/jpeg";
		send(out, 200, b, type);
	}

	static void send(OutputStream out, int code, byte[] b, String type) throws IOException {
		String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : " Error")
				+ "\r\nContent-Type: " + type + "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(b);
		out.flush();
	}

	/** k=v&k=v, values URL-decoded as UTF-8; raw UTF-8 that arrived as Latin-1 chars is read back, bad escapes are kept as sent. */
	static void query(String raw, Map<String, String> into) {
		if (raw == null)
			return;
		boolean high = false, latin = true;
		for (int i = 0; i < raw.length(); i++) {
			high |= raw.charAt(i) > 0x7f;
			latin &= raw.charAt(i) <= 0xff;
		}
		if (high && latin)
			raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (kv.isEmpty())
				continue;
			String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (Exception e) {
				// kept raw
			}
			into.put(k, v);
		}
	}

	/** multipart/form-data as httpmime writes it: file parts carry a filename, text parts may name a charset. */
	static void multipart(byte[] b, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-'))
				break;
			start += 2;
			int next = indexOf(b, delim, start);
			int hEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || hEnd < 0 || hEnd > next)
				break;
			String headers = new String(b, start, hEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, hEnd + 4, next - 2);
			String name = attr(headers, "name"), file = attr(headers, "filename"), cs = attr(headers, "charset");
			if (file != null) {
				r.files.put(name, data);
				r.fileNames.put(name, file);
			} else {
				r.p.put(name, new String(data, cs != null ? Charset.forName(cs) : StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static String attr(String h, String k) {
		Matcher m = Pattern.compile("(?i)[; ]" + k + "=\"?([^\";\r\n]*)").matcher(h);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] b, byte[] s, int from) {
		outer: for (int i = from; i <= b.length - s.length; i++) {
			for (int j = 0; j < s.length; j++)
				if (b[i + j] != s[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
