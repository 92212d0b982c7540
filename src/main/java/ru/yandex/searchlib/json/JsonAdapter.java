package ru.yandex.searchlib.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Преобразователь объектов в джейсон и обратно
 */
public interface JsonAdapter<T> {

    /**
     * Декодирование джейсона из стрима
     * @param input джейсон
     * @return объект
     * @throws IOException
     * @throws JsonException
     */
    @Nullable
    T fromJson(@NonNull InputStream input) throws IOException, JsonException;

    /**
     * Сохранение объекта в строку
     * @param object объект
     * @return джейсон-строка
     * @throws IOException
     * @throws JsonException
     */
    @Nullable
    String toJson(@NonNull T object) throws IOException, JsonException;

    /**
     * Сохранение объекта в стрим
     * @param object объект
     * @param output стрим
     * @throws IOException
     * @throws JsonException
     */
    void toJson(@NonNull T object, @NonNull OutputStream output) throws IOException, JsonException;
}
