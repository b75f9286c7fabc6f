/*
 * Immutable value holding a remote device's IP address, port and uuid, set once in the constructor
 * and read back through getters.
 */
package com.zalrivio.remote;

public class Device {

    private final String ip;
    private final int port;
    private final String uuid;

    public Device(String ip, int port, String uuid) {
        this.ip = ip;
        this.port = port;
        this.uuid = uuid;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getUuid() {
        return uuid;
    }
}
