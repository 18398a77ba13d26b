// An equalizer preset handed to the player service (setEqualizer); the Java class implements
// Parcelable.
package cn.zenrevik.player.bean;

parcelable EqualizerItem;
