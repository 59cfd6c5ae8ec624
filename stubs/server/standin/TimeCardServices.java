// Part of the stand-in for the courier app's server (see ServerStandIn): one group of its services.
package standin;

import static standin.ServerStandIn.at;
import static standin.ServerStandIn.clean;
import static standin.ServerStandIn.fields;
import static standin.ServerStandIn.now;
import static standin.ServerStandIn.or;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in server services for time card and vehicle inspections, and the
 * work-day state that check_password reports (fields 14 and 15).
 */
public final class TimeCardServices implements ServerStandIn.Services {
    private final ServerStandIn server;

    /** An activity of the time card; modes are the get_activity_work modes it is listed in. */
    public record Activity(String code, String description, List<String> modes) {}

    /** ownership: kendaraan_rpx, kendaraan_sendiri or rent; odometer is the last one recorded. */
    public static final class Vehicle {
        public String plate, type, ownership, id, odometer;
    }

    public record Item(String vehicleType, String group, String id, String name) {}

    public record TimeCard(String courier, String code, String datetime, String savedAt) {
        public String day() { return datetime.length() >= 10 ? datetime.substring(0, 10) : datetime; }
    }

    public record Inspection(String courier, String type, String id, String name, String good, String note,
                             String start, String group, String plate, String km, String vehicleType, String savedAt) {
        public String day() { return start.length() >= 10 ? start.substring(0, 10) : start; }
    }

    public final List<Activity> activities = new CopyOnWriteArrayList<>();
    public final List<String> ownerships = new CopyOnWriteArrayList<>();
    public final List<String> vehicleTypes = new CopyOnWriteArrayList<>();
    public final Map<String, Vehicle> vehicles = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Item> items = new CopyOnWriteArrayList<>();
    public final List<TimeCard> timeCards = new CopyOnWriteArrayList<>();
    public final List<Inspection> inspections = new CopyOnWriteArrayList<>();

    static final Pattern DATETIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?");

    TimeCardServices(ServerStandIn server) {
        this.server = server;
    }

    @Override
    public boolean seed(String[] f) {
        ServerStandIn.Field r = new ServerStandIn.Field(f);
        switch (f[0]) {
            case "tcactivity" -> activities.add(new Activity(r.s(1), r.s(2), Arrays.asList(r.s(3).split("\\s*,\\s*"))));
            case "tcownership" -> ownerships.add(r.s(1));
            case "tcvehicletype" -> vehicleTypes.add(r.s(1));
            case "tcvehicle" -> {
                Vehicle v = new Vehicle();
                v.plate = r.s(1); v.type = r.s(2); v.ownership = r.s(3); v.odometer = r.s(4); v.id = r.s(5);
                vehicles.put(v.plate, v);
            }
            case "tcitem" -> items.add(new Item(r.s(1), r.s(2), r.s(3), r.s(4)));
            case "timecard" -> timeCards.add(new TimeCard(r.s(1).toUpperCase(Locale.ROOT), r.s(2), r.s(3), r.s(3)));
            case "tcinspection" -> inspections.add(new Inspection(r.s(1).toUpperCase(Locale.ROOT), r.s(2), r.s(3), r.s(4),
                    r.s(5), r.s(6), r.s(7), "sparepart", r.s(8), r.s(9), r.s(10), r.s(7)));
            default -> { return false; }
        }
        return true;
    }

    @Override
    public String call(String service, List<String> it) {
        switch (service) {
            case "get_activity_work": return activityWork(it);
            case "save_timecard": return saveTimecard(it);
            case "get_time_card_history": return history(it);
            case "get_master_kepemilikan_kendaraan": return String.join("|r|", ownerships);
            case "get_master_vehicle": return String.join("|r|", vehicleTypes);
            case "get_plat_no_list": return platNoList(it);
            case "get_inspection": return inspection(it);
            case "get_vehicle_info": return vehicleInfo(it);
            case "save_inspection": return saveInspection(it);
            case "get_plat_of_pretrip": return platOfPretrip(it);
            default: return null;
        }
    }

    /**
     * check_password fields 14/15: the latest day before today with a time card, when it has a start
     * (an activity of mode "start") and no activity 17, is "end_work_unrecorded" with its date; else a
     * courier with no time card today is "just_begin_work"; else "normal".
     */
    public void status(ServerStandIn.Courier c) {
        String today = ServerStandIn.today();
        List<TimeCard> mine = timeCards.stream().filter(t -> t.courier().equalsIgnoreCase(c.id)).toList();
        String lastDay = mine.stream().map(TimeCard::day).filter(d -> d.compareTo(today) < 0)
                .max(Comparator.naturalOrder()).orElse(null);
        c.startEndStatus = "normal";
        c.unfinishedDate = "";
        if (lastDay != null && hasStart(mine, lastDay) && mine.stream().noneMatch(t -> t.day().equals(lastDay) && t.code().equals("17"))) {
            c.startEndStatus = "end_work_unrecorded";
            c.unfinishedDate = lastDay;
        } else if (mine.stream().noneMatch(t -> t.day().equals(today))) {
            c.startEndStatus = "just_begin_work";
        }
    }

