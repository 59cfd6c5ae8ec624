package standin;

import java.util.List;

/** Stand-in server services for station/van scans and international settings: save_van, save_setting_int. */
public final class VanServices implements ServerStandIn.Services {
    private final ServerStandIn server;

    VanServices(ServerStandIn server) {
        this.server = server;
    }

    @Override
    public String call(String service, List<String> items) {
        return null;
    }
}
