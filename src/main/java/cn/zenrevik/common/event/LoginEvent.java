/*
 * Carries no data; posting an instance is itself the signal.
 */
package cn.zenrevik.common.event;

public class LoginEvent {
}
