package gg.ralvolin.wallet.sdk;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "unityLib";
    public static final String WALLET_VERSION_NAME = "2.1";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "gg.ralvolin.wallet.sdk";
}
