/*
 * Reflection helpers: collecting fields across a class hierarchy and loading classes by name
 * through a shared cache.
 */
package com.brabemex.xutils;

import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ReflectionUtils {
	
	/** 保存已经加载过的Class的信息 */
	private static final Map<String, Class<?>> CLASS_MAP = new ConcurrentHashMap<>(512);

	/**
	 * 反射获取target的所有Field对象
	 * 
	 * @see Field
	 * @see Class#getSuperclass()
	 * @see Sets#newHashSet(Object...)
	 */
	public static Field[] getAllFields(Class<?> clazz) {
		// A set of Field objects keeps shadowed fields of the same name from different classes.
		// The returned order is unspecified, and a null class yields an empty array.
		Set<Field> result = Sets.newHashSet();
		for (; clazz != null; clazz = clazz.getSuperclass()) {
			// Sets.newHashSet 转 HashSet
			// getDeclaredFields 获取当前类声明的字段，循环向上遍历父类
			result.addAll(Sets.newHashSet(clazz.getDeclaredFields()));
		}
		Field[] fields = new Field[result.size()];
		return result.toArray(fields);
	}

	/**
	 * 根据class名称获取class，并缓存已加载的结果
	 * @see Class#forName(String)
	 */
	@SuppressWarnings("all")
	public static Class<?> forName(String name) throws ClassNotFoundException {

		Class<?> clazz;
		// Only successful lookups are cached, since a missing class throws before the put.
		// Concurrent misses on one name may both load it.
		if (CLASS_MAP.containsKey(name)) {
			clazz = CLASS_MAP.get(name);
		} else {
			// 找不到给定类名时抛出 ClassNotFoundException
			clazz = Class.forName(name);
			CLASS_MAP.put(name, clazz);
		}
		return clazz;
	}
}
