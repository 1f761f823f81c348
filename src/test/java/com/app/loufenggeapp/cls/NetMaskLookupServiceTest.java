/*
 * Checks that ValidateIP accepts addresses inside the given CIDR ranges and rejects those just
 * past either edge.
 */
package com.app.loufenggeapp.cls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class NetMaskLookupServiceTest {
    @Test
    public void acceptsAddressesInsideTheRangesOnly() {
        NetMaskLookupService service = new NetMaskLookupService(Arrays.asList("104.16.0.0/13", "131.0.72.0/22"));
        assertTrue(service.ValidateIP("104.16.0.0"));
        assertTrue(service.ValidateIP("104.23.255.255"));
        assertFalse(service.ValidateIP("104.24.0.0"));
        assertFalse(service.ValidateIP("104.15.255.255"));
        assertTrue(service.ValidateIP("131.0.75.1"));
        assertFalse(service.ValidateIP("131.0.76.1"));
    }
}
