package in.pay2all;

/**
 * Root of the app's HTTP API; every request is BASICURL plus its path, e.g. BASICURL + "user".
 * It points at the API stand-in on this machine (stubs/api, started as the README says); tests
 * point it at the port they started the stand-in on.
 */
public class BaseURL {
    public static String BASICURL = "http://127.0.0.1:8080/api/";
}
