/*
 * Stand-in for the single sign-on service, which is not rebuilt here: nobody is ever signed in
 * through it, so getCurrentUserObj() always answers null.
 */
package shouji.gexing.framework.sso.gexing;

public class GeXingSSOManager {

	private static GeXingSSOManager instance = new GeXingSSOManager();

	public static GeXingSSOManager getInstance() {
		return instance;
	}

	public SSOUser getCurrentUserObj() {
		return null;
	}

	/** The signed-in user's record, of which the app reads only the id. */
	public static class SSOUser {

		private String userID;

		public String getUserID() {
			return userID;
		}
	}
}
