/*
 * Sends stored trial result files to a PC over a TCP socket and reads back one short reply.
 * Callers queue file groups with setFiles and set a count with setTrialsCount. They then call
 * connectServer, which connects on a background thread, and poll getIsConnected before calling
 * sendToPC, receiveFromPC and disconnectServer. Every outgoing message has the same header: a
 * one-byte ID, a one-byte ack flag, an int version and an int data length, then the payload.
 * Outgoing messages reuse the single mSendMsg object, so each sender sets the fields it needs just
 * before sending.
 */
package cc.calraria.asensetek.SpectrumGenius;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClientNetStream {
	private Socket mClientSocket;
	private BufferedOutputStream mOutputStream;
	/**
	 * Volatile because the connect thread writes it and getIsConnected reads it from the caller's
	 * thread.
	 */
	private volatile BufferedInputStream mInputStream;
	
	private String mIPAddress="192.168.2.74";
	private int mPort = 5050;
	
	/**
	 * Milliseconds; used both as the connect timeout and as the total sleep budget while waiting
	 * for a reply.
	 */
	private final int TIMEOUT = 10000;
	
	private int mTrialCount;
	private List<List<File>> mTrialFiles; // 本次資料的檔案清單

	private Message.NetSendMessage mSendMsg;
	private Message.NetSendMessage mRecvMsg;
	
	public ClientNetStream(String strIP, int port) {
		mTrialCount = 0;
		this.mIPAddress = strIP;
		this.mPort = port;
		mSendMsg = new Message.NetSendMessage();
		mRecvMsg = new Message.NetSendMessage();
		
		mTrialFiles = new ArrayList<List<File>>();
	}
	
	/**
	 * 連接到Server 
	 */
	public void connectServer(){
		 // A fresh socket is made on every call. The connect runs on its own thread, so this
		 // returns at once, and success shows only through getIsConnected.
		 mClientSocket = new Socket();
		 synchronized (mClientSocket) {
	            Thread th = new Thread() {
	                @Override
	                public void run() {
	                    try {
	                        InetSocketAddress sockaddr = new InetSocketAddress(InetAddress
	                                .getByName(mIPAddress), mPort);

	                        // Blocks for up to TIMEOUT ms. On an IOException the catch below
	                        // leaves both streams null, so getIsConnected stays false.
	                        mClientSocket.connect(sockaddr, TIMEOUT);

		                    mOutputStream = new BufferedOutputStream( mClientSocket .getOutputStream());
		                    // Assigned after the output stream, so a non-null input stream means
		                    // both streams exist.
		                    mInputStream = new BufferedInputStream( mClientSocket .getInputStream());

	                    } catch (IOException e) {
	                    }
	                }
	            };
	            th.start();
	        }	
	}
	
	/**
	 * Disconnect client with server
	 */
	public void disconnectServer(){
		// send disconnect message
		try {
			// The streams are there only once the connect has succeeded.
			if (mOutputStream != null) {
				sendDisconnect(mOutputStream);
			
				// disconnect socket
				mOutputStream.close();
			}
			mClientSocket.close();
		} catch (IOException e) {
		}
		
		// After this, connectServer must run again before the other methods, which dereference
		// mClientSocket.
		mClientSocket = null;
		mOutputStream = null;
	}
	
	public boolean getIsConnected() {
		// The socket connects before the connect thread opens its streams; the input stream is set last.
		return mClientSocket.isConnected() && mInputStream != null;
	}
	
	public void setTrialsCount(int totalResultCount){
		mTrialCount = totalResultCount;
	}
	
	/**
	 * Each call appends one trial group, and nothing in this class clears mTrialFiles. The first
	 * file of each group names the trial in sendFiles, so a group must not be empty.
	 */
	public void setFiles(File[] resultFiles) {
		List<File> files = new ArrayList<File>();
		files.addAll(Arrays.asList(resultFiles));
		mTrialFiles.add(files);
	}
	
	/**
	 * Push data to PC
	 */
	public boolean sendToPC(){
		if (!mClientSocket.isConnected()) {
			return false;
		}
				
		try {
			// Send Trials Count
			sendTrialsCount(mOutputStream, mTrialCount);
					
			// Send File
			sendFiles(mOutputStream, mTrialFiles);	
			
		} catch (IOException e) {
			return false;
		}		
		
		return true;
	}
	
	public boolean receiveFromPC() {
		if (!mClientSocket.isConnected()) {
			return false;
		}
		
		try {
			// receive Message; a reply that does not come leaves a fresh, failed message
			mRecvMsg = new Message.NetSendMessage();
			receiveMessage(mInputStream, mRecvMsg);

			// Only a reply with ID -127 counts, and its single data byte must be 1 for success.
			if (mRecvMsg.msgID != -127) {
				return false;
			}
			
			return (mRecvMsg.data[0] == 1);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Receive an 11-byte message; msg is left unchanged if it does not arrive in time.
	 * @throws IOException
	 */
	private void receiveMessage(BufferedInputStream input, Message.NetSendMessage msg) throws IOException {
		byte[] byteRecieve = new byte[1024];
		int iNumberOfReadBytes = 0;
		int iWaitMSec = 0;
		
		Arrays.fill(byteRecieve, (byte)0);
		// Polls available() every 100 ms; only sleep time counts toward TIMEOUT, so the loop gives
		// up after 100 empty polls (10000 / 100).
		while (iNumberOfReadBytes < 11) {
			if (iWaitMSec >= TIMEOUT) {
				break;
			}
			
			int numberOfAvailables;

			if ( (numberOfAvailables = input.available()) > 0 ){
				iNumberOfReadBytes += input.read(byteRecieve, iNumberOfReadBytes, byteRecieve.length - iNumberOfReadBytes);
			}else{
				// 如果抓不到資料則等待以下
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				iWaitMSec += 100;
			}
		}
		
		// Layout: byte 0 is the ID, byte 1 the ack, bytes 2–5 the version, bytes 6–9 the length
		// and byte 10 the one data byte.
		if (iNumberOfReadBytes == 11) {
			msg.msgID = byteRecieve[0];
			msg.bAck = byteRecieve[1];
			msg.msgVersion = Converter.byteArrayToInt(byteRecieve, 2);
			msg.dataLength = Converter.byteArrayToInt(byteRecieve, 6);
			msg.data = new byte[1];
			msg.data[0] = byteRecieve[10];
		}
	}
	/**
	 * Default Send data 	
	 * @param msg
	 * @throws IOException
	 */
	private void sendMessage(BufferedOutputStream output, Message.NetSendMessage msg) throws IOException {
		// Header first, then the whole payload, with one flush per message so the PC gets each
		// message complete.
		output.write(Converter.byteToByteArray(msg.msgID));
		output.write(Converter.byteToByteArray(msg.bAck));
		output.write(Converter.intToByteArray(msg.msgVersion));
		output.write(Converter.intToByteArray(msg.dataLength));
		output.write(msg.data);
		
		output.flush();
	}
	/**
	 * Writes the header with dataLength set to the file size, then copies the file in 1024-byte
	 * chunks until dataLength bytes have gone or the read reports end of stream.
	 */
	private void sendData(BufferedInputStream input, BufferedOutputStream output, Message.NetSendMessage msg) throws IOException {
		output.write(Converter.byteToByteArray(msg.msgID));
		output.write(Converter.byteToByteArray(msg.bAck));
		output.write(Converter.intToByteArray(msg.msgVersion));
		output.write(Converter.intToByteArray(msg.dataLength));
		
		msg.data = new byte[1024];
		int dataSize=0;
		while (dataSize < msg.dataLength) {
			Arrays.fill(msg.data, (byte)0);
			int size = input.read(msg.data, 0, msg.data.length);
			if (size <= 0 ) { break; }
			if (size == msg.data.length) { 
				output.write(msg.data);
			} else { 
				// A short final read writes only the bytes actually read, so the zero padding left
				// in the buffer is not sent.
				output.write(msg.data, 0, size); 
			}

			dataSize += size;
			output.flush();
		}
		
		output.flush();
	}
	
	/**
	 * Send how many trial records.
	 * @param output
	 * @param trialsCount
	 * @throws IOException 
	 */
	private void sendTrialsCount(BufferedOutputStream output, int trialsCount) throws IOException {
		// set message
		mSendMsg.msgID = 1;
		mSendMsg.bAck = 0;
		mSendMsg.dataLength = Util.getSizeofInteger();
		mSendMsg.data = Converter.intToByteArray(trialsCount);
		
		// Send trial count
		sendMessage(output, mSendMsg);
	}
	private void sendFiles(BufferedOutputStream output, List<List<File>> trialFiles) throws IOException{
		
		for (List<File> e : trialFiles) {
			String[] fname =e.get(0).getPath().split("/");
			// Strips the ".txt" extension; substring throws if the name has no ".txt", because
			// lastIndexOf returns -1.
			String trialSN = e.get(0).getName().substring(0, e.get(0).getName().lastIndexOf(".txt"));
			
			// Uses the raw file's folder, the trial's own folder, when there is one. For example,
			// "/a/b/T123/x.txt" splits into 5 parts, giving "T123".
			if (fname.length > 3) {
				trialSN = fname[fname.length - 2];
			} 
			
			// send trial SN
			mSendMsg.msgID = 2;
			mSendMsg.bAck = 0;
			// Byte length of the UTF-16LE text, two bytes per ordinary character; "T123" gives 8.
			mSendMsg.dataLength = trialSN.getBytes("UTF-16LE").length;
			mSendMsg.data = trialSN.getBytes("UTF-16LE");
			sendMessage(output, mSendMsg);
			
			for (File tf : e) {				
				FileInputStream fileInputStream = new FileInputStream(tf);
				BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
				
				// Send fliename
				mSendMsg.msgID = 3;
				mSendMsg.bAck = 0;
				mSendMsg.dataLength = tf.getName().getBytes("UTF-16LE").length;
				mSendMsg.data = tf.getName().getBytes("UTF-16LE");
				sendMessage(output, mSendMsg);
	
				// Send file data
				mSendMsg.msgID = 4;
				mSendMsg.bAck = 0;
				mSendMsg.dataLength = (int)tf.length();
				sendData(bufferedInputStream, output, mSendMsg);
				
				// close file
				fileInputStream.close();
				bufferedInputStream.close();
			}			
		}
		// Send Done 
		mSendMsg.msgID = 5;
		// The done message carries ack 1 and a one-byte payload of 1.
		mSendMsg.bAck = 1;
		mSendMsg.dataLength = 1;
		mSendMsg.data = new byte[1];
		mSendMsg.data[0] = 1;
		sendMessage(output, mSendMsg);
	}
	private void sendDisconnect(BufferedOutputStream output) throws IOException {
		// Send disnonect command 
		mSendMsg.msgID = 6;
		mSendMsg.bAck = 0;
		mSendMsg.dataLength = 0;
		mSendMsg.data = new byte[1];
		sendMessage(output, mSendMsg);
	}
}
