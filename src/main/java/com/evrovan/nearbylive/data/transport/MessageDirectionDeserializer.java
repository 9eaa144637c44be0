/*
 * Gson adapter for a message direction stored as an integer: 0 becomes Incoming and any other
 * value becomes Outgoing.
 */
package com.evrovan.nearbylive.data.transport;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.evrovan.nearbylive.data.entities.messaging.MessageDirection;

import java.lang.reflect.Type;

public class MessageDirectionDeserializer implements JsonDeserializer<MessageDirection> {


    @Override
    public MessageDirection deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // An element that cannot be read as an int makes getAsInt throw, failing the enclosing
        // Gson parse.
        final int code = json.getAsInt();

        MessageDirection result = MessageDirection.Outgoing;
        if (code == 0) result = MessageDirection.Incoming;
        return result;
    }
}
