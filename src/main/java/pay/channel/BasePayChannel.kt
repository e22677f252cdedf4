/*
 * Common abstract parent for the PayChannel implementations; it adds no members.
 */
package pay.channel

abstract class BasePayChannel : PayChannel {
}
