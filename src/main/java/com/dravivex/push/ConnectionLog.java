/*
 * Closing does nothing and never throws.
 */
package com.dravivex.push;

import java.io.IOException;

/**
 * 推送连接日志. PushService only closes it (its log() writes nothing).
 */
public class ConnectionLog {
	public void close() throws IOException {
	}
}
