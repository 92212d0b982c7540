package ru.yandex.searchlib.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/**
 * A JSON adapter that can also decode when the target class is given by the caller, for example a
 * subclass of a common base type.
 */
public interface TypedJsonAdapter<T> extends JsonAdapter<T> {

    /**
     * Загрузка объекта из стрима
     * @param input стрим
     * @param type класс объекта
     * @return объект
     * @throws IOException
     * @throws JsonException
     */
    @Nullable
    T fromJson(@NonNull InputStream input, @NonNull Class<T> type) throws IOException, JsonException;

}
