/*
 * Runs a MINA TCP server on port 4370 that encodes and decodes messages with a charset codec and
 * passes them to ServerMessageHandler. One shared instance is created on first request and keeps a
 * single acceptor. start() adds the codec filter, sets the handler and a 30-second idle time for
 * both directions, then binds. The outcome is stored in isStartFlg and also returned.
 */
package com.valritia.productions.gardenworld.mcheck.socket;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.SocketAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class MinaServer {
	
	private static MinaServer minaServer = null;
	
	public  Boolean isStartFlg = false;
	
	private SocketAcceptor acceptor = new NioSocketAcceptor();
	
	public static MinaServer getMinaServerInstance(){
		if(minaServer == null){
			minaServer = new MinaServer();
		}
		return minaServer;
	}
	
	public SocketAcceptor getAcceptor(){
		return acceptor;
	}
	
	public boolean start(){
		//过滤器
		DefaultIoFilterChainBuilder filterChain = acceptor.getFilterChain();
		//添加编码过滤器
		// 启动失败后再次启动时过滤器已存在
		if (!filterChain.contains("codec")) {
			filterChain.addLast("codec", new ProtocolCodecFilter(new CharsetCodecFactory()));
		}
		//消息核心处理器
		acceptor.setHandler(new ServerMessageHandler());
		//设置最大空闲时间
		acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 30);  
        try {  
            //绑定端口  
        	acceptor.bind(new InetSocketAddress(4370));  
        } catch (IOException e) {   
            e.printStackTrace();  
            isStartFlg = false;
            return false;
        }
        isStartFlg = true;
		return true;
	}

	
}
