/*
 * Stand-in for the update server (stubs/, see README.md). Serves, on 127.0.0.1, the builds of a
 * folder that a person writes as text: <folder>/<N>/<word folder>/header.list (lines "add" or
 * "remove", TAB, the hex code, TAB, the cns) and <cns>.txt, a UTF-8 properties file with the keys
 * phonetic, changjie and tcc (space-separated key sequences) and, for sung and kai, <font>.width
 * and <font>.outline (closed polygons "x,y x,y ...", contours separated by "|").
 * Paths, from conf/system.prop: the check path (the BuildList JSON), <server.Build>N.zip (the
 * build's zip) and <server.Root>guest-non-vcode.html (the inquiry page).
 * Start from the folder that holds conf/: java -cp target/fontclient.jar updateserver.UpdateServer PORT FOLDER
 */
package updateserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import tw.org.seldeno.attrib.Attribute;
import tw.org.seldeno.attrib.AttributeType;
import tw.org.seldeno.attrib.ImeAttribute;
import tw.org.seldeno.component.wdat.Build;
import tw.org.seldeno.component.wdat.BuildList;
import tw.org.seldeno.ext.OLF;
import tw.org.seldeno.font.FontType;
import tw.org.seldeno.font.OlfFont;
import tw.org.seldeno.ttf.Glyph;
import tw.org.seldeno.util.AppConfig;
import tw.org.seldeno.word.Word;

public class UpdateServer implements HttpHandler {

    private final File folder;
    private final String checkPath;
    private final String buildPath;
    private final String inquiryPath;

    public UpdateServer(File folder) throws Exception {
        this.folder = folder;
        AppConfig config = AppConfig.getInstance();
        config.loadSystemProperties();
        checkPath = normalize(config.serverCheckBuild);
        buildPath = normalize(config.serverBuild);
        inquiryPath = normalize(config.serverRoot + "guest-non-vcode.html");
    }

