package ro.dorrevio.ziua.core;

public final class R {
    private R() {}
}
