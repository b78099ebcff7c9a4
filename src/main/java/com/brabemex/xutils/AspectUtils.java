/*
 * Reflection helpers for intercepted calls: they find a declared method by name and annotation,
 * read that annotation, and pick an argument by its runtime class. getClassAnnotationByAnnotation
 * builds on getClassMethodByAnnotation.
 */
package com.brabemex.xutils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.IntStream;

public class AspectUtils {

    public static Class<?>[] getClassArr(Object[] methodArgs) {

        // Each slot gets the runtime class of the matching argument, so a null argument throws
        // NullPointerException, and a String passed where Object is declared yields String.class.
        Class<?>[] classes = new Class[methodArgs.length];
        IntStream.range(0, methodArgs.length).forEach(i -> {
            classes[i] = methodArgs[i].getClass();
        });
        return classes;
    }

    public static Optional<Method> getClassMethodByAnnotation(Class<?> targetClass,
                                                              String targetMethodName,
                                                              Class<? extends Annotation> annotationClass) {
        // Only methods declared on targetClass itself are searched, not inherited ones. If several
        // annotated overloads share the name, which one findFirst returns depends on the
        // unspecified order of getDeclaredMethods.
        Method[] methods = targetClass.getDeclaredMethods();
        return Arrays.stream(methods).filter(method -> {
            return method.getAnnotation(annotationClass) != null
                    && Objects.equals(targetMethodName, method.getName());
        }).findFirst();
    }

    public static <T extends Annotation> T getClassAnnotationByAnnotation(Class<?> targetClass,
                                                                          String targetMethodName,
                                                                          Class<T> annotationClass) {

        // The holder lets the lambda pass the annotation out. It stays null when no method
        // matches.
        AtomicReference<T> annotationAtomicReference = new AtomicReference<>();
        getClassMethodByAnnotation(targetClass, targetMethodName, annotationClass).ifPresent(method -> {
            annotationAtomicReference.set(method.getAnnotation(annotationClass));
        });
        return annotationAtomicReference.get();
    }

    public static <T> T getArgValue(Class<?> argClass, Object[] methodArgs) {
        for (Object obj : methodArgs) {
            // Matching uses exact class equality, so a subclass instance is skipped. A null
            // element throws NullPointerException, and null is returned when nothing matches.
            if (obj.getClass().equals(argClass)) {
                return (T) obj;
            }
        }
        return null;
    }
}
