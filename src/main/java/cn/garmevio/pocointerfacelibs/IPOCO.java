package cn.garmevio.pocointerfacelibs;

/** What the app's signed-protocol requests need to know about the app: name, version, device key. */
public interface IPOCO {

    String GetAppName();

    String GetAppVer();

    String GetMKey();
}
