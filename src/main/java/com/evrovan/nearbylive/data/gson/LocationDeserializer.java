/*
 * Gson deserializer that rebuilds an Android Location from one comma-separated string rather than
 * from a JSON object.
 */
package com.evrovan.nearbylive.data.gson;

import android.location.Location;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class LocationDeserializer implements JsonDeserializer<Location>
{

    @Override
    public Location deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        // The cast throws ClassCastException for an object, array or JSON null, so only a
        // primitive such as a string is accepted.
        JsonPrimitive jp = (JsonPrimitive)json;

        String lString = jp.getAsString();

        // Expected format: provider,latitude,longitude,altitude,accuracy
        List<String> elements =  Arrays.asList(lString.split(","));

        // E.g. "gps,52.5,13.4,34.0,10.0" gives provider "gps", latitude 52.5 and accuracy 10.
        // Fewer than five parts throws IndexOutOfBoundsException, extra parts are ignored, and a
        // non-numeric part throws NumberFormatException.
        Location result = new Location(elements.get(0));
        result.setLatitude(Float.parseFloat(elements.get(1)));
        result.setLongitude(Float.parseFloat(elements.get(2)));
        result.setAltitude(Float.parseFloat(elements.get(3)));
        result.setAccuracy(Float.parseFloat(elements.get(4)));
        return result;
    }
}
