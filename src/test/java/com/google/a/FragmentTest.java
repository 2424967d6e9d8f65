/*
 * Checks two Gson helpers in this package: the long policies, where DEFAULT yields a JSON number
 * and STRING a quoted string, and the naming policy, which takes an @SerializedName value and
 * hands only unannotated fields to the wrapped strategy.
 */
package com.google.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.FieldAttributes;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import org.junit.Test;

/** The com.google.a fragment over the real Gson. */
public class FragmentTest {
    /**
     * Both fields are looked up by name through getDeclaredField, so renaming either breaks
     * fieldNames.
     */
    @SerializedName("id_2") int annotated;
    int plain;

    @Test
    public void longFormats() {
        JsonElement number = LongSerializationPolicy.DEFAULT.serialize(12L);
        JsonElement string = LongSerializationPolicy.STRING.serialize(12L);
        assertTrue(number.getAsJsonPrimitive().isNumber());
        assertEquals("12", number.toString());
        assertTrue(string.getAsJsonPrimitive().isString());
        assertEquals("\"12\"", string.toString());
    }

    @Test
    public void fieldNames() throws Exception {
        SerializedNameAnnotationInterceptingNamingPolicy naming =
            new SerializedNameAnnotationInterceptingNamingPolicy(field -> "wrapped_" + field.getName());
        assertEquals("id_2",
            naming.translateName(new FieldAttributes(getClass().getDeclaredField("annotated"))));
        assertEquals("wrapped_plain",
            naming.translateName(new FieldAttributes(getClass().getDeclaredField("plain"))));
    }
}
