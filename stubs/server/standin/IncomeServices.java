package standin;

import java.util.List;

/** Stand-in server services for income: get_pendapatan_harian, get_pendapatan_bulanan. */
public final class IncomeServices implements ServerStandIn.Services {
    private final ServerStandIn server;

    IncomeServices(ServerStandIn server) {
        this.server = server;
    }

    @Override
    public String call(String service, List<String> items) {
        return null;
    }
}
