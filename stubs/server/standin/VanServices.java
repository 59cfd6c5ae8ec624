// Part of the stand-in for the courier app's server (see ServerStandIn): one group of its services.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.ServerStandIn.at;

/** Stand-in server services for station/van scans and international settings: save_van, save_setting_int. */
public final class VanServices implements ServerStandIn.Services {
    private final ServerStandIn server;

    /** One accepted save_van call: the AWBs in scan order, the status, the comment and the courier. */
    public record Scan(List<String> awbs, String status, String comment, String courier, String time) {}

    public final List<Scan> scans = new CopyOnWriteArrayList<>();

    VanServices(ServerStandIn server) {
        this.server = server;
    }

    @Override
    public String call(String service, List<String> items) {
        switch (service) {
            case "save_van": return saveVan(items);
            case "save_setting_int": return saveSettingInt(items);
            default: return null;
        }
    }

    /** Items: AWBs joined by |, status, comment, courier. "#@#" for no AWBs,
     *  <count>#@#SUCCESS when kept (each AWB gets a tracking event of that status), x#@#<why> otherwise. */
    String saveVan(List<String> it) {
        String list = at(it, 0).trim(), status = at(it, 1).trim();
        if (list.isEmpty()) return "#@#";
        ServerStandIn.Courier c = server.courier(at(it, 3));
        if (c == null) return "x#@#Courier " + ServerStandIn.clean(at(it, 3)) + " not found";
        if (status.isEmpty()) return "x#@#Status is empty";
        List<String> awbs = new ArrayList<>();
        for (String a : list.split("\\|")) {
            String awb = a.trim();
            if (awb.isEmpty()) continue;
            if (server.shipments.stream().noneMatch(s -> s.awb.equalsIgnoreCase(awb)))
                return "x#@#AWB " + ServerStandIn.clean(awb) + " not found";
            awbs.add(awb);
        }
        String[] stamp = ServerStandIn.now().split(" ");
        String date = stamp[0], time = stamp[1];
        for (String awb : awbs) {
            Map<String, String> info = new LinkedHashMap<>();
            info.put("comment", at(it, 2));
            server.events.add(new ServerStandIn.Event(awb, status, date, time, c.id, info));
        }
        scans.add(new Scan(List.copyOf(awbs), status, at(it, 2), c.id, date + " " + time));
        return awbs.size() + "#@#SUCCESS";
    }

    /** Items: courier, international courier ID, signature record, route number. */
    String saveSettingInt(List<String> it) {
        ServerStandIn.Courier c = server.courier(at(it, 0));
        if (c == null) return "FAILED#@#Courier " + ServerStandIn.clean(at(it, 0)) + " not found";
        if (at(it, 1).trim().isEmpty() || at(it, 2).trim().isEmpty() || at(it, 3).trim().isEmpty())
            return "FAILED#@#All three values are required";
        c.intlId = at(it, 1).trim();
        c.signatureRecord = at(it, 2).trim();
        c.routeNumber = at(it, 3).trim();
        c.lastAction = "SETTING_INT " + ServerStandIn.now();
        return "SUCCESS#@#" + c.id.toUpperCase(Locale.ROOT);
    }
}
