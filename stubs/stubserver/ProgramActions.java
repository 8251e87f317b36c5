package stubserver;

/**
 * Program actions of the stub server: details, lessons, play records, favourites, comments, orders.
 */
final class ProgramActions {

    private ProgramActions() {
    }

    static void register(StubServer server) {
    }
}
