/*
 * Reads and writes a MaintenanceResponseBody as a JSON object with the keys "maintenance" and
 * "upgrades". The value of each key is handed to an adapter that is taken from the Moshi instance
 * once, at construction, so nested Maintenance and Upgrade parsing happens inside those adapters.
 * fromJson fills nullable locals while it scans the keys in any order, and it checks for absent
 * keys only after the object closes.
 */
package nl.dalsatra.android.core.data.network.models.s3

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MaintenanceResponseBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MaintenanceResponseBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("maintenance", "upgrades")
    private val maintenanceAdapter: JsonAdapter<Maintenance> =
        moshi.adapter(Maintenance::class.java, emptySet(), "maintenance")
    /**
     * Types.newParameterizedType builds List<Upgrade> as a runtime type, because List::class.java
     * alone carries no element type, so each element is read as an Upgrade.
     */
    private val listOfUpgradeAdapter: JsonAdapter<List<Upgrade>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Upgrade::class.java), emptySet(), "upgrades")

    /**
     * 45 = 21 characters of "GeneratedJsonAdapter(" + 23 of "MaintenanceResponseBody" + 1 closing
     * parenthesis.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("MaintenanceResponseBody").append(')') 
    }
    public override fun fromJson(reader: JsonReader): MaintenanceResponseBody {
        var maintenance: Maintenance? = null
        var upgrades: List<Upgrade>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A "maintenance" key holding JSON null throws at once, so it cannot reach the
                // missing-property check below.
                0 -> maintenance = maintenanceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maintenance",
                        "maintenance", reader)
                1 -> upgrades = listOfUpgradeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("upgrades",
                        "upgrades", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole nested value, so an unknown object or array
                    // does not throw the loop out of step with the keys.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MaintenanceResponseBody(
            maintenance = maintenance ?: throw Util.missingProperty("maintenance", "maintenance", reader),
            upgrades = upgrades ?: throw Util.missingProperty("upgrades", "upgrades", reader)
        )
    }
    
    public override fun toJson(writer: JsonWriter, value_: MaintenanceResponseBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("maintenance")
        maintenanceAdapter.toJson(writer, value_.maintenance)
        writer.name("upgrades")
        listOfUpgradeAdapter.toJson(writer, value_.upgrades)
        writer.endObject()
    }
}
