/*
 * Collects one cell's identity and signal readings through setters, then renders them as a single
 * text line or as a JSON object. Numeric fields start at Integer.MAX_VALUE and text fields at
 * "NA", so a reading that was never set shows up as that value rather than as zero or an empty
 * string.
 */
package com.albebex.wireless.activation.roadrunner.model;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CellSignalInfo {
    private int dbmLevel = Integer.MAX_VALUE;
    /**
     * setSignalStatus writes signalStrengthTag and setConnectionStatus writes connectionTypeTag.
     */
    private String signalStrengthTag = "NA", connectionTypeTag = "NA";
    private int rsrp = Integer.MAX_VALUE, rsrq = Integer.MAX_VALUE, snr = Integer.MAX_VALUE;

    public int getDbmLevel() {
        return dbmLevel;
    }

    public String getSignalStrengthTag() {
        return signalStrengthTag;
    }

    /**
     * Starts as a one-element array holding the unset value, so toJSONObject writes band as
     * Integer.MAX_VALUE until setBand replaces it.
     */
    private int[] band = {Integer.MAX_VALUE};
    private int fcn = Integer.MAX_VALUE;

    public String getConnectionTypeTag() {
        return connectionTypeTag;
    }

    public void setSignalStatus(String signalStrength) {
        this.signalStrengthTag = signalStrength;
    }

    public void setDbmLevel(int dbmLevel) {
        this.dbmLevel = dbmLevel;
    }

    public void setRsrp(int rsrp) {
        this.rsrp = rsrp;
    }

    public void setRsrq(int rsrq) {
        this.rsrq = rsrq;
    }

    /**
     * Stored in snr, but both toString and toJSONObject report it under the name "sinr".
     */
    public void setSinr(int sinr) {
        this.snr = sinr;
    }

    public void setConnectionStatus(String connectionStatus) {
        this.connectionTypeTag = connectionStatus;
    }

    private String networkTechnology = "NA";

    public void setNetworkType(String networkType) {
        this.networkTechnology = networkType;
    }

    /**
     * A long field whose unset value is the int maximum, widened.
     */
    private long cellId = Integer.MAX_VALUE;

    public void setCellId(long cellId) {
        this.cellId = cellId;
    }

    private int pci = Integer.MAX_VALUE, tac = Integer.MAX_VALUE;

    public void setPci(int pci) {
        this.pci = pci;
    }

    public void setTac(int tac) {
        this.tac = tac;
    }

    private String mcc = "NA", mnc = "NA";

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setBand(int[] band) {
        this.band = band;
    }

    public void setFcn(int frequency) {
        this.fcn = frequency;
    }

    private int bandwidth = Integer.MAX_VALUE;

    public void setBandwidth(int bandwidth) {
        this.bandwidth = bandwidth;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Entries are joined by a bare comma with no space.
        sb.append("Connection_type: ").append(connectionTypeTag)
                .append(",").append("Signal_strength: ").append(signalStrengthTag)
                .append(",").append("cell_id").append(cellId)
                .append(",").append("Dbm_level: ").append(dbmLevel)
                .append(",").append("rsrp: ").append(rsrp)
                .append(",").append("rsrq: ").append(rsrq)
                .append(",").append("sinr: ").append(snr)
                .append(",").append("pci: ").append(pci)
                .append(",").append("tac: ").append(tac)
                .append(",").append("mcc: ").append(mcc)
                .append(",").append("mnc: ").append(mnc)
                .append(",").append("band: ").append(Arrays.toString(band))
                .append(",").append("fcn: ").append(fcn);
        // The comparison is exact and case-sensitive, so bandwidth is added only when
        // setNetworkType was given exactly "LTE".
        if (networkTechnology.equals("LTE")) {
            sb.append(",").append("bandwidth: ").append(bandwidth);
        }
        return sb.toString();
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            // The JSON form leaves out the dBm level, the connection type tag and the bandwidth,
            // which only toString carries.
            object
                    .put("cell_id", cellId).put("pci", pci).put("tac", tac)
                    .put("mcc", mcc).put("mnc", mnc).put("rat", networkTechnology)
                    .put("fcn", fcn).put("rsrp", rsrp).put("rsrq", rsrq)
                    .put("sinr", snr).put("sig_strength", signalStrengthTag.toLowerCase());
            // Only the first band is written: {3, 66} gives band 3, and an empty array leaves the
            // key out.
            if (band.length > 0)
                object.put("band", band[0]);
            return object;
        } catch (JSONException e) {
            // Callers get null rather than a partial object when a put fails.
            return null;
        }
    }
}
