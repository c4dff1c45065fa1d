// Stand-in for NetObjects Fusion's publish step: the host that loads the component.
package host;

import com.alrorel.publish.ColdFusionPublish2;
import com.netobjects.nfc.api.DAssetManager;
import com.netobjects.nfc.api.DPublishView;
import com.netobjects.nfc.api.PublishComponent;
import com.netobjects.nfc.api.PublishGen;

import java.util.Arrays;
import java.util.Vector;

// Usage: java -cp target/classes host.Publish PAGE...
public class Publish
{
	public static void main(String[] args)
	{
		PublishComponent component = new ColdFusionPublish2();
		PublishGen gen = new PublishGen();
		component.onEnable(new DPublishView(), new DAssetManager());
		component.onPrePublish(gen);
		component.onPostPublish(new Vector(Arrays.asList(args)), gen);
	}
}
