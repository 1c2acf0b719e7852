package com.mivalio.appdata;

/**
 * Field names of API requests.
 */
public interface APIFieldKeys {
}