    boolean hasStart(List<TimeCard> cards, String day) {
        return cards.stream().anyMatch(t -> t.day().equals(day) && activity(t.code()) != null
                && activity(t.code()).modes().contains("start"));
    }

    Activity activity(String code) {
        return activities.stream().filter(a -> a.code().equals(code)).findFirst().orElse(null);
    }

    /** Items "code description" of the mode, joined by |r|; no mode lists them all. */
    String activityWork(List<String> it) {
        String mode = at(it, 0);
        return activities.stream().filter(a -> mode.isEmpty() || a.modes().contains(mode))
                .map(a -> clean(a.code() + " " + a.description())).collect(Collectors.joining("|r|"));
    }

    /** save_time_card|courier|work|code|datetime: appends a time card; the reply is shown as a toast. */
    String saveTimecard(List<String> it) {
        ServerStandIn.Courier c = server.courier(at(it, 1));
        if (c == null) return "Kurir " + at(it, 1) + " tidak ditemukan";
        Activity a = activity(at(it, 3));
        if (a == null) return "Kode aktivitas " + at(it, 3) + " tidak dikenal";
        String when = at(it, 4).trim();
        if (!DATETIME.matcher(when).matches()) return "Format tanggal salah: " + when;
        timeCards.add(new TimeCard(c.id, a.code(), when, now()));
        return "Time card " + a.code() + " " + a.description() + " tersimpan (" + when + ")";
    }

    /** The courier's time cards, newest first: datetime|f|code description. */
    String history(List<String> it) {
        ServerStandIn.Courier c = server.courier(at(it, 0));
        if (c == null) return "";
        return timeCards.stream().filter(t -> t.courier().equals(c.id))
                .sorted(Comparator.comparing(TimeCard::datetime).thenComparing(TimeCard::savedAt).reversed())
                .map(t -> fields("|f|", t.datetime(), t.code() + " " + (activity(t.code()) == null ? "-" : activity(t.code()).description())))
                .collect(Collectors.joining("|r|"));
    }

    /** Plates of the vehicle type that the company holds (not a courier's own): plate|f|odometer. */
    String platNoList(List<String> it) {
        String type = at(it, 1);
        synchronized (vehicles) {
            return vehicles.values().stream().filter(v -> v.type.equalsIgnoreCase(type) && !v.ownership.equals("kendaraan_sendiri"))
                    .map(v -> fields("|f|", v.plate, or(v.odometer, "0"))).collect(Collectors.joining("|r|"));
        }
    }

    Vehicle vehicle(String plate) {
        return vehicles.get(plate.trim().toUpperCase(Locale.ROOT));
    }

    /** odometer|f|vehicle type|f|ownership, or "" for an unknown plate. */
    String vehicleInfo(List<String> it) {
        Vehicle v = vehicle(at(it, 0));
        return v == null ? "" : fields("|f|", or(v.odometer, "0"), v.type, v.ownership);
    }

    /** The checklist of the plate's vehicle type: group|f|id|f|name|f|vehicle type|f|ownership. */
    String inspection(List<String> it) {
        Vehicle v = vehicle(at(it, 0));
        if (v == null) return "";
        return items.stream().filter(i -> i.vehicleType().equalsIgnoreCase(v.type))
                .map(i -> fields("|f|", i.group(), i.id(), i.name(), v.type, v.ownership)).collect(Collectors.joining("|r|"));
    }

    /** Keeps one inspection row; a PRE row's odometer becomes the plate's last odometer. */
    String saveInspection(List<String> it) {
        ServerStandIn.Courier c = server.courier(at(it, 0));
        if (c == null) return "Kurir " + at(it, 0) + " tidak ditemukan";
        String type = at(it, 1);
        if (!type.equals("PRE") && !type.equals("POST")) return "Jenis inspeksi " + type + " tidak dikenal";
        inspections.add(new Inspection(c.id, type, at(it, 2), at(it, 3), at(it, 4), at(it, 5), at(it, 6), at(it, 7),
                at(it, 8).trim().toUpperCase(Locale.ROOT), at(it, 9), at(it, 10), now()));
        Vehicle v = vehicle(at(it, 8));
        if (type.equals("PRE") && v != null && at(it, 9).trim().matches("\\d+(\\.\\d+)?")) v.odometer = at(it, 9).trim();
        return "sukses";
    }

    /** ownership|f|plate|f|vehicle id of the courier's latest PRE on the day being ended. */
    String platOfPretrip(List<String> it) {
        ServerStandIn.Courier c = server.courier(at(it, 0));
        if (c == null) return "kendaraan_sendiri|f|-|f|-";
        status(c);
        String day = c.startEndStatus.equals("end_work_unrecorded") ? c.unfinishedDate : ServerStandIn.today();
        Inspection pre = inspections.stream().filter(i -> i.courier().equals(c.id) && i.type().equals("PRE") && i.day().equals(day))
                .reduce((a, b) -> b).orElse(null);
        if (pre == null) return "kendaraan_sendiri|f|-|f|-";
        Vehicle v = vehicle(pre.plate());
        return fields("|f|", v == null ? "kendaraan_sendiri" : v.ownership, or(pre.plate(), "-"), v == null ? "-" : or(v.id, "-"));
    }
}
