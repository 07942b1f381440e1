/*
 * Stand-in for the time-recording cloud server, which can't be had here; it is not the real
 * server. It answers the app's XMLSend requests from a data file and keeps what the app uploads.
 *
 *   java stubs/CloudServer.java <port> <data file> [uploads folder]
 *
 * Listens on 127.0.0.1:<port>. POST .../server_side.php takes the form field xml=<...>, decoded
 * to bytes as a PHP form handler would and read as UTF-8 XML; every request's <license> and <password> must match an <account>
 * of the data file, else the answer is <xmlerror>. data_get answers the account's section named
 * for the request; sendPerformances and sendMedia store the upload in the uploads folder (default:
 * uploads/ beside the data file) and answer value 1, or 0 for an unknown project or a broken
 * request. GET .../apk/mlvb.apk serves apk/mlvb.apk beside the data file.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CloudServer {
    private static final Map<String, String> SECTIONS = new HashMap<>();

    static {
        SECTIONS.put("get_clients", "clients");
        SECTIONS.put("get_users", "users");
        SECTIONS.put("get_projects", "projects");
        SECTIONS.put("get_employers", "employers");
        SECTIONS.put("get_jobs", "jobs");
        SECTIONS.put("get_jobsgroups", "jobgroups");
        SECTIONS.put("get_salarytypes", "salarytypes");
        SECTIONS.put("get_salarytypesgroups", "salarytypegroups");
        SECTIONS.put("get_workingtimeschemes", "workingtimeschemes");
        SECTIONS.put("get_settings_freeinputfields", "settings_freeinputfields");
        SECTIONS.put("get_updateinfo", "updateinfo");
    }

    private final Document data;
    private final File dataDir;
    private final File uploads;
    /** Hours of each stored entry by uid, so that sending an entry again replaces its hours. */
    private final Map<String, BigDecimal> storedHours = new HashMap<>();

    CloudServer(File dataFile, File uploads) throws Exception {
        this.data = parse(Files.readAllBytes(dataFile.toPath()));
        this.dataDir = dataFile.getAbsoluteFile().getParentFile();
        this.uploads = uploads;
        uploads.mkdirs();
    }

    public static void main(String[] args) throws Exception {
        File dataFile = new File(args[1]);
        File uploads = args.length > 2 ? new File(args[2]) : new File(dataFile.getAbsoluteFile().getParentFile(), "uploads");
        CloudServer cloud = new CloudServer(dataFile, uploads);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", cloud::handle);
        server.start();
        System.out.println("CloudServer listening on 127.0.0.1:" + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        String type;
        if (path.endsWith("/apk/mlvb.apk")) {
            answer = Files.readAllBytes(new File(dataDir, "apk/mlvb.apk").toPath());
            type = "application/vnd.android.package-archive";
        } else if (path.endsWith("/server_side.php")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            answer = answer(formField(body, "xml")).getBytes(StandardCharsets.UTF_8);
            type = "text/xml; charset=utf-8";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The URL-decoded value of one field of an application/x-www-form-urlencoded body, one char per byte. */
    static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1);
                } catch (IllegalArgumentException e) {
                    return "";
                }
            }
        }
        return "";
    }

    synchronized String answer(String xml) {
        Element request;
        try {
            request = parse(xml.getBytes(StandardCharsets.ISO_8859_1)).getDocumentElement();
        } catch (Exception e) {
            return error("Die Anfrage ist kein gültiges XML");
        }
        Element account = null;
        for (Element candidate : children(data.getDocumentElement(), "account")) {
            if (candidate.getAttribute("license").equals(text(request, "license"))
                    && candidate.getAttribute("password").equals(text(request, "password"))) {
                account = candidate;
            }
        }
        if (account == null) {
            return error("Lizenz oder Passwort ungültig");
        }
        switch (request.getTagName()) {
            case "data_get":
                String section = SECTIONS.get(text(request, "dataRequest"));
                if (section == null) {
                    return error("Unbekannte Anfrage " + text(request, "dataRequest"));
                }
                Element found = first(account, section);
                return serialize(found != null ? found : data.createElement(section));
            case "sendPerformances":
                return storePerformance(account, request, xml);
            case "sendMedia":
                return storeMedia(request);
            default:
                return error("Unbekannte Anfrage " + request.getTagName());
        }
    }

    private String storePerformance(Element account, Element request, String xml) {
        String uid = text(request, "uid");
        String pcnr = text(request, "pcnr");
        Element project = null;
        Element projects = first(account, "projects");
        for (Element candidate : projects == null ? new Element[0] : children(projects, "project")) {
            if (text(candidate, "cnr").equals(pcnr) && text(candidate, "client").equals(text(request, "client"))) {
                project = candidate;
            }
        }
        BigDecimal hours;
        try {
            hours = new BigDecimal(text(request, "amount"));
        } catch (NumberFormatException e) {
            hours = null;
        }
        if (uid.isEmpty() || project == null || hours == null) {
            return "<sendperformancesresponse><uid>" + uid + "</uid><value>0</value></sendperformancesresponse>";
        }
        BigDecimal before = storedHours.containsKey(uid) ? storedHours.get(uid) : BigDecimal.ZERO;
        storedHours.put(uid, hours);
        Element performed = first(project, "performedhours");
        String total = new BigDecimal(performed.getTextContent().trim()).add(hours).subtract(before).stripTrailingZeros().toPlainString();
        performed.setTextContent(total);
        try {
            Files.write(new File(uploads, "performance-" + uid + ".xml").toPath(), xml.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            return error("Leistung konnte nicht gespeichert werden");
        }
        return "<sendperformancesresponse><uid>" + uid + "</uid><value>1</value><pcnr>" + pcnr + "</pcnr><debit>"
                + text(project, "debit") + "</debit><performedhours>" + total + "</performedhours></sendperformancesresponse>";
    }

    private String storeMedia(Element request) {
        String uid = text(request, "uid");
        String filename = new File(text(request, "filename")).getName();
        int value = 0;
        try {
            if (!uid.isEmpty() && !filename.isEmpty()) {
                byte[] file = Base64.getMimeDecoder().decode(text(request, "filedata"));
                Files.write(new File(uploads, filename).toPath(), file);
                value = 1;
            }
        } catch (IllegalArgumentException | IOException e) {
            value = 0;
        }
        return "<sendmediaresponse><uid>" + uid + "</uid><value>" + value + "</value></sendmediaresponse>";
    }

    private static String error(String message) {
        return "<xmlerror>" + message + "</xmlerror>";
    }

    private static Document parse(byte[] xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static String serialize(Element element) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(element), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            return error(e.getMessage());
        }
    }

    private static Element[] children(Element parent, String name) {
        NodeList nodes = parent.getChildNodes();
        List<Element> found = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
                found.add((Element) node);
            }
        }
        return found.toArray(new Element[0]);
    }

    private static Element first(Element parent, String name) {
        Element[] found = children(parent, name);
        return found.length > 0 ? found[0] : null;
    }

    private static String text(Element parent, String name) {
        Element child = first(parent, name);
        return child == null ? "" : child.getTextContent().trim();
    }
}
