package com.app.loufenggeapp.cls;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

/**
 * Answers every lookup with the IP that was already resolved and checked, so that a request goes to
 * that address; with no IP, the system's answer.
 */
public class OkHttpDns implements Dns {
    private final String ip;

    private OkHttpDns(String ip) {
        this.ip = ip;
    }

    public static OkHttpDns getInstance(String ip) {
        return new OkHttpDns(ip);
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (ip == null || ip.isEmpty()) {
            return Dns.SYSTEM.lookup(hostname);
        }
        return Collections.singletonList(InetAddress.getByAddress(hostname, InetAddress.getByName(ip).getAddress()));
    }
}
