package stubserver;

/**
 * Person centre actions of the stub server: courses, notices, certification, shop pages, help, feedback, settings.
 */
final class CentreActions {

    private CentreActions() {
    }

    static void register(StubServer server) {
    }
}
