// Part of the stand-in for the courier app's server (see ServerStandIn): one group of its services.
package standin;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static standin.ServerStandIn.at;

/**
 * Stand-in server services for income: get_pendapatan_harian, get_pendapatan_bulanan,
 * computed from the courier's shipments, SUTE events and done pickups and the seeded fees
 * (the courier's own `fee` line, else `*`). How daily and monthly fees split is not visible in the
 * app; here the first DAILY_QUOTA AWBs delivered on a day earn the daily fee and the rest of that
 * day's earn the monthly fee (the app keeps unused "after 20 AWB" incentive fields).
 */
public final class IncomeServices implements ServerStandIn.Services {
    static final int DAILY_QUOTA = 20;
    static final List<String> MONTHS = List.of("JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC");

    private final ServerStandIn server;

    IncomeServices(ServerStandIn server) {
        this.server = server;
    }

    @Override
    public String call(String service, List<String> items) {
        switch (service) {
            case "get_pendapatan_harian": return daily(items);
            case "get_pendapatan_bulanan": return monthly(items);
            default: return null;
        }
    }

    /** One day's work: AWBs assigned, AWBs delivered (daily-fee and monthly-fee parts), pickups done. */
    record Work(long assigned, long dailyAwb, long monthlyAwb, long pickups) {
        boolean empty() { return assigned + dailyAwb + monthlyAwb + pickups == 0; }
    }

    Work work(String courier, String date) {
        long assigned = server.shipments.stream()
                .filter(s -> s.courier.equalsIgnoreCase(courier) && s.date.equals(date)).map(s -> s.awb).distinct().count();
        Set<String> delivered = new LinkedHashSet<>();
        server.events.stream()
                .filter(e -> e.code().equals("SUTE") && e.courier().equalsIgnoreCase(courier) && e.date().equals(date))
                .sorted(Comparator.comparing(ServerStandIn.Event::time))
                .forEach(e -> delivered.add(e.awb()));
        long pickups = server.pickups.stream()
                .filter(p -> p.courier.equalsIgnoreCase(courier) && "done".equals(p.status)
                        && p.updatedAt != null && p.updatedAt.startsWith(date))
                .count();
        long daily = Math.min(delivered.size(), DAILY_QUOTA);
        return new Work(assigned, daily, delivered.size() - daily, pickups);
    }

    ServerStandIn.Fee fee(String courier) {
        ServerStandIn.Fee dflt = new ServerStandIn.Fee("*", 0, 0, 0);
        for (ServerStandIn.Fee f : server.fees) {
            if (f.courier().equalsIgnoreCase(courier)) return f;
            if (f.courier().equals("*")) dflt = f;
        }
        return dflt;
    }

    /** Items: courier, date yyyy-MM-dd, station. SUCCESS and 11 fields, or a message when there is no work. */
    String daily(List<String> it) {
        String lang = at(it, 3);
        ServerStandIn.Courier c = server.courier(at(it, 0));
        if (c == null) return ServerStandIn.msg(lang, "Kurir tidak ditemukan", "Courier not found");
        String date = at(it, 1).trim();
        Work w = work(c.id, date);
        if (w.empty()) return ServerStandIn.msg(lang, "Tidak ada data", "No data");
        ServerStandIn.Fee f = fee(c.id);
        return ServerStandIn.fields("#@#", "SUCCESS", n(w.assigned()), n(w.dailyAwb() + w.monthlyAwb()), n(w.dailyAwb()),
                n(w.monthlyAwb()), n(w.pickups()), n(f.daily()), n(f.monthly()), n(f.pickup()),
                n(w.dailyAwb() * f.daily()), n(w.monthlyAwb() * f.monthly()), n(w.pickups() * f.pickup()));
    }

    /** Items: courier, month JAN..DEC, year. SUCCESS and 7 fields summed over the month's days. */
    String monthly(List<String> it) {
        ServerStandIn.Courier c = server.courier(at(it, 0));
        if (c == null) return "Courier not found";
        int month = MONTHS.indexOf(at(it, 1).trim().toUpperCase(Locale.ROOT)) + 1;
        int year;
        try {
            year = Integer.parseInt(at(it, 2).trim());
        } catch (NumberFormatException e) {
            return "Invalid year";
        }
        if (month == 0) return "Invalid month";
        List<Work> days = new ArrayList<>();
        YearMonth ym = YearMonth.of(year, month);
        for (int d = 1; d <= ym.lengthOfMonth(); d++)
            days.add(work(c.id, LocalDate.of(year, month, d).format(ServerStandIn.DATE)));
        if (days.stream().allMatch(Work::empty)) return "No data";
        ServerStandIn.Fee f = fee(c.id);
        long monthlyAwb = days.stream().mapToLong(Work::monthlyAwb).sum();
        long dailyAwb = days.stream().mapToLong(Work::dailyAwb).sum();
        long pickups = days.stream().mapToLong(Work::pickups).sum();
        long monthlyFee = monthlyAwb * f.monthly(), dailyFee = dailyAwb * f.daily(), pickupFee = pickups * f.pickup();
        return ServerStandIn.fields("#@#", "SUCCESS", n(monthlyAwb), n(monthlyFee), n(dailyAwb), n(dailyFee), n(pickups),
                n(pickupFee), n(monthlyFee + dailyFee + pickupFee));
    }

    static String n(long v) { return String.valueOf(v); }
}
