// Starts the stand-ins for the TV (StandInTV: an MB100 and an MB90 on loopback) and for the maker's
// web server (WebServer, HTTPS on 127.0.0.1:8443), prints where they listen, and keeps running.
// Commands on standard input change the TVs' state; "help" lists them.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class Main {

    public static void main(String[] args) throws Exception {
        StandInTV tvs = new StandInTV(System.getProperty("standin.probeAddress", "127.0.0.1"));
        WebServer web = new WebServer();
        tvs.start();
        web.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            web.stop();
            tvs.stop();
        }));
        System.out.println("Stand-ins running.");
        System.out.println("  MB100 TV  " + StandInTV.MB100_IP + "  description " + StandInTV.MB100_LOCATION
                + "  apps " + StandInTV.MB100_APPS_URL + "  websocket " + StandInTV.MB100_WEBSOCKET_URL);
        System.out.println("  MB90 TV   " + StandInTV.MB90_IP + "  command " + StandInTV.MB90_COMMAND_PORT
                + "  touchpad " + StandInTV.MB90_TOUCHPAD_PORT + "  status " + StandInTV.MB90_STATUS_PORT);
        System.out.println("  probes    M-SEARCH to 127.0.0.1:" + StandInTV.SSDP_PORT + "/udp, vr_query_tv_version_782 to 127.0.0.1:"
                + StandInTV.QUERY_PORT + "/udp (detection_address = 127.0.0.1)");
        System.out.println("  web       https://policy.example:" + WebServer.PORT + WebServer.PRIVACY_PATH
                + "  https://channels.example:" + WebServer.PORT + WebServer.CHANNELS_PATH);
        System.out.println("  clients:  -Djdk.net.hosts.file=" + WebServer.hostsFile() + " -Djavax.net.ssl.trustStore="
                + web.trustStore() + " -Djavax.net.ssl.trustStorePassword=" + WebServer.PASSWORD);
        System.out.println("Type help for console commands.");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                if (!command(tvs, line.trim().split("\\s+"))) break;
            } catch (RuntimeException e) {
                System.out.println("? " + e.getMessage());
            }
        }
        if (line == null) Thread.currentThread().join(); // no console: keep serving until killed
        System.exit(0);
    }

    /** @return false to quit */
    private static boolean command(StandInTV tvs, String[] w) {
        if (w[0].isEmpty()) return true;
        if (w[0].equals("quit") || w[0].equals("exit")) return false;
        if (w[0].equals("help") || w.length < 2) {
            System.out.println("<tv> <command>, tv = mb100 | mb90 | both:\n"
                    + "  state | keyboard 1|2|0 | browser 1|0 | portal 1|0 | tvstate X | off | on | drop | reset | vkey NNNN|none\n"
                    + "quit");
            return true;
        }
        List<StandInTV.Tv> targets = new ArrayList<>();
        if (!w[0].equals("mb90")) targets.add(tvs.mb100);
        if (!w[0].equals("mb100")) targets.add(tvs.mb90);
        if (!w[0].matches("mb100|mb90|both")) throw new IllegalArgumentException("tv is mb100, mb90 or both");
        String arg = w.length > 2 ? w[2] : "1";
        for (StandInTV.Tv tv : targets) {
            switch (w[1]) {
                case "state":
                    System.out.println(tv.model + " " + tv.ip + ": " + (tv.isOn() ? "on" : "off") + ", state " + tv.tvState()
                            + ", volume " + tv.volume() + (tv.isMuted() ? " (muted)" : "") + ", channel " + tv.currentChannel()
                            + " " + tv.currentChannelName() + ", keyboard " + tv.keyboardState() + " \"" + tv.keyboardText()
                            + "\", browser " + (tv.isBrowserOpen() ? tv.browserUrl() : "closed") + ", last key " + tv.lastKey()
                            + ", touches " + tv.touches().size() + ", links " + tv.connectionCount() + "/"
                            + tv.statusConnectionCount() + "/" + tv.touchpadConnectionCount() + " (command/status/touchpad)"
                            + (tv.pin() < 0 ? "" : ", PIN " + tv.pin()));
                    break;
                case "keyboard": if (arg.equals("0")) tv.closeKeyboard(); else tv.openKeyboard(Integer.parseInt(arg)); break;
                case "browser": if (arg.equals("0")) tv.closeBrowser(); else tv.openBrowser(); break;
                case "portal": tv.setPortal(!arg.equals("0")); break;
                case "tvstate": tv.setTvState(arg); break;
                case "off": tv.switchOff(); break;
                case "on": tv.switchOn(); break;
                case "drop": tv.dropLink(); break;
                case "reset": tv.reset(); break;
                case "vkey": tv.setVerificationKey(arg.equals("none") ? null : arg); break;
                default: throw new IllegalArgumentException("unknown command " + w[1] + " (try help)");
            }
        }
        return true;
    }
}
