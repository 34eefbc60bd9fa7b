// Stand-in for the Sina Weibo client's settings, which the app fills with its consumer key.
package weibo4andriod;

import java.util.Properties;

public class Configuration {
	public static Properties defaultProperty = new Properties();
}
