package com.valritia.productions.gardenworld.mcheck.socket;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

import android.util.Log;

/**
 * Handler of the gate socket: logs the sessions and the messages they send, and closes sessions
 * that fail. A quiet gate client stays connected and keeps receiving.
 */
public class ServerMessageHandler extends IoHandlerAdapter {

	private static final String TAG = "ServerMessageHandler";

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		Log.i(TAG, "session created:" + session.getRemoteAddress());
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		Log.i(TAG, "session opened:" + session.getRemoteAddress());
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		Log.i(TAG, "session closed:" + session.getRemoteAddress());
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		// Messages are only logged; nothing is sent back.
		Log.i(TAG, "message received from " + session.getRemoteAddress() + ":" + message);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		Log.e(TAG, "session error:" + session.getRemoteAddress() + " " + cause.getMessage());
		// closeNow drops the session at once, without waiting for pending writes; sessionClosed
		// then logs it.
		session.closeNow();
	}
}
