package com.xk72.proxy.routing;

import com.xk72.throttle.PacketThrottle;

/** Re-uses PacketThrottle for storing bandwidth throttling configuration. */
public final class RoutingConfig extends PacketThrottle {
}