    public static HttpServer start(int port, File folder) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new UpdateServer(folder));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("update server on 127.0.0.1:" + args[0] + ", builds from " + args[1]);
    }

    private static String normalize(String path) {
        return path.replaceAll("/+", "/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = normalize(exchange.getRequestURI().getPath());
        byte[] body = null;
        String type = "application/octet-stream";
        try {
            if (path.equals(checkPath)) {
                body = new Gson().toJson(buildList()).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.startsWith(buildPath) && path.endsWith(".zip")) {
                File build = new File(folder, path.substring(buildPath.length(), path.length() - 4));
                body = isBuild(build) ? zip(build) : null;
            } else if (path.equals(inquiryPath)) {
                body = inquiryPage().getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        }
        exchange.close();
    }

    private boolean isBuild(File dir) {
        return dir.getParentFile().equals(folder) && dir.getName().matches("\\d+") && dir.isDirectory();
    }

    /**
     * The builds of the folder by number.
     */
    private TreeMap<Integer, File> builds() {
        TreeMap<Integer, File> builds = new TreeMap<Integer, File>();
        File[] dirs = folder.listFiles();
        for (File dir : dirs == null ? new File[0] : dirs) {
            if (isBuild(dir)) {
                builds.put(Integer.valueOf(dir.getName()), dir);
            }
        }
        return builds;
    }

    private BuildList buildList() {
        List<Build> list = new ArrayList<Build>();
        for (File dir : builds().values()) {
            Build build = new Build();
            build.setBuildNo(Integer.parseInt(dir.getName()));
            build.setFileName(dir.getName() + ".zip");
            build.setBuildDate(new Date(dir.lastModified()));
            list.add(build);
        }
        BuildList buildList = new BuildList();
        buildList.setBuilds(list);
        return buildList;
    }

    private List<String[]> headerLines(File wordDir) throws IOException {
        List<String[]> lines = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(wordDir, "header.list").toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() > 0) {
                lines.add(line.split("\t"));
            }
        }
        return lines;
    }

    private byte[] zip(File build) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (File wordDir : build.listFiles()) {
            File header = new File(wordDir, "header.list");
            if (!header.isFile()) {
                continue;
            }
            zip.putNextEntry(new ZipEntry(wordDir.getName() + "/header.list"));
            zip.write(Files.readAllBytes(header.toPath()));
            for (String[] line : headerLines(wordDir)) {
                String cns = line[2];
                zip.putNextEntry(new ZipEntry(wordDir.getName() + "/" + cns + ".wdat"));
                ObjectOutputStream oos = new ObjectOutputStream(zip);
                oos.writeObject(word(cns, new File(wordDir, cns + ".txt")));
                oos.flush();
            }
        }
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * The word that a <cns>.txt describes; a word without one has no glyphs and no strokes.
     */
    private Word word(String cns, File txt) throws IOException {
        Properties props = new Properties();
        if (txt.isFile()) {
            Reader reader = new InputStreamReader(new FileInputStream(txt), StandardCharsets.UTF_8);
            props.load(reader);
            reader.close();
        }
        Word word = new Word(cns);
        word.setAttributes(AttributeType.IME_PHONETIC, attributes(props.getProperty("phonetic")));
        word.setAttributes(AttributeType.IME_CHANGJIE, attributes(props.getProperty("changjie")));
        word.setAttributes(AttributeType.IME_TCC, attributes(props.getProperty("tcc")));
        for (FontType type : FontType.values()) {
            String outline = props.getProperty(type.getName() + ".outline");
            if (outline != null) {
                int width = Integer.parseInt(props.getProperty(type.getName() + ".width").trim());
                OLF olf = new OLF();
                olf.setGlyph(new Glyph(glyphRecord(outline), width));
                word.setFont(type, new OlfFont(olf));
            }
        }
        return word;
    }

    private List<Attribute> attributes(String strokes) {
        List<Attribute> list = new ArrayList<Attribute>();
        if (strokes != null) {
            for (String stroke : strokes.trim().split("\\s+")) {
                if (stroke.length() > 0) {
                    list.add(new ImeAttribute(stroke));
                }
            }
        }
        return list;
    }

    /**
     * A TrueType simple glyph of on-curve points, coordinates as 16-bit deltas.
     */
    public static byte[] glyphRecord(String outline) {
        String[] contours = outline.trim().split("\\s*\\|\\s*");
        List<int[]> points = new ArrayList<int[]>();
        int[] ends = new int[contours.length];
        for (int c = 0; c < contours.length; c++) {
            for (String point : contours[c].trim().split("\\s+")) {
                String[] xy = point.split(",");
                points.add(new int[] {Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim())});
            }
            ends[c] = points.size() - 1;
        }
        int xMin = Integer.MAX_VALUE, yMin = Integer.MAX_VALUE, xMax = Integer.MIN_VALUE, yMax = Integer.MIN_VALUE;
        for (int[] p : points) {
            xMin = Math.min(xMin, p[0]);
            yMin = Math.min(yMin, p[1]);
            xMax = Math.max(xMax, p[0]);
            yMax = Math.max(yMax, p[1]);
        }
        ByteBuffer record = ByteBuffer.allocate(12 + 2 * ends.length + 5 * points.size());
        record.putShort((short) contours.length).putShort((short) xMin).putShort((short) yMin);
        record.putShort((short) xMax).putShort((short) yMax);
        for (int end : ends) {
            record.putShort((short) end);
        }
        record.putShort((short) 0);
        for (int i = 0; i < points.size(); i++) {
            record.put((byte) 1);
        }
        for (int axis = 0; axis < 2; axis++) {
            int last = 0;
            for (int[] p : points) {
                record.putShort((short) (p[axis] - last));
                last = p[axis];
            }
        }
        return record.array();
    }

    private String inquiryPage() throws IOException {
        StringBuilder page = new StringBuilder();
        page.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>造字查詢</title></head><body>\n");
        page.append("<h1>造字查詢</h1>\n<table border=\"1\"><tr><th>套件</th><th>動作</th><th>碼位</th><th>CNS</th></tr>\n");
        for (File build : builds().values()) {
            for (File wordDir : build.listFiles()) {
                if (new File(wordDir, "header.list").isFile()) {
                    for (String[] line : headerLines(wordDir)) {
                        page.append("<tr><td>").append(build.getName()).append("</td><td>").append(line[0]);
                        page.append("</td><td>U+").append(line[1]).append("</td><td>").append(line[2]).append("</td></tr>\n");
                    }
                }
            }
        }
        page.append("</table>\n</body></html>\n");
        return page.toString();
    }
}
