/*
 * Stand-in for the phone's SMS network: MicroEmulator's Connector.open hands "sms://NUMBER"
 * to this class. There is no network here, so send delivers each text message by printing
 * its number and its whole text to standard output, where the person running the app reads it.
 * As on a phone, an address other than digits, with an optional leading +, is refused.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
	
	private String number;
	
	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		number = name.substring("sms://".length());
		if (!number.matches("\\+?[0-9]+")) throw new IllegalArgumentException("Invalid SMS address: " + number);
		return this;
	}
	
	public Message newMessage(String type) {
		return new Text(number);
	}
	
	public void send(Message msg) throws IOException {
		Text text = (Text) msg;
		System.out.println("SMS to " + text.number + ":\n" + text.payload);
	}
	
	public void close() {
	}
	
	private static class Text implements TextMessage {
		private final String number;
		private String payload;
		
		private Text(String number) {
			this.number = number;
		}
		
		public void setPayloadText(String data) {
			payload = data;
		}
	}
}
