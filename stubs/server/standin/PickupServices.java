package standin;

import java.util.List;

/** Stand-in server services for pickup outcomes: get_booking_info, fail_pickup, update_pickup. */
public final class PickupServices implements ServerStandIn.Services {
    private final ServerStandIn server;

    PickupServices(ServerStandIn server) {
        this.server = server;
    }

    @Override
    public String call(String service, List<String> items) {
        return null;
    }
}
