// Stand-in for the host framework's message-tag link table of a network: written from the project's calls.
package com.tridium.lonworks.netmgmt;

import java.util.ArrayList;
import java.util.List;

import javax.baja.lonworks.BLonLink;

import com.tridium.lonworks.datatypes.BTagLinkEntry;

/** The message-tag links of a network, one entry each. */
public class LonMessageTagTable
{
	LonMessageTagTable() {}

	public BTagLinkEntry[] getLinkEntries() { return entries.toArray(new BTagLinkEntry[0]); }

	void add(BTagLinkEntry e, BLonLink link)
	{
		entries.add(e);
		links.add(link);
	}

	/** The link of the entry with the same devices and tags, or null. */
	BLonLink findLink(BTagLinkEntry e)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			BTagLinkEntry x = entries.get(i);
			if (x.getOutputDevice().equals(e.getOutputDevice()) && x.getOutputTag().equals(e.getOutputTag())
				&& x.getInputDevice().equals(e.getInputDevice()) && x.getInputTag().equals(e.getInputTag()))
				return links.get(i);
		}
		return null;
	}

	private final List<BTagLinkEntry> entries = new ArrayList<>();
	private final List<BLonLink> links = new ArrayList<>();
}
