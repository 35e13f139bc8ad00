/*
 * Stand-in for the library server, for the tests and the README's start. It serves
 * <base>link/?p=<path> from a data folder of plain files: "<path>.gz" is the file <path>.txt with
 * TotalLen="0" filled in, encoded in windows-1256 and gzip'd; "<folder>/date" is when the files
 * of that folder last changed; any other path is that file as it is.
 * Run: java stubs/LibraryServer.java <port> <data folder>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

public class LibraryServer {

	public static HttpServer Start(int Port, final File Dir) throws IOException {
		HttpServer Server = HttpServer.create(new InetSocketAddress("127.0.0.1", Port), 0);
		Server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange Exchange) throws IOException {
				String Path = Exchange.getRequestURI().getQuery().substring(2);
				File F = new File(Dir, Path);
				byte[] Body = null;
				if (Path.endsWith(".gz")) Body = Stream(new File(Dir, Path.replace(".gz", ".txt")));
				else if (Path.endsWith("/date")) Body = LastChange(F.getParentFile()).getBytes();
				else if (F.isFile()) Body = Files.readAllBytes(F.toPath());
				Exchange.sendResponseHeaders(Body == null ? 404 : 200, Body == null ? -1 : Body.length);
				if (Body != null) Exchange.getResponseBody().write(Body);
				Exchange.close();
			}
		});
		Server.start();
		return Server;
	}

	/** The page stream; TotalLen counts each line's length plus 2, as the app reads it. */
	static byte[] Stream(File F) throws IOException {
		String Text = new String(Files.readAllBytes(F.toPath()), "UTF-8");
		long TotalLen = 0, Len = -1;
		while (TotalLen != Len) {
			Len = TotalLen;
			TotalLen = 0;
			for (String Line : Text.replace("TotalLen=\"0\"", "TotalLen=\"" + Len + "\"").split("\n"))
				TotalLen += Line.length() + 2;
		}
		ByteArrayOutputStream Out = new ByteArrayOutputStream();
		GZIPOutputStream GZ = new GZIPOutputStream(Out);
		GZ.write(Text.replace("TotalLen=\"0\"", "TotalLen=\"" + TotalLen + "\"").getBytes("windows-1256"));
		GZ.close();
		return Out.toByteArray();
	}

	static String LastChange(File Folder) {
		long Newest = 0;
		for (File F : Folder.listFiles())
			Newest = Math.max(Newest, F.lastModified());
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Newest));
	}

	public static void main(String[] Args) throws IOException {
		HttpServer Server = Start(Integer.parseInt(Args[0]), new File(Args[1]));
		System.out.println("Library server at http://127.0.0.1:" + Server.getAddress().getPort() + "/android/");
	}
}
