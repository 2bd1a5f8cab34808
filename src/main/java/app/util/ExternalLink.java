/*
 * Outside pages the host opens through GameCallbacks.openLink.
 */
package app.util;

public enum ExternalLink {
    PRIVACY_POLICY, FEEDBACK, RATE_US
}
