package com.obsatec.android.utils;

import java.io.Serializable;

/** Маркер для сериализации кукков */
public final class SerializableCookie implements Serializable {

}
