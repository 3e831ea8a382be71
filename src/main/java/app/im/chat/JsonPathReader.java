/*
 * Wraps one JSON object and reads values from it by dot-separated key paths. The object is either
 * given directly or parsed from text. Each typed getter calls getByPath and converts what it
 * returns. When the path yields nothing usable, a getter falls back to false, null, zero or a
 * caller-supplied default.
 */
package app.im.chat;

import org.json.JSONObject;

public class JsonPathReader {
    public JSONObject json;

    public JsonPathReader(JSONObject json) {
        this.json = json;
    }

    /**
     * Null, empty or unparsable text leaves json null, so every getter returns its fallback; a
     * parse failure is only printed, not thrown.
     */
    public JsonPathReader(String x) {
        if (x != null && x.length() > 0) {
            try {
                json = new JSONObject(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Walks a dot-separated key path through nested objects and returns the last value found.
    public Object getByPath(String path) {
        Object val = null;
        JSONObject json = this.json;
        if (json == null) {
            return null;
        }

        try {
            JSONObject child = json;
            // k marks the start of the current key and p the dot that ends it; with no further
            // dot, p is moved to the end of the path, so the key runs to the end.
            int k = 0;

            int len = path.length();
            int p = path.indexOf('.');

            while (true) {
                if (p == -1) {
                    p = len;
                }

                String key = path.substring(k, p);
                boolean has = child.has(key);
                // val is cleared every round, so the result is the value of the last key alone, or
                // null when that key is absent. For example, "delete.peer" on
                // {"delete":{"peer":1}} first moves child into the inner object, then returns 1.
                val = null;
                if (has) {
                    val = child.get(key);
                    if (val instanceof JSONObject) {
                        child = (JSONObject) val;
                    }
                }

                if (p >= len) {
                    break;
                }

                k = p + 1;
                p = path.indexOf('.', k);
                if (p > len) {
                    break;
                }
            }

            return val;
        } catch (Exception e) {
            return val;
        }
    }


    public String getString(String path) {
        Object val = getByPath(path);
        return val != null ? val.toString() : null;
    }

    public boolean getBoolean(String path) {
        Object val = getByPath(path);
        boolean retValue = false;
        // Only Boolean true, the Integer 1 or the String "1" give true; null and every other type
        // or value give false.
        if (val == null);
        else if (val instanceof Boolean) {
            retValue = (Boolean) val;
        } else if (val instanceof Integer) {
            int intVal = (Integer) val;
            if (intVal == 1) {
                retValue = true;
            }
        } else if (val instanceof  String) {
            String strVal = (String) val;
            if (strVal.length() > 0) {
                retValue = strVal.equals("1");
            }
        }
        return retValue;
    }

    public int getInt(String path) {
        return getIntOrDefault(path, 0);
    }

    public int getIntOrDefault(String path, int def) {
        Object val = getByPath(path);
        int retValue = def;
        // Integers are returned as they are and numeric strings are parsed; other types, such as a
        // Long or Double, and unparsable strings keep def.
        if (val != null && val instanceof Integer) {
            retValue = (int) val;
        } else if (val != null && val instanceof String) {
            try {
                retValue = Integer.parseInt((String) val);
            }
            catch (NumberFormatException nfe) {
            }
        }
        return retValue;
    }
}
