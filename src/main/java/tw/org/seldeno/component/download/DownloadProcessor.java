/*
 * Finds and fetches newer builds from the update server through the shared Downloader instance.
 * fetchBuildNumbers points the downloader at the build-list path, parses the returned JSON into
 * Build objects with Gson and keeps only build numbers above the one in the application
 * configuration. downloadBuild fetches one build as a zip. Each request first reapplies host,
 * port, proxy and proxy credentials from a refreshed configuration, because the downloader is a
 * singleton and keeps whatever settings the last caller left.
 */
package tw.org.seldeno.component.download;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import tw.org.seldeno.component.wdat.Build;
import tw.org.seldeno.component.wdat.BuildList;
import tw.org.seldeno.util.AppConfig;

public class DownloadProcessor {
    private Downloader downloader;
    private AppConfig config = AppConfig.getInstance();
    private StringBuffer message;

    public DownloadProcessor() {
        downloader = Downloader.getInstance();
        message = new StringBuffer();
        loadCurrentConfigBuildNumber();
    }

    /**
     * A build version that is not a base-10 integer counts as 0, so every server build with a
     * positive number then passes the filter.
     */
    private int loadCurrentConfigBuildNumber() {
        int currentConfigBuildNumber = 0;
        try {
            currentConfigBuildNumber = Integer.parseInt(config.buildVersion, 10);
        } catch (NumberFormatException e) {
            currentConfigBuildNumber = 0;
        }
        return currentConfigBuildNumber;
    }

    public Vector<Integer> fetchBuildNumbers() throws Exception {
        configureDownloader();
        configureQueryPath();
        byte[] data = downloader.download();
        // getMessage must call after download
        if (data.length == 0) {
            throw new Exception("無法下載套件列表。\n" + downloader.getMessage() + "\n");
        }
        List<Build> builds = getBuildsFromServer(data);
        Vector<Integer> buildNumbers = filterBuilds(builds);
        Collections.sort(buildNumbers);
        return buildNumbers;
    }

    private void configureDownloader() {
        config.refreshCache();
        downloader.setHostAndPort(config.get_connectAddress(),
                Integer.valueOf(config.get_connectPort()));
        // Empty strings equal Downloader.NO_VALUE, which clears any proxy or credentials left from
        // an earlier configuration.
        String proxyHost = "";
        String proxyPort = "";
        if (config.is_proxyEnable()) {
            proxyHost = config.get_proxyAddress();
            proxyPort = config.get_proxyPort();
        }
        downloader.setProxy(proxyHost, proxyPort);
        String user = "";
        String password = "";
        if (config.is_proxyAuthEnable()) {
            user = config.get_proxyAuthUser();
            password = config.get_proxyAuthPass();
        }
        downloader.setProxyAuthorization(user, password);
    }

    private void configureQueryPath() {
        String queryPath = getBuildNumberQueryPath();
        downloader.setServerPath(queryPath);
    }

    private String getBuildNumberQueryPath() {
        return config.serverCheckBuild;
    }

    private List<Build> getBuildsFromServer(byte[] data) {
        List<Build> builds = Collections.emptyList();
        String json = toJson(data);

        Gson gson = new Gson();
        BuildList buildList = gson.fromJson(json, BuildList.class);
        // Gson returns null for empty input, and then the empty list is returned.
        if (buildList != null) {
            builds = buildList.getBuilds();
        }
        return builds;
    }

    private String toJson(byte[] data) {
        String json = "";

        try {
            json = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return json;
    }

    private Vector<Integer> filterBuilds(List<Build> builds) {
        Vector<Integer> buildNumbers = new Vector<Integer>();
        int configBuildNumber = loadCurrentConfigBuildNumber();
        for (Build build : builds) {
            int number = build.getBuildNo();
            // Strictly greater: with a configured version of 105 and server builds 103, 105 and
            // 110, only 110 is kept.
            if (number > configBuildNumber) {
                buildNumbers.add(number);
            }
        }
        return buildNumbers;
    }

    public byte[] downloadBuild(int buildNumber) {
        configureDownloader();
        // For example, a build path prefix of /builds/ and build 107 give /builds/107.zip. A
        // failed download yields an empty array rather than an exception.
        String path = config.serverBuild + buildNumber + ".zip";
        downloader.setServerPath(path);
        byte[] data = downloader.download();
        return data;
    }

}
