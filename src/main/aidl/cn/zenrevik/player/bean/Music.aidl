// Music crosses the player-service binder (play, prefetch, download calls and the play
// delegate's callbacks); the Java class implements Parcelable.
package cn.zenrevik.player.bean;

parcelable Music;
