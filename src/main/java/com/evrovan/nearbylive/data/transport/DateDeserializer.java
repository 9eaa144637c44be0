/*
 * Converts Dates to and from JSON strings for Gson, and Storage registers it for its saved files.
 * Reading tries the "/Date(" form first, then a bare integer, then Joda's ISO parser. Writing
 * always uses the ISO form.
 */
package com.evrovan.nearbylive.data.transport;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.format.ISODateTimeFormat;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads ISO-8601 (a value without a zone is UTC), "/Date(ms)/" and epoch milliseconds; writes
 * ISO-8601 UTC with milliseconds, e.g. "2024-05-01T12:00:00.000Z".
 */
public class DateDeserializer implements JsonDeserializer<Date>, JsonSerializer<Date> {
    /**
     * Anchored only at the start, so the closing ")/" and any zone after the digits are ignored:
     * "/Date(1000+0100)/" reads as 1000 ms.
     */
    private static final Pattern MS_DATE = Pattern.compile("^/Date\\((-?\\d+)");

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String value = json.getAsString();
        Matcher msDate = MS_DATE.matcher(value);
        try {
            if (msDate.find()) return new Date(Long.parseLong(msDate.group(1)));
            if (value.matches("-?\\d+")) return new Date(Long.parseLong(value));
            return ISODateTimeFormat.dateTimeParser().withZoneUTC().parseDateTime(value).toDate();
        } catch (IllegalArgumentException e) {
            // An integer too long for a long fails in parseLong with NumberFormatException, which
            // is an IllegalArgumentException like Joda's parse error, so both failures end here.
            throw new JsonParseException("Unreadable date: " + value, e);
        }
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(ISODateTimeFormat.dateTime().withZoneUTC().print(src.getTime()));
    }
}
