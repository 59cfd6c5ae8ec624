/*
 * Stand-in for the courier app's server, for tests and the start: a small working replacement
 * written from the app's callers, not a copy of any real server.
 *
 * One HTTP server on 127.0.0.1 (JDK only) with three addresses:
 *   /siera_service.php  the encrypted form calls (nama_service, f1, f2; AES/ECB/PKCS5, Base64)
 *                       and, when the body is multipart with an "upload" part, the file uploads;
 *   /save_foto.php      the courier's profile photo (V1 courier, V2 URL-encoded Base64 PNG, V3);
 *   /directions         a route between two points, in the XML that GMapV2Direction parses.
 * All state is in memory, loaded from stubs/seed.txt at start and changed only by requests; the
 * public fields below expose it to tests.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ServerStandIn {

    public static final String KEY = "YOUR_AES_KEY_16B";
    public static final Path SEED = Path.of("stubs/seed.txt");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Separators of the app's replies; none may occur inside a value. */
    static final String[] SEPARATORS = {"x^_^x", "#@#", "#a#", "|r|", "|f|", "XXXRXXX", "XXXFXXX",
            "XXXDXXX", "XXXSPLITXXX", "##ROW##", "##FIELD##", "@@@@"};

    // ---------------------------------------------------------------- state

    public static final class Courier {
        public String id, password, name, phone, email, joinDate, vehicle, plate;
        public String intlId, signatureRecord, routeNumber, station = "", district = "";
        public List<String> access = new ArrayList<>();
        public long deposit;              // deposit already held, before today's COD
        public byte[] photo;              // PNG, or null
        public String startEndStatus = "normal", unfinishedDate = "";  // check_password fields 14/15
        public boolean online;
        public String device = "", lastAction = "";
    }

    public static final class Shipment {
        public String awb, courier, date, time, origin, destination, service, address, recipient,
                phone, mobile, cod, packages, weight, size, mps, sortOrder, commitment, type, universalAwb;
        public final List<CdbbItem> cdbb = new ArrayList<>();
    }

    public record CdbbItem(String no, String orderId, String description, String value) {}

    /** A tracking event of an AWB; info holds the service's extra fields (receiver, lat, ...). */
    public record Event(String awb, String code, String date, String time, String courier, Map<String, String> info) {
        public String get(String k) { return info.getOrDefault(k, ""); }
    }

    public static final class Pickup {
        public String id, booking, courier, type, service, readyTime, remark, meetName, address, phone, mobile,
                city, postcode, pieces, weight, commodity, pickupType, payment, readyBefore, bookingStatus,
                start, end, status, station, cutoff, assignedAt, updatedBy = "dispatcher", updatedAt, send = "Y";
        public final List<Package> packages = new ArrayList<>();
    }

    public record Package(String awb, String packageId, String biaya, String weight, String pcs, String status,
                          String additional, String copAmount, String noPackage, String cutoffTime) {}

    /** type BROADCAST (courier "*") or PEMBERITAHUAN (one courier). */
    public record Notice(String id, String type, String courier, String title, String body,
                         String start, String end, String updatedBy, String updatedAt) {}

    public record Approver(String id, String pin, String role, String name, String station) {}

    public record Approval(String role, String approver, String time) {}

    /** One courier's day: PIN approvals by role, the "deliveries finished" flag, the AWB count sent. */
    public static final class Day {
        public final String courier, date;
        public final Map<String, Approval> approvals = Collections.synchronizedMap(new LinkedHashMap<>());
        public boolean done;
        public String doneAt = "", awbCount = "";
        Day(String courier, String date) { this.courier = courier; this.date = date; }
    }

    public record AwbRule(int order, String first, String last, int length, int start, int readLength) {}

    public record Fee(String courier, long daily, long monthly, long pickup) {}

    public record Upload(String courier, String awb, String booking, String kind, String status, String date,
                         String filename, byte[] data) {}

    public record Call(String service, String deviceId, List<String> items, String reply) {}

    public record Route(String origin, String destination) {}

    public String latestVersion = "10.0.0", updateNotes = "", smsServer = "";
    public final Map<String, Courier> couriers = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Shipment> shipments = new CopyOnWriteArrayList<>();
    public final List<Event> events = new CopyOnWriteArrayList<>();
    public final List<Pickup> pickups = new CopyOnWriteArrayList<>();
    public final List<Notice> notices = new CopyOnWriteArrayList<>();
    public final Map<String, Approver> approvers = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<String> podLocations = new CopyOnWriteArrayList<>();
    public final List<AwbRule> awbRules = new CopyOnWriteArrayList<>();
    public final List<Fee> fees = new CopyOnWriteArrayList<>();
    public final Map<String, Day> days = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Upload> uploads = new CopyOnWriteArrayList<>();
    public final List<String> smsOutbox = new CopyOnWriteArrayList<>();
    public final List<Route> routes = new CopyOnWriteArrayList<>();
    public final List<Call> calls = new CopyOnWriteArrayList<>();

    /** A group of related services, in a file of its own beside this one. */
    public interface Services {
        /** Keeps a seed line of a kind this group owns; false when the kind is not its own. */
        default boolean seed(String[] fields) { return false; }

        /** The reply to one of this group's services, or null when the service is not its own. */
        String call(String service, List<String> items);
    }

    public final CdbbServices cdbb = new CdbbServices(this);
    public final PickupServices pickup = new PickupServices(this);
    public final VanServices van = new VanServices(this);
    public final IncomeServices income = new IncomeServices(this);
    public final TimeCardServices timeCard = new TimeCardServices(this);
    public final MrsServices mrs = new MrsServices(this);

    List<Services> groups() { return List.of(cdbb, pickup, van, income, timeCard, mrs); }

    private HttpServer http;
    private ExecutorService pool;

    // ---------------------------------------------------------------- API

    public static ServerStandIn start() throws IOException {
        return start(SEED);
    }

    public static ServerStandIn start(Path seed) throws IOException {
        ServerStandIn s = new ServerStandIn();
        s.load(seed);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.http.createContext("/", s::handle);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        Thread starter = new Thread(s.http::start);   // the dispatcher inherits daemon, so it never holds the JVM open
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public String url() { return base() + "/siera_service.php"; }

    public String fotoUrl() { return base() + "/save_foto.php"; }

    public String directionsUrl() { return base() + "/directions"; }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    String base() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** The courier's record for a day, made on first use. */
    public Day day(String courier, String date) {
        return days.computeIfAbsent(courier + "|" + date, k -> new Day(courier, date));
    }

    /** The AWB's latest remaining event code, or ANBA (assigned, not yet attempted). */
    public String lastTracking(String awb) {
        Event e = latestEvent(awb, x -> true);
        return e == null ? "ANBA" : e.code();
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String reply, contentType = "text/plain; charset=UTF-8";
            int status = 200;
            synchronized (this) {
                if (path.endsWith("/directions")) {
                    reply = directions(ex.getRequestURI().getRawQuery());
                    contentType = "application/xml; charset=UTF-8";
                    if (reply.contains("INVALID_REQUEST")) status = 400;
                } else if (path.endsWith("/save_foto.php")) {
                    reply = saveFoto(parseForm(new String(body, StandardCharsets.UTF_8)));
                } else if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                    reply = upload(parseMultipart(body, type));
                } else {
                    reply = encryptedCall(parseForm(new String(body, StandardCharsets.UTF_8)));
                }
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    String encryptedCall(Map<String, String> form) {
        String service = form.getOrDefault("nama_service", "");
        String deviceId = "", reply;
        List<String> items = List.of();
        try {
            String plain = decrypt(form.getOrDefault("f1", ""));
            int caret = plain.indexOf('^');
            deviceId = caret < 0 ? "" : plain.substring(0, caret);
            items = List.of(plain.substring(caret + 1).split(Pattern.quote("x^_^x"), -1));
            reply = dispatch(service, items);
        } catch (Exception e) {
            reply = "Request could not be read: " + e.getClass().getSimpleName();
        }
        calls.add(new Call(service, deviceId, items, reply));
        return armor(encrypt(reply));
    }

    String dispatch(String service, List<String> it) {
        switch (service) {
            case "check_password": return checkPassword(it);
            case "get_loc_pod": return podLocations.isEmpty() ? "NO DATA" : fields("#@#", podLocations.toArray(new String[0]));
            case "get_awb_fedex_setting": return awbSetting();
            case "lupa_password": return lupaPassword(it);
            case "save_akun": return saveAkun(it);
            case "login_kerja": return loginKerja(it);
            case "pemberitahuan": return pemberitahuan(it);
            case "delivery_record": return deliveryRecord(it);
            case "check_pin": return checkPin(it);
            case "check_activity_courier": return checkActivity(it);
            case "check_t_shipment": return checkShipment(it);
            case "tarik_sudah_diterima": return tarikSudahDiterima(it);
            case "sudah_diterima": return outcome(it, "SUTE");
            case "gagal_diterima": return outcome(it, at(it, 3));
            case "handover_outlet": return outcome(it, "HOO");
            case "hapus_tracking": return hapusTracking(it);
            default:
                for (Services g : groups()) {
                    String reply = g.call(service, it);
                    if (reply != null) return reply;
                }
                return "Unknown service " + service;
        }
    }

    // ---------------------------------------------------------------- log-in and account

    /** sukses#@#name#@#phone#@#email#@#join#@#vehicle#@#plate#@#photo#@#version#@#notes#@#sms
     *  #@#intl id#@#signature record#@#route#@#start_end_status#@#date#@#access ids (130|131|...). */
    String checkPassword(List<String> it) {
        String lang = at(it, 2);
        Courier c = courier(at(it, 0));
        if (c == null) return msg(lang, "ID kurir " + at(it, 0) + " tidak terdaftar", "Courier ID " + at(it, 0) + " is not registered");
        if (!c.password.equals(at(it, 1))) return msg(lang, "Password salah", "Wrong password");
        c.online = true;
        c.device = at(it, 4);
        c.lastAction = "LOGIN " + now();
        timeCard.status(c);
        String photo = c.photo == null ? "" : Base64.getEncoder().encodeToString(c.photo);
        String access = c.access.stream().map(ServerStandIn::clean).collect(Collectors.joining("|"));
        return fields("#@#", "sukses", c.name, c.phone, c.email, c.joinDate, c.vehicle, c.plate, photo,
                latestVersion, updateNotes, smsServer, c.intlId, c.signatureRecord, c.routeNumber,
                c.startEndStatus, c.unfinishedDate) + "#@#" + access;
    }

    /** Rules joined by ^, each check order|first|last|length|start|read length. */
    String awbSetting() {
        return awbRules.stream().sorted(Comparator.comparingInt(AwbRule::order))
                .map(r -> r.order() + "|" + or(clean(r.first()), "-") + "|" + or(clean(r.last()), "-") + "|" + r.length()
                        + "|" + r.start() + "|" + r.readLength())
                .collect(Collectors.joining("^"));
    }

    String lupaPassword(List<String> it) {
        String lang = at(it, 2);
        Courier c = courier(at(it, 0));
        if (c == null) return msg(lang, "ID kurir " + at(it, 0) + " tidak terdaftar", "Courier ID " + at(it, 0) + " is not registered");
        if (digits(c.phone).isEmpty() || !digits(c.phone).equals(digits(at(it, 1))))
            return msg(lang, "Nomor HP tidak sesuai dengan data kurir", "The phone number does not match the courier's");
        smsOutbox.add(c.phone + ": Password " + c.id + ": " + c.password);
        return "sukses";
    }

    /** AkunSaya sends vehicle/plate (items 5, 6); PengaturanAkun sends password/name/phone/email (1-4). */
    String saveAkun(List<String> it) {
        String lang = at(it, 7);
        Courier c = courier(at(it, 0));
        if (c == null) return msg(lang, "Kurir tidak ditemukan", "Courier not found");
        boolean profile = !at(it, 2).isEmpty() || !at(it, 3).isEmpty();
        boolean vehicle = !at(it, 5).isEmpty() || !at(it, 6).isEmpty();
        if (!profile && !vehicle) return msg(lang, "Tidak ada data yang disimpan", "Nothing to save");
        if (profile) {
            c.name = at(it, 2);
            c.phone = at(it, 3);
            c.email = at(it, 4);
            if (!at(it, 1).isEmpty()) c.password = at(it, 1);
        }
        if (vehicle) {
            c.vehicle = at(it, 5);
            c.plate = at(it, 6);
        }
        return "sukses";
    }

    String saveFoto(Map<String, String> form) {
        Courier c = courier(form.getOrDefault("V1", ""));
        if (c == null) return "Kurir tidak ditemukan";
        String v2 = form.getOrDefault("V2", "");
        if (v2.contains("%")) v2 = URLDecoder.decode(v2, StandardCharsets.UTF_8);
        byte[] png;
        try {
            png = Base64.getMimeDecoder().decode(v2);
        } catch (IllegalArgumentException e) {
            png = new byte[0];
        }
        if (png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') return "Foto tidak valid";
        c.photo = png;
        return "sukses";
    }

    /** EDIT_LOC keeps the work location; OUT logs the courier out. Reply SUCCESS#@#text. */
    String loginKerja(List<String> it) {
        Courier c = courier(at(it, 0));
        if (c == null) return "Courier " + at(it, 0) + " not found";
        switch (at(it, 3)) {
            case "EDIT_LOC":
                c.district = at(it, 1);
                c.station = at(it, 2);
                c.online = true;
                c.lastAction = "EDIT_LOC " + now();
                return "SUCCESS#@#Lokasi kerja tersimpan";
            case "OUT":
                c.online = false;
                c.lastAction = "OUT " + now();
                return "SUCCESS#@#Logout";
            default:
                return "Unknown action " + at(it, 3);
        }
    }

    // ---------------------------------------------------------------- notices, pickups, deposit

    /** USERDATA: SUCCESS@@@@<URL-encoded deposit>. Other modes: records id|f|type|f|courier|f|title
     *  |f|body|f|start|f|end|f|-|f|updated by|f|updated at|f|send|f|read, joined by |r|. */
    String pemberitahuan(List<String> it) {
        Courier c = courier(at(it, 0));
        String mode = at(it, 1);
        if (mode.equals("USERDATA")) {
            if (c == null) return "Courier " + at(it, 0) + " not found";
            return "SUCCESS@@@@" + URLEncoder.encode(rupiah(deposit(c)), StandardCharsets.UTF_8);
        }
        if (c == null) return "";
        List<String> rows = new ArrayList<>();
        if (mode.equals("Pickup") || mode.equals("Pemberitahuan")) {       // the timer and the notices screen
            String now = now();
            notices.stream()
                    .filter(n -> n.courier().equals("*") ? n.type().equals("BROADCAST") : n.courier().equalsIgnoreCase(c.id))
                    .filter(n -> n.start().compareTo(now) <= 0 && n.end().compareTo(now) >= 0)   // inside its time window
                    .sorted(Comparator.comparing(Notice::start))
                    .forEach(n -> rows.add(record(n.id(), n.type(), n.courier().equals("*") ? "ALL" : c.id,
                            n.title(), clean(n.body()), n.start(), n.end(), n.updatedBy(), n.updatedAt(), "Y")));
        }
        if (mode.equals("Pickup") || mode.equals("Pickup Refresh")) {      // the timer and the inbox
            String today = today();
            for (Pickup p : pickups) {
                if (!p.courier.equalsIgnoreCase(c.id) || p.end.compareTo(today) < 0) continue;   // ends today or later
                rows.add(record(p.id, p.type, c.id, "Pickup " + p.booking, pickupBody(p),
                        p.start, p.end, p.updatedBy, p.updatedAt, p.send));
            }
        }
        return String.join("|r|", rows);
    }

    /** One notice or pickup record; title and body are URL-encoded, field 7 is unused, read is always N. */
    static String record(String id, String type, String courier, String title, String body, String start,
                                 String end, String updatedBy, String updatedAt, String send) {
        return fields("|f|", id, type, courier) + "|f|" + enc(clean(title)) + "|f|" + enc(body) + "|f|"
                + fields("|f|", start, end, "-", updatedBy, updatedAt, send, "N");
    }

    /** The 20 parts joined by XXXSPLITXXX (before URL encoding); part 18 is the detail XML. */
    static String pickupBody(Pickup p) {
        StringBuilder xml = new StringBuilder();
        if (!p.packages.isEmpty()) {
            xml.append("<detail>");
            for (Package k : p.packages) {
                xml.append("<detail_pickup>");
                tag(xml, "pup_booking_no", p.booking);
                tag(xml, "awb", k.awb());
                tag(xml, "package_id", k.packageId());
                tag(xml, "biaya", num(k.biaya()));
                tag(xml, "weight", num(k.weight()));
                tag(xml, "pcs", num(k.pcs()));
                tag(xml, "pup_status", k.status());
                tag(xml, "additional", k.additional());
                tag(xml, "cop_amount", num(k.copAmount()));
                tag(xml, "no_package", k.noPackage());
                tag(xml, "cutoff_time", k.cutoffTime());
                xml.append("</detail_pickup>");
            }
            xml.append("</detail>");
        }
        String[] parts = {p.booking, p.service, p.readyTime, p.remark, p.meetName, p.address, p.phone, p.mobile,
                p.city, p.postcode, p.pieces, p.weight, p.commodity, p.pickupType, p.payment, p.readyBefore,
                p.bookingStatus, p.assignedAt, null, p.status.isEmpty() ? "progress" : p.status};
        for (int i = 0; i < parts.length; i++) parts[i] = i == 18 ? xml.toString() : clean(parts[i]);
        return String.join("XXXSPLITXXX", parts);
    }

    /** Deposit held: the seeded amount plus the COD of today's shipments delivered (SUTE). */
    long deposit(Courier c) {
        long cod = 0;
        for (Shipment s : shipments)
            if (s.courier.equalsIgnoreCase(c.id) && s.date.equals(today()) && lastTracking(s.awb).equals("SUTE"))
                cod += Math.round(parseDouble(s.cod));
        return c.deposit + cod;
    }

    // ---------------------------------------------------------------- deliveries

    /** Today's shipments of the courier, records joined by |r|, 22 or 23 fields joined by |f|. */
    String deliveryRecord(List<String> it) {
        Courier c = courier(at(it, 0));
        if (c == null) return "";
        Map<String, Shipment> today = new LinkedHashMap<>();
        shipments.stream()
                .filter(s -> s.courier.equalsIgnoreCase(c.id) && s.date.equals(today()))
                .sorted(Comparator.comparingLong((Shipment s) -> (long) parseDouble(s.sortOrder)).thenComparing(s -> s.awb))
                .forEach(s -> today.putIfAbsent(s.awb, s));
        List<String> rows = new ArrayList<>();
        for (Shipment s : today.values()) {
            String last = lastTracking(s.awb);
            String cdbb = s.cdbb.stream()
                    .map(i -> fields("##FIELD##", i.no(), i.orderId(), i.description(), num(i.value())))
                    .collect(Collectors.joining("##ROW##"));
            List<String> f = new ArrayList<>(Arrays.asList(s.awb, last, s.date, s.time, s.origin, s.destination,
                    s.service, s.address, s.recipient, s.phone, s.mobile, num(s.cod), num(s.packages), num(s.weight),
                    s.size, last, or(s.mps, "N"), String.valueOf(s.cdbb.size()), null,
                    String.valueOf((long) parseDouble(s.sortOrder)), s.commitment, or(s.type, "REGULAR")));
            if (!s.universalAwb.isEmpty()) f.add(s.universalAwb);
            for (int i = 0; i < f.size(); i++) f.set(i, i == 18 ? cdbb : clean(f.get(i)));
            rows.add(String.join("|f|", f));
        }
        return String.join("|r|", rows);
    }

    /** Items: PIN user, PIN, lang, role (security/supervisor), station, courier. */
    String checkPin(List<String> it) {
        String lang = at(it, 2), role = at(it, 3);
        Approver a = approvers.get(at(it, 0).trim().toUpperCase(Locale.ROOT));
        if (a == null) return msg(lang, "User " + at(it, 0) + " tidak terdaftar", "User " + at(it, 0) + " is not registered");
        if (!a.pin().equals(at(it, 1))) return msg(lang, "PIN salah", "Wrong PIN");
        if (!a.role().equalsIgnoreCase(role))
            return msg(lang, "User " + a.id() + " bukan " + role, "User " + a.id() + " is not a " + role);
        Courier c = courier(at(it, 5));
        if (c == null) return msg(lang, "Kurir tidak ditemukan", "Courier not found");
        day(c.id, today()).approvals.put(a.role(), new Approval(a.role(), a.id(), now()));
        return "sukses";
    }

    /** N: role#@#approver#@#time per approval today, joined by #a#. Y: marks today done. GET_STATE: Y or N. */
    String checkActivity(List<String> it) {
        Courier c = courier(at(it, 0));
        if (c == null) return "Courier " + at(it, 0) + " not found";
        Day d = day(c.id, today());
        if (!at(it, 2).isEmpty()) d.awbCount = at(it, 2);
        switch (at(it, 3)) {
            case "N":
                synchronized (d.approvals) {
                    return d.approvals.values().stream()
                            .map(a -> fields("#@#", a.role(), a.approver(), a.time()))
                            .collect(Collectors.joining("#a#"));
                }
            case "Y":
                if (!d.done) d.doneAt = now();
                d.done = true;
                return "Y";
            case "GET_STATE":
                return d.done ? "Y" : "N";
            default:
                return "Unknown mode " + at(it, 3);
        }
    }

    /** <awb>#@#0 for a known shipment, <awb>#@#1 otherwise. */
    String checkShipment(List<String> it) {
        String awb = at(it, 0).trim();
        boolean known = shipments.stream().anyMatch(s -> s.awb.equalsIgnoreCase(awb));
        return clean(awb) + "#@#" + (known ? "0" : "1");
    }

    /** The latest POD: date|time|name|id|id type|signature|photo|comment|longitude|latitude, or "". */
    String tarikSudahDiterima(List<String> it) {
        Event e = latestEvent(at(it, 0).trim(), x -> x.code().equals("SUTE"));
        if (e == null) return "";
        String[] f = {e.date(), e.time(), e.get("receiver"), e.get("receiver_id"), e.get("id_type"),
                e.get("signature"), e.get("photo"), e.get("comment"), e.get("lng"), e.get("lat")};
        for (int i = 0; i < f.length; i++) f[i] = clean(f[i]);
        return String.join("|", f);
    }

    /** sudah_diterima (SUTE), gagal_diterima (its code), handover_outlet (HOO): one event per AWB,
     *  code, date and time, so a resent row replaces itself. The reply carries "tersimpan"/"saved". */
    String outcome(List<String> it, String code) {
        String lang = at(it, 1), awb = at(it, 2).trim();
        Shipment s = shipments.stream().filter(x -> x.awb.equalsIgnoreCase(awb)).findFirst().orElse(null);
        if (s == null) return msg(lang, "AWB " + awb + " tidak ditemukan", "AWB " + awb + " not found");
        if (code.isEmpty()) return msg(lang, "Status kosong", "Missing status");
        Map<String, String> info = new LinkedHashMap<>();
        String date, time;
        if (code.equals("SUTE")) {
            date = at(it, 6); time = at(it, 7);
            put(info, "receiver", at(it, 3), "receiver_id", at(it, 4), "id_type", at(it, 5), "signature", at(it, 8),
                    "comment", at(it, 9), "line", at(it, 10), "lat", at(it, 11), "lng", at(it, 12),
                    "location", at(it, 13), "photo", at(it, 14));
        } else if (code.equals("HOO")) {
            date = at(it, 4); time = at(it, 5);
            put(info, "comment", at(it, 6), "lat", at(it, 7), "lng", at(it, 8), "receiver", at(it, 9), "outlet", at(it, 10));
        } else {
            date = at(it, 4); time = at(it, 5);
            put(info, "comment", at(it, 6), "lat", at(it, 7), "lng", at(it, 8), "reason", at(it, 10),
                    "photo", at(it, 11), "signature", at(it, 12));
        }
        events.removeIf(e -> e.awb().equals(s.awb) && e.code().equals(code) && e.date().equals(date) && e.time().equals(time));
        events.add(new Event(s.awb, code, date, time, at(it, 0).toUpperCase(Locale.ROOT), info));
        return msg(lang, "Data AWB " + s.awb + " tersimpan", "AWB " + s.awb + " data saved");
    }

    /** Removes the AWB's event with that code (and date/time when sent). Never answers "gagal"/"fail". */
    String hapusTracking(List<String> it) {
        String awb = at(it, 2).trim(), code = at(it, 3), date = at(it, 4), time = at(it, 5);
        int before = events.size();
        events.removeIf(e -> e.awb().equalsIgnoreCase(awb) && e.code().equals(code)
                && (date.isEmpty() || e.date().equals(date)) && (time.isEmpty() || e.time().equals(time)));
        int n = before - events.size();
        return msg(at(it, 1), "Tracking " + code + " AWB " + awb + " dihapus (" + n + ")",
                "Tracking " + code + " of AWB " + awb + " removed (" + n + ")");
    }

    Event latestEvent(String awb, Predicate<Event> which) {
        Event best = null;
        for (Event e : events)   // later in the list wins a tie
            if (e.awb().equalsIgnoreCase(awb) && which.test(e)
                    && (best == null || (e.date() + " " + e.time()).compareTo(best.date() + " " + best.time()) >= 0))
                best = e;
        return best;
    }

    // ---------------------------------------------------------------- uploads and directions

    /** Multipart upload: kept by courier, awb/booking, kind and filename; "delivered" tells the app it arrived. */
    String upload(Map<String, Object> parts) {
        if (!"upload".equals(parts.get("upload"))) return "Upload Error: not an upload request";
        Object file = parts.get("file");
        String filename = String.valueOf(parts.getOrDefault("file.filename", ""));
        if (!(file instanceof byte[] data) || data.length == 0) return "Upload Error: no file";
        Upload u = new Upload(str(parts, "courier_id").toUpperCase(Locale.ROOT), str(parts, "awb"), str(parts, "booking_code"),
                str(parts, "jenis_file"), str(parts, "tracking_status_id"), str(parts, "tracking_date"), filename, data);
        uploads.removeIf(x -> x.courier().equals(u.courier()) && x.awb().equals(u.awb()) && x.booking().equals(u.booking())
                && x.kind().equals(u.kind()) && x.filename().equals(u.filename()));
        uploads.add(u);
        pickup.uploaded(u);
        return "File " + filename + " delivered";
    }

    /** origin=LAT,LNG&destination=LAT,LNG: a route of two steps, origin - midpoint - destination. */
    String directions(String query) {
        Map<String, String> q = parseForm(query == null ? "" : query);
        // Only origin and destination are read, each as comma-separated latitude and longitude.
        // The Google Directions API also accepts place names or addresses and honours mode,
        // waypoints and other parameters; this stub ignores every other parameter and rejects
        // anything but two numbers.
        double[] a = latLng(q.get("origin")), b = latLng(q.get("destination"));
        if (a == null || b == null)
            return "<DirectionsResponse><status>INVALID_REQUEST</status></DirectionsResponse>";
        routes.add(new Route(q.get("origin"), q.get("destination")));
        // The Google Directions API follows roads, but this stub's route is a straight line split
        // at its midpoint. For example, origin 0,0 and destination 2,4 give the steps 0.0,0.0 to
        // 1.0,2.0 and 1.0,2.0 to 2.0,4.0.
        double[] m = {(a[0] + b[0]) / 2, (a[1] + b[1]) / 2};
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>"
                + "<status>OK</status><route><summary>stand-in route</summary><leg>");
        step(x, a, m);
        step(x, m, b);
        return x.append("</leg></route></DirectionsResponse>\n").toString();
    }

    static void step(StringBuilder x, double[] from, double[] to) {
        // Each step here has only start and end locations. In the Google Directions API each step
        // also has a polyline, duration, distance, travel mode and instructions, and the route has
        // an overview polyline and leg totals; none of these are sent by this stub.
        x.append("<step><start_location><lat>").append(from[0]).append("</lat><lng>").append(from[1])
                .append("</lng></start_location><end_location><lat>").append(to[0]).append("</lat><lng>").append(to[1])
                .append("</lng></end_location></step>");
    }

    static double[] latLng(String s) {
        if (s == null) return null;
        String[] p = s.split(",");
        try {
            return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- crypto and parsing

    /** Base64(AES/ECB/PKCS5(text)), 76-character lines each ended by "\n" like android.util.Base64.DEFAULT. */
    public static String encrypt(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] enc = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(enc) + "\n";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String base64) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** The app takes any body containing "Error" as a failure; a line break inside the run avoids it. */
    public static String armor(String base64) {
        return base64.replace("Error", "Err\nor");
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Parts by name: text parts as String, parts with a filename as byte[] plus "<name>.filename". */
    static Map<String, Object> parseMultipart(byte[] body, String contentType) {
        Map<String, Object> parts = new LinkedHashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return parts;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;   // closing delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next - 2 >= headEnd + 4 ? next - 2 : next;                           // drop the CRLF before the delimiter
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
                Matcher name = Pattern.compile("(?i)name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
                if (name.find()) {
                    if (file.find()) {
                        parts.put(name.group(1), content);
                        parts.put(name.group(1) + ".filename", file.group(1));
                    } else {
                        parts.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- seed

    /** Reads the line-based seed (see stubs/seed.txt); TODAY[+-N][ HH:mm] and NOW[+-N(d|h|m)] are resolved now. */
    void load(Path seed) throws IOException {
        if (!Files.exists(seed)) throw new IOException("Seed not found: " + seed.toAbsolutePath());
        LocalDateTime now = LocalDateTime.now().withNano(0);
        Map<String, Pickup> byBooking = new LinkedHashMap<>();
        int lineNo = 0;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = resolve(f[i].trim(), now);
            Field r = new Field(f);
            try {
                switch (f[0]) {
                    case "app" -> { latestVersion = r.s(1); updateNotes = r.s(2); smsServer = r.s(3); }
                    case "courier" -> {
                        Courier c = new Courier();
                        c.id = r.s(1).toUpperCase(Locale.ROOT); c.password = r.s(2); c.name = r.s(3); c.phone = r.s(4);
                        c.email = r.s(5); c.joinDate = r.s(6); c.vehicle = r.s(7); c.plate = r.s(8); c.intlId = r.s(9);
                        c.signatureRecord = r.s(10); c.routeNumber = r.s(11);
                        c.access = new ArrayList<>(Arrays.asList(r.s(12).split("\\s*,\\s*")));
                        c.access.removeIf(String::isEmpty);
                        c.station = r.s(13); c.district = r.s(14); c.deposit = (long) parseDouble(r.s(15));
                        couriers.put(c.id, c);
                    }
                    case "photo" -> couriers.get(r.s(1).toUpperCase(Locale.ROOT)).photo = Base64.getMimeDecoder().decode(r.s(2));
                    case "approver" -> approvers.put(r.s(1).toUpperCase(Locale.ROOT),
                            new Approver(r.s(1).toUpperCase(Locale.ROOT), r.s(2), r.s(3).toLowerCase(Locale.ROOT), r.s(4), r.s(5)));
                    case "pod" -> podLocations.add(r.s(1));
                    case "awbrule" -> awbRules.add(new AwbRule(Integer.parseInt(r.s(1)), r.s(2), r.s(3),
                            Integer.parseInt(r.s(4)), Integer.parseInt(r.s(5)), Integer.parseInt(r.s(6))));
                    case "fee" -> fees.add(new Fee(r.s(1).toUpperCase(Locale.ROOT), (long) parseDouble(r.s(2)),
                            (long) parseDouble(r.s(3)), (long) parseDouble(r.s(4))));
                    case "shipment" -> {
                        Shipment s = new Shipment();
                        s.awb = r.s(1); s.courier = r.s(2).toUpperCase(Locale.ROOT); s.date = r.s(3); s.time = r.s(4);
                        s.origin = r.s(5); s.destination = r.s(6); s.service = r.s(7); s.address = r.s(8);
                        s.recipient = r.s(9); s.phone = r.s(10); s.mobile = r.s(11); s.cod = r.s(12); s.packages = r.s(13);
                        s.weight = r.s(14); s.size = r.s(15); s.mps = r.s(16); s.sortOrder = r.s(17); s.commitment = r.s(18);
                        s.type = r.s(19); s.universalAwb = r.s(20);
                        shipments.add(s);
                    }
                    case "cdbb" -> shipments.stream().filter(s -> s.awb.equals(r.s(1))).findFirst().orElseThrow()
                            .cdbb.add(new CdbbItem(r.s(2), r.s(3), r.s(4), r.s(5)));
                    case "event" -> {
                        Map<String, String> info = new LinkedHashMap<>();
                        put(info, "receiver", r.s(6), "receiver_id", r.s(7), "id_type", r.s(8), "signature", r.s(9),
                                "photo", r.s(10), "comment", r.s(11), "lat", r.s(12), "lng", r.s(13), "location", r.s(14));
                        events.add(new Event(r.s(1), r.s(2), r.s(3), r.s(4), r.s(5).toUpperCase(Locale.ROOT), info));
                    }
                    case "pickup" -> {
                        Pickup p = new Pickup();
                        p.id = r.s(1); p.booking = r.s(2); p.courier = r.s(3).toUpperCase(Locale.ROOT); p.type = r.s(4);
                        p.service = r.s(5); p.readyTime = r.s(6); p.remark = r.s(7); p.meetName = r.s(8); p.address = r.s(9);
                        p.phone = r.s(10); p.mobile = r.s(11); p.city = r.s(12); p.postcode = r.s(13); p.pieces = r.s(14);
                        p.weight = r.s(15); p.commodity = r.s(16); p.pickupType = r.s(17); p.payment = r.s(18);
                        p.readyBefore = r.s(19); p.bookingStatus = r.s(20); p.start = r.s(21); p.end = r.s(22);
                        p.status = r.s(23); p.station = r.s(24); p.cutoff = r.s(25);
                        p.assignedAt = p.start; p.updatedAt = now.format(STAMP);
                        pickups.add(p);
                        byBooking.put(p.booking, p);
                    }
                    case "package" -> byBooking.get(r.s(1)).packages.add(new Package(r.s(2), r.s(3), r.s(4), r.s(5),
                            r.s(6), r.s(7), r.s(8), r.s(9), r.s(10), r.s(11)));
                    case "notice" -> notices.add(new Notice(r.s(1), r.s(2).toUpperCase(Locale.ROOT),
                            r.s(3).equals("*") ? "*" : r.s(3).toUpperCase(Locale.ROOT), r.s(4), r.s(5), r.s(6), r.s(7),
                            r.s(8), now.format(STAMP)));
                    default -> {
                        if (groups().stream().noneMatch(g -> g.seed(f))) throw new IllegalArgumentException("unknown kind " + f[0]);
                    }
                }
            } catch (RuntimeException e) {
                throw new IOException(seed + ":" + lineNo + ": " + e.getMessage(), e);
            }
        }
    }

    /** A seed line's fields; missing trailing fields read as "". */
    record Field(String[] f) {
        String s(int i) { return i < f.length ? f[i] : ""; }
    }

    static final Pattern RELATIVE = Pattern.compile("(TODAY|NOW)(?:([+-]\\d+)([dhm]?))?(?: (\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?");

    static String resolve(String v, LocalDateTime now) {
        Matcher m = RELATIVE.matcher(v);
        if (!m.matches()) return v;
        long n = m.group(2) == null ? 0 : Long.parseLong(m.group(2));
        String unit = m.group(3) == null || m.group(3).isEmpty() ? (m.group(1).equals("TODAY") ? "d" : "m") : m.group(3);
        LocalDateTime t = unit.equals("d") ? now.plusDays(n) : unit.equals("h") ? now.plusHours(n) : now.plusMinutes(n);
        if (m.group(4) != null)
            return t.toLocalDate().format(DATE) + " " + String.format("%02d:%s:%s", Integer.parseInt(m.group(4)), m.group(5),
                    m.group(6) == null ? "00" : m.group(6));
        return m.group(1).equals("TODAY") ? t.toLocalDate().format(DATE) : t.format(STAMP);
    }

    // ---------------------------------------------------------------- small helpers

    Courier courier(String id) {
        return couriers.get(id.trim().toUpperCase(Locale.ROOT));
    }

    static String today() { return LocalDate.now().format(DATE); }

    static String now() { return LocalDateTime.now().format(STAMP); }

    static String at(List<String> items, int i) { return i < items.size() ? items.get(i) : ""; }

    static String msg(String lang, String ind, String en) { return "EN".equalsIgnoreCase(lang) ? en : ind; }

    static String or(String s, String dflt) { return s == null || s.isEmpty() ? dflt : s; }

    static String str(Map<String, Object> m, String k) { return m.get(k) instanceof String s ? s : ""; }

    static String digits(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        return d.startsWith("62") ? "0" + d.substring(2) : d;
    }

    static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A number field: "0" when empty or not a number. */
    static String num(String s) {
        try {
            Double.parseDouble(s.trim());
            return s.trim();
        } catch (RuntimeException e) {
            return "0";
        }
    }

    static String rupiah(long v) { return "Rp " + String.format(Locale.ROOT, "%,d", v).replace(',', '.'); }

    static String enc(String s) { return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8); }

    /** Removes reply separators, "|", "^" and line breaks from a value. */
    static String clean(String s) {
        if (s == null) return "";
        for (String sep : SEPARATORS) s = s.replace(sep, " ");
        return s.replace('|', '/').replace('^', ' ').replace('\r', ' ').replace('\n', ' ');
    }

    static String fields(String sep, String... values) {
        return Arrays.stream(values).map(ServerStandIn::clean).collect(Collectors.joining(sep));
    }

    static void put(Map<String, String> m, String... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
    }

    static void tag(StringBuilder x, String name, String value) {
        x.append('<').append(name).append('>')
                .append(clean(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }
}
