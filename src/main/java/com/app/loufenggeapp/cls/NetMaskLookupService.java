package com.app.loufenggeapp.cls;

import java.util.List;

/**
 * Tells whether an IPv4 address lies in one of a list of CIDR ranges, such as 104.16.0.0/13.
 */
public class NetMaskLookupService {
    private final List<String> netMasks;

    public NetMaskLookupService(List<String> netMasks) {
        this.netMasks = netMasks;
    }

    public boolean ValidateIP(String ip) {
        long address = toLong(ip);
        for (String netMask : netMasks) {
            String[] parts = netMask.trim().split("/");
            int bits = parts.length > 1 ? Integer.parseInt(parts[1]) : 32;
            long mask = (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            if ((toLong(parts[0]) & mask) == (address & mask)) {
                return true;
            }
        }
        return false;
    }

    private static long toLong(String ip) {
        String[] octets = ip.split("\\.");
        long value = 0;
        for (String octet : octets) {
            value = (value << 8) | Integer.parseInt(octet);
        }
        return value;
    }
}
