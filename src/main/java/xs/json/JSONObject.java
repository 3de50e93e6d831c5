package xs.json;

/**
 * Hands on to Android's built-in org.json and keeps its coercions and compact output. Nested
 * objects and arrays are wrapped on the way out and unwrapped on the way in, so a change made
 * through a nested object shows in its parent.
 */
public class JSONObject {

	final org.json.JSONObject mObject;

	JSONObject(org.json.JSONObject object) {
		mObject = object;
	}

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	public JSONObject(String json) throws JSONException {
		try {
			mObject = new org.json.JSONObject(json);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) value);
		}
		if (value instanceof org.json.JSONArray) {
			return new JSONArray((org.json.JSONArray) value);
		}
		return value;
	}

	static Object unwrap(Object value) {
		if (value instanceof JSONObject) {
			return ((JSONObject) value).mObject;
		}
		if (value instanceof JSONArray) {
			return ((JSONArray) value).mArray;
		}
		return value;
	}

	/** A null value removes the key. */
	public JSONObject put(String name, Object value) throws JSONException {
		try {
			mObject.put(name, unwrap(value));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	public Object opt(String name) {
		return wrap(mObject.opt(name));
	}

	public Object get(String name) throws JSONException {
		try {
			return wrap(mObject.get(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public String getString(String name) throws JSONException {
		try {
			return mObject.getString(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public int getInt(String name) throws JSONException {
		try {
			return mObject.getInt(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public double getDouble(String name) throws JSONException {
		try {
			return mObject.getDouble(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject getJSONObject(String name) throws JSONException {
		try {
			return new JSONObject(mObject.getJSONObject(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray getJSONArray(String name) throws JSONException {
		try {
			return new JSONArray(mObject.getJSONArray(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public String optString(String name) {
		return mObject.optString(name);
	}

	public String optString(String name, String fallback) {
		return mObject.optString(name, fallback);
	}

	public int optInt(String name) {
		return mObject.optInt(name);
	}

	public long optLong(String name) {
		return mObject.optLong(name);
	}

	public double optDouble(String name) {
		return mObject.optDouble(name);
	}

	public double optDouble(String name, double fallback) {
		return mObject.optDouble(name, fallback);
	}

	public JSONObject optJSONObject(String name) {
		org.json.JSONObject object = mObject.optJSONObject(name);
		return object == null ? null : new JSONObject(object);
	}

	public JSONArray optJSONArray(String name) {
		org.json.JSONArray array = mObject.optJSONArray(name);
		return array == null ? null : new JSONArray(array);
	}

	@Override
	public String toString() {
		return mObject.toString();
	}
}
