/* Stand-in for the cloud SDK's Wi-Fi module kinds that AirLink listens for. */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiGAgentType {
    GizGAgentESP
}
