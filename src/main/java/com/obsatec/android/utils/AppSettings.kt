package com.obsatec.android.utils

import android.content.Context
import android.os.Build
import android.util.Base64
import com.obsatec.android.MediaGetApplication
import java.nio.charset.StandardCharsets

/**
 * Файл настроек приложения
 */
object AppSettings {
    /**
     * Внешнее хранилище
     */
    private const val IS_MANAGE_EXTERNAL_STORAGE = false

    /**
     * Сборка с партнёрским SDK
     */
    private const val IS_PARTNERS_SDK = false

    /**
     * true - подписки доступны (в google сборке - кроме RU аккаунтов)
     */
    @JvmStatic
    fun isSubs(context: Context?): Boolean {
        return when ("google") {
            "huawei" -> {
                true
            }

            "google" -> {
                // A missing country code is not equal to "RU", so subscriptions count as available
                // until a code is stored.
                GlobalStorage.getInstance(context)?.getString(GlobalStorage.BILLING_CLIENT_COUNTRY_CODE) != "RU"
            }

            else -> {
                false
            }
        }
    }

    /**
     * true - сборка с партнёрским SDK
     */
    @JvmStatic
    fun isPartnersSdk(): Boolean = IS_PARTNERS_SDK

    /**
     * true - показываем рекламу
     */
    @JvmStatic
    val isShowAds: Boolean
        get() = !MediaGetApplication.IS_LOCAL_BUILD && !isTV()

    /**
     * true - полная версия
     */
    @JvmStatic
    fun isFull(): Boolean = false

    /**
     * true - текущий пакетный идентификатор - huawei
     */
    @JvmStatic
    val isHuawei: Boolean
        get() = false

    /**
     * true - включен внешний сторадж
     */
    @JvmStatic
    val isManageExternalStorage: Boolean
        get() = IS_MANAGE_EXTERNAL_STORAGE || isFull()

    /**
     * Запущено в песочнице
     */
    @JvmStatic
    fun isSandbox(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /**
     * Ключ Google API, пустая строка при ошибке декодирования
     */
    @JvmStatic
    val googleApiKey: String
        get() {
            // A decoding failure gives null, which is turned into an empty string below, so this
            // getter never throws on bad input.
            val base64 = ""
                .runCatching { Base64.decode("QUl6YVN5QkpqRHY2LTZkSmdoeXNjN1NyaHdKRVFOV1dEdjdHdThZ", Base64.NO_WRAP) }
                .getOrNull()

            return base64?.let { String(it, StandardCharsets.UTF_8) } ?: ""
        }

    /**
     * true - TV версия - для телевизоров
     */
    @JvmStatic
    fun isTV(): Boolean = false

    /**
     * true - версия для Google Play с ограничением функционала
     */
    @JvmStatic
    val isYoutube: Boolean
        get() = false
}
