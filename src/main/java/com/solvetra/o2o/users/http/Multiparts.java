/*
 * Streams a multipart/form-data request body. The constructor sets the content type with a
 * boundary and opens the connection's output stream; addFormFields and addFileParts then write
 * parts delimited by that boundary, and end writes the closing delimiter and closes the stream.
 * Calls must follow that order, because request headers cannot change once getOutputStream has
 * been called, and nothing can be written after end.
 */
package com.solvetra.o2o.users.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Map;

/**
 * Writes a multipart/form-data body into the connection: form fields, then files, then end().
 */
public class Multiparts {
	private static final String LINE = "\r\n";
	/**
	 * Built from the current time so that it is unlikely to occur inside the body.
	 */
	private final String boundary = "----O2oBoundary" + System.currentTimeMillis();
	private final String charset;
	private final OutputStream out;

	public Multiparts(HttpURLConnection connection, String charset) throws IOException {
		this.charset = charset;
		// Output and the content type must be set before getOutputStream is called.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		out = connection.getOutputStream();
	}

	private void write(String s) throws IOException {
		// Header text and field values are encoded in the given charset, while file bytes are
		// copied raw.
		out.write(s.getBytes(charset));
	}

	public void addFormFields(Map<String, Object> params) throws IOException {
		for (Map.Entry<String, Object> e : params.entrySet()) {
			// Each value goes in as its string form, e.g. an Integer 5 becomes "5" and null
			// becomes "null".
			write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + LINE
					+ "Content-Type: text/plain; charset=" + charset + LINE + LINE + e.getValue() + LINE);
		}
	}

	/**
	 * names maps a field to the file name sent for it; without one the file's own name is used.
	 */
	public void addFileParts(Map<String, File> files, Map<String, String> names) throws IOException {
		for (Map.Entry<String, File> e : files.entrySet()) {
			File file = e.getValue();
			String name = names != null && names.get(e.getKey()) != null ? names.get(e.getKey()) : file.getName();
			// The type is guessed from the sent name, e.g. "a.jpg" gives image/jpeg, and falls
			// back to application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(name);
			write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ name + "\"" + LINE + "Content-Type: " + (type != null ? type : "application/octet-stream") + LINE + LINE);
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int n;
			// Copies the file in 4 KB blocks straight to the connection.
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			// CRLF ends the file's data before the next boundary line.
			write(LINE);
		}
	}

	public void end() throws IOException {
		// The trailing "--" marks this boundary as the last one.
		write("--" + boundary + "--" + LINE);
		out.flush();
		out.close();
	}
}
