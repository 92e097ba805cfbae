/* Stand-in for the cloud SDK's account kinds: a phone account or an email account. */
package com.gizwits.gizwifisdk.enumration;

public enum GizUserAccountType {
    GizUserPhone, GizUserEmail
}
