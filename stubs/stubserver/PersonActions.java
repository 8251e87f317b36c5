package stubserver;

/**
 * Person centre actions of the stub server: sign-in, tasks, beans, coupons, messages, history, favourites, follows.
 */
final class PersonActions {

    private PersonActions() {
    }

    static void register(StubServer server) {
    }
}
