package ru.yandex.searchlib.network;

/**
 * What a request's parser makes of a server's answer.
 */
public interface Response {
}
