/*
 * Performs single HTTP POST requests and returns the whole response body as bytes, through one
 * process-wide instance that callers configure with setters before each download. Host, port,
 * server path, proxy and proxy credentials stay in fields between calls, so any setting a caller
 * does not set again keeps its previous value. download does not throw for I/O errors: it returns
 * an empty array and stores a reason text, which getMessage returns until the next download clears
 * it. Creating the instance also installs a cookie manager as the JVM default.
 */
package tw.org.seldeno.component.download;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class Downloader {
    /**
     * Marks an unset proxy host, port, user or password. The proxy and its authorization header
     * are used only when both of their values differ from it.
     */
    public static final String NO_VALUE = "";

    private static final Logger logger = Logger.getLogger(Downloader.class);
    private static Downloader instance = null;

    private StringBuffer messageCache;
    private String protocol;
    private String host;
    private int port;
    private String serverPath;
    private String proxyHost;
    private String proxyPort;
    private String authorizationUser;
    private String authorizationPassword;

    private Downloader() {
        messageCache = new StringBuffer();
        protocol = "http";
        host = "127.0.0.1";
        port = 80;
        serverPath = NO_VALUE;
        proxyHost = NO_VALUE;
        proxyPort = NO_VALUE;
        authorizationUser = NO_VALUE;
        authorizationPassword = NO_VALUE;
        setDefaultCookieHandler();
    }

    private void setDefaultCookieHandler() {
        CookiePolicy policy = CookiePolicy.ACCEPT_ALL;
        // A null store makes CookieManager use its built-in in-memory store, and ACCEPT_ALL keeps
        // cookies from any host. setDefault affects every URL connection in the JVM.
        CookieManager cookieManager = new CookieManager(null, policy);
        CookieHandler.setDefault(cookieManager);
    }

    public static Downloader getInstance() {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    public byte[] download() {
        // Clearing first makes getMessage report only the outcome of this call, which is empty on
        // success.
        clearMessageCache();

        byte[] data = new byte[0];
        try {
            data = tryDownload();
        } catch (IOException exception) {
            handleException(exception);
            return data;
        } finally {
            System.gc();
        }
        return data;
    }

    private void clearMessageCache() {
        messageCache.setLength(0);
    }

    private byte[] tryDownload() throws FileNotFoundException, MalformedURLException, IOException {
        // The URL is built from the stored fields, so the caller must set the server path for this
        // request; the default path is empty.
        URL url = new URL(protocol, host, port, serverPath);
        logger.debug("Download URL: " + url.toString());
        HttpURLConnection connection = createConnection(url);
        connection.connect();
        byte[] data = getData(connection);
        return data;
    }

    private HttpURLConnection createConnection(URL url)
            throws ProtocolException, IOException {
        Proxy proxy = createProxy();
        HttpURLConnection connection = (HttpURLConnection) url
                .openConnection(proxy);
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setAllowUserInteraction(true);
        connection.setInstanceFollowRedirects(true);
        // Both connect and read time out after 5000 ms. A timeout surfaces as an IOException and
        // becomes an empty result.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        setProxyAuthorization(connection);
        return connection;
    }

    private Proxy createProxy() {
        Proxy proxy = Proxy.NO_PROXY;
        // an HTTP proxy is used only when both host and port are set
        if (!NO_VALUE.equals(proxyHost)) {
            if (!NO_VALUE.equals(proxyPort)) {
                // A proxy port that is not a base-10 integer throws NumberFormatException, which
                // download does not catch.
                int port = Integer.valueOf(proxyPort, 10);
                InetSocketAddress socketAddress = new InetSocketAddress(
                        proxyHost, port);
                proxy = new Proxy(Proxy.Type.HTTP, socketAddress);
            }
        }
        return proxy;
    }

    private void setProxyAuthorization(HttpURLConnection connection) {
        if (!NO_VALUE.equals(authorizationUser)) {
            if (!NO_VALUE.equals(authorizationPassword)) {
                // Sends Basic credentials: the user and password are joined by a colon, encoded
                // with the platform default charset and then encoded as Base64.
                String property = String.format("%s:%s", authorizationUser,
                        authorizationPassword);
                byte[] binaryData = property.getBytes();
                String credentials = Base64.encodeBase64String(binaryData);
                String proxyAuthorization = String.format("Basic %s",
                        credentials);
                connection.setRequestProperty("Proxy-Authorization",
                        proxyAuthorization);
            }
        }
    }

    private byte[] getData(HttpURLConnection connection) throws IOException {
        InputStream is = connection.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Reads in 24 KiB (24576-byte) chunks until the end of the stream. The stream is closed
        // even when a read fails.
        byte[] buffer = new byte[24 * 1024];
        int readByte = 0;
        try {
            while ((readByte = is.read(buffer)) != -1) {
                bos.write(buffer, 0, readByte);
                bos.flush();
            }
        } finally {
            is.close();
        }
        byte[] data = bos.toByteArray();
        logger.debug("Download complete");
        return data;
    }

    private void handleException(IOException exception) {
        String message = "";
        // HttpURLConnection throws FileNotFoundException when the server reports the resource as
        // missing, such as a 404. That case gets a fixed "file not found on server" text and is
        // logged at info level.
        if (exception instanceof FileNotFoundException) {
            message = "伺服器端檔案不存在";
            logger.info(message, exception);
        } else {
            message = exception.getMessage();
            logger.warn(message, exception);
        }

        // Prefixes the text with a Chinese "reason:" label before storing it.
        message = String.format("原因：%s", message);
        messageCache.append(message);
    }

    public String getMessage() {
        return messageCache.toString();
    }

    public void setHostAndPort(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public void setProxy(String proxyHost, String proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setProxyAuthorization(String user, String password) {
        authorizationUser = user;
        authorizationPassword = password;
    }
}
