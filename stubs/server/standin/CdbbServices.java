// Part of the stand-in for the courier app's server (see ServerStandIn): one group of its services.
package standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server services for paid-goods (CDBB) items of a shipment: send_items_cdbb.
 * Items: 0 courier, 1 AWB, 2 action (SEND_SCAN, CHECK_SCAN, UPDATE_ITEM); UPDATE_ITEM adds 3 item
 * no, 4 order id, 5 received (Y) or returned (N). The items of a shipment are the core's
 * Shipment.cdbb (seed kind "cdbb", sent in delivery_record fields 17-18).
 */
public final class CdbbServices implements ServerStandIn.Services {
    private final ServerStandIn server;

    /** AWB -> item no -> "Y" (received) or "N" (returned), for the items submitted so far. */
    public final Map<String, Map<String, String>> submitted = Collections.synchronizedMap(new LinkedHashMap<>());
    /** AWBs whose CDBB scan was sent (SEND_SCAN). */
    public final Set<String> scans = Collections.synchronizedSet(new LinkedHashSet<>());

    CdbbServices(ServerStandIn server) {
        this.server = server;
    }

    @Override
    public String call(String service, List<String> items) {
        if (!service.equals("send_items_cdbb")) return null;
        String awb = ServerStandIn.at(items, 1).trim(), action = ServerStandIn.at(items, 2);
        if (server.courier(ServerStandIn.at(items, 0)) == null) return "Courier " + ServerStandIn.at(items, 0) + " not found";
        ServerStandIn.Shipment s = server.shipments.stream().filter(x -> x.awb.equalsIgnoreCase(awb)).findFirst().orElse(null);
        if (s == null) return "AWB " + awb + " not found";
        Map<String, String> done = submitted.computeIfAbsent(s.awb, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
        switch (action) {
            case "SEND_SCAN":
                scans.add(s.awb);
                return "Scan CDBB AWB " + s.awb + " sukses";
            case "CHECK_SCAN":
                boolean all = s.cdbb.stream().allMatch(i -> done.containsKey(i.no()));
                return all || scans.contains(s.awb) ? "SUKSES" : "ITEMS";
            case "UPDATE_ITEM":
                String no = ServerStandIn.at(items, 3), received = ServerStandIn.at(items, 5);
                ServerStandIn.CdbbItem item = s.cdbb.stream()
                        .filter(i -> i.no().equals(no) && i.orderId().equals(ServerStandIn.at(items, 4))).findFirst().orElse(null);
                if (item == null) return "Item " + no + " of AWB " + s.awb + " not found";
                if (!received.equals("Y") && !received.equals("N")) return "Item " + no + ": received must be Y or N";
                if (done.containsKey(no)) return "ALREADY";
                done.put(no, received);
                return "SUCCESS";
            default:
                return "Unknown action " + action;
        }
    }
}
