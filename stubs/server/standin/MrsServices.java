package standin;

import java.util.List;

/** Stand-in server services for retail partners (MRS). */
public final class MrsServices implements ServerStandIn.Services {
    private final ServerStandIn server;

    MrsServices(ServerStandIn server) {
        this.server = server;
    }

    @Override
    public String call(String service, List<String> items) {
        return null;
    }
}
