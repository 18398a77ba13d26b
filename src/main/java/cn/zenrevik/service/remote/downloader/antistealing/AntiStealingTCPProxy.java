/*
 * Fetches an anti-stealing result string for one request over a plain TCP exchange on port 80 and
 * reports it back on a caller-chosen handler thread. start stores the request and runs this object
 * on a worker thread. run connects, writes a four-line request, checks the returned key and reads
 * a length-bounded payload, then hands off to notifySuccess or notifyFailure. Both post to the
 * handler, invoke the listener with the original request and then call release, so each instance
 * serves a single request.
 */
package cn.zenrevik.service.remote.downloader.antistealing;

import android.text.TextUtils;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.config.ConfigManager;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.player.util.KwThreadPool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Random;

/**
 *         防盗链类
 */
public final class AntiStealingTCPProxy implements Runnable
{
	/**
	 * Called once per run on the handler's thread; on failure result is null and errorCode gives
	 * the stage: 1 connect, 2 stream setup, 3 write, 4 read or validation, 5 empty result.
	 */
	public interface OnFinishedListener
	{
		void onFinished(String inputUrl, boolean sucess, String result, int errorCode, String errorMessage);
	}

	/**
	 * @param looper
	 *            在 looper 中回调 listener.onFinished
	 * @param listener
	 *            回调函数
	 */
	public AntiStealingTCPProxy(ThreadMessageHandler looper, OnFinishedListener listener)
	{
		// Both are read later by the posted callbacks, so they must be in place before start is
		// called.
		this.messageHandler = looper;
		this.listener = listener;
	}

	/**
	 * Runs after every callback; because listener is nulled here, any later callback on this
	 * instance invokes nothing.
	 */
	public void release()
	{
		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}

			socket = null;
		}

		listener = null;
	}

	/** 开始获取参数 */
	public void start(String url, OnFinishedListener listener)
	{
		// Stored before the thread starts because run writes it to the server and the callbacks
		// echo it back as inputUrl.
		this.requestParam = url;

		KwThreadPool.runThread(this);
	}

	@Override
	public void run()
	{
		// The server host comes from config, with the literal used only when the key is unset.
		String host = ConfigManager.getInstance().getString("appconfig", "kwudpdnsserver", "203.0.113.10");
		try
		{
			socket = new Socket(host, 80);
		}
		catch (IOException e)
		{
			notifyFailure(1, KwDebug.getStackTraceString(e));
			return;
		}

		// 网络读写流
		BufferedReader reader = null;
		PrintWriter writer = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
		}
		catch (Exception e)
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception e1)
				{
				}
			}

			notifyFailure(2, KwDebug.getStackTraceString(e));
			return;
		}

		// 生成认证串
		Random ran = new Random(System.currentTimeMillis());
		// A random key below 100000 that the server must transform and send back, tying the reply
		// to this request.
		int inputKey = ran.nextInt(100000);

		// 请求数据
		try
		{
			writer.println(String.valueOf(inputKey));
			writer.println(requestParam);
			writer.println(PlayerApp.getAppName());
			writer.println("antistealing");
			writer.flush();

			// Half-closing the output tells the server the request is complete while the input
			// side stays open for the reply.
			socket.shutdownOutput();
		}
		catch (Exception e)
		{
			try
			{
				reader.close();
				writer.close();
			}
			catch (Exception e1)
			{
			}

			notifyFailure(3, KwDebug.getStackTraceString(e));
			return;
		}

		final String result;
		try
		{
			// The reply must start with a line beginning with ok, followed by two numeric key
			// lines.
			String token = reader.readLine();
			if (token == null)
				throw new Exception("nodata");

			if (token.indexOf("ok") != 0)
				throw new Exception("not ok");

			token = reader.readLine();
			if (token == null)
				throw new Exception("no key1");

			int key1 = Integer.parseInt(token);
			// The server must send key1 as twice the input key plus the request length; e.g.
			// inputKey 500 and a 40-char request give key1 1040, and (1040 - 40) / 2 = 500.
			int outputKey = (key1 - requestParam.length()) / 2;
			if (inputKey != outputKey)
				throw new Exception("inputKey = " + inputKey + " outputKey = " + outputKey);

			token = reader.readLine();
			if (token == null)
				throw new Exception("no key2");

			int key2 = Integer.parseInt(token);
			// The payload length is the gap between the keys; key1 1040 and key2 1300 mean 260
			// characters to read.
			int retLen = key2 - key1;
			if (retLen <= 0)
				throw new Exception("retLen<=0");

			StringBuilder received = new StringBuilder();
			// The buffer is capped at 1024 chars; the loop stops at end of stream, so a short
			// payload is still accepted as long as something arrived.
			char[] buf = new char[Math.min(retLen, 1024)];
			int remaining = retLen;
			while (remaining > 0)
			{
				int count = reader.read(buf, 0, Math.min(buf.length, remaining));
				if (count <= 0)
					break;
				received.append(buf, 0, count);
				remaining -= count;
			}
			if (received.length() <= 0)
				throw new Exception("no result");

			result = received.toString();
		}
		catch (Throwable e)
		{
			// Catching Throwable means a bad number from parseInt or any other error still reaches
			// the listener as code 4.
			notifyFailure(4, KwDebug.getStackTraceString(e));
			return;
		}
		finally
		{
			try
			{
				reader.close();
				writer.close();
			}
			catch (Exception e)
			{
			}
		}

		if (TextUtils.isEmpty(result))
			notifyFailure(5, "result empty");
		else
			notifySuccess(result);
	}

	/**
	 * Posting to the handler, rather than calling the listener here, makes onFinished run on the
	 * looper given to the constructor and not on the worker thread.
	 */
	private void notifySuccess(final String result)
	{
		MsgMgr.asyncRun(messageHandler.getHandler(), (MsgMgr.Caller) new MsgMgr.Runner()
		{
			@Override
			public void call()
			{
				if (listener != null)
					listener.onFinished(requestParam, true, result, 0, "");

				release();
			}
		});
	}

	private void notifyFailure(final int code, final String message)
	{
		MsgMgr.asyncRun(messageHandler.getHandler(), (MsgMgr.Caller) new MsgMgr.Runner()
		{
			@Override
			public void call()
			{
				if (listener != null)
					listener.onFinished(requestParam, false, null, code, message);

				release();
			}
		});
	}
	
	private Socket socket;

	private OnFinishedListener listener;

	private ThreadMessageHandler messageHandler;

	private String requestParam;
}
