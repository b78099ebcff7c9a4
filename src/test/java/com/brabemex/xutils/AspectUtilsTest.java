/*
 * Tests the reflection helpers of AspectUtils against Service, whose save method carries a runtime
 * Tag and whose load method carries none. The cases cover mapping arguments to their classes,
 * finding an annotated method by name, reading the annotation's value, and picking an argument by
 * its class.
 */
package com.brabemex.xutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AspectUtilsTest {

    /**
     * RUNTIME retention is what makes Tag visible through reflection; with the default CLASS
     * retention every lookup below would find nothing.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Tag {
        String value();
    }

    static class Service {
        @Tag("saving")
        public void save(String name) {
        }

        public void load() {
        }
    }

    @Test
    public void getClassArrGivesRuntimeClasses() {
        Object[] args = {"a", new ArrayList<String>()};
        // The classes come from each argument's runtime class, so the list is reported as
        // ArrayList rather than List.
        assertArrayEquals(new Class<?>[]{String.class, ArrayList.class}, AspectUtils.getClassArr(args));
    }

    @Test
    public void getClassMethodByAnnotationFindsOnlyAnnotatedMethodOfThatName() throws Exception {
        Method save = AspectUtils.getClassMethodByAnnotation(Service.class, "save", Tag.class).get();
        assertEquals(Service.class.getDeclaredMethod("save", String.class), save);
        // load exists but has no Tag, so the result is empty rather than the unannotated method.
        assertFalse(AspectUtils.getClassMethodByAnnotation(Service.class, "load", Tag.class).isPresent());
    }

    @Test
    public void getClassAnnotationByAnnotationGivesTheAnnotationOrNull() {
        assertEquals("saving", AspectUtils.getClassAnnotationByAnnotation(Service.class, "save", Tag.class).value());
        assertNull(AspectUtils.getClassAnnotationByAnnotation(Service.class, "missing", Tag.class));
    }

    @Test
    public void getArgValueMatchesTheExactClassOnly() {
        ArrayList<String> list = new ArrayList<>();
        Object[] args = {1, list, "s"};
        assertSame(list, AspectUtils.getArgValue(ArrayList.class, args));
        // List.class gives null even though the list implements List, so matching is by equal
        // class, not by assignability.
        assertNull(AspectUtils.getArgValue(List.class, args));
    }
}
