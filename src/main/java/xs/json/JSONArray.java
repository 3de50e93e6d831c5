package xs.json;

/**
 * Hands on to Android's built-in org.json.JSONArray; see JSONObject.
 */
public class JSONArray {

	final org.json.JSONArray mArray;

	JSONArray(org.json.JSONArray array) {
		mArray = array;
	}

	public JSONArray() {
		this(new org.json.JSONArray());
	}

	public int length() {
		return mArray.length();
	}

	public JSONArray put(Object value) {
		mArray.put(JSONObject.unwrap(value));
		return this;
	}

	public JSONArray put(int index, Object value) throws JSONException {
		try {
			mArray.put(index, JSONObject.unwrap(value));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	public Object remove(int index) {
		return JSONObject.wrap(mArray.remove(index));
	}

	/** An object element gives its compact text. */
	public String getString(int index) throws JSONException {
		try {
			return mArray.getString(index);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(mArray.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject optJSONObject(int index) {
		org.json.JSONObject object = mArray.optJSONObject(index);
		return object == null ? null : new JSONObject(object);
	}

	@Override
	public String toString() {
		return mArray.toString();
	}
}
