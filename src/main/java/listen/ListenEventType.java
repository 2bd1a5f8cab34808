/*
 * Four named kinds of listen event, with no attached data or behaviour.
 */
package listen;

public enum ListenEventType {
    LISTEN,
    EXISTENCE_FILTER_MISMATCH,
    EXISTENCE_FILTER_MISMATCH_BLOOM,
    LIMBO_RESOLUTION,
}
