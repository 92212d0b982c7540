/*
 * Stand-in for the VK SDK's access scopes (com.vk.api.sdk.auth).
 */
package com.vk.api.sdk.auth;

/**
 * Only three of the VK SDK's scopes are defined here.
 */
public enum VKScope {
    WALL,
    OFFLINE,
    EMAIL,
}
