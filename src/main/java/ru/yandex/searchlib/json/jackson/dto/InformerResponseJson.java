/*
 * Jackson DTO for the informers' answer; each list element follows InformerJson's type rules, so
 * it becomes its weather, rates or traffic subclass.
 */
package ru.yandex.searchlib.json.jackson.dto;

import java.util.List;
import java.util.Map;

/**
 * The informers' answer: the informers and their time to live (seconds by informer id).
 */
public class InformerResponseJson {

    public List<InformerJson> Informers;

    public Map<String, Long> Ttl;
}
