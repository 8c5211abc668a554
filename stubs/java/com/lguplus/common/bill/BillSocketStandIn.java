/*
 * Stand-in for the LG U+ billing service's binder. It opens no socket and makes no purchase:
 * connect records its arguments and succeeds, writeBytes keeps the 36-byte request, and readBytes
 * fills the 15-byte answer. The answer is unpaid (no paycode) unless a test called setPaid(true);
 * then it echoes the request's paycode at offset 4, as the billing server does for a paid item.
 */
package com.lguplus.common.bill;

public class BillSocketStandIn extends IBillSocket.Stub
{
	public String appId, addr;
	public int port;
	public byte[] request;
	private boolean paid = false;

	public void setPaid(boolean paid)
	{
		this.paid = paid;
	}

	public boolean connect(String appId, String addr, int port)
	{
		this.appId = appId;
		this.addr = addr;
		this.port = port;
		return true;
	}

	public boolean writeBytes(byte[] data)
	{
		request = data.clone();
		return true;
	}

	public int readBytes(byte[] data)
	{
		System.arraycopy(request, 0, data, 0, 4);
		if (paid)
			System.arraycopy(request, 24, data, 4, 11);
		return 15;
	}

	public String getLastErrorMsg()
	{
		return null;
	}

	public void close()
	{
	}
}
