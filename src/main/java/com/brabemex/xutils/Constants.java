package com.brabemex.xutils;

/**
 * 常量
 */
public interface Constants {
}
