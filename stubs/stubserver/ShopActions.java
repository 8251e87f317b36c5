package stubserver;

/**
 * Discovery actions of the stub server: cities, shops, special topics, teachers, goods, hot list, search.
 */
final class ShopActions {

    private ShopActions() {
    }

    static void register(StubServer server) {
    }
}
