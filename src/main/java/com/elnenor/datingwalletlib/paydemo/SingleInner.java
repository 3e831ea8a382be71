/*
 * Logs a name when built and keeps one shared instance in a holder class, created on the first
 * getInstance call.
 */
package com.elnenor.datingwalletlib.paydemo;

import android.util.Log;

public class SingleInner {




  public static class InstanceHolder {
    private static SingleInner instance = new SingleInner("");
  }


  public static SingleInner getInstance() {
    return InstanceHolder.instance;
  }


  public SingleInner(String name) {
    Log.i("", "SingleInner: " + name);
  }

}
