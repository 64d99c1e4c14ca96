/*
 * Tests the TypeToken in this package: an anonymous subclass captures List<String>, tokens built
 * for the same Type are equal and hash alike, and Gson parses with the captured type.
 */
package com.google.gson.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class TypeTokenTest {

    @Test
    public void capturesGenericTypeThroughGson() {
        TypeToken<List<String>> token = new TypeToken<List<String>>() {
        };
        assertEquals(List.class, token.getRawType());
        assertEquals("java.util.List<java.lang.String>", token.toString());
        assertEquals(token, TypeToken.get(token.getType()));
        assertEquals(token.hashCode(), TypeToken.get(token.getType()).hashCode());
        List<String> names = new Gson().fromJson("[\"bea\",\"cal\"]", token.getType());
        assertEquals(Arrays.asList("bea", "cal"), names);
    }

    @Test
    public void subclassWithoutTypeArgumentIsRefused() {
        // A raw subclass has no type argument to capture, so construction throws.
        assertThrows(RuntimeException.class, () -> new TypeToken() {
        });
    }
}
