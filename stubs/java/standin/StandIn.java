package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import exc.client.WCMessagePacket;
import exc.client.WCProcletRequest;
import exc.client.WCProcletResponse;
import exc.client.WCRole;
import exc.client.WCVector;
import exc.com.GRow;
import exc.com.WCBufferedStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the expense server, which this project can't have. It speaks the client's own
 * protocol over HTTP (a POST whose body and reply are "TUN=" + Base64 of a zipped WCMessagePacket),
 * using the client's classes for it, and does the work of each request on its own data (Store).
 *
 * Start: java -cp target/classes standin.StandIn [port [sampleDataFolder [workFolder]]]
 */
public class StandIn
{
	final Store store_;
	final Requests requests_;

	public StandIn(Store store)
	{
		store_ = store;
		requests_ = new Requests(store);
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File data = new File(args.length > 1 ? args[1] : "stubs/data");
		File work = new File(args.length > 2 ? args[2] : "standin-data");
		start(port, data, work);
		System.out.println("stand-in server listening on 127.0.0.1:" + port);
	}

	/**
	 * Starts the server on the loopback address.
	 */
	public static HttpServer start(int port, File data, File work) throws Exception
	{
		final StandIn s = new StandIn(new Store(data, work));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", ex -> s.serve(ex));
		http.start();
		return http;
	}

	private void serve(HttpExchange ex)
	{
		try
		{
			byte[] reply = "TUN=".getBytes();
			if (ex.getRequestMethod().equals("POST"))
				reply = answer(readAll(ex.getRequestBody()));
			ex.sendResponseHeaders(200, reply.length);
			OutputStream o = ex.getResponseBody();
			o.write(reply);
			o.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				ex.sendResponseHeaders(500, -1);
			}
			catch (Exception e2)
			{
			}
		}
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws Exception
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n = in.read(buf); n > 0; n = in.read(buf))
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	/**
	 * Answers one packet: a single request or a "$batch$" of them.
	 */
	public synchronized byte[] answer(byte[] body) throws Exception
	{
		WCBufferedStream in = new WCBufferedStream();
		in.setBuffer(body);
		WCMessagePacket p = new WCMessagePacket();
		p.fromStream(in);
		WCProcletRequest req = (WCProcletRequest) p.getObject();
		Call c = new Call(p, store_);
		WCProcletResponse resp;
		if (req.getRequest().equals("$batch$"))
		{
			resp = new WCProcletResponse();
			WCVector calls = (WCVector) req.get("batch");
			WCVector out = new WCVector();
			for (int i = 0; i < calls.size(); i++)
			{
				WCProcletResponse r = one(c, (WCProcletRequest) calls.elementAt(i));
				out.addElement(r);
				// the first failing call gives the batch its code and message
				if (r.getResultCode() != 0 && resp.getResultCode() == 0)
				{
					resp.setResult(r.getResultCode());
					resp.setMessage(r.getMessage());
				}
			}
			resp.add("result", out);
		}
		else
			resp = one(c, req);
		p.setObject(resp);
		if (c.session_ != null)
			p.setSessionId(c.session_);
		store_.save();
		return p.toBytes();
	}

	private WCProcletResponse one(Call c, WCProcletRequest req)
	{
		WCProcletResponse r = new WCProcletResponse();
		try
		{
			requests_.handle(req.getRequest(), req, c, r);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			r.setResult(9999);
			r.setMessage(req.getRequest() + ": " + e);
		}
		return r;
	}
}
