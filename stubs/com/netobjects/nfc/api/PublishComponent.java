// Stand-in for the NetObjects Fusion component API, which no registry serves.
package com.netobjects.nfc.api;

import java.util.Vector;

// The base class of a publish component: the hooks that the host calls in a publish.
public abstract class PublishComponent
{
	public abstract void onEnable(DPublishView pPublishView, DAssetManager pAssetManager);

	public abstract void onPrePublish(PublishGen pPublishGen);

	public abstract void onPostPublish(Vector pPublishedHTMLFilenames, PublishGen pPublishGen);
}
