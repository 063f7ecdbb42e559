/*
 * Sends a GET request with the client User-Agent to one of two fixed service endpoints, and counts
 * it a success only when the status is 200 and the first body line is exactly Success. Every other
 * outcome is logged and reaches the caller as a FilterException, with I/O and URL errors wrapped
 * as the cause. applyFilter adds the filter number as a query parameter, disableFilters is
 * applyFilter with a fixed code, and reconfigure calls the endpoint held in disableUrl with no
 * parameters. Instances come only from create, because the constructor is private.
 */
package drarania.session.filtering;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import drarania.util.Environment;
import drarania.util.Logger;

public class FilterManagementImpl implements FilterManagement {
    private static final Logger log = Logger.getInstance();
    private final String filterUrl;
    private final String disableUrl;

    public static FilterManagementImpl create() {
        return new FilterManagementImpl("http://cdn.vpnclient.example/service/filter.php",
                "http://cdn.vpnclient.example/service/disable.php");
    }

    private FilterManagementImpl(String filterUrl, String disableUrl) {
        this.filterUrl = filterUrl;
        this.disableUrl = disableUrl;
    }

    //todo too much duplicated code
    public final void applyFilter(int filter) throws FilterException {
        // The int is appended in decimal, so filter 10 requests filterUrl followed by ?filter=10;
        // a negative value keeps its minus sign.
        String url = filterUrl + "?filter=" + filter;
        try {
            log.logLine("Sending request to: " + url);
            // openConnection sends nothing yet; the request goes out on the first getResponseCode
            // call below.
            HttpURLConnection serverConnection = (HttpURLConnection) new URL(url).openConnection();
            serverConnection.addRequestProperty("User-Agent", Environment.getUserAgent());
            // A non-200 status fails the call like an unexpected body does.
            if (serverConnection.getResponseCode() != 200) {
                log.logLine("Response = " + serverConnection.getResponseCode() + ": " + serverConnection.getResponseMessage());
                throw new FilterException("Response = " + serverConnection.getResponseCode());
            }
            InputStream inputStream = serverConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            // Only the first line counts: a body of Success followed by more lines passes, and an
            // empty body gives null, reported as Unexpected response: null.
            String res = reader.readLine();
            reader.close();
            if (!"Success".equals(res)) {
                throw new FilterException("Unexpected response: " + res);
            }
            log.logLine("Successfully disabled filters");
        } catch (MalformedURLException e) {
            log.logLine(url + " is not a valid URL");
            throw new FilterException(e);
        } catch (IOException e) {
            log.logError("Error reading " + url, e);
            throw new FilterException(e);
        }
    }

    public final void disableFilters() throws FilterException {
        // Reuses the whole request path, so a disable call fails under the same status and body
        // rules as any other filter.
        applyFilter(24);
    }

    /**
     * Manual entry point: applies filter 10 against the fixed endpoints and prints any failure's
     * stack trace.
     */
    public static void main(String[] args) {
        FilterManagement mgmt = FilterManagementImpl.create();
        try {
            mgmt.applyFilter(10);
        } catch (FilterException e) {
            e.printStackTrace();
        }
    }

    //todo too much duplicated code
    public final void reconfigure() throws FilterException {
        // Unlike applyFilter, no query string is added; the stored URL is requested as it is.
        String url = disableUrl;
        try {
            log.logLine("Sending request to: " + url);
            HttpURLConnection serverConnection = (HttpURLConnection) new URL(url).openConnection();
            serverConnection.addRequestProperty("User-Agent", Environment.getUserAgent());
            if (serverConnection.getResponseCode() != 200) {
                log.logLine("Response = " + serverConnection.getResponseCode() + ": " + serverConnection.getResponseMessage());
                throw new FilterException("Response = " + serverConnection.getResponseCode());
            }
            InputStream inputStream = serverConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String res = reader.readLine();
            reader.close();
            if (!"Success".equals(res)) {
                throw new FilterException("Unexpected response: " + res);
            }
            log.logLine("Successfully reconfigured");
        } catch (MalformedURLException e) {
            log.logLine(url + " is not a valid URL");
            throw new FilterException(e);
        } catch (IOException e) {
            log.logError("Error reading " + url, e);
            throw new FilterException(e);
        }
    }
}
