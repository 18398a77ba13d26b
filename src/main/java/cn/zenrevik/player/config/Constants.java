/*
 * Empty class that declares no fields, methods or nested types.
 */
package cn.zenrevik.player.config;

public class Constants {
}
