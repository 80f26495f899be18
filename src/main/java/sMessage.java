import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class sMessage{
	
	/**
	 * 0 means sent, 1 no connection for the address, 2 an I/O error, 3 a security refusal and 4
	 * any other exception.
	 */
	int returnCode = 0;
	
	public int sendMessage(String sAddress, String message ){
		
		String addr = "sms://" + sAddress;
		
		MessageConnection mc = null;
		try {
			try {
				mc = (MessageConnection) Connector.open(addr, Connector.WRITE, true);
		        TextMessage text = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
		        text.setPayloadText(message);
		        mc.send(text);
		        returnCode = 0;
			}catch(ConnectionNotFoundException e){
				e.printStackTrace();
				returnCode = 1;
			}catch (IOException e){
				e.printStackTrace();
				returnCode = 2;
			}catch (SecurityException e){
				e.printStackTrace();
				returnCode = 3;
			}catch (Exception e) {
				e.printStackTrace();
				returnCode = 4;
			}finally{
				// Once opened, the connection is closed on every path; a failure while closing
				// reaches the outer catch.
				if (mc != null) mc.close();
			}
		}catch (Throwable e){
			// any other failure is ignored and the last status is returned
		}
		
		return returnCode;
	}
	
	public int getStatus(){
		return returnCode;
	}
	
	// Detects SMS capability
	public boolean isSupported(){
		try {
		        // attempt to load the Message interface
		        System.out.println("df");
		        Class.forName("javax.wireless.messaging.Message");
		        return true;
		} catch (Exception e) {
		        return false;
		}
	}
	
}
