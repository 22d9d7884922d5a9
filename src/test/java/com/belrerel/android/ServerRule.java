/*
 * JUnit rule that gives each test a running TranscriptionServer. Before the test it creates a
 * temporary folder holding a copy of stubs/users.txt and an empty uploads folder, then starts the
 * server on the port taken from the host.url system property. After the test it stops the server
 * and deletes the folder.
 */
package com.belrerel.android;

import com.belrerel.stubs.TranscriptionServer;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the server stand-in on the address the app is pointed at (system property host.url),
 * with a copy of stubs/users.txt and an empty upload folder.
 */
public class ServerRule extends ExternalResource {

	public final TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Set in before(). Tests list this folder to compare what the server stored with the local
	 * recording file.
	 */
	public File uploadDir;
	private TranscriptionServer server;

	@Override
	protected void before() throws Throwable {
		folder.create();
		File users = folder.newFile("users.txt");
		// newFile has already created an empty users.txt, so the copy must replace it; without
		// REPLACE_EXISTING, Files.copy throws FileAlreadyExistsException.
		Files.copy(Paths.get("stubs/users.txt"), users.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		uploadDir = folder.newFolder("uploads");
		// Only the port of host.url is used. If the URL names no port, getPort returns -1.
		server = new TranscriptionServer(URI.create(System.getProperty("host.url")).getPort(), users, uploadDir);
		server.start();
	}

	@Override
	protected void after() {
		// The server is stopped before the folder it writes into is deleted.
		server.stop();
		folder.delete();
	}
}
