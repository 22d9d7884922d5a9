/*
 * Stand-in for the transcription server, which can't be had here. A small working replacement
 * written from the app's callers: it serves login (authenticateUser.do), password change
 * (androidChangePassword.do), details edit (androidEditDetails.do) and the chunked audio upload
 * (api/audioReceiver.do), on 127.0.0.1 only.
 *
 * Start: java stubs/TranscriptionServer.java PORT USERS_FILE [UPLOAD_DIR]
 * USERS_FILE holds one user a line: username,password,active,firstName,lastName,email ('#' lines
 * are comments); changes are written back to it. UPLOAD_DIR defaults to <java.io.tmpdir>/uploads;
 * chunks are kept in UPLOAD_DIR/<Filehash>.parts/<ChunkNumber> until all have come, then joined
 * into UPLOAD_DIR/<Filehash><Fileformat>.
 */
package com.belrerel.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class TranscriptionServer {

	private static final String UPLOAD_SUCCESS = "<Success>success</Success>";
	private static final String UPLOAD_FAILED = "<Success>failed</Success>";

	private final int port;
	private final File usersFile;
	private final File uploadDir;
	private final List<String> comments = new ArrayList<String>();
	// username -> {username, password, active, firstName, lastName, email}
	private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	private HttpServer server;

	public TranscriptionServer(int port, File usersFile, File uploadDir) throws IOException {
		this.port = port;
		this.usersFile = usersFile;
		this.uploadDir = uploadDir;
		for (String line : Files.readAllLines(usersFile.toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#")) {
				comments.add(line);
			} else if (!line.trim().isEmpty()) {
				String[] user = Arrays.copyOf(line.split(",", -1), 6);
				for (int i = 0; i < user.length; i++) {
					user[i] = user[i] == null ? "" : user[i].trim();
				}
				users.put(user[0], user);
			}
		}
	}

	public void start() {
		uploadDir.mkdirs();
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", this::handle);
		server.setExecutor(null);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			Headers h = exchange.getRequestHeaders();
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/authenticateUser.do")) {
				reply(exchange, 200, authenticate(header(h, "username"), header(h, "password")));
			} else if (path.equals("/androidChangePassword.do")) {
				reply(exchange, 200, changePassword(h));
			} else if (path.equals("/androidEditDetails.do")) {
				reply(exchange, 200, editDetails(h));
			} else if (path.equals("/api/audioReceiver.do")) {
				reply(exchange, 200, receiveChunk(exchange));
			} else {
				reply(exchange, 404, "Not found");
			}
		} finally {
			exchange.close();
		}
	}

	private String authenticate(String username, String password) {
		String[] user = users.get(username);
		if (user == null) {
			return "AUTH_FAIL_USERNAME";
		} else if (!user[1].equals(password)) {
			return "AUTH_FAIL_PASSWORD";
		} else if (!user[2].equals("true")) {
			return "AUTH_FAIL_INACTIVE";
		}
		return "AUTH_SUCCESS";
	}

	private String changePassword(Headers h) throws IOException {
		String[] user = users.get(header(h, "username"));
		String newPassword = header(h, "newPassword");
		if (user == null || !user[1].equals(header(h, "password")) || newPassword.isEmpty()
				|| !newPassword.equals(header(h, "verifyPassword"))) {
			return "failed";
		}
		user[1] = newPassword;
		saveUsers();
		return "success";
	}

	private String editDetails(Headers h) throws IOException {
		String[] user = users.get(header(h, "username"));
		if (user == null || !user[1].equals(header(h, "password"))) {
			return "failed";
		}
		user[3] = header(h, "firstName");
		user[4] = header(h, "lastName");
		user[5] = header(h, "email");
		saveUsers();
		return "success";
	}

	private void saveUsers() throws IOException {
		List<String> lines = new ArrayList<String>(comments);
		for (String[] user : users.values()) {
			lines.add(String.join(",", user));
		}
		Files.write(usersFile.toPath(), lines, StandardCharsets.UTF_8);
	}

	private String receiveChunk(HttpExchange exchange) throws IOException {
		Headers h = exchange.getRequestHeaders();
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (!authenticate(header(h, "Username"), header(h, "Password")).equals("AUTH_SUCCESS")) {
			return UPLOAD_FAILED;
		}
		byte[] chunk = chunkPart(body, header(h, "Content-Type"));
		String crcHeader = header(h, "Crc32");
		int number;
		int total;
		long expectedCrc;
		try {
			number = Integer.parseInt(header(h, "ChunkNumber"));
			total = Integer.parseInt(header(h, "ChunkTotal"));
			expectedCrc = Long.parseLong(crcHeader.substring(crcHeader.startsWith("0x") ? 2 : 0), 16);
		} catch (NumberFormatException e) {
			return UPLOAD_FAILED;
		}
		if (chunk == null || number < 1 || number > total) {
			return UPLOAD_FAILED;
		}
		CRC32 crc = new CRC32();
		crc.update(chunk);
		if (crc.getValue() != expectedCrc) {
			return UPLOAD_FAILED;
		}
		String hash = safeName(header(h, "Filehash"));
		String joinedName = safeName(header(h, "Filehash") + header(h, "Fileformat"));
		if (joinedName.matches("\\.*")) {
			return UPLOAD_FAILED;
		}
		File joined = new File(uploadDir, joinedName);
		if (joined.exists()) {
			return "complete";
		}
		File partsDir = new File(uploadDir, hash + ".parts");
		partsDir.mkdirs();
		Files.write(new File(partsDir, Integer.toString(number)).toPath(), chunk);
		for (int i = 1; i <= total; i++) {
			if (!new File(partsDir, Integer.toString(i)).exists()) {
				return UPLOAD_SUCCESS;
			}
		}
		try (OutputStream out = Files.newOutputStream(joined.toPath(), StandardOpenOption.CREATE_NEW)) {
			for (int i = 1; i <= total; i++) {
				Files.copy(new File(partsDir, Integer.toString(i)).toPath(), out);
			}
		}
		for (File part : partsDir.listFiles()) {
			part.delete();
		}
		partsDir.delete();
		return UPLOAD_SUCCESS;
	}

	/** Returns the bytes of the multipart part named chunkPart, or null when there is none. */
	private static byte[] chunkPart(byte[] body, String contentType) {
		int at = contentType.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String boundary = contentType.substring(at + 9).split(";")[0].trim();
		if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length;
			int dataStart = indexOf(body, headerEnd, headersStart);
			if (dataStart < 0) {
				return null;
			}
			String partHeaders = new String(body, headersStart, dataStart - headersStart, StandardCharsets.ISO_8859_1);
			dataStart += headerEnd.length;
			int dataEnd = indexOf(body, nextDelimiter, dataStart);
			if (dataEnd < 0) {
				return null;
			}
			if (partHeaders.contains("name=\"chunkPart\"")) {
				return Arrays.copyOfRange(body, dataStart, dataEnd);
			}
			start = dataEnd + 2;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	private static String safeName(String name) {
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	private static String header(Headers h, String name) {
		String value = h.getFirst(name);
		return value == null ? "" : value;
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("Usage: java stubs/TranscriptionServer.java PORT USERS_FILE [UPLOAD_DIR]");
			System.exit(2);
		}
		File uploadDir = args.length > 2 ? new File(args[2])
				: new File(System.getProperty("java.io.tmpdir"), "uploads");
		TranscriptionServer server = new TranscriptionServer(Integer.parseInt(args[0]), new File(args[1]), uploadDir);
		server.start();
		System.out.println("Transcription server stand-in listening on http://127.0.0.1:" + args[0]
				+ "/ (uploads in " + uploadDir.getAbsolutePath() + ")");
	}
}
