package profile;

/**
 * Told of profile installer diagnostics and of each install result code.
 */
public interface DiagnosticsListener {
    void onDiagnostic();

    void onResult(int code, Object data);
}
