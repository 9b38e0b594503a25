/*
 * A beacon identity made of major, minor and uuid, kept as strings. It is read from JSON through
 * Gson and stored as a row of the ORMLite "Beacon" table.
 */
package it.dortevio.mobile.plast18.models.beacon;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Beacon")
public class Beacon {

    @DatabaseField(generatedId = true)
    private Integer id;

    @Expose
    @DatabaseField(canBeNull = true)
    private String major;

    @Expose
    @DatabaseField(canBeNull = true)
    private String minor;

    @Expose
    @DatabaseField(canBeNull = true)
    private String uuid;

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public String getUuid() {
        return uuid;
    }
}
