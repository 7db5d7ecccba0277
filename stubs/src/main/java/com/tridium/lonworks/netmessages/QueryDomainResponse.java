// Stand-in for the host framework's com.tridium.lonworks.netmessages.QueryDomainResponse: written from the project's calls.
package com.tridium.lonworks.netmessages;

/** A device's answer to a query of one entry of its domain table. */
public class QueryDomainResponse
{
	public QueryDomainResponse(byte[] domainId, int len, int subnet, int nodeId)
	{
		this.domainId = domainId;
		this.len = len;
		this.subnet = subnet;
		this.nodeId = nodeId;
	}

	public byte[] getDomainId() { return domainId; }
	public int getLen() { return len; }
	public int getSubnet() { return subnet; }
	public int getNodeId() { return nodeId; }

	private final byte[] domainId;
	private final int len, subnet, nodeId;
}
