// Stand-in for the TV (a device): one program that is two smart TVs on loopback addresses, an MB100
// on 127.0.0.2 (SSDP reply, device description with Application-URL, the vr/... HTTP endpoints,
// status websocket) and an MB90 on 127.0.0.3 (UDP query reply, TCP command, status and touchpad
// lines). Each TV keeps real state that the received commands change; every answer and status push
// comes from that state. Wire formats and ports: README, "Stand-ins".
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welderia.supertvcommunicator.Mapper;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.jsoup.parser.Parser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * start binds its sockets in this order: the SSDP and query probe listeners, each with a reply
 * socket on its TV's own address; the MB100 HTTP server; the websocket status server, whose start
 * it waits up to 10 s for; and the three MB90 TCP listeners. If any step fails, start calls stop
 * and rethrows. Every loop and handler runs on one cached pool of daemon threads. Received HTTP
 * requests, websocket messages and TCP lines are recorded on the matching Tv, and those that are
 * commands become calls on it. Each Tv's synchronized state is what they share: its changes push
 * lines to every link registered as STATUS, and an MB100 websocket is registered as both COMMAND
 * and STATUS. stop closes links and sockets but keeps each Tv's state.
 */
public final class StandInTV {

    public static final String MB100_IP = "127.0.0.2", MB90_IP = "127.0.0.3";
    public static final int SSDP_PORT = 1900, QUERY_PORT = 4950;
    public static final int MB100_HTTP_PORT = 8060, MB100_WS_PORT = 8061;
    public static final int MB90_COMMAND_PORT = 7345, MB90_TOUCHPAD_PORT = MB90_COMMAND_PORT + 1, MB90_STATUS_PORT = 7347;
    public static final String MB100_LOCATION = "http://" + MB100_IP + ":" + MB100_HTTP_PORT + "/dd.xml";
    public static final String MB100_APPS_URL = "http://" + MB100_IP + ":" + MB100_HTTP_PORT + "/apps/";
    public static final String MB100_WEBSOCKET_URL = "ws://" + MB100_IP + ":" + MB100_WS_PORT + "/";
    static final String DIAL_ST = "urn:dial-multiscreen-org:service:dial:1";

    public final Tv mb100 = new Tv("MB100", MB100_IP, "02:00:7f:00:00:02", "Living Room TV", "V1.4.2");
    public final Tv mb90 = new Tv("MB90", MB90_IP, "02:00:7f:00:00:03", "Bedroom", "370");

    private final String probeAddress;
    private final List<Closeable> resources = new ArrayList<>();
    private ExecutorService pool;
    private HttpServer http;
    private StatusServer ws;
    private volatile boolean running;

    /** Probe listeners (1900/udp, 4950/udp) on 127.0.0.1. */
    public StandInTV() {
        this("127.0.0.1");
    }

    /** @param probeAddress the address the SSDP and MB90 query listeners bind to */
    public StandInTV(String probeAddress) {
        this.probeAddress = probeAddress;
    }

    public Tv mb100() { return mb100; }

    public Tv mb90() { return mb90; }

    public boolean isRunning() { return running; }

