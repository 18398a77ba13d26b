/*
 * Immutable event pairing a chosen topic string with a deleteLastChar flag, with value equality.
 */
package cn.zenrevik.boom.event

data class SelectTopicEvent(val topic: String, val deleteLastChar: Boolean)
