/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no package registry serves:
 * only what Mobile Pad uses. A message whose payload is text.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	
	public void setPayloadText(String data);
}
