/*
 * Declares an empty class that holds no fields or methods.
 */
package cn.zenrevik.player.playcontrol;

 public class PlayMode {
}
