// Stand-in for the Sina Weibo client: a refused post (status code of the answer) or, with -1, no answer.
package weibo4andriod;

public class WeiboException extends Exception {
	private final int mStatusCode;

	public WeiboException(String message, int statusCode) {
		super(message);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
