// Part of the stand-in for the courier app's server (see ServerStandIn): one group of its services.
package standin;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.ServerStandIn.at;
import static standin.ServerStandIn.msg;
import static standin.ServerStandIn.now;

/**
 * Stand-in server services for pickup outcomes: get_booking_info, fail_pickup, update_pickup, and
 * the pickup-fail signature upload. Each changes the pickup in the core's pickups list (status,
 * updated by/at), which pemberitahuan then reports in part 19 of the pickup body.
 */
public final class PickupServices implements ServerStandIn.Services {
    private final ServerStandIn server;

    /** One failed pickup as fail_pickup sent it; signed becomes true when its signature file arrives. */
    public static final class Failure {
        public String courier, booking, status, date, time, signatureFile, signer, comment, lat, lng, noticeId,
                reschedule, newTime, newDate, officeClosed, note;
        public boolean signed;
    }

    /** One update_pickup call: the mode (PickupSukses, PickupSuksesIRX, PickupGagalIRX) and status code. */
    public record Update(String courier, String mode, String booking, String status, String time, String lat, String lng) {}

    public final List<Failure> failures = new CopyOnWriteArrayList<>();
    public final List<Update> updates = new CopyOnWriteArrayList<>();

    PickupServices(ServerStandIn server) {
        this.server = server;
    }

    @Override
    public String call(String service, List<String> items) {
        switch (service) {
            case "get_booking_info": return bookingInfo(items);
            case "fail_pickup": return failPickup(items);
            case "update_pickup": return updatePickup(items);
            default: return null;
        }
    }

    ServerStandIn.Pickup pickup(String booking) {
        for (ServerStandIn.Pickup p : server.pickups) if (p.booking.equalsIgnoreCase(booking.trim())) return p;
        return null;
    }

    /** postcode|f|station|f|city|f|cut-off; a not-found message for an unknown booking. */
    String bookingInfo(List<String> it) {
        ServerStandIn.Pickup p = pickup(at(it, 0));
        if (p == null) return "Booking " + at(it, 0) + " tidak ditemukan";
        return ServerStandIn.fields("|f|", p.postcode, p.station, p.city, ServerStandIn.or(p.cutoff, "-"));
    }

    /** fail_pickup items 0-15. The booking becomes failed; a reschedule (item 11 Y) moves its ready
     *  time and cut-off to the new date. A resent row (same booking, date, time) replaces itself. */
    String failPickup(List<String> it) {
        ServerStandIn.Pickup p = pickup(at(it, 1));
        if (p == null || !p.courier.equalsIgnoreCase(at(it, 0))) return "Booking " + at(it, 1) + " tidak ditemukan";
        if (at(it, 2).isEmpty()) return "Status kosong";
        Failure f = new Failure();
        f.courier = at(it, 0).toUpperCase(Locale.ROOT); f.booking = p.booking; f.status = at(it, 2); f.date = at(it, 3);
        f.time = at(it, 4); f.signatureFile = at(it, 5); f.signer = at(it, 6); f.comment = at(it, 7); f.lat = at(it, 8);
        f.lng = at(it, 9); f.noticeId = at(it, 10); f.reschedule = at(it, 11); f.newTime = at(it, 12);
        f.newDate = at(it, 13); f.officeClosed = at(it, 14); f.note = at(it, 15);
        f.signed = server.uploads.stream().anyMatch(u -> u.booking().equalsIgnoreCase(p.booking)
                && u.filename().equals(f.signatureFile));
        failures.removeIf(x -> x.booking.equals(f.booking) && x.date.equals(f.date) && x.time.equals(f.time));
        failures.add(f);
        p.status = "failed";
        if (f.reschedule.equals("Y") && !f.newDate.isEmpty()) {
            p.readyTime = f.newDate + " " + f.newTime;
            if (!f.officeClosed.isEmpty()) p.cutoff = f.officeClosed;
        }
        touch(p, f.courier);
        return "Data pickup " + p.booking + " tersimpan";
    }

    /** update_pickup items 0-11: PickupSukses/PickupSuksesIRX make the booking done, PickupGagalIRX
     *  failed with the status code. The app looks for "Update Success". */
    String updatePickup(List<String> it) {
        String lang = at(it, 11), mode = at(it, 1);
        ServerStandIn.Pickup p = pickup(at(it, 2));
        if (p == null || !p.courier.equalsIgnoreCase(at(it, 0)))
            return msg(lang, "Booking " + at(it, 2) + " tidak ditemukan", "Booking " + at(it, 2) + " not found");
        String status;
        switch (mode) {
            case "PickupSukses": case "PickupSuksesIRX": status = "done"; break;
            case "PickupGagalIRX": status = "failed"; break;
            default: return msg(lang, "Mode tidak dikenal: " + mode, "Unknown mode: " + mode);
        }
        if (status.equals("failed") && at(it, 3).isEmpty()) return msg(lang, "Status kosong", "Missing status");
        updates.add(new Update(at(it, 0).toUpperCase(Locale.ROOT), mode, p.booking, at(it, 3), at(it, 7), at(it, 5), at(it, 6)));
        p.status = status;
        touch(p, at(it, 0).toUpperCase(Locale.ROOT));
        return "Update Success: " + p.booking + " " + status;
    }

    /** The core hands every stored upload here: a pickup-fail signature marks its failure signed. */
    void uploaded(ServerStandIn.Upload u) {
        if (u.booking().isEmpty() || !u.kind().equals("signature")) return;
        for (Failure f : failures)
            if (f.booking.equalsIgnoreCase(u.booking()) && f.signatureFile.equals(u.filename())) f.signed = true;
    }

    static void touch(ServerStandIn.Pickup p, String courier) {
        p.updatedBy = courier;
        p.updatedAt = now();
    }
}
