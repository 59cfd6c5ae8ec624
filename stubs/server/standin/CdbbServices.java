package standin;

import java.util.List;

/** Stand-in server services for paid-goods (CDBB) items of a shipment: send_items_cdbb. */
public final class CdbbServices implements ServerStandIn.Services {
    private final ServerStandIn server;

    CdbbServices(ServerStandIn server) {
        this.server = server;
    }

    @Override
    public String call(String service, List<String> items) {
        return null;
    }
}
