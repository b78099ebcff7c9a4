/*
 * Tests getAllFields on a child whose private name hides the parent's protected name, and tests
 * forName for known and unknown class names.
 */
package com.brabemex.xutils;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ReflectionUtilsTest {

    static class Parent {
        private int secret;
        protected String name;
    }

    static class Child extends Parent {
        private String name;
    }

    @Test
    public void getAllFieldsHoldsSuperclassAndHiddenFields() throws Exception {
        // Both name fields must appear, so fields are gathered per declaring class without merging
        // by name, and the parent's private field is included too.
        List<Field> fields = Arrays.asList(ReflectionUtils.getAllFields(Child.class));
        assertTrue(fields.contains(Parent.class.getDeclaredField("secret")));
        assertTrue(fields.contains(Parent.class.getDeclaredField("name")));
        assertTrue(fields.contains(Child.class.getDeclaredField("name")));
    }

    @Test
    public void forNameGivesTheSameClassAgain() throws Exception {
        Class<?> first = ReflectionUtils.forName("java.util.ArrayList");
        assertSame(java.util.ArrayList.class, first);
        // The second lookup returns the identical Class instance, checked with assertSame rather
        // than equals.
        assertSame(first, ReflectionUtils.forName("java.util.ArrayList"));
    }

    /**
     * An unknown name is reported by throwing ClassNotFoundException, not by returning null.
     */
    @Test(expected = ClassNotFoundException.class)
    public void forNameThrowsForUnknownName() throws Exception {
        ReflectionUtils.forName("com.brabemex.xutils.NoSuchClass");
    }
}
