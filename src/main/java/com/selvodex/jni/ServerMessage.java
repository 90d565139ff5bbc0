/*
 * Holds the server ID carried by one set-server Handler message.
 */
package com.selvodex.jni;

public class ServerMessage {
	public String serverId;
}
