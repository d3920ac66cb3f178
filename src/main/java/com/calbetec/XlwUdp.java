/*
 * Wraps one UDP socket behind a process-wide instance that sends datagrams and, when run as a
 * thread, polls for incoming ones and passes them to a listener. The socket is created lazily by
 * the first SocketSend, so the receive loop idles in 10 ms sleeps until something has been sent
 * and a listener is set. Opening, closing and sending are synchronized on the instance. The loop
 * runs until SetRunning(false) and then closes the socket.
 */
package com.calbetec;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class XlwUdp extends Thread
{
    // 设计模式：SINGLE
    private static XlwUdp m_inst;
    /**
     * The first call creates the instance; later calls return it.
     */
    public static XlwUdp getInstance()
    {
        if (null == m_inst)
            m_inst = new XlwUdp();
        return m_inst;
    }
    
    // 外部接口：定义广播消息收发事件
    public interface XlwUdpListener
    {
        void onReceive(String addr, int port, byte[] data, int len);
    }
    
    private XlwUdpListener m_listener;
    public void SetXlwUdpListener(XlwUdpListener value)
    {
        m_listener = value;
    }

    // 构造UDP实例
    public XlwUdp()
    {
        m_listener = null;
        m_socketUdp = null;
        m_bRunning = true;
        m_localPort = 0;
        m_tempStr = "";
    }
    private DatagramSocket m_socketUdp;
    private volatile Boolean m_bRunning;
    private int m_localPort;
    private String m_tempStr;
    
    // 外部接口：设置运行状态，在读线程退出
    public void SetRunning(Boolean value)
    {
        // Setting false ends the run loop after its current pass, and the loop then closes the
        // socket.
        m_bRunning = value;
    }
    
    // 设置绑定端口，以便建立侦听
    private void BindPort(int port)
    {
        // Closing the socket makes the next SocketSend reopen it bound to this port; 0 means any
        // free port.
        m_localPort = port;
        SocketClose();
    }
    
    /*
     * 创建系统套接字
     */
    private synchronized boolean SocketOpen()
    {
        // The 1 ms timeout keeps receive from blocking, so the run loop rechecks m_bRunning about
        // once per millisecond.
        try
        {
            // 首先关闭原来的套接字
            if(m_socketUdp != null){
            	m_socketUdp.close();
            	}            	
            
            // 再重新打开
            if(m_localPort == 0){
            	m_socketUdp = new DatagramSocket();
            	}
            else{
            	m_socketUdp = new DatagramSocket(m_localPort);
            	}
            
            // 配置阻塞时间
            m_socketUdp.setSoTimeout(1);
        }
        catch (IOException e)
        {
            SocketClose();
            return false;
        }
        return true;
    }
    
    /*
     * 关闭系统套接字
     */
    private synchronized void SocketClose()
    {
        try
        {
            if(m_socketUdp != null){
                m_socketUdp.close();
            	}
            m_socketUdp = null;
        }
        catch (Exception e) {}
    }
    
    /*
     * 发送数据包
     */
    public synchronized boolean SocketSend(String peerHost, int peerPort, byte[] data, int len)
    {
        // Opens the socket on first use and returns false if it cannot be opened, the host does
        // not resolve, or the send throws.
        try
        {
            if (m_socketUdp == null){
            	SocketOpen();
            	}
            if (m_socketUdp != null)
            {
                InetAddress peerAddr = InetAddress.getByName(peerHost);
                DatagramPacket aPacket = new DatagramPacket(data, len, peerAddr, peerPort);
                m_socketUdp.send(aPacket);
                return true;
            }
        }
        catch (IOException e){}
        return false;
    }
    
    public boolean SocketSend(String peerHost, int peerPort, String cmd)
    {
    	// Encodes with the platform default charset.
    	byte[] bytes = cmd.getBytes();
    	return SocketSend(peerHost, peerPort, bytes, bytes.length);
    }
    /*
     * 检测是否有广播数据包收入
     */
    @Override public void run()
    {
    	// One buffer is reused for every packet, so a listener must copy the bytes before
    	// returning if it needs them later.
    	byte[] bufferRecv = new byte[2048];
    	DatagramPacket packet = new DatagramPacket(bufferRecv, bufferRecv.length);
    	
    	while(m_bRunning)
    	{
    		if(m_socketUdp == null || m_listener == null)
        		SystemClock.sleep(10); // 等待创建
    		else
    		{
            	try
            	{
                    // 接收命令
	            	m_socketUdp.receive(packet);
                    // The sender's address and port are passed back so the listener can reply with
                    // SocketSend.
                    String peerHost = packet.getAddress().getHostAddress();
                    int peerPort = packet.getPort();
                    
                    // 回调函数
                    if(m_listener != null)
                    	m_listener.onReceive(peerHost, peerPort, bufferRecv, packet.getLength());
            	}
            	catch (SocketTimeoutException e) {} // nothing came within the 1 ms wait
            	catch (IOException e)
            	{
            		// Any other I/O error replaces the socket with a fresh one on the same port
            		// and keeps the loop going.
            		SocketClose();
            		SocketOpen();
            	}
    		}
    	}
    	SocketClose();
    }
}
