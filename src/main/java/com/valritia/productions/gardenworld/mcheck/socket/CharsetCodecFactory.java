/*
 * Supplies one MINA encoder and one decoder, created once and returned for every session, since
 * neither holds fields that vary per session. The encoder writes message.toString() as UTF-8
 * bytes. The decoder relies on CumulativeProtocolDecoder to keep unread bytes between reads and
 * scans them for a two-byte '@' '@' delimiter. Splitting at raw bytes is sound because no byte of
 * a multi-byte UTF-8 character equals '@'.
 */
package com.valritia.productions.gardenworld.mcheck.socket;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * UTF-8 text codec for the gate socket. Outgoing messages are written as UTF-8 bytes; incoming
 * bytes are collected until "@@", which ends a message, and handed on as a String without it.
 */
public class CharsetCodecFactory implements ProtocolCodecFactory {

	private static final Charset CHARSET = Charset.forName("UTF-8");

	private final ProtocolEncoder encoder = new CharsetEncoder();
	private final ProtocolDecoder decoder = new CharsetDecoder();

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}

	//编码：字符串转UTF-8字节
	private static class CharsetEncoder extends ProtocolEncoderAdapter {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
			byte[] bytes = message.toString().getBytes(CHARSET);
			out.write(IoBuffer.wrap(bytes));
		}
	}

	//解码：收到"@@"时输出之前的文本，不足一条时等待更多数据
	private static class CharsetDecoder extends CumulativeProtocolDecoder {
		@Override
		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
			// Scanning starts at the current position, because bytes before it were already
			// consumed by earlier messages.
			int start = in.position();
			// The test i + 1 < limit ensures both bytes of a pair are present; a lone trailing '@'
			// waits for more data.
			for (int i = start; i + 1 < in.limit(); i++) {
				if (in.get(i) == '@' && in.get(i + 1) == '@') {
					// With buffer "ab@@c" at position 0, the match is at i = 2, so 2 bytes "ab"
					// are copied, "@@" is skipped and "c" stays buffered.
					byte[] bytes = new byte[i - start];
					in.get(bytes);
					in.skip(2);
					out.write(new String(bytes, CHARSET));
					// Returning true makes CumulativeProtocolDecoder call doDecode again, so
					// several messages arriving in one read are each output.
					return true;
				}
			}
			// Returning false keeps the remaining bytes buffered until more data arrives.
			return false;
		}
	}
}
