// Stand-in for the Sina Weibo client, whose service can't be had here. It refuses a post without the
// configured consumer key, without a picture or longer than 140 characters, and keeps each accepted
// status; no network.
package weibo4andriod;

import java.util.ArrayList;
import java.util.List;

public class Weibo {
	// The text of each accepted status, in order
	public static final List<String> sStatuses = new ArrayList<String>();

	public void uploadStatus(String status, byte[] image) throws WeiboException {
		String key = Configuration.defaultProperty.getProperty("weibo4j.consumerkey");
		if (key == null || key.length() == 0)
			throw new WeiboException("no consumer key", 401);
		if (image == null || image.length == 0)
			throw new WeiboException("no picture", 400);
		if (status.length() > 140)
			throw new WeiboException("text too long", 400);
		sStatuses.add(status);
	}
}
