/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no package registry serves:
 * only what Mobile Pad uses. A message that a MessageConnection sends.
 */
package javax.wireless.messaging;

public interface Message {
}
