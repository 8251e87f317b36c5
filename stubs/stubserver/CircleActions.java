package stubserver;

/**
 * Circle and chat actions of the stub server: posts, comments, likes, follows, chats.
 */
final class CircleActions {

    private CircleActions() {
    }

    static void register(StubServer server) {
    }
}
