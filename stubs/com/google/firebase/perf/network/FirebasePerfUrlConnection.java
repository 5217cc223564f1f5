// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which does not
// resolve here. It measures nothing and hands the connection back unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
