// Stand-in for the site www.cloud-saves.example, reached through the JVM's proxy setting
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>): stores multipart uploads to
// /homelight/saves/_blub.asp under their filename in a folder, serves GET /homelight/saves/<file>
// from it, and logs POST /homelight/status.asp.
// Run: java stubs/Cloud.java [port 8081] [folder target/cloud]
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Cloud {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		File ordner = new File(args.length > 1 ? args[1] : "target/cloud");
		ordner.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> {
			String pfad = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			byte[] antwort = new byte[0];
			int code = 200;
			String grenze = "--" + String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).replaceAll(".*boundary=", "");
			if (pfad.equals("/homelight/saves/_blub.asp") && !body.startsWith(grenze + "\r\nContent-Disposition: form-data;")) {
				// the part's header must follow its boundary line
				code = 400;
				System.out.println("no file field in the upload");
			} else if (pfad.equals("/homelight/saves/_blub.asp") && ex.getRequestMethod().equals("POST")) {
				// the part's header names the file; its content ends before the closing boundary
				int f = body.indexOf("filename=\"") + 10;
				String datei = new File(body.substring(f, body.indexOf('"', f))).getName();
				String inhalt = body.substring(body.indexOf("\r\n\r\n") + 4, body.lastIndexOf("\r\n" + grenze + "--"));
				Files.write(new File(ordner, datei).toPath(), inhalt.getBytes(StandardCharsets.ISO_8859_1));
				System.out.println("stored " + datei + " (" + inhalt.length() + " bytes)");
			} else if (pfad.equals("/homelight/status.asp")) {
				System.out.println("status " + ex.getRequestURI().getQuery() + ": " + body);
			} else if (pfad.startsWith("/homelight/saves/") && new File(ordner, new File(pfad).getName()).isFile()) {
				antwort = Files.readAllBytes(new File(ordner, new File(pfad).getName()).toPath());
				System.out.println("served " + new File(pfad).getName());
			} else {
				code = 404;
				System.out.println("not found: " + ex.getRequestMethod() + " " + ex.getRequestURI());
			}
			ex.sendResponseHeaders(code, antwort.length == 0 ? -1 : antwort.length);
			ex.getResponseBody().write(antwort);
			ex.close();
		});
		server.start();
		System.out.println("site www.cloud-saves.example on 127.0.0.1:" + port + ", files in " + ordner);
	}
}
