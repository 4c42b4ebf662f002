/*
 * Base report type serialized with ReportModelSerializer. Both toJsonString and toJson hand this
 * instance to ModelJson for conversion.
 */
package app.signal;

import com.dranenor.speedtestengine.reporting.models.ModelJson;

import kotlinx.serialization.Serializable;

import org.json.JSONObject;

@Serializable(with = ReportModelSerializer.class)
public class ReportModel implements JsonConvertible {

    @Override
    public String toJsonString() {
        return ModelJson.toJsonString(this);
    }

    public JSONObject toJson() {
        return ModelJson.toJsonObject((Object) this);
    }
}
