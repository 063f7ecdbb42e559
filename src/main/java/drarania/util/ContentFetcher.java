/*
 * Downloads a URL and returns its body as text for HTML or plain-text types, or decodes it into an
 * image for PNG types. fetch sends the request with the environment's User-Agent, logs the HTTP
 * status or the connection class, picks a branch by content type and keeps the connection for
 * getConnection. Checked I/O errors are thrown through rethrow.
 */
package drarania.util;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.imageio.ImageIO;

public final class ContentFetcher {
    private static final Logger LOG = Logger.getInstance();

    private String url;
    private URLConnection connection = null;
    private BufferedImage image = null;

    public ContentFetcher(String url) {
        this.url = url;
    }

    public final String fetch() {
        try {
            URL u = new URL(url);
            URLConnection conn = u.openConnection();
            conn.addRequestProperty("User-Agent", Environment.getUserAgent());
            InputStream is = conn.getInputStream();
            conn.connect();
            // For example, "text/html; charset=UTF-8" becomes "text/html" and takes the text
            // branch.
            String mimeType = conn.getContentType();
            // Parameters such as "; charset=utf-8" are not part of the type.
            if (mimeType != null) {
                mimeType = mimeType.split(";")[0].trim();
            }
            String ret = null;
            if (conn instanceof HttpURLConnection) {
                HttpURLConnection hconn = (HttpURLConnection) conn;
                LOG.logLine("Request status code=" + hconn.getResponseCode() + ", message=" + hconn.getResponseMessage());
            } else {
                LOG.logLine("Class = " + conn.getClass().getName());
            }

            // Types are compared exactly, without their parameters. Any other type leaves ret null.
            if (mimeType == null) {
                LOG.logLine("Could not determine mime type");
            } else if (mimeType.equals("html") || mimeType.equals("text") || mimeType.equals("text/html")) {
                LOG.logLine("Text MIME type");
                // Lines are joined without their separators, and the reader decodes with the
                // platform default charset.
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                while (null != (line = br.readLine())) {
                    sb.append(line);
                }
                ret = sb.toString();
            } else if (mimeType.equals("image") || mimeType.equals("png") || mimeType.equals("image/png")) {
                LOG.logLine("Image MIME type");
                image = ImageIO.read(is);
                // The picture itself is kept in image; the returned string only marks that this
                // branch ran.
                ret = "image/png";
            }

            is.close();
            // The connection is stored only when the fetch finished without an I/O error, so
            // getConnection stays null until then.
            connection = conn;

            return ret;
        } catch (IOException ex) {
            throw rethrow(ex);
        }
    }

    public final URLConnection getConnection() {
        return connection;
    }

    // Passes a checked exception on to the caller without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed while
        // the original checked exception is thrown unchanged. The RuntimeException return type
        // lets callers write throw rethrow(ex) to end the method.
        throw (T) thrown;
    }
}
