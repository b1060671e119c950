/*
 * Gson adapter that round-trips polymorphic MapDefinition values. Serialization writes the fields
 * of the runtime subclass. Deserialization reads a class name from the "thisClass" field, resolves
 * it through this class's loader and lets Gson deserialize into that concrete class. Input that
 * cannot be resolved yields an InvalidMapDefinition carrying a message instead of throwing.
 */
package com.ralberix.android.model.gsonadapters;

import com.ralberix.android.model.InvalidMapDefinition;
import com.ralberix.android.model.MapDefinition;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class MapDefinitionAdapter implements JsonDeserializer<MapDefinition>, JsonSerializer<MapDefinition> {

    @Override
    public JsonElement serialize(MapDefinition mapDefinition, Type type,
                                 JsonSerializationContext jsonSerializationContext)
    {
        // Serializing against the runtime class lets Gson write the fields declared on the
        // concrete subclass, not only those visible through MapDefinition.
        return jsonSerializationContext.serialize(mapDefinition, mapDefinition.getClass());
    }

    @Override
    public MapDefinition deserialize(JsonElement jsonElement, Type type,
                                     JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException
    {
        MapDefinition mapDef = null;
        String className = null;
        JsonObject json = jsonElement.getAsJsonObject();
        if (json == null) {
            return createInvalidDef("MapDefinition must be a JSON-object.");
        }
        JsonElement jsonForClassName = json.get("thisClass");
        if (jsonForClassName == null) {
            return createInvalidDef("MapDefinition must contain the field 'thisClass'.");
        }
        className = jsonForClassName.getAsString();
        Class<?> mapDefClass;
        try {
            // Passing false loads the class without running its static initializers. An unknown
            // name returns an invalid definition holding the exception message rather than
            // propagating the error.
            mapDefClass = Class.forName(className, false, MapDefinitionAdapter.class.getClassLoader());
        } catch (ClassNotFoundException err) {
            return createInvalidDef(err.getMessage());
        }
        // Rejects names that resolve to classes outside the MapDefinition hierarchy, such as
        // "java.lang.String", so the delegated deserialize below only ever produces MapDefinition
        // subtypes.
        if (!MapDefinition.class.isAssignableFrom(mapDefClass)) {
            return createInvalidDef("Class '" + className + "' is not a MapDefinition.");
        }
        mapDef = jsonDeserializationContext.deserialize(json, mapDefClass);

        return mapDef;
    }

    /**
     * Builds the error placeholder returned in place of a parsed definition, so callers detect a
     * bad definition by its type and read the reason from its message.
     */
    private InvalidMapDefinition createInvalidDef(String message) {
        InvalidMapDefinition def = new InvalidMapDefinition();
        def.setMessage(message);
        return def;
    }
}
