package xs.json;

/**
 * Checked, like Android's org.json.JSONException, whose message it carries.
 */
public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
