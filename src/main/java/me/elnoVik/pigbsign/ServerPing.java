package me.elnoVik.pigbsign;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * This asks a server for its status with the legacy server list ping: the client sends the byte
 * 0xFE, and the server answers 0xFF, a big-endian short length and that many UTF-16BE characters
 * of "MOTD§online§max".
 */
public class ServerPing {

	private String ip;
	private int port;

	public ServerPing(String ip, int port){
		this.ip = ip;
		this.port = port;
	}

	/**
	 * This returns the MOTD, the online and the maximum player count. A server that can't be
	 * reached, or that answers in another form, gives a one-element array.
	 */
	public String[] ping(){
		try (Socket socket = new Socket()){
			// Short timeouts, so that one dead server doesn't hold the refresh task.
			socket.connect(new InetSocketAddress(ip, port), 1000);
			socket.setSoTimeout(1000);
			socket.getOutputStream().write(0xFE);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			if (in.read() == 0xFF){
				char[] answer = new char[in.readUnsignedShort()];
				for (int i = 0; i < answer.length; i++){
					answer[i] = in.readChar();
				}
				String status = new String(answer);
				// The MOTD may hold § colour codes itself, so the counts are the last two fields.
				int max = status.lastIndexOf('§');
				int online = status.lastIndexOf('§', max - 1);
				if (online >= 0){
					String[] server = {status.substring(0, online), status.substring(online + 1, max), status.substring(max + 1)};
					// Counts that are not numbers make the answer malformed.
					Integer.parseInt(server[1]);
					Integer.parseInt(server[2]);
					return server;
				}
			}
		} catch (IOException | RuntimeException e){
			// Refused, timed out or malformed: the server counts as offline.
		}
		return new String[] {"offline"};
	}
}
