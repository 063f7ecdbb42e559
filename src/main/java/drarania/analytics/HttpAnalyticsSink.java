package drarania.analytics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import drarania.util.Environment;
import drarania.util.Logger;
import drarania.util.bootstrap.Event;

/**
 * Posts each event to the analytics URL as a form: id=&lt;client id&gt;&amp;name=&lt;event name&gt;
 * followed by one pair per field. Dates are sent as ISO-8601 UTC instants; null fields are left out.
 */
public final class HttpAnalyticsSink implements AnalyticsSink {

	private static final Logger log = Logger.getInstance();

	/** Sends run on the UI thread and in shutdown hooks, so a slow server is given up on soon. */
	private static final int TIMEOUT_MILLIS = 3000;

	private final String clientId;
	private final String url;

	public HttpAnalyticsSink(String clientId, String url) {
		this.clientId = clientId;
		this.url = url;
	}

	public final void send(Event event) throws IOException {
		post(encode(event));
	}

	public final void sendEvent(Event event, boolean blocking) throws IOException {
		if (blocking) {
			send(event);
			return;
		}
		// Encoded here, so the background thread never reads the event's map.
		final String body = encode(event);
		Thread sender = new Thread("analytics") {
			public void run() {
				try {
					post(body);
				} catch (IOException e) {
					log.logError("Could not transmit event.", e);
				}
			}
		};
		sender.setDaemon(true);
		sender.start();
	}

	private String encode(Event event) {
		StringBuilder body = new StringBuilder();
		body.append("id=").append(URLEncoder.encode(clientId, StandardCharsets.UTF_8));
		body.append("&name=").append(URLEncoder.encode(event.getName(), StandardCharsets.UTF_8));
		Map fields = event.getFields();
		if (fields != null) {
			for (Iterator i = fields.entrySet().iterator(); i.hasNext(); ) {
				Map.Entry field = (Map.Entry) i.next();
				Object value = field.getValue();
				if (value == null)
					continue;
				String text = value instanceof Date ? ((Date) value).toInstant().toString() : value.toString();
				body.append('&').append(URLEncoder.encode((String) field.getKey(), StandardCharsets.UTF_8));
				body.append('=').append(URLEncoder.encode(text, StandardCharsets.UTF_8));
			}
		}
		return body.toString();
	}

	private void post(String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", Environment.getUserAgent());
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			if (code / 100 != 2)
				throw new IOException("Analytics server answered " + code + " " + conn.getResponseMessage());
			InputStream in = conn.getInputStream();
			in.readAllBytes();
			in.close();
		} finally {
			conn.disconnect();
		}
	}
}
