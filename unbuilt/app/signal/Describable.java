/*
 * Contract for objects exposing a label, a numeric type, a timestamp and a JSON form.
 */
package app.signal;

import java.util.Date;

import org.json.JSONObject;

public interface Describable {

    String getLabel();

    int getType();

    Date getTimestamp();

    JSONObject toJson();
}
