// Part of the stand-in for the courier app's server (see ServerStandIn): one group of its services.
package standin;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.ServerStandIn.at;
import static standin.ServerStandIn.fields;
import static standin.ServerStandIn.or;

/**
 * Stand-in server services for retail partners (MRS). Sellers are the one
 * record behind every list: an open lead (status 1, no courier) counts in its area's row of
 * get_mrs_list_verification_data until save_mrs_list_verification assigns the area's leads to a
 * courier (status 2); save_mrs_verification then verifies (4), rejects (3) or adds (4) a seller and
 * stamps it with the courier, the kind of save and the day, which get_mrs_komisiku counts. The
 * seller's photo arrives through the core's upload, keyed by awb = seller id.
 */
public final class MrsServices implements ServerStandIn.Services {
    private final ServerStandIn server;

    public static final class Seller {
        public String id, store, pic, phone, mobile, address, email = "", province = "", city = "", district = "",
                zip = "", station = "", status = "1", volume = "", cost = "", courier = "", done = "", doneDate = "",
                updatedAt = "", lat = "", lng = "", reasonId = "", reason = "", remarks = "";
    }

    /** Location rows: province, city, district, zip, area. */
    public record Location(String province, String city, String district, String zip, String area) {}

    /** Commission rate per kind of save (verified, add_new, failed). */
    public record Rate(String kind, String label, long rate) {}

    public final Map<String, Seller> sellers = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, String[]> windows = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, String> statuses = new LinkedHashMap<>(), volumes = new LinkedHashMap<>(),
            costs = new LinkedHashMap<>(), reasons = new LinkedHashMap<>();
    public final List<Location> locations = new CopyOnWriteArrayList<>();
    public final List<Rate> rates = new CopyOnWriteArrayList<>();
    /** A reply a test sets for a service (an error, "No Data", an odd row), given instead of the stand-in's own. */
    public final Map<String, String> replies = Collections.synchronizedMap(new LinkedHashMap<>());

    MrsServices(ServerStandIn server) {
        this.server = server;
    }

    @Override
    public boolean seed(String[] f) {
        ServerStandIn.Field r = new ServerStandIn.Field(f);
        switch (f[0]) {
            case "mrsaccess" -> windows.put(r.s(1).toUpperCase(Locale.ROOT), new String[] {r.s(2), r.s(3)});
            case "mrsstatus" -> statuses.put(r.s(1), r.s(2));
            case "mrsvolume" -> volumes.put(r.s(1), r.s(2));
            case "mrscost" -> costs.put(r.s(1), r.s(2));
            case "mrsreason" -> reasons.put(r.s(1), r.s(2));
            case "mrsrate" -> rates.add(new Rate(r.s(1), r.s(2), Long.parseLong(r.s(3))));
            case "mrsloc" -> locations.add(new Location(r.s(1), r.s(2), r.s(3), r.s(4), r.s(5)));
            case "mrsseller" -> {
                Seller s = new Seller();
                s.id = r.s(1); s.store = r.s(2); s.pic = r.s(3); s.phone = r.s(4); s.mobile = r.s(5); s.address = r.s(6);
                s.email = r.s(7); s.province = r.s(8); s.city = r.s(9); s.district = r.s(10); s.zip = r.s(11);
                s.station = r.s(12); s.status = r.s(13); s.volume = r.s(14); s.cost = r.s(15);
                s.courier = r.s(16).toUpperCase(Locale.ROOT); s.done = r.s(17); s.doneDate = r.s(18);
                s.updatedAt = ServerStandIn.now();
                sellers.put(s.id, s);
            }
            default -> { return false; }
        }
        return true;
    }

    @Override
    public String call(String service, List<String> items) {
        if (replies.containsKey(service)) return replies.get(service);
        switch (service) {
            case "get_mrs_time_access": return timeAccess(items);
            case "get_mrs_list_verification_data": return areas();
            case "save_mrs_list_verification": return requestArea(items);
            case "get_mrs_verification_data": return sellersOf(items);
            case "get_mrs_location": return location(items);
            case "get_mrs_jumlah_kiriman": return master(volumes, false);
            case "get_mrs_biaya_logistic_monthly": return master(costs, false);
            case "get_mrs_failed_reason": return master(reasons, true);
            case "save_mrs_verification": return save(items);
            case "get_mrs_komisiku": return komisi(items);
            default: return null;
        }
    }

    /** "1" inside the courier's window (HH:mm, both ends included), "0" outside it or without one. */
    String timeAccess(List<String> it) {
        String[] w = windows.get(at(it, 0).trim().toUpperCase(Locale.ROOT));
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        return w != null && now.compareTo(w[0]) >= 0 && now.compareTo(w[1]) <= 0 ? "1" : "0";
    }

