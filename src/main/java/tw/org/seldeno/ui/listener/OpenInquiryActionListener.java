package tw.org.seldeno.ui.listener;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import tw.org.seldeno.util.AppConfig;

/**
 * Opens the inquiry page over plain http, using the configured host, port and serverRoot.
 */
public class OpenInquiryActionListener implements ActionListener {

    private static final String INQUIRY_PATH = "/guest-non-vcode.html";

    private static final String protocol = "http";

    @Override
    public void actionPerformed(ActionEvent event) {
        openInquiry(event);
    }

    /**
     * Opens the browser with address of inquiry web site.
     * @param event The event which triggers this method.
     */
    private void openInquiry(ActionEvent event) {
        // The cache is refreshed first so that edited host, port or root values are used. A
        // non-numeric port throws NumberFormatException, which these catch blocks do not handle. A
        // null serverRoot becomes the text "null". With serverRoot "/app", the path is
        // "/app/guest-non-vcode.html".
        try {
            // Gets the instance of application configuration.
            AppConfig config = AppConfig.getInstance();
            // Sets to get the value with up-to-date data.
            config.refreshCache();
            // Get the host of remote server.
            final String host = config.get_connectAddress();
            // Get the port of remote server.
            final int port = Integer.valueOf(config.get_connectPort());
            // Get the path of inquiry page.
            final String serverPath = config.serverRoot + INQUIRY_PATH;

            /*
             * Open the browser with inquiry web site.
             */
            // Initialize the URL of inquiry web site.
            final URL url = new URL(protocol, host, port, serverPath);
            // Convert the URL of inquiry web site to URI type.
            final URI uri = url.toURI();
            // Open the browser.
            openBrowser(uri);
        } catch (URISyntaxException e) {
            // Output the stack trace.
            e.printStackTrace();
        } catch (MalformedURLException e) {
            // Output the stack trace.
            e.printStackTrace();
        }
    }

    /**
     * Open the default browser with specific link.
     * @param uri Link of specific web site.
     */
    private void openBrowser(URI uri) {
        // Check whether Desktop is supported.
        if (Desktop.isDesktopSupported()) {
            // When Desktop is unsupported, nothing happens and the user gets no message.
            tryOpenBrowser(uri);
        }
    }

    /**
     * Try to open the default browser with specific link.
     * @param uri Link of specific web site.
     */
    private void tryOpenBrowser(URI uri) {
        try {
            /*
             * Open the default browser with link of inquiry.
             */
            // Gets the desktop.
            Desktop desktop = Desktop.getDesktop();
            // Check whether the BROWSE is supported.
            boolean isSupported = desktop.isSupported(Desktop.Action.BROWSE);
            // When BROWSE is unsupported, nothing happens either. A browse failure is only
            // printed.
            if (isSupported) {
                // Open the default browser.
                desktop.browse(uri);
            }
        } catch (IOException e) {
            // Output the stack trace.
            e.printStackTrace();
        }
    }

}