    /** Binds every port; throws (and frees what it bound) when one is taken. */
    public synchronized void start() throws IOException {
        if (running) return;
        running = true;
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-tv");
            t.setDaemon(true);
            return t;
        });
        try {
            DatagramSocket ssdp = udp(probeAddress, SSDP_PORT), ssdpReply = udp(MB100_IP, 0);
            DatagramSocket query = udp(probeAddress, QUERY_PORT), queryReply = udp(MB90_IP, 0);
            pool.execute(() -> probeLoop(ssdp, ssdpReply, mb100));
            pool.execute(() -> probeLoop(query, queryReply, mb90));

            http = HttpServer.create(new InetSocketAddress(MB100_IP, MB100_HTTP_PORT), 50);
            http.createContext("/", this::handleHttp);
            http.setExecutor(pool);
            http.start();

            ws = new StatusServer();
            ws.startAndWait();

            for (int port : new int[] {MB90_COMMAND_PORT, MB90_TOUCHPAD_PORT, MB90_STATUS_PORT}) {
                ServerSocket ss = new ServerSocket();
                ss.setReuseAddress(true);
                ss.bind(new InetSocketAddress(MB90_IP, port));
                resources.add(ss);
                pool.execute(() -> acceptLoop(ss, port));
            }
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
        log(null, "MB100 at " + MB100_IP + " (" + MB100_LOCATION + ", websocket " + MB100_WEBSOCKET_URL
                + "), MB90 at " + MB90_IP + " (command " + MB90_COMMAND_PORT + ", touchpad " + MB90_TOUCHPAD_PORT
                + ", status " + MB90_STATUS_PORT + "); probes on " + probeAddress + ":" + SSDP_PORT + "/udp and "
                + probeAddress + ":" + QUERY_PORT + "/udp");
    }

    /** Closes every socket and frees every port; the TVs keep their state. */
    public synchronized void stop() {
        if (!running) return;
        running = false;
        mb100.dropLink();
        mb90.dropLink();
        for (Closeable c : resources) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        resources.clear();
        if (http != null) http.stop(0);
        http = null;
        if (ws != null) {
            try {
                ws.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ws = null;
        if (pool != null) pool.shutdownNow();
        pool = null;
        log(null, "stopped");
    }

    /** Polls cond every 20 ms until it holds or timeoutMs passes; returns its last value. */
    public static boolean await(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return cond.getAsBoolean();
            }
        }
        return true;
    }

    private DatagramSocket udp(String address, int port) throws IOException {
        DatagramSocket s = new DatagramSocket(new InetSocketAddress(address, port));
        resources.add(s);
        return s;
    }

    static void log(Tv tv, String text) {
        System.out.println("[stand-in TV" + (tv == null ? "" : " " + tv.model + " " + tv.ip) + "] " + text);
    }

    // ---- discovery --------------------------------------------------------------------------

    /** Answers probes from a socket bound to the TV's own address, so the reply comes from its IP. */
    private void probeLoop(DatagramSocket in, DatagramSocket out, Tv tv) {
        byte[] buf = new byte[4096];
        while (!in.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                in.receive(p);
                String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim();
                String reply = null;
                if (tv == mb100 && text.startsWith("M-SEARCH") && (text.contains(DIAL_ST) || text.contains("ssdp:all"))) {
                    reply = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + MB100_LOCATION
                            + "\r\nSERVER: Linux/5.0 UPnP/1.0 StandInTV/1.0\r\nST: " + DIAL_ST
                            + "\r\nUSN: uuid:stand-in-mb100::" + DIAL_ST + "\r\n\r\n";
                } else if (tv == mb90 && text.startsWith("vr_query_tv")) {
                    reply = tv.queryResponse();
                }
                log(tv, "probe from " + p.getSocketAddress() + ": " + text.replace("\r\n", " | ")
                        + (reply == null ? " (not answered)" : ""));
                if (reply != null) {
                    byte[] b = reply.getBytes(StandardCharsets.UTF_8);
                    out.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!in.isClosed()) log(tv, "probe listener: " + e);
            }
        }
    }

    // ---- MB100: HTTP --------------------------------------------------------------------------

    private void handleHttp(HttpExchange ex) throws IOException {
        Tv tv = mb100;
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher cm = type == null ? null : Pattern.compile("charset=([\\w.-]+)").matcher(type);
        Charset cs = cm != null && cm.find() ? Charset.forName(cm.group(1)) : StandardCharsets.ISO_8859_1;
        String body = new String(ex.getRequestBody().readAllBytes(), cs).trim();
        tv.record(method + " " + path + (body.isEmpty() ? "" : " " + body));
        int status = 200;
        String reply;
        try {
            if (method.equals("GET") && path.equals("/dd.xml")) {
                ex.getResponseHeaders().add("Application-URL", MB100_APPS_URL);
                ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
                reply = tv.deviceDescription();
            } else if (path.startsWith("/apps/vr/")) {
                reply = mb100Command(tv, method + " " + path.substring("/apps/vr/".length()), body);
            } else {
                reply = null;
            }
            if (reply == null) {
                status = 404;
                reply = "not found";
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            reply = e.getMessage();
        }
        log(tv, "  -> " + status + " " + reply.replace("\n", " "));
        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
        if (!ex.getResponseHeaders().containsKey("Content-Type"))
            ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** @return the reply body, null for 404; IllegalArgumentException gives 400 */
    private String mb100Command(Tv tv, String command, String body) {
        switch (command) {
            case "GET getwebsocketlink": return MB100_WEBSOCKET_URL;
            case "GET volume": return "VOLUME = " + tv.volume();
            case "GET program": return tv.programXml();
            case "GET activechannellist": return tv.channelListXml();
            case "GET specialportalapps": return tv.portalApps();
            case "GET timerlist": return tv.timedList(false);
            case "GET recordlist": return tv.timedList(true);
            case "GET tvstate": return "<tv_state value='" + tv.tvState() + "'/>";
            case "GET startfollowtv": {
                String url = tv.startFollowTv("http://" + tv.ip + ":8554/live/");
                return url == null ? "followtv_started_status:7" : "followtv_started_url:" + url;
            }
            case "GET stopfollowtv": return tv.stopFollowTv() ? "followtv_stopped" : "followtv_not_running";
            case "POST remote": tv.key(attr(body, "key", "code")); return "OK";
            case "POST setvolume": tv.setVolume(intAttr(body, "volume", "level")); return "OK";
            case "POST setcurrentchannel": return tv.setChannel(intAttr(body, "channel", "rsn")) ? "OK" : null;
            case "POST keyboard": tv.keyboardChar(intAttr(body, "key", "value")); return "OK";
            case "POST mouseevent":
                tv.touch(intAttr(body, "event_data", "dx"), intAttr(body, "event_data", "dy"), intAttr(body, "event_data", "button"));
                return "OK";
            case "POST setdimmode": tv.setDimMode(attr(body, "dim_mode", "dim_value")); return "OK";
            case "POST browserseturl": return tv.openBrowser(attr(body, "load", "url"));
            case "POST changechannelinfo": return changeChannelInfo(tv, body);
            case "POST addrecord": return "<record id='" + tv.addTimed(true, body) + "'/>";
            case "POST addtimer": return "<timer id='" + tv.addTimed(false, body) + "'/>";
            case "POST deleterecord": return tv.deleteTimed(true, intAttr(body, "record", "id")) ? "OK" : null;
            case "POST deletetimer": return tv.deleteTimed(false, intAttr(body, "timer", "id")) ? "OK" : null;
            default: return null;
        }
    }

    private static String changeChannelInfo(Tv tv, String body) {
        return tv.changeChannel(intAttr(body, "old_service", "rsn"), intAttr(body, "new_service", "rsn"),
                attr(body, "new_service", "channel_name"));
    }

    /** The value of attribute name in the first element called element, quoted with ' or ", entities read as XML does. */
    static String attr(String xml, String element, String name) {
        Matcher m = Pattern.compile("<" + element + "\\b[^>]*?\\b" + name + "\\s*=\\s*(['\"])(.*?)\\1").matcher(xml);
        if (!m.find()) throw new IllegalArgumentException("missing " + element + "/@" + name);
        return Parser.unescapeEntities(m.group(2), true);
    }

    static int intAttr(String xml, String element, String name) {
        String v = attr(xml, element, name).trim();
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + element + "/@" + name + "=" + v);
        }
    }

    // ---- MB100: status websocket ------------------------------------------------------------

    private final class StatusServer extends WebSocketServer {
        private final CountDownLatch started = new CountDownLatch(1);
        private volatile Exception failure;

        StatusServer() {
            super(new InetSocketAddress(MB100_IP, MB100_WS_PORT));
            setReuseAddr(true);
            setDaemon(true);
        }

        void startAndWait() throws IOException {
            start();
            try {
                if (!started.await(10, TimeUnit.SECONDS)) failure = new IOException("websocket server did not start");
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (failure != null) throw new IOException("websocket " + MB100_IP + ":" + MB100_WS_PORT + ": " + failure, failure);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Link link = new Link(conn);
            conn.setAttachment(link);
            mb100.addLink(link, Link.COMMAND, Link.STATUS);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            Link link = conn.getAttachment();
            if (link != null) mb100.removeLink(link);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            mb100.record("websocket: " + message + " (ignored)");
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            } else {
                log(mb100, "websocket error: " + ex);
            }
        }
    }

    // ---- MB90: TCP lines ----------------------------------------------------------------------

    private void acceptLoop(ServerSocket ss, int port) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                pool.execute(() -> serveMb90(s, port));
            } catch (IOException | RuntimeException e) {
                if (!ss.isClosed()) log(mb90, "accept on " + port + ": " + e);
            }
        }
    }

    private void serveMb90(Socket s, int port) {
        Tv tv = mb90;
        int kind = port == MB90_COMMAND_PORT ? Link.COMMAND : port == MB90_STATUS_PORT ? Link.STATUS : Link.TOUCHPAD;
        Link link;
        try {
            link = new Link(s);
        } catch (IOException e) {
            return;
        }
        tv.addLink(link, kind);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                tv.record((kind == Link.COMMAND ? "" : LINK_NAMES[kind] + ": ") + line);
                if (kind == Link.COMMAND) {
                    String reply;
                    try {
                        reply = mb90Command(tv, line);
                    } catch (IllegalArgumentException e) {
                        reply = null;
                        log(tv, "  malformed: " + e.getMessage());
                    }
                    if (reply != null) {
                        log(tv, "  -> " + reply);
                        link.send(reply);
                    }
                } else if (kind == Link.TOUCHPAD) {
                    Matcher dx = Pattern.compile("\"dx\"\\s*:\\s*(-?\\d+)").matcher(line);
                    Matcher dy = Pattern.compile("\"dy\"\\s*:\\s*(-?\\d+)").matcher(line);
                    Matcher bt = Pattern.compile("\"buttons\"\\s*:\\s*(-?\\d+)").matcher(line);
                    if (dx.find() && dy.find() && bt.find()) {
                        tv.touch(Integer.parseInt(dx.group(1)), Integer.parseInt(dy.group(1)), Integer.parseInt(bt.group(1)));
                    } else {
                        log(tv, "  not a mouse event, ignored");
                    }
                }
            }
        } catch (IOException e) {
            // link dropped or closed by the phone
        } finally {
            tv.removeLink(link);
            link.close();
        }
    }

    /** @return the one reply line for a query, null for commands that get none */
    private String mb90Command(Tv tv, String line) {
        String[] w = line.split("\\s+", 2);
        String op = w[0], arg = w.length > 1 ? w[1].trim() : "";
        String reply = null;
        switch (op) {
            case "GETINFO":
                switch (arg) {
                    case "ACTIVECHANNELLIST": reply = tv.channelListXml(); break;
                    case "PROGRAM": reply = tv.programXml(); break;
                    case "TIMER_LIST": reply = tv.timedList(false); break;
                    case "RECORD_LIST": reply = tv.timedList(true); break;
                    case "TVSTATE": reply = "<tv_state value='" + tv.tvState() + "'/>"; break;
                    default: break;
                }
                break;
            case "GETSPECIALPORTALAPPS": reply = tv.portalApps(); break;
            case "GETVOLUME": reply = "VOLUME=" + tv.volume(); break;
            case "VOLUME": tv.setVolume(number(arg)); break;
            case "SETCHANNEL": tv.setChannel(number(arg)); break;
            case "SETURL": reply = tv.openBrowser(attr(arg, "load", "url")); break;
            case "STARTFOLLOWTV": {
                String url = tv.startFollowTv("rtsp://" + tv.ip + ":5555/live/");
                reply = url == null ? "timeshift_started_status:2" : "timeshift_started_url:" + url;
                break;
            }
            case "SETFOLLOWTVDEVICESTATUS": reply = "followtv_device_status:" + tv.setFollowTvDevice(number(arg) != 0); break;
            case "BACKLIGHTDIM": tv.setDimMode(arg); break;
            case "CHANGECHANNELINFO": {
                String r = changeChannelInfo(tv, arg);
                reply = r == null ? "channel_not_found" : r;
                break;
            }
            case "ADD_RECORD": reply = "<record id='" + tv.addTimed(true, arg) + "'/>"; break;
            case "ADD_TIMER": reply = "<timer id='" + tv.addTimed(false, arg) + "'/>"; break;
            case "DELETE_RECORD": reply = tv.deleteTimed(true, intAttr(arg, "record", "id")) ? "deleted" : "not_found"; break;
            case "DELETE_TIMER": reply = tv.deleteTimed(false, intAttr(arg, "timer", "id")) ? "deleted" : "not_found"; break;
            case "VERIFICATIONPOPUP": tv.setVerificationPopup(number(arg)); break;
            default:
                if (line.matches("\\d+") && tv.keyboardState() != 0) {
                    tv.keyboardChar(Integer.parseInt(line));
                } else if (line.matches("\\d+|BUTTON_\\w+")) {
                    tv.key(line);
                } else {
                    log(tv, "  unknown command, ignored");
                }
                return null;
        }
        return reply;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + s);
        }
    }

    // ---- links --------------------------------------------------------------------------------

    /** One connection from the phone: a websocket (MB100) or a TCP socket (MB90). */
    static final String[] LINK_NAMES = {"command", "status", "touchpad"};

    static final class Link {
        static final int COMMAND = 0, STATUS = 1, TOUCHPAD = 2;
        private final Socket socket;
        private final PrintWriter out;
        private final WebSocket ws;

        Link(Socket s) throws IOException {
            socket = s;
            out = new PrintWriter(s.getOutputStream(), false, StandardCharsets.UTF_8);
            ws = null;
        }

        Link(WebSocket ws) {
            socket = null;
            out = null;
            this.ws = ws;
        }

        synchronized void send(String text) {
            if (ws != null) {
                if (ws.isOpen()) ws.send(text);
            } else {
                out.print(text + "\n");
                out.flush();
            }
        }

        void close() {
            try {
                if (ws != null) ws.close(CloseFrame.GOING_AWAY, "link dropped");
                else socket.close();
            } catch (IOException | RuntimeException ignored) {
            }
        }

        @Override
        public String toString() {
            return ws != null ? "websocket " + ws.getRemoteSocketAddress() : "tcp " + socket.getRemoteSocketAddress()
                    + " -> " + socket.getLocalPort();
        }
    }

    // ---- one TV's state -----------------------------------------------------------------------

    /** The state of one TV. Commands change it; answers and status pushes come from it. */
    public static final class Tv {
        private static Map<String, String> keyNames;

        public final String model, ip, mac, name, softwareVersion;
        private final List<Set<Link>> links = List.of(new CopyOnWriteArraySet<>(), new CopyOnWriteArraySet<>(),
                new CopyOnWriteArraySet<>());
        private final List<String> received = new ArrayList<>(), keys = new ArrayList<>();
        private final List<int[]> touches = new ArrayList<>();
        private final LinkedHashMap<Integer, String> channels = new LinkedHashMap<>();
        private final TreeMap<Integer, String> records = new TreeMap<>(), timers = new TreeMap<>();
        private boolean on, muted, browserOpen, portal, followingTv, followTvDevice, qui;
        private int volume, currentRsn, keyboard, nextTimedId, verificationPopup;
        private String tvState, keyboardText, browserUrl, dimMode, digits, verificationKey, dialVersion;
        private long lastDigitAt;
        private int totalConnections;

        Tv(String model, String ip, String mac, String name, String softwareVersion) {
            this.model = model;
            this.ip = ip;
            this.mac = mac;
            this.name = name;
            this.softwareVersion = softwareVersion;
            reset();
        }

        /** Back to the factory state (switched on, no verification key); open links and totalConnections stay. */
        public synchronized void reset() {
            on = true;
            qui = false;
            verificationKey = dialVersion = null;
            muted = browserOpen = portal = followingTv = followTvDevice = false;
            volume = 25;
            keyboard = 0;
            tvState = "DEFAULT";
            keyboardText = "";
            browserUrl = dimMode = null;
            digits = "";
            verificationPopup = 0;
            received.clear();
            keys.clear();
            touches.clear();
            records.clear();
            timers.clear();
            nextTimedId = 1;
            channels.clear();
            String[] names = {"TRT 1", "Show TV", "Star TV", "ATV", "Kanal D", "NTV", "TRT Haber", "Fox"};
            for (int i = 0; i < names.length; i++) channels.put(i + 1, names[i]);
            channels.put(105, "TRT Spor");
            currentRsn = 1;
        }

        // -- read by tests and the console --

        public synchronized boolean isOn() { return on; }
        public synchronized int volume() { return volume; }
        public synchronized boolean isMuted() { return muted; }
        public synchronized int currentChannel() { return currentRsn; }
        public synchronized String currentChannelName() { return channels.get(currentRsn); }
        public synchronized Map<Integer, String> channels() { return new LinkedHashMap<>(channels); }
        /** The last remote key as a BUTTON_* name (the raw text when the code is not in Mapper), or null. */
        public synchronized String lastKey() { return keys.isEmpty() ? null : keys.get(keys.size() - 1); }
        public synchronized List<String> keys() { return new ArrayList<>(keys); }
        /** 0 closed, 1 open on a widget, 2 open on an HTML input. */
        public synchronized int keyboardState() { return keyboard; }
        public synchronized String keyboardText() { return keyboardText; }
        public synchronized boolean isBrowserOpen() { return browserOpen; }
        public synchronized String browserUrl() { return browserUrl; }
        public synchronized boolean isInPortal() { return portal; }
        public synchronized boolean isFollowingTv() { return followingTv; }
        public synchronized String dimMode() { return dimMode; }
        public synchronized int verificationPopup() { return verificationPopup; }
        /** Each touch as {dx, dy, buttons}. */
        public synchronized List<int[]> touches() { return new ArrayList<>(touches); }
        /** Every command received, as printed. */
        public synchronized List<String> commands() { return new ArrayList<>(received); }
        public synchronized Map<Integer, String> records() { return new TreeMap<>(records); }
        public synchronized Map<Integer, String> timers() { return new TreeMap<>(timers); }
        /** The value get-state answers: ACTIVESTNDBY while off. */
        public synchronized String tvState() { return on ? tvState : "ACTIVESTNDBY"; }
        /** Open links from the phone: websockets (MB100) or TCP command sockets (MB90). */
        public int connectionCount() { return links.get(Link.COMMAND).size(); }
        public int statusConnectionCount() { return links.get(Link.STATUS).size(); }
        public int touchpadConnectionCount() { return links.get(Link.TOUCHPAD).size(); }
        /** Links accepted since this object was made (all kinds). */
        public synchronized int totalConnections() { return totalConnections; }

        // -- configuration (MB100 device description) --

        /** Advertised as locale/verification_key (MB100); null leaves it out (no PIN asked). */
        public synchronized void setVerificationKey(String key) { verificationKey = key; }
        public synchronized void setQui(boolean value) { qui = value; }
        /** Advertised as locale/dial_version (MB100); null leaves it out. */
        public synchronized void setDialVersion(String version) { dialVersion = version; }

        /** The PIN the phone expects for this TV's verification key, -1 without a key. */
        public synchronized int pin() {
            if (verificationKey == null) return -1;
            int h = Character.digit(mac.charAt(mac.length() - 1), 16);
            int pin = ((2 * h + 1) * Integer.parseInt(verificationKey)) % 10000;
            return pin < 1000 ? pin + 1986 : pin;
        }

        // -- actions for tests and the console --

        /** kind 1 = widget, 2 = HTML input; clears the text and pushes keyboard_open_status:kind. */
        public synchronized void openKeyboard(int kind) {
            if (kind != 1 && kind != 2) throw new IllegalArgumentException("keyboard kind 1 or 2");
            keyboard = kind;
            keyboardText = "";
            push("keyboard_open_status:" + kind);
        }

        public synchronized void closeKeyboard() {
            if (keyboard == 0) return;
            keyboard = 0;
            push("keyboard_open_status:0");
        }

        public synchronized void openBrowser() {
            openBrowser(browserUrl == null ? "about:blank" : browserUrl);
        }

        public synchronized void closeBrowser() {
            if (!browserOpen) return;
            closeKeyboard();
            browserOpen = false;
            push("<open_browser_status value='0'/>");
        }

        public synchronized void setPortal(boolean open) {
            if (portal == open) return;
            portal = open;
            tvState = open ? "PORTAL" : "DEFAULT";
            push("tv_portal_status:" + (open ? 1 : 0));
            if (!open) push("<tv_state value='DEFAULT'/>");
        }

        /** One of DEFAULT, PORTAL, TELETEXT, MEDIA_BROWSER, EPG, BACKLIGHT_OFF; pushed as tv_state. */
        public synchronized void setTvState(String state) {
            tvState = state;
            portal = state.equals("PORTAL");
            push("<tv_state value='" + state + "'/>");
        }

        public synchronized void switchOff() { setPower(false); }

        public synchronized void switchOn() { setPower(true); }

        /** Replaces the channel list (rsn -> name, in order), tunes the first and pushes channel_list_changed. */
        public synchronized void setChannels(Map<Integer, String> list) {
            channels.clear();
            channels.putAll(list);
            currentRsn = channels.isEmpty() ? 0 : channels.keySet().iterator().next();
            push("<channel_list_changed/>");
        }

        /** Closes every link from the phone (as a network loss would). */
        public void dropLink() {
            for (Set<Link> set : links) {
                for (Link l : set) l.close();
                set.clear();
            }
        }

        // -- what the transports call --

        synchronized void record(String text) {
            received.add(text);
            log(this, text);
        }

        synchronized void addLink(Link link, int... kinds) {
            totalConnections++;
            for (int k : kinds) links.get(k).add(link);
            log(this, LINK_NAMES[kinds[kinds.length - 1]] + " link opened: " + link);
        }

        void removeLink(Link link) {
            boolean removed = false;
            for (Set<Link> set : links) removed |= set.remove(link);
            if (removed) log(this, "link closed: " + link);
        }

        private void push(String status) {
            log(this, "  push " + status + " to " + links.get(Link.STATUS).size() + " status link(s)");
            for (Link l : links.get(Link.STATUS)) l.send(status);
        }

        String queryResponse() {
            return "vr_tv_query_rsp " + MB90_COMMAND_PORT + " mb90 " + mac + " " + MB90_STATUS_PORT + " 0 1 "
                    + name.replace(' ', '_') + " " + softwareVersion;
        }

        synchronized String deviceDescription() {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><locale>")
                    .append("<name>").append(name).append("</name>")
                    .append("<is_3D_active>0</is_3D_active><browser_type>1</browser_type>")
                    .append("<tv_version>").append(model.toLowerCase()).append("</tv_version>")
                    .append("<software_version>").append(softwareVersion).append("</software_version>")
                    .append("<mac>").append(mac).append("</mac>");
            if (verificationKey != null) sb.append("<verification_key>").append(verificationKey).append("</verification_key>");
            if (qui) sb.append("<is_qui>1</is_qui>");
            if (dialVersion != null) sb.append("<dial_version>").append(dialVersion).append("</dial_version>");
            return sb.append("</locale></root>").toString();
        }

        synchronized String channelListXml() {
            if (channels.isEmpty()) return "channel_list_size = 0";
            StringBuilder sb = new StringBuilder("<channel_list>");
            for (Map.Entry<Integer, String> e : channels.entrySet())
                sb.append("<channel rsn='").append(e.getKey()).append("' channel_name='").append(e.getValue()).append("'/>");
            return sb.append("</channel_list>").toString();
        }

        synchronized String programXml() {
            String n = channels.get(currentRsn);
            return "<channel rsn='" + (n == null ? 0 : currentRsn) + "' channel_name='" + (n == null ? "" : n) + "'/>";
        }

        synchronized String portalApps() {
            return "Skype:0|OpenBrowser:1|Maxdome:0|Netflix:1|Nowtilus:0|Topfun:0|Turkcell:0|Antix:0|PVR:"
                    + (records.isEmpty() && timers.isEmpty() ? 0 : 1);
        }

        synchronized String timedList(boolean isRecord) {
            String tag = isRecord ? "record" : "timer";
            StringBuilder sb = new StringBuilder("<" + tag + "_list>");
            for (int id : (isRecord ? records : timers).keySet()) sb.append(String.format("<%s id='%08d'/>", tag, id));
            return sb.append("</").append(tag).append("_list>").toString();
        }

        /** Stores the timed object, pushes the list change, returns its 8-digit id. */
        synchronized String addTimed(boolean isRecord, String xml) {
            int id = nextTimedId++;
            (isRecord ? records : timers).put(id, xml);
            String idText = String.format("%08d", id);
            push(String.format("<%s id='%s'/>", isRecord ? "record" : "timer", idText));
            return idText;
        }

        synchronized boolean deleteTimed(boolean isRecord, int id) {
            if ((isRecord ? records : timers).remove(id) == null) return false;
            push(String.format("<%s id='%08d'/>", isRecord ? "record" : "timer", id));
            return true;
        }

        synchronized void setVolume(int level) {
            volume = Math.max(0, Math.min(100, level));
            muted = false;
            log(this, "  volume " + volume);
        }

        synchronized boolean setChannel(int rsn) {
            if (!channels.containsKey(rsn)) {
                log(this, "  no channel " + rsn);
                return false;
            }
            currentRsn = rsn;
            log(this, "  channel " + rsn + " " + channels.get(rsn));
            return true;
        }

        /** Renames/renumbers a channel; returns the new channel element, null if oldRsn is unknown. */
        synchronized String changeChannel(int oldRsn, int newRsn, String newName) {
            if (!channels.containsKey(oldRsn)) return null;
            LinkedHashMap<Integer, String> copy = new LinkedHashMap<>();
            for (Map.Entry<Integer, String> e : channels.entrySet()) {
                if (e.getKey() == oldRsn) copy.put(newRsn, newName);
                else if (e.getKey() != newRsn) copy.put(e.getKey(), e.getValue());
            }
            channels.clear();
            channels.putAll(copy);
            if (currentRsn == oldRsn) currentRsn = newRsn;
            push("<channel_list_changed/>");
            return "<channel rsn='" + newRsn + "' channel_name='" + newName + "'/>";
        }

        /** Opens the browser on url (pushing open_browser_status 1 if it was closed); returns the load element. */
        synchronized String openBrowser(String url) {
            browserUrl = url;
            if (!browserOpen) {
                browserOpen = true;
                push("<open_browser_status value='1'/>");
            }
            return "<load url='" + url + "'/>";
        }

        /** @return the stream URL, or null when the browser blocks follow-TV */
        synchronized String startFollowTv(String urlPrefix) {
            if (browserOpen || !on) return null;
            followingTv = true;
            return urlPrefix + currentRsn;
        }

        synchronized boolean stopFollowTv() {
            if (!followingTv) return false;
            followingTv = false;
            push("timeshift_started_status:0");
            return true;
        }

        synchronized int setFollowTvDevice(boolean value) {
            followTvDevice = value;
            return value ? 1 : 0;
        }

        synchronized void setDimMode(String value) {
            dimMode = value;
        }

        synchronized void setVerificationPopup(int id) {
            verificationPopup = id;
            log(this, id == 0 ? "  verification popup closed" : "  verification popup " + id + " shown");
        }

        synchronized void touch(int dx, int dy, int buttons) {
            touches.add(new int[] {dx, dy, buttons});
        }

        /** A typed character (decimal code point); 8 deletes, 13 submits and closes the keyboard. */
        synchronized void keyboardChar(int codePoint) {
            if (codePoint == 8) {
                if (!keyboardText.isEmpty())
                    keyboardText = keyboardText.substring(0, keyboardText.offsetByCodePoints(keyboardText.length(), -1));
            } else if (codePoint == 13) {
                closeKeyboard();
            } else {
                keyboardText = keyboardText + new String(Character.toChars(codePoint));
            }
            log(this, "  keyboard text \"" + keyboardText + "\"");
        }

        /** A remote key: a Mapper code (MB100 key code, MB90 line) or a raw BUTTON_* name. */
        synchronized void key(String raw) {
            String name = raw.matches("\\d+") ? keyNames().getOrDefault(raw, raw) : raw;
            if (name.endsWith("_2")) name = name.substring(0, name.length() - 2);
            keys.add(name);
            log(this, "  key " + name + (on || name.equals("BUTTON_POWER") ? "" : " (ignored: TV is off)"));
            if (name.equals("BUTTON_POWER")) {
                setPower(!on);
                return;
            }
            if (!on) return;
            switch (name) {
                case "BUTTON_VOL_UP": setVolume(volume + 1); break;
                case "BUTTON_VOL_DOWN": setVolume(volume - 1); break;
                case "BUTTON_MUTE": muted = !muted; break;
                case "BUTTON_PROG_UP": step(1); break;
                case "BUTTON_PROG_DOWN": step(-1); break;
                case "BUTTON_HOME": setPortal(true); break;
                case "BUTTON_BACK": closeKeyboard(); break;
                case "BUTTON_EXIT": closeBrowser(); closeKeyboard(); setPortal(false); break;
                case "BUTTON_STOP": stopFollowTv(); break;
                default:
                    if (name.matches("BUTTON_\\d")) digit(name.charAt(7));
            }
        }

        private void setPower(boolean value) {
            if (on == value) return;
            on = value;
            log(this, value ? "  switched on" : "  switched off");
            if (value) {
                push("<tv_state value='DEFAULT'/>");
            } else {
                keyboard = 0;
                browserOpen = portal = followingTv = false;
                tvState = "DEFAULT";
                push("tv_status:0");
            }
        }

        private void step(int delta) {
            if (channels.isEmpty()) return;
            List<Integer> rsns = new ArrayList<>(channels.keySet());
            int i = rsns.indexOf(currentRsn);
            setChannel(rsns.get(Math.floorMod(i + delta, rsns.size())));
        }

        /** Digits typed within 2 s of each other form one number; each prefix that is a channel tunes it. */
        private void digit(char d) {
            long now = System.currentTimeMillis();
            if (now - lastDigitAt > 2000 || digits.length() >= 4) digits = "";
            lastDigitAt = now;
            digits += d;
            int rsn = Integer.parseInt(digits);
            if (channels.containsKey(rsn)) setChannel(rsn);
        }

        /** Mapper code -> BUTTON_* name; where two names share a code, the one without _2 wins. */
        private static synchronized Map<String, String> keyNames() {
            if (keyNames == null) {
                Map<String, String> m = new HashMap<>();
                Mapper mapper = Mapper.getInstance();
                for (String n : mapper.buttonList) {
                    String code = mapper.getValueForMessage(n);
                    if (code != null && (!m.containsKey(code) || m.get(code).endsWith("_2"))) m.put(code, n);
                }
                keyNames = m;
            }
            return keyNames;
        }
    }
}
