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
        a_2<List<String>> token = new a_2<List<String>>() {
        };
        assertEquals(List.class, token.Ih());
        assertEquals("java.util.List<java.lang.String>", token.toString());
        assertEquals(token, a_2.k(token.Ii()));
        assertEquals(token.hashCode(), a_2.k(token.Ii()).hashCode());
        List<String> names = new Gson().fromJson("[\"bea\",\"cal\"]", token.Ii());
        assertEquals(Arrays.asList("bea", "cal"), names);
    }

    @Test
    public void subclassWithoutTypeArgumentIsRefused() {
        assertThrows(RuntimeException.class, () -> new a_2() {
        });
    }
}
