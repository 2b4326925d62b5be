// Stand-in for Fast Android Networking's Priority: the order in which queued requests are started.
package com.androidnetworking.common;

public enum Priority {
    MEDIUM,
    HIGH
}
