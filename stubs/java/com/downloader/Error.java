// Stand-in for the PRDownloader library (not served here): why a download failed. toString() is
// deliberately the default Object one ("com.downloader.Error@<hash>").
package com.downloader;

public class Error {
    public boolean isServerError;
    public boolean isConnectionError;
    public int responseCode;
    public String serverErrorMessage;
    public Throwable cause;

    public Error() { }

    public static Error server(int responseCode, String message) {
        Error e = new Error();
        e.isServerError = true;
        e.responseCode = responseCode;
        e.serverErrorMessage = message;
        return e;
    }

    public static Error connection(Throwable cause) {
        Error e = new Error();
        e.isConnectionError = true;
        e.cause = cause;
        return e;
    }
}