    /** station|f|district|f|number of open leads, one row per area that still has open leads. */
    String areas() {
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Seller s : sellers.values())
            if (s.courier.isEmpty()) count.merge(s.station + "|f|" + s.district, 1, Integer::sum);
        List<String> rows = new ArrayList<>();
        count.forEach((area, n) -> rows.add(area + "|f|" + n));
        return rows.isEmpty() ? "No Data" : String.join("|r|", rows);
    }

    /** Assigns the area's open leads to the courier (status 2); "No Data" when none are left. */
    String requestArea(List<String> it) {
        ServerStandIn.Courier c = server.courier(at(it, 0));
        if (c == null) return "Error: courier " + at(it, 0) + " is not registered";
        int n = 0;
        for (Seller s : sellers.values())
            if (s.courier.isEmpty() && s.station.equals(at(it, 1)) && s.district.equals(at(it, 2))) {
                s.courier = c.id; s.status = "2"; s.updatedAt = ServerStandIn.now(); n++;
            }
        return n == 0 ? "No Data" : n + " seller(s) of " + ServerStandIn.clean(at(it, 2)) + " assigned to " + c.id;
    }

    /** The courier's sellers, 18 fields each. */
    String sellersOf(List<String> it) {
        String courier = at(it, 0).trim().toUpperCase(Locale.ROOT);
        List<String> rows = new ArrayList<>();
        for (Seller s : sellers.values())
            if (s.courier.equals(courier))
                rows.add(fields("|f|", s.id, s.store, s.pic, s.phone, s.mobile, s.address, s.email, s.province, s.city,
                        s.district, s.zip, s.status, statuses.getOrDefault(s.status, "-"), s.updatedAt, or(s.volume, "-"),
                        or(s.cost, "-"), or(volumes.get(s.volume), "-"), or(costs.get(s.cost), "-")));
        return rows.isEmpty() ? "No Data" : String.join("|r|", rows);
    }

    /** The distinct values of one level under the parents sent; zip rows read "zip - area". */
    String location(List<String> it) {
        String level = at(it, 0);
        Set<String> rows = new LinkedHashSet<>();
        for (Location l : locations) {
            switch (level) {
                case "province" -> rows.add(l.province());
                case "city" -> { if (l.province().equals(at(it, 1))) rows.add(l.city()); }
                case "district" -> { if (l.province().equals(at(it, 1)) && l.city().equals(at(it, 2))) rows.add(l.district()); }
                case "zip_code" -> {
                    if (l.province().equals(at(it, 1)) && l.city().equals(at(it, 2)) && l.district().equals(at(it, 3)))
                        rows.add(l.zip() + " - " + l.area());
                }
                default -> { return "Error: unknown location level " + level; }
            }
        }
        return rows.isEmpty() ? "No Data" : fields("|r|", rows.toArray(new String[0]));
    }

    /** id|f|description rows, or description|f|id when textFirst (the failure reasons). */
    static String master(Map<String, String> list, boolean textFirst) {
        List<String> rows = new ArrayList<>();
        list.forEach((id, text) -> rows.add(textFirst ? fields("|f|", text, id) : fields("|f|", id, text)));
        return rows.isEmpty() ? "No Data" : String.join("|r|", rows);
    }

    /** verified / add_new / a failure reason with its id in item 12; answers the seller id. */
    String save(List<String> it) {
        String kind = at(it, 0), id = at(it, 2).trim();
        ServerStandIn.Courier c = server.courier(at(it, 1));
        if (c == null) return "Error: courier " + at(it, 1) + " is not registered";
        Seller s;
        if (kind.equals("add_new")) {
            int n = sellers.size() + 1;
            while (sellers.containsKey(String.format("SLR-%04d", n))) n++;
            s = new Seller();
            s.id = String.format("SLR-%04d", n);
            s.courier = c.id;
            sellers.put(s.id, s);
        } else {
            s = sellers.get(id);
            if (s == null || !s.courier.equals(c.id)) return "Error: seller " + id + " is not assigned to " + c.id;
        }
        s.lat = at(it, 10); s.lng = at(it, 11); s.station = or(at(it, 7), s.station);
        if (kind.equals("verified") || kind.equals("add_new")) {
            s.pic = at(it, 3); s.store = at(it, 4); s.address = at(it, 5); s.mobile = at(it, 6); s.email = at(it, 14);
            s.province = at(it, 15); s.city = at(it, 16); s.district = at(it, 17); s.zip = at(it, 18); s.phone = at(it, 19);
            s.volume = at(it, 20); s.cost = at(it, 21); s.status = "4"; s.done = kind;
        } else if (!at(it, 12).isEmpty()) {
            s.reason = kind; s.reasonId = at(it, 12); s.remarks = at(it, 13); s.status = "3"; s.done = "failed";
        } else {
            return "Error: no reason given for seller " + id;
        }
        s.doneDate = ServerStandIn.today();
        s.updatedAt = ServerStandIn.now();
        return s.id;
    }

    /** no|f|kind|f|count|f|count x rate for the courier's saves from item 1 to item 2 (yyyy-MM-dd). */
    String komisi(List<String> it) {
        String courier = at(it, 0).trim().toUpperCase(Locale.ROOT), from = at(it, 1), to = at(it, 2);
        try {
            LocalDate.parse(from);
            LocalDate.parse(to);
        } catch (RuntimeException e) {
            return "Error: dates must read yyyy-MM-dd";
        }
        List<String> rows = new ArrayList<>();
        for (Rate r : rates) {
            long n = sellers.values().stream().filter(s -> s.courier.equals(courier) && s.done.equals(r.kind())
                    && s.doneDate.compareTo(from) >= 0 && s.doneDate.compareTo(to) <= 0).count();
            if (n > 0) rows.add(fields("|f|", String.valueOf(rows.size() + 1), r.label(), String.valueOf(n),
                    String.valueOf(n * r.rate())));
        }
        return rows.isEmpty() ? "No Data" : String.join("|r|", rows);
    }
}
