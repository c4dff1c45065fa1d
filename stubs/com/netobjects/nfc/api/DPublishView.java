// Stand-in for the NetObjects Fusion component API, which no registry serves.
package com.netobjects.nfc.api;

// The host's publish view: told of each page that a component post-publishes.
public class DPublishView
{
	public void publishComponentStartPostPublishPage(String pPage)
	{
		System.out.println(pPage);
	}
}
