package standin;

import java.util.List;

/** Stand-in server services for time card and vehicle inspections. */
public final class TimeCardServices implements ServerStandIn.Services {
    private final ServerStandIn server;

    TimeCardServices(ServerStandIn server) {
        this.server = server;
    }

    @Override
    public String call(String service, List<String> items) {
        return null;
    }
}
