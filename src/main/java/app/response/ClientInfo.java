package app.response;

/** Something the storage library is handed by the app (the app's upload backend). */
public interface ClientInfo {
}
